/*
 * Hosts the main theme browser: a navigation drawer, a tab strip that picks the item type, and a
 * data view that lists items by type and tag. onCreate sets portrait orientation and the
 * status-bar style before inflating the layout. It then binds views, wires the drawer, loads the
 * data view, checks the lock service and starts banner and interstitial ads. Drawer choices toggle
 * the lock, open fragments on the back stack (some behind a full-screen ad), hand off to system
 * settings or the store, or retitle and refilter the data view. Back closes the drawer first, then
 * pops fragments, then needs a second press within three seconds to leave.
 */
package com.rentetro.colorlockscreen.activities;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.ads.MyAds;
import com.rentetro.colorlockscreen.customviews.MainDataView;
import com.rentetro.colorlockscreen.customviews.ToolbarTab;
import com.rentetro.colorlockscreen.fragments.AppLockFragment;
import com.rentetro.colorlockscreen.fragments.SettingFragment;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.service.LockService;
import com.rentetro.colorlockscreen.utils.LockUtils;
import com.rentetro.colorlockscreen.utils.StoreUtils;
import com.rentetro.colorlockscreen.utils.Utils;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity {
    private MainDataView mDataView;
    private DrawerLayout mDrawer;
    private ToolbarTab mTab;
    private TextView tvTitle;
    /**
     * Set by the first Back press on the root screen and cleared by a delayed task after 3000 ms;
     * while it is true, the next Back press exits.
     */
    private boolean isExit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fixBar();
        setContentView(R.layout.activity_main);
        // initViews must come first, because initNavigation and initData use mDrawer, mTab,
        // mDataView and tvTitle, which stay null until it runs.
        initViews();
        initNavigation();
        initData();
        LockService.checkRunning((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
        MyAds.initBannerAds(this);
        MyAds.initInterstitialAds(this);
        App.get().sendTracker(getClass().getSimpleName());
    }

    private void initData(){
        // The data view is loaded before the tab listener is attached, and a tap on the type
        // already shown is ignored, so setType is only called on a real change.
        mDataView.load();
        mTab.setTabClickListener(type -> {
            if(mDataView.getType() == type) return;
            mDataView.setType(type);
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initNavigation() {
        View menu = findViewById(R.id.bt_menu);
        NavigationView navigationView = findViewById(R.id.nav_view);
        menu.setOnClickListener(v -> {
            if(!mDrawer.isDrawerOpen(GravityCompat.START)) mDrawer.openDrawer(GravityCompat.START);
        });
        // The ON/OFF label is the action view of the lock-screen menu item, so it is fetched once
        // here and refreshed after each toggle.
        TextView lockScreenToggle = (TextView) navigationView.getMenu().findItem(R.id.nav_lock_screen).getActionView();
        setLockToggleText(lockScreenToggle);
        navigationView.setNavigationItemSelectedListener(item -> {
            // The lock toggle returns before closeMenu, so the drawer stays open while the label
            // flips; the new state is saved through LockUtils before App starts or stops the lock.
            if(item.getItemId() == R.id.nav_lock_screen){
                if(LockUtils.isLockOn()){
                    LockUtils.setLockOn(false);
                    App.get().stopLock();
                } else {
                    LockUtils.setLockOn(true);
                    App.get().startLock();
                }
                setLockToggleText(lockScreenToggle);
                return false;
            }
            // Every other item closes the drawer first, and returning false from the listener
            // leaves the item unchecked in the NavigationView.
            closeMenu();
            switch (item.getItemId()) {
                case R.id.nav_app_lock:
                    // App lock is refused below API 21, and without usage-stats access a dialog
                    // offers that permission screen instead; the fragment is opened after an ad
                    // only when both checks pass.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                        Toast.makeText(this, "Function request Android 5 +", Toast.LENGTH_SHORT).show();
                        break;
                    }
                    if (!Utils.checkUsagePermission(this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this);
                        builder.setMessage("App Lock function request USAGE STATS permission!");
                        builder.setNegativeButton("Cancel", null);
                        builder.setPositiveButton("SET", (dialog,i) -> {
                            Utils.startUsage(this);
                        });
                        builder.show();
                        break;
                    }
                    MyAds.showAdsFullBeforeDoAction(this, o -> {
                        AppLockFragment.startAddToBackStack(this, AppLockFragment.newInstance());
                    });
                    break;
                case R.id.nav_dis_sys:
                    Toast.makeText(this, "Please Skip Default Lock Screen!", Toast.LENGTH_SHORT).show();
                    // If no activity handles the set-password action, startActivity throws, and
                    // the general security settings screen is opened instead.
                    try {
                        Intent i = new Intent(DevicePolicyManager.ACTION_SET_NEW_PASSWORD);
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(i);
                    } catch (Exception e) {
                        startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
                    }
                    break;
                case R.id.nav_feedback:
                    StoreUtils.Feedback(this, "feedback@mail.example");
                    break;
                case R.id.nav_share:
                    StoreUtils.ShareApp(this, getPackageName());
                    break;
                case R.id.nav_rate:
                    StoreUtils.goToStore(this, getPackageName());
                    break;
                case R.id.nav_setting:
                    MyAds.showAdsFullBeforeDoAction(this, o -> {
                        SettingFragment.startAddToBackStack(this, SettingFragment.newInstance());
                    });
                    break;
                case R.id.nav_home:
                    // Each filter item does nothing when its tag is already shown; otherwise the
                    // title fades to the new text and the data view is refiltered by tag.
                    if(mDataView.getTag() == Item.Tag.ALL) break;
                    setTitle(getResources().getString(R.string.app_name));
                    mDataView.setTag(Item.Tag.ALL);
                    break;
                case R.id.nav_hots:
                    if(mDataView.getTag() == Item.Tag.HOT) break;
                    setTitle("Hot Themes");
                    mDataView.setTag(Item.Tag.HOT);
                    break;
                case R.id.nav_news:
                    if(mDataView.getTag() == Item.Tag.NEW) break;
                    setTitle("New Themes");
                    mDataView.setTag(Item.Tag.NEW);
                    break;
            }
            return false;
        });

    }

    /**
     * The label reads the saved state from LockUtils rather than a local flag: white ON when
     * locking is on, grey OFF otherwise.
     */
    private void setLockToggleText(TextView tvLockToggle) {
        if (LockUtils.isLockOn()) {
            tvLockToggle.setText("ON");
            tvLockToggle.setTextColor(Color.WHITE);
        } else {
            tvLockToggle.setText("OFF");
            tvLockToggle.setTextColor(Color.GRAY);
        }
    }

    private void setTitle(String title){
        // The title fades out over 400 ms, and the text is swapped only when that fade ends, so
        // the change is hidden; it then fades back in over 300 ms. Example: tapping Hot Themes
        // fades the old title for 0.4 s, then shows the new one over 0.3 s.
        tvTitle.animate().alpha(0.0F).setDuration(400).withEndAction(new Runnable() {
            @Override
            public void run() {
                tvTitle.setText(title);
                tvTitle.animate().alpha(1.0F).setDuration(300).start();
            }
        }).start();
    }

    private void initViews() {
        mDrawer = findViewById(R.id.drawer_layout);
        mTab = findViewById(R.id.tb_tab);
        mDataView = findViewById(R.id.data_view);
        tvTitle = findViewById(R.id.tv_title);
    }
    private void fixBar(){
        // Any exception from the orientation request is swallowed, so the screen still opens with
        // its default orientation.
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {}

        // The light status bar flag, which draws dark status icons, exists from API 23; older
        // versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
    }
    /**
     * Returns true only when it actually closed an open drawer, which lets onBackPressed consume
     * that press.
     */
    private boolean closeMenu() {
        if (mDrawer.isDrawerOpen(GravityCompat.START)) {
            mDrawer.closeDrawer(GravityCompat.START);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(closeMenu()) return;
        // Fragments opened from the drawer sit on the back stack, so while any entry exists a
        // press pops one instead of starting the exit check.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0) {
            super.onBackPressed();
            return;
        }
        // Two presses within 3000 ms exit: the first shows a toast and sets isExit, and a Handler
        // on the main thread clears it after the delay. Example: presses at 0 s and 2 s exit,
        // while presses at 0 s and 4 s only show the toast twice.
        if(isExit) super.onBackPressed();
        else {
            Toast.makeText(this, "Press again to exit!", Toast.LENGTH_SHORT).show();
            isExit = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isExit = false;
                }
            }, 3000);
        }

    }
}
