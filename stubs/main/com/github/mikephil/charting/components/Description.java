/*
 * Stand-in for MPAndroidChart's Description: a small working replacement, not the library. The
 * chart's description label; only its enabled flag is set.
 */
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
