/*
 * Feeds the lock screen's vertical pager with two full-screen pages, each with a view type equal
 * to its position. Only page 0 is bound. It shows the time, the date and the unlock text in the
 * configured colour, fills two shortcut slots read from Setting, and asks the activity to animate
 * the unlock text. A shortcut either toggles the torch after a CAMERA permission request, or
 * launches an app and finishes the lock screen. flashOn remembers the torch state this adapter
 * last set.
 */
package com.rentetro.colorlockscreen.adapters;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.activities.LockScreenActivity;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.utils.Utils;
import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The lock screen's two vertical pages: page 0 is the lock face, page 1 is empty and reaching it
 * unlocks.
 */
public class LockPagerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private LockScreenActivity activity;
    /**
     * Torch state as last set by toggleFlash, kept per adapter instance; it starts false.
     */
    private boolean flashOn = false;

    public LockPagerAdapter(LockScreenActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getItemViewType(int position) {
        // Using the position as the view type lets onCreateViewHolder tell page 0 (lock face) from
        // page 1 (plain FrameLayout). The two pages are never recycled into each other.
        return position;
    }

    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = viewType == 0 ? LayoutInflater.from(activity).inflate(R.layout.item_lock_face, parent, false) : new FrameLayout(activity);
        // Forces both pages to fill the pager, whatever the inflated layout declared; the bare
        // FrameLayout would otherwise have no layout params.
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new RecyclerView.ViewHolder(v) {
        };
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Page 1 stays an empty FrameLayout with nothing to bind.
        if (position != 0) return;
        View v = holder.itemView;
        int color = Setting.getLockScreenColor();
        TextView tvTime = v.findViewById(R.id.tv_time);
        TextView tvDate = v.findViewById(R.id.tv_date);
        TextView tvUnlock = v.findViewById(R.id.tv_unlock);
        Date now = new Date();
        // Both formats are fixed to English: the time is 24-hour hours and minutes, and the date
        // is the full weekday, full month name and day of month, whatever the device locale.
        tvTime.setText(new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(now));
        tvDate.setText(new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH).format(now));
        tvUnlock.setText(Setting.getTextOpen());
        tvTime.setTextColor(color);
        tvDate.setTextColor(color);
        tvUnlock.setTextColor(color);
        initShortcut(v.findViewById(R.id.img_left), Setting.getLeft());
        initShortcut(v.findViewById(R.id.img_right), Setting.getRight());
        // The text is set only on bind, so the time shown is that of the last bind.
        activity.animationLockText(tvUnlock);
    }

    @Override
    public int getItemCount() {
        return 2;
    }

    /**
     * "none" hides the slot, "flashlight" toggles the torch, "camera" opens the camera app and any
     * other value is a package to open.
     */
    private void initShortcut(ImageView img, String value) {
        // value must not be null, because equals is called on it.
        if (value.equals("flashlight")) {
            img.setImageResource(R.drawable.ic_flashlight);
            // The PermissionUtil request object is stored in activity.mRequestObject; 13 is the
            // request code passed to ask. The torch toggles only when every requested permission
            // is granted.
            img.setOnClickListener(v -> activity.mRequestObject = PermissionUtil.with(activity)
                    .request(Manifest.permission.CAMERA)
                    .onAllGranted(new Func() {
                        @Override
                        protected void call() {
                            toggleFlash();
                        }
                    }).onAnyDenied(new Func() {
                        @Override
                        protected void call() {
                        }
                    }).ask(13));
            return;
        }
        // "camera" resolves to whatever package Utils.getCameraPackageName returns. "none" and any
        // package without a launch intent, such as an uninstalled one, end up hidden below.
        String pkg = value.equals("camera") ? Utils.getCameraPackageName(activity.getPackageManager()) : value;
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(pkg);
        if (pkg.equals("none") || launch == null) {
            img.setVisibility(View.GONE);
            return;
        }
        img.setImageDrawable(Utils.getIconFromPkgName(pkg));
        img.setOnClickListener(v -> {
            activity.startActivity(launch);
            // Finishing the lock screen after the launch leaves the chosen app in front.
            activity.finish();
        });
    }

    private void toggleFlash() {
        // setTorchMode exists only from API 23, so on older devices a tap does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) return;
        CameraManager cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
        try {
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length == 0) return;
            // The first id in the camera list is used. flashOn flips only after setTorchMode
            // returns, so a CameraAccessException leaves the recorded state unchanged.
            cameraManager.setTorchMode(ids[0], !flashOn);
            flashOn = !flashOn;
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }
}
