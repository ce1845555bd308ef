package com.velderex.mdlfresco.utils;

import android.graphics.Bitmap;

public class BlurUtil {

    /**
     * This becomes false if loading the native library fails, and blur then returns the bitmap
     * untouched.
     */
    static boolean libraryLoaded = true;

    static {
        try {
            System.loadLibrary("ImageBlur");
        } catch (Exception E) {
            libraryLoaded = false;
            E.printStackTrace();
        } catch (UnsatisfiedLinkError s) {
            libraryLoaded = false;
            s.printStackTrace();
        }
    }

    /**
     * Blurs in place and returns the same bitmap. Errors are printed and swallowed.
     */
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
