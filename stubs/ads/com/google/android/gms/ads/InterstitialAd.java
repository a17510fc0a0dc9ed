package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the ad SDK's interstitial (the SDK is not served here): loaded once a request is
 * loaded, and no longer loaded once shown. It shows nothing.
 */
public class InterstitialAd {

    private String sAdUnitId;
    private boolean bLoaded = false;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String sAdUnitId) {
        this.sAdUnitId = sAdUnitId;
    }

    public String getAdUnitId() {
        return sAdUnitId;
    }

    public void loadAd(AdRequest oRequest) {
        bLoaded = true;
    }

    public boolean isLoaded() {
        return bLoaded;
    }

    public void show() {
        bLoaded = false;
    }
}
