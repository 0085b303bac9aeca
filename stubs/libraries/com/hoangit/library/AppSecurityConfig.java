package com.hoangit.library;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the app security library (not served by the registry): the stored passcode and
 * its type, 0 while no passcode is set.
 */
public class AppSecurityConfig {

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("app_security", Context.MODE_PRIVATE);
    }

    public static int getTypeSecurity(Context context) {
        return prefs(context).getInt("type", 0);
    }
}
