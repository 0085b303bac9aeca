/*
 * Test harness around Robolectric's application object. Each instance starts a ThemeServer on a
 * folder, stores its URL with Setting.setServerUrl and gives this app a blue icon. Activities are
 * built from the intents the app started. The main looper runs only when advanced, which idle,
 * settle, frames and waitFor do so that posted and delayed work runs. Static helpers tap drawer
 * items, bind list rows off-screen and save screenshots. An instance must be closed, stopping its
 * server, before another is made.
 */
package com.rentetro.colorlockscreen;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.rentetro.colorlockscreen.helper.Setting;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import themeserver.ThemeServer;

/**
 * The Android host's part under Robolectric: runs the theme server stand-in, points the app's
 * server setting at it, builds the activities that the app starts and lets background work land.
 */
public class Host {
    /**
     * The folder comes from the themes.dir system property; without that property new File(null)
     * throws NullPointerException when the class loads.
     */
    public static final File THEMES = new File(System.getProperty("themes.dir"));
    public final App app = (App) RuntimeEnvironment.getApplication();
    public final ThemeServer server;

    public Host(File themes) throws Exception {
        server = new ThemeServer(themes);
        Setting.setServerUrl(server.url());
        // This app's blue icon tells it apart from the green icons of apps added by install.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new ColorDrawable(Color.BLUE));
    }

    /**
     * Starts the manifest's launcher activity and follows the activities it starts.
     */
    public Activity launch() throws Exception {
        return follow(start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
    }

    /**
     * Lets the current screen's animations and callbacks run, then builds each activity of the app
     * that was started meanwhile; returns the last one.
     */
    public Activity follow(Activity current) throws Exception {
        // 4 s of looper time lets the current screen's delayed work run before the next started
        // activity is read.
        idle(4000);
        Intent next;
        // Only intents for this app's own activities are followed. peek leaves any other intent,
        // such as a settings screen, queued for the test to read.
        while ((next = shadowOf(app).peekNextStartedActivity()) != null && next.getComponent() != null
                && next.getComponent().getPackageName().equals(app.getPackageName())) {
            current = start(shadowOf(app).getNextStartedActivity());
            idle(500);
        }
        return current;
    }

    /**
     * Installs an app with an icon and a launcher activity that also answers the given actions.
     */
    public void install(String pkg, String... actions) {
        // The launcher activity is named pkg + ".Main"; tests read that name as the app's label.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        packages.addActivityIfNotPresent(main);
        packages.setApplicationIcon(pkg, new ColorDrawable(Color.GREEN));
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(main, launcher);
        for (String action : actions) {
            IntentFilter filter = new IntentFilter(action);
            // CATEGORY_DEFAULT lets an implicit intent with this action resolve to the activity.
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            packages.addIntentFilterForActivity(main, filter);
        }
    }

    /**
     * Taps a drawer item, as the drawer's listener receives it.
     */
    public static void drawer(Activity activity, int id) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        // performIdentifierAction triggers the item without opening the drawer; the 1 s idle lets
        // the resulting screen change run.
        nav.getMenu().performIdentifierAction(id, 0);
        idle(1000);
    }

    /**
     * Taps a drawer item that opens a list and counts the rows that its adapter announces while
     * the loading thread runs ahead of a busy main thread; an insert past those rows fails.
     */
    public static int[] drawerList(AppCompatActivity activity, int id, int list) throws InterruptedException {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(id, 0);
        // Runs the fragment transaction now so the list view exists before the observer is
        // registered on its adapter.
        activity.getSupportFragmentManager().executePendingTransactions();
        int[] rows = {0};
        ((RecyclerView) activity.findViewById(list)).getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                // Each insert must start at or before the rows counted so far. An insert beyond
                // them, announced ahead of earlier rows, fails here.
                assertTrue(start <= rows[0]);
                rows[0] += count;
            }
        });
        // 300 ms on the main looper, then 500 ms of real time for the loading thread to run ahead,
        // then 700 ms to deliver what it posted.
        idle(300);
        Thread.sleep(500);
        idle(700);
        return rows;
    }

    /**
     * Every row of a list as its adapter binds it, scrolled into view or not.
     */
    @SuppressWarnings("unchecked")
    public static List<View> rows(RecyclerView list) {
        List<View> rows = new ArrayList<>();
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Creates and binds a fresh holder per position instead of reading on-screen children,
            // so rows outside the visible area are included; the holders are never attached to the
            // list.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            rows.add(row.itemView);
        }
        return rows;
    }

    /**
     * The text of a row's view, or "[ad]" for a row without it.
     */
    public static String text(View row, int id) {
        TextView view = row.findViewById(id);
        // A missing id counts as an ad row, so any layout without the view reads as "[ad]".
        return view == null ? "[ad]" : view.getText().toString();
    }

    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) throws Exception {
        // The intent must name a component. The class is loaded by name, and setup() takes the
        // activity through create, start, postCreate, resume and visible.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static void idle(long millis) {
        // Advances the main looper's clock by millis and runs the tasks due by then; background
        // threads keep running in real time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Runs for about a second what background threads (pictures, downloads) post to the main thread.
     */
    public static void settle() throws InterruptedException {
        // 50 rounds of 20 ms looper time plus a 20 ms sleep, about one second of real time.
        for (int i = 0; i < 50; i++) {
            idle(20);
            Thread.sleep(20);
        }
    }

    /**
     * Runs a second of frames, drawing the window each time as the screen would, so that views
     * that move by scrolling (the drawer, the pager) reach their place.
     */
    public static void frames(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out: a zero width or height makes createBitmap throw.
        Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
        // 60 frames of 16 ms make about one second, and each frame is drawn so scroll animations
        // advance.
        for (int i = 0; i < 60; i++) {
            idle(16);
            decor.draw(canvas);
        }
    }

    /**
     * Polls until the condition holds, running what background threads posted to the main thread.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            // idle() runs only the tasks due now and does not move the clock, so delayed tasks
            // wait.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            Thread.sleep(20);
        }
        // 500 rounds of at least 20 ms give up after about 10 s.
        fail("timed out");
    }

    /**
     * Draws the activity's window at the screen's size into a PNG under target/.
     */
    public static File screenshot(Activity activity, String name) throws Exception {
        View decor = activity.getWindow().getDecorView();
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        // EXACTLY specs at the display size make the picture full-screen even when the window had
        // another size.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // Written into the folder named by the target.dir property; an existing file of the same
        // name is overwritten.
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
