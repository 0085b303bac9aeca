package com.rentetro.colorlockscreen.ads;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.rentetro.colorlockscreen.callback.OGCallback;

/**
 * Stand-in for the ad network (no ad SDK is served here): it loads and shows no ad, and runs each
 * callback at once, so every action behind an ad goes on.
 */
public class MyAds {

    public static void removeCallBack() {
    }

    public static void initInterstitialAds(Activity activity) {
    }

    public static void initBannerAds(Activity activity) {
    }

    public static void initBannerUnlockAds(Activity activity) {
    }

    /**
     * The native ad slot stays empty.
     */
    public static void loadNativeView(View nativeView) {
    }

    public static void showAdsFullNow(Activity activity, OGCallback callback) {
        callback.callback(null);
    }

    public static void showAdsFullBeforeDoAction(Context context, OGCallback callback) {
        callback.callback(null);
    }
}
