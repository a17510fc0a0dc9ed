package com.google.ads.consent;

/**
 * Stand-in for the consent library's update callback (the library is not served here).
 */
public interface ConsentInfoUpdateListener {

    void onConsentInfoUpdated(ConsentStatus consentStatus);

    void onFailedToUpdateConsentInfo(String reason);
}
