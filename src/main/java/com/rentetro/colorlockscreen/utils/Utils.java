/*
 * Static Android helpers: status-bar height, screen state, a delayed simulated tap on a text
 * field, usage-access settings and the permission check, a jump to the home screen, and package
 * queries for icons, labels, camera apps and dialer apps. Package lookups for a named package
 * catch NameNotFoundException and return null or an empty string, and the single camera lookup
 * returns "none" when nothing matches.
 */
package com.rentetro.colorlockscreen.utils;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.MotionEvent;
import android.widget.EditText;

import androidx.annotation.RequiresApi;

import com.rentetro.colorlockscreen.App;

import java.util.ArrayList;
import java.util.List;

public class Utils {

    public static int getStatusBarHeight(Context c) {
        int result = 0;
        // Looks up the framework's status_bar_height dimension by name; a resource id of 0 means
        // it wasn't found, and the height stays 0.
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public static boolean isScreenOn() {
        PowerManager service = (PowerManager) App.get().getSystemService(Context.POWER_SERVICE);
        if (service != null) {
            // From KitKat Watch on, isInteractive replaces the deprecated isScreenOn; with no
            // PowerManager the screen is assumed to be on.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT_WATCH) {
                //noinspection deprecation
                return service.isScreenOn();
            } else {
                return service.isInteractive();
            }
        }
        return true;
    }

    public static void showKeyboard(EditText editText) {
        // new Handler() binds to the calling thread's Looper, so this must be called from a thread
        // that has one, normally the main thread.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // A down event then an up event at x = width, y = 0 imitate a tap on the field. The
            // 200 ms delay gives layout time to set the width used for x.
            editText.dispatchTouchEvent(MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_DOWN, editText.getWidth(), 0.0f, 0));
            editText.dispatchTouchEvent(MotionEvent.obtain(
                    SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                    MotionEvent.ACTION_UP, editText.getWidth(), 0.0f, 0));
        }, 200);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static void startUsage(Context context) {
        // Started without FLAG_ACTIVITY_NEW_TASK, so the context should be an Activity.
        context.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static Boolean checkUsagePermission(Context context) {
        try {
            AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            // Checks the usage-stats app op for this app's own uid and package; any mode other
            // than MODE_ALLOWED, including MODE_DEFAULT, gives false.
            int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, context.getPackageManager().getApplicationInfo(context.getPackageName(), 0).uid, context.getPackageName());
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void goHome(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK lets this run from any context, such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static Drawable getIconFromPkgName(String packageName) {
        try {
            // Returns null when the package isn't installed.
            return App.get().getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getAppNameFromPkgName(String packageName){
        try {
            PackageManager packageManager = App.get().getPackageManager();
            ApplicationInfo applicationInformation = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);

            return (String) packageManager.getApplicationLabel(applicationInformation);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

       // An empty string means the package wasn't found.
       return "";

    }

    public static String getCameraPackageName(PackageManager packageManager) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Takes the first activity that handles ACTION_IMAGE_CAPTURE, in the order the
        // PackageManager returns them; "none" means no camera app exists.
        if (activities.size() > 0) {
            return activities.get(0).activityInfo.packageName;
        }
        return "none";
    }

    public static ArrayList<String> getCameraPackageNames(PackageManager packageManager) {
        ArrayList<String> cameraPackageNames = new ArrayList<>();
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // A package with several capture activities appears once per activity, so names can
        // repeat.
        List<ResolveInfo> activities = packageManager.queryIntentActivities(cameraIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (activities.size() > 0) {
            for (ResolveInfo resInfo : activities) {
                cameraPackageNames.add(resInfo.activityInfo.packageName);
            }
        }

        return cameraPackageNames;
    }

    public static List<String> getPackagesOfDialerApps(Context context) {
        List<String> dialerPackagesList = new ArrayList<>();

        Intent dialerIntent = new Intent();
        dialerIntent.setAction(Intent.ACTION_DIAL);
        PackageManager packageManager = context.getPackageManager();
        // Flags of 0, unlike the MATCH_DEFAULT_ONLY used by the camera queries, also match dialer
        // activities that lack the DEFAULT category.
        List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(dialerIntent, 0);
        for (ResolveInfo resolveInfo : resolveInfoList) {
            String packageName = resolveInfo.activityInfo.applicationInfo.packageName;
            dialerPackagesList.add(packageName);
        }
        return dialerPackagesList;
    }

}
