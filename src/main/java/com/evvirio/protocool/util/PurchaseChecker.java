/*
 * Appends one JSON object per purchase (token, product id, days, receipt hash and save time) to a
 * JSON array kept as text in the app's preferences under KEY, so the list grows with each call and
 * is rewritten whole every time.
 */
package com.evvirio.protocool.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.evvirio.protocool.util.constants.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps a local record of each purchase sent to the server.
 */
public class PurchaseChecker {

    /**
     * Preferences key for the array text, in the same file that SharedPrefsHandler and AppUtils
     * use.
     */
    static final String KEY = "local_purchases";

    public static void addTransaction(String token, String productId, int days, String receiptHash, Context context) {
        SharedPreferences prefs = context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE);
        try {
            // Starts from "[]" when nothing is stored, so the first call creates a one-element
            // array.
            JSONArray purchases = new JSONArray(prefs.getString(KEY, "[]"));
            purchases.put(new JSONObject()
                    .put("token", token)
                    .put("product_id", productId)
                    .put("no_days", days)
                    .put("receipt_hash", receiptHash)
                    .put("time", System.currentTimeMillis()));
            // commit writes to disk before returning, on the calling thread.
            prefs.edit().putString(KEY, purchases.toString()).commit();
        } catch (JSONException e) {
            // If the stored text is not valid JSON, the new purchase is dropped and the stored
            // text stays as it was.
            e.printStackTrace();
        }
    }
}
