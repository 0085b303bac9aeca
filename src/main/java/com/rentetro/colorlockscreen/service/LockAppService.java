/*
 * Background service that polls usage statistics every 500 ms to find the foreground package and
 * opens UnlockAppActivity when a newly foregrounded package has app lock enabled. onStartCommand
 * may promote it to the foreground, creates a Handler and restarts the timer. Each tick calls
 * checkRunningApps, which gets the latest package from getLastApp and compares it with the static
 * appCheck, so a launch happens once per change of foreground app. Removing the task schedules a
 * one-shot alarm that starts the service again after one second.
 */
package com.rentetro.colorlockscreen.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.rentetro.colorlockscreen.activities.UnlockAppActivity;
import com.rentetro.colorlockscreen.helper.Setting;

import java.util.List;
import java.util.SortedMap;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

public class LockAppService extends Service {



    /**
     * Intent extra key that carries the locked package name to UnlockAppActivity.
     */
    public static final String KEY_APP_ID = "app_id";

    private static final String TAG = LockAppService.class.getSimpleName();

    private Handler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;

    /**
     * Last package acted on, starting as "android". It is public and static, so other classes can
     * read or reset it, and it outlives any single service instance in the process.
     */
    public static String appCheck = "android";
    /**
     * Most recent foreground package; it is passed back to getLastApp as the fallback, so a failed
     * query keeps the previous value.
     */
    private String appCurrent = "";



    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationUtils.createNotification(this);
        }
        // Services get onStartCommand on the main thread, so this Handler posts the activity
        // launch there rather than on the Timer thread.
        mHandler = new Handler();
        // Each start command cancels any running timer before scheduling a new one, so repeated
        // starts never stack pollers.
        startRun();
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startRun() {
        try {
            resetAll();
            scheduleCheckRunningApps();
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    /**
     * Cancels and drops both the task and the timer; it runs before rescheduling and on destroy.
     * Each cancel has its own try block, so a failure in one still clears the other.
     */
    private void resetAll() {
        try {
            if (mTimerTask != null) {
                mTimerTask.cancel();
            }
            mTimerTask = null;
        } catch (Exception ex) {
            ex.getMessage();
        }
        try {
            if (mTimer != null) {
                mTimer.cancel();
            }
            mTimer = null;
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    private void scheduleCheckRunningApps() {
        mTimer = new Timer();

        if (mTimerTask != null) {
            mTimerTask.cancel();
        }
        mTimerTask = new TimerTask() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void run() {
                try {
                    checkRunningApps();
                } catch (Exception e) {

                }
            }
        };
        // The first check runs immediately, then every 500 ms on the Timer's own background
        // thread.
        mTimer.schedule(mTimerTask, 0, 500);

    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void checkRunningApps() {
        appCurrent = getLastApp(appCurrent);

        // This app, the package installer and the Google services framework are skipped without
        // updating appCheck. Example: X is locked, so appCheck becomes X and the unlock screen
        // (own package) is skipped; on returning to X it equals appCheck and no new lock is shown.
        if (appCurrent.contains(getPackageName())) {
            return;
        } else if (appCurrent.contains("com.google.android.packageinstaller")) {
            return;
        } else if (appCurrent.contains("com.google.android.gsf")) {
            return;
        } else if (!appCurrent.equals(appCheck)) {
            Log.e(TAG, appCurrent);
            appCheck = appCurrent;

            if (Setting.isAppLockEnable(appCheck)) {
                // Copied into a local because appCurrent can change on the next tick before the
                // posted lambda runs.
                String app = appCurrent;
                mHandler.post(() -> {
                    Intent intent = new Intent(this, UnlockAppActivity.class);
                    intent.putExtra(KEY_APP_ID, app);
                    // NEW_TASK is required to start an activity from a non-activity context; with
                    // CLEAR_TASK, any existing task for the activity is cleared first.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_NO_USER_ACTION
                            | Intent.FLAG_ACTIVITY_NO_ANIMATION
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK
                            | Intent.FLAG_FROM_BACKGROUND);
                    getApplicationContext().startActivity(intent);
                });
            }
        }
    }

    // Returns the package most recently in the foreground, or defaultValue when it can't be determined
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private String getLastApp(String defaultValue) {
        UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
        long time = System.currentTimeMillis();
        if (usm != null) {
            // Queries daily buckets over the last 1,000,000 ms (about 16.7 minutes); apps not used
            // in that window are not seen.
            List<UsageStats> appList = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, time - 1000 * 1000, time);
            if (appList != null && appList.size() > 0) {
                // Keyed by last-used time, so lastKey is the most recent; entries with the same
                // timestamp overwrite each other.
                SortedMap<Long, UsageStats> mySortedMap = new TreeMap<>();
                for (UsageStats usageStats : appList) {
                    mySortedMap.put(usageStats.getLastTimeUsed(), usageStats);
                }
                if (!mySortedMap.isEmpty() && mySortedMap.containsKey(mySortedMap.lastKey())) {
                    UsageStats usageStats = mySortedMap.get(mySortedMap.lastKey());
                    mySortedMap.remove(mySortedMap.lastKey());

                    if (!mySortedMap.isEmpty() && mySortedMap.containsKey(mySortedMap.lastKey())) {
                        UsageStats usageStats2 = mySortedMap.get(mySortedMap.lastKey());

                        // If the two most recent entries were used within 400 ms of each other and
                        // the runner-up is not this app, the newest package is returned, even when
                        // it is this app.
                        if (usageStats2 != null && usageStats != null && Math.abs(usageStats2.getLastTimeUsed() - usageStats.getLastTimeUsed()) < 0.4 * 1000 && !getPackageName().equals(usageStats2.getPackageName())) {
                            return usageStats.getPackageName();
                        }
                    }

                    // Otherwise the newest entry counts only if it is not this app. Example: this
                    // app at t=1000 and X at t=500 differ by 500 ms, which is not under 400, so
                    // the default is returned.
                    if (usageStats != null && !getPackageName().equals(usageStats.getPackageName())) {
                        return usageStats.getPackageName();
                    }
                }
            }
        }
        return defaultValue;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.e(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        resetAll();
        Log.e(TAG, "onDestroy");
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Intent restartServiceIntent = new Intent(getApplicationContext(), this.getClass());
        restartServiceIntent.setPackage(getPackageName());
        // FLAG_ONE_SHOT lets the PendingIntent fire only once; request code 1 identifies it.
        PendingIntent restartServicePendingIntent = PendingIntent.getService(getApplicationContext(), 1, restartServiceIntent, PendingIntent.FLAG_ONE_SHOT);
        AlarmManager alarmService = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
        if (alarmService != null) {
            // ELAPSED_REALTIME alarms don't wake the device, so the restart comes one second
            // later, or when the device next wakes.
            alarmService.set(
                    AlarmManager.ELAPSED_REALTIME,
                    SystemClock.elapsedRealtime() + 1000,
                    restartServicePendingIntent);
        }
        super.onTaskRemoved(rootIntent);
    }

}
