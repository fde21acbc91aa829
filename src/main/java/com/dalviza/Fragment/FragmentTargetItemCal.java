/*
 * Calorie page of the target cover flow.
 */
package com.dalviza.Fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.dalviza.R;

/**
 * Calorie page. Making its view sets targetName and mTarget, which
 * FragmentTargetParent.selecteItem uses. mItemName stays null here, so selecting marks only the
 * button.
 */
public class FragmentTargetItemCal extends FragmentTargetParent {
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.item_target_pager_cal, null);

        targetName = "cal";
        // Until this runs, mTarget is null and selecteItem leaves the page unmarked.
        mTarget = (RelativeLayout) view.findViewById(R.id.target_btn_pager_value);

        return view;
    }
}
