/*
 * Checks the theme preview reached from the main grid: its date and type labels, the
 * read-permission prompt, download progress shown on the Apply button, the file written under the
 * external cache, and Apply recording the theme in LockUtils. Each test rebuilds Host on a chosen
 * themes folder, taps a theme to open its preview, answers the permission request, then waits on
 * the button's text. A TextWatcher keeps every label the button shows, so short progress labels
 * can still be checked after the download ends.
 */
package com.rentetro.colorlockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.activities.LockPreviewActivity;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.utils.LockUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Jobs 4 and 5: a theme tapped in the grid opens its preview, which downloads the picture or the
 * video once read permission is granted, and Apply makes it the lock screen's theme.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest extends HostTest {
    /**
     * One array serves both to check the requested permissions and to grant them later.
     */
    private static final String[] READ = {Manifest.permission.READ_EXTERNAL_STORAGE};
    /**
     * JUnit 4 makes a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> buttonTexts = new ArrayList<>();

    /**
     * From the app's start, taps the theme in the given row of the Live or Still tab.
     */
    private LockPreviewActivity open(File themes, int tab, int row) throws Exception {
        // The default Host is closed and replaced so that one test can serve a reduced themes
        // folder.
        host.close();
        host = new Host(themes);
        Activity main = host.launch();
        RecyclerView grid = main.findViewById(R.id.rcv_data);
        // The grid fills only after the theme list is loaded, so taps must wait for at least one
        // row.
        Host.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        main.findViewById(tab).performClick();
        Host.idle(100);
        // getChildAt counts laid-out children, not adapter positions, so the row must be on
        // screen.
        grid.getChildAt(row).performClick();
        // follow builds the activity that main started when the row was tapped.
        LockPreviewActivity preview = (LockPreviewActivity) host.follow(main);
        ((Button) preview.findViewById(R.id.bt_apply)).addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Runs after each change, so the list keeps labels in the order they were shown;
            // labels set before the listener was added are not recorded.
            public void afterTextChanged(Editable s) {
                buttonTexts.add(s.toString());
            }
        });
        return preview;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * First checks that the last request asked for exactly the read permission, then delivers the
     * chosen result to the activity with request code 12.
     */
    private static void answer(LockPreviewActivity preview, int result) {
        assertArrayEquals(READ, shadowOf(preview).getLastRequestedPermission().requestedPermissions);
        preview.onRequestPermissionsResult(12, READ, new int[]{result});
    }

    @Test
    public void stillThemeDownloadsPictureAndApplies() throws Exception {
        LockPreviewActivity preview = open(Host.THEMES, R.id.tv_still, 1);
        // The date shows the day name, the month name and the day of the month in English, with no
        // year.
        assertEquals(new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(new Date()), text(preview, R.id.tv_date));
        assertEquals("Still", text(preview, R.id.bt_type));

        answer(preview, PackageManager.PERMISSION_GRANTED);
        // Apply Theme is the label once the download has finished, and the progress label must
        // have reached 100% before it.
        Host.waitFor(() -> text(preview, R.id.bt_apply).equals("Apply Theme"));
        assertTrue(buttonTexts.contains("Downloading..(100%)"));
        File file = LockUtils.getImageFile("s01");
        // The picture is stored as ColorLockScreen/<id>.jpg under the external cache folder.
        assertEquals(new File(host.app.getExternalCacheDir(), "ColorLockScreen/s01.jpg"), file);
        assertArrayEquals(Files.readAllBytes(Host.THEMES.toPath().resolve("ColorLS_iOS/Theme_iOS/s01.jpg")), Files.readAllBytes(file.toPath()));

        preview.findViewById(R.id.bt_apply).performClick();
        assertEquals("Applied", text(preview, R.id.bt_apply));
        assertEquals("s01", LockUtils.getIdItem());
        assertEquals(Item.Type.Still, LockUtils.getTypeItem());
        preview.findViewById(R.id.bt_back).performClick();
        assertTrue(preview.isFinishing());

        // Granting the permission up front means the reopened preview does not prompt, and it
        // shows Applied because s01 is now the current theme.
        shadowOf(host.app).grantPermissions(READ);
        LockPreviewActivity again = (LockPreviewActivity) Host.start(preview.getIntent());
        assertEquals("Applied", text(again, R.id.bt_apply));
    }

    @Test
    public void liveThemeDownloadsVideoAndLoopsIt() throws Exception {
        LockPreviewActivity preview = open(Host.THEMES, R.id.tv_live, 1);
        assertEquals("Live", text(preview, R.id.bt_type));
        answer(preview, PackageManager.PERMISSION_GRANTED);
        Host.waitFor(() -> text(preview, R.id.bt_apply).equals("Apply Theme"));
        assertTrue(LockUtils.getVideoFile("l01").isFile());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.vd_background).getVisibility());
        assertEquals(View.GONE, preview.findViewById(R.id.img_background).getVisibility());
        // A live theme plays its downloaded .mov file in the video view instead of showing the
        // image.
        assertTrue(shadowOf((android.widget.VideoView) preview.findViewById(R.id.vd_background))
                .getVideoURIString().endsWith("ColorLockScreen/l01.mov"));

        preview.findViewById(R.id.bt_apply).performClick();
        assertEquals(Item.Type.Live, LockUtils.getTypeItem());
        assertEquals("l01", LockUtils.getIdItem());
    }

    @Test
    public void deniedPermissionHidesApply() throws Exception {
        // When read permission is denied the preview hides Apply instead of downloading.
        LockPreviewActivity preview = open(Host.THEMES, R.id.tv_live, 2);
        answer(preview, PackageManager.PERMISSION_DENIED);
        assertEquals(View.GONE, preview.findViewById(R.id.bt_apply).getVisibility());
    }

    @Test
    public void fileMissingOnServerFailsDownload() throws Exception {
        // The folder holds only the theme list, so the grid loads but the picture request fails.
        Path themes = Files.createTempDirectory("themes");
        Files.createDirectories(themes.resolve("ColorLS_iOS"));
        Files.copy(Host.THEMES.toPath().resolve("ColorLS_iOS/theme_ios.json"), themes.resolve("ColorLS_iOS/theme_ios.json"));
        LockPreviewActivity preview = open(themes.toFile(), R.id.tv_still, 2);
        answer(preview, PackageManager.PERMISSION_GRANTED);
        Host.waitFor(() -> text(preview, R.id.bt_apply).equals("Download Fail!"));
        // A failed download must leave either no file or an empty one.
        assertTrue(!LockUtils.getImageFile("s02").exists() || LockUtils.getImageFile("s02").length() == 0);
    }
}
