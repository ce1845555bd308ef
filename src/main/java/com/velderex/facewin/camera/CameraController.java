/*
 * Runs one legacy Camera at a time into a preview view and saves still shots as JPEG files. open
 * releases any previous camera, works out the display orientation from the sensor and screen
 * rotation, picks preview and picture sizes with chooseSize, starts the preview and then calls
 * updateTransform to crop the stretched image. setPreviewView must be called before open, because
 * open reads that view's SurfaceTexture. cameraId, displayOrientation, previewSize and the view
 * size are shared by open, switchCamera, onSurfaceSizeChanged and updateTransform. The capturing
 * flag keeps takePicture from overlapping itself and is reset by close and restartPreview.
 */
package com.velderex.facewin.camera;

import android.content.Context;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * 用 android.hardware.Camera 把一个摄像头的预览放进 AutoFitTextureView，可前后切换、拍照存成 JPEG。
 * 打开、关闭和回调都在主线程。摄像头编号就是 Camera 的 id。
 */
public class CameraController {

    Context context;
    AutoFitTextureView previewView;
    Camera camera;
    /**
     * Stays -1 until the first open; switchCamera then starts from id 0 because (-1 + 1) % count
     * is 0.
     */
    int cameraId = -1;
    boolean mirrored;
    /**
     * Set from takePicture until the save result is posted, or until close or restartPreview
     * clears it; while it is set, further takePicture calls return at once.
     */
    boolean capturing;
    int displayOrientation;
    Camera.Size previewSize;
    int viewWidth;
    int viewHeight;
    /**
     * Bound to the main looper so the save result reaches the caller on the main thread even
     * though the file is written on a worker thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    public CameraController(Context context) {
        this.context = context;
    }

    public int getCameraCount() {
        return Camera.getNumberOfCameras();
    }

    public void setPreviewView(AutoFitTextureView view) {
        previewView = view;
    }

    /**
     * 打开 id 号摄像头并开始预览，width、height 是预览控件的大小。失败时关掉摄像头，返回 false。
     */
    public boolean open(int id, int width, int height) {
        // Releases any camera already open, so a reopen or a switch never holds two devices.
        close();
        // cameraId and the view size are stored before the try, so they keep the requested values
        // even when opening fails.
        cameraId = id;
        viewWidth = width;
        viewHeight = height;
        try {
            camera = Camera.open(id);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            mirrored = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
            int degrees = getDisplayDegrees();
            // 前置摄像头的预览本身是镜像的，方向要反着算
            if (mirrored) {
                // Example: a front sensor at 270 with the screen at 0 gives (360 - 270) % 360 =
                // 90; a back sensor at 90 with the screen at 0 gives (90 - 0 + 360) % 360 = 90.
                displayOrientation = (360 - (info.orientation + degrees) % 360) % 360;
            } else {
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            camera.setDisplayOrientation(displayOrientation);

            Camera.Parameters params = camera.getParameters();
            // 竖屏时控件的高对应预览的宽
            boolean rotated = displayOrientation % 180 != 0;
            // Example: a 1080x1920 portrait view at orientation 90 asks for 1920 / 1080 ≈ 1.78,
            // which matches sensor sizes such as 1920x1080.
            float ratio = rotated ? (float) height / width : (float) width / height;
            // The view's pixel area caps the preview size.
            previewSize = chooseSize(params.getSupportedPreviewSizes(), ratio, width * height);
            params.setPreviewSize(previewSize.width, previewSize.height);
            // The picture size takes the chosen preview's aspect ratio with no area cap, so the
            // largest size of that shape wins.
            Camera.Size pictureSize = chooseSize(params.getSupportedPictureSizes(),
                    (float) previewSize.width / previewSize.height, Integer.MAX_VALUE);
            params.setPictureSize(pictureSize.width, pictureSize.height);
            // JPEG 的 EXIF 方向，FaceDetectTask 按它转正
            params.setRotation(mirrored ? (info.orientation - degrees + 360) % 360 : (info.orientation + degrees) % 360);
            List<String> focusModes = params.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            camera.setParameters(params);

            camera.setPreviewTexture(previewView.getSurfaceTexture());
            camera.startPreview();
            // Runs after the preview starts because it needs the previewSize and
            // displayOrientation set above.
            updateTransform();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            close();
            return false;
        }
    }

    /**
     * Only the crop transform is recomputed; the preview size chosen in open stays.
     */
    public void onSurfaceSizeChanged(int width, int height) {
        viewWidth = width;
        viewHeight = height;
        updateTransform();
    }

    public void close() {
        // A save still in flight sees camera == null when it finishes and does not call back.
        capturing = false;
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set to null even if stopPreview or release threw, so later calls treat the camera as
            // closed.
            camera = null;
        }
    }

    /**
     * 换到下一个摄像头，返回它的 id
     */
    public int switchCamera() {
        int count = getCameraCount();
        if (count > 1) {
            // Example: with 2 cameras and cameraId 1, (1 + 1) % 2 = 0. The new id is returned even
            // when open fails.
            open((cameraId + 1) % count, viewWidth, viewHeight);
        }
        return cameraId;
    }

    /**
     * 拍照后预览会停住，出错时用它重新开始
     */
    public void restartPreview() {
        capturing = false;
        if (camera != null) {
            try {
                camera.startPreview();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public boolean isMirrored() {
        return mirrored;
    }

    /**
     * 拍一张，JPEG 在后台线程写进 file，写完在主线程回调。拍照进行中的再次调用不理会。
     */
    public void takePicture(final File file, final CameraCallback callback) {
        if (camera == null || capturing) {
            return;
        }
        capturing = true;
        try {
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(final byte[] data, Camera c) {
                    // The JPEG is written off the main thread, and the result is handed back on
                    // the main thread through mainHandler.
                    new Thread() {
                        @Override
                        public void run() {
                            writeFile(data, file);
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    capturing = false;
                                    // 相机已关（页面已暂停）时照片不再交出
                                    if (camera != null && callback != null) {
                                        callback.onPictureSaved(file.getAbsolutePath());
                                    }
                                }
                            });
                        }
                    }.start();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // restartPreview also clears capturing, so a failed capture does not block later ones.
            restartPreview();
        }
    }

    /**
     * The file is created or truncated before writing, so null data leaves an empty file; write
     * and close errors are only printed, and the caller is still called back.
     */
    static void writeFile(byte[] data, File file) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            if (data != null) {
                fos.write(data);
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
    }

    /**
     * 宽高比最接近 ratio 的尺寸里，取面积不超过 maxArea 的最大一个；都超过时取最小的
     */
    static Camera.Size chooseSize(List<Camera.Size> sizes, float ratio, int maxArea) {
        // First pass: find the smallest gap between any size's aspect ratio and ratio.
        float minDiff = Float.MAX_VALUE;
        for (Camera.Size size : sizes) {
            minDiff = Math.min(minDiff, Math.abs((float) size.width / size.height - ratio));
        }
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            // Second pass keeps only sizes within 0.01 of that smallest gap.
            if (Math.abs((float) size.width / size.height - ratio) > minDiff + 0.01f) {
                continue;
            }
            int area = size.width * size.height;
            int bestArea = best == null ? 0 : best.width * best.height;
            // A size within maxArea replaces a best that is over the cap or smaller; a size over
            // the cap replaces only a best that is also over and larger. Example: 1920x1080,
            // 1280x720 and 640x360 with maxArea 1,000,000 give 1280x720 (921,600).
            if (best == null || (area <= maxArea ? (bestArea > maxArea || area > bestArea) : (bestArea > maxArea && area < bestArea))) {
                best = size;
            }
        }
        // Null only when sizes is empty.
        return best;
    }

    /**
     * TextureView 会把画面拉伸到控件大小，这里按预览比例放大回去，居中裁掉多出的部分
     */
    void updateTransform() {
        // Does nothing until open has chosen a size and the view has a non-zero size.
        if (previewView == null || previewSize == null || viewWidth == 0 || viewHeight == 0) {
            return;
        }
        boolean rotated = displayOrientation % 180 != 0;
        float streamWidth = rotated ? previewSize.height : previewSize.width;
        float streamHeight = rotated ? previewSize.width : previewSize.height;
        // The larger factor fills the view in both directions; the other direction overflows and
        // is cropped.
        float scale = Math.max(viewWidth / streamWidth, viewHeight / streamHeight);
        Matrix matrix = new Matrix();
        // Scales about the view centre, relative to the already-stretched image. Example: view
        // 1080x2160 and preview 1920x1080 at 90 degrees give a stream of 1080x1920 and scale
        // max(1.0, 1.125) = 1.125, so x grows by 1.125 and y stays at 1.0.
        matrix.setScale(streamWidth * scale / viewWidth, streamHeight * scale / viewHeight,
                viewWidth / 2f, viewHeight / 2f);
        previewView.setTransform(matrix);
    }

    /**
     * Maps the default display's Surface rotation constant to degrees for the orientation formulas
     * in open.
     */
    int getDisplayDegrees() {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
            default:
                return 0;
        }
    }
}
