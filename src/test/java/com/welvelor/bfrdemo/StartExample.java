package com.welvelor.bfrdemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;

import java.util.Arrays;

/**
 * The start example (README): launches FightingTiger on Robolectric with the engine stand-in,
 * drives the GL callbacks for a few frames as the GL thread would, and prints what the engine
 * holds. Run with `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(
                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION",
                "android.permission.INTERNET", "android.permission.READ_PHONE_STATE");
        FightingTiger oActivity = Robolectric.buildActivity(FightingTiger.class).setup().get();

        oActivity.oRenderer.onSurfaceCreated(null, null);
        oActivity.oRenderer.onSurfaceChanged(null, 1280, 720);
        for (int i = 0; i < 3; i++) {
            oActivity.oRenderer.onDrawFrame(null);
        }
        shadowOf(Looper.getMainLooper()).idle();
        ShadowS3DRenderer oEngine = Shadow.extract(oActivity.oRenderer);

        System.out.println("Engine: model " + oEngine.sDeviceModel
                + ", system " + oEngine.sSystemVersion
                + ", language " + oEngine.sSystemLanguage);
        System.out.println("Engine: data " + oEngine.sDataDir
                + ", temp " + oEngine.sTempDir + ", write " + oEngine.sWriteDir);
        System.out.println("Engine: pack offset " + oEngine.iPackOffset
                + ", length " + oEngine.iPackLength
                + ", cameras " + Arrays.toString(oEngine.aCameraDeviceNames));
        System.out.println("Engine: location support " + oEngine.bLocationSupport
                + ", heading support " + oEngine.bHeadingSupport
                + ", IP " + oEngine.sDeviceIPAddress + ", UUID " + oEngine.sDeviceUUID);
        System.out.println("Engine: surface " + oEngine.iSurfaceWidth + "x" + oEngine.iSurfaceHeight
                + ", initialized " + oEngine.bInitialized + ", frames " + oEngine.iFrames);
        System.out.println("Splash showing: " + (oActivity.oSplashView.getVisibility() == View.VISIBLE));
    }
}
