/*
 * Holds the process-wide Application object and starts or stops the two lock services. onCreate
 * stores the instance first, so the static get() works from then on. It then starts LockService
 * while the lock setting is on. Every start goes through start(), which picks the call that fits
 * the API level.
 */
package com.rentetro.colorlockscreen;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.rentetro.colorlockscreen.service.LockAppService;
import com.rentetro.colorlockscreen.service.LockService;
import com.rentetro.colorlockscreen.utils.LockUtils;

/**
 * The application: a static handle for the helpers, and start and stop of the lock services.
 */
public class App extends Application {
    private static App instance;

    public static App get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // get() returns null until this line runs, so nothing that calls get() may run earlier in
        // the process.
        instance = this;
        // On API 26+ MainActivity's check does not start the lock, so it starts here while it is on.
        if (LockUtils.isLockOn()) {
            startLock();
        }
    }

    /**
     * Analytics stand-in: no analytics SDK is used, each screen is written to the log.
     */
    public void sendTracker(String screen) {
        Log.i("Tracker", screen);
    }

    public void startLock() {
        start(LockService.class);
    }

    public void stopLock() {
        stopService(new Intent(this, LockService.class));
    }

    public void startLockAppService() {
        start(LockAppService.class);
    }

    public void stopLockAppService() {
        stopService(new Intent(this, LockAppService.class));
    }

    /**
     * Both services call startForeground on API 26+, so they are started as foreground services there.
     */
    private void start(Class<?> service) {
        Intent intent = new Intent(this, service);
        // From API 26 a plain startService can be refused while the app is in the background.
        // startForegroundService is allowed there, but it obliges the service to call
        // startForeground shortly after.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }
    }
}
