/*
 * Stand-in for MPAndroidChart's Legend: a small working replacement, not the library. It keeps the
 * form of the legend entries.
 */
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {

    public enum LegendForm {
        NONE
    }

    private LegendForm form;

    public void setForm(LegendForm form) {
        this.form = form;
    }
}
