/*
 * Builds the lock screen settings screen, where the user picks which app each side of the lock
 * screen opens, sets the lock color and sets the unlock hint text. onViewCreated wires the list
 * and the toggle, then starts getApps after 300 ms. getApps scans launcher apps on a background
 * thread, after getAppsUtil has added the flashlight, SMS, dialer and camera rows through
 * checkAndAdd, which records their packages in defaults so the scan skips them. Each row's type
 * comes from the left and right packages stored in Setting, and checkType recomputes every row
 * after a popup choice. Rows are added to the adapter's list on the UI thread.
 */
package com.rentetro.colorlockscreen.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.adapters.LockUtilitiesAdapter;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.models.Utilities;
import com.rentetro.colorlockscreen.utils.Utils;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingFragment extends BaseFragment {

    LockUtilitiesAdapter lockUtilitiesAdapter;
    ArrayList<Utilities> utilities;

    /**
     * Packages already added by checkAndAdd; written and read on the scan thread, so the launcher
     * loop does not list them a second time.
     */
    ArrayList<String> defaults = new ArrayList<>();

    public static SettingFragment newInstance() {
        Bundle args = new Bundle();
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        utilities = new ArrayList<>();
        RecyclerView rcvApp = view.findViewById(R.id.rcv_app);
        rcvApp.setLayoutManager(new LinearLayoutManager(activity));
        // The list object handed to the adapter is the same one filled later, so adding to
        // utilities and notifying the adapter is enough to show new rows.
        rcvApp.setAdapter(lockUtilitiesAdapter = new LockUtilitiesAdapter(activity, utilities) {
            @Override
            public void OnItemClick(View view, int position) {
                PopupMenu popupMenu = new PopupMenu(SettingFragment.this.activity, view);
                popupMenu.getMenu().add("None");
                popupMenu.getMenu().add("Left");
                popupMenu.getMenu().add("Right");
                popupMenu.getMenu().add("Left | Right");
                popupMenu.show();
                // Choosing one side also clears this package from the other side, unless "Left |
                // Right" sets both. "None" clears it only from the sides it held. For example, if
                // a package is on the left and Right is chosen, right becomes the package and left
                // becomes "none". The previous holder of the chosen side is simply overwritten.
                popupMenu.setOnMenuItemClickListener(item -> {
                    // The row position is the one captured when the row was clicked.
                    Utilities u = SettingFragment.this.utilities.get(position);
                    if (item.getTitle().equals("None")) {
                        if (u.getPkg().equals(Setting.getLeft()))
                            Setting.setLeft("none");
                        if (u.getPkg().equals(Setting.getRight()))
                            Setting.setRight("none");
                    } else {
                        if (item.getTitle().equals("Left")) {
                            Setting.setLeft(u.getPkg());
                            if (u.getPkg().equals(Setting.getRight()))
                                Setting.setRight("none");
                        } else if (item.getTitle().equals("Right")) {
                            Setting.setRight(u.getPkg());
                            if (u.getPkg().equals(Setting.getLeft()))
                                Setting.setLeft("none");
                        } else if (item.getTitle().equals("Left | Right")) {
                            Setting.setRight(u.getPkg());
                            Setting.setLeft(u.getPkg());
                        }
                    }
                    // Types of all rows are recomputed, because one choice can change another row,
                    // such as the app that held that side before. notifyDataSetChanged then
                    // redraws every row.
                    checkType();
                    notifyDataSetChanged();
                    return false;
                });
            }
        });
        rcvApp.setNestedScrollingEnabled(false);
        rcvApp.setItemAnimator(null);
        ImageView arrow = view.findViewById(R.id.arrow);
        // Tapping the header shows or hides the list and turns the arrow 180 degrees to match. The
        // list starts visible.
        view.findViewById(R.id.util).setOnClickListener(v -> {
            if (rcvApp.getVisibility() == View.GONE) {
                rcvApp.setVisibility(View.VISIBLE);
                arrow.setRotation(180);
            } else {
                rcvApp.setVisibility(View.GONE);
                arrow.setRotation(0);
            }
        });
        rcvApp.setVisibility(View.VISIBLE);
        arrow.setRotation(180);
        // The Handler is bound to the main thread's looper, so getApps, and its utilities.clear(),
        // run on the UI thread 300 ms later.
        new Handler().postDelayed(this::getApps, 300);
        initColor();
        initTextOpen();
    }

    /**
     * OK saves the edited text, even when it is empty, and updates the label. Cancel leaves the
     * stored text unchanged.
     */
    private void initTextOpen() {
        TextView tv_open = view.findViewById(R.id.tv_open_text);
        tv_open.setText(Setting.getTextOpen());
        view.findViewById(R.id.bt_text_open).setOnClickListener(v -> {
            final Dialog dialog = new Dialog(activity, R.style.Dialog_Theme);
            dialog.setContentView(R.layout.dialog_text_open);
            EditText edt_open = dialog.findViewById(R.id.edt_open);
            View cancel = dialog.findViewById(R.id.bt_cancel);
            View ok = dialog.findViewById(R.id.bt_ok);
            edt_open.setText(Setting.getTextOpen());
            ok.setOnClickListener(v2 -> {
                Setting.setTextOpen(edt_open.getText().toString());
                tv_open.setText(Setting.getTextOpen());
                dialog.dismiss();
            });
            cancel.setOnClickListener(v2 -> dialog.dismiss());
            dialog.show();
            Utils.showKeyboard(edt_open);
        });
    }

    /**
     * The card shows the stored color. OK in the picker stores the new color and repaints the
     * card. Cancel does nothing.
     */
    private void initColor() {
        CardView cvColor = view.findViewById(R.id.cv_color);
        cvColor.setCardBackgroundColor(Setting.getLockScreenColor());
        view.findViewById(R.id.bt_color).setOnClickListener(v -> {
            ColorPickerDialogBuilder
                    .with(activity, R.style.Dialog_Color)
                    .setTitle("Text Color")
                    .initialColor(Setting.getLockScreenColor())
                    .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                    .density(12)
                    .setPositiveButton("OK", (dialog, selectedColor, allColors) -> {
                        Setting.setLockScreenColor(selectedColor);
                        cvColor.setCardBackgroundColor(Setting.getLockScreenColor());
                    })
                    .setNegativeButton("cancel", null)
                    .build()
                    .show();
        });

    }

    /**
     * Example: with left "flashlight" and right "flashlight", the flashlight row gets type 3 and
     * every other row gets 0. With left "flashlight" and right "camera", those two rows get 2 and
     * 1.
     */
    final void checkType() {
        String left = Setting.getLeft();
        String right = Setting.getRight();

        // type: 3 = left and right, 2 = left, 1 = right, 0 = none
        for (Utilities app : utilities) {
            int type = 0;
            if (left.equals(app.getPkg()) && right.equals(app.getPkg())) {
                type = 3;
            } else if (left.equals(app.getPkg())) {
                type = 2;
            } else if (right.equals(app.getPkg())) {
                type = 1;
            }
            app.setType(type);
        }
    }

    /**
     * The list is cleared on the calling thread. The scan and the icon and label loading then run
     * on a new thread.
     */
    private void getApps() {
        utilities.clear();
        new Thread() {
            @Override
            public void run() {
                super.run();
                PackageManager manager = App.get().getPackageManager();
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                List<ResolveInfo> availableActivities = manager.queryIntentActivities(i, 0);
                // Activities are ordered by their display label, so scanned rows appear
                // alphabetically after the fixed rows.
                Collections.sort(availableActivities, new ResolveInfo.DisplayNameComparator(manager));
                // Called before the loop on this same thread, so defaults is filled before the
                // loop checks it, and the fixed rows are posted first, at the head of the list.
                getAppsUtil();
                for (int i1 = 0; i1 < availableActivities.size(); i1++) {
                    try {
                        String app_name;
                        String package_name = availableActivities.get(i1).activityInfo.applicationInfo.packageName;
                        if (!defaults.contains(package_name)) {
                            app_name = availableActivities.get(i1).loadLabel(manager).toString();
                            Drawable app_icon = manager.getApplicationIcon(package_name);
                            Utilities t = new Utilities(package_name, app_name, app_icon);
                            int type = 0;
                            if (Setting.getLeft().equals(package_name) && Setting.getRight().equals(package_name)) {
                                type = 3;
                            } else if (Setting.getLeft().equals(package_name)) {
                                type = 2;
                            } else if (Setting.getRight().equals(package_name)) {
                                type = 1;
                            }
                            t.setType(type);
                            // Stops the scan once the fragment is detached or the adapter is
                            // missing, so no further rows are posted.
                            if (!isAdded() || lockUtilitiesAdapter == null)
                                break;
                            // Each row is added and announced singly at the last index on the UI
                            // thread, so rows appear as they load.
                            activity.runOnUiThread(() -> {
                                utilities.add(t);
                                lockUtilitiesAdapter.notifyItemInserted(utilities.size() - 1);
                            });
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                }
                // The loading indicator is hidden after the loop ends, whether it completed or
                // stopped early.
                activity.runOnUiThread(() -> {
                    view.findViewById(R.id.load).setVisibility(View.GONE);
                });
            }
        }.start();
    }

    /**
     * Adds rows in this order: flashlight, default SMS app, dialer apps, camera apps. It runs on
     * the scan thread and returns at once if the fragment is not attached.
     */
    final void getAppsUtil() {
        if (!isAdded() || lockUtilitiesAdapter == null)
            return;
        // "flashlight" is a fixed key, not a package name. It matches the default of
        // Setting.getLeft.
        checkAndAdd(new Utilities("flashlight", "Flash Light", getResources().getDrawable(R.drawable.ic_flashlight)));

        // The default SMS package can be null. TextUtils.isEmpty treats null and "" alike, so no
        // row is added in either case.
        String sms = Telephony.Sms.getDefaultSmsPackage(activity);
        if (!TextUtils.isEmpty(sms)) {
            checkAndAdd(new Utilities(sms, Utils.getAppNameFromPkgName(sms), Utils.getIconFromPkgName(sms)));
        }
        for (String s : Utils.getPackagesOfDialerApps(activity)) {
            if (!isAdded() || lockUtilitiesAdapter == null)
                break;
            checkAndAdd(new Utilities(s, Utils.getAppNameFromPkgName(s), Utils.getIconFromPkgName(s)));
        }
        for (String s : Utils.getCameraPackageNames(activity.getPackageManager())) {
            if (!isAdded() || lockUtilitiesAdapter == null)
                break;
            checkAndAdd(new Utilities(s, Utils.getAppNameFromPkgName(s), Utils.getIconFromPkgName(s)));
        }
    }

    /**
     * Adds and announces the row on the UI thread, and records the package in defaults at once, so
     * the launcher scan does not list it twice.
     */
    private void checkAndAdd(Utilities u) {
        // Same type mapping as checkType, applied to this single row before it is posted.
        int type = 0;
        if (Setting.getLeft().equals(u.getPkg()) && Setting.getRight().equals(u.getPkg())) {
            type = 3;
        } else if (Setting.getLeft().equals(u.getPkg())) {
            type = 2;
        } else if (Setting.getRight().equals(u.getPkg())) {
            type = 1;
        }
        u.setType(type);
        activity.runOnUiThread(() -> {
            utilities.add(u);
            lockUtilitiesAdapter.notifyItemInserted(utilities.size() - 1);
        });
        // Runs on the calling thread right away, unlike the posted insert, so a later
        // defaults.contains check on this thread already sees the package.
        defaults.add(u.getPkg());
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_setting;
    }
}
