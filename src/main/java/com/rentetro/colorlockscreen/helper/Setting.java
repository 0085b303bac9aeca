/*
 * Stores the lock screen options in the app's default SharedPreferences. Each getter reads one key
 * with a fixed fallback, and each setter writes that key with apply(), which saves asynchronously.
 * The side shortcuts use the value "none" when SettingFragment clears them.
 */
package com.rentetro.colorlockscreen.helper;

import android.graphics.Color;
import android.preference.PreferenceManager;

import com.rentetro.colorlockscreen.App;

public class Setting {

    /**
     * The flag is stored under the package name itself, so it shares key space with the fixed keys
     * such as "left" and "right". It defaults to false.
     */
    public static boolean isAppLockEnable(String pkg) {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getBoolean(pkg, false);
    }

    public static void setAppLockEnable(String pkg, boolean enable) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putBoolean(pkg, enable).apply();
    }

    public static int getLockScreenColor() {
        // Falls back to white when no color has been stored.
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getInt("lock_color", Color.parseColor("#ffffff"));
    }

    public static void setLockScreenColor(int color) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putInt("lock_color", color).apply();
    }

    public static String getTextOpen() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getString("text_open", "Swipe up to unlock");
    }

    public static void setTextOpen(String text) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putString("text_open", text).apply();
    }

    /**
     * Defaults to "camera". Left defaults to "flashlight", the fixed key SettingFragment uses for
     * its flashlight row.
     */
    public static String getRight() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getString("right", "camera");
    }

    public static void setRight(String pkg) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putString("right", pkg).apply();
    }

    public static String getLeft() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getString("left", "flashlight");
    }

    public static void setLeft(String pkg) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putString("left", pkg).apply();
    }

    /**
     * The theme server's address, ending in "/": the catalogue and the theme files are read there.
     */
    public static String getServerUrl() {
        return PreferenceManager.getDefaultSharedPreferences(App.get()).getString("server_url", "http://203.0.113.10/");
    }

    /**
     * Stores the given string unchanged, without checking for the trailing "/".
     */
    public static void setServerUrl(String url) {
        PreferenceManager.getDefaultSharedPreferences(App.get()).edit().putString("server_url", url).apply();
    }
}
