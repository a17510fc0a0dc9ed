package com.welvelor.bfrdemo;

/**
 * Package-wide static settings; the class is visible only inside this package.
 */
class Globals {

	// base folder name
	public static String sApplicationName = "FightingTiger";
	// package name
	public static String sPackageName = "com.welvelor.bfrdemo";

	// OpenGL ES 2.0 flag
	public static boolean bUseGLES2 = true;
	// fixed screen orientation
	public static int iNativeScreenOrientation;
}
