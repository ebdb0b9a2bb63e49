// Stand-in for the ads consent SDK (not served): the consent choices the app records.
package com.google.ads.consent;

public enum ConsentStatus {
    PERSONALIZED, NON_PERSONALIZED, UNKNOWN
}
