package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's banner sizes (the SDK is not served here), in dp.
 */
public final class AdSize {

    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize FULL_BANNER = new AdSize(468, 60);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    private final int iWidth;
    private final int iHeight;

    public AdSize(int iWidth, int iHeight) {
        this.iWidth = iWidth;
        this.iHeight = iHeight;
    }

    @Override
    public String toString() {
        return iWidth + "x" + iHeight;
    }
}
