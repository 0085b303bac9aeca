/*
 * Runs the app once under Robolectric and reports what a user would see. It starts Host on the
 * bundled themes, prints the theme server URL, opens the launcher activity and waits for the theme
 * grid to load. It then saves a drawing of the screen and prints each row's name with its size, or
 * the bare name for ad rows.
 */
package com.rentetro.colorlockscreen;

import android.app.Activity;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app under Robolectric as a user would (mvn test -Dtest=StartApp): the theme server
 * stand-in runs, the launcher activity opens, and the main screen's grid is printed and drawn to
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Host host = new Host(Host.THEMES);
        System.out.println("Theme server: " + host.server.url());
        Activity main = host.launch();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        RecyclerView grid = main.findViewById(R.id.rcv_data);
        Host.waitFor(() -> grid.getAdapter().getItemCount() > 0);
        // Pending layout and drawing work is allowed to finish so the saved drawing shows the
        // loaded grid.
        Host.settle();
        Host.screenshot(main, "main-screen.png");
        for (View row : Host.rows(grid)) {
            String name = Host.text(row, R.id.tv_name);
            // Ad rows have no size to show, so only the name is printed.
            System.out.println(name.equals("[ad]") ? name : name + " (" + Host.text(row, R.id.tv_size) + ")");
        }
        System.out.println("Rows in the grid: " + grid.getAdapter().getItemCount() + "; picture: target/main-screen.png");
        // Host is closed here by hand because this class does not extend HostTest.
        host.close();
    }
}
