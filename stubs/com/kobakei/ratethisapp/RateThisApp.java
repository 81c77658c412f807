// Stand-in for the kobakei RateThisApp library (not served by any registry): counts launches and
// asks for a Play Store rating once enough launches or days have passed, until the user answers.
package com.kobakei.ratethisapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.lang.ref.WeakReference;

public class RateThisApp {

    private static final String PREFS_NAME = "rate_this_app";
    private static final String KEY_LAUNCH_COUNT = "launch_count";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_ANSWERED = "answered";
    private static final int MIN_LAUNCHES = 10;
    private static final long MIN_DAYS = 7;

    // The dialog on screen, so a second onStart does not stack another one on top.
    private static WeakReference<AlertDialog> shown;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Counts one launch and keeps the date of the first one. */
    public static void onStart(Context context) {
        SharedPreferences prefs = prefs(context);
        SharedPreferences.Editor editor = prefs.edit();
        if (prefs.getLong(KEY_FIRST_LAUNCH, 0) == 0) {
            editor.putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis());
        }
        editor.putInt(KEY_LAUNCH_COUNT, prefs.getInt(KEY_LAUNCH_COUNT, 0) + 1);
        editor.apply();
    }

    /** Shows the rate dialog when it is due and the user has not answered yet. */
    public static void showRateDialogIfNeeded(final Activity activity) {
        final SharedPreferences prefs = prefs(activity);
        if (prefs.getBoolean(KEY_ANSWERED, false) || activity.isFinishing()) {
            return;
        }
        if (shown != null && shown.get() != null && shown.get().isShowing()) {
            return;
        }
        long firstLaunch = prefs.getLong(KEY_FIRST_LAUNCH, 0);
        long days = firstLaunch == 0 ? 0 : (System.currentTimeMillis() - firstLaunch) / (24L * 60 * 60 * 1000);
        if (prefs.getInt(KEY_LAUNCH_COUNT, 0) < MIN_LAUNCHES && days < MIN_DAYS) {
            return;
        }

        AlertDialog alert = new AlertDialog.Builder(activity)
                .setTitle("Rate this app")
                .setMessage("If you enjoy this app, please take a moment to rate it. Thanks for your support!")
                .setPositiveButton("Rate", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        String id = activity.getPackageName();
                        try {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));
                        } catch (ActivityNotFoundException e) {
                            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                                    Uri.parse("https://play.google.com/store/apps/details?id=" + id)));
                        }
                        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    }
                })
                .setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_ANSWERED, true).apply();
                    }
                })
                .setNeutralButton("Later", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        later(prefs);
                    }
                })
                // Dismissing with Back counts as Later.
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        later(prefs);
                    }
                })
                .create();
        alert.show();
        shown = new WeakReference<>(alert);
    }

    /** Starts the count and the days over, so the dialog comes back later. */
    private static void later(SharedPreferences prefs) {
        prefs.edit()
                .putInt(KEY_LAUNCH_COUNT, 0)
                .putLong(KEY_FIRST_LAUNCH, System.currentTimeMillis())
                .apply();
    }
}
