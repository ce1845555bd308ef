/*
 * Shows the saved result for a change type, with share buttons and a banner picked from a cached
 * result page. For change_type 2 it also shows a before-and-after comparison that can be saved as
 * an image. The factories store the paths, change_type, optional template ids and the cached page
 * in the arguments, and updateViews sizes and fills the views from them. Opening the comparison
 * overlay fades resultView and changeOrgan to 0 and fades saveResultView in. These alpha values
 * are the shared state that home, the banner, save, close and shouldGoBack check before acting.
 * save() runs a ViewSnapshotTask on resultContentView and reports back through the main-looper
 * handler.
 */
package com.velderex.facewin.fragments;

import android.animation.Animator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.datas.responses.ResultPageResponse;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.tasks.ResultCallback;
import com.velderex.facewin.tasks.ViewSnapshotTask;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.AnimatorEndListener;
import com.velderex.mdlfresco.views.MDLDraweeView;

import java.util.ArrayList;

public class SavePicResultFragment extends BaseSavePicResultFragment {
    /**
     * An id of -1 stores no KEY_TEMPLATE_IDS; any other id, for example 42, is stored as the
     * one-element array {42}. The result page is read from ResponseCache when the fragment is
     * created.
     */
    public static SavePicResultFragment newInstance(Context context, String path, long id, String topic, int changeType) {
        SavePicResultFragment fragment = new SavePicResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("result_path", path);
        bundle.putInt("change_type", changeType);
        bundle.putString("topic", topic);
        if (id != -1) {
            bundle.putLongArray("KEY_TEMPLATE_IDS", new long[]{id});
        }
        bundle.putParcelable("data", ResponseCache.getResultPage(context));

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * change_type 2 is the only type for which updateViews shows the comparison images, and those
     * images need origin_path as well as result_path.
     */
    public static SavePicResultFragment newOrganInstance(Context context, String resultPath, String originPath, long[] templateIds) {
        SavePicResultFragment fragment = new SavePicResultFragment();
        Bundle bundle = new Bundle();
        bundle.putString("result_path", resultPath);
        bundle.putString("origin_path", originPath);
        bundle.putInt("change_type", 2);
        bundle.putLongArray("KEY_TEMPLATE_IDS", templateIds);
        bundle.putParcelable("data", ResponseCache.getResultPage(context));

        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * The running snapshot task, or null. save() starts one only when this is null.
     */
    ViewSnapshotTask saveTask;
    Handler handler;

    /**
     * The first carousel entry whose button type equals change_type, as found by updateViews. It
     * stays null when nothing matched or the page was missing or not ok.
     */
    CarouselObject hotCarousel;

    @BindView(R.id.linear_pic_big)
    View resultContentView;
    @BindView(R.id.view_status2)
    View statusPaddingView;
    @BindView(R.id.relative_result)
    View saveResultView;
    @BindView(R.id.linear_hot)
    View hotHeader;
    @BindView(R.id.image_hot)
    MDLDraweeView hotImage;
    @BindView(R.id.frame_change_organ)
    View changeOrgan;
    @BindView(R.id.linear_result)
    View resultView;
    @BindView(R.id.image_origin)
    MDLDraweeView originImage;
    @BindView(R.id.image_result)
    MDLDraweeView resultImage;
    @BindView(R.id.image_origin_big)
    MDLDraweeView originImageBig;
    @BindView(R.id.image_result_big)
    MDLDraweeView resultImageBig;

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        handler = new Handler(Looper.getMainLooper());

        return inflater.inflate(R.layout.fragment_save_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        updateViews();
    }

    @Override
    public void onDestroyView() {
        // Clears the task's listener and drops the task, so a later save() in a new view can start
        // a fresh one.
        if (saveTask != null) {
            saveTask.setListener(null);
            saveTask = null;
        }

        // Pending toasts are removed before the handler is dropped, so saveSuccessRunnable cannot
        // call closeResultSave on views that are gone. onResult also skips posting once the
        // handler is null.
        if (handler != null) {
            handler.removeCallbacks(saveFailedRunnable);
            handler.removeCallbacks(saveSuccessRunnable);
            handler = null;
        }

        super.onDestroyView();
    }

    /**
     * Binds the back button to the inherited back().
     */
    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }

    /**
     * While the comparison overlay is up (resultView alpha below 1), a true super.shouldGoBack() still closes
     * the overlay and this returns false.
     */
    @Override
    public boolean shouldGoBack() {
        boolean popBackStack = super.shouldGoBack();
        if (popBackStack) {
            if (resultView.getAlpha() < 1) {
                closeResultSave();
                return false;
            }
        }

        return popBackStack;
    }

    @OnClick(R.id.home_btn)
    void home() {
        // Ignored while the comparison overlay is up, that is while resultView alpha is below 1.
        // Otherwise, while attached, it pops the stack through the entry named Home.
        if (!(resultView.getAlpha() < 1)) {
            if (isAdded()) {
                getFragmentManager().popBackStack("Home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    protected void updateViews() {
        // On API 21 and up the padding view is as tall as the status bar; below that it collapses
        // to 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusPaddingView.getLayoutParams().height = SystemUtils.getStatusBarHeight();
        } else {
            statusPaddingView.getLayoutParams().height = 0;
        }

        int changeType = getArguments().getInt("change_type");
        int hotWidth = screenSize.x - SystemUtils.dpToPx(getContext(), 30.0F);
        // Keeps a 345:80 aspect with integer division. With screenSize.x 1080 and 30dp = 90px,
        // width is 990 and height is 229.
        int hotHeight = hotWidth * 80 / 345;
        hotImage.getLayoutParams().width = hotWidth;
        hotImage.getLayoutParams().height = hotHeight;
        hotImage.setResizeSize(hotWidth, hotHeight);
        // Only change_type 2 shows the comparison. Every other type hides both the comparison
        // entry and the overlay.
        if (changeType == 2) {
            changeOrgan.setVisibility(View.VISIBLE);
            String originPath = getArguments().getString("origin_path");
            String resultPath = getArguments().getString("result_path");

            // Two images sit side by side in 3:4 portrait. With screenSize.x 1080 and 37dp = 111px,
            // width is 484 and height is 645.
            int width = (screenSize.x - SystemUtils.dpToPx(getContext(), 37.0F)) / 2;
            int height = width * 4 / 3;
            originImageBig.getLayoutParams().width = width;
            originImageBig.getLayoutParams().height = height;
            originImageBig.setResizeSize(width, height);

            resultImageBig.getLayoutParams().width = width;
            resultImageBig.getLayoutParams().height = height;
            resultImageBig.setResizeSize(width, height);

            // The small thumbnails are only given a decode size of 62x84 dp; their on-screen size
            // comes from the layout.
            width = SystemUtils.dpToPx(getContext(), 62.0F);
            height = SystemUtils.dpToPx(getContext(), 84.0F);
            originImage.setResizeSize(width, height);
            resultImage.setResizeSize(width, height);

            // The same original and result files feed both the thumbnails and the large comparison
            // images.
            originImage.setImageUrl(ImageUtils.toFileUrl(originPath));
            originImageBig.setImageUrl(ImageUtils.toFileUrl(originPath));
            resultImage.setImageUrl(ImageUtils.toFileUrl(resultPath));
            resultImageBig.setImageUrl(ImageUtils.toFileUrl(resultPath));
        } else {
            saveResultView.setVisibility(View.INVISIBLE);
            changeOrgan.setVisibility(View.INVISIBLE);
        }

        // The banner stays visible only when the page is present and ok, an entry matches
        // change_type, and that entry has a cover. Every other case hides both the header and the
        // image.
        ResultPageResponse response = getArguments().getParcelable("data");
        if (response != null && response.isOk()) {
            ArrayList<CarouselObject> objects = response.getObj().getResult();
            if (objects != null) {
                // For example, with button types 3, 5, 5 and a change_type of 5, the second entry
                // is chosen and the loop stops.
                for (CarouselObject object : objects) {
                    if (object.getButtonType() == changeType) {
                        hotCarousel = object;
                        break;
                    }
                }
            }

            if (hotCarousel != null) {
                if (hotCarousel.getCover() != null) {
                    PicObject picObject = hotCarousel.getCover();
                    hotImage.setImageUrl(picObject.getUrl());
                } else {
                    hotHeader.setVisibility(View.INVISIBLE);
                    hotImage.setVisibility(View.INVISIBLE);
                }
            } else {
                hotHeader.setVisibility(View.INVISIBLE);
                hotImage.setVisibility(View.INVISIBLE);
            }
        } else {
            hotHeader.setVisibility(View.INVISIBLE);
            hotImage.setVisibility(View.INVISIBLE);
        }
    }

    @OnClick(R.id.image_hot)
    void hotImage() {
        // Needs the overlay closed, isAdded() true and a non-empty URL; otherwise the click does
        // nothing.
        if (!(resultView.getAlpha() < 1)) {
            if (isAdded()) {
                if (hotCarousel != null && !TextUtils.isEmpty(hotCarousel.getUrl())) {
                    WebFragment fragment = WebFragment.newInstance(hotCarousel.getUrl());
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                            .add(R.id.container, fragment).addToBackStack("Home").commit();

                    Analytics.trackEvent(getContext(), "mandownload_topic");
                }
            }
        }
    }

    @OnClick(R.id.linear_pic)
    void showResultSave() {
        // After this, resultView alpha is below 1, which home, the banner click and shouldGoBack
        // treat as the overlay being up.
        changeOrgan.animate().alpha(0);
        resultView.animate().alpha(0);

        saveResultView.setVisibility(View.VISIBLE);
        // A ViewPropertyAnimator keeps its listener across animations. The end listener set by
        // closeResultSave is cleared here, because otherwise it would hide saveResultView again
        // when this fade-in ends.
        saveResultView.animate().alpha(1).setListener(null);

        Analytics.trackEvent(getContext(), "facial_contrast");
    }

    @OnClick(R.id.relative_result)
    void emptyClick() {
        // 不处理，防止事件继续往下移动
    }

    @OnClick(R.id.image_close)
    void closeResultSave() {
        // Acts only once the overlay has fully faded in, so a tap during the fade-in is ignored.
        // The end listener makes the overlay INVISIBLE after its fade-out, so it stops taking
        // clicks.
        if (!(saveResultView.getAlpha() < 1)) {
            resultView.animate().alpha(1);
            changeOrgan.animate().alpha(1);
            saveResultView.animate().alpha(0).setListener(new AnimatorEndListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);

                    saveResultView.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    @OnClick(R.id.text_save)
    void save() {
        // Saving needs the overlay fully visible and no task running. resultContentView, the large
        // comparison area, is the view handed to the task.
        if (!(saveResultView.getAlpha() < 1)) {
            if (saveTask == null) {
                saveTask = new ViewSnapshotTask(getContext(), resultContentView);
                saveTask.setListener(new ResultCallback() {
                    @Override
                    public void onResult(boolean success, String path) {
                        // The task reference is cleared first, so another save can start even when
                        // the handler is gone.
                        if (saveTask != null) {
                            saveTask.setListener(null);
                            saveTask = null;
                        }

                        // Results go through the main-looper handler so the toasts run on the main
                        // thread. After onDestroyView() the handler is null and the result is
                        // dropped.
                        if (handler != null) {
                            if (success) {
                                handler.post(saveSuccessRunnable);
                            } else {
                                handler.post(saveFailedRunnable);
                            }
                        }
                    }
                });
                saveTask.start();
            }
        }
    }

    /**
     * The runnables are fields so onDestroyView can remove the same instances from the handler. On
     * success, the toast is followed by closing the overlay.
     */
    Runnable saveSuccessRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorResource(R.string.save_pic_successful_tip);

            closeResultSave();
        }
    };

    Runnable saveFailedRunnable = new Runnable() {
        @Override
        public void run() {
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };

    @Override
    protected String getPageName() {
        return "SaveResult";
    }

    /**
     * Each share handler only binds its button to the base-class method of the same name.
     */
    @OnClick(R.id.share_qzone)
    @Override
    void shareQZone() {
        super.shareQZone();
    }

    @OnClick(R.id.share_wx_moment)
    @Override
    void shareWXMoment() {
        super.shareWXMoment();
    }

    @OnClick(R.id.share_more)
    @Override
    void shareOther() {
        super.shareOther();
    }

    @OnClick(R.id.share_qq)
    @Override
    void shareQQ() {
        super.shareQQ();
    }

    @OnClick(R.id.share_weibo)
    @Override
    void shareWeibo() {
        super.shareWeibo();
    }

    @OnClick(R.id.share_wx)
    @Override
    void shareWX() {
        super.shareWX();
    }
}
