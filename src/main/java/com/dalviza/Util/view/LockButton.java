/*
 * Button that accepts a click only if none was accepted in the previous second. performClick sets
 * a lock, posts a task that clears it after 1000 ms, and returns false without running listeners
 * while the lock is set. On API 21 and newer, the press animation is removed.
 */
package com.dalviza.Util.view;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.Button;

public class LockButton extends Button {

    public LockButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
    }
    public LockButton(Context context) {
        super(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setStateListAnimator(null);
        }
    }
    private boolean lockCheck = false;
    @Override
    public boolean performClick() {

        if (!lockCheck) {
            lockCheck = true;

            // new Handler() binds to the calling thread's Looper, so clicks must arrive on a
            // thread that has one, such as the UI thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    lockCheck = false;
                }
            }, 1000);

            return super.performClick();
        }
        return false;
    }

}
