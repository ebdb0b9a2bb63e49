/*
 * Each call to checkForRate counts as one start and stores the running count in preferences. When
 * the count hits a multiple of STARTS_BETWEEN_PROMPTS and the user has not rated, a dialog appears
 * whose positive button goes through AppUtils.rateUs.
 */
package com.evvirio.protocool.util.helpers.ratehandler;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;

import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.AppUtils;

/**
 * Asks for a store rating every STARTS_BETWEEN_PROMPTS-th start until the user has rated.
 */
public class RateWrapper {

    static final int STARTS_BETWEEN_PROMPTS = 5;

    public static void checkForRate(Activity activity) {
        SharedPreferences prefs = activity.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        // The count starts from 0, so the prompt first appears on the fifth call and then on the
        // tenth, fifteenth and so on.
        int starts = prefs.getInt(Constants.key_rate_count, 0) + 1;
        prefs.edit().putInt(Constants.key_rate_count, starts).apply();

        // "Later" leaves the KEY_RATE flag unset, so the prompt returns five starts later; rateUs
        // sets it and stops all prompts.
        if (starts % STARTS_BETWEEN_PROMPTS == 0 && !AppUtils.getDidRate(activity))
            showRate(activity);
    }

    public static void showRate(Activity activity) {
        // Can also be called directly, skipping the start count and the rated check.
        new AlertDialog.Builder(activity)
                .setTitle("Rate us")
                .setMessage("Enjoying the tips? Please take a moment to rate the app.")
                .setPositiveButton("Rate now", (dialog, which) -> AppUtils.rateUs(activity))
                .setNegativeButton("Later", (dialog, which) -> dialog.dismiss())
                .show();
    }
}
