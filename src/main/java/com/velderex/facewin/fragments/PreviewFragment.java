/*
 * Shows a photo chosen for editing, lets the user confirm it with the camera button, runs an
 * ImageSaveTask on it, and then opens the editing screen that matches the stored change_type. The
 * factory methods put the paths, change_type and ids into the arguments bundle. onViewCreated
 * reads path to show the image, ok() starts the task, and the task's listener calls showLoading
 * and hideLoading and hands the ImageEntry to showResult. generateTask is the shared guard: while
 * it is non-null, ok() does nothing and shouldGoBack() refuses to leave, and onCancel, onSuccess,
 * onProgress and onDestroyView each clear it. A result that arrives while the fragment is not
 * resumed waits in pendingResult.
 */
package com.velderex.facewin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.ImageEntry;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.tasks.ImageSaveTask;
import com.velderex.facewin.tasks.SimpleCallback;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.CameraButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinTouchImageView;

public class PreviewFragment extends BaseFragment {
    /**
     * Sets change_type 1. showResult's type 1 branch reads man_id and template_id back, and
     * defaults both to 0 when absent.
     */
    public static PreviewFragment newManInstance(String originPath, String path, long manId, long templateId) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("change_type", 1);
        bundle.putString("origin_path", originPath);
        bundle.putString("path", path);
        bundle.putLong("man_id", manId);
        bundle.putLong("template_id", templateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets change_type 3. showResult reads hair_type_id with a default of -1 and template_id with
     * a default of 0.
     */
    public static PreviewFragment newHairInstance(String originPath, String path, long hairId, long templateId) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("change_type", 3);
        bundle.putString("origin_path", originPath);
        bundle.putString("path", path);
        bundle.putLong("hair_type_id", hairId);
        bundle.putLong("template_id", templateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Sets change_type 4. showResult reads style_type_id with a default of -1 and template_id with
     * a default of 0.
     */
    public static PreviewFragment newStyleInstance(String originPath, String path, long styleId, long templateId) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("change_type", 4);
        bundle.putString("origin_path", originPath);
        bundle.putString("path", path);
        bundle.putLong("style_type_id", styleId);
        bundle.putLong("template_id", templateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Generic factory with no per-type id, so it takes whatever change_type the caller passes. For
     * 1, 3 or 4 the id lookups in showResult fall back to their defaults. A value outside 1 to 5,
     * say 7, matches no branch, so showResult shows data_error_tip and calls back().
     */
    public static PreviewFragment newInstance(int changeType, String originPath, String path, long templateId) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("change_type", changeType);
        bundle.putString("path", path);
        bundle.putString("origin_path", originPath);
        bundle.putLong("template_id", templateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The running save task, or null when none is running. Both ok() and shouldGoBack() test it.
     */
    ImageSaveTask generateTask;

    /**
     * The bitmap shown in imageView. A caller can set it through setPreviewBitmap before the view
     * is built, which skips decoding path.
     */
    Bitmap previewBitmap;
    Handler handler;
    /**
     * Holds a result that arrived while not resumed. onResume() shows it later and then clears it.
     */
    ImageEntry pendingResult = null;

    @BindView(R.id.image)
    FacewinTouchImageView imageView;
    @BindView(R.id.camera_btn)
    CameraButtonView cameraButtonView;
    @BindView(R.id.loading)
    FaceWinLoadingView loadingView;

    @Override
    protected String getPageName() {
        return "Preview";
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A main-looper handler is created for each new view and dropped in onDestroyView.
        handler = new Handler(Looper.getMainLooper());

        return inflater.inflate(R.layout.fragment_preview, container, false);
    }

    public void setPreviewBitmap(Bitmap bitmap) {
        previewBitmap = bitmap;
    }

    @Override
    public void onDestroyView() {
        // Cancels the task and clears its listener before dropping the reference, so a rebuilt
        // view starts with generateTask null and ok() free to create a new task.
        if (generateTask != null) {
            generateTask.cancel(true);
            generateTask.setListener(null);
            generateTask = null;
        }

        if (handler != null) {
            handler = null;
        }

        super.onDestroyView();
    }

    /**
     * Dropping the bitmap means a later onViewCreated decodes it from path again, unless
     * setPreviewBitmap is called first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        previewBitmap = null;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without a path nothing below runs, and the button and loading view keep their layout
        // states.
        String path = getArguments().getString("path");
        if (path != null) {
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The camera button stays disabled until a bitmap is on screen, so ok() cannot run
            // before there is an image. The loading view starts hidden at alpha 0, and showLoading
            // fades it in.
            cameraButtonView.setButtonState(1);
            cameraButtonView.setEnabled(false);
            loadingView.stop();
            loadingView.setAlpha(0);
            if (previewBitmap == null) {
                try {
                    // Decodes sampled against the screen width and height. If that still throws
                    // OutOfMemoryError, the button is hidden instead of enabled and an error is
                    // shown, so no task can start on an image that never loaded.
                    previewBitmap = ImageUtils.decodeSampled(path, screenSize.x, screenSize.y);

                    imageView.setImageBitmap(previewBitmap);
                    cameraButtonView.setEnabled(true);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();

                    cameraButtonView.setVisibility(View.INVISIBLE);

                    showErrorResource(R.string.load_image_memory_tip);
                }
            } else {
                imageView.setImageBitmap(previewBitmap);
                cameraButtonView.setEnabled(true);
            }
        }
    }

    /**
     * Reverses showLoading. The null checks let a late callback run without touching views that
     * are not there.
     */
    protected void hideLoading() {
        if (loadingView != null) {
            loadingView.stop();
            loadingView.animate().alpha(0);
        }
        if (imageView != null) {
            imageView.hideMask();
            imageView.setEnabled(true);
        }
    }

    /**
     * Called from the task's onStart. It fades in the spinner, and it masks and disables imageView
     * so the image cannot be touched while the task runs.
     */
    protected void showLoading() {
        if (loadingView != null) {
            loadingView.start();
            loadingView.animate().alpha(1);
        }
        if (imageView != null) {
            imageView.showMask();
            imageView.setEnabled(false);
        }
    }

    @OnClick(R.id.camera_btn)
    void ok() {
        // The null check means repeated taps start at most one task. A new task can start only
        // after a callback or onDestroyView clears generateTask.
        if (generateTask == null) {
            String path = getArguments().getString("path");
            String originPath = getArguments().getString("origin_path");
            // The task gets the shown path, the original path and the live imageView, and its
            // result comes back through the listener below.
            generateTask = new ImageSaveTask(getContext(), path, originPath, imageView);
            generateTask.setListener(new SimpleCallback<ImageEntry>() {
                @Override
                public void onCancel() {
                    super.onCancel();

                    hideLoading();

                    // Clearing generateTask lets ok() start a new task and lets shouldGoBack() return true
                    // again.
                    if (generateTask != null) {
                        generateTask.setListener(null);
                        generateTask = null;
                    }
                }

                @Override
                public void onSuccess(ImageEntry imageEntry) {
                    super.onSuccess(imageEntry);

                    hideLoading();

                    if (generateTask != null) {
                        generateTask.setListener(null);
                        generateTask = null;
                    }

                    // A null entry only hides loading. Otherwise the next screen opens now if the
                    // fragment is resumed, or waits in pendingResult until onResume opens it.
                    if (imageEntry != null) {
                        if (isResumed()) {
                            showResult(imageEntry);
                        } else {
                            pendingResult = imageEntry;
                        }
                    }
                }

                // Handled as a failure whatever errorCode holds. The task is dropped as in
                // onCancel and the preview_no_face_found message is shown.
                @Override
                public void onProgress(int errorCode) {
                    super.onProgress(errorCode);

                    hideLoading();

                    if (generateTask != null) {
                        generateTask.setListener(null);
                        generateTask = null;
                    }

                    PreviewFragment.this.showErrorResource(R.string.preview_no_face_found);
                }

                @Override
                public void onStart() {
                    super.onStart();

                    showLoading();
                }
            });
            generateTask.execute();
        }
    }

    protected void showResult(ImageEntry imageEntry) {
        BaseFragment fragment = null;
        // change_type picks the next screen. imageEntry.path is passed as its key,
        // imageEntry.bitmap is handed over through a setter, and ResponseCache supplies the cached
        // page data for that type.
        int changeType = getArguments().getInt("change_type");
        String key = imageEntry.path;
        if (changeType == 2) {
            fragment = ChangeOrganFragment.newInstance(ResponseCache.getPartsPage(getContext()), key);
            ((ChangeOrganFragment) fragment).setOriginBitmap(imageEntry.bitmap);
        } else if (changeType == 1) {
            long manId = getArguments().getLong("man_id", 0);
            long templateId = getArguments().getLong("template_id", 0);
            fragment = ChangeManFragment.newInstance(ResponseCache.getMenStars(getContext()), key, manId, templateId);
            ((ChangeManFragment) fragment).setSourceBitmap(imageEntry.bitmap);
        } else if (changeType == 4) {
            fragment = ChangeStyleFragment.newInstance(key, ResponseCache.getStylePage(getContext()),
                    getArguments().getLong("style_type_id", -1), getArguments().getLong("template_id", 0));
            ((ChangeStyleFragment) fragment).setSourceBitmap(imageEntry.bitmap);
        } else if (changeType == 3) {
            fragment = ChangeHairFragment.newInstance(key, ResponseCache.getHairPage(getContext()),
                    getArguments().getLong("hair_type_id", -1), getArguments().getLong("template_id", 0));
            if (fragment != null) {
                ((ChangeHairFragment) fragment).setOriginalBitmap(imageEntry.bitmap);
            }
        } else if (changeType == 5) {
            fragment = GenerateKidsFragment.newInstance(key, ResponseCache.getKidsPage(getContext()), getArguments().getLong("template_id", 0));
            if (fragment != null) {
                ((GenerateKidsFragment) fragment).setSourceBitmap(imageEntry.bitmap);
            }
        }

        // A null fragment comes from a change_type outside 1 to 5, or from a null returned by the
        // type 3 or 5 factories. It shows data_error_tip and leaves this screen.
        if (fragment == null) {
            showErrorResource(R.string.data_error_tip);

            back();
        } else {
            // Uses add rather than replace, with a back-stack entry, so this fragment stays
            // underneath and popping the stack returns to the preview.
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .add(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Binds the close button to the inherited back().
     */
    @OnClick(R.id.close_btn)
    @Override
    public void back() {
        super.back();
    }

    /**
     * Returns true only when super.shouldGoBack() returns true and no generate task is pending. While a task
     * is pending it returns false.
     */
    @Override
    public boolean shouldGoBack() {
        boolean popBackStack = super.shouldGoBack();
        if (popBackStack) {
            if (generateTask == null) {
                return true;
            }
        }

        return false;
    }

    /**
     * Delivers a result that onSuccess parked while not resumed, then clears it so it opens only
     * once.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingResult != null) {
            showResult(pendingResult);
            pendingResult = null;
        }
    }
}
