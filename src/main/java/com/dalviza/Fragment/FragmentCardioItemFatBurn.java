/*
 * Inflates the fatburn page of the target pager, sets targetName to "fatburn" and passes its
 * button layout and name label to fields inherited from FragmentTargetParent. Clicks are ignored.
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

public class FragmentCardioItemFatBurn extends FragmentTargetParent implements View.OnClickListener {

    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.item_cardio_pager_fatburn, null);
        // Name string set before the views are bound, in the same order as the other target pages.
        targetName = "fatburn";

        mTarget = (RelativeLayout) view.findViewById(R.id.cardio_btn_pager_fatburn);
        mItemName = (TextView) view.findViewById(R.id.cardio_btn_pager_fatburn_name);

        return view;
    }

    @Override
    public void onClick(View view) {
    }
}
