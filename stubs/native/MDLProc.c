/*
 * Stand-in for libMDLProc.so, the native face engine behind com.velderex.facechange.FaceChangeInterface,
 * which cannot be had. It finds no faces and fits no landmarks: it works on fixed fractional regions
 * of the picture (face, eyebrows band, eyes band, nose) and blends them between the photo and the
 * template image. Bitmaps and JPEG files go through the Java API (Bitmap, BitmapFactory,
 * FileOutputStream) over JNI.
 *
 * Init answers -2 ("invalid app") unless the system property mdlproc.licensed is "true": the real
 * engine verifies the app, which this stand-in cannot do, so only a test that sets the property
 * itself gets past it. Init answers -3 when the init directory lacks one of the model files, else 0.
 * Every other call works only after a successful Init.
 */
#include <jni.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>

#define MDL(name) Java_com_velderex_facechange_FaceChangeInterface_##name

/* Regions as fractions of width and height: left, top, right, bottom. */
typedef struct { float l, t, r, b; } Region;

static const Region FACE = {0.25f, 0.20f, 0.75f, 0.80f};
static const Region EYEBROW = {0.28f, 0.30f, 0.72f, 0.38f};
static const Region EYE = {0.28f, 0.38f, 0.72f, 0.48f};
static const Region NOSE = {0.40f, 0.45f, 0.60f, 0.62f};

static const char *MODEL_FILES[] = {
    "haarcascade_eye.xml", "haarcascade_frontalface_alt2.xml", "haarcascade_frontalface_default.xml", "init.jpg"
};

static int inited = 0;
static int debugMode = 0;
static int partReset = 0;

/* A picture's pixels held in a Java int[] (ARGB), with its size. */
typedef struct { jintArray arr; int w, h; } Pixels;

static int failed(JNIEnv *env) {
    if ((*env)->ExceptionCheck(env)) {
        (*env)->ExceptionClear(env);
        return 1;
    }
    return 0;
}

static int is_file(const char *path) {
    struct stat st;
    return stat(path, &st) == 0 && S_ISREG(st.st_mode);
}

static int licensed(JNIEnv *env) {
    jclass system = (*env)->FindClass(env, "java/lang/System");
    jmethodID getProperty = (*env)->GetStaticMethodID(env, system, "getProperty", "(Ljava/lang/String;)Ljava/lang/String;");
    jstring value = (jstring) (*env)->CallStaticObjectMethod(env, system, getProperty, (*env)->NewStringUTF(env, "mdlproc.licensed"));
    if (failed(env) || value == NULL) {
        return 0;
    }
    const char *s = (*env)->GetStringUTFChars(env, value, NULL);
    int ok = strcmp(s, "true") == 0;
    (*env)->ReleaseStringUTFChars(env, value, s);
    return ok;
}

static int read_pixels(JNIEnv *env, jobject bmp, Pixels *p) {
    if (bmp == NULL) {
        return 0;
    }
    jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    p->w = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    p->h = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (failed(env) || p->w <= 0 || p->h <= 0) {
        return 0;
    }
    p->arr = (*env)->NewIntArray(env, p->w * p->h);
    if (failed(env) || p->arr == NULL) {
        return 0;
    }
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "getPixels", "([IIIIIII)V"),
                           p->arr, 0, p->w, 0, 0, p->w, p->h);
    return !failed(env);
}

/* A new mutable ARGB_8888 bitmap holding the pixels. */
static jobject to_bitmap(JNIEnv *env, const Pixels *p) {
    jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass configCls = (*env)->FindClass(env, "android/graphics/Bitmap$Config");
    jobject argb = (*env)->GetStaticObjectField(env, configCls,
            (*env)->GetStaticFieldID(env, configCls, "ARGB_8888", "Landroid/graphics/Bitmap$Config;"));
    jobject bmp = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "createBitmap", "(IILandroid/graphics/Bitmap$Config;)Landroid/graphics/Bitmap;"),
            p->w, p->h, argb);
    if (failed(env) || bmp == NULL) {
        return NULL;
    }
    (*env)->CallVoidMethod(env, bmp, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
                           p->arr, 0, p->w, 0, 0, p->w, p->h);
    return failed(env) ? NULL : bmp;
}

/* The bitmap at the given size (the same object when it already has it). */
static jobject scaled(JNIEnv *env, jobject bmp, int w, int h) {
    jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    int bw = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    int bh = (*env)->CallIntMethod(env, bmp, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    if (failed(env)) {
        return NULL;
    }
    if (bw == w && bh == h) {
        return bmp;
    }
    jobject res = (*env)->CallStaticObjectMethod(env, cls,
            (*env)->GetStaticMethodID(env, cls, "createScaledBitmap", "(Landroid/graphics/Bitmap;IIZ)Landroid/graphics/Bitmap;"),
            bmp, w, h, JNI_TRUE);
    return failed(env) ? NULL : res;
}

/* Decodes a template image; its .cfg must lie beside it, as the engine reads the two together. */
static jobject decode_template(JNIEnv *env, jstring path) {
    if (path == NULL) {
        return NULL;
    }
    const char *s = (*env)->GetStringUTFChars(env, path, NULL);
    size_t n = strlen(s);
    char *cfg = malloc(n + 5);
    strcpy(cfg, s);
    char *dot = strrchr(cfg, '.');
    if (dot != NULL && strchr(dot, '/') == NULL) {
        strcpy(dot, ".cfg");
    } else {
        strcat(cfg, ".cfg");
    }
    int ok = is_file(s) && is_file(cfg);
    free(cfg);
    (*env)->ReleaseStringUTFChars(env, path, s);
    if (!ok) {
        return NULL;
    }
    jclass factory = (*env)->FindClass(env, "android/graphics/BitmapFactory");
    jobject bmp = (*env)->CallStaticObjectMethod(env, factory,
            (*env)->GetStaticMethodID(env, factory, "decodeFile", "(Ljava/lang/String;)Landroid/graphics/Bitmap;"), path);
    return failed(env) ? NULL : bmp;
}

static int write_jpeg(JNIEnv *env, jobject bmp, jstring path) {
    jclass fosCls = (*env)->FindClass(env, "java/io/FileOutputStream");
    jobject fos = (*env)->NewObject(env, fosCls, (*env)->GetMethodID(env, fosCls, "<init>", "(Ljava/lang/String;)V"), path);
    if (failed(env) || fos == NULL) {
        return 0;
    }
    jclass cls = (*env)->FindClass(env, "android/graphics/Bitmap");
    jclass formatCls = (*env)->FindClass(env, "android/graphics/Bitmap$CompressFormat");
    jobject jpeg = (*env)->GetStaticObjectField(env, formatCls,
            (*env)->GetStaticFieldID(env, formatCls, "JPEG", "Landroid/graphics/Bitmap$CompressFormat;"));
    jboolean ok = (*env)->CallBooleanMethod(env, bmp,
            (*env)->GetMethodID(env, cls, "compress", "(Landroid/graphics/Bitmap$CompressFormat;ILjava/io/OutputStream;)Z"),
            jpeg, 90, fos);
    int compressed = !failed(env) && ok;
    (*env)->CallVoidMethod(env, fos, (*env)->GetMethodID(env, fosCls, "close", "()V"));
    return !failed(env) && compressed;
}

static jint mix(jint a, jint b, int weight) {
    /* weight 0..256 of b over a, per channel; alpha kept from a */
    jint out = a & 0xff000000;
    for (int shift = 0; shift < 24; shift += 8) {
        int ca = (a >> shift) & 0xff, cb = (b >> shift) & 0xff;
        out |= ((ca * (256 - weight) + cb * weight) >> 8) << shift;
    }
    return out;
}

/*
 * Blends src into dst (both w x h) inside the region, weighted by a feathered ellipse that fills the
 * region: full strength in the middle, none at its edge. strength is 0..256.
 */
static void blend_region(jint *dst, const jint *src, int w, int h, Region r, int strength) {
    int x0 = (int) (r.l * w), x1 = (int) (r.r * w), y0 = (int) (r.t * h), y1 = (int) (r.b * h);
    float cx = (x0 + x1) / 2.0f, cy = (y0 + y1) / 2.0f, rx = (x1 - x0) / 2.0f, ry = (y1 - y0) / 2.0f;
    if (rx <= 0 || ry <= 0) {
        return;
    }
    for (int y = y0; y < y1; y++) {
        for (int x = x0; x < x1; x++) {
            float u = (x + 0.5f - cx) / rx, v = (y + 0.5f - cy) / ry, d = u * u + v * v;
            if (d >= 1.0f) {
                continue;
            }
            int weight = d <= 0.5f ? strength : (int) (strength * (1.0f - d) * 2.0f);
            dst[y * w + x] = mix(dst[y * w + x], src[y * w + x], weight);
        }
    }
}

/* Copies the region's rectangle from src into dst (both w x h). */
static void copy_region(jint *dst, const jint *src, int w, int h, Region r) {
    int x0 = (int) (r.l * w), x1 = (int) (r.r * w), y0 = (int) (r.t * h), y1 = (int) (r.b * h);
    for (int y = y0; y < y1; y++) {
        memcpy(dst + y * w + x0, src + y * w + x0, (size_t) (x1 - x0) * sizeof(jint));
    }
}

/* Pixels of `over` scaled to the size of `base`, into o. */
static int read_scaled(JNIEnv *env, jobject over, const Pixels *base, Pixels *o) {
    jobject s = over == NULL ? NULL : scaled(env, over, base->w, base->h);
    return s != NULL && read_pixels(env, s, o);
}

/*
 * The photo's face region blended into the template image; the result is written to outJpg.
 * square blends the whole face rectangle instead of the ellipse.
 */
static jboolean change_whole(JNIEnv *env, jstring tplJpg, jstring outJpg, jobject bmp, int square) {
    if (!inited || outJpg == NULL) {
        return JNI_FALSE;
    }
    Pixels t, p;
    jobject tpl = decode_template(env, tplJpg);
    if (tpl == NULL || !read_pixels(env, tpl, &t) || !read_scaled(env, bmp, &t, &p)) {
        return JNI_FALSE;
    }
    jint *tp = (*env)->GetIntArrayElements(env, t.arr, NULL);
    jint *pp = (*env)->GetIntArrayElements(env, p.arr, NULL);
    if (square) {
        int x0 = (int) (FACE.l * t.w), x1 = (int) (FACE.r * t.w), y0 = (int) (FACE.t * t.h), y1 = (int) (FACE.b * t.h);
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                tp[y * t.w + x] = mix(tp[y * t.w + x], pp[y * t.w + x], 218);
            }
        }
    } else {
        blend_region(tp, pp, t.w, t.h, FACE, 218);
    }
    (*env)->ReleaseIntArrayElements(env, p.arr, pp, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, t.arr, tp, 0);
    jobject out = to_bitmap(env, &t);
    return out != NULL && write_jpeg(env, out, outJpg) ? JNI_TRUE : JNI_FALSE;
}

/* A new bitmap: bmp with the template's part region blended in. */
static jobject change_part(JNIEnv *env, jstring tplJpg, jobject bmp, Region r) {
    if (!inited) {
        return NULL;
    }
    Pixels b, t;
    jobject tpl = decode_template(env, tplJpg);
    if (tpl == NULL || !read_pixels(env, bmp, &b) || !read_scaled(env, tpl, &b, &t)) {
        return NULL;
    }
    jint *bp = (*env)->GetIntArrayElements(env, b.arr, NULL);
    jint *tp = (*env)->GetIntArrayElements(env, t.arr, NULL);
    blend_region(bp, tp, b.w, b.h, r, 192);
    (*env)->ReleaseIntArrayElements(env, t.arr, tp, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, b.arr, bp, 0);
    partReset = 0;
    return to_bitmap(env, &b);
}

/* A new bitmap: current with the part region copied back from original. */
static jobject reset_part(JNIEnv *env, jobject current, jobject original, Region r) {
    if (!inited) {
        return NULL;
    }
    Pixels c, o;
    if (!read_pixels(env, current, &c) || !read_scaled(env, original, &c, &o)) {
        return NULL;
    }
    jint *cp = (*env)->GetIntArrayElements(env, c.arr, NULL);
    jint *op = (*env)->GetIntArrayElements(env, o.arr, NULL);
    copy_region(cp, op, c.w, c.h, r);
    (*env)->ReleaseIntArrayElements(env, o.arr, op, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, c.arr, cp, 0);
    return to_bitmap(env, &c);
}

JNIEXPORT jint JNICALL MDL(Init)(JNIEnv *env, jclass cls, jobject context, jstring dir) {
    inited = 0;
    if (!licensed(env)) {
        return -2;
    }
    if (dir == NULL) {
        return -3;
    }
    const char *d = (*env)->GetStringUTFChars(env, dir, NULL);
    int ok = 1;
    for (size_t i = 0; ok && i < sizeof(MODEL_FILES) / sizeof(MODEL_FILES[0]); i++) {
        char *path = malloc(strlen(d) + strlen(MODEL_FILES[i]) + 2);
        strcpy(path, d);
        strcat(path, "/");
        strcat(path, MODEL_FILES[i]);
        ok = is_file(path);
        free(path);
    }
    (*env)->ReleaseStringUTFChars(env, dir, d);
    if (!ok) {
        return -3;
    }
    inited = 1;
    return 0;
}

JNIEXPORT jboolean JNICALL MDL(IsInited)(JNIEnv *env, jclass cls) {
    return inited ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT void JNICALL MDL(SetDebugMode)(JNIEnv *env, jclass cls, jboolean debug) {
    debugMode = debug;
}

JNIEXPORT jboolean JNICALL MDL(Check)(JNIEnv *env, jclass cls, jobject bmp) {
    Pixels p;
    if (!inited || !read_pixels(env, bmp, &p)) {
        return JNI_FALSE;
    }
    jint *px = (*env)->GetIntArrayElements(env, p.arr, NULL);
    int varied = 0;
    for (int i = 1; i < p.w * p.h && !varied; i++) {
        varied = px[i] != px[0];
    }
    (*env)->ReleaseIntArrayElements(env, p.arr, px, JNI_ABORT);
    return varied ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL MDL(ChangeStyle)(JNIEnv *env, jclass cls, jstring tplJpg, jstring outJpg, jobject bmp, jboolean square) {
    return change_whole(env, tplJpg, outJpg, bmp, square);
}

JNIEXPORT jboolean JNICALL MDL(ChangeAllFace)(JNIEnv *env, jclass cls, jstring tplJpg, jstring outJpg, jobject bmp) {
    return change_whole(env, tplJpg, outJpg, bmp, 0);
}

JNIEXPORT jboolean JNICALL MDL(ChangeHair)(JNIEnv *env, jclass cls, jstring tplJpg, jstring outJpg, jobject bmp) {
    return change_whole(env, tplJpg, outJpg, bmp, 0);
}

/*
 * The child template with, in its face region, the photo and the parent image mixed by proportion
 * (0..100 percent of the photo).
 */
JNIEXPORT jobject JNICALL MDL(CreateKid)(JNIEnv *env, jclass cls, jstring childTpl, jstring parentTpl, jobject photo, jint proportion) {
    if (!inited) {
        return NULL;
    }
    Pixels c, pa, ph;
    jobject child = decode_template(env, childTpl);
    jobject parent = decode_template(env, parentTpl);
    if (child == NULL || parent == NULL || !read_pixels(env, child, &c)
            || !read_scaled(env, parent, &c, &pa) || !read_scaled(env, photo, &c, &ph)) {
        return NULL;
    }
    int weight = (proportion < 0 ? 0 : proportion > 100 ? 100 : proportion) * 256 / 100;
    jint *cp = (*env)->GetIntArrayElements(env, c.arr, NULL);
    jint *pap = (*env)->GetIntArrayElements(env, pa.arr, NULL);
    jint *php = (*env)->GetIntArrayElements(env, ph.arr, NULL);
    for (int i = 0; i < c.w * c.h; i++) {
        pap[i] = mix(pap[i], php[i], weight);
    }
    blend_region(cp, pap, c.w, c.h, FACE, 160);
    (*env)->ReleaseIntArrayElements(env, ph.arr, php, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, pa.arr, pap, JNI_ABORT);
    (*env)->ReleaseIntArrayElements(env, c.arr, cp, 0);
    return to_bitmap(env, &c);
}

JNIEXPORT jobject JNICALL MDL(ChangeEye)(JNIEnv *env, jclass cls, jstring tplJpg, jobject bmp) {
    return change_part(env, tplJpg, bmp, EYE);
}

JNIEXPORT jobject JNICALL MDL(ChangeEyebrow)(JNIEnv *env, jclass cls, jstring tplJpg, jobject bmp) {
    return change_part(env, tplJpg, bmp, EYEBROW);
}

JNIEXPORT jobject JNICALL MDL(ChangeNose)(JNIEnv *env, jclass cls, jstring tplJpg, jobject bmp) {
    return change_part(env, tplJpg, bmp, NOSE);
}

JNIEXPORT jobject JNICALL MDL(ChangeFace)(JNIEnv *env, jclass cls, jstring tplJpg, jobject bmp) {
    return change_part(env, tplJpg, bmp, FACE);
}

JNIEXPORT jobject JNICALL MDL(ResetEye)(JNIEnv *env, jclass cls, jobject current, jobject original) {
    return reset_part(env, current, original, EYE);
}

JNIEXPORT jobject JNICALL MDL(ResetEyebrow)(JNIEnv *env, jclass cls, jobject current, jobject original) {
    return reset_part(env, current, original, EYEBROW);
}

JNIEXPORT jobject JNICALL MDL(ResetNose)(JNIEnv *env, jclass cls, jobject current, jobject original) {
    return reset_part(env, current, original, NOSE);
}

JNIEXPORT jobject JNICALL MDL(ResetFace)(JNIEnv *env, jclass cls, jobject current, jobject original) {
    return reset_part(env, current, original, FACE);
}

JNIEXPORT void JNICALL MDL(ResetBeforeChangePart)(JNIEnv *env, jclass cls) {
    partReset = 1;
}

JNIEXPORT jboolean JNICALL MDL(CanChangePart)(JNIEnv *env, jclass cls) {
    return inited ? JNI_TRUE : JNI_FALSE;
}

JNIEXPORT jboolean JNICALL MDL(IsFunctionValid)(JNIEnv *env, jclass cls) {
    return inited ? JNI_TRUE : JNI_FALSE;
}
