package com.welvelor.bfrdemo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native game engine's consent callback (the engine library is not available
 * here): keeps the last value MyAdMob gave it, null before any.
 */
@Implements(MyAdMob.class)
public class ShadowMyAdMob {

    public static Boolean bConsentUpdated = null;

    @Implementation
    protected static void onConsentUpdated(boolean bConsentUpdated) {
        ShadowMyAdMob.bConsentUpdated = bConsentUpdated;
    }
}
