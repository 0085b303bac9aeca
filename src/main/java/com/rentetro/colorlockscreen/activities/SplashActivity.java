/*
 * Shows a splash whose text fades in over three seconds each time the screen resumes, then shows a
 * full-screen ad and moves to MainActivity. onCreate locks portrait, clears pending ad callbacks
 * through MyAds and starts interstitial loading, so an ad can be ready when the fade ends.
 */
package com.rentetro.colorlockscreen.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.ads.MyAds;

public class SplashActivity extends AppCompatActivity {
    TextView tvColor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception e) {
        }
        setContentView(R.layout.activity_splash);
        MyAds.removeCallBack();
        MyAds.initInterstitialAds(this);
        tvColor = findViewById(R.id.tv_color);
        App.get().sendTracker(getClass().getSimpleName());
    }

    @Override
    protected void onResume() {
        super.onResume();
        tvColor.animate().alpha(1.0f).setDuration(3000).withEndAction(() -> {
            MyAds.showAdsFullNow(this, o -> {
                // This runs only when MyAds invokes the ad callback; finish then removes the
                // splash, so Back from MainActivity does not return to it.
                startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                finish();
            });
        });
    }
}
