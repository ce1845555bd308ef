/*
 * Mutable static defaults that Beauty.beautify reads on each call.
 */
package com.velderex.facewin.facebeauty;

public class BeautyParams {

    public static float saturation = 0.9f, redScale = 1.1f, greenScale = 1.1f, blueScale = 1.1f, alphaScale = 1;
    public static int whiteLevel = 10;

}
