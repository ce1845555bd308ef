/*
 * Shows a photo and applies hair style templates picked from category tabs and a horizontal
 * template list. The arguments supply the image path and template page, and CommonTemplateAdapter
 * turns that page into categories and rows. selectCategory fills the list, and a tap calls
 * selectTemplate, which either downloads material or starts a HairStyleThread and a TimeoutThread.
 * Their callbacks post Runnables to mainHandler, which update the image and resultPath; save then
 * writes that result and opens SavePicResultFragment. The interactive flag gates user actions: the
 * loading methods clear it and their matching hide or dismiss methods restore it.
 */
package com.velderex.facewin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.CommonTemplateAdapter;
import com.velderex.facewin.adapters.SelectStyleTemplateListAdapter;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.models.CommonTemplateDataObject;
import com.velderex.facewin.datas.responses.CommonTemplatePageResponse;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.tasks.HairStyleThread;
import com.velderex.facewin.tasks.MaterialDownloader;
import com.velderex.facewin.tasks.ResultCallback;
import com.velderex.facewin.tasks.ScaledImageSaveTask;
import com.velderex.facewin.tasks.TimeoutThread;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.TouchImageViewWithMask;

import java.util.ArrayList;

public class ChangeStyleFragment extends BaseFragment {


    //界面元素
    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }

    @Override
    public boolean shouldGoBack() {
        // This always returns false, so the base back handling never runs from here. When the base
        // allows going back and no work is in progress, it shows a confirm dialog. The left button
        // has no listener, so it only closes the dialog. The right button pops the back stack up
        // to and including the entry named "Preview". While loading, the back press is silently
        // swallowed.
        boolean backAllowed = super.shouldGoBack();
        if (backAllowed) {
            if (interactive) {
                CommonDialog dialog = new CommonDialog(getActivity());
                dialog.addContent(getString(R.string.change_exit_dialog_title));
                dialog.addButtonPair(getString(R.string.change_exit_dialog_left), null, getString(R.string.change_exit_dialog_right), new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        FragmentManager manager = getFragmentManager();
                        // The dialog can outlive the fragment, so the pop happens only while the
                        // fragment is still attached.
                        if (manager != null && isAdded()) {
                            manager.popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    }
                });
                dialog.show();
            }
        }
        return false;
    }

    @BindView(R.id.back_btn)
    FaceWinCycleButtonView backView;
    @BindView(R.id.save_btn)
    FaceWinCycleButtonView saveView;
    @BindView(R.id.image)
    TouchImageViewWithMask image;
    @BindView(R.id.bottom_tab)
    LinearLayout bottomTab;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.progressbar)
    FaceWinLoadingView faceWinProgressView;

    //主要数据
    CommonTemplateAdapter templateDataAdapter;
    SelectStyleTemplateListAdapter templateListAdapter;
    boolean memoryTipPending = false;
    int selectedCategory = -1;
    NoticeManager styleDotStore;
    Handler mainHandler;

    /**
     * Returns null when ResponseCache rejects the page, so callers must check the result. The four
     * argument keys are read back in createFragmentView and onViewCreated.
     */
    public static ChangeStyleFragment newInstance(String path, CommonTemplatePageResponse templatePage, long hairTypeId, long templateId) {
        if (!ResponseCache.isValidTemplatePage(templatePage)) {
            return null;
        }
        ChangeStyleFragment fragment = new ChangeStyleFragment();
        Bundle args = new Bundle();
        args.putString("path", path);
        args.putParcelable("data", templatePage);
        args.putLong("template_id", templateId);
        args.putLong("hair_type_id", hairTypeId);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A bitmap given here before the view is created skips decoding from the path. It is recycled
     * in onDestroy, so the caller must not use it after the fragment is destroyed.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        sourceBitmap = bitmap;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The adapter and notice store are built here, before inflation, because onViewCreated and
        // setupCategoryTabs read templateDataAdapter right away.
        CommonTemplatePageResponse templateData = getArguments().getParcelable("data");
        styleDotStore = new NoticeManager(getActivity());
        templateDataAdapter = new CommonTemplateAdapter(getActivity(), templateData, styleDotStore);
        return inflater.inflate(R.layout.fragment_change_style, container, false);
    }

    /**
     * Records the last template sent for styling. categoryIndex lets selectCategory re-highlight
     * and scroll to it when that tab is shown again, and templateId is reported when saving.
     */
    class TemplateSelection {
        int categoryIndex;
        int templateIndex;
        long templateId;
    }

    TemplateSelection selection;
    Bitmap sourceBitmap;
    Bitmap displayBitmap;
    /**
     * Cleared by showLoading and showLoadingDialog, and set again by hideLoading and
     * dismissLoadingDialog; template taps and save are ignored while it is false.
     */
    boolean interactive = true;
    ScaledImageSaveTask picSaver;
    /**
     * Both pending Runnables are kept so onDestroyView can remove them from mainHandler before
     * they run.
     */
    OpenSaveResultTask pendingSaveAction;
    ShowImageTask pendingShowAction;

    /**
     * Same order as templateDataAdapter.getListData(), so a position here is also a category
     * index.
     */
    ArrayList<View> categoryViews = new ArrayList<>();

    /**
     * Each tab's tag holds its index, which is also its index into getListData as used by
     * selectCategory. A click on the current tab is ignored.
     */
    protected void setupCategoryTabs() {
        bottomTab.removeAllViews();
        categoryViews.clear();
        ArrayList<CommonTemplateDataObject> mainList = templateDataAdapter.getListData();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        int index = 0;
        for (CommonTemplateDataObject category : mainList) {
            View item = inflater.inflate(R.layout.item_style_category, bottomTab, false);
            TextView textView = (TextView) item.findViewById(R.id.text_title);
            textView.setText(category.getTitle());
            View dotView = item.findViewById(R.id.image_dot);
            // The red dot shows only for categories whose notice has not been marked read;
            // selectCategory later marks it read.
            if (styleDotStore.shouldShowNotice(category.getId())) {
                dotView.setVisibility(View.VISIBLE);
            } else {
                dotView.setVisibility(View.GONE);
            }
            item.setTag(index);
            item.setOnClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    // The tag was set to the loop index, so it unboxes to the category position.
                    Integer pos = (Integer) v.getTag();
                    if (pos != null && selectedCategory != pos) {
                        selectCategory(pos);
                    }
                }
            });
            bottomTab.addView(item);
            categoryViews.add(item);
            index++;
        }
    }


    /**
     * Runs on the main thread once styling succeeds. The image and text mask change only when the
     * view and bitmap both exist. hideLoading runs either way, so a missing bitmap still restores
     * interaction.
     */
    class ShowImageTask implements Runnable {

        Bitmap bitmap;
        String textMask;

        public ShowImageTask(Bitmap bitmap, String textMask) {
            this.bitmap = bitmap;
            this.textMask = textMask;
        }

        @Override
        public void run() {
            if (image != null && bitmap != null) {
                displayBitmap = bitmap;
                image.setImageBitmap(displayBitmap);
                image.setTextMask(textMask);
            }
            hideLoading();
        }
    }

    /**
     * dismissLoadingDialog restores interactive, which save cleared through showLoadingDialog.
     */
    Runnable saveFailedAction = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };

    //完成之后跳转
    class OpenSaveResultTask implements Runnable {
        String savePath;
        long templateId;

        public OpenSaveResultTask(String savePath, long templateId) {
            this.savePath = savePath;
            this.templateId = templateId;
        }

        @Override
        public void run() {
            // The dialog is dismissed first, so interactive is restored even when the fragment is
            // no longer added and no navigation happens.
            dismissLoadingDialog();
            if (isAdded()) {
                // The container is replaced and the transaction is added to the back stack, so
                // going back returns to this fragment with its fields still set.
                SavePicResultFragment fragment = SavePicResultFragment.newInstance(getActivity(), savePath, templateId, null, 4);
                getFragmentManager().beginTransaction().setCustomAnimations(
                        R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                        .replace(R.id.container, fragment).addToBackStack(null).commit();
            }
        }
    }

    protected void selectCategory(int index) {
        // Stored before the loop, so the tab click check and a later view re-creation both see the
        // new category.
        selectedCategory = index;

        int size = categoryViews.size();
        for (int i = 0; i < size; i++) {
            View item = categoryViews.get(i);
            View textView = item.findViewById(R.id.text_title);
            if (i == selectedCategory) {
                textView.setSelected(true);

                //去掉红点
                View dotView = item.findViewById(R.id.image_dot);
                // INVISIBLE keeps the dot's space in the tab, while setupCategoryTabs uses GONE
                // for dots that start hidden.
                dotView.setVisibility(View.INVISIBLE);
                // Only the selected category's notice is marked read, as only its dot is hidden.
                long categoryId = templateDataAdapter.getListData().get(i).getId();
                styleDotStore.markNoticeRead(categoryId);
            } else {
                textView.setSelected(false);
            }
        }

        // A new list adapter is built on each category change, so earlier row positions refer to
        // the old adapter.
        ArrayList<TemplateItem> itemList = templateDataAdapter.buildTemplateRows(selectedCategory);
        templateListAdapter = new SelectStyleTemplateListAdapter(getActivity(), itemList);
        //设置事件
        templateListAdapter.setClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if (interactive) {
                    IndexSet index = (IndexSet) v.getTag();
                    // Only taps whose IndexSet has first equal to 0 select a template; second is
                    // the row index passed to selectTemplate.
                    if (index != null && index.first == 0) {
                        selectTemplate(index.second, false);
                    }
                }
            }
        });
        recyclerView.setAdapter(templateListAdapter);

        // Re-highlights the applied template only when it belongs to this category. For example,
        // styling row 3 of category 1 and then leaving and returning to tab 1 selects and scrolls
        // to row 3.
        if (selection != null && selection.categoryIndex == selectedCategory) {
            templateListAdapter.selectItem(selection.templateIndex);
            recyclerView.scrollToPosition(selection.templateIndex);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Reset because the view can be rebuilt on the same instance, for example after returning
        // from the save result page, while fields such as selectedCategory and displayBitmap keep
        // their old values.
        interactive = true;
        mainHandler = new Handler(Looper.getMainLooper());

        // The progress view starts stopped and fully transparent, and showLoading fades it in.
        faceWinProgressView.stop();
        faceWinProgressView.setAlpha(0);
        setupCategoryTabs();

        backView.setDrawables(R.mipmap.nav_back, R.mipmap.nav_back_p);
        saveView.setDrawables(R.mipmap.nav_save, R.mipmap.nav_save_p);

        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        // There are three cases. With no bitmap, the image is decoded from the path at screen
        // size. With a supplied bitmap but nothing shown yet, that bitmap is used. Otherwise the
        // view is being rebuilt and the last displayed result is shown again. Only the first two
        // set the adapter's preselection from the arguments, with -1 when a key is missing.
        if (sourceBitmap == null) {
            String path = getArguments().getString("path");
            try {
                sourceBitmap = ImageUtils.decodeSampled(path, screenSize.x, screenSize.y);
                displayBitmap = sourceBitmap;
                image.setImageBitmap(displayBitmap);
                long templateId = getArguments().getLong("template_id", -1);
                long hairTypeId = getArguments().getLong("hair_type_id", -1);
                templateDataAdapter.setPendingTemplateId(templateId);
                templateDataAdapter.selectTemplateById(hairTypeId);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                // On out of memory, save is hidden and setup stops here, so no category is
                // selected and the list stays empty.
                saveView.setVisibility(View.INVISIBLE);
                showErrorResource(R.string.load_image_memory_tip);
                return;
            }
        } else {
            if (displayBitmap == null) {
                displayBitmap = sourceBitmap;
                long templateId = getArguments().getLong("template_id", -1);
                long hairTypeId = getArguments().getLong("hair_type_id", -1);
                templateDataAdapter.setPendingTemplateId(templateId);
                templateDataAdapter.selectTemplateById(hairTypeId);
            }
            image.setImageBitmap(displayBitmap);
        }

        // selectedCategory is still -1 only on the first view creation, so the initial selection
        // and its analytics event happen once per instance.
        if (selectedCategory == -1) {
            selectCategory(templateDataAdapter.getSelectedCommonIndex());
            //打开这个页面
            Analytics.trackEvent(getActivity(), "style_templet");
            //滑动到对应位置
            if (templateDataAdapter.getSelectedTemplateIndex() != -1) {
                // After 500 ms the selected index is read again and re-checked. The null check
                // skips the step once the view field has been cleared. Passing true makes a
                // template that still needs a download show loading and apply itself when the
                // download completes.
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (recyclerView != null) {
                            final int pos = templateDataAdapter.getSelectedTemplateIndex();
                            if (pos >= 0) {
                                recyclerView.scrollToPosition(pos);
                                selectTemplate(pos, true);
                            }
                        }
                    }
                }, 500);
            }
        } else {
            selectCategory(selectedCategory);
        }
    }

    @Override
    protected String getPageName() {
        return "Style";
    }


    @Override
    public void onDestroyView() {
        // Removing the posted Runnables and then nulling mainHandler makes later background
        // callbacks skip posting. Detaching the style thread's listener drops a result that
        // arrives after this point.
        if (mainHandler != null) {
            if (pendingShowAction != null) {
                mainHandler.removeCallbacks(pendingShowAction);
            }
            mainHandler.removeCallbacks(memoryTipAction);
            mainHandler.removeCallbacks(changeErrorAction);
            mainHandler.removeCallbacks(tooMuchTimeAction);
            mainHandler.removeCallbacks(saveFailedAction);
            if (pendingSaveAction != null) {
                mainHandler.removeCallbacks(pendingSaveAction);
            }
            mainHandler = null;
        }
        if (styleThread != null) {
            styleThread.setListener(null);
            styleThread = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // displayBitmap can be the same object as sourceBitmap, and the isRecycled checks keep it
        // from being recycled twice.
        cancelDownloads();
        if (sourceBitmap != null && !sourceBitmap.isRecycled()) {
            try {
                sourceBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (displayBitmap != null && !displayBitmap.isRecycled()) {
            try {
                displayBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // When the face change function reports invalid, the fragment leaves at once by popping
        // back to and including "Preview".
        if (!FaceChangeInterface.IsFunctionValid()) {
            getFragmentManager().popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return;
        }
        // memoryTipPending is set when out of memory struck while the fragment was detached or its
        // view was gone, so the tip is shown on the next start.
        if (memoryTipPending) {
            showErrorResource(R.string.load_image_memory_tip2);
            back();
            memoryTipPending = false;
        }
    }


    /**
     * picSaver is non-null while a save runs, which blocks a second save. It saves resultPath,
     * the last style result, or else the source path.
     */
    @OnClick(R.id.save_btn)
    void save() {
        if (interactive && picSaver == null && getActivity() != null) {
            showLoadingDialog();
            // Saves the latest styled output when there is one; before any styling it saves the
            // original path.
            String filePath = this.resultPath != null ? resultPath : getArguments().getString("path");
            picSaver = new ScaledImageSaveTask(getActivity(), filePath);
            picSaver.setSize(screenSize);
            picSaver.setListener(new ResultCallback() {
                @Override
                public void onResult(boolean success, String newPath) {
                    if (success) {
                        // Stays -1 when no template was applied, and that value is passed to the
                        // result page.
                        long templateId = -1;
                        //统计
                        if (selection != null) {
                            try {
                                templateId = selection.templateId;
                                Analytics.trackImageSave(getActivity(), templateId);
                                Analytics.trackStyleTemplateSave(getActivity(), templateId);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // Navigation and the failure tip both go through mainHandler, so nothing
                        // is posted once the view is destroyed.
                        if (mainHandler != null) {
                            pendingSaveAction = new OpenSaveResultTask(newPath, templateId);
                            mainHandler.post(pendingSaveAction);
                        }
                    } else {
                        if (mainHandler != null) {
                            mainHandler.post(saveFailedAction);
                        }
                    }

                    // Clearing picSaver is what allows another save.
                    if (picSaver != null) {
                        picSaver.setListener(null);
                        picSaver = null;
                    }
                }
            });
            picSaver.start();

            Analytics.trackEvent(getActivity(), "style_download");
        }
    }

    /**
     * Besides the spinner, the image is disabled, masked and its zoom reset while a style is
     * computed.
     */
    protected void showLoading() {
        interactive = false;
        if (faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(1);
            faceWinProgressView.start();
        }
        if (image != null) {
            image.setEnabled(false);
            image.showMask();
            image.resetZoom();
        }
    }

    protected void hideLoading() {
        interactive = true;
        if (faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(0);
            faceWinProgressView.stop();
        }
        if (image != null) {
            image.setEnabled(true);
            image.hideMask();
        }
    }

    /**
     * Every download started by selectTemplate is kept here so onDestroy can cancel them all.
     */
    ArrayList<MaterialDownloader> downloadTasks = new ArrayList<>();
    TimeoutThread timeoutTimer;
    String resultPath;

    /**
     * For an item with needsDownload set, it starts a material download if none was started. Otherwise
     * it applies the template: it records the selection, starts a HairStyleThread on sourceBitmap
     * and starts a timeout thread.
     */
    protected void selectTemplate(final int index, final boolean hasLoading) {
        TemplateItem item = templateListAdapter.getItems().get(index);
        if (item.needsDownload) {
            //展示进度条
            if (hasLoading) {
                showLoading();
            }

            // A progress of -1 means no download was started. Setting it to 0 makes a repeat tap
            // during the download start nothing new.
            if (item.progress == -1) {
                item.progress = 0;
                templateListAdapter.notifyItemChanged(index);
                MaterialDownloader task = new MaterialDownloader(getActivity(), 4, index, item);
                downloadTasks.add(task);
                task.setListener(new MaterialDownloader.MaterialDownloadListener() {
                    @Override
                    public void onProgress(int position) {
                        // The position is bounds-checked because selectCategory may have swapped
                        // in a list with fewer rows since the download began.
                        if (position >= 0 && position < templateListAdapter.getItemCount()) {
                            templateListAdapter.notifyItemChanged(position);
                        }
                    }

                    @Override
                    public void onError(int position) {
                        if (hasLoading) hideLoading();
                        if (position >= 0 && position < templateListAdapter.getItemCount()) {
                            templateListAdapter.notifyItemChanged(position);
                        }
                        showErrorResource(R.string.download_template_error);
                    }

                    @Override
                    public void onComplete() {
                        //替换发型
                        if (hasLoading) {
                            selectTemplate(index, false);
                        }
                    }
                });
                Analytics.trackEvent(getActivity(), "style_download_templet");
            }
        } else {
            // Marks the template's notice read once and clears the flag, so later taps skip this.
            if (item.showNotice) {
                long templateId = item.template.getId();
                if (styleDotStore != null) {
                    styleDotStore.markNoticeRead(templateId);
                }
                item.showNotice = false;
            }
            //展示加载动画
            showLoading();
            selection = new TemplateSelection();
            selection.templateIndex = index;
            selection.categoryIndex = selectedCategory;
            selection.templateId = item.template.getId();

            templateListAdapter.selectItem(index);

            String filePath = getArguments().getString("path");
            // Styling always starts from sourceBitmap and the original path, so templates replace
            // each other rather than stacking.
            styleThread = new HairStyleThread(getActivity(), 4, filePath, sourceBitmap, item.template);
            styleThread.setSize(screenSize);
            styleThread.setKeepOriginal(item.isCartoon);
            styleThread.setListener(styleListener);
            styleThread.start();

            // On timeout only a tip is shown. Styling continues, and loading stays on until the
            // style listener reports back.
            timeoutTimer = new TimeoutThread();
            timeoutTimer.setListener(new TimeoutThread.TimeoutListener() {
                @Override
                public void onTimeout() {
                    if (mainHandler != null) {
                        mainHandler.post(tooMuchTimeAction);
                    }
                }
            });
            timeoutTimer.start();

            Analytics.trackEvent(getActivity(), "style_templetone");
        }
    }

    /**
     * Only the most recent timer is cancelled, because timeoutTimer holds the last one started.
     */
    protected void stopTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
        }
    }

    /**
     * Called from onDestroy; clearing the list drops the references to the cancelled tasks.
     */
    protected void cancelDownloads() {
        for (MaterialDownloader task : downloadTasks) {
            task.cancel();
        }
        downloadTasks.clear();
    }

    Runnable changeErrorAction = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            showErrorResource(R.string.change_error);
        }
    };

    /**
     * Fades the slow-processing tip in, then fades it out 3000 ms later, checking again that the
     * view still exists.
     */
    Runnable tooMuchTimeAction = new Runnable() {
        @Override
        public void run() {
            if (tooMuchTimeTip != null) {
                tooMuchTimeTip.animate().alpha(1.0f);
                tooMuchTimeTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tooMuchTimeTip != null) {
                            tooMuchTimeTip.animate().alpha(0.0f);
                        }
                    }
                }, 3000);
            }
        }
    };

    @BindView(R.id.text_mask)
    View tooMuchTimeTip;

    /**
     * When detached it only sets memoryTipPending, and onStart shows the tip and goes back later.
     */
    Runnable memoryTipAction = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            if (isAdded()) {
                showErrorResource(R.string.load_image_memory_tip2);
                back();
            } else {
                memoryTipPending = true;
            }
        }
    };

    HairStyleThread styleThread;
    /**
     * Each callback cancels the timeout, hands UI work to mainHandler, then detaches and drops the
     * thread. This lets the next selectTemplate start a fresh thread and keeps onDestroyView from
     * holding a finished one.
     */
    HairStyleThread.HairStyleListener styleListener = new HairStyleThread.HairStyleListener() {
        @Override
        public void onFailure() {
            stopTimer();

            if (mainHandler != null) {
                mainHandler.post(changeErrorAction);
            }

            if (styleThread != null) {
                styleThread.setListener(null);
                styleThread = null;
            }
        }

        @Override
        public void onResult(String newPath, Bitmap bitmap, String textMask) {
            stopTimer();

            if (mainHandler != null) {
                pendingShowAction = new ShowImageTask(bitmap, textMask);
                mainHandler.post(pendingShowAction);
            }

            // Set even when the view is gone, because save reads resultPath directly.
            resultPath = newPath;

            if (styleThread != null) {
                styleThread.setListener(null);
                styleThread = null;
            }
        }

        @Override
        public void onOutOfMemory() {
            stopTimer();

            if (mainHandler != null) {
                // With no handler the view was destroyed, so the tip waits for onStart through
                // memoryTipPending.
                mainHandler.post(memoryTipAction);
            } else {
                memoryTipPending = true;
            }

            if (styleThread != null) {
                styleThread.setListener(null);
                styleThread = null;
            }
        }
    };

    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
        // interactive follows the loading dialog, which save and its result runnables rely on.
        interactive = true;
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
        interactive = false;
    }
}
