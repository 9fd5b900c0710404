package com.velsadex.timebook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.velsadex.slib.activity.SSplashActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.timebook.stubs.AppServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;

import app.album.DiaryDatabase;
import app.album.LocalImagesTask;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of running the app under Robolectric, as Android would: launch the manifest's
 * launcher activity, start each activity the app asks for (delivering results back to the caller),
 * let time pass, and draw the screen into a PNG.
 */
public final class AppHost {
    public final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();

    /** Launches the manifest's launcher activity and follows the activities it starts. */
    public Activity launch() throws Exception {
        // A cold start: the app's statics would outlive Robolectric's application between tests.
        SConfigsBase.sSp = null;
        SConfigsBase.load(RuntimeEnvironment.getApplication());
        DiaryDatabase.sInstance = null;
        LocalImagesTask.instance = null;
        // the app's server is the local stand-in, never the code's own hosts
        if (System.getProperty(AppServer.PROPERTY) == null) AppServer.start();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(main, 0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        start(main);
        return follow();
    }

    @SuppressWarnings("unchecked")
    private Activity start(Intent intent) throws Exception {
        Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> ctl = Robolectric.buildActivity(c, intent);
        stack.push(ctl);
        ctl.setup();
        idle(200);
        return ctl.get();
    }

    /** Starts what the top activity asked for, returns results, drops finished ones; returns the top. */
    public Activity follow() throws Exception {
        int quiet = 0;
        for (int guard = 0; guard < 40; guard++) {
            idle(quiet > 0 ? 250 : 200);
            ActivityController<? extends Activity> top = stack.peek();
            Activity a = top.get();
            ShadowActivity sa = shadowOf(a);
            Intent next = sa.getNextStartedActivity();
            if (next != null && next.getComponent() != null
                    && next.getComponent().getPackageName().equals(a.getPackageName())) {
                if (a.isFinishing()) {
                    stack.pop();
                    top.pause().stop().destroy();
                } else {
                    top.pause();
                }
                start(next);
                quiet = 0;
                continue;
            }
            if (!a.isFinishing()) {
                // the splash closes itself on a timer: it gets up to 3 s of app time
                if (!(a instanceof SSplashActivity) || ++quiet > 12) return a;
                continue;
            }
            quiet = 0;
            stack.pop();
            top.pause().stop().destroy();
            ActivityController<? extends Activity> caller = stack.peek();
            if (caller == null) return a;
            shadowOf(caller.get()).receiveResult(a.getIntent(), sa.getResultCode(), sa.getResultIntent());
            if (!caller.get().isFinishing()) caller.resume();
        }
        return stack.peek().get();
    }

    /** Lets the main looper run for the given milliseconds of app time. */
    public static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The title of the page served at this address (Robolectric's WebView draws no page). */
    public static String pageTitle(String url) throws java.io.IOException {
        try (java.io.InputStream in = java.net.URI.create(url).toURL().openStream()) {
            return new String(in.readAllBytes(), "UTF-8").replaceAll("(?s).*<title>(.*)</title>.*", "$1");
        }
    }

    /** The installer's part: a meta-data value of the app's manifest, as another build would give it. */
    public static void setMetaData(String key, String value) throws Exception {
        android.app.Application app = RuntimeEnvironment.getApplication();
        android.content.pm.ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        info.metaData.putString(key, value);
        app.getApplicationInfo().metaData = info.metaData;
    }

    /** The dialog fragment shown over an activity, or null. */
    public static androidx.fragment.app.DialogFragment dialog(Activity a) {
        for (androidx.fragment.app.Fragment f : ((androidx.fragment.app.FragmentActivity) a).getSupportFragmentManager().getFragments()) {
            if (f instanceof androidx.fragment.app.DialogFragment && ((androidx.fragment.app.DialogFragment) f).getDialog() != null) {
                return (androidx.fragment.app.DialogFragment) f;
            }
        }
        return null;
    }

    /** Draws a dialog's window into target/screens/NAME.png. */
    public static File snap(androidx.fragment.app.DialogFragment d, String name) throws Exception {
        View v = d.getDialog().getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File f = new File("target/screens", name + ".png");
        f.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }

    /** Draws the activity's window into target/screens/NAME.png and returns the file. */
    public static File snap(Activity a, String name) throws Exception {
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        File dir = new File("target/screens");
        dir.mkdirs();
        File f = new File(dir, name + ".png");
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return f;
    }
}
