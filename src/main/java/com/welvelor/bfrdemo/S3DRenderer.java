/*
 * Connects a GLSurfaceView to a native engine through JNI. The constructor passes device model, OS
 * version, language, directories, an optional pack file, and permission-gated location, IP and
 * UUID data to native code before any GL callback. onDrawFrame initialises the engine once
 * onAllowInit has been called, then runs one engine frame per draw. It closes the activity when a
 * frame returns false and posts message 3 to the FightingTiger UI handler once the first frame has
 * passed. Input, sensor, camera and movie callbacks share the bPaused flag with onPause and
 * onResume and are dropped while it is set.
 */
package com.welvelor.bfrdemo;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.MotionEvent;

import java.io.FileDescriptor;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.Locale;
import java.util.UUID;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class S3DRenderer implements GLSurfaceView.Renderer {

    private Context oContext;

    /**
     * Set by onAllowInit; the engine is not initialised until the next onDrawFrame after that.
     */
    private boolean bAllowInit = false;
    /**
     * Starts true and is reset by onPause, so message 3 is posted again once frames pass after a
     * resume.
     */
    private boolean bSplashVisible = true;
    /**
     * Makes the shutdown-then-initialize step in onDrawFrame run only once for this renderer.
     */
    private boolean bInitialized = false;
    private boolean bPaused = false;

    public S3DRenderer(Context oContext, String sDataDir,
                       String sTempDir, String sWriteDir, FileDescriptor oPackFD,
                       long iPackOffset, long iPackLength) {
        // Registers exactly one camera device, at index 0, named "Default".
        engineSetCameraDeviceCount(1);
        engineSetCameraDeviceName(0, "Default");

        engineSetDeviceModel(android.os.Build.MODEL);
        engineSetSystemVersion(android.os.Build.VERSION.RELEASE);
        engineSetSystemLanguage(Locale.getDefault().toString());

        engineSetDirectories(sDataDir, sTempDir, sWriteDir);

        // The pack file is optional; with a null descriptor only the directories are passed on.
        if (oPackFD != null) {
            engineSetPackFileDescriptor(oPackFD, iPackOffset, iPackLength);
        }

        // Location support is reported only when both coarse and fine location permissions are
        // granted; otherwise engineSetLocationSupport is never called.
        if (oContext.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED &&
                oContext.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            engineSetLocationSupport(FightingTiger.areLocationUpdatesSupported());
        }

        // Heading support is reported whatever permissions the app holds.
        engineSetHeadingSupport(FightingTiger.areHeadingUpdatesSupported());

        if (oContext.checkCallingOrSelfPermission("android.permission.INTERNET") == PackageManager.PERMISSION_GRANTED) {
            engineSetDeviceIPAddress(S3DRenderer.getDeviceIPAddress());
        }

        if (oContext.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED) {
            engineSetDeviceUUID(S3DRenderer.getDeviceUUID(oContext));
        }

        // Stored for onDrawFrame, which casts it to Activity and to FightingTiger, so the context
        // must be that activity.
        this.oContext = oContext;
        bPaused = false;
    }

    public void onAllowInit() {
        bAllowInit = true;
    }

    public void onRestart() {
    }

    /**
     * Resetting bSplashVisible lets the first-frame message fire again after the engine resumes.
     */
    public void onPause() {
        enginePause(true);
        bPaused = true;
        bSplashVisible = true;
    }

    public void onResume() {
        enginePause(false);
        bPaused = false;
    }

    public void onShutdown() {
        engineShutdown();
    }

    /**
     * Frames arriving while paused are discarded, not queued.
     */
    public void onCameraDeviceFrame(byte[] oFrameData, int iWidth, int iHeight) {
        if (!bPaused) {
            engineOnCameraDeviceFrame(oFrameData, iWidth, iHeight);
        }
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        engineOnSurfaceCreated();
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        engineOnSurfaceChanged(width, height);
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        // Shutdown runs before initialize even on the first pass, so the engine always starts from
        // a shut-down state. The result of engineInitialize is not checked.
        if (bAllowInit && !bInitialized) {
            engineShutdown();
            engineInitialize();
            bInitialized = true;
        }

        if (bInitialized && !bPaused) {
            // A false result from the engine ends the activity; the check runs on every frame.
            if (!engineRunOneFrame()) {
                ((Activity) oContext).finish();
            }

            // Message code 3 is sent to the UI handler at most once per splash cycle.
            if (bSplashVisible && engineDidPassFirstFrame()) {
                Message.obtain(((FightingTiger) oContext).oUIHandler, 3).sendToTarget();
                bSplashVisible = false;
            }
        }
    }

    public void onKeyEvent(int iKeyMap, int iKeyUnicode, boolean bDown) {
        if (!bPaused) {
            if (bDown) {
                engineOnKeyboardKeyDown(iKeyMap, iKeyUnicode);
            } else {
                engineOnKeyboardKeyUp(iKeyMap, iKeyUnicode);
            }
        }
    }

    public void onTouchEvent(int iAction, int iPointerCount, float fPressure1, float fX1, float fY1, float fPressure2, float fX2, float fY2, float fPressure3, float fX3, float fY3, float fPressure4, float fX4, float fY4, float fPressure5, float fX5, float fY5) {
        if (!bPaused) {
            // Masks off the pointer-index bits so that pointer-down and pointer-up actions compare
            // equal to their base action codes.
            int iActionType = iAction & MotionEvent.ACTION_MASK;

            // handle single touch events
            boolean bSingleTouch = (iPointerCount == 1);
            // no pointers left: release all touches
            boolean bGhostTouch = (iPointerCount == 0);

            // With one pointer, touches are also sent as mouse events. An up, cancel or pointer-up
            // switches to the ghost path, so all five touch slots report released.
            if (bSingleTouch) {
                switch (iActionType) {
                    case MotionEvent.ACTION_DOWN:
                        engineOnMouseButtonDown(fX1, fY1);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        engineOnMouseMove(fX1, fY1);
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_POINTER_UP:
                        engineOnMouseButtonUp(fX1, fY1);
                        bSingleTouch = false;
                        bGhostTouch = true;
                        break;
                    case MotionEvent.ACTION_OUTSIDE:
                    default:
                }
            }
            // handle multi touch events
            else {
                if (iActionType == MotionEvent.ACTION_POINTER_UP) {
                    // Recovers which pointer lifted, e.g. ACTION_POINTER_UP for index 1 is 0x0106,
                    // masked to 0x0100 and shifted by 8 to give 1. That clears fPressure2 so the
                    // slot reports released; indices above 4 are ignored.
                    int iActionFlag = (iAction & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;

                    switch (iActionFlag) {
                        case 0:
                            fPressure1 = 0.0f;
                            break;
                        case 1:
                            fPressure2 = 0.0f;
                            break;
                        case 2:
                            fPressure3 = 0.0f;
                            break;
                        case 3:
                            fPressure4 = 0.0f;
                            break;
                        case 4:
                            fPressure5 = 0.0f;
                            break;
                    }
                }
            }

            // accept up to 5 touches
            if (bGhostTouch) {
                // Zero pointers, or a single-pointer release, reports all five slots as released
                // at the origin.
                engineOnTouchesChange(
                        0, 0.0f, 0.0f,
                        0, 0.0f, 0.0f,
                        0, 0.0f, 0.0f,
                        0, 0.0f, 0.0f,
                        0, 0.0f, 0.0f);
            } else {
                // A slot counts as pressed only when its pressure exceeds 0.01, e.g. 0.005 is sent
                // as 0 and 0.5 as 1.
                engineOnTouchesChange(
                        ((fPressure1 > 0.01f) ? 1 : 0), fX1, fY1,
                        ((fPressure2 > 0.01f) ? 1 : 0), fX2, fY2,
                        ((fPressure3 > 0.01f) ? 1 : 0), fX3, fY3,
                        ((fPressure4 > 0.01f) ? 1 : 0), fX4, fY4,
                        ((fPressure5 > 0.01f) ? 1 : 0), fX5, fY5);
            }
        }
    }

    /**
     * Accelerometer values are dropped while paused.
     */
    public void onAccelerometerEvent(float fAccelX, float fAccelY, float fAccelZ) {
        if (!bPaused) {
            engineOnDeviceMove(fAccelX, fAccelY, fAccelZ);
        }
    }

    /**
     * Location updates are dropped while paused.
     */
    public void onLocationEvent(float fLatitude, float fLongitude, float fAltitude) {
        if (!bPaused) {
            engineOnLocationChanged(fLatitude, fLongitude, fAltitude);
        }
    }

    /**
     * Heading updates are dropped while paused.
     */
    public void onHeadingEvent(float fHeading) {
        if (!bPaused) {
            engineOnHeadingChanged(fHeading);
        }
    }

    /**
     * The movie-stopped notice is not delivered while paused.
     */
    public void onOverlayMovieStopped() {
        if (!bPaused) {
            engineOnOverlayMovieStopped();
        }
    }

    /**
     * Through JNI these bind to native symbols derived from the package, class and method names,
     * so renaming or moving this class breaks the binding.
     */
    public native void engineSetDirectories(String sDataDir,
                                            String sTempDir, String sWriteDir);

    public native void engineSetPackFileDescriptor(FileDescriptor oPackFD,
                                                   long iPackOffset, long iPackLength);

    public native void engineSetLocationSupport(boolean bSupported);

    public native void engineSetHeadingSupport(boolean bSupported);

    public native void engineSetDeviceModel(String sValue);

    public native void engineSetDeviceName(String sValue);

    public native void engineSetDeviceUUID(String sValue);

    public native void engineSetDeviceIPAddress(String sValue);

    public native void engineSetSystemVersion(String sValue);

    public native void engineSetSystemLanguage(String sValue);

    public native void engineSetCameraDeviceCount(int iCount);

    public native void engineSetCameraDeviceName(int iIndex, String sName);

    public native void engineOnCameraDeviceFrame(byte[] oFrameData,
                                                 int iWidth, int iHeight);

    public native void engineOnSurfaceCreated();

    public native void engineOnSurfaceChanged(int iWidth, int iHeight);

    public native boolean engineInitialize();

    public native boolean engineDidPassFirstFrame();

    public native boolean engineRunOneFrame();

    public native void engineShutdown();

    public native void enginePause(boolean bOnOff);

    public native void engineOnKeyboardKeyDown(int iKeyMap, int iKeyUnicode);

    public native void engineOnKeyboardKeyUp(int iKeyMap, int iKeyUnicode);

    public native void engineOnMouseMove(float iX, float iY);

    public native void engineOnMouseButtonDown(float iX, float iY);

    public native void engineOnMouseButtonUp(float iX, float iY);

    public native void engineOnTouchesChange(int iPressed1, float iX1, float iY1,
                                             int iPressed2, float iX2, float iY2,
                                             int iPressed3, float iX3, float iY3,
                                             int iPressed4, float iX4, float iY4,
                                             int iPressed5, float iX5, float iY5);

    public native void engineOnDeviceMove(float iX, float iY, float iZ);

    public native void engineOnLocationChanged(float fLatitude, float fLongitude, float fAltitude);

    public native void engineOnHeadingChanged(float fHeading);

    public native void engineOnOverlayMovieStopped();

    /**
     * Returns the first non-loopback address in interface enumeration order, which may be IPv4 or
     * IPv6. Returns "" when none is found or a SocketException is caught.
     */
    static String getDeviceIPAddress() {
        try {
            Log.d("S3DRenderer", "Retrieving device IP address...");

            for (Enumeration<NetworkInterface> iFaces = NetworkInterface.getNetworkInterfaces(); iFaces.hasMoreElements(); ) {
                for (Enumeration<InetAddress> ips = iFaces.nextElement().getInetAddresses();
                     ips.hasMoreElements(); ) {
                    InetAddress oAddr = ips.nextElement();

                    if (!oAddr.isLoopbackAddress()) {
                        return oAddr.getHostAddress();
                    }
                }
            }
        } catch (SocketException ex) {
            Log.e("S3DRenderer", ex.toString());
        }

        return "";
    }

    /**
     * Prefers a UUID already saved in the "device_id" preference. Without one, it derives a
     * name-based UUID from ANDROID_ID, unless that is null or one specific excluded value. It then
     * falls back to the telephony device ID, and lastly to a random UUID. A newly computed value
     * is saved so later calls return the same string.
     */
    static String getDeviceUUID(Context oContext) {
        UUID oDeviceUUID = null;

        try {
            final SharedPreferences oPrefs = oContext.getSharedPreferences("device_id.xml", Context.MODE_PRIVATE);
            final String sID = oPrefs.getString("device_id", null);
            // ANDROID_ID is read only when no stored ID exists.
            final String sAndroidID = (sID == null) ? Settings.Secure.getString(oContext.getContentResolver(), Settings.Secure.ANDROID_ID) : null;
            final String sTelephonyID;

            if (sID != null) {
                // A malformed stored value throws IllegalArgumentException, which the outer catch
                // logs before "" is returned.
                oDeviceUUID = UUID.fromString(sID);
            } else if (!(sAndroidID == null || "9774d56d682e549c".equals(sAndroidID))) {
                try {
                    oDeviceUUID = UUID.nameUUIDFromBytes(sAndroidID.getBytes("utf8"));
                } catch (UnsupportedEncodingException ex) {
                    // this should never happen
                    throw new RuntimeException(ex);
                }
            } else {
                final TelephonyManager oTelephonyMgr = (TelephonyManager) oContext.getSystemService(Context.TELEPHONY_SERVICE);

                sTelephonyID = ((oTelephonyMgr != null) ? oTelephonyMgr.getDeviceId() : null);

                if (sTelephonyID != null) {
                    try {
                        oDeviceUUID = UUID.nameUUIDFromBytes(sTelephonyID.getBytes("utf8"));
                    } catch (UnsupportedEncodingException ex) {
                        // this should never happen
                        throw new RuntimeException(ex);
                    }
                } else {
                    oDeviceUUID = UUID.randomUUID();
                }
            }

            if (sID == null) {
                // Written only when the UUID was newly computed; commit writes synchronously
                // before returning.
                oPrefs.edit().putString("device_id", oDeviceUUID.toString()).commit();
            }
        } catch (Exception ex) {
            Log.e("S3DRenderer", ex.toString());
        }

        // An empty string means no UUID could be produced because an exception was caught.
        return ((oDeviceUUID != null) ? oDeviceUUID.toString() : "");
    }
}
