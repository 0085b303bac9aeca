/*
 * Shows a security view over a locked app, with that app's icon, and ignores the Back key, so the
 * only ways out are unlocking or the back button that goes home. The icon is looked up from
 * LockAppService.appCheck, so that static field must hold the package name before this activity
 * starts.
 */
package com.rentetro.colorlockscreen.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.ads.MyAds;
import com.rentetro.colorlockscreen.service.LockAppService;
import com.rentetro.colorlockscreen.utils.Utils;
import com.hoangit.library.AppSecurityView;

public class UnlockAppActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {}
        setContentView(R.layout.activity_unlock_app);
        findViewById(R.id.bt_back).setOnClickListener(v -> {
            Utils.goHome(UnlockAppActivity.this);
            // Replaces the checked package in the shared static field before finishing, so the
            // value held for the app just left does not remain.
            LockAppService.appCheck = "android";
             finish();
        });
        AppSecurityView securityView = findViewById(R.id.security_view);
        securityView.setOnListen(() -> {
            finish();
        });
        securityView.setUnlock(true);
        securityView.init();

        ImageView imgAppIcon = securityView.findViewById(R.id.img_icon);
        imgAppIcon.setVisibility(View.VISIBLE);
        imgAppIcon.setImageDrawable(Utils.getIconFromPkgName(LockAppService.appCheck));
        MyAds.initBannerUnlockAds(this);
    }

    /**
     * Left empty, so the system Back key cannot dismiss this screen.
     */
    @Override
    public void onBackPressed() { }
}
