/*
 * Passes the bitmap's packed ARGB pixels to the native white routine with BeautyParams.whiteLevel,
 * then draws the result through a colour matrix built from the other BeautyParams values. beautify
 * returns a new ARGB_8888 bitmap of the same size, or null when any exception or error is thrown
 * along the way.
 */
package com.velderex.facewin.facebeauty;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;

public class Beauty {

    static {
        // The library has to be loaded before white() is first called, otherwise the native call
        // fails with UnsatisfiedLinkError.
        System.loadLibrary("FaceBeauty");
    }

    public static Bitmap beautify(Bitmap bmp) {
        try {
            int w = bmp.getWidth(), h = bmp.getHeight();

            // The array holds w * h ints, one per pixel, row by row. On a large bitmap the
            // OutOfMemoryError this can raise is caught below, and the method returns null.
            int[] pixels = new int[w * h];
            bmp.getPixels(pixels, 0, w, 0, 0, w, h);

            white(pixels, w, h, BeautyParams.whiteLevel);

            Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            Bitmap res = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            res.setPixels(pixels, 0, w, 0, 0, w, h);

            ColorMatrix colorMatrix = new ColorMatrix();

            colorMatrix.setSaturation(BeautyParams.saturation);
            ColorMatrix scaleMatrix = new ColorMatrix();
            scaleMatrix.setScale(BeautyParams.redScale, BeautyParams.greenScale, BeautyParams.blueScale, BeautyParams.alphaScale);
            // postConcat puts the scale after the saturation change, so with the defaults colours
            // are first desaturated to 0.9 and then each colour channel is multiplied by 1.1.
            colorMatrix.postConcat(scaleMatrix);

            Paint paint = new Paint();
            paint.setColorFilter(new ColorMatrixColorFilter(colorMatrix));

            Canvas canvas = new Canvas(res);
            canvas.drawBitmap(res, 0, 0, paint);

            int[] newPixels = new int[w * h];
            res.getPixels(newPixels, 0, w, 0, 0, w, h);

            bitmap.setPixels(newPixels, 0, w, 0, 0, w, h);

            return bitmap;


        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error err) {
            err.printStackTrace();
        }
        return null;
    }

    /**
     * beautify reads the same array after this call, so any change has to be made in place, with w
     * as the row stride.
     */
    public static native void white(int[] pixels, int w, int h, int level);

}
