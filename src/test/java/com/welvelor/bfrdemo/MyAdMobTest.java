/*
 * Tests that call MyAdMob's static entry points as the engine would, then idle the main looper so
 * the activity's handler runs the posted messages. They check the consent and EEA gate before
 * MobileAds starts, banner size and placement per screen, show and hide, and interstitial load and
 * show. They also check that ads pause, resume and are destroyed with the activity. Each launch
 * clears MyAdMob's singleton and the consent flag by reflection and sets the screen qualifiers
 * first.
 */
package com.welvelor.bfrdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.Locale;

/**
 * The engine's ad calls, made through MyAdMob's static entry points, and the activity's handler.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAdMobTest {

    /** Launches the game with a new MyAdMob, as a new process would, on the given screen. */
    private static ActivityController<FightingTiger> launch(String sQualifiers) throws Exception {
        // Clears the private static singleton so each launch starts with a fresh MyAdMob.
        Field oInstance = MyAdMob.class.getDeclaredField("myAdMobInstance");
        oInstance.setAccessible(true);
        oInstance.set(null, null);
        ShadowMyAdMob.bConsentUpdated = null;
        // Set before building, so the activity sees that screen.
        RuntimeEnvironment.setQualifiers(sQualifiers);
        return Robolectric.buildActivity(FightingTiger.class).setup();
    }

    /** Launches outside the EEA and makes the engine's calls up to the ad layout. */
    private static ActivityController<FightingTiger> launchWithAds(String sQualifiers) throws Exception {
        ActivityController<FightingTiger> oController = launch(sQualifiers);
        // ConsentInformation's EEA check reads the default locale's country. US is not in its
        // list, so ads may start.
        Locale.setDefault(Locale.US);
        MyAdMob.iniAdmobConsent("");
        MyAdMob.initialAdmob_AppID("app-us");
        // The argument is split into unit ids: "banner_interstitial" gives the banner "banner" and
        // the interstitial "interstitial".
        MyAdMob.initialAdmob("banner_interstitial");
        shadowOf(Looper.getMainLooper()).idle();
        return oController;
    }

    private static InterstitialAd interstitial() throws Exception {
        // The interstitial is private, so it is read by reflection.
        Field oInterstitial = MyAdMob.class.getDeclaredField("interstitial");
        oInterstitial.setAccessible(true);
        return (InterstitialAd) oInterstitial.get(MyAdMob.getMyAdInstance());
    }

    @Test
    public void consentThenAppIdOutsideTheEeaInitializesMobileAds() throws Exception {
        launchWithAds("mdpi");

        assertEquals(Boolean.TRUE, ShadowMyAdMob.bConsentUpdated);
        assertEquals("app-us", MobileAds.getAppId());
    }

    @Test
    public void beforeConsentOrInsideTheEeaNoAdsFollow() throws Exception {
        launch("mdpi");
        Locale.setDefault(Locale.US);
        // Ignored, since consent has not been requested yet.
        MyAdMob.initialAdmob_AppID("app-early");
        // Germany is in the EEA list, so everything that follows is held back.
        Locale.setDefault(Locale.GERMANY);
        MyAdMob.iniAdmobConsent("");
        MyAdMob.initialAdmob_AppID("app-de");
        MyAdMob.initialAdmob("banner_interstitial");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Boolean.TRUE, ShadowMyAdMob.bConsentUpdated);
        assertNotEquals("app-early", MobileAds.getAppId());
        assertNotEquals("app-de", MobileAds.getAppId());
        assertNull(MyAdMob.getMyAdInstance().adView);
    }

    @Test
    public void theBannerIsSizedByTheScreenDiagonalAndPinnedToTheBottom() throws Exception {
        // Diagonals of about 577, 1132 and 1509 dp pick the three sizes in order.
        String[] aScreens = {"w480dp-h320dp-mdpi", "w960dp-h600dp-mdpi", "w1280dp-h800dp-mdpi"};
        AdSize[] aSizes = {AdSize.BANNER, AdSize.FULL_BANNER, AdSize.LEADERBOARD};
        for (int i = 0; i < aScreens.length; i++) {
            FightingTiger oActivity = launchWithAds(aScreens[i]).get();
            AdView oBanner = MyAdMob.getMyAdInstance().adView;

            assertSame(aScreens[i], aSizes[i], oBanner.getAdSize());
            assertEquals("banner", oBanner.getAdUnitId());
            assertSame(oActivity.oLayout, oBanner.getParent());
            // The banner sits in the activity's layout, aligned to the bottom.
            assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) oBanner.getLayoutParams())
                    .getRule(RelativeLayout.ALIGN_PARENT_BOTTOM));
            assertEquals("interstitial", interstitial().getAdUnitId());
            assertTrue(interstitial().isLoaded());
        }
        // "banner" has no second part, so reading the interstitial id runs off the split array.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> MyAdMob.initialAdmob("banner"));
    }

    @Test
    public void theBannerShowsLoadedInFrontAndHides() throws Exception {
        FightingTiger oActivity = launchWithAds("mdpi").get();
        AdView oBanner = MyAdMob.getMyAdInstance().adView;

        MyAdMob.bannerShowHide(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, oBanner.getVisibility());
        assertNotNull(oBanner.getLoadedRequest());
        // Showing loads a request and moves the banner to the last child, drawn in front.
        assertSame(oBanner, oActivity.oLayout.getChildAt(oActivity.oLayout.getChildCount() - 1));

        MyAdMob.bannerShowHide(false);
        shadowOf(Looper.getMainLooper()).idle();
        // Hiding uses INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, oBanner.getVisibility());
    }

    @Test
    public void theInterstitialShowsWhenLoadedAndNotWhileTheAdsArePaused() throws Exception {
        ActivityController<FightingTiger> oController = launchWithAds("mdpi");
        AdView oBanner = MyAdMob.getMyAdInstance().adView;

        MyAdMob.fullAdShow(true);
        shadowOf(Looper.getMainLooper()).idle();
        // The interstitial loaded at launch is shown, after which it no longer counts as loaded.
        assertFalse(interstitial().isLoaded());
        MyAdMob.fullAdLoad(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(interstitial().isLoaded());

        oController.pause();
        assertTrue(oBanner.isPaused());
        MyAdMob.fullAdShow(true);
        shadowOf(Looper.getMainLooper()).idle();
        // While paused the show request is ignored, so the reloaded interstitial stays loaded.
        assertTrue(interstitial().isLoaded());

        oController.resume();
        assertFalse(oBanner.isPaused());
        oController.pause().stop().destroy();
        // Destroying the activity destroys the banner.
        assertTrue(oBanner.isDestroyed());
    }
}
