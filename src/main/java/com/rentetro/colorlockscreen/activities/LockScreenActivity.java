/*
 * Full-screen lock screen that shows the applied theme, read through LockUtils, behind a vertical
 * pager. The window is set to show over the keyguard and to dismiss it. While the activity is
 * resumed, the navigation bar is hidden again every 100 ms. Back presses are ignored, so selecting
 * pager page 1 is the way out, finishing the activity after a short delay. animationLockText takes
 * an unlock label view and animates it, and onResume replays that animation.
 */
package com.rentetro.colorlockscreen.activities;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.adapters.LockPagerAdapter;
import com.rentetro.colorlockscreen.ads.MyAds;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.utils.LockUtils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.github.kayvannj.permission_utils.PermissionUtil;

public class LockScreenActivity extends AppCompatActivity {
    private MediaPlayer mPlay;
    private View tvUnlock;
    private Handler mHandler = new Handler();
    /**
     * Reposts itself every 100 ms so the navigation bar is hidden again soon after the system
     * shows it; onPause removes it and onResume starts it again.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            hideNavigationBar();
            mHandler.postDelayed(this, 100);
        }
    };
    /**
     * Public and possibly null; results are forwarded only when some caller has set it.
     */
    public PermissionUtil.PermissionRequestObject mRequestObject;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fixBar();
        hideNavigationBar();
        setContentView(R.layout.activity_lock_screen);
        initBg();
        initPager();
        MyAds.initInterstitialAds(this);
        App.get().sendTracker(getClass().getSimpleName());
    }

    private void initPager() {
        ViewPager2 vp = findViewById(R.id.view_pager_lock);
        vp.setOrientation(ViewPager2.ORIENTATION_VERTICAL);
        LockPagerAdapter adapter = new LockPagerAdapter(this);
        vp.setAdapter(adapter);
        vp.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Selecting page 1 ends the lock screen after 300 ms, letting the page change
                // finish first.
                if (position == 1) {
                    new Handler().postDelayed(LockScreenActivity.this::finish, 300);
                }
            }
        });
    }

    private void initBg() {
        ImageView imageView = findViewById(R.id.img_background);
        VideoView videoView = findViewById(R.id.vd_background);

        // The type and id that LockPreviewActivity stores on apply decide between video and image.
        if (LockUtils.getTypeItem() == Item.Type.Live) {
            imageView.setVisibility(View.GONE);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.fromFile(LockUtils.getVideoFile(LockUtils.getIdItem())));
            videoView.setOnPreparedListener(mp -> {
                mPlay = mp;
                // Video playback must not keep the display awake, and the view-level
                // keep-screen-on flag below is cleared as well.
                mPlay.setScreenOnWhilePlaying(false);
                mPlay.setLooping(true);
                mPlay.start();
            });
            videoView.setKeepScreenOn(false);
        } else {
            imageView.setVisibility(View.VISIBLE);
            videoView.setVisibility(View.GONE);
            // If the image file is missing or cannot be decoded, the no_bg drawable is shown
            // instead.
            Glide.with(this).applyDefaultRequestOptions(new RequestOptions().error(R.drawable.no_bg)).load(LockUtils.getImageFile(LockUtils.getIdItem())).into(imageView);
        }
    }


    private void fixBar() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the activity appear over the keyguard and ask the system to dismiss a
        // keyguard that is not secure.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        try {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mHandler.post(mRunnable);
        // Restarts the label animation each time the screen comes back; it does nothing until
        // animationLockText has supplied the view.
        textUnlockAnimate();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHandler.removeCallbacks(mRunnable);
    }

    public void animationLockText(View tvUnlock) {
        // Stores the view so onResume can replay the animation later.
        this.tvUnlock = tvUnlock;
        textUnlockAnimate();
    }

    private void textUnlockAnimate() {
        if (tvUnlock != null) {
            // Four chained steps: rise 80 px while dimming, return, rise 60 px while dimming,
            // return. One run lasts 1100+1100+900+900 = 4000 ms and does not repeat on its own.
            tvUnlock.animate().alpha(0.7f).translationY(-80).setDuration(1100).withEndAction(() -> {
                tvUnlock.animate().translationY(0).alpha(1).setDuration(1100).withEndAction(() -> {
                    tvUnlock.animate().alpha(0.7f).translationY(-60).setDuration(900).withEndAction(() -> {
                        tvUnlock.animate().alpha(1).translationY(0).setDuration(900).start();
                    }).start();
                }).start();
            }).start();
        }
    }

    private void hideNavigationBar() {
        if (getWindow() != null) {
            // Immersive mode hides the navigation bar, and the layout flags keep content drawn
            // behind the bars so it does not jump when they appear.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            );
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mRequestObject != null)
            mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Left empty so the back button cannot dismiss the lock screen.
     */
    @Override
    public void onBackPressed() {
    }
}
