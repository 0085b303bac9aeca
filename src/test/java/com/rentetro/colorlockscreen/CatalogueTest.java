/*
 * Robolectric tests of the theme grid against a ThemeServer serving a chosen folder. loaded
 * restarts the server on that folder, launches the app and waits until the grid has rows or the
 * error view shows. names binds every row and reads its title, using "[ad]" for rows without one.
 * The tests cover the Live and Still lists with their ad rows, the drawer's Hot, New and Home
 * filters with their titles, and the error and reload paths.
 */
package com.rentetro.colorlockscreen;

import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * Jobs 2 and 3: the theme grid from the server, the Live/Still tabs, the tag filter and the error
 * path, from the app's start.
 */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest extends HostTest {
    private static List<String> names(Activity main) {
        List<String> names = new ArrayList<>();
        for (View row : Host.rows(main.findViewById(R.id.rcv_data))) {
            names.add(Host.text(row, R.id.tv_name));
        }
        return names;
    }

    private Activity loaded(File themes) throws Exception {
        // Stops the server started for this test before replacing the Host.
        host.close();
        host = new Host(themes);
        Activity main = host.launch();
        RecyclerView grid = main.findViewById(R.id.rcv_data);
        // Either outcome ends the wait; each test then asserts which one it got.
        Host.waitFor(() -> grid.getAdapter().getItemCount() > 0
                || main.findViewById(R.id.view_fail).getVisibility() == View.VISIBLE);
        return main;
    }

    @Test
    public void gridShowsLiveThemesWithAdRowsAndTabsSwitchType() throws Exception {
        Activity main = loaded(Host.THEMES);
        // Ad rows are at positions 0 and 9: ten Live themes plus two ads make 12 rows.
        assertEquals(List.of("[ad]", "Aurora", "Ocean", "Ember", "Neon", "Forest", "Galaxy", "Sunset", "Rain",
                "[ad]", "Lava", "Snow"), names(main));
        RecyclerView grid = main.findViewById(R.id.rcv_data);
        // Row 1 is the first theme, and its tv_size shows the formatted size "1.6 KB".
        assertEquals("1.6 KB", Host.text(grid.getChildAt(1), R.id.tv_size));

        main.findViewById(R.id.tv_still).performClick();
        assertEquals(List.of("[ad]", "Sand", "Sky", "Stone", "Coral"), names(main));
        // Tapping the active tab again keeps the same 5 rows: 4 Still themes plus the ad at 0.
        main.findViewById(R.id.tv_still).performClick();
        assertEquals(5, grid.getAdapter().getItemCount());
        main.findViewById(R.id.tv_live).performClick();
        assertEquals(12, grid.getAdapter().getItemCount());
    }

    @Test
    public void drawerTagsFilterAndSetTitle() throws Exception {
        Activity main = loaded(Host.THEMES);
        TextView title = main.findViewById(R.id.tv_title);

        // Hot also keeps themes tagged with another word, such as "featured", because those map to
        // Tag.ALL.
        Host.drawer(main, R.id.nav_hots);
        assertEquals("Hot Themes", title.getText().toString());
        // "featured" is a word other than hot and new: Hot and New keep it.
        assertEquals(List.of("[ad]", "Aurora", "Neon", "Forest", "Lava"), names(main));

        Host.drawer(main, R.id.nav_news);
        assertEquals("New Themes", title.getText().toString());
        assertEquals(List.of("[ad]", "Ocean", "Neon", "Galaxy"), names(main));
        // The tag filter stays in force when the tab changes: New plus Still leaves Sky and Coral.
        main.findViewById(R.id.tv_still).performClick();
        assertEquals(List.of("[ad]", "Sky", "Coral"), names(main));

        Host.drawer(main, R.id.nav_home);
        assertEquals("Lock Screen", title.getText().toString());
        // Home clears the tag but keeps the Still tab chosen earlier, so all four Still themes
        // come back.
        assertEquals(List.of("[ad]", "Sand", "Sky", "Stone", "Coral"), names(main));
    }

    @Test
    public void unreachableServerShowsErrorAndReloadLoads() throws Exception {
        // Stopping the server before launch makes the first load fail.
        host.close();
        Activity main = host.launch();
        Host.waitFor(() -> main.findViewById(R.id.view_fail).getVisibility() == View.VISIBLE);
        assertTrue(((TextView) main.findViewById(R.id.tv_fail)).getText().length() > 0);

        // Starts a server again, and through Host's constructor points the server setting at it,
        // before Reload is tapped.
        host = new Host(Host.THEMES);
        main.findViewById(R.id.bt_reload).performClick();
        Host.waitFor(() -> main.findViewById(R.id.view_fail).getVisibility() == View.GONE
                && ((RecyclerView) main.findViewById(R.id.rcv_data)).getAdapter().getItemCount() == 12);
    }

    @Test
    public void serverWithoutCatalogueShowsError() throws Exception {
        // An empty temporary folder serves no catalogue, so loading fails and the progress bar
        // must be hidden as well.
        Activity main = loaded(Files.createTempDirectory("empty").toFile());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_fail).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.pb_load).getVisibility());
        assertTrue(((TextView) main.findViewById(R.id.tv_fail)).getText().length() > 0);
    }
}
