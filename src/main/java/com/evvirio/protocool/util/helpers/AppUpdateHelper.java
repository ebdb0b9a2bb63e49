/*
 * Prompts users whose installed version code lags the server's by too many releases. It keeps a
 * small JSON record, {"entries","apk_version"}, in the app's preferences, counting how often init
 * has run on the current local version. init compares the server's current_apk_version with the
 * local code. Once the gap reaches apk_version_delta_allowed, it shows an update dialog if the
 * counter has reached apk_version_notice_delta, then increments the counter. The dialog's Later
 * button resets the counter to 1, and Update opens the Play Store listing.
 */
package com.evvirio.protocool.util.helpers;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.core.content.pm.PackageInfoCompat;

import com.evvirio.protocool.util.constants.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdateHelper {

    /**
     * Sets the counter to the given value when the stored version matches the local one. A record
     * for another version is restarted at 1 for the local version instead. Numbers are written as
     * strings, which getInt still parses.
     */
    public static void setEntryCurrentAPK(Context context, int entries) {
        JSONObject jsonObject = getEntriesJSON(context);

        try {
            if (jsonObject.getInt("apk_version") == getCurrentLocalAPKVersion(context)) {
                jsonObject.put("entries", entries + "");
            }
            else {
                jsonObject.put("entries", "1");
                jsonObject.put("apk_version", getCurrentLocalAPKVersion(context) +"");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setEntriesJSON(jsonObject, context);
    }

    /**
     * Same version check as above, but it increments. Stored {"entries":"3","apk_version":"40"}
     * with local code 40 becomes entries "4". With local code 41 it becomes
     * {"entries":"1","apk_version":"41"}.
     */
    public static void setEntryCurrentAPK(Context context) {
        JSONObject jsObj = getEntriesJSON(context);

        try {
            long apkVersion = jsObj.getInt("apk_version");
            int entries = jsObj.getInt("entries");

            if (apkVersion == getCurrentLocalAPKVersion(context)) {
                jsObj.put("entries", (++entries) + "");
            }
            else {
                jsObj.put("entries", 1 + "");
                jsObj.put("apk_version", getCurrentLocalAPKVersion(context) +"");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        setEntriesJSON(jsObj, context);
    }

    private static void setEntriesJSON(JSONObject jsonObject, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        prefs.edit().putString("key_apk_version", jsonObject.toString()).apply();
    }

    private static JSONObject getEntriesJSON(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        JSONObject jsObj = new JSONObject();

        // The default counts the current local version as already entered once.
        String defaultStrJSONObj = "{\"entries\":\"1\",\"apk_version\":\"" + getCurrentLocalAPKVersion(context)+"\"}";
        String strJSONObj = prefs.getString("key_apk_version", defaultStrJSONObj);

        try {
            jsObj = new JSONObject(strJSONObj);

        } catch (JSONException e) {
        }

        // An unparseable stored value leaves the empty object "{}". Its two-character string fails
        // this length check, so the default record is used instead.
        if (jsObj.toString().length() < 10) {
            try {
                jsObj = new JSONObject(defaultStrJSONObj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsObj;
    }

    public static void init(Context context, JSONObject jsonSettings) {
        if (jsonSettings == null || context == null)
            return;

        long currentAPKVersion=-1;
        int apkVerDeltaAllowed=-1;
        int apkVerDeltaPopUp=-1;

        try {
            currentAPKVersion = jsonSettings.getInt("current_apk_version");
            apkVerDeltaAllowed = jsonSettings.getInt("apk_version_delta_allowed");
            apkVerDeltaPopUp = jsonSettings.getInt("apk_version_notice_delta");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A missing or non-numeric key throws before its variable is set, so that variable stays
        // -1 and the whole check is skipped.
        if (currentAPKVersion == -1 || apkVerDeltaAllowed == -1 || apkVerDeltaPopUp == -1) {
            return;
        }

        long currentLocalAPKVersion = getCurrentLocalAPKVersion(context);

        if (currentLocalAPKVersion == -1)
            return;

        // Example: server 50, local 45 and allowed delta 3 give a gap of 5, so the check runs.
        // With 4 stored entries for version 45 and a notice delta of 4, the dialog shows, then the
        // counter moves to 5.
        if (currentAPKVersion - currentLocalAPKVersion >= apkVerDeltaAllowed ) {
            if (numberOfEntriesWithAPKVersion(currentLocalAPKVersion, context) >= apkVerDeltaPopUp) {
                displayAPKUpdateNotice(context);
            }
            setEntryCurrentAPK(context);
        }
    }

    private static void displayAPKUpdateNotice(final Context context) {
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle("Notice").setMessage("You have not updated our app in a while. Please update it in order to have the latest features.").setNegativeButton("Later", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // This runs when the user taps, after init has already incremented the counter.
                // The next notice therefore waits until the count climbs back to the notice delta.
                AppUpdateHelper.setEntryCurrentAPK(context,1);
                dialogInterface.cancel();
            }

        }).setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                redirectToPlayStore(context);
            }
        }).show();
    }

    private static void redirectToPlayStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
        // Limits the intent to the Play Store app package, so the link does not open in other
        // apps.
        intent.setPackage("com.android.vending");
        context.startActivity(intent);
    }

    private static long numberOfEntriesWithAPKVersion(long apkVersion, Context context) {
        long entries = 0;
        JSONObject jsonObject = getEntriesJSON(context);

        try {
            long storedAPKVersion = jsonObject.getInt("apk_version");
            int storedEntries = jsonObject.getInt("entries");

            // A record for a different version counts as 0 entries, so the count for a newly
            // installed version starts fresh.
            if (storedAPKVersion == apkVersion) {
                entries = storedEntries;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return entries;
    }

    /**
     * Returns -1 when the package lookup fails, which makes init return early.
     */
    private static long getCurrentLocalAPKVersion(Context context) {
        long versionCode=-1;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionCode = PackageInfoCompat.getLongVersionCode(packageInfo);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionCode;
    }
}
