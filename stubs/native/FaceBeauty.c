/*
 * Stand-in for libFaceBeauty.so, the native whitening behind
 * com.velderex.facewin.facebeauty.Beauty.white, which cannot be had. It brightens each colour
 * channel of the ARGB pixels in place along a curve that lifts the mid tones most and keeps black,
 * white and alpha: c + level% * 4 * c * (255 - c) / 255.
 */
#include <jni.h>

JNIEXPORT void JNICALL Java_com_velderex_facewin_facebeauty_Beauty_white(JNIEnv *env, jclass cls, jintArray pixels,
                                                                         jint w, jint h, jint level) {
    if (pixels == NULL || level <= 0) {
        return;
    }
    jsize n = (*env)->GetArrayLength(env, pixels);
    if ((jlong) w * h < n) {
        n = (jsize) ((jlong) w * h);
    }
    int curve[256];
    for (int c = 0; c < 256; c++) {
        int v = c + level * 4 * c * (255 - c) / (255 * 100);
        curve[c] = v > 255 ? 255 : v;
    }
    jint *px = (*env)->GetIntArrayElements(env, pixels, NULL);
    for (jsize i = 0; i < n; i++) {
        jint p = px[i];
        px[i] = (p & 0xff000000) | (curve[(p >> 16) & 0xff] << 16) | (curve[(p >> 8) & 0xff] << 8) | curve[p & 0xff];
    }
    (*env)->ReleaseIntArrayElements(env, pixels, px, 0);
}
