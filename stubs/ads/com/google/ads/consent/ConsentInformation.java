package com.google.ads.consent;

import android.content.Context;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the consent library (the library is not served here). There is no consent server:
 * an update answers at once, failing without a publisher id and else with UNKNOWN, and the EEA
 * check reads the device's country.
 */
public class ConsentInformation {

    // EU members, Iceland, Liechtenstein and Norway
    private static final List<String> EEA_COUNTRIES = Arrays.asList(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE",
            "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE",
            "IS", "LI", "NO");

    private static ConsentInformation oInstance = null;

    public static synchronized ConsentInformation getInstance(Context context) {
        if (oInstance == null) {
            oInstance = new ConsentInformation();
        }
        return oInstance;
    }

    public void requestConsentInfoUpdate(String[] publisherIds, ConsentInfoUpdateListener listener) {
        if (publisherIds == null || publisherIds.length == 0) {
            listener.onFailedToUpdateConsentInfo("No publisher id given");
        } else {
            listener.onConsentInfoUpdated(ConsentStatus.UNKNOWN);
        }
    }

    public boolean isRequestLocationInEeaOrUnknown() {
        String sCountry = Locale.getDefault().getCountry();
        return sCountry.isEmpty() || EEA_COUNTRIES.contains(sCountry.toUpperCase(Locale.ROOT));
    }
}
