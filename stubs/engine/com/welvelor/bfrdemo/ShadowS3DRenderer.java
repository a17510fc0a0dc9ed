/*
 * Each engine call is recorded into public fields instead of running native code. A Back key-down
 * sets bBackDown, which makes engineRunOneFrame return false until engineShutdown clears it along
 * with bInitialized and the frame count. engineDidPassFirstFrame turns true only after
 * engineInitialize and at least one counted frame. Camera frames keep only their width and height
 * and drop the pixel bytes.
 */
package com.welvelor.bfrdemo;

import android.view.KeyEvent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileDescriptor;

/**
 * Stand-in for the native game engine behind S3DRenderer (the engine library is not available
 * here): a Robolectric shadow of its native methods that keeps what the engine is told, read back
 * with Shadow.extract(renderer). It renders nothing.
 */
@Implements(S3DRenderer.class)
public class ShadowS3DRenderer {

    public String sDataDir, sTempDir, sWriteDir;
    public FileDescriptor oPackFD;
    public long iPackOffset, iPackLength;
    public Boolean bLocationSupport, bHeadingSupport;
    public String sDeviceModel, sDeviceUUID, sDeviceIPAddress, sSystemVersion, sSystemLanguage;
    public String[] aCameraDeviceNames;
    public int iCameraFrameWidth, iCameraFrameHeight;
    public boolean bSurfaceCreated;
    public int iSurfaceWidth, iSurfaceHeight;

    public boolean bInitialized, bPaused, bBackDown;
    public int iFrames;
    public int iLastKeyDown, iLastKeyUp, iLastKeyUnicode;
    public boolean bMouseDown;
    public float fMouseX, fMouseY;
    public int[] aTouchPressed = new int[5];
    public float[] aTouchX = new float[5], aTouchY = new float[5];
    public float[] aDeviceMove, aLocation;
    public Float fHeading;
    public int iOverlayMovieStops;

    @Implementation
    protected void engineSetDirectories(String sDataDir, String sTempDir, String sWriteDir) {
        this.sDataDir = sDataDir;
        this.sTempDir = sTempDir;
        this.sWriteDir = sWriteDir;
    }

    @Implementation
    protected void engineSetPackFileDescriptor(FileDescriptor oPackFD, long iPackOffset, long iPackLength) {
        this.oPackFD = oPackFD;
        this.iPackOffset = iPackOffset;
        this.iPackLength = iPackLength;
    }

    @Implementation
    protected void engineSetLocationSupport(boolean bSupported) {
        bLocationSupport = bSupported;
    }

    @Implementation
    protected void engineSetHeadingSupport(boolean bSupported) {
        bHeadingSupport = bSupported;
    }

    @Implementation
    protected void engineSetDeviceModel(String sValue) {
        sDeviceModel = sValue;
    }

    @Implementation
    protected void engineSetDeviceUUID(String sValue) {
        sDeviceUUID = sValue;
    }

    @Implementation
    protected void engineSetDeviceIPAddress(String sValue) {
        sDeviceIPAddress = sValue;
    }

    @Implementation
    protected void engineSetSystemVersion(String sValue) {
        sSystemVersion = sValue;
    }

    @Implementation
    protected void engineSetSystemLanguage(String sValue) {
        sSystemLanguage = sValue;
    }

    @Implementation
    protected void engineSetCameraDeviceCount(int iCount) {
        aCameraDeviceNames = new String[iCount];
    }

    @Implementation
    protected void engineSetCameraDeviceName(int iIndex, String sName) {
        aCameraDeviceNames[iIndex] = sName;
    }

    @Implementation
    protected void engineOnCameraDeviceFrame(byte[] oFrameData, int iWidth, int iHeight) {
        iCameraFrameWidth = iWidth;
        iCameraFrameHeight = iHeight;
    }

    @Implementation
    protected void engineOnSurfaceCreated() {
        bSurfaceCreated = true;
    }

    @Implementation
    protected void engineOnSurfaceChanged(int iWidth, int iHeight) {
        iSurfaceWidth = iWidth;
        iSurfaceHeight = iHeight;
    }

    @Implementation
    protected boolean engineInitialize() {
        bInitialized = true;
        return true;
    }

    @Implementation
    protected boolean engineDidPassFirstFrame() {
        return bInitialized && iFrames > 0;
    }

    /**
     * Runs one frame; the game ends (false) once the Back key went down.
     */
    @Implementation
    protected boolean engineRunOneFrame() {
        iFrames++;
        return !bBackDown;
    }

    @Implementation
    protected void engineShutdown() {
        bInitialized = false;
        bBackDown = false;
        iFrames = 0;
    }

    @Implementation
    protected void enginePause(boolean bOnOff) {
        bPaused = bOnOff;
    }

    @Implementation
    protected void engineOnKeyboardKeyDown(int iKeyMap, int iKeyUnicode) {
        iLastKeyDown = iKeyMap;
        iLastKeyUnicode = iKeyUnicode;
        if (iKeyMap == KeyEvent.KEYCODE_BACK) {
            bBackDown = true;
        }
    }

    @Implementation
    protected void engineOnKeyboardKeyUp(int iKeyMap, int iKeyUnicode) {
        iLastKeyUp = iKeyMap;
        iLastKeyUnicode = iKeyUnicode;
    }

    @Implementation
    protected void engineOnMouseMove(float iX, float iY) {
        fMouseX = iX;
        fMouseY = iY;
    }

    @Implementation
    protected void engineOnMouseButtonDown(float iX, float iY) {
        bMouseDown = true;
        engineOnMouseMove(iX, iY);
    }

    @Implementation
    protected void engineOnMouseButtonUp(float iX, float iY) {
        bMouseDown = false;
        engineOnMouseMove(iX, iY);
    }

    @Implementation
    protected void engineOnTouchesChange(int iPressed1, float iX1, float iY1,
                                         int iPressed2, float iX2, float iY2,
                                         int iPressed3, float iX3, float iY3,
                                         int iPressed4, float iX4, float iY4,
                                         int iPressed5, float iX5, float iY5) {
        aTouchPressed = new int[]{iPressed1, iPressed2, iPressed3, iPressed4, iPressed5};
        aTouchX = new float[]{iX1, iX2, iX3, iX4, iX5};
        aTouchY = new float[]{iY1, iY2, iY3, iY4, iY5};
    }

    @Implementation
    protected void engineOnDeviceMove(float iX, float iY, float iZ) {
        aDeviceMove = new float[]{iX, iY, iZ};
    }

    @Implementation
    protected void engineOnLocationChanged(float fLatitude, float fLongitude, float fAltitude) {
        aLocation = new float[]{fLatitude, fLongitude, fAltitude};
    }

    @Implementation
    protected void engineOnHeadingChanged(float fHeading) {
        this.fHeading = fHeading;
    }

    @Implementation
    protected void engineOnOverlayMovieStopped() {
        iOverlayMovieStops++;
    }
}
