/*
 * Runs a camera screen that shows a square preview with a face guide, captures a picture when the
 * capture button is tapped, runs face detection on it and passes the labeled image to a
 * SelectPicFragment.CameraCallback. The view starts as a permission placeholder. Each onResume
 * either delivers a result held back while paused, or chooses the placeholder or the camera UI
 * from the CAMERA permission. The camera opens in delayed steps: showCameraUi schedules
 * openCamera, openCamera waits for the surface, and openCameraPreview opens the camera. onPause or
 * loss of the surface closes it again. cameraOpened and faceTask are the shared state: capture
 * needs an open camera, and while detection runs, touches and camera switches are ignored.
 */
package com.velderex.facewin.fragments;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.camera.AutoFitTextureView;
import com.velderex.facewin.camera.CameraCallback;
import com.velderex.facewin.camera.CameraController;
import com.velderex.facewin.datas.LabeledImage;
import com.velderex.facewin.repository.AppSettings;
import com.velderex.facewin.tasks.FaceDetectTask;
import com.velderex.facewin.tasks.SimpleCallback;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.CameraButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;

public class CameraFragmentV2 extends BaseFragment {

    /**
     * An empty Bundle is set so later getArguments() calls are never null on an instance made
     * here.
     */
    public static CameraFragmentV2 newInstance() {
        CameraFragmentV2 fragment = new CameraFragmentV2();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @BindView(R.id.camera_btn)
    CameraButtonView cameraBtn;
    @BindView(R.id.camera_view)
    AutoFitTextureView cameraView;
    @BindView(R.id.camera_mask)
    View cameraMask;
    @BindView(R.id.text_mask)
    View textMask;
    @BindView(R.id.progressbar)
    FaceWinLoadingView progressView;
    @BindView(R.id.camera_area)
    View cameraArea;
    @BindView(R.id.relative_bottom)
    View bottomArea;
    @BindView(R.id.camera_permission_tip)
    View cameraPermissionTip;
    @BindView(R.id.face_mask)
    View faceMask;

    /**
     * Created in onViewCreated for each new view; openCameraPreview opens it and releaseCamera
     * closes it.
     */
    CameraController camera;
    FaceDetectTask faceTask;
    SelectPicFragment.CameraCallback pickCallback;
    /**
     * -1 means no camera chosen yet. showCameraUi then picks the front camera when more than one
     * exists, otherwise the back one, and switchCamera replaces it with whatever
     * camera.switchCamera returns.
     */
    int cameraId = -1;
    /**
     * Set by openCameraPreview after an open attempt and cleared by releaseCamera.
     * captureAndDetect and switchCamera do nothing while it is false.
     */
    boolean cameraOpened;

    /**
     * A result that arrived while isResumed() was false. It is delivered in onResume() instead of
     * reopening the camera.
     */
    LabeledImage pendingResult = null;
    /**
     * One-shot flag: onCreateAnimation consumes and resets it.
     */
    boolean skipEnterAnimation = false;

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_camera_v2, vg, false);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Normally returns an alpha animation from 1.0 to 1.0, which plays but changes nothing
        // visible. When the skip flag is set, it returns null once and clears the flag, so the
        // next transition gets the default again.
        Animation anim;
        if (!skipEnterAnimation) {
            anim = new AlphaAnimation(1.0f, 1.0f);
        } else {
            skipEnterAnimation = false;
            anim = null;
        }
        return anim;
    }

    public void setSkipEnterAnimation(boolean skip) {
        skipEnterAnimation = skip;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saving the chosen id lets a recreated fragment reopen the same camera; onViewCreated
        // reads it back with -1 as the default.
        out.putInt("last_camera_id", cameraId);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        if (savedInstanceState != null) {
            cameraId = savedInstanceState.getInt("last_camera_id", -1);
        }
        // The area is square, and the texture view is as wide at 4:3. For example, 1080 gives
        // a 1440-tall preview, taller than the area.
        cameraArea.getLayoutParams().height = screenSize.x;
        cameraView.getLayoutParams().width = screenSize.x;
        cameraView.getLayoutParams().height = screenSize.x * 4 / 3;

        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)faceMask.getLayoutParams();
        // For a width of 1080 this gives a mask 540 wide, 718 tall (540*500/376) and a top margin of
        // 108.
        rlp.width = Math.round((screenSize.x) / 2);
        rlp.height = rlp.width * 500 / 376;
        rlp.topMargin = Math.round((screenSize.x) * 0.1f);

        // The bottom area gets what is left of the height after the status bar, the square area, the
        // header and 40 dp.
        int bottomHeight = screenSize.y - SystemUtils.getStatusBarHeight() - screenSize.x - getResources().getDimensionPixelSize(R.dimen.header_bar_height) - SystemUtils.dpToPx(getContext(), 40);
        bottomArea.getLayoutParams().height = bottomHeight;
        // On short screens the capture button shrinks to a square 20 dp smaller than the bottom
        // area. For example, at 3 px per dp the limit is 300 px, so a bottom height of 270 gives a
        // 210 by 210 button.
        if (bottomHeight <= SystemUtils.dpToPx(getContext(), 100)) {
            int padding = SystemUtils.dpToPx(getContext(), 20);
            cameraBtn.getLayoutParams().height = bottomHeight - padding;
            cameraBtn.getLayoutParams().width = bottomHeight - padding;
        }
        // Starts as a placeholder; onResume() chooses the camera UI or the placeholder from the
        // permission state.
        showPlaceholder();
        // A fresh controller starts closed, and the loading view is stopped and made fully
        // transparent until a detection starts.
        camera = new CameraController(getContext());
        cameraOpened = false;
        progressView.stop();
        progressView.setAlpha(0);
    }

    @Override
    public void onDestroyView() {
        // The listener is detached before cancelling, so a late callback from the task cannot
        // reach views that are being destroyed.
        if (faceTask != null) {
            faceTask.setListener(null);
            faceTask.cancel(true);
            faceTask = null;
        }
        if (cameraView != null) {
            cameraView.setSurfaceTextureListener(null);
        }
        super.onDestroyView();
    }

    protected void showPlaceholder() {
        // Hides the preview, both masks and the face guide, and disables the button, so no capture
        // can start without permission.
        cameraBtn.setButtonState(0);
        cameraPermissionTip.setVisibility(View.VISIBLE);
        cameraView.setVisibility(View.INVISIBLE);
        faceMask.setVisibility(View.INVISIBLE);
        cameraBtn.setEnabled(false);
        cameraBtn.setVisibility(View.INVISIBLE);
        cameraMask.setVisibility(View.INVISIBLE);
        textMask.setVisibility(View.INVISIBLE);
        if (pickCallback != null) {
            pickCallback.setTitle(getString(R.string.camera_page));
        }
    }

    protected void showCameraUi() {
        boolean cameraReady = false;
        cameraBtn.setButtonState(0);
        cameraBtn.setVisibility(View.VISIBLE);
        cameraPermissionTip.setVisibility(View.INVISIBLE);
        // The camera count decides both the default camera and whether an open is scheduled at
        // all.
        int cameraCount = camera.getCameraCount();
        if (cameraId == -1) {
            if (cameraCount > 1) {
                cameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
            } else {
                cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
            }
        }
        if (pickCallback != null) {
            pickCallback.setTitle("");
        }
        cameraView.setVisibility(View.VISIBLE);
        cameraMask.setVisibility(View.VISIBLE);
        // With no camera, the button stays disabled, an error is shown and openCamera is never
        // scheduled.
        if (cameraCount < 1) {
            cameraBtn.setEnabled(false);
            showErrorResource(R.string.camera_error_tip);
            cameraReady = false;
        } else {
            cameraReady = true;
        }

        if (cameraReady) {
            cameraBtn.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The delay may outlast the state that scheduled it, so both states are
                    // checked again.
                    if (!isDetached() && isResumed()) {
                        openCamera();
                    }
                }
            }, 350);
        }
    }

    protected void openCamera() {
        // The button is enabled only here, once opening has begun. If the surface already exists,
        // the preview opens now; otherwise onSurfaceTextureAvailable opens it later.
        cameraBtn.setEnabled(true);
        camera.setPreviewView(cameraView);
        if (cameraView.isAvailable()) {
            openCameraPreview(cameraView.getWidth(), cameraView.getHeight());
        } else {
            cameraView.setSurfaceTextureListener(surfaceTextureListener);
        }
        // This handler consumes every event on the button; the permission request is on granted_btn.
        cameraBtn.setOnTouchListener(new TouchHandler(getContext()));
    }

    TextureView.SurfaceTextureListener surfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
            openCameraPreview(width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
            if (camera != null) {
                camera.onSurfaceSizeChanged(width, height);
            }
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
            // Returning true after releasing the camera tells the TextureView it may release the
            // SurfaceTexture itself.
            surface.setOnFrameAvailableListener(null);
            releaseCamera();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        }
    };

    /**
     * Tells a tap from a drag. The slop is compared squared to avoid a square root: with a slop of
     * 24 the limit is 576, so a move of 20 px on each axis (800) is no longer a tap.
     */
    class TouchHandler implements View.OnTouchListener {
        float downX;
        float downY;
        int touchSlopSquared;
        boolean isTap = false;

        public TouchHandler(Context context) {
            int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            touchSlopSquared = touchSlop * touchSlop;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While detection runs or the button is unbound, events are ignored but still reported
            // as consumed.
            if (!isFaceTaskRunning() && cameraBtn != null) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (pickCallback != null) {
                        pickCallback.showCaptureBorder();
                    }
                    cameraBtn.setPressed(true);
                    downX = event.getX();
                    downY = event.getY();
                    isTap = true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    int dx = (int)(event.getX() - downX);
                    int dy = (int)(event.getY() - downY);
                    if (dx * dx + dy * dy > touchSlopSquared) {
                        isTap = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (pickCallback != null) {
                        // The border hides on every release, including just before a tap starts a
                        // capture.
                        pickCallback.hideCaptureBorder();
                    }
                    cameraBtn.setPressed(false);
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (isTap) {
                            captureAndDetect();
                        }
                    }
                }
            }
            return true;
        }
    }

    @OnClick(R.id.granted_btn)
    void requestPermission() {
        // Denied without rationale after an earlier request: the system dialog will not show again
        boolean openSettings = false;
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Settings open only when both checks fail; if a rationale is due or AppSettings
            // reports a first grant, the request path runs. An already granted permission also
            // takes the request path.
            if (!shouldShowRequestPermissionRationale(Manifest.permission.CAMERA) && !AppSettings.isFirstCameraGranted(getContext())) {
                openSettings = true;
            } else {
                openSettings = false;
            }
        }
        // openAppSettings handles the case where no system dialog would appear. Otherwise the first request is
        // recorded, then the request is made with code 401.
        if (openSettings) {
            openAppSettings();
        } else {
            String[] permissions = new String[] {Manifest.permission.CAMERA};
            AppSettings.markCameraGranted(getContext());
            requestPermissions(permissions, requestCode);
        }
    }

    void captureAndDetect() {
        // Nothing happens unless the preview has been opened. The picture goes to a new file from
        // ImageUtils.createImageFile, and detection starts only once that file is saved.
        if (cameraOpened && camera != null) {
            camera.takePicture(ImageUtils.createImageFile(getContext()), new CameraCallback() {
                @Override
                public void onPictureSaved(String picPath) {
                    ImageUtils.getImageSize(picPath);
                    faceTask = new FaceDetectTask(getContext());
                    // The detector gets the screen size for cropping and the mirror state of the
                    // current camera, so front-camera pictures are treated as flipped.
                    faceTask.setCropPoint(screenSize);
                    faceTask.setFlipped(camera.isMirrored());
                    faceTask.setListener(new SimpleCallback<LabeledImage>() {

                        @Override
                        public void onStart() {
                            // Shows the loading view, dims the preview to 0.6 and hides the face
                            // guide while detection runs.
                            progressView.animate().alpha(1);
                            cameraMask.animate().alpha(0.6f);
                            faceMask.animate().alpha(0);
                            progressView.start();
                        }

                        @Override
                        public void onProgress(int errorCode) {
                            // On this path, detection ends without a result. The UI is restored,
                            // codes -1 to -4 each show their own message (for example -1 shows no
                            // face found), and any other code shows none.
                            super.onProgress(errorCode);
                            if (progressView != null) {
                                progressView.animate().alpha(0);
                                progressView.stop();
                                cameraMask.animate().alpha(0);
                                faceMask.animate().alpha(1);
                            }
                            switch (errorCode) {
                                case -4:
                                    CameraFragmentV2.this.showErrorResource(R.string.camera_beauty_error);
                                    break;

                                case -3:
                                    CameraFragmentV2.this.showErrorResource(R.string.camera_file_error);
                                    break;

                                case -2:
                                    CameraFragmentV2.this.showErrorResource(R.string.camera_memory_error);
                                    break;

                                case -1:
                                    CameraFragmentV2.this.showErrorResource(R.string.camera_no_face_found);
                                    break;
                            }
                            if (camera != null) {
                                // The preview is restarted, and faceTask is cleared so
                                // isFaceTaskRunning turns false and the button and camera switch
                                // respond again.
                                camera.restartPreview();
                            }
                            if (faceTask != null) {
                                faceTask.setListener(null);
                                faceTask = null;
                            }
                        }

                        @Override
                        public void onSuccess(LabeledImage pic) {
                            if (cameraMask != null) {
                                cameraMask.animate().alpha(0);
                                progressView.animate().alpha(0);
                                progressView.stop();
                            }
                            // Clearing the task here also unblocks touches and switchCamera before
                            // the result is handed on.
                            if (faceTask != null) {
                                faceTask.setListener(null);
                                faceTask = null;
                            }
                            // When not resumed or pic is null, pic is stored as pending; a null
                            // pic clears any earlier pending result.
                            if (isResumed() && pic != null) {
                                if (pickCallback != null) {
                                    pickCallback.onPreviewReady(pic);
                                }
                            } else {
                                pendingResult = pic;
                            }
                        }
                    });
                    faceTask.execute(picPath);
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The camera is released here every time; onResume() reopens it.
        releaseCamera();
        // The key listener is removed from the root view while the fragment is paused.
        View root = getView();
        if (root != null) {
            root.setOnKeyListener(null);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A pending result wins: it is delivered once and cleared, and the camera is not reopened
        // on that pass. A detection still running gets the camera back too, as onPause closed it.
        if (pendingResult != null) {
            if (pickCallback != null) {
                pickCallback.onPreviewReady(pendingResult);
            }
            pendingResult = null;
        } else {
            // Permission is checked on every resume, so granting it in the system settings shows
            // the camera UI when the user comes back.
            if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                showPlaceholder();
            } else {
                showCameraUi();
            }
        }
    }

    protected boolean isFaceTaskRunning() {
        // True only while a task exists and reports itself active; a null task counts as not
        // running.
        return (faceTask != null && faceTask.isActive());
    }

    protected void openCameraPreview(final int width, final int height) {
        // Opening waits another 350 ms and runs only if the fragment is still resumed. Counting
        // the delay in showCameraUi, the camera opens about 700 ms after resume when the surface
        // is already available.
        cameraView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isResumed()) {
                    if (cameraMask != null) {
                        cameraMask.animate().setStartDelay(0).alpha(0);
                    }
                    if (textMask != null) {
                        textMask.setVisibility(View.VISIBLE);
                        // The text hint shows at once and starts fading out after 3000 ms, while
                        // the face guide fades in.
                        textMask.animate().setStartDelay(3000).alpha(0);
                        faceMask.setVisibility(View.VISIBLE);
                        faceMask.animate().alpha(1);
                    }
                    // A failed open shows an error and leaves cameraOpened false, so captures are
                    // ignored until the next successful open.
                    if (camera != null && !camera.open(cameraId, width, height)) {
                        showErrorResource(R.string.camera_open_error_tip);
                        cameraOpened = false;
                    } else {
                        cameraOpened = true;
                    }
                }
            }
        }, 350);
    }

    protected void releaseCamera() {
        if (cameraMask != null) {
            // The mask fades back to opaque to cover the preview while the camera is closed.
            cameraMask.animate().setStartDelay(0).alpha(1);
        }
        // close is called only for an opened camera, so calling this twice in a row, as onPause
        // and onSurfaceTextureDestroyed may do, closes it once.
        if (camera != null && cameraOpened) {
            camera.close();
        }
        cameraOpened = false;
    }

    public void switchCamera() {
        // Ignored during detection and when the mask view is null.
        if (isFaceTaskRunning() || cameraMask == null) {
            return;
        }
        // The mask covers the preview first. After 350 ms the camera switches, and the mask fades
        // out after a further 350 ms start delay, hiding the change of image.
        cameraMask.animate().setStartDelay(0).alpha(1);
        cameraMask.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cameraOpened && camera != null) {
                    cameraId = camera.switchCamera();
                    cameraMask.animate().setStartDelay(350).alpha(0);
                }
            }
        }, 350);
    }

    @Override
    protected String getPageName() {
        return "Camera";
    }

    /**
     * The callback receives title changes, capture border show and hide calls, and detected
     * results; it may be null, and every use checks for that.
     */
    public void setPickCallback(SelectPicFragment.CameraCallback callback) {
        pickCallback = callback;
    }
}
