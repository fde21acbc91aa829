/*
 * Base of the cover-flow pages in FragmentTarget and FragmentCardio: each page sets its button
 * (mTarget), optional name label (mItemName) and targetName when its view is made; the parent
 * screen marks the chosen page with selecteItem.
 */
package com.dalviza.Fragment;

import android.support.v4.app.Fragment;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class FragmentTargetParent extends Fragment {

    public RelativeLayout mTarget;
    public TextView mItemName;
    public String targetName;

    /**
     * Shows the page as chosen (selected state of its button and label) or not.
     */
    public void selecteItem(boolean isSelect) {
        // A page whose view is not made yet has no views to mark.
        if (mTarget != null) {
            mTarget.setSelected(isSelect);
        }
        if (mItemName != null) {
            mItemName.setSelected(isSelect);
        }
    }
}
