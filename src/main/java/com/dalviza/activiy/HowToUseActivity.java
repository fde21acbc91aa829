/*
 * Shows a seven-step instruction sequence as the background of one layout and moves between steps
 * by swiping, wrapping around in both directions.
 */
package com.dalviza.activiy;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.widget.LinearLayout;

import com.dalviza.R;
import com.dalviza.Util.CustomLog;
import com.dalviza.Util.OnSwipeTouchListener;
import com.dalviza.Util.Util;

public class HowToUseActivity extends RootActivity {

    private LinearLayout llBack;
    /**
     * Current step, kept in 1..7 by the swipe handlers; it forms the last part of the drawable
     * name chosen in nextStep().
     */
    private int stepCount = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_howtouse);
        setView();
    }

    private void setView(){
        llBack = findViewById(R.id.howtouse_background);
        llBack.setOnTouchListener(new OnSwipeTouchListener(this){
            @Override
            public void onSwipeLeft() {
                CustomLog.e("Swipe Right");
                stepCount++;
                // Wraps forward, so a left swipe on step 7 goes to step 1.
                if(stepCount > 7) stepCount = 1;
                nextStep();
            }

            @Override
            public void onSwipeRight() {
                CustomLog.e("Swipe Left");
                stepCount--;
                // Wraps backward, so a right swipe on step 1 goes to step 7.
                if(stepCount < 1) stepCount = 7;
                nextStep();
            }
        });

        nextStep();
    }

    private void nextStep(){
        // With a system language of "en" and step 3 this builds workout_instruction_en_3, so each
        // language needs its own seven drawables.
        String imageName = "workout_instruction" + "_" + Util.getSystemLanguage(this) + "_" + stepCount;
        int id = this.getResources().getIdentifier(imageName, "drawable", this.getPackageName());
        Drawable d = ContextCompat.getDrawable(this, id);
        if(d != null) if(llBack != null) llBack.setBackground(ContextCompat.getDrawable(this, id));
    }

}
