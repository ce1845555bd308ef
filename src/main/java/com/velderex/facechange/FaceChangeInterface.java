/*
 * Declares the static native entry points of the face-change engine, which is backed by a native
 * library the class loads on first use. Each method takes or returns Android bitmaps and string
 * IDs, and all the work happens in native code. MainActivity sets debug mode from the build's
 * debuggable flag and checks IsInited.
 */
package com.velderex.facechange;

import android.content.Context;
import android.graphics.Bitmap;

public class FaceChangeInterface {

    static {
        // This runs in the static initializer, so the library loads when the class is first
        // touched. If the library cannot be found, that first call fails with a link error.
        System.loadLibrary("MDLProc");
    }

    public static native int Init(Context context, String arg);

    public static native boolean IsInited();
    public static native void SetDebugMode(boolean arg);

    public static native boolean Check(Bitmap bmp);

    public static native boolean ChangeStyle(String UserID, String TemplateId, Bitmap bmp, boolean IsSquare);
    public static native boolean ChangeAllFace(String UserID, String TemplateId, Bitmap bmp);
    public static native boolean ChangeHair(String UserID, String TemplateId, Bitmap bmp);

    public static native Bitmap CreateKid(String UserID, String TemplateId, Bitmap bmp, int KidId);

    public static native Bitmap ChangeEye(String UserID, Bitmap bmp);
    public static native Bitmap ChangeEyebrow(String UserID, Bitmap bmp);
    public static native Bitmap ChangeNose(String UserID, Bitmap bmp);
    public static native Bitmap ChangeFace(String UserID, Bitmap bmp);

    public static native Bitmap ResetEye(Bitmap bmp, Bitmap new_eye_part);
    public static native Bitmap ResetEyebrow(Bitmap eyebrow_part, Bitmap new_eyebrow_part);
    public static native Bitmap ResetNose(Bitmap nose_part, Bitmap new_nose_part);
    public static native Bitmap ResetFace(Bitmap face_part, Bitmap new_face_part);
    public static native void ResetBeforeChangePart();

    public static native boolean CanChangePart();

    public static native boolean IsFunctionValid();
}
