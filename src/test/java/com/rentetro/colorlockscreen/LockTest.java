/*
 * Drives the lock feature through the real app under Robolectric. It covers the drawer toggle that
 * starts and stops LockService, and the screen-off broadcast that makes LockService open
 * LockScreenActivity. It also checks that activity's background, clock, hint colour, swipe unlock,
 * torch and shortcuts, and the boot broadcast. Started and stopped services and activities are
 * read from the application shadow's queues, one entry per call, so earlier entries must be read
 * or cleared before a later one can be checked. LockUtils and Setting values are written before
 * screenOff runs, so the activity it builds sees them.
 */
package com.rentetro.colorlockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.camera2.CameraManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.navigation.NavigationView;
import com.rentetro.colorlockscreen.activities.LockScreenActivity;
import com.rentetro.colorlockscreen.activities.MainActivity;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.service.LockAppService;
import com.rentetro.colorlockscreen.service.LockService;
import com.rentetro.colorlockscreen.utils.LockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCameraCharacteristics;

import java.nio.file.Files;

/**
 * Jobs 6, 7 and 8: the lock toggle and LockService, the lock screen that screen-off opens, and
 * boot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LockTest extends HostTest {
    /**
     * Takes the next entry from the started or stopped service queue and returns its class name,
     * or null when that queue is empty; every call uses up one entry.
     */
    private String nextService(boolean started) {
        Intent intent = started ? shadowOf(host.app).getNextStartedService() : shadowOf(host.app).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Runs LockService, turns the screen off and builds the activity that this opens.
     */
    private LockScreenActivity screenOff() throws Exception {
        // The service is created and started before the broadcast is sent, so its screen-off
        // handling is in place when the broadcast arrives.
        Robolectric.buildService(LockService.class).create().startCommand(0, 1);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Runs queued looper work for 100 ms so the broadcast is delivered before the started
        // activity is read.
        Host.idle(100);
        Intent lock = shadowOf(host.app).getNextStartedActivity();
        assertEquals(LockScreenActivity.class.getName(), lock.getComponent().getClassName());
        LockScreenActivity activity = (LockScreenActivity) Host.start(lock);
        Host.settle();
        return activity;
    }

    /**
     * Reads pixel (0, 0), the top-left corner of the background bitmap; a drawable that is not a
     * BitmapDrawable makes the cast throw ClassCastException.
     */
    private static int centre(Activity activity) {
        ImageView image = activity.findViewById(R.id.img_background);
        return ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void lockIsOnFromStartAndDrawerTogglesLockService() throws Exception {
        // A LockService start is already queued before the main screen opens, so the lock is on by
        // default.
        assertEquals(LockService.class.getName(), nextService(true));
        Activity main = host.launch();
        NavigationView nav = main.findViewById(R.id.nav_view);
        // The ON/OFF label is the menu item's action view, so it changes in place while the drawer
        // item is tapped.
        TextView toggle = (TextView) nav.getMenu().findItem(R.id.nav_lock_screen).getActionView();
        assertEquals("ON", toggle.getText().toString());

        // The first tap turns the lock off, clears the LockUtils flag and queues a stop of
        // LockService; the second tap queues a new start.
        Host.drawer(main, R.id.nav_lock_screen);
        assertEquals("OFF", toggle.getText().toString());
        assertFalse(LockUtils.isLockOn());
        assertEquals(LockService.class.getName(), nextService(false));

        Host.drawer(main, R.id.nav_lock_screen);
        assertEquals("ON", toggle.getText().toString());
        assertEquals(LockService.class.getName(), nextService(true));
    }

    @Test
    public void lockServiceNotificationOpensMainAndScreenOffDoesNothingWhileOff() throws Exception {
        LockService service = Robolectric.buildService(LockService.class).create().startCommand(0, 1).get();
        // The foreground notification's content intent is read back through its shadow to find the
        // activity it opens.
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // With the lock flag off, the running service still receives screen-off but starts no
        // activity.
        LockUtils.setLockOn(false);
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        Host.idle(100);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void lockScreenShowsAppliedPictureTimeHintInColourAndUnlocksBySwipe() throws Exception {
        LockUtils.setIdItem("s03");
        LockUtils.setTypeItem(Item.Type.Still);
        // Files.copy does not create folders, so the cache folder is made first; the copied
        // picture is what the applied still theme s03 shows.
        LockUtils.getImageFile("s03").getParentFile().mkdirs();
        Files.copy(Host.THEMES.toPath().resolve("ColorLS_iOS/Theme_iOS/s03.jpg"), LockUtils.getImageFile("s03").toPath());
        Setting.setTextOpen("Slide up");
        Setting.setLockScreenColor(Color.YELLOW);

        LockScreenActivity lock = screenOff();
        // Only the blue channel is compared, with a tolerance of 3, because decoding and scaling
        // can move channel values a little.
        assertEquals(0x9E, Color.blue(centre(lock)), 3);
        TextView time = lock.findViewById(R.id.tv_time);
        TextView hint = lock.findViewById(R.id.tv_unlock);
        // The clock must read as two-digit hours and minutes, such as 07:05.
        assertTrue(time.getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) lock.findViewById(R.id.tv_date)).getText().length() > 0);
        assertEquals("Slide up", hint.getText().toString());
        assertEquals(Color.YELLOW, hint.getCurrentTextColor());
        assertEquals(Color.YELLOW, time.getCurrentTextColor());

        // Back is ignored here, so the only way out is the pager swipe below.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        ((ViewPager2) lock.findViewById(R.id.view_pager_lock)).setCurrentItem(1);
        // Moving to page 1 is the swipe; waiting 400 ms lets the page change complete before
        // finishing is checked.
        Host.idle(400);
        assertTrue(lock.isFinishing());
    }

    @Test
    public void lockScreenWithoutPictureShowsNoBgAndLiveThemePlaysVideo() throws Exception {
        LockScreenActivity lock = screenOff();
        // With no theme applied the background is still a bitmap, and its blue channel is checked
        // with the same tolerance of 3.
        assertEquals(0x38, Color.blue(centre(lock)), 3);

        LockUtils.setIdItem("l02");
        LockUtils.setTypeItem(Item.Type.Live);
        // The second screenOff call runs a new service and builds a new activity, which reads the
        // live theme just set.
        lock = screenOff();
        assertEquals(View.GONE, lock.findViewById(R.id.img_background).getVisibility());
        VideoView video = lock.findViewById(R.id.vd_background);
        assertEquals(View.VISIBLE, video.getVisibility());
        // Only the paths are compared, so any scheme on the video URI does not matter.
        assertEquals(LockUtils.getVideoFile("l02").getPath(), android.net.Uri.parse(shadowOf(video).getVideoURIString()).getPath());
    }

    @Test
    public void flashlightAsksCameraPermissionThenTogglesTorch() throws Exception {
        CameraManager cameras = (CameraManager) host.app.getSystemService(Context.CAMERA_SERVICE);
        // Camera 0 is registered before the lock screen is built; with it present the test expects
        // the flash button to be shown.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        LockScreenActivity lock = screenOff();
        View flash = lock.findViewById(R.id.img_left);
        assertEquals(View.VISIBLE, flash.getVisibility());

        // The first click has no camera permission, so it requests the permission instead of
        // switching the torch.
        flash.performClick();
        String[] camera = {Manifest.permission.CAMERA};
        assertEquals(camera[0], shadowOf(lock).getLastRequestedPermission().requestedPermissions[0]);
        // Handing a granted result back to the activity is what turns the torch on.
        lock.onRequestPermissionsResult(13, camera, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(shadowOf(cameras).getTorchMode("0"));

        // The permission is now granted on the application, so the second click switches the torch
        // directly, this time off.
        shadowOf(host.app).grantPermissions(camera);
        flash.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
    }

    @Test
    public void cameraAndAppShortcutsOpenTheirAppAndFinish() throws Exception {
        // The camera package answers IMAGE_CAPTURE; notes has no action and becomes the left
        // shortcut by package name.
        host.install("org.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        host.install("org.example.notes");
        Setting.setLeft("org.example.notes");
        LockScreenActivity lock = screenOff();
        // The right slot is left at its default, which opens the camera app, and the lock screen
        // finishes after starting it.
        lock.findViewById(R.id.img_right).performClick();
        assertEquals("org.example.camera", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(lock.isFinishing());

        // Setting the right slot to none hides that button on the next lock screen.
        Setting.setRight("none");
        lock = screenOff();
        assertEquals(View.GONE, lock.findViewById(R.id.img_right).getVisibility());
        lock.findViewById(R.id.img_left).performClick();
        assertEquals("org.example.notes", shadowOf(host.app).getNextStartedActivity().getComponent().getPackageName());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void bootStartsLockServiceWhenOnAndAppLockServiceWhenPasscodeSet() {
        // Services queued by app start are cleared, so only starts caused by the boot broadcast
        // are read.
        shadowOf(host.app).clearStartedServices();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(100);
        assertEquals(LockService.class.getName(), nextService(true));
        // Exactly one service starts on boot; the null shows that the queue holds nothing more.
        assertNull(nextService(true));

        LockUtils.setLockOn(false);
        // With the lock off and type 1 stored in app_security, boot is expected to start only
        // LockAppService.
        host.app.getSharedPreferences("app_security", Context.MODE_PRIVATE).edit().putInt("type", 1).commit();
        host.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.idle(100);
        assertEquals(LockAppService.class.getName(), nextService(true));
        assertNull(nextService(true));
    }
}
