/*
 * Shows the main menu by downloading a JSON payload of game lists and settings once the activity
 * exists. The lists and a smart-banner map are stored in GlobalSingleton, prices, ad and update
 * settings are applied, and only then are the menu buttons wired. Ads are then set up from the
 * login state: for a logged-in user, a remote purchase check decides between starting
 * interstitials and disabling banners, and the banner slot is filled afterwards. Button handlers
 * read whatever lists the last successful download stored in GlobalSingleton. Every view lookup
 * here depends on rootView having been inflated first.
 */
package com.evvirio.protocool.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.evvirio.protocool.R;
import com.evvirio.protocool.ui.account.content.VIPContentFragment;
import com.evvirio.protocool.ui.account.purchasing.BuyOptionsFragment;
import com.evvirio.protocool.util.backup.RemoteTransaction;
import com.evvirio.protocool.util.backup.SharedPrefsHandler;
import com.evvirio.protocool.util.helpers.AppUpdateHelper;
import com.evvirio.protocool.util.helpers.AppUtils;
import com.evvirio.protocool.util.helpers.IgnitionDownloadManager;
import com.evvirio.protocool.util.helpers.RewardedVideoWrapper;
import com.evvirio.protocool.util.helpers.smartbanners.SmartBannerView;
import com.evvirio.protocool.util.helpers.smartbanners.storage.SmartBannerData;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.storage.AdQueryClickEvent;
import com.evvirio.protocool.util.storage.Tip;
import com.evvirio.protocool.util.ui.base.BaseFragment;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainMenu extends BaseFragment {

    /**
     * Inflates the menu layout into rootView, which every later findViewById call in this class
     * depends on.
     */
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The download's callback reaches rootView through initActions and initBanners, so it is
        // started only after the view has been created.
        startDownload();

        // The remove-ads button is wired at once and does not depend on the download, while the
        // other buttons wait for a successful response.
        initRemoveAdsAction();
    }

    private void initRemoveAdsAction () {
        // Any exception, for example a null result when the layout has no remove_ads view, is
        // swallowed so the menu still opens without that button.
        try {
            rootView.findViewById(R.id.remove_ads).setOnClickListener(v -> addFragmentWithTag(new BuyOptionsFragment(true, false), "vip_buy_options", getBaseActivity()));
        }
        catch (Exception ignored) {

        }
    }

    /**
     * Shows the loading indicator and hands both addresses to IgnitionDownloadManager; the
     * callback hides the indicator, then either shows the activity's error screen or parses the
     * body.
     */
    private void startDownload () {
        showLoading();

        IgnitionDownloadManager ignitionDownloadManager = new IgnitionDownloadManager();

        String [] urls = {
                "https://backend.example/app/api_games_main.php",
                "https://mirror.example/api/app_main.json"
        };

        ignitionDownloadManager.downloadFromPaths(urls, GlobalSingleton.getInstance().getActivity(), result -> {
            hideLoading();
            // A non-null err means there is no usable body: the error screen is shown and nothing
            // else runs, so bt1 to bt4 stay unwired.
            if (result.err != null) {
                try {
                    GlobalSingleton.getInstance().getActivity().showError();
                }
                catch (Exception e) {}
                return;
            }

            String jsonString = result.body;

            try {
                JSONObject jsonObject = new JSONObject(jsonString);

                // A response without a status key is ignored silently; a status other than 200
                // shows the server's message field as a long toast.
                if (jsonObject.has("status")) {
                    if (jsonObject.getInt("status") == 200) {
                        // Expects results to hold the arrays games_all, games_day and games_mixed
                        // plus the settings and banners objects; a missing key throws
                        // JSONException, which can happen after the game lists below are already
                        // stored.
                        ArrayList<Tip> games_all = AppUtils.getMatchesFromJSONArray(jsonObject.getJSONObject("results").getJSONArray("games_all"));
                        ArrayList<Tip> games_today = AppUtils.getMatchesFromJSONArray(jsonObject.getJSONObject("results").getJSONArray("games_day"));
                        ArrayList<Tip> games_combined = AppUtils.getMatchesFromJSONArray(jsonObject.getJSONObject("results").getJSONArray("games_mixed"));

                        // bt2 reads games, bt3 reads games_extra and bt4 reads games_combo, each
                        // at click time.
                        GlobalSingleton.getInstance().games = games_all;
                        GlobalSingleton.getInstance().games_extra = games_today;
                        GlobalSingleton.getInstance().games_combo = games_combined;

                        JSONObject settings = jsonObject.getJSONObject("results").getJSONObject("settings");
                        GlobalSingleton.setRateCoveringGames(settings);

                        // The banner map must exist before initSmartBannersAndAdsBySubscriptions,
                        // whose paths end in initBanners reading GlobalSingleton.smartBannersMap.
                        initSmartBanners(jsonObject.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners"));
                        AppUtils.initPrices(settings.getJSONObject("prices").getJSONArray("store"));
                        AppUtils.initPriceMessages(settings.getJSONObject("prices"));
                        // ads_provider_id is optional; when it is absent, saveNewAdsProvider is
                        // not called.
                        if (settings.has("ads_provider_id"))
                            GlobalSingleton.saveNewAdsProvider(GlobalSingleton.activity, settings.getInt("ads_provider_id"));
                        AppUpdateHelper.init(GlobalSingleton.getInstance().getActivity(), settings);
                        AppUtils.initInterstitialTimes(settings);
                        AppUtils.saveSettings(settings);

                        // Buttons are wired only on a 200 response, after games_combo and the
                        // other lists their handlers read are in place.
                        initActions();

                        initSmartBannersAndAdsBySubscriptions();

                    }
                    else {
                        Toast.makeText(GlobalSingleton.activity, jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                    }
                }

            } catch (JSONException e) {
                // Also reached when a required key or nested object is missing, not only when the
                // text is malformed.
                Toast.makeText(GlobalSingleton.activity, "Service temporary unavailable. Please try again Later.", Toast.LENGTH_LONG).show();
            }

        });
    }

    /**
     * Logged-out users get interstitials and banners started directly. For logged-in users, a
     * checkin POST with the stored token goes to the purchase endpoint, and banners start only if
     * the reply has status_code. Network errors and parse errors are ignored, which leaves both ad
     * types unstarted.
     */
    private void initSmartBannersAndAdsBySubscriptions () {
        if(SharedPrefsHandler.isLoggedIn(GlobalSingleton.activity)) {
            JSONObject p = new JSONObject();
            try {
                p.put("token", SharedPrefsHandler.getRemoteUserToken(GlobalSingleton.activity));
                p.put("function", "checkin");
            } catch (Exception e) {}
            RequestQueue queue_transactions = Volley.newRequestQueue(GlobalSingleton.activity);
            StringRequest checkinRequest = new StringRequest(Request.Method.POST, "https://backend.example/app/purchase_api_v1.php", response -> {
                try {
                    JSONObject result = new JSONObject(response);
                    if (result.has("status_code")) {
                        // The transactions array is stored first and then read back through
                        // getReadableTransactions, so the loop works on the saved form.
                        SharedPrefsHandler.saveUserTransactions(GlobalSingleton.activity, result.getJSONObject("user").getJSONArray("transactions").toString());

                        RemoteTransaction[] transactions = SharedPrefsHandler.getReadableTransactions(GlobalSingleton.activity);
                        for(RemoteTransaction transaction : transactions) {
                            // Only product 50 counts: an invalid one starts interstitials and a
                            // valid one sets banner_ads_disabled, which bt4 also checks to skip
                            // the rewarded video. With no product 50 transaction, neither branch
                            // runs and interstitials are not started.
                            if (transaction.productid == 50) {
                                if(!transaction.isValid()) {
                                    GlobalSingleton.activity.initInterstitialAds();
                                }
                                else {
                                    GlobalSingleton.banner_ads_disabled = true;
                                }
                            }
                        }

                        // Runs after the loop, so any change to banner_ads_disabled is already in
                        // place.
                        GlobalSingleton.activity.initBanners();
                        initBannersActivityMenu();
                    }

                } catch (JSONException e) {
                }
            }, error -> {
            }) {
                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("data", p.toString());
                    return params;
                }
            };
            queue_transactions.add(checkinRequest);
        }
        else {
            GlobalSingleton.activity.initInterstitialAds();
            GlobalSingleton.activity.initBanners();
            initBannersActivityMenu();
        }
    }

    /**
     * A second loading path that posts straight to one URL with Volley. It parses the same payload
     * but skips setRateCoveringGames and the ads provider, and calls initBannersActivityMenu
     * directly instead of going through the subscription check.
     */
    private void startDownload_OLD() {
        showLoading();
        RequestQueue queue = Volley.newRequestQueue(getActivity());
        StringRequest jsObjRequest = new StringRequest(Request.Method.POST,
                "https://backend.example/app/api_games_main.php",
                response -> {
                    hideLoading();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        if(jsonObject.has("status")) {
                            if(jsonObject.getInt("status") == 200) {
                                ArrayList<Tip> games_all = AppUtils.getMatchesFromJSONArray(jsonObject.getJSONObject("results").getJSONArray("games_all"));
                                ArrayList<Tip> games_today = AppUtils.getMatchesFromJSONArray(jsonObject.getJSONObject("results").getJSONArray("games_day"));
                                ArrayList<Tip> games_combined = AppUtils.getMatchesFromJSONArray(jsonObject.getJSONObject("results").getJSONArray("games_mixed"));

                                GlobalSingleton.getInstance().games = games_all;
                                GlobalSingleton.getInstance().games_extra = games_today;
                                GlobalSingleton.getInstance().games_combo = games_combined;

                                JSONObject settings = jsonObject.getJSONObject("results").getJSONObject("settings");

                                initSmartBanners(jsonObject.getJSONObject("results").getJSONObject("banners").getJSONArray("smart_banners"));

                                AppUtils.initPrices(settings.getJSONObject("prices").getJSONArray("store"));
                                AppUtils.initPriceMessages(settings.getJSONObject("prices"));
                                AppUpdateHelper.init(GlobalSingleton.getInstance().getActivity(), settings);
                                AppUtils.initInterstitialTimes(settings);
                                AppUtils.saveSettings(settings);

                                initActions();
                                initBannersActivityMenu();
                            }
                            else {
                                Toast.makeText(getActivity(), jsonObject.getString("message"), Toast.LENGTH_LONG).show();
                            }
                        }

                    } catch (JSONException e) {
                        // In this path the toast also appends the exception text.
                        Toast.makeText(getActivity(), "Service temporary unavailable. Please try again Later. " + e.toString(), Toast.LENGTH_LONG).show();
                    }
                }, error -> {
            // Network failures also hide the loading indicator, and the toast shows the error's
            // text.
            hideLoading();
            Toast.makeText(GlobalSingleton.getInstance().getActivity(), "Service temporary unavailable. Please try again Later. " + error.toString(), Toast.LENGTH_LONG).show();
        });


        queue.add(jsObjRequest);
    }

    /**
     * Swallows any exception thrown while building the banner, so the asynchronous callbacks that
     * call this cannot crash through it.
     */
    private void initBannersActivityMenu () {
        try {
            initBanners();
        } catch (Exception ex) {}
    }

    private void initBanners () {
        RelativeLayout container = rootView.findViewById(R.id.cont_banner);
        // Nothing can be shown before initSmartBanners has stored a map.
        if (GlobalSingleton.smartBannersMap == null)
            return;

        // The menu always uses banner id 2; get returns null when the server sent no such id, and
        // that null is passed on as it is.
        SmartBannerView.buildBannerWithSettings(GlobalSingleton.getInstance().getActivity(), GlobalSingleton.smartBannersMap.get(2), container);
    }

    /**
     * Each element is mapped to SmartBannerData with Gson and keyed by its id. An element that is
     * not an object is skipped with a stack trace, and a later element with the same id replaces
     * an earlier one. The global map is replaced whole, even when it is empty.
     */
    private void initSmartBanners (JSONArray smart_banners) {
        Gson gson = new GsonBuilder().create();
        Map<Integer, SmartBannerData> bannerMap = new HashMap<>();
        for (int i=0; i<smart_banners.length(); i++) {
            try {
                JSONObject singleJSON = smart_banners.getJSONObject(i);
                SmartBannerData bannerData = gson.fromJson(singleJSON.toString(), SmartBannerData.class);
                bannerMap.put(bannerData.id, bannerData);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        GlobalSingleton.smartBannersMap = bannerMap;
    }

    /**
     * bt1 opens VIP content; bt2 and bt3 post an AdQueryClickEvent and open game lists with banner
     * ids 3 and 6; bt4 may play a rewarded video first.
     */
    private void initActions () {
        rootView.findViewById(R.id.bt1).setOnClickListener(v -> addFragmentWithTag(new VIPContentFragment(), "vip_content", GlobalSingleton.getInstance().getActivity()));
        rootView.findViewById(R.id.bt2).setOnClickListener(v -> {
            EventBus.getDefault().post(new AdQueryClickEvent());
            GamesFragment gamesFragment = new GamesFragment();
            gamesFragment.banner_id = 3;
            gamesFragment.games = GlobalSingleton.getInstance().games;
            addFragmentWithTag(gamesFragment, "F_GAMES", GlobalSingleton.getInstance().getActivity());
        });
        rootView.findViewById(R.id.bt3).setOnClickListener(v -> {
            EventBus.getDefault().post(new AdQueryClickEvent());
            GamesFragmentSimple gamesFragmentSimple = new GamesFragmentSimple();
            gamesFragmentSimple.banner_id = 6;
            gamesFragmentSimple.games = GlobalSingleton.getInstance().games_extra;
            addFragmentWithTag(gamesFragmentSimple, "F_GAMES", GlobalSingleton.getInstance().getActivity());
        });
        rootView.findViewById(R.id.bt4).setOnClickListener(v -> {
            // "HH:mm" is zero-padded 24-hour time, so string order matches time order. For
            // example, with video_ads_delta_hour "18:00" and now "19:30", compareToIgnoreCase is
            // negative and the video is skipped.
            String currentTimeString = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
            // Skip the rewarded video when video ads don't apply, otherwise show it before opening the combo tips
            if(GlobalSingleton.getInstance().video_ads_delta_hour.compareToIgnoreCase(currentTimeString) < 0
                    || GlobalSingleton.getInstance().video_ads_enabled == 0
                    || AppUtils.isFirstDayValidated(GlobalSingleton.getInstance().games_combo)
                    || (GlobalSingleton.huawei_ads_enabled == 0 && !AppUtils.isGooglePlayServicesAvailable(getActivity()))
                    || GlobalSingleton.banner_ads_disabled) {
                continueToMixedCombo();
            }
            else {
                // Only adWasDisplayed opens the combo list; adNotLoaded and onAdDenied open
                // nothing here and return false.
                RewardedVideoWrapper.startRewardedVideo(GlobalSingleton.getInstance().getActivity(), new RewardedVideoWrapper.RewardedVideoCallbacks() {
                    @Override
                    public void adWasDisplayed() {
                        continueToMixedCombo();
                    }

                    @Override
                    public boolean adNotLoaded() {
                        return false;
                    }

                    @Override
                    public boolean onAdDenied() {
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Opens games_combo in a GamesFragment with banner id 3, oneDayHistory on and combined_odd
     * from AppUtils.formatOdd("1"). It is reached either directly or after a rewarded video has
     * been displayed.
     */
    final void continueToMixedCombo () {
        GamesFragment gamesFragment = new GamesFragment();
        gamesFragment.banner_id = 3;
        gamesFragment.games = GlobalSingleton.getInstance().games_combo;
        gamesFragment.combined_odd = AppUtils.formatOdd("1");
        gamesFragment.oneDayHistory = true;
        addFragmentWithTag(gamesFragment, "F_GAMES", GlobalSingleton.getInstance().getActivity());
    }

}
