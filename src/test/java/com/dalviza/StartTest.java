/*
 * Checks that the first launch with no stored user opens the intro screen. After two seconds of
 * looper time, the intro screen finishes and hands over to the login screen. The login screen must
 * show its visible no-registered-user label, and that label's text must appear among the screen's
 * texts.
 */
package com.dalviza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.dalviza.activiy.IntroActivity;
import com.dalviza.activiy.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @After
    public void close() {
        Host.close();
    }

    @Test
    public void freshInstallGoesFromSplashToLoginWithNoUser() {
        Activity splash = Host.launch();
        assertTrue(splash instanceof IntroActivity);
        Host.idle(2000);
        Activity shown = Host.follow(splash);
        assertTrue(shown instanceof LoginActivity);
        // The intro must have finished itself, not merely started login on top, so Back cannot
        // return to it.
        assertTrue(splash.isFinishing());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.login_tv_no_registered_user).getVisibility());
        assertTrue(Host.texts(shown.getWindow().getDecorView())
                .contains(shown.getString(R.string.login_no_registered_user)));
    }
}
