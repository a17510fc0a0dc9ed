package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad SDK's banner view (the SDK is not served here): an empty view that keeps its
 * unit id, size and last loaded request, and whether it is paused or destroyed. It shows no ad.
 */
public class AdView extends View {

    private String sAdUnitId;
    private AdSize oAdSize;
    private AdRequest oLoadedRequest;
    private boolean bPaused = false;
    private boolean bDestroyed = false;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String sAdUnitId) {
        this.sAdUnitId = sAdUnitId;
    }

    public String getAdUnitId() {
        return sAdUnitId;
    }

    public void setAdSize(AdSize oAdSize) {
        this.oAdSize = oAdSize;
    }

    public AdSize getAdSize() {
        return oAdSize;
    }

    public void loadAd(AdRequest oRequest) {
        oLoadedRequest = oRequest;
    }

    public AdRequest getLoadedRequest() {
        return oLoadedRequest;
    }

    public void pause() {
        bPaused = true;
    }

    public void resume() {
        bPaused = false;
    }

    public boolean isPaused() {
        return bPaused;
    }

    public void destroy() {
        bDestroyed = true;
    }

    public boolean isDestroyed() {
        return bDestroyed;
    }
}
