/*
 * Lists launcher apps with a lock toggle for each app, plus a master switch for the lock feature.
 * Tapping a row flips that package's flag in Setting. The master switch opens a dialog hosting
 * AppSecurityView. When the dialog closes, the switch is set again from AppSecurityConfig and the
 * lock service is started or stopped to match. The app list loads 300 ms after the view is
 * created, on a background thread, and rows are appended on the UI thread.
 */
package com.rentetro.colorlockscreen.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.adapters.AppLockAdapter;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.models.AppLock;
import com.hoangit.library.AppSecurityConfig;
import com.hoangit.library.AppSecurityView;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppLockFragment extends BaseFragment {
    AppLockAdapter appLockAdapter;
    /**
     * Shared with the adapter, and changed only on the UI thread.
     */
    ArrayList<AppLock> appLocks;

    public static AppLockFragment newInstance() {
        Bundle args = new Bundle();
        AppLockFragment fragment = new AppLockFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        appLocks = new ArrayList<>();
        RecyclerView rcv_app_lock = view.findViewById(R.id.rcv_app_lock);
        rcv_app_lock.setLayoutManager(new LinearLayoutManager(activity));
        rcv_app_lock.setAdapter(appLockAdapter = new AppLockAdapter(activity, appLocks) {
            @Override
            public void OnItemClick(int pos) {
                AppLock appLock = AppLockFragment.this.appLocks.get(pos);
                // Stored per package, so the flag survives this screen; notifyItemChanged rebinds
                // only the tapped row.
                Setting.setAppLockEnable(appLock.getPkg(), !Setting.isAppLockEnable(appLock.getPkg()));
                notifyItemChanged(pos);
            }
        });
        // With no animator, a toggled row redraws at once instead of playing the default change
        // animation.
        rcv_app_lock.setItemAnimator(null);

        SwitchButton switch_button = view.findViewById(R.id.switch_button);
        switch_button.setEnableEffect(false);
        // Checked whenever any security type other than 0 is stored.
        switch_button.setChecked(AppSecurityConfig.getTypeSecurity(activity) != 0);
        // Any change, on or off, opens the dialog; the switch's real state is corrected when the
        // dialog is dismissed.
        switch_button.setOnCheckedChangeListener((button, isChecked) -> showDialogLock(switch_button));

        // The no-argument Handler posts to the current looper, so getApps starts on the main
        // thread after the delay.
        new Handler().postDelayed(() -> getApps(), 300);
    }

    private void showDialogLock(SwitchButton switch_button) {
        Dialog dialog = new Dialog(activity, R.style.Dialog_PreviewTheme);
        dialog.setContentView(R.layout.dialog_lock);
        dialog.findViewById(R.id.dialog_lock).setBackgroundResource(R.drawable.bg_lock);
        // Status bar colouring needs API 21 or later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = dialog.getWindow();
            if (window != null) {
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.setStatusBarColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            }
        }
        ImageView bt_back = dialog.findViewById(R.id.bt_back);
        bt_back.setImageResource(R.drawable.ic_back);
        bt_back.setColorFilter(Color.WHITE);
        bt_back.setOnClickListener(view -> dialog.dismiss());
        AppSecurityView appSecurityView = dialog.findViewById(R.id.security_view);
        dialog.setOnDismissListener(dialog1 -> {
            // The listener is removed first so that setting the switch here does not open the
            // dialog again, then it is restored.
            switch_button.setOnCheckedChangeListener(null);
            switch_button.setChecked(AppSecurityConfig.getTypeSecurity(activity) != 0);
            switch_button.setOnCheckedChangeListener((button, isChecked) -> showDialogLock(switch_button));
            // The lock service always follows the switch's corrected state, not the user's tap.
            if (switch_button.isChecked()) {
                App.get().startLockAppService();
            } else {
                App.get().stopLockAppService();
            }
        });
        // Finishing in the security view dismisses the dialog, which triggers the switch resync
        // above.
        appSecurityView.setOnListen(dialog::dismiss);
        appSecurityView.setUnlock(false);
        appSecurityView.init();
        dialog.show();
    }

    private void getApps() {
        // Cleared on the UI thread before the worker starts, so no stale rows remain.
        appLocks.clear();
        // Loads the launcher apps in the background; each one is added to the list and announced
        // on the UI thread, one by one
        new Thread() {
            @Override
            public void run() {
                super.run();
                PackageManager packageManager = App.get().getPackageManager();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> availableActivities = packageManager.queryIntentActivities(i, 0);
                // Sorted by display label, so rows appear alphabetically as they arrive.
                Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(packageManager));
                for (int j = 0; j < availableActivities.size(); j++) {
                    try {
                        String pkg = availableActivities.get(j).activityInfo.applicationInfo.packageName;
                        String label = availableActivities.get(j).loadLabel(packageManager).toString();
                        Drawable icon = packageManager.getApplicationIcon(pkg);
                        AppLock appLock = new AppLock(pkg, label, icon);
                        // Each item is added to the list on the UI thread, then the new last
                        // position is announced. The loop stops as soon as the fragment is
                        // detached or the adapter is missing.
                        if (isAdded() && appLockAdapter != null)
                            activity.runOnUiThread(() -> {
                                appLocks.add(appLock);
                                appLockAdapter.notifyItemInserted(appLocks.size() - 1);
                            });
                        else
                            break;
                    } catch (PackageManager.NameNotFoundException e) {
                        // Thrown if the package disappeared after the query; that app is skipped
                        // and the loop goes on.
                        e.printStackTrace();
                    }
                }
                // Runs after the loop ends, including after an early break, to hide the loading
                // indicator.
                activity.runOnUiThread(() -> view.findViewById(R.id.load).setVisibility(View.GONE));
            }
        }.start();

    }

    @Override
    public int getLayout() {
        return R.layout.fragment_app_lock;
    }
}
