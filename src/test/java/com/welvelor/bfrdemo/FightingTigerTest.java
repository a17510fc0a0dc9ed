package com.welvelor.bfrdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FightingTigerTest {

    private static final String[] PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.INTERNET", "android.permission.READ_PHONE_STATE"};

    private static ActivityController<FightingTiger> launch(String... permissions) {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return Robolectric.buildActivity(FightingTiger.class).setup();
    }

    private static ShadowS3DRenderer engine(FightingTiger oActivity) {
        return Shadow.extract(oActivity.oRenderer);
    }

    /** Drives the GL callbacks as the GL thread would, then runs the UI messages. */
    private static void drawFrames(FightingTiger oActivity, int iFrames) {
        oActivity.oRenderer.onSurfaceCreated(null, null);
        oActivity.oRenderer.onSurfaceChanged(null, 800, 480);
        for (int i = 0; i < iFrames; i++) {
            oActivity.oRenderer.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launchHandsTheEngineItsDetailsAndTheFirstFrameHidesTheSplash() throws Exception {
        FightingTiger oActivity = launch(PERMISSIONS).get();
        ShadowS3DRenderer oEngine = engine(oActivity);

        assertEquals(Globals.iNativeScreenOrientation, oActivity.getRequestedOrientation());
        assertEquals(Build.MODEL, oEngine.sDeviceModel);
        assertEquals(Build.VERSION.RELEASE, oEngine.sSystemVersion);
        assertEquals(Locale.getDefault().toString(), oEngine.sSystemLanguage);
        for (String sDir : new String[]{oEngine.sDataDir, oEngine.sTempDir, oEngine.sWriteDir}) {
            assertEquals(Globals.sApplicationName, new File(sDir).getName());
            assertTrue(new File(sDir).isDirectory());
        }
        assertNotNull(oEngine.oPackFD);
        assertEquals(oActivity.getAssets().open("FightingTiger.stk").available(), oEngine.iPackLength);
        assertEquals("Default", oEngine.aCameraDeviceNames[0]);
        assertNotNull(oEngine.bLocationSupport);
        assertNotNull(oEngine.bHeadingSupport);
        assertNotNull(oEngine.sDeviceIPAddress);
        assertNotNull(oEngine.sDeviceUUID);
        assertEquals(View.VISIBLE, oActivity.oSplashView.getVisibility());

        drawFrames(oActivity, 2);

        assertTrue(oEngine.bSurfaceCreated);
        assertEquals(800, oEngine.iSurfaceWidth);
        assertTrue(oEngine.bInitialized);
        assertEquals(2, oEngine.iFrames);
        assertEquals(View.GONE, oActivity.oSplashView.getVisibility());
    }

    @Test
    public void withoutPermissionsLocationIpAndUuidStayUnset() {
        ShadowS3DRenderer oEngine = engine(launch().get());

        assertNull(oEngine.bLocationSupport);
        assertNull(oEngine.sDeviceIPAddress);
        assertNull(oEngine.sDeviceUUID);
        assertNotNull(oEngine.bHeadingSupport);
    }

    @Test
    public void aFalseFrameFromTheEngineFinishesTheActivity() {
        FightingTiger oActivity = launch().get();
        drawFrames(oActivity, 1);
        oActivity.oRenderer.onKeyEvent(KeyEvent.KEYCODE_BACK, 0, true);
        assertFalse(oActivity.isFinishing());

        oActivity.oRenderer.onDrawFrame(null);

        assertTrue(oActivity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngineAndInputIsDroppedWhilePaused() {
        ActivityController<FightingTiger> oController = launch();
        FightingTiger oActivity = oController.get();
        ShadowS3DRenderer oEngine = engine(oActivity);
        drawFrames(oActivity, 1);

        oController.pause();
        assertTrue(oEngine.bPaused);
        oActivity.oRenderer.onDrawFrame(null);
        oActivity.oRenderer.onKeyEvent(KeyEvent.KEYCODE_A, 'a', true);
        assertEquals(1, oEngine.iFrames);
        assertEquals(0, oEngine.iLastKeyDown);

        oController.stop().restart().start().resume();
        assertFalse(oEngine.bPaused);
        oActivity.oRenderer.onDrawFrame(null);
        assertTrue(oActivity.oUIHandler.hasMessages(3));

        oController.pause().stop().destroy();
        assertFalse(oEngine.bInitialized);
    }

    @Test
    public void deviceIpIsANonLoopbackAddressOfThisMachineOrEmptyWhenThereIsNone() throws Exception {
        String sIP = engine(launch("android.permission.INTERNET").get()).sDeviceIPAddress;
        if (sIP.isEmpty()) {
            for (NetworkInterface oFace : java.util.Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress oAddr : java.util.Collections.list(oFace.getInetAddresses())) {
                    assertTrue(oAddr.isLoopbackAddress());
                }
            }
        } else {
            InetAddress oAddr = InetAddress.getByName(sIP);
            assertFalse(oAddr.isLoopbackAddress());
            assertNotNull(NetworkInterface.getByInetAddress(oAddr));
        }
    }

    @Test
    public void deviceUuidComesFromAndroidIdAndIsStoredOnce() {
        Context oContext = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        String sUUID = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes()).toString();
        assertEquals(sUUID, engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID);
        Settings.Secure.putString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0e0d0c0b0a0908");
        assertEquals(sUUID, engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID);
    }

    @Test
    public void deviceUuidIsRandomForTheKnownBadAndroidIdAndKeptOnLaterLaunches() {
        Context oContext = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String sUUID = engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID;
        assertEquals(sUUID, UUID.fromString(sUUID).toString());
        assertFalse(sUUID.equals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString()));
        assertEquals(sUUID, engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID);
        assertEquals(sUUID, oContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
    }
}
