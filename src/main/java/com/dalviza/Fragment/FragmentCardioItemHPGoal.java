/*
 * Inflates the hpgoal page of the target pager, sets targetName to "hpgoal" and passes its button
 * layout and name label to fields inherited from FragmentTargetParent. Clicks are ignored.
 */
package com.dalviza.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalviza.R;

public class FragmentCardioItemHPGoal extends FragmentTargetParent implements View.OnClickListener {

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.item_cardio_pager_hpgoal, null);
        // Name string set before the views are bound, in the same order as the other target pages.
        targetName = "hpgoal";

        mTarget = (RelativeLayout) view.findViewById(R.id.cardio_btn_pager_hpgoal);
        mItemName = (TextView) view.findViewById(R.id.cardio_btn_pager_hpgoal_name);

        return view;
    }

    @Override
    public void onClick(View view) {
    }
}
