/*
 * Robolectric tests that drive the app-lock features through the real activities, using the host
 * field inherited from HostTest. A fake notes package is installed before each test. The
 * usage-stats app-op is set to allowed or ignored before launch. Foreground apps are simulated by
 * adding daily usage records with growing last-used times. LockAppService runs as a created and
 * started service, and poll() advances its checks. The passcode view is driven through its
 * children by position.
 */
package com.rentetro.colorlockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.activities.UnlockAppActivity;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.service.LockAppService;
import com.suke.widget.SwitchButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowUsageStatsManager;

/**
 * Jobs 12 to 15: the app lock list, the passcode switch, LockAppService's interception and the
 * unlock screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLockTest extends HostTest {
    private static final String NOTES = "org.example.notes";
    @Before
    public void install() {
        // Installed before each test, so the notes app has a launcher entry, a launch intent and a
        // green icon.
        host.install(NOTES);
    }

    private AppCompatActivity launch(int usageMode) throws Exception {
        AppOpsManager appOps = (AppOpsManager) host.app.getSystemService(Context.APP_OPS_SERVICE);
        // Sets the usage-stats app-op for this app's own uid and package before launch, so the
        // first screen already sees the chosen mode.
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, host.app.getApplicationInfo().uid, host.app.getPackageName(), usageMode);
        return (AppCompatActivity) host.launch();
    }

    /** Types into the passcode view (icon, message, field, OK) and presses OK. */
    private static void passcode(View securityView, String typed) {
        ViewGroup view = (ViewGroup) securityView;
        ((EditText) view.getChildAt(2)).setText(typed);
        view.getChildAt(3).performClick();
    }

    @Test
    public void withoutUsageAccessTheDialogOffersItsSettings() throws Exception {
        AppCompatActivity main = launch(AppOpsManager.MODE_IGNORED);
        Host.drawer(main, R.id.nav_app_lock);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // With usage access ignored, the dialog's positive button must open the usage-access
        // settings. No fragment may be on the back stack, so the app lock list was not opened.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle(100);
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS, shadowOf(host.app).getNextStartedActivity().getAction());
        assertEquals(0, main.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void listTogglesAnAppsLockAndTick() throws Exception {
        AppCompatActivity main = launch(AppOpsManager.MODE_ALLOWED);
        // announced counts the rows inserted while loading. The 2 expected here are this app's own
        // entry ("Lock Screen") and the notes app.
        int[] announced = Host.drawerList(main, R.id.nav_app_lock, R.id.rcv_app_lock);
        // Waits until the load indicator is gone, so the list is complete before its rows are
        // read.
        Host.waitFor(() -> main.findViewById(R.id.load).getVisibility() == View.GONE);
        Host.idle(100);
        RecyclerView list = main.findViewById(R.id.rcv_app_lock);
        assertEquals(2, announced[0]);
        assertEquals("Lock Screen", Host.text(Host.rows(list).get(0), R.id.tv_app_name));
        View notes = list.getChildAt(1);
        // The notes app shows its activity name, the package plus ".Main", as given by
        // Host.install.
        assertEquals(NOTES + ".Main", Host.text(notes, R.id.tv_app_name));

        notes.performClick();
        Host.idle(100);
        assertTrue(Setting.isAppLockEnable(NOTES));
        // The row is looked up again after the click because the adapter may have rebound it.
        ImageView tick = list.getChildAt(1).findViewById(R.id.img_tick);
        // A locked app's tick is tinted #304FFE and an unlocked one #8A8A8A. PorterDuffColorFilter
        // compares by colour and mode.
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#304FFE"), PorterDuff.Mode.SRC_ATOP), tick.getColorFilter());
        list.getChildAt(1).performClick();
        Host.idle(100);
        assertFalse(Setting.isAppLockEnable(NOTES));
        tick = list.getChildAt(1).findViewById(R.id.img_tick);
        assertEquals(new PorterDuffColorFilter(Color.parseColor("#8A8A8A"), PorterDuff.Mode.SRC_ATOP), tick.getColorFilter());
    }

    @Test
    public void passcodeSwitchSetsAndClearsPasscodeAndLockAppService() throws Exception {
        AppCompatActivity main = launch(AppOpsManager.MODE_ALLOWED);
        Host.drawer(main, R.id.nav_app_lock);
        SwitchButton switchButton = main.findViewById(R.id.switch_button);
        assertFalse(switchButton.isChecked());
        // Cleared so that getNextStartedService below sees only the service started through the
        // switch, not any service started while launching.
        shadowOf(host.app).clearStartedServices();

        // Turning the switch on opens the passcode dialog; the switch stays checked only once a
        // passcode is confirmed.
        switchButton.toggle();
        Host.idle(2000);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Entering 1234 must close the dialog, leave the switch on and start LockAppService.
        passcode(dialog.findViewById(R.id.security_view), "1234");
        Host.idle(2000);
        assertFalse(dialog.isShowing());
        assertTrue(switchButton.isChecked());
        assertEquals(LockAppService.class.getName(), shadowOf(host.app).getNextStartedService().getComponent().getClassName());

        switchButton.toggle();
        Host.idle(2000);
        // Leaving the dialog through bt_back cancels the change, so the switch stays checked.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_back).performClick();
        Host.idle(2000);
        assertTrue(switchButton.isChecked());

        switchButton.toggle();
        Host.idle(2000);
        // Turning the switch off asks for the passcode again. Here an empty entry ends with the
        // switch unchecked and LockAppService stopped.
        passcode(ShadowDialog.getLatestDialog().findViewById(R.id.security_view), "");
        Host.idle(2000);
        assertFalse(switchButton.isChecked());
        assertEquals(LockAppService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
    }

    private static void inFront(UsageStatsManager usage, String pkg, long time) {
        // Adds a daily usage record whose last-used time puts pkg in front; the record with the
        // latest time wins. The wide first and last timestamps keep the record inside a query over
        // any recent span.
        shadowOf(usage).addUsageStats(UsageStatsManager.INTERVAL_DAILY, ShadowUsageStatsManager.UsageStatsBuilder.newBuilder()
                .setPackageName(pkg).setFirstTimeStamp(0).setLastTimeStamp(Long.MAX_VALUE / 2).setLastTimeUsed(time).build());
    }

    /** Lets the service poll for 1.5 s; returns the unlock screen it opened, if any. */
    private Intent poll() throws InterruptedException {
        // 75 rounds of 20 ms make up the 1.5 s. The main looper is idled each round, so anything
        // the service posts there runs.
        for (int i = 0; i < 75; i++) {
            Host.idle(0);
            Thread.sleep(20);
        }
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        // At most one activity may be started per poll; a second one fails the test.
        assertNull(shadowOf(host.app).getNextStartedActivity());
        return opened;
    }

    @Test
    public void lockedAppInFrontOpensUnlockOncePerSwitchAndRightPasscodeCloses() throws Exception {
        Setting.setAppLockEnable(NOTES, true);
        // Writes passcode 1234 straight into the "app_security" preferences, so the unlock screen
        // has a code to check against. The type value 1 is stored alongside it.
        host.app.getSharedPreferences("app_security", Context.MODE_PRIVATE).edit().putString("passcode", "1234").putInt("type", 1).commit();
        UsageStatsManager usage = (UsageStatsManager) host.app.getSystemService(Context.USAGE_STATS_SERVICE);
        // Notes is used first and mail later, so mail is in front when the service starts and
        // nothing opens.
        inFront(usage, NOTES, 1000);
        inFront(usage, "org.example.mail", 2000);
        ServiceController<LockAppService> service = Robolectric.buildService(LockAppService.class).create().startCommand(0, 1);
        try {
            assertNull(poll());
            // With notes now the newest, the unlock screen opens once with the package as
            // KEY_APP_ID. A further poll with no switch opens nothing more.
            inFront(usage, NOTES, 5000);
            Intent unlock = poll();
            assertEquals(UnlockAppActivity.class.getName(), unlock.getComponent().getClassName());
            assertEquals(NOTES, unlock.getStringExtra(LockAppService.KEY_APP_ID));
            assertNull(poll());

            // This app and the package installer are passed over, so notes in front again at 17000
            // counts as the same visit and opens nothing.
            inFront(usage, host.app.getPackageName(), 9000);
            assertNull(poll());
            inFront(usage, "com.google.android.packageinstaller", 13000);
            assertNull(poll());
            inFront(usage, NOTES, 17000);
            assertNull(poll());
            inFront(usage, "org.example.mail", 21000);
            assertNull(poll());
            // appCheck holds the last app seen in front. Once it is mail, notes coming back at
            // 25000 needs a new unlock.
            assertEquals("org.example.mail", LockAppService.appCheck);
            inFront(usage, NOTES, 25000);
            unlock = poll();
            assertEquals(UnlockAppActivity.class.getName(), unlock.getComponent().getClassName());

            // Builds the unlock screen from the service's own intent so its content can be
            // checked.
            UnlockAppActivity activity = (UnlockAppActivity) Host.start(unlock);
            ImageView icon = activity.findViewById(R.id.img_icon);
            assertEquals(View.VISIBLE, icon.getVisibility());
            // The icon is the notes app's green icon set by Host.install, looked up by package.
            assertEquals(Color.GREEN, ((android.graphics.drawable.ColorDrawable) icon.getDrawable()).getColor());
            View securityView = activity.findViewById(R.id.security_view);
            passcode(securityView, "1111");
            assertFalse(activity.isFinishing());
            // A wrong code keeps the screen open and puts "Wrong passcode!" in child 1, the
            // message view.
            assertEquals("Wrong passcode!", ((TextView) ((ViewGroup) securityView).getChildAt(1)).getText().toString());
            // Back does not leave the unlock screen while the code is unconfirmed.
            activity.onBackPressed();
            assertFalse(activity.isFinishing());
            passcode(securityView, "1234");
            assertTrue(activity.isFinishing());
            // Once the service is destroyed it stops checking. The poll at 29000 only drains
            // started activities, and notes in front at 33000 opens nothing.
            service.destroy();
            inFront(usage, "org.example.mail", 29000);
            poll();
            inFront(usage, NOTES, 33000);
            assertNull(poll());
        } finally {
            // Runs in finally as well, so a failed assertion still destroys the service; on
            // success this is a second destroy.
            service.destroy();
        }
    }

    @Test
    public void unlockScreenBackButtonGoesHome() throws Exception {
        // appCheck is static, so it is set directly here and keeps its value across tests unless
        // reset.
        LockAppService.appCheck = NOTES;
        UnlockAppActivity activity = (UnlockAppActivity) Host.start(new Intent(host.app, UnlockAppActivity.class));
        activity.findViewById(R.id.bt_back).performClick();
        assertTrue(shadowOf(host.app).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(activity.isFinishing());
        // Back sends the user home and sets appCheck to "android", so the locked app counts as
        // left.
        assertEquals("android", LockAppService.appCheck);
    }
}
