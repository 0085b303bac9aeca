package com.github.kayvannj.permission_utils;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Stand-in for the PermissionUtils library (not served by the registry): permissions already
 * granted run onAllGranted at once; otherwise the platform asks, and the activity hands the
 * answer to onRequestPermissionsResult.
 */
public class PermissionUtil {

    public static PermissionObject with(Activity activity) {
        return new PermissionObject(activity);
    }

    public static class PermissionObject {
        private final Activity activity;

        PermissionObject(Activity activity) {
            this.activity = activity;
        }

        public PermissionRequestObject request(String... permissions) {
            return new PermissionRequestObject(activity, permissions);
        }
    }

    public static class PermissionRequestObject {
        private final Activity activity;
        private final String[] permissions;
        private Func granted;
        private Func denied;
        private int requestCode;

        PermissionRequestObject(Activity activity, String[] permissions) {
            this.activity = activity;
            this.permissions = permissions;
        }

        public PermissionRequestObject onAllGranted(Func func) {
            granted = func;
            return this;
        }

        public PermissionRequestObject onAnyDenied(Func func) {
            denied = func;
            return this;
        }

        public PermissionRequestObject ask(int requestCode) {
            this.requestCode = requestCode;
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(activity, permissions, requestCode);
                    return this;
                }
            }
            run(granted);
            return this;
        }

        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            if (requestCode != this.requestCode) return;
            boolean all = grantResults.length > 0;
            for (int result : grantResults) {
                all &= result == PackageManager.PERMISSION_GRANTED;
            }
            run(all ? granted : denied);
        }

        private static void run(Func func) {
            if (func != null) func.call();
        }
    }
}
