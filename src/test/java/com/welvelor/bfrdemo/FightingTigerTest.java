/*
 * Robolectric tests that launch the activity with chosen permissions and read, from the renderer's
 * shadow, what the engine was given. They cover launch details, splash hiding, lifecycle, device
 * IP and UUID, touch, keys, sensors, location, and camera or overlay calls. launch, engine and
 * drawFrames are shared with other test classes. drawFrames stands in for the GL thread and then
 * idles the main looper, so messages the renderer posted, such as 3, are handled before
 * assertions.
 */
package com.welvelor.bfrdemo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class FightingTigerTest {

    /**
     * The location pair is what onResume checks for updates. The other two match the IP and UUID
     * tests, whose counterparts without them expect null.
     */
    static final String[] PERMISSIONS = {
            "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
            "android.permission.INTERNET", "android.permission.READ_PHONE_STATE"};

    static ActivityController<FightingTiger> launch(String... permissions) {
        // Granted before the activity is built, so the permission checks in onCreate and onResume
        // already see them. setup runs create, start and resume.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        return Robolectric.buildActivity(FightingTiger.class).setup();
    }

    private static LocationManager locationManager() {
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    private static SensorManager sensorManager() {
        return (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * 48.5, 9.25 and 300 are exact in float, so the narrowed values can be compared with delta 0.
     */
    private static Location location() {
        Location oLocation = new Location(LocationManager.GPS_PROVIDER);
        oLocation.setLatitude(48.5);
        oLocation.setLongitude(9.25);
        oLocation.setAltitude(300);
        return oLocation;
    }

    /** A touch event with a pointer at each x, y pair, all pressed. */
    private static MotionEvent touch(int iAction, float... aXY) {
        // One pointer per x, y pair, so an odd trailing value is ignored. Pointer ids run from 0.
        MotionEvent.PointerProperties[] aProperties = new MotionEvent.PointerProperties[aXY.length / 2];
        MotionEvent.PointerCoords[] aCoords = new MotionEvent.PointerCoords[aXY.length / 2];
        for (int i = 0; i < aXY.length / 2; i++) {
            aProperties[i] = new MotionEvent.PointerProperties();
            aProperties[i].id = i;
            aCoords[i] = new MotionEvent.PointerCoords();
            aCoords[i].x = aXY[i * 2];
            aCoords[i].y = aXY[i * 2 + 1];
            aCoords[i].pressure = 1;
        }
        // Down and event times are 0, precisions are 1, and meta state, device, edge flags, source
        // and flags are all 0.
        return MotionEvent.obtain(0, 0, iAction, aXY.length / 2, aProperties, aCoords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    static ShadowS3DRenderer engine(FightingTiger oActivity) {
        // The shadow attached to the activity's renderer holds what the engine received.
        return Shadow.extract(oActivity.oRenderer);
    }

    /** Drives the GL callbacks as the GL thread would, then runs the UI messages. */
    static void drawFrames(FightingTiger oActivity, int iFrames) {
        oActivity.oRenderer.onSurfaceCreated(null, null);
        // An 800 by 480 surface. The tests check the width.
        oActivity.oRenderer.onSurfaceChanged(null, 800, 480);
        for (int i = 0; i < iFrames; i++) {
            oActivity.oRenderer.onDrawFrame(null);
        }
        // Runs the messages the frames posted to the UI handler, such as the one that hides the
        // splash.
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
        // The pack length passed to the engine equals the byte count of the asset stream.
        assertEquals(oActivity.getAssets().open("FightingTiger.stk").available(), oEngine.iPackLength);
        assertEquals("Default", oEngine.aCameraDeviceNames[0]);
        // The splash is still up before any frame is drawn.
        assertEquals(View.VISIBLE, oActivity.oSplashView.getVisibility());

        drawFrames(oActivity, 2);

        assertTrue(oEngine.bSurfaceCreated);
        assertEquals(800, oEngine.iSurfaceWidth);
        assertTrue(oEngine.bInitialized);
        assertEquals(2, oEngine.iFrames);
        // After two frames and an idle looper, message 3 has run and the splash is gone.
        assertEquals(View.GONE, oActivity.oSplashView.getVisibility());
    }

    @Test
    public void withoutPermissionsLocationIpAndUuidStayUnset() {
        // Launched with no permissions.
        ShadowS3DRenderer oEngine = engine(launch().get());
        shadowOf(locationManager()).simulateLocation(location());
        shadowOf(Looper.getMainLooper()).idle();

        // Location never reaches the engine, since onResume did not register for updates, and the
        // support flag was never reported.
        assertNull(oEngine.aLocation);
        assertNull(oEngine.bLocationSupport);
        assertNull(oEngine.sDeviceIPAddress);
        assertNull(oEngine.sDeviceUUID);
    }

    @Test
    public void aFalseFrameFromTheEngineFinishesTheActivity() {
        FightingTiger oActivity = launch().get();
        drawFrames(oActivity, 1);
        // Back goes to the engine and does not finish the activity by itself.
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(oActivity.isFinishing());

        // This frame, per the test name, returns false, and only then does the activity finish.
        oActivity.oRenderer.onDrawFrame(null);

        assertTrue(oActivity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheEngine() {
        ActivityController<FightingTiger> oController = launch();
        FightingTiger oActivity = oController.get();
        ShadowS3DRenderer oEngine = engine(oActivity);
        drawFrames(oActivity, 1);

        oController.pause();
        assertTrue(oEngine.bPaused);
        // While paused a frame is not counted, so the count stays at the 1 from drawFrames.
        oActivity.oRenderer.onDrawFrame(null);
        assertEquals(1, oEngine.iFrames);

        oController.stop().restart().start().resume();
        assertFalse(oEngine.bPaused);
        oActivity.oRenderer.onDrawFrame(null);
        // The looper is not idled, so message 3 posted by the first frame after resuming is still
        // pending.
        assertTrue(oActivity.oUIHandler.hasMessages(3));

        oController.pause().stop().destroy();
        // Destroy shuts the engine down and clears its initialised state.
        assertFalse(oEngine.bInitialized);
    }

    @Test
    public void deviceIpIsANonLoopbackAddressOfThisMachineOrEmptyWhenThereIsNone() throws Exception {
        // The result depends on the machine running the test: either no non-loopback address
        // exists, or the one passed must belong to a local interface.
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
        // A name-based UUID from the ANDROID_ID bytes is what the engine should get.
        String sUUID = UUID.nameUUIDFromBytes("a1b2c3d4e5f60718".getBytes()).toString();
        assertEquals(sUUID, engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID);
        // Changing ANDROID_ID does not change a later launch's UUID, so the first one was stored.
        Settings.Secure.putString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID, "0f0e0d0c0b0a0908");
        assertEquals(sUUID, engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID);
    }

    @Test
    public void deviceUuidIsRandomForTheKnownBadAndroidIdAndKeptOnLaterLaunches() {
        Context oContext = RuntimeEnvironment.getApplication();
        // For this ANDROID_ID the name-based UUID is not used.
        Settings.Secure.putString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        String sUUID = engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID;
        // A round trip through UUID.fromString proves the value is a well-formed UUID string.
        assertEquals(sUUID, UUID.fromString(sUUID).toString());
        assertFalse(sUUID.equals(UUID.nameUUIDFromBytes("9774d56d682e549c".getBytes()).toString()));
        assertEquals(sUUID, engine(launch("android.permission.READ_PHONE_STATE").get()).sDeviceUUID);
        // It is stored in the "device_id.xml" preferences under "device_id" and is the same on the
        // next launch.
        assertEquals(sUUID, oContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE).getString("device_id", null));
    }

    @Test
    public void aSingleTouchDrivesTheMouseAndLiftingItReleasesEveryTouch() {
        FightingTiger oActivity = launch().get();
        ShadowS3DRenderer oEngine = engine(oActivity);

        oActivity.oGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        assertTrue(oEngine.bMouseDown);
        // Only the first touch slot is pressed.
        assertArrayEquals(new int[]{1, 0, 0, 0, 0}, oEngine.aTouchPressed);
        oActivity.oGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 30, 40));
        assertEquals(30, oEngine.fMouseX, 0);
        assertEquals(40, oEngine.aTouchY[0], 0);
        oActivity.oGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 30, 40));
        assertFalse(oEngine.bMouseDown);
        // Up releases all five slots, not just the first.
        assertArrayEquals(new int[5], oEngine.aTouchPressed);
    }

    @Test
    public void ofSeveralFingersTheOneLiftedIsReleasedAndTheOthersStay() {
        FightingTiger oActivity = launch().get();
        ShadowS3DRenderer oEngine = engine(oActivity);

        // ACTION_POINTER_UP is 6 and the pointer index sits from bit 8, so the action is 6 | 256 =
        // 262, lifting pointer 1 of three.
        oActivity.oGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP
                | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 10, 20, 50, 60, 90, 100));

        // Pointer 1 is released and pointers 0 and 2 stay pressed.
        assertArrayEquals(new int[]{1, 0, 1, 0, 0}, oEngine.aTouchPressed);
        // The positions are still recorded for all three pointers, and the unused slots stay 0.
        assertArrayEquals(new float[]{10, 50, 90, 0, 0}, oEngine.aTouchX, 0);
        assertEquals(100, oEngine.aTouchY[2], 0);
        assertFalse(oEngine.bMouseDown);
    }

    @Test
    public void keysReachTheEngineWithTheirUnicodeCharacter() {
        FightingTiger oActivity = launch().get();
        ShadowS3DRenderer oEngine = engine(oActivity);

        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        assertEquals(KeyEvent.KEYCODE_A, oEngine.iLastKeyDown);
        // KEYCODE_A with no meta state gives 'a'.
        assertEquals('a', oEngine.iLastKeyUnicode);
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_B));
        assertEquals(KeyEvent.KEYCODE_B, oEngine.iLastKeyUp);
        assertEquals('b', oEngine.iLastKeyUnicode);
    }

    @Test
    public void accelerometerMovesTheDeviceAndTheCompassGivesTheHeading() {
        Sensor oAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor oCompass = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors are added before launch, so onResume finds and registers them and heading
        // support is reported.
        shadowOf(sensorManager()).addSensor(oAccelerometer);
        shadowOf(sensorManager()).addSensor(oCompass);
        ShadowS3DRenderer oEngine = engine(launch().get());
        assertTrue(oEngine.bHeadingSupport);

        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(oAccelerometer, new float[]{0, 0, 9.81f}).build());
        assertArrayEquals(new float[]{0, 0, 9.81f}, oEngine.aDeviceMove, 0);
        // lying flat with its top to the east: north is to the left
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(oCompass, new float[]{-30, 0, -40}).build());
        // Gravity (0,0,9.81) and field (-30,0,-40) give the rotation rows (0,1,0), (-1,0,0) and
        // (0,0,1). atan2(1,0) is π/2, so the heading is 90.
        assertEquals(90, oEngine.fHeading, 0.1);
    }

    @Test
    public void locationReachesTheEngineWhenBothPermissionsAreHeld() {
        // All four permissions, so both location ones are held.
        ShadowS3DRenderer oEngine = engine(launch(PERMISSIONS).get());

        shadowOf(locationManager()).simulateLocation(location());
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(oEngine.bLocationSupport);
        assertArrayEquals(new float[]{48.5f, 9.25f, 300}, oEngine.aLocation, 0);
    }

    @Test
    public void cameraFramesAndOverlayStopsReachTheEngineThroughTheActivitysRenderer() {
        FightingTiger oActivity = launch().get();
        ShadowS3DRenderer oEngine = engine(oActivity);

        // A 640 by 480 frame of 640*480*3/2 = 460800 bytes, called directly as the camera would.
        oActivity.oRenderer.onCameraDeviceFrame(new byte[640 * 480 * 3 / 2], 640, 480);
        oActivity.oRenderer.onOverlayMovieStopped();

        assertEquals(480, oEngine.iCameraFrameHeight);
        assertEquals(1, oEngine.iOverlayMovieStops);
    }

    @Test
    public void whilePausedNoInputReachesTheEngine() {
        Sensor oAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensorManager()).addSensor(oAccelerometer);
        ActivityController<FightingTiger> oController = launch(PERMISSIONS);
        FightingTiger oActivity = oController.get();
        ShadowS3DRenderer oEngine = engine(oActivity);
        // Paused after launch, so the sensor and location listeners are removed.
        oController.pause();

        oActivity.oGLView.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 10, 20));
        oActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A));
        shadowOf(sensorManager()).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(oAccelerometer, new float[]{0, 0, 9.81f}).build());
        shadowOf(locationManager()).simulateLocation(location());
        shadowOf(Looper.getMainLooper()).idle();
        // Camera and overlay calls go straight to the renderer, so only its paused state can block
        // them.
        oActivity.oRenderer.onCameraDeviceFrame(new byte[640 * 480 * 3 / 2], 640, 480);
        oActivity.oRenderer.onOverlayMovieStopped();

        assertFalse(oEngine.bMouseDown);
        assertEquals(0, oEngine.iLastKeyDown);
        assertNull(oEngine.aDeviceMove);
        assertNull(oEngine.aLocation);
        assertEquals(0, oEngine.iCameraFrameWidth);
        // None of touch, key, sensor, location, camera or overlay input got through.
        assertEquals(0, oEngine.iOverlayMovieStops);
    }
}
