/*
 * Central constants shared across the app: theme codes, API endpoints, SharedPreferences file and
 * key names, an ads touch count and AdMob ad unit identifiers. The ad unit IDs are private and
 * reach callers only through the static getters, which return the non-TEST banner, interstitial
 * and rewarded values. The TEST_ constants and the video interstitial constant have no getter.
 */
package com.evvirio.protocool.util.constants;

public class Constants {
    public static final String THEME_BLACK = "b";
    public static final String THEME_WHITE = "w";
    /**
     * GamesDownloader requests this URL on its first attempt and again on its retry, so changing
     * it moves both requests.
     */
    public static final String API_URL = "https://games-api.example/clients/apex/apps/protocool/api_games_main.php";
    public static final String API_URL_VIP = "https://games-api.example/clients/apex/apps/protocool/purchase_api_v1.php";
    public static final String API_URL_VIP_GAMES = "https://games-api.example/clients/apex/apps/protocool/vip_games.php";
    public static final String API_URL_BACKUP = "https://backup-api.example/apps/predictor/api/app_main.json";

    public static final String SOFA_LINK = "";
    public static final String PP_URL = "";
    /**
     * The app's SharedPreferences file; NotificationHandler prefixes it with the package name, so
     * its flag lives in a separate file.
     */
    public static final String PREFS_NAME = "fgwr4t6566678w";
    public static final String key_rate_count = "qwfertghyj35";
    public static final String KEY_RATE = "fewfr345";

    public static final int DELTA_TOUCHES_ADS = 2;

    // --- AD MOB SETTINGS BLOCK START --- //

    private static final String TEST_BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String TEST_INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";
    private static final String TEST_INTERSTITIAL_VIDEO = "ca-app-pub-3940256099942544/8691691433";
    private static final String TEST_REWARDED_VIDEO = "ca-app-pub-3940256099942544/5224354917";

    private static final String BANNER = "YOUR_BANNER_AD_UNIT_ID";
    private static final String INTERSTITIAL = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static final String INTERSTITIAL_VIDEO = "";
    private static final String REWARDED_VIDEO = "YOUR_REWARDED_VIDEO_AD_UNIT_ID";

    /**
     * Callers never read the ad unit fields directly, so serving a different unit means changing
     * what these getters return.
     */
    public static final String getBanner()  {
        return BANNER;
    }
    public static final String getInterstitial()  {
        return INTERSTITIAL;
    }
    public static final String getRewardedVideo() {
        return REWARDED_VIDEO;
    }


    // --- AD MOB SETTINGS BLOCK END --- //


}
