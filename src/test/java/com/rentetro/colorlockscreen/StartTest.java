/*
 * Checks how the app starts and the main screen's simple actions. The splash fades in and hands
 * over to MainActivity, and back closes the drawer, then the settings fragment, and then needs two
 * presses in a short time to exit. The drawer items are checked by the intents they start,
 * including fallback intents used once checkActivities makes unresolved intents fail. Every test
 * starts from the main activity launched before it runs.
 */
package com.rentetro.colorlockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.core.view.GravityCompat;

import com.rentetro.colorlockscreen.activities.MainActivity;
import com.rentetro.colorlockscreen.activities.SplashActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 1, 16 and 17: the splash, MainActivity's back order, and the drawer's system-lock,
 * feedback, share and rate items.
 */
@RunWith(RobolectricTestRunner.class)
public class StartTest extends HostTest {
    private Activity main;

    @Before
    public void launch() throws Exception {
        main = host.launch();
    }

    @Test
    public void splashFadesInThenOpensMainAndFinishes() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // After 3500 ms the fade has ended at full opacity and the splash has started MainActivity
        // and finished.
        Host.idle(3500);
        assertEquals(1f, splash.findViewById(R.id.tv_color).getAlpha(), 0);
        assertTrue(splash.isFinishing());
        Intent next = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main instanceof MainActivity);
    }

    @Test
    public void backClosesDrawerThenFragmentThenAsksTwiceToExit() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        main.findViewById(R.id.bt_menu).performClick();
        // Drawer slides are animated, so frames are advanced before the drawer state is checked.
        Host.frames(main);
        assertTrue(drawer.isDrawerOpen(GravityCompat.START));
        main.onBackPressed();
        Host.frames(main);
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));

        // The settings item adds a back-stack entry, and the first back press removes it without
        // closing the activity.
        Host.drawer(main, R.id.nav_setting);
        MainActivity activity = (MainActivity) main;
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        main.onBackPressed();
        Host.idle(500);
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(main.isFinishing());

        // The first back press at the top only shows the toast.
        main.onBackPressed();
        assertEquals("Press again to exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // After 3100 ms the earlier press no longer counts, so this press only shows the toast
        // again; a press 1000 ms after it finishes the activity.
        Host.idle(3100);
        main.onBackPressed();
        assertFalse(main.isFinishing());
        Host.idle(1000);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void disableSystemLockOpensSetPasswordOrSecuritySettings() {
        // Without checkActivities the set-new-password intent is started as it is, after the
        // toast.
        Host.drawer(main, R.id.nav_dis_sys);
        assertEquals("Please Skip Default Lock Screen!", ShadowToast.getTextOfLatestToast());
        assertEquals(DevicePolicyManager.ACTION_SET_NEW_PASSWORD, shadowOf(host.app).getNextStartedActivity().getAction());

        // From here on an intent that no activity can handle fails, and the only handler added is
        // for security settings, so the item falls back to that screen.
        shadowOf(host.app).checkActivities(true);
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_SECURITY_SETTINGS), settings("settings"));
        Host.drawer(main, R.id.nav_dis_sys);
        assertEquals(Settings.ACTION_SECURITY_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
    }

    /**
     * Builds a minimal ResolveInfo naming a package and its .Main activity, enough to make an
     * intent resolvable; it is also used for the browser.
     */
    private static ResolveInfo settings(String pkg) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        return info;
    }

    @Test
    public void feedbackShareAndRateOpenMailShareSheetAndStore() {
        Host.drawer(main, R.id.nav_feedback);
        Intent mail = shadowOf(host.app).getNextStartedActivity();
        // Feedback sends a mailto intent with ACTION_SENDTO.
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@mail.example", mail.getDataString());

        Host.drawer(main, R.id.nav_share);
        Intent chooser = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share chooser wraps the real send intent, whose text ends with the app's store
        // details path.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.rentetro.colorlockscreen"));

        Host.drawer(main, R.id.nav_rate);
        // Rate first opens the store through the market scheme.
        assertEquals("market://details?id=com.rentetro.colorlockscreen", shadowOf(host.app).getNextStartedActivity().getDataString());
        shadowOf(host.app).checkActivities(true);
        // With only the https store page resolvable, the market intent fails and rate opens the
        // web page instead.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.rentetro.colorlockscreen")), settings("browser"));
        Host.drawer(main, R.id.nav_rate);
        assertTrue(shadowOf(host.app).getNextStartedActivity().getDataString().startsWith("https://"));
    }
}
