/*
 * Blurs a bitmap in place through the native ImageBlur library, which is loaded once when the
 * class initialises. If loading failed, blur skips the native call, and either way it returns the
 * bitmap it was given.
 */
package com.velderex.mdlfresco.utils;

import android.graphics.Bitmap;

public class BlurUtil {

    static boolean libraryLoaded = true;

    static {
        try {
            System.loadLibrary("ImageBlur");
        } catch (Exception e) {
            libraryLoaded = false;
            e.printStackTrace();
        } catch (UnsatisfiedLinkError error) {
            // UnsatisfiedLinkError is an Error, not an Exception, so it needs its own catch for a
            // missing library to be recorded.
            libraryLoaded = false;
            error.printStackTrace();
        }
    }

    public static Bitmap blur(Bitmap map, int radius) {
        try {
            if (libraryLoaded) {
                blurBitMap(map, radius);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    public static native void blurBitMap(Bitmap bitmap, int radius);
}
