/*
 * Holds app-wide state: tip lists and ad settings live on a lazily created instance, while an ad
 * provider choice, a banner-ads flag and typed preference helpers are static. init must run before
 * refreshAdsStatus or getActivity, because both rely on the static context it stores. The
 * preference helpers share one SharedPreferences opened under PREFS_NAME on first use. The
 * ad-provider methods open a separate file named by Constants.PREFS_NAME. MD5 hex hashing and
 * decimal rounding of floats are also provided.
 */
package com.evvirio.protocool.util.singleton;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.evvirio.protocool.MainActivity;
import com.evvirio.protocool.util.backup.RemoteTransaction;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.constants.Constants;
import com.evvirio.protocool.util.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.protocool.util.storage.StorePrice;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.base.BaseActivity;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalSingleton {

    private static GlobalSingleton instance;

    public static SharedPreferences prefs;

    public static final String PREFS_NAME = "tipspro3456643";

    public ArrayList<Tip> games;

    public ArrayList<Tip> games_vip;

    public ArrayList<Tip> games_vip_history;

    public ArrayList<Tip> games_2;

    public ArrayList<Tip> games_3;

    public ArrayList<Tip> games_4;

    public ArrayList<Tip> games_5;

    public ArrayList<Tip> games_6;

    public ArrayList<Tip> games_7;

    public ArrayList<Tip> games_combo;

    public ArrayList<Tip> games_extra;

    public static String price_promo;

    public static ArrayList<StorePrice> prices_store;

    public int interstitial_ads_enabled = 1;

    public int video_ads_enabled = 1;

    public static int huawei_ads_enabled = 1;

    public static int ads_interstitial_delta_1 = 60;

    public static int ads_interstitial_delta_2 = 120;

    public String video_ads_delta_hour = "00:01";

    public int adsEnabled = 0;

    public int timeAds = 40;

    public static Map<Integer, SmartBannerData> smartBannersMap;

    public static boolean banner_ads_disabled = false;

    public static boolean getUnityTestMode(){
        return false;
    }

    public static String unityGameID = "4150945";

    /**
     * Equals PROVIDER_UNITY, so a device with no saved provider reads as Unity.
     */
    public static final int DEFAULT_PROVIDER = 4;

    public static final int PROVIDER_UNITY = 4;
    public static final int PROVIDER_APPLOVIN_MAX = 3;
    public static final int PROVIDER_APPLOVIN = 2;
    public static final int PROVIDER_ADMOB = 1;

    public static MainActivity activity;

    /**
     * Null or empty input yields a new empty list; otherwise the same list is changed in place and
     * returned. If every tip shares the first tip's day, nothing is marked. Only the first change
     * of day is looked at, so the mark lands on that day's last tip only when its tips come first
     * and together. A tip with null time throws.
     */
    public static ArrayList<Tip> setRate3ForLastGameToday(ArrayList<Tip> arrayList){

        if(arrayList==null){
            return new ArrayList<Tip>();
        }

        if(arrayList.size()==0)
            return new ArrayList<Tip>();

        // The day is the text before the first space, e.g. "05-03-2021 18:30" gives "05-03-2021".
        String day = arrayList.get(0).time.split(" ")[0];

        // mark the last tip that shares the first tip's day
        for(int i=0;i<arrayList.size()-1;i++){

            if(!arrayList.get(i+1).time.split(" ")[0].equalsIgnoreCase(day)){
                arrayList.get(i).rate = "3";
                break;
            }

        }

        return arrayList;
    }

    /**
     * Each call overwrites the flag, so JSON without "rate_3", or with a value that is not an int,
     * resets it to false; only the value 1 turns it on.
     */
    public static void setRateCoveringGames(JSONObject object){

        int is_3 = 0;

        if(object.has("rate_3")){
            try {
                is_3 = object.getInt("rate_3");
            } catch (JSONException e) {
                is_3 = 0;
                e.printStackTrace();
            }
        }

        rateCoveringGames = is_3==1;

    }

    private static boolean rateCoveringGames = false;

    public static boolean rateCoveringGamesEnabled(){
        return rateCoveringGames;
    }

    /**
     * Only PROVIDER_ADMOB (1) is permitted, so any other value, including 2 or 3, is saved as
     * PROVIDER_UNITY (4); for example current=3 stores 4.
     */
    public static void saveNewAdsProvider(Context context,int current){

        ArrayList<Integer> permitted = new ArrayList<>();
        permitted.add(PROVIDER_ADMOB);

        if(!permitted.contains(current)){
            current = PROVIDER_UNITY;
        }

        context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).edit().putInt("key_ads_provides",current).apply();

    }

    /**
     * Returns DEFAULT_PROVIDER (4) until saveNewAdsProvider has written a value.
     */
    public static int getCurrentAdsProvider(Context context){
        return context.getSharedPreferences(Constants.PREFS_NAME, Context.MODE_PRIVATE).getInt("key_ads_provides",DEFAULT_PROVIDER);
    }

    /**
     * Null until init runs; refreshAdsStatus and getActivity read it.
     */
    static BaseActivity context;

    public static void init(MainActivity mainActivity){
        context = mainActivity;
        activity = mainActivity;
    }

    /**
     * The flag is reset first, so it ends true only if at least one stored transaction with
     * product id 50 reports itself valid on this call.
     */
    public static void refreshAdsStatus(){
        banner_ads_disabled = false;
        RemoteTransaction[] list = SharedPrefsHandler.getReadableTransactions(context);
        for(RemoteTransaction transaction:list){
            switch (transaction.productid){
                case 50:
                    if(transaction.isValid()){
                        banner_ads_disabled = true;
                    }
                    break;
            }
        }
    }

    public BaseActivity getActivity() {
        return context;
    }

    /**
     * The first call creates the instance, and later calls return that same one.
     */
    public static GlobalSingleton getInstance() {
        if(instance == null) {
            instance = new GlobalSingleton();
        }
        return instance;
    }

    /**
     * The shared prefs is opened from whichever context arrives first and is then reused by every
     * helper; commit writes synchronously before returning.
     */
    public static void setIntPersistant(int value, String KEY, Context context){
        if(prefs==null)
            prefs =   context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY, value);
        editor.commit();
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static int getIntPersistant(String KEY, Context context){
        if(prefs==null)
            prefs =   context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        return prefs.getInt(KEY,0);
    }

    public static void setStringPersistant(String value, String KEY, Context context){
        if(prefs==null)
            prefs =   context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY, value);
        editor.commit();
    }

    /**
     * Returns an empty string when the key is missing; the overload below takes the default from
     * the caller.
     */
    public static String getStringPersistant(String KEY, Context context){
        if(prefs==null)
            prefs =   context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        return prefs.getString(KEY,"");
    }

    public static String getStringPersistant(String KEY, Context context, String def){
        if(prefs==null)
            prefs =   context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        return prefs.getString(KEY,def);
    }

    /**
     * Returns 0 when the key is missing.
     */
    public static long getLongPersistent(String KEY, Context context) {
        if(prefs==null)
            prefs =   context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        return prefs.getLong(KEY,0);
    }

    public static void setLongPersistant(long value, String KEY, Context context){
        if(prefs==null)
            prefs =   context.getSharedPreferences(PREFS_NAME,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY, value);
        editor.commit();
    }

    private static String getUUID(){
        return md5(Build.SERIAL);
    }

    /**
     * Hashes the string's bytes in the platform default charset and renders each digest byte as
     * two lowercase hex digits, giving 32 characters. If MD5 is not available, an empty string is
     * returned.
     */
    public static final String md5(final String s) {
        final String MD5 = "MD5";
        try {
            MessageDigest digest = MessageDigest
                    .getInstance(MD5);
            digest.update(s.getBytes());
            byte messageDigest[] = digest.digest();
            StringBuilder hexString = new StringBuilder();
            for (byte aMessageDigest : messageDigest) {
                // Masking with 0xFF keeps negative bytes to two digits: byte -1 gives "ff", not
                // "ffffffff", and 0x0A gives "a", which the loop pads to "0a".
                String h = Integer.toHexString(0xFF & aMessageDigest);
                while (h.length() < 2)
                    h = "0" + h;
                hexString.append(h);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Goes through Float.toString so that the short decimal text, not the binary value, is rounded
     * half-up. For example, precision(2, 1.005f) sees "1.005" and returns 1.01. A null d throws.
     */
    public static Float precision(int decimalPlace, Float d) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
