/*
 * Keeps the signed-in account as four separate string entries in the app's preferences: id,
 * username, token and the transactions JSON. Login state comes only from whether a token is
 * present. saveRemoteUserCredentials and clearRemoteCredentials write and remove those same four
 * keys together. saveUserTransactions replaces only the transactions text, which
 * getReadableTransactions parses with Gson into RemoteTransaction objects.
 */
package com.evvirio.protocool.util.backup;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvirio.protocool.util.constants.Constants;
import com.google.gson.Gson;

/**
 * The remote account as stored on the device. The token sits under "token", where the cells and
 * ResetPassFragment read and write it.
 */
public class SharedPrefsHandler {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isLoggedIn(Context context) {
        // A stored empty string still counts as logged in; only an absent token means logged out.
        return getRemoteUserToken(context) != null;
    }

    public static String getRemoteUserToken(Context context) {
        return prefs(context).getString("token", null);
    }

    public static void saveRemoteUserCredentials(Context context, String id, String username, String token, String transactions) {
        // A null value passed to putString removes that key, so saving a null token leaves the
        // user logged out.
        prefs(context).edit()
                .putString("user_id", id)
                .putString("username", username)
                .putString("token", token)
                .putString("transactions", transactions)
                .commit();
    }

    /**
     * { id, token, username }.
     */
    public static String[] getSavedRemoteUserCredentials(Context context) {
        SharedPreferences p = prefs(context);
        // The order is id, token, username, which differs from the order of the save method's
        // parameters.
        return new String[]{p.getString("user_id", null), p.getString("token", null), p.getString("username", null)};
    }

    public static void clearRemoteCredentials(Context context) {
        // Removes exactly the keys the save method writes; other entries in the same file, such as
        // PurchaseChecker's list, stay.
        prefs(context).edit()
                .remove("user_id")
                .remove("username")
                .remove("token")
                .remove("transactions")
                .commit();
    }

    public static void saveUserTransactions(Context context, String transactions) {
        prefs(context).edit().putString("transactions", transactions).commit();
    }

    /**
     * An empty array when none are stored.
     */
    public static RemoteTransaction[] getReadableTransactions(Context context) {
        // fromJson yields null for empty stored text, so the check below still returns an array
        // callers can loop over.
        RemoteTransaction[] transactions = new Gson().fromJson(prefs(context).getString("transactions", "[]"), RemoteTransaction[].class);
        return transactions == null ? new RemoteTransaction[0] : transactions;
    }
}
