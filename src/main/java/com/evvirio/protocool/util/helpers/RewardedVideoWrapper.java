/*
 * Initializes Unity Ads and at once shows the "Rewarded_Android" placement, turning the show
 * listener's outcomes into the caller's callbacks. A full watch calls adWasDisplayed. An early
 * close or a failed show goes to the caller first, and the wrapper shows its own toast only when
 * that callback returns false.
 */
package com.evvirio.protocool.util.helpers;

import android.widget.Toast;

import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.ui.base.BaseActivity;
import com.unity3d.ads.UnityAds;

public class RewardedVideoWrapper {

    /**
     * adNotLoaded and onAdDenied return true when the caller has told the user itself; on false the
     * wrapper shows its own message.
     */
    public interface RewardedVideoCallbacks {
        void adWasDisplayed();

        boolean adNotLoaded();

        boolean onAdDenied();
    }

    public static void startRewardedVideo(BaseActivity activity, RewardedVideoCallbacks callbacks) {
        // Initialization runs on every call, and show is issued right after it in the same call.
        UnityAds.initialize(activity, GlobalSingleton.unityGameID, GlobalSingleton.getUnityTestMode());
        UnityAds.show(activity, "Rewarded_Android", new UnityAds.IUnityAdsShowListener() {
            @Override
            public void onUnityAdsShowComplete(String placementId, boolean watchedToEnd) {
                // Only a video watched to its end grants the reward; closing early goes to
                // onAdDenied.
                if (watchedToEnd)
                    callbacks.adWasDisplayed();
                else if (!callbacks.onAdDenied())
                    Toast.makeText(activity, "Watch the whole video to unlock this content.", Toast.LENGTH_LONG).show();
            }

            @Override
            public void onUnityAdsShowFailure(String placementId, String message) {
                // Covers any reason the ad could not be shown, including none being loaded.
                if (!callbacks.adNotLoaded())
                    Toast.makeText(activity, "No video available right now. Please try again later.", Toast.LENGTH_LONG).show();
            }
        });
    }
}
