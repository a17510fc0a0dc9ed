package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's ad request (the SDK is not served here): a request with no options.
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
