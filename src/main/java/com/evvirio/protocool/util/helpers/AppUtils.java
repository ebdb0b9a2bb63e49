/*
 * Static helpers with no state of their own. Several copy values from the server's JSON into
 * GlobalSingleton fields, keeping the current value when a key is absent, so the order of those
 * calls does not matter. The others check connectivity, format odds and dates, sort and check
 * tips, open the store listing and set the rate flag that getDidRate and RateWrapper read, and
 * size list padding from a SmartBannerView.
 */
package com.evvirio.protocool.util.helpers;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.evvirio.protocool.ui.TextFragment;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.smartbanners.SmartBannerView;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.StorePrice;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.base.BaseActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.gson.Gson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppUtils {

    public static boolean hasInternet(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when there is no default network, which gives false.
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static ArrayList<Tip> getMatchesFromJSONArray(JSONArray js) {
        return GamesDownloader.getMatchesFromJSONArray(js);
    }

    public static void initPrices(JSONArray store) {
        // Replaces the whole price list on each call; the array is turned back into text so Gson
        // can map it to StorePrice objects.
        GlobalSingleton.prices_store = new ArrayList<>(Arrays.asList(new Gson().fromJson(store.toString(), StorePrice[].class)));
    }

    public static void initPriceMessages(JSONObject prices) {
        // An absent promo gives "", so price_promo is never null after this call.
        GlobalSingleton.price_promo = prices.optString("promo", "");
    }

    public static void initInterstitialTimes(JSONObject settings) {
        // The values are seconds; BaseActivity multiplies them by 1000 before comparing them with
        // elapsed time.
        GlobalSingleton.ads_interstitial_delta_1 = settings.optInt("ads_interstitial_delta_1", GlobalSingleton.ads_interstitial_delta_1);
        GlobalSingleton.ads_interstitial_delta_2 = settings.optInt("ads_interstitial_delta_2", GlobalSingleton.ads_interstitial_delta_2);
    }

    /**
     * Keys the feed leaves out keep their current values.
     */
    public static void saveSettings(JSONObject settings) {
        GlobalSingleton g = GlobalSingleton.getInstance();
        // The video and interstitial flags and the hour text live on the instance, while the
        // Huawei flag is static. BaseActivity shows interstitials only while
        // interstitial_ads_enabled equals 1.
        g.video_ads_enabled = settings.optInt("video_ads_enabled", g.video_ads_enabled);
        g.interstitial_ads_enabled = settings.optInt("interstitial_ads_enabled", g.interstitial_ads_enabled);
        g.video_ads_delta_hour = settings.optString("video_ads_delta_hour", g.video_ads_delta_hour);
        GlobalSingleton.huawei_ads_enabled = settings.optInt("huawei_ads_enabled", GlobalSingleton.huawei_ads_enabled);
    }

    /**
     * True when every tip on the list's first day has a result (win 0, 1 or 2). False for an empty
     * list.
     */
    public static boolean isFirstDayValidated(ArrayList<Tip> tips) {
        if (tips == null || tips.isEmpty())
            return false;
        // The day is the text before the first space in time; tips whose time starts with a
        // different day are skipped, not checked.
        String day = tips.get(0).time.split(" ")[0];
        for (Tip tip : tips) {
            if (!tip.time.split(" ")[0].equalsIgnoreCase(day))
                continue;
            try {
                // Any text Integer.parseInt accepts counts as a result; a null or non-numeric win
                // on that day ends the check with false.
                Integer.parseInt(tip.win);
            } catch (Exception e) {
                return false;
            }
        }
        return true;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    /**
     * "1.5" gives "1.50". Text that is not a number is returned as it is.
     */
    public static String formatOdd(String odd) {
        try {
            // Locale.US keeps a dot as the decimal separator whatever the device locale.
            return String.format(Locale.US, "%.2f", Float.parseFloat(odd));
        } catch (Exception e) {
            return odd;
        }
    }

    /**
     * 1.06 / odd as a percent, truncated and capped at 99, as the cells compute it: "1.50" gives
     * "70%". Text that is not a number gives "".
     */
    public static String getWinRateForOdd(String odd) {
        try {
            // For "1.50": 1.06 / 1.5 = 0.7067, times 100 = 70.67, cast to 70, giving "70%". For
            // "1.0" the result is 106, capped to "99%". For "0" the division gives Infinity, the
            // cast gives Integer.MAX_VALUE, and the cap gives "99%".
            return Math.min((int) ((1.06f / Float.parseFloat(odd)) * 100), 99) + "%";
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Opens the store listing and records that the user went to rate the app.
     */
    public static void rateUs(Context context) {
        // The flag is set before the store opens, so it counts as rated even if the user leaves
        // without rating; apply writes in the background.
        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putBoolean(Constants.KEY_RATE, true).apply();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // market: links need a store app; without one, the web listing is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    public static boolean getDidRate(Context context) {
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getBoolean(Constants.KEY_RATE, false);
    }

    public static void livescoreAction(BaseActivity activity) {
        TextFragment f = new TextFragment();
        f.url = Constants.SOFA_LINK;
        f.title = "Livescore";
        // Pushes the page onto the activity's back stack under the tag "F_LIVESCORE".
        activity.addFragmentWithTag(f, "F_LIVESCORE");
    }

    public static String getTodayStringDateFormatTip() {
        return getTodayStringDateFormatCustom("dd.MM.yyyy", System.currentTimeMillis());
    }

    /**
     * True when the first "dd.MM.yyyy" date is later than the second. Dates that do not parse
     * compare as false.
     */
    public static boolean datesCompare(String first, String second) {
        SimpleDateFormat format = new SimpleDateFormat("dd.MM.yyyy", Locale.US);
        try {
            // after is strict, so the same day on both sides gives false.
            return format.parse(first).after(format.parse(second));
        } catch (ParseException e) {
            return false;
        }
    }

    public static String getTodayStringDateFormatCustom(String pattern, long millis) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date(millis));
    }

    /**
     * The tips' day form: formatDate(2024, 3, 7, "-") gives "07-03-2024".
     */
    public static String formatDate(int year, int month, int day, String separator) {
        return String.format(Locale.US, "%02d%s%02d%s%04d", day, separator, month, separator, year);
    }

    /**
     * Sorts in place by sport, then by start time, and returns the same list.
     */
    public static ArrayList<Tip> sortbySports_StartHour(ArrayList<Tip> tips) {
        // Sorts by sport ascending, then by timestamp ascending within each sport;
        // Collections.sort keeps equal tips in their original order.
        Collections.sort(tips, Comparator.comparingInt((Tip tip) -> tip.sport).thenComparingLong(tip -> tip.timestamp));
        return tips;
    }

    /**
     * The banner's height with its top and bottom margins, in px; 0 for an empty banner.
     */
    public static int calculateListPaddingTop_PX_BasedOnBannerRatioMargins_DP(SmartBannerView banner, Context context) {
        // item is null in every case where buildBannerWithSettings leaves the banner empty.
        if (banner == null || banner.item == null)
            return 0;
        // heightPx is WRAP_CONTENT (-2) when the item's ratio is 0 or less, and max turns it into
        // 0. The dp margins are summed before conversion: heightPx 300 with 8 + 8 dp at density
        // 2.0 gives 300 + 32 = 332.
        return Math.max(banner.heightPx, 0) + (int) convertDpToPixel(banner.data.margin_top + banner.data.margin_bottom, context);
    }

    public static float convertDpToPixel(float dp, Context context) {
        // density is pixels per dp, so 10 dp at density 3.0 is 30 px; callers truncate the float.
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
