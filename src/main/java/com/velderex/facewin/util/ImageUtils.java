/*
 * Static helpers for image files: reading dimensions without decoding pixels, decoding at a
 * reduced power-of-two size, reading the EXIF rotation, cutting a rotated and optionally mirrored
 * centre square, and writing bitmaps as JPEG into the temp directory. cropCenterSquare builds on
 * decodeSampled, which first reads the size through getImageSize, so each decode opens the file
 * twice. The save helpers recycle the bitmap only when asked to.
 */
package com.velderex.facewin.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.support.v4.graphics.drawable.DrawableCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片的读取、裁剪和保存。
 */
public class ImageUtils {

    /**
     * 图片宽高 {w, h}，读不出时为 {0, 0}
     */
    public static int[] getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A file that cannot be decoded leaves negative sizes here, which the max turns into 0.
        return new int[]{Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /**
     * 按目标宽高取 2 的幂次采样解码，返回的图不小于目标（原图更小时为原图大小）
     */
    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight) {
        return decodeSampled(path, reqWidth, reqHeight, false);
    }

    public static Bitmap decodeSampled(String path, int reqWidth, int reqHeight, boolean mutable) {
        int[] size = getImageSize(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(size[0], size[1], reqWidth, reqHeight);
        options.inMutable = mutable;
        return BitmapFactory.decodeFile(path, options);
    }

    private static int sampleSize(int width, int height, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // Doubles while the next halving still meets both targets; e.g. 4000x3000 toward
            // 1000x1000 stops at 2 (2000x1500), because 4 would give 750 in height. A target of 0
            // or less, or an unreadable file, gives 1.
            while (width / (sample * 2) >= reqWidth && height / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    /**
     * EXIF 里记的旋转角度：0、90、180 或 270
     */
    public static int getExifRotation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Mirrored and transposed orientations fall to the default and count as 0.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * 取图片中间的正方形，转正 degree 度，flipped 时左右翻转，边长不超过 maxWidth
     */
    public static Bitmap cropCenterSquare(String path, int degree, boolean flipped, int maxWidth, int maxHeight) {
        Bitmap source = decodeSampled(path, maxWidth, maxHeight);
        if (source == null) {
            return null;
        }
        int side = Math.min(source.getWidth(), source.getHeight());
        Matrix matrix = new Matrix();
        // Only maxWidth caps the side; maxHeight only steers the sampling. E.g. a 2000x1500 decode
        // with maxWidth 800 gives side 1500, scale 800/1500 and an 800x800 result.
        if (side > maxWidth && maxWidth > 0) {
            float scale = (float) maxWidth / side;
            matrix.postScale(scale, scale);
        }
        // Post-order: scale, then rotate, then mirror, so the flip works on the already upright
        // image.
        matrix.postRotate(degree);
        if (flipped) {
            matrix.postScale(-1, 1);
        }
        Bitmap square = Bitmap.createBitmap(source, (source.getWidth() - side) / 2, (source.getHeight() - side) / 2, side, side, matrix, true);
        // createBitmap can return the source itself when nothing changes; recycling it then would
        // destroy the result.
        if (square != source) {
            source.recycle();
        }
        return square;
    }

    /**
     * 存成 JPEG，返回路径，失败返回 null；recycle 时存完回收 bitmap
     */
    public static String saveBitmap(Bitmap bitmap, File file, boolean recycle) {
        if (bitmap == null || bitmap.isRecycled()) {
            return null;
        }
        String path = null;
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // Quality 95; a false result from compress leaves path null, as does any IOException,
            // including a directory that does not exist.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 95, fos)) {
                path = file.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Recycling happens whether or not the save worked, so a caller passing true must not use
        // the bitmap afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return path;
    }

    /**
     * 存进临时目录（清理缓存时删掉），文件名取当前时间
     */
    public static String saveBitmapToCache(Context context, Bitmap bitmap, boolean recycle) {
        File file = new File(FileUtils.getTempDir(context), "Img_" + System.currentTimeMillis() + ".jpg");
        return saveBitmap(bitmap, file, recycle);
    }

    /**
     * 拍照用的新文件（在临时目录里）
     */
    public static File createImageFile(Context context) {
        // Only names a file; nothing is created on disk here.
        return new File(FileUtils.getTempDir(context), "Capture_" + System.currentTimeMillis() + ".jpg");
    }

    public static String toFileUrl(String path) {
        return "file://" + path;
    }

    /**
     * 包一层可着色的 Drawable；mutate 时先 mutate，改动不影响同一资源的其它 Drawable
     */
    public static Drawable wrapDrawable(Drawable drawable, boolean mutate) {
        if (drawable == null) {
            return null;
        }
        return DrawableCompat.wrap(mutate ? drawable.mutate() : drawable);
    }
}
