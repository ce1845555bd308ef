/*
 * Shows a photo with a horizontal list of templates; picking one runs a KidFaceGenerator on the
 * source bitmap and displays the returned image. Generator and save callbacks never touch views
 * directly: they post runnables to a main-looper handler, and those runnables swap the image,
 * clear the loading state or open the save-result page. The changeEnabled flag is false from
 * showLoading until hideLoading, and it blocks template picks, refresh, save and the exit dialog
 * while a generation runs. onDestroyView removes pending runnables and detaches task callbacks,
 * and onDestroy recycles both bitmaps.
 */
package com.velderex.facewin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.GenerateKidsTemplatesListAdapter;
import com.velderex.facewin.adapters.KidsPageData;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.responses.KidsPageResponse;
import com.velderex.facewin.drawable.LargeRoundRectDrawable;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.tasks.KidFaceGenerator;
import com.velderex.facewin.tasks.KidFaceSaveTask;
import com.velderex.facewin.tasks.ResultCallback;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinRecyclerViewWithRightEdgeEffect;
import com.velderex.facewin.views.TouchImageViewWithMask;

public class GenerateKidsFragment extends BaseFragment {

    @Override
    protected String getPageName() {
        return "GenerateKids";
    }


    /**
     * The keys "data", "select_id" and "path" must match the reads in createFragmentView(),
     * onViewCreated() and SavePicRunnable.
     */
    public static GenerateKidsFragment newInstance(String path, KidsPageResponse response, long selectId) {
        GenerateKidsFragment fragment = new GenerateKidsFragment();

        Bundle args = new Bundle();
        args.putParcelable("data", response);
        args.putLong("select_id", selectId);
        args.putString("path", path);
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.image)
    TouchImageViewWithMask image;

    @BindView(R.id.recyclerview)
    FacewinRecyclerViewWithRightEdgeEffect recyclerView;

    @BindView(R.id.back_btn) FaceWinCycleButtonView backView;
    @BindView(R.id.save_btn) FaceWinCycleButtonView saveView;
    @BindView(R.id.refresh_btn) View refreshBtn;

    @BindView(R.id.text_mask)  View functionTip;
    @BindView(R.id.progressbar) FaceWinLoadingView faceWinProgressView;

    /**
     * Built once per view in createFragmentView; the adapter's positions and selectedIndex both
     * index its getParents() list.
     */
    KidsPageData pageData;

    GenerateKidsTemplatesListAdapter templatesAdapter;

    /**
     * Either supplied through setSourceBitmap before the view exists or decoded from the "path"
     * argument; every generation starts from this bitmap, never from a previous result.
     */
    Bitmap sourceBitmap;
    /**
     * Starts as the same object as sourceBitmap, then holds the latest generated image; save()
     * writes this one, and a non-null value tells onViewCreated that a result already exists.
     */
    Bitmap resultBitmap;

    /**
     * Set when the out-of-memory result arrives while the fragment is not added, and consumed by
     * onResume.
     */
    boolean pendingExit = false;
    boolean changeEnabled  = true;

    /**
     * Created in onViewCreated and nulled in onDestroyView; every callback checks it for null, so
     * results that arrive after the view is gone are dropped.
     */
    Handler handler;

    public void setSourceBitmap(Bitmap sourceBitmap) {
        this.sourceBitmap = sourceBitmap;
    }

    /**
     * Non-null while a generation runs; selectTemplate refuses new picks until a callback clears
     * it.
     */
    KidFaceGenerator changeTask;

    NoticeManager recommender;

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        KidFaceGenerator.resetLastTemplateId();

        KidsPageResponse response = getArguments().getParcelable("data");

        recommender = new NoticeManager(getContext());
        // Falls back to -1 when the argument is absent.
        long selectId = getArguments().getLong("select_id", -1);

        pageData = new KidsPageData(response, recommender);
        // The target id is set before the rows are built; onViewCreated later scrolls to
        // getSelectedPosition() and generates with it.
        pageData.setTargetId(selectId);
        pageData.buildParentRows();

        return inflater.inflate(R.layout.fragment_generate_kid, container, false);
    }

    /**
     * -1 means no template chosen yet, so change() and save() do nothing. The field outlives the
     * view, so a recreated view can restore the highlight.
     */
    protected int selectedIndex = -1;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        handler = new Handler(Looper.getMainLooper());

        // The progress view starts stopped and transparent; showLoading fades it in.
        faceWinProgressView.stop();
        faceWinProgressView.setAlpha(0);

        backView.setDrawables(R.mipmap.nav_back, R.mipmap.nav_back_p);
        saveView.setDrawables(R.mipmap.nav_save, R.mipmap.nav_save_p);

        refreshBtn.setBackground(new LargeRoundRectDrawable(getContext()));

        recyclerView.setTextImageDrawableId(R.mipmap.inside_tips_font);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        templatesAdapter = new GenerateKidsTemplatesListAdapter(getContext(), pageData.getParentRows());

        // Without an item animator, selectItem updates redraw without RecyclerView's default
        // change animation.
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(templatesAdapter);
        templatesAdapter.setClickListener(templateClickListener);

        String path = getArguments().getString("path");

        // Decoded sampled to the screen size only when no bitmap was supplied or kept from an
        // earlier view.
        if(sourceBitmap == null) {
            sourceBitmap = ImageUtils.decodeSampled(path, screenSize.x, screenSize.y);
        }
        // A kept result means the view was recreated, so the old image and selection are shown
        // again without a new generation.
        if(resultBitmap != null) {
            image.setImageBitmap(resultBitmap);
            if(selectedIndex != -1) {
                templatesAdapter.selectItem(selectedIndex);
            }
        } else {
            image.setImageBitmap(sourceBitmap);
            // Aliasing here makes this branch run only on the first view of this fragment
            // instance.
            resultBitmap = sourceBitmap;
            // First display: scroll to and generate with the preselected template
            image.post(new Runnable() {
                @Override
                public void run() {
                    if(recyclerView != null) {
                        recyclerView.scrollToPosition(pageData.getSelectedPosition());
                        selectTemplate(pageData.getSelectedPosition());
                    }
                }
            });
        }

        Analytics.trackEvent(getContext(), "baby_template");
    }

    @Override
    public void onDestroyView() {
        // Pending runnables are removed before the handler is dropped so none of them runs against
        // released views.
        if(handler != null) {
            if(showImageTask != null) {
                handler.removeCallbacks(showImageTask);
            }
            handler.removeCallbacks(outOfMemoryTask);
            handler.removeCallbacks(changeErrorTask);

            handler.removeCallbacks(saveErrorTask);

            if(savePicTask != null) {
                handler.removeCallbacks(savePicTask);
            }
            handler = null;
        }

        // Detaching the callback stops a generator that finishes later from calling back into this
        // fragment.
        if(changeTask != null) {
            changeTask.setCallback(null);
            changeTask = null;
        }

        if(saveTask != null) {
            saveTask.setCallback(null);
            saveTask = null;
        }
        super.onDestroyView();
     }

    @OnClick(R.id.back_btn)
    @Override
    public void back() {
        super.back();
    }

    /**
     * Posted from onOutOfMemory, not onSuccess. It shows the memory tip and leaves, or sets
     * pendingExit so onResume() leaves on the next resume.
     */
    Runnable outOfMemoryTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            if(isAdded()) {
                showErrorResource(R.string.load_image_memory_tip2);
                back();
            } else {
                pendingExit = true;
            }
        }
    };

    Runnable changeErrorTask = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            showErrorResource(R.string.change_error);
        }
    };

    Runnable saveErrorTask = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };

    @Override
    public boolean shouldGoBack() {
        boolean back = super.shouldGoBack();
        if(back) {
            // Ask for confirmation before leaving while no generation is running
            if(changeEnabled) {
                CommonDialog dialog = new CommonDialog(getContext());
                dialog.addContent(getString(R.string.change_exit_dialog_title));
                // The left button has no listener. The right one calls the manager's
                // popBackStack("Preview", POP_BACK_STACK_INCLUSIVE).
                dialog.addButtonPair(getString(R.string.change_exit_dialog_left), null, getString(R.string.change_exit_dialog_right),
                        new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                android.support.v4.app.FragmentManager fragmentManager = getFragmentManager();
                                // The dialog may be clicked after the fragment has been detached,
                                // so both the manager and isAdded() are checked.
                                if (fragmentManager != null) {
                                    if(isAdded()) {
                                        fragmentManager.popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                }
                            }
                        });
                dialog.show();
                return false;
            }
        }
        return false;
    }

    protected void selectTemplate(int position) {
        // Clicking the already selected position does nothing; the refresh button is the way to
        // regenerate with the same template.
        if(changeEnabled && changeTask == null && isAdded()) {
            if(selectedIndex != position) {
                templatesAdapter.selectItem(position);
                selectedIndex = position;

                // selectedIndex indexes getParents(), the same list whose positions the template
                // adapter reports.
                StarObject object = pageData.getParents().get(selectedIndex);
                Analytics.trackBabyTemplateUse(getContext(), object.getId());
                recommender.markNoticeRead(object.getRecommendId());
                startChange();
            }
        }
    }

    protected void startChange() {
        // Requires a valid selectedIndex. showLoading sets changeEnabled to false before the task
        // starts, so clicks are ignored until a posted runnable calls hideLoading.
        StarObject object = pageData.getParents().get(selectedIndex);
        showLoading();
        changeTask = new KidFaceGenerator(getContext(), sourceBitmap, object);
        changeTask.setCallback(changeListener);
        changeTask.start();
    }

    @OnClick(R.id.refresh_btn)
    void change() {
       // No changeTask check is needed: changeEnabled stays false from showLoading until the
       // posted result runnable runs hideLoading.
       if(changeEnabled && isAdded() && selectedIndex != -1){
           startChange();
           Analytics.trackEvent(getContext(), "baby_changebaby");
       }
    }

    @OnClick(R.id.save_btn)
    void save() {
        // A non-null saveTask blocks a second save; the current resultBitmap is what gets saved.
        if(changeEnabled && isAdded() && saveTask == null && selectedIndex != -1) {
            showLoadingDialog();
            StarObject object = pageData.getParents().get(selectedIndex);
            Analytics.trackBabyTemplateSave(getContext(), object.getId());

            saveTask = new KidFaceSaveTask(getContext(), resultBitmap);
            saveTask.setCallback(new KidFaceSaveTask.KidFaceSaveCallback() {
                @Override
                public void onSaved(String url, String thumb) {
                    // Both callbacks clear saveTask, with null checks, so another save can start
                    // whichever one arrives.
                    if(handler != null) {
                        savePicTask = new SavePicRunnable(url, thumb);
                        handler.post(savePicTask);
                    }
                    if(saveTask != null) {
                        saveTask.setCallback(null);
                        saveTask = null;
                    }
                }

                @Override
                public void onResult(boolean success, String msg) {
                    // Only a failure posts anything here; a successful save is handled through
                    // onSaved.
                    if(!success) {
                        if(handler != null) {
                            handler.post(saveErrorTask);
                        }
                    }
                    if(saveTask != null) {
                        saveTask.setCallback(null);
                        saveTask = null;
                    }

                }
            });
            saveTask.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the face-change function is not valid, the back stack is popped to "Preview"
        // inclusive. Otherwise an exit deferred by outOfMemoryTask is replayed.
        if(!FaceChangeInterface.IsFunctionValid()) {
            getFragmentManager().popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }else if(pendingExit) {
            showErrorResource(R.string.load_image_memory_tip2);
            back();
            pendingExit = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // resultBitmap may be the same object as sourceBitmap; the isRecycled check skips the
        // second recycle in that case.
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            try {
                sourceBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (resultBitmap != null && !resultBitmap.isRecycled()) {
            try {
                resultBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    protected void showLoading() {
        // Disables picks, refresh, save and the exit dialog, dims the image with its mask and
        // resets any zoom.
        changeEnabled = false;
        if(faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(1f);
            faceWinProgressView.start();
        }
        if(image != null) {
            image.setEnabled(false);
            image.showMask();
            image.resetZoom();
        }

        if(functionTip != null) {
            functionTip.animate().alpha(1f);
        }
    }

    protected void hideLoading() {
        // Undoes showLoading. It is reached from ShowImageRunnable, changeErrorTask and
        // outOfMemoryTask, which can run after views are gone, hence the null checks.
        changeEnabled = true;
        if(faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(0f);
            faceWinProgressView.stop();
        }
        if(functionTip != null) {
            functionTip.animate().alpha(0f);
        }
        if(image != null) {
            image.setEnabled(true);
            image.hideMask();
        }
    }

    /**
     * Each outcome posts its view work to the handler and then clears changeTask so the next
     * template pick is accepted.
     */
    KidFaceGenerator.KidFaceCallback changeListener = new KidFaceGenerator.KidFaceCallback() {
        @Override
        public void onSuccess(Bitmap bitmap, String textMask) {
            if(handler != null) {
                // Kept in a field so onDestroyView can remove it if it has not run yet.
                showImageTask = new ShowImageRunnable(bitmap, textMask);
                handler.post(showImageTask);
            }

            if(changeTask != null) {
                changeTask.setCallback(null);
                changeTask = null;
            }
        }

        @Override
        public void onFailure() {
            if(handler != null) {
                handler.post(changeErrorTask);
            }

            if(changeTask != null) {
                changeTask.setCallback(null);
                changeTask = null;
            }
        }

        @Override
        public void onOutOfMemory() {
            if(handler != null) {
                handler.post(outOfMemoryTask);
            }

            if(changeTask != null) {
                changeTask.setCallback(null);
                changeTask = null;
            }
        }
    };

    DebouncingOnClickListener templateClickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            if(isAdded()) {
                // The tag's first value is the item type, and second is the position passed to
                // selectTemplate.
                IndexSet set = (IndexSet) v.getTag();
                if(set != null) {
                    // Only items of type 0 are templates
                    if(set.first == 0) {
                        selectTemplate(set.second);
                    }
                }
            }
        }
    };

    /**
     * Non-null while a save runs; both save callbacks reset it.
     */
    KidFaceSaveTask saveTask;

    ShowImageRunnable showImageTask;

    SavePicRunnable savePicTask;

    /**
     * Runs on the main thread after a save succeeds. It dismisses the loading dialog and, if the
     * fragment is still added, adds the result page for the source path, saved url, thumbnail and
     * selected template. The new page is added to the container on top of this one, not in place
     * of it, and the back stack entry returns here.
     */
    class SavePicRunnable implements Runnable {
        String url;
        String thumb;

        public SavePicRunnable(String url, String thumb) {
            this.url = url;
            this.thumb = thumb;
        }

        @Override
        public void run() {
            dismissLoadingDialog();

            if(isAdded()) {
                String path = getArguments().getString("path");
                StarObject object = pageData.getParents().get(selectedIndex);
                SavePicResultForKidsFragment fragment = SavePicResultForKidsFragment.newInstance(path, url, thumb, object);
                getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left,
                        R.anim.slide_in_left, R.anim.move_out_right)
                        .add(R.id.container, fragment).addToBackStack(null).commit();
            }

        }
    }

    /**
     * Runs on the main thread with a generated image and its text mask. A null bitmap or missing
     * view leaves the old image, but hideLoading still runs so the screen unlocks.
     */
    class ShowImageRunnable implements Runnable {
        Bitmap bitmap;
        String textMask;

        public ShowImageRunnable(Bitmap bitmap, String textMask) {
            this.bitmap = bitmap;
            this.textMask = textMask;
        }

        @Override
        public void run() {
            if(image != null && bitmap != null) {
                resultBitmap = bitmap;
                image.setImageBitmap(resultBitmap);
                image.setTextMask(textMask);
            }
            hideLoading();
        }
    }

}
