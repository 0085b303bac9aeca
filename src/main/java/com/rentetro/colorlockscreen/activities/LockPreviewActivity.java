/*
 * Previews one theme item taken from ItemContain, shown as a looping video or a still image, and
 * lets the user make it the applied lock-screen theme. onCreate builds the views, resolves the
 * local file path and asks for storage read permission. Only when that is granted does check run,
 * which either shows the local file or starts a download. Download completion, and playback or
 * decode failure, lead back into check, checkItem or a single reDownload, while the apply button's
 * text reports progress. Applying a theme sets showAd, which routes the next back press through a
 * full-screen ad.
 */
package com.rentetro.colorlockscreen.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.R;
import com.rentetro.colorlockscreen.ads.MyAds;
import com.rentetro.colorlockscreen.fragments.SettingFragment;
import com.rentetro.colorlockscreen.models.Item;
import com.rentetro.colorlockscreen.utils.ItemContain;
import com.rentetro.colorlockscreen.utils.LockUtils;
import com.rentetro.colorlockscreen.utils.Utils;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.github.kayvannj.permission_utils.Func;
import com.github.kayvannj.permission_utils.PermissionUtil;
import com.thin.downloadmanager.DefaultRetryPolicy;
import com.thin.downloadmanager.DownloadRequest;
import com.thin.downloadmanager.DownloadStatusListenerV1;
import com.thin.downloadmanager.ThinDownloadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class LockPreviewActivity extends AppCompatActivity {

    /**
     * Item read once in onCreate and dereferenced without checks by every later step.
     */
    private Item item;

    private ImageView imgBg;
    private TextView tvType;
    private Button btnApply;
    private VideoView vdBg;

    /**
     * Local path of the item's video or image; recomputed by loadFile and deleted after a failed
     * download or a failed playback or decode.
     */
    private File file;
    private PermissionUtil.PermissionRequestObject mRequestObject;
    /**
     * Set by the first reDownload so that a second playback or decode failure does not start
     * another download.
     */
    private boolean isReload = false;
    /**
     * Set once the user applies this theme; onBackPressed then shows an interstitial before
     * leaving.
     */
    private boolean showAd = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call comes
        // first.
        clearColorBar();
        setContentView(R.layout.activity_lock_preview);
        this.item = ItemContain.getItem();
        initViews();
        setupMoreViews();
        // The path must be set before the permission callback can fire, because check reads file.
        loadFile();

        // The granted callback runs check; on denial the apply button is hidden. The request code
        // 12 belongs to this object, and onRequestPermissionsResult forwards results to it.
        mRequestObject = PermissionUtil.with(this).request(
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .onAllGranted(new Func() {
                    @Override
                    protected void call() {
                        check();
                    }
                }).onAnyDenied(new Func() {
                    @Override
                    protected void call() {
                        btnApply.setVisibility(View.GONE);
                    }
                }).ask(12);

        MyAds.initInterstitialAds(this);
        App.get().sendTracker(getClass().getSimpleName());

        findViewById(R.id.bt_setting).setOnClickListener(v -> SettingFragment.startAddToBackStack(this, SettingFragment.newInstance()));
    }

    private void loadFile() {
        // Live items map to a video file and every other type to an image file, both keyed by item
        // id.
        file = item.getType() == Item.Type.Live ? LockUtils.getVideoFile(item.getId()) : LockUtils.getImageFile(item.getId());
    }

    private void check() {
        // The file counts as usable only if it exists and is both readable and writable;
        // otherwise, including when it is missing, it is fetched again.
        if (file.exists() && file.canRead() && file.canWrite()) {
            if (item.getType() == Item.Type.Live) {
                imgBg.setVisibility(View.GONE);
                vdBg.setVisibility(View.VISIBLE);
                vdBg.setVideoURI(Uri.fromFile(file));
                // Playback starts as soon as the video is prepared and loops for as long as the
                // view plays.
                vdBg.setOnPreparedListener(mp -> {
                    mp.setLooping(true);
                    mp.start();
                });
                // Returning true marks the error as handled, so VideoView skips its default error
                // handling, and the file is treated as bad and fetched again.
                vdBg.setOnErrorListener((mp, what, extra) -> {
                    reDownload();
                    return true;
                });
            } else {
                imgBg.setVisibility(View.VISIBLE);
                vdBg.setVisibility(View.GONE);
                // A hand-written Target lets a decode failure trigger reDownload; on success the
                // decoded bitmap replaces whatever setupMoreViews loaded.
                Glide.with(this).asBitmap().load(file).into(new Target<Bitmap>() {
                    @Override
                    public void onLoadStarted(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        reDownload();
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        imgBg.setImageBitmap(resource);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {
                    }

                    @Override
                    public void getSize(@NonNull SizeReadyCallback cb) {

                    }

                    @Override
                    public void removeCallback(@NonNull SizeReadyCallback cb) {

                    }

                    @Override
                    public void setRequest(@Nullable com.bumptech.glide.request.Request request) {
                    }

                    @Override
                    @Nullable
                    public com.bumptech.glide.request.Request getRequest() {
                        return null;
                    }

                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onStop() {

                    }

                    @Override
                    public void onDestroy() {

                    }
                });
            }
            // For either type, the apply button is wired only after the local file has passed the
            // checks above.
            checkItem();
        } else {
            downloading();
        }
    }

    private void reDownload() {
        // Runs at most once per activity: it deletes the bad file, recomputes its path and starts
        // a fresh download.
        if (!isReload) {
            file.delete();
            loadFile();
            downloading();
            isReload = true;
        }
    }

    @SuppressLint("SetTextI18n")
    private void downloading() {
        btnApply.setText("Downloading...");
        // The remote source is chosen by type the same way loadFile chooses the local path.
        String uri = item.getType() == Item.Type.Live ? LockUtils.getVideoUri(item.getId()) : LockUtils.getImageUri(item.getId());
        DownloadRequest downloadRequest = new DownloadRequest(Uri.parse(uri))
                .setRetryPolicy(new DefaultRetryPolicy())
                .setDestinationURI(Uri.parse(file.getPath())).setPriority(DownloadRequest.Priority.HIGH)
                .setStatusListener(new DownloadStatusListenerV1() {
                    @Override
                    public void onDownloadComplete(DownloadRequest downloadRequest) {
                        btnApply.setText("Apply Theme");
                        // For Live the video still has to be attached, so the full check runs. For
                        // images only the apply button is set up, and the preview keeps the image
                        // loaded in setupMoreViews.
                        if (item.getType() == Item.Type.Live) {
                            check();
                        } else {
                            checkItem();
                        }
                    }

                    @Override
                    public void onDownloadFailed(DownloadRequest downloadRequest, int errorCode, String errorMessage) {
                        btnApply.setText("Download Fail!");
                        // Removes any partial file so that a later check does not treat it as
                        // complete.
                        file.delete();
                        Toast.makeText(LockPreviewActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(DownloadRequest downloadRequest, long totalBytes, long downloadedBytes, int progress) {
                        // progress is the percent complete, e.g. "Downloading..(42%)".
                        btnApply.setText("Downloading.." + "(" + progress + "%)");
                    }
                });
        // A new manager is created on each call, and the request is queued on it right away.
        ThinDownloadManager downloadManager = new ThinDownloadManager();
        downloadManager.add(downloadRequest);
    }

    @SuppressLint("SetTextI18n")
    private void checkItem() {
        // Compares with the id of the currently applied theme; when they are equal the button is
        // only marked Applied and gets no click action.
        if (item.getId().equals(LockUtils.getIdItem())) {
            btnApply.setText("Applied");
            btnApply.setBackgroundResource(R.drawable.bt_applied_theme_background);
        } else {
            btnApply.setOnClickListener(v -> {
                showAd = true;
                // Id and type are stored together because LockScreenActivity reads both to choose
                // between video and image.
                LockUtils.setIdItem(this.item.getId());
                LockUtils.setTypeItem(item.getType());
                btnApply.setText("Applied");
                btnApply.setBackgroundResource(R.drawable.bt_applied_theme_background);
            });
        }
    }

    private void initViews() {
        imgBg = findViewById(R.id.img_background);
        tvType = findViewById(R.id.bt_type);
        btnApply = findViewById(R.id.bt_apply);
        vdBg = findViewById(R.id.vd_background);
    }

    private void setupMoreViews() {
        TextView tvDate = findViewById(R.id.tv_date);
        // Formats the current day as weekday name, month name and day of month, in English
        // whatever the device locale.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEEE, MMMM d", Locale.ENGLISH);
        String strDate = simpleDateFormat.format(new Date());
        tvDate.setText(strDate);
        findViewById(R.id.bt_back).setOnClickListener(v -> onBackPressed());

        // The window is laid out with no limits, so content would otherwise sit under the status
        // bar; padding both containers by its height pushes them below it.
        findViewById(R.id.header).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);
        findViewById(R.id.main).setPadding(0, Utils.getStatusBarHeight(this), 0, 0);

        // Shows the remote image at once while the local copy is checked or downloaded; for Live
        // items the image view is hidden once check attaches the video.
        Glide.with(this).load(LockUtils.getImageUri(this.item.getId())).into(imgBg);
        tvType.setText(this.item.getType().toString());
    }


    private void clearColorBar() {
        try {
            // Any exception from locking to portrait is ignored, so portrait is applied only where
            // the platform allows it.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } catch (Exception ignored) {
        }
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the window extend behind the system bars; setupMoreViews pads the content to
        // compensate.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result so the granted or denied callback registered in onCreate runs.
        mRequestObject.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        if (showAd) {
            // The ad callback runs the normal back handling once the ad is done, whatever its
            // result.
            MyAds.showAdsFullNow(this, result -> super.onBackPressed());
        } else {
            super.onBackPressed();
        }
    }
}
