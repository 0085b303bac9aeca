/*
 * Receiver that opens LockScreenActivity on screen-off when the lock is on. After boot it restarts
 * the lock if it is on, and starts the app-lock service if a security type is set.
 */
package com.rentetro.colorlockscreen.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.activities.LockScreenActivity;
import com.rentetro.colorlockscreen.utils.LockUtils;
import com.hoangit.library.AppSecurityConfig;

public class LockReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        // Appending "" turns a null action into the string "null", so the equals checks below
        // never throw.
        String action = intent.getAction() + "";
        if (action.equals(Intent.ACTION_SCREEN_OFF)
                && LockUtils.isLockOn()) {

            Intent i = new Intent(context, LockScreenActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                    | Intent.FLAG_ACTIVITY_NO_ANIMATION
                    | Intent.FLAG_FROM_BACKGROUND);

            context.getApplicationContext().startActivity(i);

        } else if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {

            if (LockUtils.isLockOn()) {
                App.get().startLock();
            }

            int typeSecurity = AppSecurityConfig.getTypeSecurity(context);
            // A security type of 0 is treated as none configured, so the app-lock service is not
            // started.
            if(typeSecurity != 0)  {
                App.get().startLockAppService();
            }

        }
    }
}
