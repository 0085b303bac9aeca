package com.rentetro.colorlockscreen;

import android.app.Activity;
import android.widget.TextView;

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
        Host.settle();
        Host.screenshot(main, "main-screen.png");
        RecyclerView.Adapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            TextView name = row.itemView.findViewById(R.id.tv_name);
            TextView size = row.itemView.findViewById(R.id.tv_size);
            System.out.println(name == null ? "[ad]" : name.getText() + " (" + size.getText() + ")");
        }
        System.out.println("Rows in the grid: " + grid.getAdapter().getItemCount() + "; picture: target/main-screen.png");
        host.close();
    }
}
