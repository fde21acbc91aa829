/*
 * The host phone's part, shared by the start (AppStart) and the tests: Robolectric stands in for
 * Android, so this starts the manifest's launcher activity, runs the main looper's clock, follows
 * each activity the app opens and creates each service it starts, as Android would, and reads or
 * saves what a screen shows.
 */
package com.dalviza;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalviza.Util.data.PrefUtil;
import com.dalviza.activiy.MainActivity;
import com.dalviza.model.User;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

public final class Host {

    /** What the host started, closed again by close(). */
    private static final List<ActivityController<?>> ACTIVITIES = new ArrayList<>();
    private static final List<ServiceController<?>> SERVICES = new ArrayList<>();

    private Host() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Stores a row through Realm, as the app's own screens do. */
    public static void store(RealmObject row) {
        Realm.init(app());
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.copyToRealm(row);
        realm.commitTransaction();
    }

    /**
     * A user who logged in before: stores the user and the login keys LoginActivity leaves, then
     * starts the app from its icon; after the splash's 2 s the main screen shows.
     */
    public static MainActivity signedIn(User user) {
        store(user);
        PrefUtil.setPrefData(app(), PrefUtil.KEY_USER_ID, "" + user.getNo());
        PrefUtil.setPrefData(app(), PrefUtil.AUTO_LOGIN_ID, "" + user.getNo());
        Activity splash = launch();
        idle(2000);
        return (MainActivity) follow(splash);
    }

    /** Starts the launcher activity of the manifest, as a tap on the app's icon does. */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names and shows it. */
    public static Activity start(Intent intent) {
        // a phone draws a frame each 16 ms as its clock runs; Robolectric's default draws the
        // next frame at once and moves the clock on, so an animation that restarts itself when
        // it ends (the login logo) would never let the clock stop
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            ACTIVITIES.add(controller);
            Activity activity = controller.setup().visible().get();
            idle(16);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity's screen is left for a moment (another app in front) and comes back. */
    public static void pauseAndResume(Activity activity) {
        for (ActivityController<?> controller : ACTIVITIES) {
            if (controller.get() == activity) {
                controller.pause().resume();
            }
        }
    }

    /** Lets the main looper's clock run on, as time passes on a phone. */
    public static void idle(long millis) {
        // frame by frame, so that what a step changes is laid out and drawn in the next frame
        for (long step; millis > 0; millis -= step) {
            step = Math.min(16, millis);
            ShadowLooper.idleMainLooper(step, java.util.concurrent.TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Starts each service the app asked for and each activity it opened, in turn, and returns
     * the activity that shows last (the given one when nothing was opened).
     */
    public static Activity follow(Activity current) {
        Activity shown = current;
        for (;;) {
            startServices();
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next == null) {
                return shown;
            }
            // other apps' screens (the permission dialog, a chooser, the dialer) are not followed
            if (next.getComponent() != null && next.getComponent().getPackageName().equals(app().getPackageName())) {
                shown = start(next);
            }
        }
    }

    /** Creates every service the app started, as Android would (Robolectric does not). */
    public static List<Service> startServices() {
        List<Service> started = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            ResolveInfo info = app().getPackageManager().resolveService(intent, 0);
            try {
                Class<? extends Service> type = Class.forName(info.serviceInfo.name).asSubclass(Service.class);
                ServiceController<? extends Service> controller = Robolectric.buildService(type, intent);
                SERVICES.add(controller);
                started.add(controller.create().startCommand(0, 1).get());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        return started;
    }

    /**
     * Ends what the host started, as Android does when the app goes away, so that no timer of a
     * screen keeps running into the next test.
     */
    public static void close() {
        for (ActivityController<?> controller : ACTIVITIES) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        for (ServiceController<?> controller : SERVICES) {
            controller.destroy();
        }
        ACTIVITIES.clear();
        SERVICES.clear();
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (!view.isShown()) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }

    /** Saves a PNG of what the activity's window shows. */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        Bitmap bmp = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bmp));
        File out = new File("target/screens/" + name + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream fos = new FileOutputStream(out)) {
            bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
        }
        return out;
    }
}
