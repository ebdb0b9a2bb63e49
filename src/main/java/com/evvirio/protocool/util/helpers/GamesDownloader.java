/*
 * Fetches the games feed from API_URL, applies its settings to global state and hands the parsed
 * game pools to the caller. downloadGames makes one attempt with a 5-second timer. Any network
 * error, parse failure or timeout calls the delayed callback and then makes a single retry through
 * downloadGamesDelayed, whose failures go to errorResponse. On each reply saveSettings runs before
 * the pools are parsed. Ad settings, smart banners and the update check are therefore refreshed
 * even when the pools then fail to parse.
 */
package com.evvirio.protocool.util.helpers;

import android.content.Context;
import android.os.Handler;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.Tip;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GamesDownloader {

    public interface DownloadGamesResponse {
        public void onDownloadGames(ArrayList<Tip>... response);
    }

    public interface DownloadDelayed {
        public void OnDownloadDelayed();
    }

    public interface ErrorResponse {
        public void OnErrorResponse();
    }

    /**
     * Pools are read in this order and missing keys are skipped, so array positions need not match
     * key numbers. For example, a reply with only "games" and "games_2" yields two lists, the
     * second one from "games_2".
     */
    static String[] JSON_EXPECTED_KEYS = {"games", "games_1", "games_2", "games_3", "games_4", "games_5", "games_6", "games_7"};

    public static void downloadGames(Context context, DownloadGamesResponse response, DownloadDelayed delayed, final ErrorResponse errorResponse) {
        RequestQueue queue = Volley.newRequestQueue(context);

        // One-element array so the lambdas can write the flag. It is set once the first request is
        // answered, failures included, so the timer does not start a second retry.
        final boolean[] downloaded = {false};
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.API_URL, resp -> {
            try {
                // Every exception is caught here, so a settings block missing any required key
                // sends the flow to the retry instead of to the pools.
                saveSettings(resp, context);
            } catch (Exception e) {
                downloadDelayedGames(context, response, delayed, errorResponse);
                downloaded[0] = true;
                return;
            }

            try {
                triggerResponseFromDownload(resp, response);
                downloaded[0] = true;

            } catch (JSONException e) {
                downloadDelayedGames(context, response, delayed, errorResponse);
                downloaded[0] = true;
            }

        }, err -> {
            downloadDelayedGames(context, response, delayed, errorResponse);
            downloaded[0] = true;
        });

        queue.add(stringRequest);

        // The no-argument Handler posts to the calling thread's Looper, so downloadGames must be
        // called from a thread that has one.
        new Handler().postDelayed(() -> {
            if (!downloaded[0]) {
                // Each call builds its own queue, so this cancels only the first request. Volley
                // then delivers neither its reply nor its error, which leaves the retry as the
                // only outcome.
                queue.cancelAll(request -> true);
                downloadDelayedGames(context, response, delayed, errorResponse);
            }
        }, 5000);
    }

    private static void saveSettings(String apiJson, Context context) throws JSONException {
        JSONObject obj = new JSONObject(apiJson);
        // getJSONObject throws if results or settings is absent, and callers treat that as a
        // failed download.
        JSONObject jsonSettings = obj.getJSONObject("results").getJSONObject("settings");
        // init version update helper
        AppUpdateHelper.init(context, jsonSettings);

        GlobalSingleton.getInstance().video_ads_enabled = jsonSettings.getInt("video_ads_enabled");
        GlobalSingleton.getInstance().interstitial_ads_enabled = jsonSettings.getInt("interstitial_ads_enabled");
        GlobalSingleton.getInstance().video_ads_delta_hour = jsonSettings.getString("video_ads_delta_hour");
        // These getInt and getString calls throw on a missing key. Only huawei_ads_enabled is
        // optional; when absent, it keeps its previous value.
        GlobalSingleton.ads_interstitial_delta_1 = jsonSettings.getInt("ads_interstitial_delta_1");
        GlobalSingleton.ads_interstitial_delta_2 = jsonSettings.getInt("ads_interstitial_delta_2");

        if (jsonSettings.has("huawei_ads_enabled")) {
            GlobalSingleton.huawei_ads_enabled = jsonSettings.getInt("huawei_ads_enabled");
        }

        // init smart banners
        JSONArray smartBannersJSON = obj.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners");
        initSmartBanners(smartBannersJSON);
    }

    /**
     * Replaces GlobalSingleton.smartBannersMap as a whole. Elements that are not objects are
     * skipped, and a later banner with a repeated id overwrites the earlier one.
     */
    private static void initSmartBanners(JSONArray smartBannersJSArray) {
        Gson gson = new GsonBuilder().create();

        Map<Integer, SmartBannerData> smartBannerDataMap = new HashMap<>();

        for (int i=0; i<smartBannersJSArray.length(); i++) {
            try {
                JSONObject sbObj = smartBannersJSArray.getJSONObject(i);
                SmartBannerData smartBannerData = gson.fromJson(sbObj.toString(), SmartBannerData.class);
                smartBannerDataMap.put(smartBannerData.id, smartBannerData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        GlobalSingleton.smartBannersMap = smartBannerDataMap;
    }

    /**
     * The delayed callback always fires before the retry is queued.
     */
    private static void downloadDelayedGames(Context context, DownloadGamesResponse response, DownloadDelayed delayed, ErrorResponse errorResponse) {
        delayed.OnDownloadDelayed();
        downloadGamesDelayed(context, response, errorResponse);
    }

    /**
     * Makes a single attempt with no timeout. A network error, or a JSONException from the
     * settings or the pools, ends in OnErrorResponse.
     */
    public static void downloadGamesDelayed(Context context, final DownloadGamesResponse response, final ErrorResponse errorResponse) {
        RequestQueue queue = Volley.newRequestQueue(context);

        StringRequest stringRequest = new StringRequest(Request.Method.GET, Constants.API_URL, resp -> {
            try {
                saveSettings(resp, context);
                triggerResponseFromDownload(resp, response);
            } catch (JSONException e) {
                errorResponse.OnErrorResponse();
            }

        }, err -> {
            errorResponse.OnErrorResponse();
        });

        queue.add(stringRequest);
    }

    private static void triggerResponseFromDownload(String apiJson, final DownloadGamesResponse response) throws JSONException {
        JSONObject obj = new JSONObject(apiJson );
        JSONObject results = obj.getJSONObject("results");
        List<ArrayList<Tip>> gamePoolsList = new ArrayList<>();

        for (int i=0; i<JSON_EXPECTED_KEYS.length; i++) {
            String jsonKey = JSON_EXPECTED_KEYS[i];
            if (!results.has(jsonKey))
                continue;

            JSONArray jsPool = results.getJSONArray(jsonKey);
            ArrayList<Tip> gamePool = getMatchesFromJSONArray(jsPool);
            gamePoolsList.add(gamePool);
        }

        // Passes the pools as varargs, one ArrayList for each key present. With no key present,
        // the callback receives an empty array.
        response.onDownloadGames(gamePoolsList.toArray(new ArrayList[gamePoolsList.size()]) );
    }

    /**
     * Returns null only for a null array. Each tip gets fillData and setTrustArtificial before it
     * is added. Parsing stops at the first element that fails and keeps those before it: if the
     * third element throws, two tips are returned.
     */
    static ArrayList<Tip> getMatchesFromJSONArray(JSONArray js) {
        if (js == null)
            return null;

        ArrayList<Tip> games = new ArrayList<>();
        Gson gson = new GsonBuilder().create();
        try {
            for (int i=0; i<js.length(); i++) {
                Tip tip = gson.fromJson(js.getJSONObject(i).toString(), Tip.class);
                tip.fillData();
                tip.setTrustArtificial();
                games.add(tip);
            }
        } catch (Exception e) {}

        return games;
    }
}
