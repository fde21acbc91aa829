/*
 * Shows a splash layout, starts a camera permission check, then after two seconds opens either the
 * login screen or, when an auto-login id is stored, the main screen directly.
 */
package com.dalviza.activiy;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.dalviza.R;
import com.dalviza.Util.Util;
import com.dalviza.Util.data.PrefUtil;

public class IntroActivity extends Activity {

    private int MY_PERMISSIONS_REQUEST_CAMERA = 1000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);

        // The request code 1000 goes with the permission check; the delayed hand-off below is
        // scheduled right away and does not wait for its result.
        Util.checkCameraPermistion(this, MY_PERMISSIONS_REQUEST_CAMERA);

        Handler handler = new Handler();
        handler.postDelayed(new Runnable() { // 2초 대기 후 시작
            @Override
            public void run() {
                if (isFinishing()) return;   // the user left the splash
                String userId = PrefUtil.getPrefData(IntroActivity.this, PrefUtil.AUTO_LOGIN_ID, null);
                if (userId == null) {
                    Intent intent = new Intent(IntroActivity.this, LoginActivity.class);
                    startActivity(intent);
                } else {
                    PrefUtil.loginInit(IntroActivity.this);
                    // The stored id is copied to KEY_USER_ID, the same key LoginActivity writes
                    // for the chosen user before doLogin() reads it.
                    PrefUtil.setPrefData(IntroActivity.this, "KEY_USER_ID", userId);
                    Intent intent = new Intent(IntroActivity.this, MainActivity.class);
                    startActivity(intent);
                }

                // Finishing removes the splash from the back stack, so Back from the next screen
                // does not return here.
                finish();
            }
        }, 2000);


    }
}
