/*
 * Screen that applies a hair or style template to a photo and lets the user save the result. A tap
 * in the horizontal template list either starts a template download or runs a FaceChangeTask on
 * the original bitmap. That task's listener posts Runnables to a main-looper Handler, which show
 * the result, show an error, or leave the screen on low memory. The clickEnabled flag blocks new
 * picks while a change runs, and save() starts only when neither changeTask nor saveTask is set.
 * Saving writes the last result path, or the original path, and then opens SavePicResultFragment.
 */
package com.velderex.facewin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.SelectHairOrStyleTemplateListAdapter;
import com.velderex.facewin.adapters.TemplateDataAdapter;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.ViewTag;
import com.velderex.facewin.datas.responses.StyleOrHairPageResponse;
import com.velderex.facewin.helpers.StatsTracker;
import com.velderex.facewin.helpers.TemplateLoader;
import com.velderex.facewin.tasks.FaceChangeTask;
import com.velderex.facewin.tasks.SaveListener;
import com.velderex.facewin.tasks.SaveTask;
import com.velderex.facewin.tasks.TemplateDownloader;
import com.velderex.facewin.tasks.TimeoutTask;
import com.velderex.facewin.utils.BitmapLoader;
import com.velderex.facewin.views.ConfirmDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.TouchImageViewWithMask;

import java.util.ArrayList;

public class ChangeHairOrStyleFragment extends BaseFragment {
    /**
     * Page data taken from the "data" argument in createFragmentView; it feeds
     * TemplateDataAdapter.
     */
    StyleOrHairPageResponse pageResponse;

    /**
     * Cleared by showLoading and set again by hideLoading; the list click handler ignores taps
     * while it is false, so a second template cannot be picked mid-change.
     */
    boolean clickEnabled = true;
    /**
     * Set when the out-of-memory exit cannot happen at once (handler already null, or p() false in
     * memoryTipRunnable); t() then shows the memory tip, calls back() and clears it.
     */
    boolean exitPending = false;

    /**
     * Position of the last template sent to a change, or -1 when none was; the save listener uses
     * it to look up the template id for stats.
     */
    int selectedIndex = -1;
    /**
     * Every downloader created in selectTemplate is kept here so cancelDownloads can cancel them
     * together.
     */
    ArrayList<TemplateDownloader> downloaders = new ArrayList<>();

    /**
     * The keys "change_type", "path" and "data" stored here are the ones read again throughout the
     * class; change_type 3 or 4 picks the hair or style stats events.
     */
    public static ChangeHairOrStyleFragment newInstance(int type, String path, StyleOrHairPageResponse response) {
        ChangeHairOrStyleFragment fragment = new ChangeHairOrStyleFragment();
        Bundle args = new Bundle();
        args.putInt("change_type", type);
        args.putString("path", path);
        args.putParcelable("data", response);
        fragment.g(args);
        return fragment;
    }

    /**
     * Original decoded photo; every FaceChangeTask is given this bitmap, not currentBitmap.
     */
    Bitmap sourceBitmap;
    /**
     * Bitmap on screen: sourceBitmap until a change succeeds, then the latest result set by
     * BitmapUpdater.
     */
    Bitmap currentBitmap;

    /**
     * Lets a caller hand over an already decoded photo, so onViewCreated skips decoding from the
     * path.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    /**
     * Given to TemplateDataAdapter and used to mark new templates as viewed.
     */
    TemplateLoader dataStore;

    @BindView(R.id.back_btn)
    FaceWinCycleButtonView backView;
    @BindView(R.id.image)
    TouchImageViewWithMask image;
    @BindView(R.id.save_btn)
    FaceWinCycleButtonView saveView;
    @BindView(R.id.progressbar)
    FaceWinLoadingView faceWinProgressView;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.text_mask)
    View tooMuchTimeTip;


    /**
     * Bound to the main looper in onViewCreated and nulled in e(); every callback checks it before
     * posting, so callbacks arriving after e() post nothing.
     */
    Handler handler;
    /**
     * Kept so e() can remove it if it is still pending.
     */
    BitmapUpdater bitmapRunnable;
    SaveResultRunnable saveResultRunnable;

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // templateAdapter must be built here, before onViewCreated reads its template items.
        pageResponse = (StyleOrHairPageResponse) g().getParcelable("data");

        dataStore = new TemplateLoader(h());
        templateAdapter = new TemplateDataAdapter(h(), pageResponse, dataStore);
        return inflater.inflate(R.layout.fragment_change_hair_or_style, container, false);
    }

    @Override
    protected String getPageName() {
        // change_type 3 is hair, 4 is style
        int type = g().getInt("change_type");
        if (type == 3) {
            return "Hair";
        } else if (type == 4) {
            return "Style";
        }
        // Any other change_type gives an empty page name.
        return "";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        clickEnabled = true;

        handler = new Handler(Looper.getMainLooper());

        // The progress overlay starts hidden; showLoading fades it in.
        faceWinProgressView.stopLoading();
        faceWinProgressView.setAlpha(0.0f);

        backView.setImageResources(R.mipmap.nav_back, R.mipmap.nav_back_p);
        saveView.setImageResources(R.mipmap.nav_save, R.mipmap.nav_save_p);

        // First decode: ResetBeforeChangePart runs, then the photo at path is decoded within the
        // screen size; source and current share one Bitmap until a change succeeds.
        if (sourceBitmap == null) {
            FaceChangeInterface.ResetBeforeChangePart();

            String path = g().getString("path");
            try {
                sourceBitmap = BitmapLoader.loadBitmap(path, screenSize.x, screenSize.y);
                currentBitmap = sourceBitmap;
                image.setImageBitmap(currentBitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                saveView.setVisibility(View.INVISIBLE);
                showErrorResource(R.string.load_image_memory_tip);
                return;
            }
        } else {
            // With a supplied bitmap the reset runs only when no result is shown yet, so an
            // existing currentBitmap is shown again unchanged.
            if (currentBitmap == null) {
                currentBitmap = sourceBitmap;
                FaceChangeInterface.ResetBeforeChangePart();
            }
            image.setImageBitmap(currentBitmap);
        }

        // No item animator, so row changes are not animated.
        recyclerView.setItemAnimator(null);
        LinearLayoutManager layoutManager = new LinearLayoutManager(h(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        ArrayList<TemplateItem> items = templateAdapter.getTemplateItems();
        listAdapter = new SelectHairOrStyleTemplateListAdapter(h(), items);
        // Debounced clicks; only tags of type 0 select a template, while other types, untagged
        // views and any tap made while clickEnabled is false are ignored.
        listAdapter.setOnItemClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (clickEnabled) {
                    ViewTag tag = (ViewTag) v.getTag();
                    if (tag != null) {
                        switch (tag.type) {
                            case 0:
                                selectTemplate(tag.position);
                                break;
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(listAdapter);

        // Screen-open event per change_type; types other than 3 and 4 send none.
        int type = g().getInt("change_type");
        if (type == 3) {
            StatsTracker.trackEvent(h(), "hair_templet");
        } else if (type == 4) {
            StatsTracker.trackEvent(h(), "style_templet");
        }
    }

    @Override
    public void u() {
        super.u();
        View view = s();
        if (view != null) {
            view.setOnKeyListener(null);
        }
    }

    @Override
    public void e() {
        if (handler != null) {
            if (bitmapRunnable != null) {
                handler.removeCallbacks(bitmapRunnable);
            }
            handler.removeCallbacks(memoryTipRunnable);
            handler.removeCallbacks(errorRunnable);
            handler.removeCallbacks(saveErrorRunnable);
            handler.removeCallbacks(slowTipRunnable);

            if (saveResultRunnable != null) {
                handler.removeCallbacks(saveResultRunnable);
            }

            handler = null;
        }

        if (changeTask != null) {
            changeTask.setListener((FaceChangeTask.Listener) null);
            changeTask = null;
        }

        super.e();
    }

    @Override
    public void v() {
        super.v();
        cancelDownloads();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            try {
                sourceBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            try {
                currentBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void t() {
        super.t();
        if (!FaceChangeInterface.IsFunctionValid()) {
            back();
        } else if (exitPending) {
            showErrorResource(R.string.load_image_memory_tip2);
            back();
            exitPending = false;
        } else {
            View view = s();
            if (view != null) {
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Reacts only to the key-up of BACK and only while q() is true; returning
                        // true consumes that event, and every other event is passed on.
                        if (q() && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                            back();
                            return true;
                        }
                        return false;
                    }
                });
            }
        }
    }

    @OnClick(R.id.back_btn)
    void back() {
        if (changeTask == null) {
            ConfirmDialog dialog = new ConfirmDialog(h());
            dialog.setTitleText(a(R.string.change_exit_dialog_title));
            dialog.setButtons(a(R.string.change_exit_dialog_left), null, a(R.string.change_exit_dialog_right), new DebouncingOnClickListener() {
                @Override
                public void doClick(View view) {
                    FragmentManager fm = k();
                    if (fm != null && p()) {
                        // Return to the preview screen, dropping it and everything above
                        fm.a("Preview", android.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }
                }
            });

            dialog.show();
        }
    }

    @OnClick(R.id.save_btn)
    void save() {
        // Only one operation runs at a time. saveTask is cleared only in SaveResultRunnable or when
        // the save fails, so no new save can start before that.
        if (changeTask == null && saveTask == null) {
            showLoadingDialog();

            // Saves the output of the last successful change, or the original photo if no change
            // has succeeded yet.
            String path = savedPath;
            if (path == null) {
                path = g().getString("path");
            }

            saveTask = new SaveTask(h(), path);
            saveTask.setScreenSize(screenSize);
            saveTask.setListener(new SaveListener() {
                @Override
                public void onSaveFinished(boolean isSuccess, String path) {
                    if (isSuccess) {
                        // Stays -1 if no template was picked or the lookup throws;
                        // SaveResultRunnable receives it either way.
                        long templateId = -1;
                        if (selectedIndex != -1) {
                            try {
                                TemplateItem item = templateAdapter.getTemplateItems().get(selectedIndex);
                                templateId = item.template.getId();
                                StatsTracker.trackTemplateSave(h(), templateId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        if (handler != null) {
                            saveResultRunnable = new SaveResultRunnable(path, templateId);
                            handler.post(saveResultRunnable);
                        }
                    } else {
                        // Clearing saveTask on failure lets the next tap on save start a new save.
                        saveTask = null;
                        if (handler != null) {
                            handler.post(saveErrorRunnable);
                        }
                    }
                }
            });
            saveTask.start();

            int type = g().getInt("change_type");
            if (type == 3) {
                StatsTracker.trackEvent(h(), "hair_download");
            } else if (type == 4) {
                StatsTracker.trackEvent(h(), "style_download");
            }
        }
    }

    /**
     * Each callback stops the slow-tip timer and posts its UI work only if handler still exists.
     * It then detaches itself from changeTask and clears it, which opens back() and save() again.
     */
    FaceChangeTask.Listener changeListener = new FaceChangeTask.Listener() {
        @Override
        public void onFailure() {
            cancelSlowTipTimer();

            if (handler != null) {
                handler.post(errorRunnable);
            }

            if (changeTask != null) {
                changeTask.setListener((FaceChangeTask.Listener) null);
                changeTask = null;
            }
        }

        @Override
        public void onSuccess(String path, Bitmap result) {
            cancelSlowTipTimer();

            if (handler != null) {
                bitmapRunnable = new BitmapUpdater(result);
                handler.post(bitmapRunnable);
            }

            // Stored even when handler is null, so a later save still uses the result path.
            savedPath = path;

            if (changeTask != null) {
                changeTask.setListener((FaceChangeTask.Listener) null);
                changeTask = null;
            }
        }

        @Override
        public void onOutOfMemory() {
            cancelSlowTipTimer();

            if (handler != null) {
                handler.post(memoryTipRunnable);
            } else {
                // Without a handler the memory tip cannot be posted, so exitPending defers it to
                // t().
                exitPending = true;
            }

            if (changeTask != null) {
                changeTask.setListener((FaceChangeTask.Listener) null);
                changeTask = null;
            }
        }
    };

    /**
     * Re-enables taps through hideLoading and the image view; the shown bitmap stays as it was.
     */
    Runnable errorRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();

            showErrorResource(R.string.change_error);

            if (image != null) {
                image.setEnabled(true);
            }
        }
    };

    Runnable saveErrorRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };

    Runnable memoryTipRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();

            if (image != null) {
                image.setEnabled(true);
            }

            // When p() is false the exit is deferred through exitPending to t().
            if (p()) {
                showErrorResource(R.string.load_image_memory_tip2);
                back();
            } else {
                exitPending = true;
            }
        }
    };

    /**
     * The overlay calls are skipped while the views are unbound, but clickEnabled still changes.
     */
    protected void showLoading() {
        clickEnabled = false;

        if (faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(1);
            faceWinProgressView.startLoading();
            image.showMask();
        }
    }

    protected void hideLoading() {
        clickEnabled = true;
        if (faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(0);
            faceWinProgressView.stopLoading();
            image.hideMask();
        }
    }

    /**
     * Example: a row with needDownload and downloadState -1 sets the state to 0 and creates a
     * downloader, so a second tap while the state is 0 does nothing; a row that needs no download
     * starts a change instead.
     */
    protected void selectTemplate(int position) {
        TemplateItem item = (TemplateItem) listAdapter.getItems().get(position);
        if (item.needDownload) {
            if (item.downloadState == -1) {
                item.downloadState = 0;
                listAdapter.c(position);

                TemplateDownloader downloader = new TemplateDownloader(h(), position, item);
                downloaders.add(downloader);
                downloader.setListener(new TemplateDownloader.DownloadListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onSuccess(int position) {
                        // The reported position is checked against listAdapter.a() before c() is
                        // called with it.
                        if (position >= 0 && position < listAdapter.a()) {
                            listAdapter.c(position);
                        }
                    }

                    @Override
                    public void onFailure(int position) {
                        if (position >= 0 && position < listAdapter.a()) {
                            listAdapter.c(position);
                        }
                        showErrorResource(R.string.download_template_error);
                    }
                });

                int type = g().getInt("change_type");
                if (type == 3) {
                    StatsTracker.trackEvent(h(), "hair_download_templet");
                } else if (type == 4) {
                    StatsTracker.trackEvent(h(), "style_download_templet");
                }
            }
        } else {
            // A new template is marked viewed once, both in dataStore and on the item itself.
            if (item.isNew) {
                long templateId = (item.template).getId();
                if (dataStore != null) {
                    dataStore.markTemplateViewed(templateId);
                }

                item.isNew = false;
            }

            showLoading();

            if (image != null) {
                image.setEnabled(false);
                image.resetImage();

                listAdapter.setSelectedPosition(position);
                selectedIndex = position;

                String path = g().getString("path");
                // The original sourceBitmap and the item's template go in; the result comes back
                // through changeListener.
                changeTask = new FaceChangeTask(h(), g().getInt("change_type"), path, sourceBitmap, item.template);
                changeTask.setScreenSize(screenSize);
                changeTask.setListener(changeListener);
                changeTask.start();

                // A fresh TimeoutTask is made for each change; its timeout posts slowTipRunnable,
                // and every changeListener callback cancels it.
                slowTipTimer = new TimeoutTask();
                slowTipTimer.setListener(new TimeoutTask.TimeoutListener() {
                    @Override
                    public void onTimeout() {
                        if (handler != null) {
                            handler.post(slowTipRunnable);
                        }
                    }
                });
                slowTipTimer.start();

                int type = g().getInt("change_type");
                if (type == 3) {
                    StatsTracker.trackEvent(h(), "hair_templetone");
                } else if (type == 4) {
                    StatsTracker.trackEvent(h(), "style_templetone");
                }
            }
        }
    }

    /**
     * Fades the tip in, then out 3000 ms later; the inner null check covers the view being unbound
     * during that delay.
     */
    Runnable slowTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (tooMuchTimeTip != null) {
                tooMuchTimeTip.animate().alpha(1);
                tooMuchTimeTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tooMuchTimeTip != null) {
                            tooMuchTimeTip.animate().alpha(0);
                        }
                    }
                }, 3000);
            }
        }
    };

    TimeoutTask slowTipTimer;

    protected void cancelSlowTipTimer() {
        if (slowTipTimer != null) {
            slowTipTimer.cancel();
        }
    }

    /**
     * Cancels each tracked downloader, then empties the list so none is cancelled twice.
     */
    protected void cancelDownloads() {
        for (TemplateDownloader downloader : downloaders) {
            downloader.cancel();
        }
        downloaders.clear();
    }

    /**
     * Carries a result bitmap to the main looper; a null result or unbound image keeps the shown
     * bitmap, but hideLoading always runs.
     */
    class BitmapUpdater implements Runnable {
        Bitmap bitmap;

        public BitmapUpdater(Bitmap bitmap) {
            super();
            this.bitmap = bitmap;
        }

        @Override
        public void run() {
            if (image != null && bitmap != null) {
                currentBitmap = bitmap;
                image.setImageBitmap(currentBitmap);
                image.setEnabled(true);
            }

            hideLoading();
        }
    }

    /**
     * Runs after a successful save: it always dismisses the loading dialog, but it clears saveTask
     * and shows SavePicResultFragment through k() only when p() is true.
     */
    class SaveResultRunnable implements Runnable {
        String savedPath;
        long itemId;

        public SaveResultRunnable(String savedPath, long itemId) {
            super();
            this.savedPath = savedPath;
            this.itemId = itemId;
        }

        @Override
        public void run() {
            dismissLoadingDialog();

            if (p()) {
                if (saveTask != null) {
                    saveTask.setListener((SaveListener) null);
                    saveTask = null;
                }

                if (p()) {
                    SavePicResultFragment fragment = SavePicResultFragment.newInstance(h(), savedPath, itemId, null, g().getInt("change_type"));
                    k()
                            .a()
                            .a(R.anim.move_in_right,
                                    R.anim.slide_out_left,
                                    R.anim.slide_in_left,
                                    R.anim.move_out_right
                            )
                            .a(R.id.container, fragment).a((String) null).b();
                }
            }

        }
    }

    /**
     * Path of the last successful change result; while it is null, save() uses the original path.
     */
    String savedPath;
    /**
     * Non-null while a change runs; back() and save() do nothing while it is set.
     */
    FaceChangeTask changeTask;
    /**
     * Non-null from the start of a save until its failure, or until SaveResultRunnable handles its
     * success.
     */
    SaveTask saveTask;
    SelectHairOrStyleTemplateListAdapter listAdapter;
    TemplateDataAdapter templateAdapter;
}
