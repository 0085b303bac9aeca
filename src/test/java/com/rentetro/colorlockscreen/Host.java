package com.rentetro.colorlockscreen;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;


import com.rentetro.colorlockscreen.helper.Setting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/**
 * The Android host's part under Robolectric: runs the theme server stand-in, points the app's
 * server setting at it, builds the activities that the app starts and lets background work land.
 */
public class Host {
    public static final File THEMES = new File(System.getProperty("themes.dir"));
    public final App app = (App) RuntimeEnvironment.getApplication();
    public final ThemeServer server;

    public Host(File themes) throws Exception {
        server = new ThemeServer(themes);
        Setting.setServerUrl(server.url());
    }

    /**
     * Starts the manifest's launcher activity and follows the activities it starts.
     */
    public Activity launch() throws Exception {
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /**
     * Lets the current screen's animations and callbacks run, then builds each activity that was
     * started meanwhile; returns the last one.
     */
    public Activity follow(Activity current) throws Exception {
        idle(4000);
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            current = start(next);
            idle(500);
        }
        return current;
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs for about a second what background threads (pictures, downloads) post to the main thread.
     */
    public static void settle() throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            idle(20);
            Thread.sleep(20);
        }
    }

    /**
     * Polls until the condition holds, running what background threads posted to the main thread.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        fail("timed out");
    }

    /**
     * Draws the activity's window at the screen's size into a PNG under target/.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File file = new File(System.getProperty("target.dir"), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    public void close() {
        server.stop();
    }
}
