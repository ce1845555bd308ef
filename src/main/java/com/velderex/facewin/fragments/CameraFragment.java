/*
 * Deprecated camera screen that shows a live preview, takes a photo on a tap of the capture
 * button, runs FaceDetectTask on the saved file and opens PreviewFragment with the image and the
 * detected faces. t() picks an idle state when the camera permission is missing, or else a camera
 * state. The camera state schedules startPreview, which opens the camera at once or when the
 * TextureView surface appears. cameraReady gates switching and capture, while a running faceTask
 * blocks touches, switching and back. A detection result that arrives while p() is false waits in
 * pendingResult until the next t().
 */
package com.velderex.facewin.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.camera.AutoFitTextureView;
import com.velderex.facewin.camera.CameraController;
import com.velderex.facewin.camera.PhotoCallback;
import com.velderex.facewin.datas.PhotoResult;
import com.velderex.facewin.helpers.PermissionUtils;
import com.velderex.facewin.tasks.FaceDetectTask;
import com.velderex.facewin.tasks.ProgressCallback;
import com.velderex.facewin.utils.BitmapLoader;
import com.velderex.facewin.utils.DisplayUtils;
import com.velderex.facewin.views.CameraButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;

@Deprecated
public class CameraFragment extends BaseFragment {

    @BindView(R.id.relative_bottom)
    View bottomArea;
    @BindView(R.id.camera_area)
    View cameraArea;
    @BindView(R.id.camera_view)
    AutoFitTextureView cameraView;
    @BindView(R.id.camera_mask)
    View cameraMask;
    @BindView(R.id.text_mask)
    View textMask;
    @BindView(R.id.capture_border)
    View captureBorder;
    @BindView(R.id.camera_btn)
    CameraButtonView cameraBtn;
    @BindView(R.id.change_camera_btn)
    View cameraChangeBtn;
    @BindView(R.id.text_title)
    View titleView;

    @BindView(R.id.camera_permission_tip)
    View cameraPermissionTip;

    @BindView(R.id.progressbar)
    FaceWinLoadingView progressView;

    FaceDetectTask faceTask;

    boolean cameraReady;
    CameraController cameraController;
    /**
     * Defaults to 0. showCameraState replaces it with the saved last_camera_id when more than one
     * camera exists, and changeCamera takes the id returned by switchCamera.
     */
    int cameraId = 0;

    /**
     * A detection result held back until t() can open it.
     */
    PhotoResult pendingResult = null;

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container,
                                      Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // adjust area
        cameraArea.getLayoutParams().height = screenSize.x;
        cameraView.getLayoutParams().width = screenSize.x;
        cameraView.getLayoutParams().height = screenSize.x * 4 / 3;
        bottomArea.getLayoutParams().height = screenSize.y - DisplayUtils.getStatusBarHeight() -
                screenSize.x - j().getDimensionPixelSize(R.dimen.header_bar_height);

        // triger view changes
        showIdleState();

        // prepare controller
        cameraController = new CameraController(h());
        // The camera is not open yet; openCamera sets this flag only after its delayed attempt.
        cameraReady = false;
        progressView.stopLoading();
        progressView.setAlpha(0f);
    }

    @Override
    public void e() {
        // Detaches and cancels any running detection so its callbacks stop touching views, and
        // removes the surface listener before calling up.
        if(faceTask != null) {
            faceTask.setListener(null);
            faceTask.cancel(true);
            faceTask = null;
        }
        if(cameraView != null) {
            cameraView.setSurfaceTextureListener(null);
        }
        super.e();
    }

    protected void showIdleState() {
        // header view
        titleView.setVisibility(View.VISIBLE);

        // bottom view
        cameraBtn.setButtonState(0);
        cameraPermissionTip.setVisibility(View.VISIBLE);
        cameraChangeBtn.setVisibility(View.INVISIBLE);

        // camera view
        cameraView.setVisibility(View.INVISIBLE);
        cameraBtn.setEnabled(false);
        cameraBtn.setVisibility(View.INVISIBLE);

        cameraMask.setVisibility(View.INVISIBLE);
        textMask.setVisibility(View.INVISIBLE);
    }

    protected void showCameraState() {
        // header view
        titleView.setVisibility(View.INVISIBLE);

        // bottom view
        cameraBtn.setButtonState(0);
        cameraBtn.setVisibility(View.VISIBLE);
        cameraPermissionTip.setVisibility(View.INVISIBLE);
        // camera view
        int cameraNumber = cameraController.getCameraCount();
        boolean startPreview = false;
        if(cameraNumber > 1) {
            cameraId = g().getInt("last_camera_id", Camera.CameraInfo.CAMERA_FACING_FRONT);
            cameraChangeBtn.setVisibility(View.VISIBLE);
        } else {
            cameraId = 0;
            cameraChangeBtn.setVisibility(View.INVISIBLE);
        }
        cameraView.setVisibility(View.VISIBLE);

        // mask view
        cameraMask.setVisibility(View.VISIBLE);
        // With zero cameras the button stays disabled, an error is shown and no preview is
        // scheduled.
        if(cameraNumber < 1) {
            cameraBtn.setEnabled(false);
            // Since no camera available, show a message
            showErrorResource(R.string.camera_error_tip);
        } else {
            startPreview = true;
        }

        if(startPreview) {
            // do preview
            cameraBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!n() && p()) {
                        startPreview();
                    }
                }
            }, 350);
        }
    }

    protected void startPreview() {
        cameraBtn.setEnabled(true);
        cameraController.setTextureView(cameraView);
        // If the surface already exists the camera opens now; otherwise surfaceListener opens it
        // once the surface becomes available.
        if(cameraView.isAvailable()) {
            openCamera(cameraView.getWidth(), cameraView.getHeight());
        } else {
            cameraView.setSurfaceTextureListener(surfaceListener);
        }
        // register touch
        cameraBtn.setOnTouchListener(new CameraTouchListener(h()));
    }

    @OnClick(R.id.change_camera_btn)
    void changeCamera() {
        // Ignored while detection runs.
        if(isProcessing()) {
            return;
        }
        if ( cameraMask != null) {
            // Fades the mask in, switches the camera behind it after 350ms, then fades the mask
            // out after a further 350ms delay. Nothing switches if the camera is not ready by
            // then.
            cameraMask.animate().setStartDelay( 0l).alpha(1f);
            cameraMask.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(cameraReady && cameraController != null) {
                        cameraId = cameraController.switchCamera();
                        cameraMask.animate().setStartDelay( 350l).alpha(0f);
                    }
                }
            }, 350);
        }
    }

    @OnClick(R.id.camera_permission_tip)
    void requestPermission() {
        // Settings open only when the permission is not granted, shouldShowCameraRational is false
        // and PermissionUtils reports an earlier request. Otherwise the request is marked and the
        // permission is asked for with requestCode.
        boolean shouldOpenSettings = false;
        int cameraPermission = android.support.v4.content.c.a(h(), Manifest.permission.CAMERA);
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            boolean shouldShowCameraRational = a(Manifest.permission.CAMERA);
            if (!shouldShowCameraRational && !PermissionUtils.isFirstPermissionRequest(h())) {
                shouldOpenSettings = true;
            }
        }

        if(shouldOpenSettings) {
            openAppSettings();
        } else {
            String [] permissions = new String[] {Manifest.permission.CAMERA};
            PermissionUtils.markPermissionRequested(h());
            a(permissions, requestCode);
        }
    }

    @OnClick(R.id.back)
    void back() {
        // Back is ignored while detection runs.
        if(isProcessing()) {
            return;
        }
        handleBackPress();
    }

    TextureView.SurfaceTextureListener surfaceListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCamera(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            // Keeps the controller's preview size in step with the surface size.
            if(cameraController != null) {
                cameraController.updatePreviewSize(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // The camera is closed before returning true, which lets TextureView release the
            // surface.
            surface.setOnFrameAvailableListener(null);
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Counts a press on the capture button as a tap only if the finger stays within the touch
     * slop. The border and the pressed state follow the finger either way.
     */
    class CameraTouchListener implements View.OnTouchListener {
        boolean tapPending = false;
        int touchSlopSquared;
        float downX, downY;

        public CameraTouchListener(Context context) {
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            // Stored squared so onTouch can compare squared distances without a square root, e.g.
            // a 24px slop gives 576.
            touchSlopSquared = touchSlop * touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Every event is consumed; events are ignored while detection runs or once the button
            // is unbound.
            if(isProcessing() || cameraBtn == null) {
                return true;
            }

            if(event.getAction() == MotionEvent.ACTION_DOWN) {
                // press button
                captureBorder.animate().alpha(1f);
                cameraBtn.setPressed(true);
                downX = event.getX();
                downY = event.getY();
                tapPending = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Offsets are truncated to int. Moving 20px right and 20px down gives 400 + 400 =
                // 800, which is above 576, so the tap is dropped.
                int xDiff = (int) (event.getX() - downX), yDiff = (int) (event.getY() - downY);
                if (xDiff * xDiff + yDiff * yDiff > touchSlopSquared) {
                    tapPending = false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() ==
                    MotionEvent.ACTION_CANCEL) {
                // release button
                captureBorder.animate().alpha(0f);
                cameraBtn.setPressed(false);
                // CANCEL only releases the button; a capture happens only on UP while a tap is
                // still pending.
                if (event.getAction() == MotionEvent.ACTION_UP && tapPending) {
                    takePicture();
                }
            }

            return true;
        }
    }

    void takePicture() {
        // Does nothing until openCamera has succeeded.
        if (cameraReady && cameraController != null) {
            System.currentTimeMillis();

            String outputPath = BitmapLoader.getCameraOutputPath(h());
            cameraController.takePicture(outputPath, new PhotoCallback() {
                @Override
                public void onPictureSaved(String imagePath) {
                    BitmapLoader.handleSavedImage(imagePath);

                    // detect the face
                    faceTask = new FaceDetectTask(h());
                    faceTask.setScreenSize(screenSize);
                    faceTask.setCaptureInfo(cameraController.getCaptureInfo());
                    faceTask.setListener(new ProgressCallback<PhotoResult>() {
                        @Override
                        public void onStart() {
                            progressView.animate().alpha(1f);
                            progressView.startLoading();
                        }

                        @Override
                        public void onError(int value) {
                            super.onError(value);
                            progressView.animate().alpha(0f);
                            progressView.stopLoading();
                            showErrorResource( R.string.camera_no_face_found);

                            // restart preview
                            if(cameraController != null) {
                                cameraController.restartPreview();
                            }
                        }

                        @Override
                        public void onSuccess(PhotoResult result) {
                            System.currentTimeMillis();
                            cameraMask.animate().alpha(0f);
                            progressView.animate().alpha(0f);
                            progressView.stopLoading();

                            // The camera used for a successful shot becomes the default next time.
                            g().putInt("last_camera_id", cameraId);

                            // A null result is stored as well, but t() skips a null pendingResult.
                            if(p() && result != null) {
                                // open the preview
                                openPreview(result);
                            } else {
                                pendingResult = result;
                            }
                        }
                    });
                    faceTask.execute(imagePath);
                }
            });
        }
    }

    /**
     * Used to block touches, camera switching and back while detection runs.
     */
    protected boolean isProcessing() {
        return faceTask != null && faceTask.isRunning();
    }

    @Override
    public void u() {
        super.u();
        // Closes the camera and removes the key listener that t() installs.
        releaseCamera();
        View v = s();
        if(v!= null) {
            v.setOnKeyListener(null);
        }
    }

    protected void openPreview(PhotoResult result) {
        com.velderex.facewin.fragments.PreviewFragment previewFragment = com.velderex.facewin.fragments
                .PreviewFragment.newInstance(g().getInt("change_type"), result.image, g().getLong("man_id", 0));
        previewFragment.setFaces(result.faces);
        k().a()
                .a(R.id.container, previewFragment)
                .a("Preview")
                .b();
    }

    @Override
    public void t() {
        super.t();
        // A pending result is opened once and then cleared. Otherwise the screen state follows the
        // permission, also while detection still runs, as u() closed the camera.
        if(pendingResult != null) {
            // Cleared right after opening, so a held result opens only once.
            openPreview(pendingResult);
            pendingResult = null;
        } else {
            // update states
            int cameraPermission = android.support.v4.content.c.a(h(), Manifest.permission.CAMERA);
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                showIdleState();
            } else {
                showCameraState();
            }
            // The root view takes focus so its key listener receives the back key. Only ACTION_UP
            // of BACK is handled, so each press acts once.
            View v = s();
            if(v!= null) {
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                v.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent
                                .KEYCODE_BACK)) {
                            back();
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            }
        }
    }

    protected void openCamera(int width, int height) {
        // Opening waits 350ms, and cameraReady is set only after the attempt. A page paused
        // meanwhile opens nothing; t() opens the camera again.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!p()) {
                    return;
                }
                if(cameraMask != null) {
                    cameraMask.animate().setStartDelay( 0l).alpha(0f);
                }
                if(textMask != null) {
                    textMask.setVisibility(View.VISIBLE);
                    // The text mask appears, then fades out after 3 seconds.
                    textMask.animate().setStartDelay( 3000l).alpha(0f);
                }
                // cameraReady follows the outcome of this attempt, and a failure shows an error
                // tip.
                if(cameraController != null && !cameraController.openCamera(cameraId, width, height)) {
                    showErrorResource( R.string.camera_open_error_tip);
                    cameraReady = false;
                } else {
                    cameraReady = true;
                }
            }
        }, 350);
    }

    protected void releaseCamera() {
        // clean camera
        if (cameraMask != null) {
            cameraMask.animate().setStartDelay(0l).alpha(1f);
        }
        // closeCamera runs only if the camera was opened, but the flag is cleared either way.
        // Capture then stays off until openCamera runs again.
        if (cameraController != null && cameraReady) {
            cameraController.closeCamera();
        }
        cameraReady = false;
    }

    @Override
    protected String getPageName() {
        return "Camera";
    }
}
