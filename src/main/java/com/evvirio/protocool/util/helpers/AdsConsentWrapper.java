/*
 * Decides whether the ad consent screen must be shown, then records the user's choice. A persisted
 * int keyed by "consent" plus the package name gates the screen. updateConsent pushes the choice
 * to the consent SDK and stores a matching npa value.
 */
package com.evvirio.protocool.util.helpers;

import android.content.Context;

import com.evvirio.protocool.ui.ConsentFragment;
import com.evvirio.protocool.util.singleton.GlobalSingleton;
import com.evvirio.protocool.util.ui.base.BaseActivity;
import com.google.ads.consent.ConsentForm;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;

public class AdsConsentWrapper {

    private static ConsentForm form;

    public interface AdsConsentWrapperResponse {
        void onAdsConsentWasSaved();
    }

    public static void initAdsConsent(BaseActivity act, String publisherId, final AdsConsentWrapperResponse response) {
        // A stored 0 adds ConsentFragment and hands it the callback to call later. Any other value
        // calls back at once, with no UI.
        if (GlobalSingleton.getIntPersistant("consent" + act.getPackageName(), act)  == 0) {
            ConsentFragment cf = new ConsentFragment();
            cf.listeners = response;
            act.addFragmentWithTag(cf, "FRAGMENT_CONSENT");

        } else {
            response.onAdsConsentWasSaved();
        }
    }


    public static void updateConsent(ConsentStatus consentStatus, Context act) {
        // Only NON_PERSONALIZED maps to non-personalized ads. Every other status, UNKNOWN
        // included, is saved as PERSONALIZED with npa "0".
        if (consentStatus == ConsentStatus.NON_PERSONALIZED) {
            ConsentInformation.getInstance(act).setConsentStatus(ConsentStatus.NON_PERSONALIZED);
            GlobalSingleton.setStringPersistant("1", "npa", act);

        } else {
            ConsentInformation.getInstance(act).setConsentStatus(ConsentStatus.PERSONALIZED);
            GlobalSingleton.setStringPersistant("0", "npa", act);
        }
    }

}
