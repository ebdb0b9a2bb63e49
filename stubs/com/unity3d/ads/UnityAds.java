// Stand-in for the Unity Ads SDK (an ad network is not rebuilt here). It shows nothing and reports
// each ad as shown and watched to the end at once, so the code after an ad runs. Only a test's own
// call to setAdAvailable(false) makes it have no ad.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;

public final class UnityAds {

    public interface IUnityAdsShowListener {
        void onUnityAdsShowComplete(String placementId, boolean watchedToEnd);

        void onUnityAdsShowFailure(String placementId, String message);
    }

    private static String gameId;
    private static boolean adAvailable = true;
    private static int adsShown = 0;

    private UnityAds() {
    }

    /** Test hook. */
    public static void setAdAvailable(boolean available) {
        adAvailable = available;
    }

    public static int getAdsShown() {
        return adsShown;
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        UnityAds.gameId = gameId;
    }

    public static void show(Activity activity, String placementId, IUnityAdsShowListener listener) {
        if (gameId == null || !adAvailable) {
            listener.onUnityAdsShowFailure(placementId, "No ad available");
            return;
        }
        adsShown++;
        listener.onUnityAdsShowComplete(placementId, true);
    }
}
