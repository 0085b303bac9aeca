/*
 * Static helpers that build implicit intents: a mailto intent with a subject, a plain-text share
 * sheet carrying the app's store link, and a view of the store page. Every store link is the
 * package name appended to one base URL.
 */
package com.rentetro.colorlockscreen.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.rentetro.colorlockscreen.R;

/**
 * Feedback by e-mail, sharing the app's store link and its store page.
 */
public class StoreUtils {
    private static final String STORE_URL = "https://play.google.com/store/apps/details?id=";

    public static void Feedback(Context context, String email) {
        // ACTION_SENDTO with a mailto URI is answered only by e-mail apps; the subject is the app
        // name followed by " Feedback".
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name) + " Feedback");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "No e-mail app!", Toast.LENGTH_SHORT).show();
        }
    }

    public static void ShareApp(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.app_name) + ": " + STORE_URL + pkg);
        // createChooser wraps the send intent, so the user picks the target each time.
        context.startActivity(Intent.createChooser(intent, "Share App"));
    }

    /**
     * Opens the store app's page, or the web page when no store app answers market://.
     */
    public static void goToStore(Context context, String pkg) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            // The web fallback is started without a catch, so a device with neither handler throws
            // ActivityNotFoundException from here.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE_URL + pkg)));
        }
    }
}
