/*
 * Runs a face-change task on the original image with the chosen star object and shows progress
 * meanwhile. It then puts the generated image, together with the "path" argument image, into a
 * family-photo layout. Save and share both snapshot that layout with a ViewSnapshotTask, and share
 * reuses the last snapshot while its file exists. Task callbacks post runnables to a main-looper
 * handler, which onDestroyView() drains and nulls after detaching the task callbacks. The idle
 * flag is false while the progress view or loading dialog is up, and it blocks back, save and
 * share.
 */
package com.velderex.facewin.fragments;

import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.tasks.FaceChangeTask;
import com.velderex.facewin.tasks.ResultCallback;
import com.velderex.facewin.tasks.ViewSnapshotTask;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.FaceWinProgressView;
import com.velderex.facewin.views.FacewinFamilyPhotoLayout;
import com.velderex.facewin.views.ShareDialog;
import com.velderex.facewin.views.ShareMoreDialog;
import com.velderex.mdlfresco.FrescoLoader;

import java.io.File;

public class FamilyPhotoCreatorFragment extends BaseSavePicResultFragment {
    @BindView(R.id.view_container)
    FacewinFamilyPhotoLayout facewinFamilyPhotoLayout;

    @BindView(R.id.loading_area)
    View loadingArea;

    @BindView(R.id.loading)
    FaceWinProgressView faceWinProgressView;

    @BindView(R.id.share_btn)
    View shareBtn;

    @BindView(R.id.scroll_result)
    View resultArea;

    /**
     * Non-null while the share menu exists; cleared by its cancel and dismiss listeners and by
     * shouldGoBack.
     */
    com.velderex.facewin.views.ShareMoreDialog shareDialog;

    /**
     * Background callbacks post only while this is non-null.
     */
    Handler handler;

    /**
     * The running face-change task, or null when none runs, so startLoader never starts two.
     */
    FaceChangeTask photoLoader;

    /**
     * The running snapshot task for save or share; both check it is null first, so only one
     * snapshot runs at a time.
     */
    ViewSnapshotTask photoSaver;

    /**
     * File of the last successful snapshot, reused by prepareAndShare while it exists on disk.
     */
    String resultPath;

    /**
     * Face-change output; once set, a rebuilt view shows the result instead of running the task
     * again.
     */
    String generatedPath;

    /**
     * False while the progress view or loading dialog is up.
     */
    boolean idle = true;

    /**
     * Last posted share runnable, kept so onDestroyView() can remove it.
     */
    ShareResultRunnable pendingShareRunnable;

    /**
     * "origin_path", the face-change input, takes the path argument, while "path", the image shown
     * next to the generated one, takes resultPath.
     */
    public static FamilyPhotoCreatorFragment newInstance(String path, String resultPath, StarObject starObj) {
        FamilyPhotoCreatorFragment fragment = new FamilyPhotoCreatorFragment();
        Bundle args = new Bundle();
        args.putInt("change_type", 100);
        args.putString("path", resultPath);
        args.putString("origin_path", path);
        args.putParcelable("star_obj", starObj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected String getPageName() {
        return "FamilyPhoto";
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_family_photo, container, false);
    }

    @Override
    public void onDestroyView() {
        // Queued runnables are removed before the handler is nulled, so none runs against the
        // destroyed view; callbacks that arrive later see a null handler and post nothing.
        if (handler != null) {
            handler.removeCallbacks(showResultRunnable);
            handler.removeCallbacks(loadErrorRunnable);
            if (pendingShareRunnable != null) {
                handler.removeCallbacks(pendingShareRunnable);
            }
            handler.removeCallbacks(saveSucceededRunnable);
            handler.removeCallbacks(saveFailedRunnable);
            handler = null;
        }
        if (photoLoader != null) {
            // Detached so a task that finishes later does not call back into this fragment.
            photoLoader.setCallback(null);
            photoLoader = null;
        }
        if (photoSaver != null) {
            photoSaver.setListener(null);
            photoSaver = null;
        }
        super.onDestroyView();
    }

    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }

    @Override
    public boolean shouldGoBack() {
        // Back is refused while busy, and when the share menu is open the press only closes it.
        // Example: idle with the menu open dismisses the menu, returns false, and the fragment
        // stays.
        boolean result = super.shouldGoBack();
        if (result) {
            if (!idle) {
                return false;
            } else if (shareDialog != null) {
                shareDialog.dismiss();
                shareDialog = null;
                return false;
            }
        }

        return result;
    }

    @OnClick(R.id.save_btn)
    void save() {
        // Ignored while busy or while another snapshot task runs.
        if (idle && photoSaver == null) {
            showLoadingDialog();
            // The star's id is reported to analytics before the snapshot starts.
            StarObject star = getArguments().getParcelable("star_obj");
            Analytics.trackBabyFamilyDownload(getContext(), star.getId());
            photoSaver = new ViewSnapshotTask(getContext(), facewinFamilyPhotoLayout);
            photoSaver.setListener(new ResultCallback() {
                @Override
                public void onResult(boolean success, String path) {
                    // Runs on the snapshot task's callback. UI work is posted to handler and
                    // dropped once onDestroyView() has nulled it; the fields are read once, as
                    // onDestroyView() may null them on the main thread meanwhile.
                    Handler h = handler;
                    if (success) {
                        resultPath = path;
                        if (h != null) {
                            h.post(saveSucceededRunnable);
                        }
                    } else {
                        if (h != null) {
                            h.post(saveFailedRunnable);
                        }
                    }
                    // Cleared so a later save or share can start a new snapshot.
                    ViewSnapshotTask saver = photoSaver;
                    if (saver != null) {
                        saver.setListener(null);
                        photoSaver = null;
                    }
                }
            });
            photoSaver.start();
        }
    }

    /**
     * Channel numbers come from the share menu: 1 QQ, 2 WeChat, 3 Weibo, 4 WeChat Moments, 5
     * QZone; 0 and any other value use the generic share.
     */
    protected void shareToPlatform(int channel) {
        switch (channel) {
            case 1:
                shareQQ();
                break;
            case 2:
                shareWX();
                break;
            case 3:
                shareWeibo();
                break;
            case 4:
                shareWXMoment();
                break;
            case 5:
                shareQZone();
                break;
            case 0:
            default:
                shareOther();
                break;
        }
    }

    /**
     * Carries one snapshot outcome to the main thread, where it either shares or reports the
     * failure.
     */
    class ShareResultRunnable implements Runnable {
        boolean success;
        String path;
        int channel;

        public ShareResultRunnable(boolean success, String path, int channel) {
            this.path = path;
            this.channel = channel;
            this.success = success;
        }

        @Override
        public void run() {
            // The loading dialog is dismissed even when the fragment is no longer added, so idle
            // is restored.
            dismissLoadingDialog();
            if (isAdded()) {
                if (success) {
                    // Stored under "result_path" in the arguments before the share call, as in
                    // prepareAndShare.
                    getArguments().putString("result_path", path);
                    shareToPlatform(channel);
                } else {
                    showErrorResource(R.string.share_result_error);
                }
            }
        }
    }

    protected void prepareAndShare(final int channel) {
        if (isAdded()) {
            // Example: after a save the snapshot file exists and sharing is immediate; if that
            // file was deleted, a new snapshot is taken first. A tap while a snapshot runs is
            // ignored.
            if (resultPath != null && new File(resultPath).exists()) {
                getArguments().putString("result_path", resultPath);
                shareToPlatform(channel);
            } else if (photoSaver == null) {
                showLoadingDialog();
                photoSaver = new ViewSnapshotTask(getContext(), facewinFamilyPhotoLayout);
                photoSaver.setListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String path) {
                        // Read once: onDestroyView() may null these on the main thread meanwhile.
                        Handler h = handler;
                        if (success) {
                            resultPath = path;
                            if (h != null) {
                                // Kept in pendingShareRunnable so onDestroyView() can remove it if
                                // it has not run yet.
                                h.post(pendingShareRunnable = new ShareResultRunnable(true, path, channel));
                            }
                        } else {
                            if (h != null) {
                                h.post(pendingShareRunnable = new ShareResultRunnable(false, null, channel));
                            }
                        }
                        ViewSnapshotTask saver = photoSaver;
                        if (saver != null) {
                            saver.setListener(null);
                            photoSaver = null;
                        }
                    }
                });
                photoSaver.start();
            }
        }
    }

    @OnClick(R.id.share_btn)
    void share() {
        // A tap while busy or while the menu is already open is ignored.
        if (idle && shareDialog == null) {
            shareDialog = new ShareMoreDialog(getContext());
            shareDialog.setMenuListener(new ShareDialog.ShareMenuListener() {
                @Override
                public void onWeChatMoment() {
                    prepareAndShare(4);
                }

                @Override
                public void onWeibo() {
                    prepareAndShare(3);
                }

                @Override
                public void onQQ() {
                    prepareAndShare(1);
                }

                @Override
                public void onWeChat() {
                    prepareAndShare(2);
                }

                @Override
                public void onQZone() {
                    prepareAndShare(5);
                }

                @Override
                public void onOther() {
                    prepareAndShare(0);
                }
            });

            // Both listeners clear the field so the next tap builds a new menu.
            shareDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    shareDialog = null;
                }
            });
            shareDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    shareDialog = null;
                }
            });
            shareDialog.show();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle saved) {
        super.onViewCreated(view, saved);
        // Created for each view and nulled in onDestroyView().
        handler = new Handler(Looper.getMainLooper());
        // generatedPath outlives the view, so the face change runs only until it has produced a
        // path; a rebuilt view just shows the result.
        if (generatedPath == null) {
            resultArea.setVisibility(View.INVISIBLE);
            startLoader();
        } else {
            // Deferred to the layout's queue and skipped if isRemoving() is true when it runs.
            facewinFamilyPhotoLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!isRemoving()) {
                        showResult();
                    }
                }
            });
        }
    }

    protected void startLoader() {
        if (photoLoader == null) {
            showLoading();

            String originPath = getArguments().getString("origin_path");
            StarObject star = getArguments().getParcelable("star_obj");
            photoLoader = new FaceChangeTask(getContext());
            photoLoader.setImagePath(originPath);
            photoLoader.setStar(star);
            // screenSize sets the target size of the face-change output.
            photoLoader.setTargetSize(screenSize);
            photoLoader.setCallback(new FaceChangeTask.FaceChangeCallback() {
                @Override
                public void onResult(String path) {
                    // Cleared before posting so a new task can start later. The fields are read
                    // once, as onDestroyView() may null them on the main thread meanwhile.
                    FaceChangeTask loader = photoLoader;
                    if (loader != null) {
                        loader.setCallback(null);
                        photoLoader = null;
                    }
                    Handler h = handler;
                    // A null path means the face change failed.
                    if (path == null) {
                        if (h != null) {
                            h.post(loadErrorRunnable);
                        }
                    } else {
                        generatedPath = path;
                        if (h != null) {
                            h.post(showResultRunnable);
                        }
                    }
                }
            });
            photoLoader.start();
        }
    }

    protected void showResult() {
        // Null when the view is not bound, and then nothing is shown.
        if (resultArea != null) {
            hideLoading();

            shareBtn.setVisibility(View.VISIBLE);
            resultArea.setVisibility(View.VISIBLE);

            int[] imageSize = ImageUtils.getImageSize(generatedPath);
            String origin = getArguments().getString("path");
            // Layout type is 0 when the first size value is smaller than the second, otherwise 1.
            // Example: 720 by 1280 gives 0, and 1000 by 1000 gives 1.
            int type = imageSize[0] < imageSize[1] ? 0 : 1;

            try {
                // Evicted from Fresco's cache so the layout decodes the file again; a failure here
                // is only logged.
                FrescoLoader.removeFromCache(Uri.fromFile(new File(origin)));
            } catch (Exception e) {
                e.printStackTrace();
            }

            facewinFamilyPhotoLayout.setPhotoData(type, generatedPath, origin);
        }
    }

    Runnable showResultRunnable = new Runnable() {
        @Override
        public void run() {
            showResult();
        }
    };

    protected void showLoading() {
        // idle is cleared even when the view is gone, which keeps back, save and share blocked.
        idle = false;
        if (loadingArea != null) {
            loadingArea.animate().alpha(1.0f);
            faceWinProgressView.start();
            shareBtn.setVisibility(View.INVISIBLE);
        }
    }

    protected void hideLoading() {
        idle = true;
        if (loadingArea != null) {
            loadingArea.animate().alpha(0.0f);
            faceWinProgressView.stop();
        }
    }

    Runnable loadErrorRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            showErrorResource(R.string.kid_family_photo_error_tip);
            // Leaves the page after the error only if the fragment is still added.
            if (isAdded()) {
                back();
            }
        }
    };

    Runnable saveFailedRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };

    Runnable saveSucceededRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            // Success is reported through the same message helper as errors.
            showErrorResource(R.string.save_pic_successful_tip);
        }
    };

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
        // Both overrides keep idle in step with the loading dialog, so save and share stay blocked
        // while it is shown.
        idle = true;

    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
        idle = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the face-change function is not available, the fragment leaves by popping the back
        // stack.
        if (!FaceChangeInterface.IsFunctionValid()) {
            getFragmentManager().popBackStack();
        }
    }
}
