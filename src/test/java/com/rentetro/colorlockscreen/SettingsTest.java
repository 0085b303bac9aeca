/*
 * Checks the settings fragment reached from the drawer: the text colour dialog, the unlock hint
 * dialog, and the list of apps that can fill the left and right shortcut slots. Every test opens
 * the settings through settings(), which keeps the main activity and the row count that the drawer
 * step returns. Choices are read back both from Setting and from the views, and some tests then
 * build a LockScreenActivity to see that it uses the saved value.
 */
package com.rentetro.colorlockscreen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.activities.LockPreviewActivity;
import com.rentetro.colorlockscreen.activities.LockScreenActivity;
import com.rentetro.colorlockscreen.fragments.SettingFragment;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.utils.ItemContain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowTelephony;

import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 9, 10 and 11: the settings screen's text colour, unlock hint and shortcut slots.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends HostTest {
    private AppCompatActivity main;
    /**
     * Holds what Host.drawerList returned when the settings list was opened; the first entry is
     * compared with the number of shortcut rows.
     */
    private int[] announced;

    private View settings() throws Exception {
        main = (AppCompatActivity) host.launch();
        announced = Host.drawerList(main, R.id.nav_setting, R.id.rcv_app);
        // The fragment is added to the activity's content container, so it is found there and not
        // through a tag.
        SettingFragment fragment = (SettingFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return fragment.getView();
    }

    /**
     * Opens the colour dialog, clicks one of its 12 swatches and then a dialog button, and returns
     * that swatch's tag in hex. For example, Color.WHITE gives ffffffff.
     */
    private String colourDialog(View settings, int swatch, int button) {
        settings.findViewById(R.id.bt_color).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The swatch grid is the first child of the dialog's custom panel.
        ViewGroup grid = (ViewGroup) ((ViewGroup) dialog.findViewById(androidx.appcompat.R.id.custom)).getChildAt(0);
        assertEquals(12, grid.getChildCount());
        grid.getChildAt(swatch).performClick();
        dialog.getButton(button).performClick();
        Host.idle(100);
        return Integer.toHexString((Integer) grid.getChildAt(swatch).getTag());
    }

    @Test
    public void colourDialogSetsCardAndLockScreenTextColour() throws Exception {
        View settings = settings();
        CardView card = settings.findViewById(R.id.cv_color);
        assertEquals(Color.WHITE, card.getCardBackgroundColor().getDefaultColor());

        // Cancel must discard the swatch, so the saved colour stays white.
        colourDialog(settings, 3, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(Color.WHITE, Setting.getLockScreenColor());
        String chosen = colourDialog(settings, 4, DialogInterface.BUTTON_POSITIVE);
        assertEquals(chosen, Integer.toHexString(Setting.getLockScreenColor()));
        assertEquals(chosen, Integer.toHexString(card.getCardBackgroundColor().getDefaultColor()));

        // A lock screen built straight from an intent must use the saved colour for its hint.
        LockScreenActivity lock = (LockScreenActivity) Host.start(new Intent(host.app, LockScreenActivity.class));
        assertEquals(chosen, Integer.toHexString(((TextView) lock.findViewById(R.id.tv_unlock)).getCurrentTextColor()));
    }

    @Test
    public void hintDialogSavesTypedTextEvenEmpty() throws Exception {
        View settings = settings();
        TextView hint = settings.findViewById(R.id.tv_open_text);
        assertEquals("Swipe up to unlock", hint.getText().toString());
        // The empty string is typed too, to show that an empty hint is saved rather than ignored.
        for (String typed : new String[]{"Slide to open", ""}) {
            settings.findViewById(R.id.bt_text_open).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.edt_open)).setText(typed);
            dialog.findViewById(R.id.bt_ok).performClick();
            assertEquals(typed, Setting.getTextOpen());
            assertEquals(typed, hint.getText().toString());
        }
        LockScreenActivity lock = (LockScreenActivity) Host.start(new Intent(host.app, LockScreenActivity.class));
        assertEquals("", ((TextView) lock.findViewById(R.id.tv_unlock)).getText().toString());
    }

    /**
     * Turns each shortcut row into a "name: slot" label, such as "Flash Light: Left", so the whole
     * list can be compared at once.
     */
    private List<String> slots(View settings) {
        List<String> slots = new ArrayList<>();
        for (View row : Host.rows(settings.findViewById(R.id.rcv_app))) {
            slots.add(Host.text(row, R.id.tv_app_name) + ": " + Host.text(row, R.id.tv_type));
        }
        return slots;
    }

    /**
     * Taps the row and picks None (0), Left (1), Right (2) or Left | Right (3).
     */
    private void choose(View settings, int row, int choice) {
        ((RecyclerView) settings.findViewById(R.id.rcv_app)).getChildAt(row).performClick();
        // The popup's listener is called directly with the menu item at the chosen index.
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(choice));
        Host.idle(100);
    }

    @Test
    public void shortcutListOrdersPinnedAppsFirstAndSetsSlots() throws Exception {
        host.install("org.example.sms");
        host.install("org.example.dialer", Intent.ACTION_DIAL);
        host.install("org.example.camera", MediaStore.ACTION_IMAGE_CAPTURE);
        host.install("org.example.notes");
        // org.example.sms is made the default SMS app so it is listed among the fixed apps at the
        // top.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("org.example.sms");
        View settings = settings();
        // The app list loads in the background; the spinner disappears when it is done.
        Host.waitFor(() -> settings.findViewById(R.id.load).getVisibility() == View.GONE);
        Host.idle(100);
        // Flash Light, SMS, dialer, camera and Lock Screen come first in that order, then other
        // launchable apps, here shown as org.example.notes.Main; by default only Flash Light holds
        // the left slot.
        assertEquals(List.of("Flash Light: Left", "org.example.sms: None", "org.example.dialer: None",
                "org.example.camera: None", "Lock Screen: None", "org.example.notes.Main: None"), slots(settings));
        assertEquals(6, announced[0]);

        // Row 5 is notes, which is put on the right first, then moved to the left.
        choose(settings, 5, 2);
        assertEquals("org.example.notes", Setting.getRight());
        // Moving notes to the left clears the right slot and also takes the left slot from Flash
        // Light.
        choose(settings, 5, 1);
        assertEquals("org.example.notes", Setting.getLeft());
        assertEquals("none", Setting.getRight());
        List<String> slots = slots(settings);
        assertEquals(List.of("Flash Light: None", "org.example.notes.Main: Left"), List.of(slots.get(0), slots.get(5)));

        // Camera on both slots clears every other row, including notes.
        choose(settings, 3, 3);
        assertEquals(List.of("Flash Light: None", "org.example.sms: None", "org.example.dialer: None",
                "org.example.camera: Left | Right", "Lock Screen: None", "org.example.notes.Main: None"), slots(settings));
        // Choosing Right alone takes camera off the left, and None then clears the right.
        choose(settings, 3, 2);
        assertEquals("none", Setting.getLeft());
        choose(settings, 3, 0);
        assertEquals("none", Setting.getRight());
        assertEquals("org.example.camera: None", slots(settings).get(3));
    }

    @Test
    public void previewSettingsButtonOpensSettingsAndBackClosesThem() throws Exception {
        // The preview reads its theme from ItemContain, so it can be built directly without going
        // through the grid.
        Item item = new Item();
        item.setId("s01");
        item.setType(Item.Type.Still);
        ItemContain.setItem(item);
        LockPreviewActivity preview = Robolectric.buildActivity(LockPreviewActivity.class).setup().get();
        preview.findViewById(R.id.bt_setting).performClick();
        Host.idle(100);
        SettingFragment fragment = (SettingFragment) preview.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertEquals(View.VISIBLE, fragment.getView().findViewById(R.id.bt_color).getVisibility());
        // Back removes the settings fragment from the preview's content container and leaves the
        // preview open.
        preview.onBackPressed();
        Host.idle(100);
        assertNull(preview.getSupportFragmentManager().findFragmentById(android.R.id.content));
    }
}
