/*
 * Service whose job is to hold a LockReceiver registered at runtime for screen-off broadcasts,
 * which can't be received through a manifest entry. checkRunning lets callers restart the lock
 * when it is on but the service is not found among running services.
 */
package com.rentetro.colorlockscreen.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.utils.LockUtils;

public class LockService extends Service {

    /**
     * One receiver instance per service, so unregistering removes exactly the registration made in
     * onStartCommand.
     */
    private LockReceiver mReceiver = new LockReceiver();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IntentFilter screenStateFilter = new IntentFilter();
        screenStateFilter.addAction(Intent.ACTION_SCREEN_OFF);
        // A later start command registers the receiver again only after it is unregistered, so one
        // screen-off gives one lock screen.
        try {
            // On the first start nothing is registered yet, so this throws
            // IllegalArgumentException, which is ignored.
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {
        }
        registerReceiver(mReceiver, screenStateFilter);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotification(this);
        }

        // START_STICKY asks the system to recreate the service after it is killed, calling
        // onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(mReceiver);
        } catch (IllegalArgumentException ignored) {
        }
    }

    public static void checkRunning(ActivityManager mgr) {
        // Runs only when the lock is on and the release is below O. It matches running services by
        // class name and starts the lock if none matches.
        if (LockUtils.isLockOn() && Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            boolean running = false;
            for (ActivityManager.RunningServiceInfo service : mgr.getRunningServices(Integer.MAX_VALUE)) {
                if (LockService.class.getName().equals(service.service.getClassName())) {
                    running = true;
                    break;
                }
            }

            if (!running) {
                App.get().startLock();
            }
        }
    }
}
