package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's entry point (the SDK is not served here): keeps the app id it was
 * initialized with.
 */
public class MobileAds {

    private static String sAppId = null;

    public static void initialize(Context context, String sApplicationCode) {
        sAppId = sApplicationCode;
    }

    public static String getAppId() {
        return sAppId;
    }
}
