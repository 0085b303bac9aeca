/*
 * Static helpers that build remote and cache paths for a theme id. They also keep lock settings in
 * the private "lock" SharedPreferences file: the chosen item id and type, whether the lock is on,
 * and an ad counter.
 */
package com.rentetro.colorlockscreen.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentetro.colorlockscreen.App;
import com.rentetro.colorlockscreen.helper.Setting;
import com.rentetro.colorlockscreen.models.Item;

import java.io.File;

public class LockUtils {

    public static String getImageUri(String id) {
        // The id is appended unchanged, so id "12" gives the server URL followed by
        // ColorLS_iOS/Theme_iOS/12.jpg; the video path differs only in .mov.
        return Setting.getServerUrl() + "ColorLS_iOS/Theme_iOS/" + id + ".jpg";
    }

    public static String getVideoUri(String id) {
        return Setting.getServerUrl() + "ColorLS_iOS/Theme_iOS/" + id + ".mov";
    }

    public static File getImageFile(String id) {
        // Files sit under ColorLockScreen/ in the external cache, which the system may clear;
        // getExternalCacheDir can return null when external storage is unavailable.
        return new File(App.get().getExternalCacheDir(), "ColorLockScreen/" + id + ".jpg");
    }

    public static File getVideoFile(String id) {
        return new File(App.get().getExternalCacheDir(), "ColorLockScreen/" + id + ".mov");
    }

    public static String getIdItem() {
        // Returns the string "null", not a null reference, when no item has been saved.
        return App.get().getSharedPreferences("lock", Context.MODE_PRIVATE).getString("id_lock", "null");
    }

    public static void setIdItem(String id) {
        App.get().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("id_lock", id).apply();
    }

    public static Item.Type getTypeItem() {
        // Any stored value other than Live's text, including a missing one, maps to Still.
        return App.get().getSharedPreferences("lock", Context.MODE_PRIVATE).getString("type_lock", Item.Type.Still.toString())
                .equals(Item.Type.Live.toString()) ? Item.Type.Live : Item.Type.Still;
    }

    public static void setTypeItem(Item.Type type) {
        App.get().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putString("type_lock", type.toString()).apply();
    }

    public static boolean isLockOn() {
        // Defaults to true, so the lock counts as on until the user turns it off.
        return App.get().getSharedPreferences("lock", Context.MODE_PRIVATE).getBoolean("enable_lock",true);
    }

    public static void setLockOn(boolean enabled) {
        App.get().getSharedPreferences("lock", Context.MODE_PRIVATE).edit().putBoolean("enable_lock", enabled).apply();
    }

    // Increments a stored counter and returns true on every fourth call
    public static boolean isShowAds() {
        SharedPreferences sharedPreferences = App.get().getSharedPreferences("lock", Context.MODE_PRIVATE);
        long count = sharedPreferences.getLong("show_ads_full", 0);
        sharedPreferences.edit().putLong("show_ads_full", ++count).apply();
        // The stored value starts at 0, and the first four calls see 1, 2, 3 and 4, so only the
        // fourth returns true. Because the value was just incremented, count is 0 here only after
        // a long wrap-around.
        return count % 4 == 0 && count != 0;
    }
}
