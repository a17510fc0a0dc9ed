package com.welvelor.bfrdemo;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/**
 * The start example (README): launches FightingTiger on Robolectric with the engine stand-in and
 * the permissions a user would grant, draws a few frames as the GL thread would, and prints what
 * the engine holds. Run with `mvn -B test -Dtest=StartExample`.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() {
        FightingTiger oActivity = FightingTigerTest.launch(FightingTigerTest.PERMISSIONS).get();
        FightingTigerTest.drawFrames(oActivity, 3);
        ShadowS3DRenderer oEngine = FightingTigerTest.engine(oActivity);

        System.out.println("Engine: model " + oEngine.sDeviceModel + ", system " + oEngine.sSystemVersion
                + ", language " + oEngine.sSystemLanguage + "\n  write folder " + oEngine.sWriteDir
                + "\n  pack length " + oEngine.iPackLength + ", cameras " + Arrays.toString(oEngine.aCameraDeviceNames)
                + "\n  location support " + oEngine.bLocationSupport + ", heading support " + oEngine.bHeadingSupport
                + "\n  IP " + oEngine.sDeviceIPAddress + ", UUID " + oEngine.sDeviceUUID
                + "\n  surface " + oEngine.iSurfaceWidth + "x" + oEngine.iSurfaceHeight + ", frames " + oEngine.iFrames);
        System.out.println("Splash showing: " + (oActivity.oSplashView.getVisibility() == View.VISIBLE));
    }
}
