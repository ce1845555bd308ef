/*
 * Single-method listener that CameraController calls with the absolute path of a saved JPEG.
 */
package com.velderex.facewin.camera;

/**
 * 拍照结果：照片已写进文件，在主线程回调
 */
public interface CameraCallback {
    void onPictureSaved(String path);
}
