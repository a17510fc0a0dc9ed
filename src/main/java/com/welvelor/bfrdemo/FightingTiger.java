package com.welvelor.bfrdemo;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.LocationManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.IOException;

/**
 * The game's activity: a GL view whose S3DRenderer runs the engine, under a splash that hides on
 * message 3 once the engine passed its first frame. It also receives MyAdMob's messages.
 */
public class FightingTiger extends Activity {

    private static FightingTiger oThis = null;

    S3DRenderer oRenderer;
    GLSurfaceView oGLView;
    RelativeLayout oLayout;
    ImageView oSplashView;
    // kept open while the engine reads the pack through its descriptor
    private AssetFileDescriptor oPackAFD = null;

    final Handler oUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3:
                    oSplashView.setVisibility(View.GONE);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        oThis = this;
        setRequestedOrientation(Globals.iNativeScreenOrientation);
        MyAdMob.getMyAdInstance().initACH(this, this, oUIHandler);

        try {
            oPackAFD = getAssets().openFd(Globals.sApplicationName + ".stk");
        } catch (IOException ex) {
            oPackAFD = null;
        }
        oRenderer = new S3DRenderer(this, makeAppDir(getNoBackupFilesDir()),
                makeAppDir(getCacheDir()), makeAppDir(getFilesDir()),
                (oPackAFD != null) ? oPackAFD.getFileDescriptor() : null,
                (oPackAFD != null) ? oPackAFD.getStartOffset() : 0,
                (oPackAFD != null) ? oPackAFD.getLength() : 0);

        oGLView = new GLSurfaceView(this);
        if (Globals.bUseGLES2) {
            oGLView.setEGLContextClientVersion(2);
        }
        oGLView.setRenderer(oRenderer);

        oSplashView = new ImageView(this);
        oSplashView.setImageResource(R.drawable.splash);
        oSplashView.setScaleType(ImageView.ScaleType.FIT_XY);

        oLayout = new RelativeLayout(this);
        oLayout.addView(oGLView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        oLayout.addView(oSplashView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        setContentView(oLayout);

        oRenderer.onAllowInit();
    }

    /**
     * Returns the path of the folder named after the application under oParent, made if missing.
     */
    private static String makeAppDir(File oParent) {
        File oDir = new File(oParent, Globals.sApplicationName);
        oDir.mkdirs();
        return oDir.getAbsolutePath();
    }

    @Override
    protected void onPause() {
        super.onPause();
        oRenderer.onPause();
        oGLView.onPause();
        MyAdMob.getMyAdInstance().pauseAds();
    }

    @Override
    protected void onResume() {
        super.onResume();
        oRenderer.onResume();
        oGLView.onResume();
        MyAdMob.getMyAdInstance().resumeAds();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        oRenderer.onRestart();
    }

    @Override
    protected void onDestroy() {
        oRenderer.onShutdown();
        MyAdMob.getMyAdInstance().destroyAds();
        super.onDestroy();
    }

    /**
     * True when the device has a location provider.
     */
    static boolean areLocationUpdatesSupported() {
        LocationManager oLocationManager = (LocationManager) oThis.getSystemService(Context.LOCATION_SERVICE);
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
