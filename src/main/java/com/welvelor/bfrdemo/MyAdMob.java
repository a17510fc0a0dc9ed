/*
 * Shows AdMob banner and interstitial ads only after a consent check confirms the request location
 * is known and outside the EEA, using one lazily created shared instance. initACH must run first,
 * because the consent lookup reads the stored context and every static entry point posts a Message
 * to the stored UI handler. The expected order is iniAdmobConsent, then initialAdmob_AppID, then
 * initialAdmob. iniAdmobConsent sets bConsentUpdated on success. initialAdmob_AppID sets
 * bNotInEEA. initialAdmob stores the unit IDs and posts the layout message. makeLayout builds both
 * ad views and sets bIsAdmobReady, and every instance ad method checks that flag before touching
 * the views.
 */
package com.welvelor.bfrdemo;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.google.ads.consent.ConsentInfoUpdateListener;
import com.google.ads.consent.ConsentInformation;
import com.google.ads.consent.ConsentStatus;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MyAdMob {

    /**
     * Codes placed in Message.what so the UI handler can tell the requests apart.
     */
    public static final int MSG_MYADMOB_ADVIEW_LAYOUT = 200;
    public static final int MSG_MYADMOB_BANNER_SHOWHIDE = 201;
    public static final int MSG_MYADMOB_LOAD_FULLAD = 202;
    public static final int MSG_MYADMOB_SHOW_FULLAD = 203;
    public static final int MSG_INI_APPID = 204;

    /**
     * Created on the first getMyAdInstance call and reused by every static method afterwards.
     */
    private static MyAdMob myAdMobInstance = null;

    private Handler oUIHandler = null;
    private Activity activity;
    private Context context;
    private ConsentInformation consentInformation;
    /**
     * Set true only by the consent success callback; initialAdmob_AppID does nothing while it is
     * false.
     */
    private boolean bConsentUpdated = false;
    /**
     * Stays false until initialAdmob_AppID sees a known non-EEA location; makeLayout and every
     * message-posting static method return early while it is false.
     */
    private boolean bNotInEEA = false;

    /**
     * Set only at the end of makeLayout, so the instance methods that check it find adView and
     * interstitial already created.
     */
    private boolean bIsAdmobReady = false;
    public AdView adView = null;
    private InterstitialAd interstitial;
    private RelativeLayout oViewGroup = null;
    protected String myAppID = "";
    private String myPUID = "";
    private String myPUIDInt = "";
    /**
     * Cleared by pauseAds and destroyAds and set again by resumeAds; displayInterstitial refuses
     * to show while it is false.
     */
    private boolean bShowInterstitial = true;

    private MyAdMob() {

    }

    protected static MyAdMob getMyAdInstance() {
        if (myAdMobInstance == null) {
            myAdMobInstance = new MyAdMob();
        }

        return myAdMobInstance;
    }

    /**
     * Must be called before any consent or ad call, since those read context and oUIHandler
     * without checking for null.
     */
    public void initACH(Activity activity, Context context, Handler handler) {
        this.activity = activity;
        this.context = context;
        this.oUIHandler = handler;

        Log.d("GAMESTUDIO", "FightingTigerLiberal v2.6.0");
    }


    /**
     * Reads myPUID and myPUIDInt, so initialAdmob must already have stored them; does nothing
     * unless bNotInEEA is true.
     */
    public void makeLayout(RelativeLayout vg) {
        if (MyAdMob.getMyAdInstance().bNotInEEA) {
            oViewGroup = vg;

            AdSize oBannerSize = AdSize.BANNER;

            DisplayMetrics metrics = MyAdMob.getMyAdInstance().activity.getResources().getDisplayMetrics();
            // Physical size is pixels divided by dpi, e.g. 1080 px at 440 xdpi is about 2.45 in
            // and 2160 px at 440 ydpi about 4.91 in, a diagonal of about 5.49 in, which selects
            // BANNER.
            double widthInches = metrics.widthPixels / metrics.xdpi;
            double heightInches = metrics.heightPixels / metrics.ydpi;
            double diagonalInches = Math.sqrt(
                    Math.pow(widthInches, 2) + Math.pow(heightInches, 2));
            if (diagonalInches > 8) {
                // 728 x 90, Leaderboard tablet banner ad
                oBannerSize = AdSize.LEADERBOARD;
            } else if (diagonalInches > 6) {
                // 468 x 60, Full-size mobile banner ad
                oBannerSize = AdSize.FULL_BANNER;
            } else {
                //  320 x 50, Mobile phone banner ad
                oBannerSize = AdSize.BANNER;
            }

            MyAdMob.getMyAdInstance().adView = new AdView(MyAdMob.getMyAdInstance().context);
            MyAdMob.getMyAdInstance().adView.setAdUnitId(MyAdMob.getMyAdInstance().myPUID);
            MyAdMob.getMyAdInstance().adView.setAdSize(oBannerSize);
            // set adview can be transparent
            MyAdMob.getMyAdInstance().adView.setBackgroundColor(Color.TRANSPARENT);

            // Full width and bottom-aligned, so the banner sits along the bottom edge of the given
            // layout.
            LayoutParams adParams = new LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            MyAdMob.getMyAdInstance().oViewGroup.addView(
                    MyAdMob.getMyAdInstance().adView,
                    adParams);

            MyAdMob.getMyAdInstance().interstitial = new InterstitialAd(MyAdMob.getMyAdInstance().context);
            MyAdMob.getMyAdInstance().interstitial.setAdUnitId(MyAdMob.getMyAdInstance().myPUIDInt);

            // Set only after both ad objects exist, which unlocks all the guarded instance
            // methods.
            bIsAdmobReady = true;

            // Starts the first interstitial load immediately, so one may already be loaded by the
            // first show request.
            loadInterstitials();
        }
    }

    public void loadInterstitials() {
        if (bIsAdmobReady) {
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            MyAdMob.getMyAdInstance().interstitial.loadAd(adRequest);
        }
    }

    public void displayInterstitial() {
        if (bIsAdmobReady) {
            // Shows nothing if no ad has finished loading yet or if ads are paused; no retry or
            // load is started here.
            if (MyAdMob.getMyAdInstance().interstitial.isLoaded() && MyAdMob.getMyAdInstance().bShowInterstitial) {
                MyAdMob.getMyAdInstance().interstitial.show();
            }
        }
    }

    /**
     * Only changes visibility; the loaded banner is kept and shown again by showAds.
     */
    public void hideAds() {
        if (bIsAdmobReady) {
            if (MyAdMob.getMyAdInstance().adView != null) {
                MyAdMob.getMyAdInstance().adView.setVisibility(View.INVISIBLE);
            }
        }
    }

    public void resumeAds() {
        if (bIsAdmobReady) {
            MyAdMob.getMyAdInstance().bShowInterstitial = true;
            if (MyAdMob.getMyAdInstance().adView != null) {
                MyAdMob.getMyAdInstance().adView.resume();
            }
        }
    }

    public void pauseAds() {
        if (bIsAdmobReady) {
            MyAdMob.getMyAdInstance().bShowInterstitial = false;
            if (MyAdMob.getMyAdInstance().adView != null) {
                MyAdMob.getMyAdInstance().adView.pause();
            }
        }
    }

    public void destroyAds() {
        if (bIsAdmobReady) {
            MyAdMob.getMyAdInstance().bShowInterstitial = false;
            if (MyAdMob.getMyAdInstance().adView != null) {
                MyAdMob.getMyAdInstance().adView.destroy();
            }
        }
    }

    /**
     * Each call requests a fresh banner and brings it to the front so it draws above the other
     * children of oViewGroup.
     */
    public void showAds() {
        if (bIsAdmobReady) {
            MyAdMob.getMyAdInstance().adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            MyAdMob.getMyAdInstance().adView.loadAd(adRequest);
            MyAdMob.getMyAdInstance().adView.bringToFront();
        }
    }


    /**
     * On success the listener marks consent as updated and tells native code through
     * onConsentUpdated(true). On failure the flag stays false, so the later initialisation calls
     * do nothing.
     */
    public static void iniAdmobConsent(String json) {
        MyAdMob.getMyAdInstance().consentInformation =
                ConsentInformation.getInstance(MyAdMob.getMyAdInstance().context);
        String[] publisherIds = {"pub-0000000000000000"};
        MyAdMob.getMyAdInstance().consentInformation.requestConsentInfoUpdate(publisherIds, new ConsentInfoUpdateListener() {
            @Override
            public void onConsentInfoUpdated(ConsentStatus consentStatus) {
                // User's consent status successfully updated.
                MyAdMob.getMyAdInstance().bConsentUpdated = true;
                onConsentUpdated(true);
            }

            @Override
            public void onFailedToUpdateConsentInfo(String errorDescription) {
                // User's consent status failed to update.
                MyAdMob.getMyAdInstance().bConsentUpdated = false;
            }
        });
    }


    /**
     * Needs a successful consent update first. An EEA or unknown location keeps ads disabled;
     * otherwise the argument is stored as myAppID and MSG_INI_APPID is posted.
     */
    public static void initialAdmob_AppID(String json) {
        if (MyAdMob.getMyAdInstance().bConsentUpdated) {
            if (MyAdMob.getMyAdInstance().consentInformation.isRequestLocationInEeaOrUnknown()) {
                MyAdMob.getMyAdInstance().bNotInEEA = false;
            } else {
                MyAdMob.getMyAdInstance().bNotInEEA = true;
                MyAdMob.getMyAdInstance().myAppID = json;
                Message msg = new Message();
                msg.what = MyAdMob.MSG_INI_APPID;
                msg.obj = null;
                MyAdMob.getMyAdInstance().oUIHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Expects the banner and interstitial unit IDs joined by an underscore, e.g. "a_b" gives
     * myPUID "a" and myPUIDInt "b". Input with no underscore throws ArrayIndexOutOfBoundsException
     * at splitInfos[1].
     */
    public static void initialAdmob(String json) {
        if (MyAdMob.getMyAdInstance().bNotInEEA) {
            // placement id for admob ads
            String[] splitInfos = json.split("_");
            MyAdMob.getMyAdInstance().myPUID = splitInfos[0];
            MyAdMob.getMyAdInstance().myPUIDInt = splitInfos[1];
            Message msg = new Message();
            msg.what = MyAdMob.MSG_MYADMOB_ADVIEW_LAYOUT;
            msg.obj = null;
            MyAdMob.getMyAdInstance().oUIHandler.sendMessage(msg);
        }
    }

    /**
     * Implemented in native code and invoked only from the consent success callback.
     */
    public static native void onConsentUpdated(boolean bConsentUpdated);

    /**
     * The requested visibility travels in arg1 as View.VISIBLE or View.INVISIBLE.
     */
    public static void bannerShowHide(boolean bShow) {
        if (MyAdMob.getMyAdInstance().bNotInEEA) {
            Message msg = new Message();
            if (bShow) {
                msg.what = MyAdMob.MSG_MYADMOB_BANNER_SHOWHIDE;
                msg.obj = null;
                msg.arg1 = View.VISIBLE;
            } else {
                msg.what = MyAdMob.MSG_MYADMOB_BANNER_SHOWHIDE;
                msg.obj = null;
                msg.arg1 = View.INVISIBLE;
            }
            MyAdMob.getMyAdInstance().oUIHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the interstitial load request; the boolean argument does not affect the message.
     */
    public static void fullAdLoad(boolean bNull) {
        if (MyAdMob.getMyAdInstance().bNotInEEA) {
            Message msg = new Message();
            msg.what = MyAdMob.MSG_MYADMOB_LOAD_FULLAD;
            msg.obj = null;
            MyAdMob.getMyAdInstance().oUIHandler.sendMessage(msg);
        }
    }

    /**
     * Posts the interstitial show request when ads are enabled.
     */
    public static void fullAdShow(boolean bNull) {
        if (MyAdMob.getMyAdInstance().bNotInEEA) {
            Message msg = new Message();
            msg.what = MyAdMob.MSG_MYADMOB_SHOW_FULLAD;
            msg.obj = null;
            MyAdMob.getMyAdInstance().oUIHandler.sendMessage(msg);
        }
    }
}
