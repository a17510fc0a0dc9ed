/*
 * Runs the game in one activity. onCreate opens the asset pack and builds the renderer from three
 * app folders and the pack's descriptor. It then stacks a full-screen GLSurfaceView under a
 * full-screen splash image and only then lets the renderer initialise. The main-looper handler is
 * where UI work asked for by numbered messages runs, whether hiding the splash or an ad call.
 * Lifecycle callbacks go on to the renderer, the GL view and MyAdMob, and sensor and location
 * listeners are registered in onResume and dropped in onPause, so those updates arrive only
 * between the two.
 */
package com.welvelor.bfrdemo;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.IOException;

/**
 * The game's activity: a GL view whose S3DRenderer runs the engine, under a splash that hides on
 * message 3 once the engine passed its first frame. It also receives MyAdMob's messages, and hands
 * touches, keys, accelerometer, heading and location on to the renderer.
 */
public class FightingTiger extends Activity implements View.OnTouchListener, SensorEventListener,
        LocationListener {

    /**
     * Set at the start of onCreate and read by the two static support checks, so those must not be
     * called before an instance exists.
     */
    private static FightingTiger oThis = null;

    /**
     * Package-private, like the view fields below, so the tests can reach the renderer, views and
     * layout directly.
     */
    S3DRenderer oRenderer;
    GLSurfaceView oGLView;
    RelativeLayout oLayout;
    ImageView oSplashView;
    // kept open while the engine reads the pack through its descriptor
    private AssetFileDescriptor oPackAFD = null;
    // last accelerometer values, which the heading needs beside the magnetic field
    private final float[] aGravity = new float[3];

    /**
     * Bound to the main looper, so work posted from other threads, such as the GL thread, runs on
     * the UI thread. A what value matching no case is ignored.
     */
    final Handler oUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    oSplashView.setVisibility(View.GONE);
                    break;
                case MyAdMob.MSG_INI_APPID:
                    MobileAds.initialize(FightingTiger.this, MyAdMob.getMyAdInstance().myAppID);
                    break;
                case MyAdMob.MSG_MYADMOB_ADVIEW_LAYOUT:
                    MyAdMob.getMyAdInstance().makeLayout(oLayout);
                    break;
                case MyAdMob.MSG_MYADMOB_BANNER_SHOWHIDE:
                    // arg1 carries a View visibility constant: only View.VISIBLE shows the banner,
                    // and any other value, INVISIBLE or GONE, hides it.
                    if (msg.arg1 == View.VISIBLE) {
                        MyAdMob.getMyAdInstance().showAds();
                    } else {
                        MyAdMob.getMyAdInstance().hideAds();
                    }
                    break;
                case MyAdMob.MSG_MYADMOB_LOAD_FULLAD:
                    MyAdMob.getMyAdInstance().loadInterstitials();
                    break;
                case MyAdMob.MSG_MYADMOB_SHOW_FULLAD:
                    MyAdMob.getMyAdInstance().displayInterstitial();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored before anything else, so the static checks work for code running later in this
        // method and in onResume.
        oThis = this;
        setRequestedOrientation(Globals.iNativeScreenOrientation);
        // MyAdMob gets the activity and this handler before the renderer exists, so any ad message
        // it later posts already has a target.
        MyAdMob.getMyAdInstance().initACH(this, this, oUIHandler);

        try {
            // The pack is the asset named after the application plus ".stk". openFd throws
            // IOException for a missing asset and for one stored compressed, and then the pack
            // stays null.
            oPackAFD = getAssets().openFd(Globals.sApplicationName + ".stk");
        } catch (IOException ex) {
            oPackAFD = null;
        }
        // With no pack the renderer gets a null descriptor with offset 0 and length 0. Each folder
        // is an app-named subfolder of the no-backup, cache and files directories.
        oRenderer = new S3DRenderer(this, makeAppDir(getNoBackupFilesDir()),
                makeAppDir(getCacheDir()), makeAppDir(getFilesDir()),
                (oPackAFD != null) ? oPackAFD.getFileDescriptor() : null,
                (oPackAFD != null) ? oPackAFD.getStartOffset() : 0,
                (oPackAFD != null) ? oPackAFD.getLength() : 0);

        oGLView = new GLSurfaceView(this);
        if (Globals.bUseGLES2) {
            // The client version must be set before setRenderer. Without the flag GLSurfaceView
            // keeps its default ES 1 context.
            oGLView.setEGLContextClientVersion(2);
        }
        // setRenderer starts the GL thread and may be called only once per view, and it must come
        // before the view's onPause and onResume.
        oGLView.setRenderer(oRenderer);
        // Touches on the GL view, not on the splash, reach onTouch.
        oGLView.setOnTouchListener(this);

        oSplashView = new ImageView(this);
        oSplashView.setImageResource(R.drawable.splash);
        oSplashView.setScaleType(ImageView.ScaleType.FIT_XY);

        oLayout = new RelativeLayout(this);
        oLayout.addView(oGLView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // Added after the GL view, so it is drawn on top and covers the game until message 3 hides
        // it.
        oLayout.addView(oSplashView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(oLayout);

        // Called last, after the views are in place, so initialisation can rely on the layout and
        // handler.
        oRenderer.onAllowInit();
    }

    /**
     * Returns the path of the folder named after the application under oParent, made if missing.
     */
    private static String makeAppDir(File oParent) {
        File oDir = new File(oParent, Globals.sApplicationName);
        // The mkdirs result is ignored, so the path is returned even when the folder could not be
        // made.
        oDir.mkdirs();
        return oDir.getAbsolutePath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The renderer is paused before the GL view, then the ads. The sensor and location
        // listeners are removed so no updates run in the background.
        oRenderer.onPause();
        oGLView.onPause();
        MyAdMob.getMyAdInstance().pauseAds();
        ((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
        ((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        oRenderer.onResume();
        oGLView.onResume();
        MyAdMob.getMyAdInstance().resumeAds();

        SensorManager oSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The accelerometer is always registered, at game rate. Its values also feed the heading.
        oSensorManager.registerListener(this, oSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
        // The magnetic field is registered only when present, since the heading cannot be computed
        // without it.
        if (areHeadingUpdatesSupported()) {
            oSensorManager.registerListener(this, oSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
                    SensorManager.SENSOR_DELAY_GAME);
        }
        // Both location permissions must be granted. Updates come from the best provider, counting
        // disabled ones, at most every 1000 ms and only after 1 metre of movement.
        if (checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                areLocationUpdatesSupported()) {
            LocationManager oLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            oLocationManager.requestLocationUpdates(oLocationManager.getBestProvider(new Criteria(), false), 1000, 1, this);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        oRenderer.onRestart();
    }

    @Override
    protected void onDestroy() {
        // The engine shuts down before the ads are destroyed and before the activity's own
        // teardown.
        oRenderer.onShutdown();
        MyAdMob.getMyAdInstance().destroyAds();
        super.onDestroy();
    }

    /**
     * Pressure, x and y of the first five pointers reach the renderer, zeros for absent ones.
     */
    @Override
    public boolean onTouch(View oView, MotionEvent oEvent) {
        // Five slots of pressure, x and y. With two pointers at (10,20) and (50,60), each at
        // pressure 1, f starts 1,10,20,1,50,60 and the rest stays 0. The full pointer count is
        // still passed, even above five.
        float[] f = new float[15];
        for (int i = 0; i < Math.min(oEvent.getPointerCount(), 5); i++) {
            f[i * 3] = oEvent.getPressure(i);
            f[i * 3 + 1] = oEvent.getX(i);
            f[i * 3 + 2] = oEvent.getY(i);
        }
        // getAction is passed unmasked, so pointer-up and pointer-down actions keep the pointer
        // index in their upper bits.
        oRenderer.onTouchEvent(oEvent.getAction(), oEvent.getPointerCount(), f[0], f[1], f[2], f[3], f[4],
                f[5], f[6], f[7], f[8], f[9], f[10], f[11], f[12], f[13], f[14]);
        // Returning true consumes the event, so the view keeps getting the move and up events that
        // follow a down.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key is consumed, Back included, so the system default does not run. getUnicodeChar
        // gives 0 for keys with no character.
        oRenderer.onKeyEvent(keyCode, event.getUnicodeChar(), true);
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        oRenderer.onKeyEvent(keyCode, event.getUnicodeChar(), false);
        return true;
    }

    /**
     * The accelerometer moves the device; the magnetic field with the last accelerometer values
     * gives the compass azimuth, in degrees from 0 to 360.
     */
    @Override
    public void onSensorChanged(SensorEvent oEvent) {
        if (oEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Kept for the heading. Until the first accelerometer event it is all zeros,
            // getRotationMatrix returns false and no heading is sent.
            System.arraycopy(oEvent.values, 0, aGravity, 0, 3);
            oRenderer.onAccelerometerEvent(oEvent.values[0], oEvent.values[1], oEvent.values[2]);
        } else {
            float[] aRotation = new float[9];
            // Returns false when the accelerometer and field give no usable cross product, as in
            // free fall, and then the event is dropped. The inclination matrix is not needed,
            // hence null.
            if (SensorManager.getRotationMatrix(aRotation, null, aGravity, oEvent.values)) {
                float fAzimuth = SensorManager.getOrientation(aRotation, new float[3])[0];
                // The azimuth is in radians from -π to π. -π/2 becomes (-90+360)%360 = 270, and
                // π/2 becomes 450%360 = 90.
                oRenderer.onHeadingEvent(((float) Math.toDegrees(fAzimuth) + 360) % 360);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor oSensor, int iAccuracy) {
    }

    @Override
    public void onLocationChanged(Location oLocation) {
        // The doubles are narrowed to float. A fix with no altitude reports 0.
        oRenderer.onLocationEvent((float) oLocation.getLatitude(), (float) oLocation.getLongitude(),
                (float) oLocation.getAltitude());
    }

    /**
     * True when the device has a location provider.
     */
    static boolean areLocationUpdatesSupported() {
        LocationManager oLocationManager = (LocationManager) oThis.getSystemService(Context.LOCATION_SERVICE);
        // getBestProvider with enabledOnly false also counts disabled providers, so this is true
        // even when location is switched off.
        return oLocationManager != null && oLocationManager.getBestProvider(new Criteria(), false) != null;
    }

    /**
     * True when the device has a compass (magnetic field sensor).
     */
    static boolean areHeadingUpdatesSupported() {
        SensorManager oSensorManager = (SensorManager) oThis.getSystemService(Context.SENSOR_SERVICE);
        return oSensorManager != null && oSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD) != null;
    }
}
