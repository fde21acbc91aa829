/*
 * The start (README): Robolectric is the host phone, so this launcher does the phone's part only.
 * It starts the manifest's launcher activity, lets the splash's 2 s pass, follows the activity the
 * app opens (and the LeService that MainActivity starts), prints which screen shows with its
 * visible texts, and saves a PNG of it under target/screens/. Not part of the test run:
 * mvn -q test -Dtest=AppStart
 */
package com.dalviza;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Activity splash = Host.launch();
        System.out.println("screen: " + splash.getClass().getSimpleName() + " " + Host.texts(splash.getWindow().getDecorView()));
        Host.idle(2000);
        Activity shown = Host.follow(splash);
        System.out.println("screen: " + shown.getClass().getSimpleName());
        for (String text : Host.texts(shown.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        System.out.println("picture: " + Host.screenshot(shown, shown.getClass().getSimpleName()).getAbsolutePath());
    }
}
