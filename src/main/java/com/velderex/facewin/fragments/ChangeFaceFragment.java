/*
 * Runs the face-swap screen: it shows the user's photo, lets the user pick a star through a letter
 * index and a star list, then pick one of that star's templates, and shows the swapped result so
 * it can be saved or shared. The parcelled star page feeds StarDataAdapter, which supplies the
 * letter, star-group and template lists for three RecyclerViews. Picking a star rebuilds the
 * template adapter. Picking a template either starts a download or starts a FaceChangeTask and a
 * TimeoutTask, whose callbacks post Runnables to a main-looper handler. The handler is created in
 * a and nulled in e, and interactionEnabled blocks most taps while a swap is loading.
 */
package com.velderex.facewin.fragments;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.SelectManInChangeFaceListAdapter;
import com.velderex.facewin.adapters.SelectManLetterListAdapter;
import com.velderex.facewin.adapters.SelectManTemplateListAdapter;
import com.velderex.facewin.adapters.StarDataAdapter;
import com.velderex.facewin.helpers.BitmapWatermarker;
import com.velderex.facewin.helpers.PermissionUtils;
import com.velderex.facewin.helpers.ResponseValidator;
import com.velderex.facewin.helpers.StatsTracker;
import com.velderex.facewin.helpers.TemplateLoader;
import com.velderex.facewin.datas.LetterItem;
import com.velderex.facewin.datas.StarGroup;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.ViewTag;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.tasks.FaceChangeTask;
import com.velderex.facewin.tasks.SaveListener;
import com.velderex.facewin.tasks.SaveTask;
import com.velderex.facewin.tasks.TemplateDownloader;
import com.velderex.facewin.tasks.TimeoutTask;
import com.velderex.facewin.utils.BitmapLoader;
import com.velderex.facewin.utils.DisplayUtils;
import com.velderex.facewin.utils.ShareListener;
import com.velderex.facewin.utils.WechatShareHelper;
import com.velderex.facewin.views.ConfirmDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.SmoothScrollLinearLayoutManager;
import com.velderex.facewin.views.TouchImageViewWithMask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 换脸界面的Fragment.
 */
public class ChangeFaceFragment extends BaseFragment {
	
	/**
	 * Pairs a star index with a template index within that star's list. It is Serializable so
	 * e(Bundle) can store it under "currentTemplateIndex" and a can restore it; its highlight is
	 * reapplied only while the same star is shown.
	 */
	public static class TemplateIndex implements Serializable {
		public int manIndex;
		public int templateIndex;
	}

    /**
     * Returns null when ResponseValidator rejects starPage, so callers must check the result. The
     * keys "data", "path" and "man_id" are read back through g() in a, and "path" is also read in
     * selectTemplate, save and shareToUnlock.
     */
    public static ChangeFaceFragment newInstance(StarPageResponse starPage, String filePath, long defaultId) {
        if (!ResponseValidator.isValid(starPage)) {
            return null;
        }
        ChangeFaceFragment fragment = new ChangeFaceFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", starPage);
        args.putString("path", filePath);
        args.putLong("man_id", defaultId);
        fragment.g(args);
        return fragment;
    }
    
    @BindView(R.id.recyclerview_letter) RecyclerView recyclerViewLetter;
    @BindView(R.id.recyclerview_man) RecyclerView recyclerViewMan;
    @BindView(R.id.recyclerview) RecyclerView recyclerViewTemplates;
    @BindView(R.id.back_btn) FaceWinCycleButtonView backBtn;
    @BindView(R.id.save_btn) FaceWinCycleButtonView saveBtn;
    @BindView(R.id.image) TouchImageViewWithMask image;
    @BindView(R.id.progressbar) FaceWinLoadingView faceWinProgressView;
    @BindView(R.id.header_bar) View headerBar;
    @BindView(R.id.image_area) View imageArea;
    @BindView(R.id.linear_templates) View templateArea;
    @BindView(R.id.text_mask) View tooMuchTimeTip;
    /**
     * Decoded once from the "path" file in a unless setFaceBitmap already supplied a bitmap. It is
     * the input to every swap and is recycled in v.
     */
    Bitmap faceBitmap = null;
    /**
     * Set to false by showLoading and back to true by hideLoading. The template and letter clicks,
     * back, save, bottomDown and bottomUp all check it; the star-list click listener does not.
     */
    boolean interactionEnabled = true;
    
    TemplateLoader templateLoader;
    StarDataAdapter starAdapter;
    SelectManLetterListAdapter letterAdapter;
    SelectManInChangeFaceListAdapter manAdapter;
    SelectManTemplateListAdapter templateAdapter;
    FaceChangeTask faceChangeTask;
    TimeoutTask timeoutTask;
    SaveTask saveTask;
    SmoothScrollLinearLayoutManager letterLayoutManager;
    SmoothScrollLinearLayoutManager manLayoutManager;
    /**
     * Group position last handled by updateLetterForMan, so repeated scroll callbacks for the same
     * group do nothing. It indexes star groups, not stars.
     */
    int currentManIndex;
    /**
     * Row of the highlighted letter; it starts at 0 and each highlight change first clears this
     * row.
     */
    int currentLetterIndex;
    ScrollListener manScrollListener;
    /**
     * File of the last swap result, or null before any swap finishes. A failed swap also sets it
     * to null, so save and share fall back to the original photo.
     */
    String lastChangePath = null;
    /**
     * Set when a swap result can't be decoded while p() is false; t then shows the memory tip and
     * goes back.
     */
    boolean pendingImageErrorTip = false;
    /**
     * Star index of the shown star. It stays at -1 until a takes either the saved value or the
     * adapter's default.
     */
    int selectedManIndex = -1;
    TemplateIndex selectedTemplate;
    /**
     * Holds started template downloads so that switching star or tearing down the view can cancel
     * them.
     */
    ArrayList<TemplateDownloader> downloadTasks = new ArrayList<TemplateDownloader>();
    /**
     * Both Runnables are kept in fields so e can remove them from the handler before it is
     * dropped.
     */
    Runnable loadImageTask;
    Runnable savePicTask;
    Handler handler;
    /**
     * Shown when the TimeoutTask fires: it fades the tip in and then fades it out 3000 ms later.
     * Both steps check for a null view because they may run after the view is gone.
     */
    Runnable showTimeTipRunnable = new Runnable() {
        @Override
        public void run() {
            if (tooMuchTimeTip != null) {
                tooMuchTimeTip.animate().alpha(1f);
                tooMuchTimeTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tooMuchTimeTip != null) {
                            tooMuchTimeTip.animate().alpha(0f);
                        }
                    }
                }, 3000); // 3秒后隐藏
            }
        }
    };
    /**
     * Posted when a swap reports a null result path. It re-enables the image, which selectTemplate
     * disabled at the start of the swap.
     */
    Runnable loadErrorRunnable = new Runnable() {
        @Override
        public void run() {
            hideLoading();
            showErrorResource(R.string.change_error);
            if (image != null) {
                image.setEnabled(true);
            }
        }
    };
    /**
     * Posted when saving fails. It closes the loading dialog that save() opened.
     */
    Runnable saveErrorRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };
    /**
     * Ignores taps while loading, tags whose type is not 2, and a tap on the template already
     * recorded for the shown star. Example: with selectedTemplate {manIndex 3, templateIndex 1}
     * and selectedManIndex 3, tapping row 1 does nothing and row 2 starts a swap. It passes
     * shouldRetry false, so a tap that needs a download shows no overlay and does not swap when
     * the download ends.
     */
    View.OnClickListener templateClickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            if (interactionEnabled) {
                ViewTag tag = (ViewTag) v.getTag();
                if (tag != null && tag.type == 2 &&
                        (selectedTemplate == null || selectedManIndex != selectedTemplate.manIndex || tag.position != selectedTemplate.templateIndex)) {
                    selectTemplate(tag.position, false);
                }
            }
        }
    };

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_face, container, false);
    }
    
    /**
     * Saves the result path and the shown star, and the template pair only when one exists; a
     * restores all three under the same keys.
     */
    @Override
    public void e(Bundle outState) {
        super.e(outState);
        outState.putString("last_change_path", lastChangePath);
        outState.putInt("currentSelectMan", selectedManIndex);
        if (selectedTemplate != null) {
        	outState.putSerializable("currentTemplateIndex", selectedTemplate);
        }
    }

    /**
     * Order matters here: the handler and adapters are built first, then saved state is restored,
     * then the photo is decoded, and only after that are the lists set up. Both early returns skip
     * list setup, leaving the adapter fields null.
     */
    @Override
    public void a(View view, Bundle savedInstanceState) {
        super.a(view, savedInstanceState);
        handler = new Handler(Looper.getMainLooper());
        interactionEnabled = true;
        
        StarPageResponse starResponse = g().getParcelable("data");
        String path = g().getString("path");
        long defaultId = g().getLong("man_id", -1);
        
        // An invalid response returns before starAdapter and the other adapters exist.
        if (!ResponseValidator.isValid(starResponse)) {
            return;
        }
        // init
        templateLoader = new TemplateLoader(h());
        starAdapter = new StarDataAdapter(h(), starResponse, defaultId, templateLoader);
        starAdapter.prepare();
        // init related
        faceWinProgressView.stopLoading();
        faceWinProgressView.setAlpha(0f);
        backBtn.setIcons(R.mipmap.nav_back, R.mipmap.nav_back_p);
        saveBtn.setIcons(R.mipmap.nav_save, R.mipmap.nav_save_p);
        image.setup();
        image.setScaleType(ImageView.ScaleType.FIT_CENTER);
        
        // check load image
        if (savedInstanceState != null) {
            lastChangePath = savedInstanceState.getString("last_change_path");
            selectedManIndex = savedInstanceState.getInt("currentSelectMan", -1);
            selectedTemplate = (TemplateIndex) savedInstanceState.getSerializable("currentTemplateIndex");
        }
        
        // The adapter's default star is used only when no star index was restored.
        int manIndex = starAdapter.getDefaultStarIndex();
        if (selectedManIndex == -1) {
            selectedManIndex = manIndex;
        }
        // load image
        if (faceBitmap == null) {
            try {
                faceBitmap = BitmapLoader.decode(path, screenSize.x, screenSize.y);
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                showErrorResource(R.string.load_image_memory_tip);
                bottomDown();
                saveBtn.setVisibility(View.INVISIBLE);
                return;
            }
        }
        // show image
        if (lastChangePath != null) {
            try {
                image.setImageBitmap(BitmapLoader.decode(lastChangePath, screenSize.x, screenSize.y));
            } catch (OutOfMemoryError ex) {
                ex.printStackTrace();
                image.setImageBitmap(faceBitmap);
                selectedTemplate = null; // 不显示选择
                lastChangePath = null;
            }
            setupRecyclerViews(selectedManIndex);
        } else {
            image.setImageBitmap(faceBitmap);
            setupRecyclerViews(selectedManIndex);

            // On a first entry with no recorded template, the first template is chosen after 500
            // ms with shouldRetry true. That shows the loading overlay and, if the template needs
            // a download, swaps once the download completes.
            if (selectedTemplate == null) {
                image.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (image != null) {
                            selectTemplate(0, true);
                        }
                    }
                }, 500); // 0.5s
            }
        }
        StatsTracker.onEvent(h(), "man_templet"); // 进入换脸界面页面
    }
    
    public void setFaceBitmap(Bitmap bitmap) {
        faceBitmap = bitmap;
    }

    /**
     * The letter row scrolls horizontally at speed 200f and stops 100dp from the edge. The
     * template list gets a plain horizontal LinearLayoutManager, and the star list gets
     * manLayoutManager, which selectLetter and ScrollListener use.
     */
    protected void setupRecyclerViews(int manIndex) {
        letterLayoutManager = new SmoothScrollLinearLayoutManager(h(), LinearLayoutManager.HORIZONTAL, false);
        letterLayoutManager.setScrollSpeed(200f);
        letterLayoutManager.setScrollOffset(DisplayUtils.dp2px(h(), 100f));
        recyclerViewLetter.setLayoutManager(letterLayoutManager);
        recyclerViewLetter.setItemAnimator(null);
        
        SmoothScrollLinearLayoutManager templateLayoutManager = new SmoothScrollLinearLayoutManager(h(), LinearLayoutManager.HORIZONTAL, false);
        templateLayoutManager.setScrollSpeed(200f);
        templateLayoutManager.setScrollOffset(DisplayUtils.dp2px(h(), 100f));
        recyclerViewTemplates.setLayoutManager(new LinearLayoutManager(h(), LinearLayoutManager.HORIZONTAL, false));
        recyclerViewTemplates.setItemAnimator(null);
        
        manLayoutManager = new SmoothScrollLinearLayoutManager(h());
        recyclerViewMan.setLayoutManager(manLayoutManager);
        recyclerViewMan.setItemAnimator(null);
        
        letterAdapter = new SelectManLetterListAdapter(h(), starAdapter.getLetterItems());
        // Letter taps are ignored while loading and for tags whose type is not 0.
        letterAdapter.setOnItemClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    if (interactionEnabled) {
                        ViewTag tag = (ViewTag) v.getTag();
                        if (tag != null && tag.type == 0) { // letter
                            selectLetter(tag.position);
                        }
                    }
                }
        });
        recyclerViewLetter.setAdapter(letterAdapter);
        
        manAdapter = new SelectManInChangeFaceListAdapter(h(), starAdapter.getStarGroups());
        // Star taps with tag type 1 switch the star even while loading.
        manAdapter.setOnItemClickListener(new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    ViewTag tag = (ViewTag) v.getTag();
                    if (tag != null && tag.type == 1) { // man
                        selectMan(tag.position);
                    }
                }
            });
        recyclerViewMan.setAdapter(manAdapter);
        
        // The listener is kept in a field so e can remove it and selectLetter can pause its
        // auto-select.
        manScrollListener = new ScrollListener();
        recyclerViewMan.a(manScrollListener);

        // The template panel starts one screen height below its place; bottomUp slides it to 0 and
        // bottomDown slides it back.
        templateArea.setTranslationY(screenSize.y);
        // selectMan creates templateAdapter, so it must run before the block below, which uses it.
        selectMan(manIndex);

        // The highlight is restored only for the same star, but the template list still scrolls to
        // the saved row.
        if (selectedTemplate != null) {
            if (selectedTemplate.manIndex == manIndex) {
            	templateAdapter.setSelectedIndex(selectedTemplate.templateIndex);
            }
            recyclerViewTemplates.a(selectedTemplate.templateIndex);
        }
    }
    
    /**
     * manIndex is a star index. getPositionForStar turns it into a list position to scroll to. The
     * template panel is hidden and pending downloads are cancelled before the template adapter is
     * replaced with this star's items. selectedManIndex changes only at the end, so the highlight
     * check here uses the parameter.
     */
    protected void selectMan(int manIndex) {
        int pos = manAdapter.getPositionForStar(manIndex);
        recyclerViewMan.a(pos);
        bottomDown();
        cancelDownloads();
        
        templateAdapter = new SelectManTemplateListAdapter(h(), starAdapter.getTemplateItems(manIndex));
        recyclerViewTemplates.setAdapter(templateAdapter);
        templateAdapter.setOnItemClickListener(templateClickListener);
    	if (selectedTemplate != null && selectedTemplate.manIndex == manIndex) {
    		templateAdapter.setSelectedIndex(selectedTemplate.templateIndex);
    	}
        
        // 找到名字开头的那个字母的位置
        StarObject man = (StarObject) starAdapter.getStars().get(manIndex);
        String key = man.getCharacter();
        // When the star's character has no letter entry, the letter highlight is left unchanged.
        Integer letterIndex = (Integer) starAdapter.getLetterIndexByCharacter().get(key);
        if (letterIndex != null) {
            LetterItem cItem = (LetterItem) letterAdapter.getItems().get(currentLetterIndex);
            LetterItem item = (LetterItem) letterAdapter.getItems().get(letterIndex.intValue());
            cItem.selected = false;
            item.selected = true;
            letterAdapter.c(currentLetterIndex);
            letterAdapter.c(letterIndex.intValue());
            currentLetterIndex = letterIndex.intValue();
            letterLayoutManager.smoothScrollTo(recyclerViewLetter, letterIndex.intValue());
        }
        selectedManIndex = manIndex;
        StatsTracker.onEvent(h(), "changeman_listone"); // 切换人物列表头像
    }
    
    /**
     * index must be a row of the current templateAdapter. A locked item opens the share dialog, an
     * item that needs downloading starts a download, and any other item starts a swap.
     */
    protected void selectTemplate(int index, boolean shouldRetry) {
    	TemplateItem item = (TemplateItem) templateAdapter.getItems().get(index);
        if (item.locked) { // 分享解锁
            showShareUnlockDialog();
        } else if (item.needDownload) { // 需要下载
            // shouldRetry true means the caller wants the swap to run after the download, so
            // loading is shown now and onComplete calls back in with false.
            if (shouldRetry) {
                showLoading();
            }
            // downloadState -1 means idle. Setting it to 0 and refreshing the row lets the adapter
            // show the download; a second tap while it is 0 starts nothing.
            if (item.downloadState == -1) { // 没有在下载中, 开始异步下载模板
                item.downloadState = 0;
                templateAdapter.c(index);
                TemplateDownloader task = new TemplateDownloader(h(), index, item);
                downloadTasks.add(task);
                task.setListener(new TemplateDownloader.DownloadListener() {
                        @Override
                        public void onProgress(int tempIndex) {
                            // Rows outside the current adapter's count are not refreshed.
                            if (tempIndex >= 0 && tempIndex < templateAdapter.a()) {
                                templateAdapter.c(tempIndex);
                            }
                        }
                        @Override
                        public void onFailed(int tempIndex) {
                            // hideLoading also re-enables interaction before the error is shown.
                            hideLoading();
                            if (tempIndex >= 0 && tempIndex < templateAdapter.a()) {
                                templateAdapter.c(tempIndex);
                            }
                            showErrorResource(R.string.download_template_error);
                        }
                        @Override
                        public void onComplete() {
                            if (shouldRetry) {
                                // 下载成功, 再次触发换脸
                            	selectTemplate(index, false);
                            }
                        }
                    });
                StatsTracker.onEvent(h(), "man_download_templet");
            }
        } else {
        	// The new flag is cleared both in the TemplateLoader, under the template id, and on
        	// the item so the row stops showing it.
        	if (item.isNew) {
        		long templateId = item.template.getId();
        		if (templateLoader != null) {
        			templateLoader.clearNewFlag(templateId);
        		}
        		item.isNew = false;
        	}
            // 选择新模板, 开始换脸
            String path = g().getString("path"); // 用原始文件
            StarObject man = (StarObject) starAdapter.getStars().get(selectedManIndex);
            // Only one swap runs at a time; a selection made while faceChangeTask is set is
            // dropped.
            if (faceChangeTask != null) { // 正在换脸, 不处理
                
            } else {
                showLoading();
                if (image != null) {
                    // The image is reset and disabled for the swap; LoadImageRunnable or
                    // loadErrorRunnable enables it again.
                    image.reset(); // 重置状态
                    image.setEnabled(false);
                    faceChangeTask = new FaceChangeTask(h(), faceBitmap, path, item.template, man.getTitle());
                    faceChangeTask.setListener(new FaceChangeTask.FaceChangeListener() {
                            @Override
                            public void onFinished(String resultPath) {
                                if (timeoutTask != null) {
                                    timeoutTask.cancel(); // 通知一次性计时器清除
                                }
                                // complete change, show result if path valid.
                                lastChangePath = resultPath;
                                if (handler != null) {
                                    if (resultPath != null) {
                                        loadImageTask = new LoadImageRunnable(resultPath);
                                        handler.post(loadImageTask);
                                    } else {
                                        handler.post(loadErrorRunnable); // 换脸失败
                                    }
                                }
                                if (faceChangeTask != null) {
                                	faceChangeTask.setListener(null);
                                	faceChangeTask = null;
                                }
                            }
                        });
                    faceChangeTask.start();
                    StatsTracker.onEvent(h(), "man_templetone"); // 选择图片模板
                    // The row is highlighted when the swap starts, not when it succeeds.
                    templateAdapter.setSelectedIndex(index);

                    // 长时间无结果
                    timeoutTask = new TimeoutTask();
                    timeoutTask.setListener(new TimeoutTask.TimeoutListener() {
                            @Override
                            public void onTimeout() {
                                if (handler != null) {
                                    handler.post(showTimeTipRunnable); // timeout run
                                }
                            }
                        });
                    timeoutTask.start();
                    // change select
                    selectedTemplate = new TemplateIndex();
                    selectedTemplate.manIndex = selectedManIndex;
                    selectedTemplate.templateIndex = index;
                }
            }
        }
    }
    
    /**
     * manIndex is a group position from ScrollListener. At the last position, a group with more
     * than one star uses its second star's character, so the end of the list marks the final
     * letter. For example, a last group holding an "A" star and a "B" star highlights "B". The old
     * row is cleared, both rows are refreshed and the letter row scrolls to the new one.
     */
    protected void updateLetterForMan(int manIndex) {
        if (currentManIndex != manIndex) {
            currentManIndex = manIndex;
            StarGroup sg = (StarGroup) starAdapter.getStarGroups().get(manIndex);
            // 滑到最后一个，选择最后一个名字的字头
            String key;
            if (manIndex == manAdapter.a() - 1 && sg.stars.length > 1) {
                key =  sg.stars[1].getCharacter();
            } else {
                key = sg.stars[0].getCharacter();
            }
            Integer letterIndex = (Integer) starAdapter.getLetterIndexByCharacter().get(key);
            if (letterIndex != null) {
                LetterItem cItem = (LetterItem) letterAdapter.getItems().get(currentLetterIndex);
                LetterItem item = (LetterItem) letterAdapter.getItems().get(letterIndex.intValue());
                cItem.selected = false;
                item.selected = true;
                letterAdapter.c(letterIndex.intValue());
                letterAdapter.c(currentLetterIndex);
                letterLayoutManager.smoothScrollTo(recyclerViewLetter, letterIndex.intValue());
                currentLetterIndex = letterIndex.intValue();
            }
        }
    }
    
    /**
     * Highlights the tapped letter, then scrolls the star list to the first group for that letter.
     * Auto-select is paused so the scroll does not overwrite the tapped letter; ScrollListener
     * resumes it when scrolling goes idle. A letter with no group only changes the highlight.
     */
    protected void selectLetter(int index) {
        LetterItem cItem = (LetterItem) letterAdapter.getItems().get(currentLetterIndex);
        LetterItem item = (LetterItem) letterAdapter.getItems().get(index);
        cItem.selected = false;
        item.selected = true;
        letterAdapter.c(currentLetterIndex);
        letterAdapter.c(index);
        letterLayoutManager.smoothScrollTo(recyclerViewLetter, index);
        currentLetterIndex = index;
        
        // 定位人物头像
        String letter = ((LetterItem) starAdapter.getLetterItems().get(index)).letter;
        Integer manIndex = (Integer) starAdapter.getGroupIndexByLetter().get(letter);
        if (manIndex != null) {
            manScrollListener.setCanAutoSelect(false);
            manLayoutManager.smoothScrollTo(recyclerViewMan, manIndex.intValue());
        }
    }
    
    /**
     * Keeps the letter index in step with the star list while the user scrolls. canAutoSelect is
     * reset to true each time the scroll reaches SCROLL_STATE_IDLE.
     */
    class ScrollListener extends RecyclerView.j {
        boolean canAutoSelect = true;
        
        public void setCanAutoSelect(boolean canAutoSelect) {
            this.canAutoSelect = canAutoSelect;
        }
        
        @Override
        public void a(RecyclerView recyclerView, int newState) {
            super.a(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                canAutoSelect = true;
            }
        }
        
        /**
         * Picks the last visible group when it is the final item and more than one group is
         * visible; otherwise it picks the first visible group. A value of -1 from either bound
         * means nothing is visible, so nothing changes.
         */
        @Override
        public void a(RecyclerView recyclerView, int dx, int dy) {
            super.a(recyclerView, dx, dy);
            if (canAutoSelect) {
                int firstItemIndex = manLayoutManager.m();
                int lastItemIndex = manLayoutManager.o();
                if (lastItemIndex != -1 && firstItemIndex != -1) {
                    if (lastItemIndex > firstItemIndex) {
                        if (lastItemIndex == manAdapter.a() - 1) { // 最后一个, 根据最后一个判断
                            updateLetterForMan(lastItemIndex);
                        } else { // 根据第一个判断
                            updateLetterForMan(firstItemIndex);
                        }
                    } else {
                        // 根据第一个判断
                        updateLetterForMan(firstItemIndex);
                    }
                }
            }
        }
    }
    
    /**
     * Runs on the main handler after a successful swap. If decoding the result runs out of memory,
     * it leaves the screen now when p() holds; otherwise it sets pendingImageErrorTip so t does it
     * later.
     */
    class LoadImageRunnable implements Runnable {
        String bitmapPath;
        
        public LoadImageRunnable(String bitmapPath) {
            this.bitmapPath = bitmapPath;
        }
        
        @Override
        public void run() {
            hideLoading();
            if (image != null) {
                image.setEnabled(true);
                try {
                    image.setImageBitmap(BitmapLoader.decode(bitmapPath, screenSize.x, screenSize.y));
                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    if (p()) {
                        showErrorResource(R.string.load_image_memory_tip2);
                        back();
                    } else {
                        pendingImageErrorTip = true;
                    }
                }
            }
        }
    }
    
    /**
     * Closes the dialog opened by save. When p() holds, it replaces the container's content with
     * SavePicResultFragment using enter and exit animations and adds it to the back stack without
     * a name. manId is -1 and topic is null when no template was recorded or the lookup failed.
     */
    class SavePicRunnable implements Runnable {
    	String picPath;
    	long manId;
    	String topic;
    	
    	public SavePicRunnable(String picPath, long manId, String topic) {
    		this.picPath = picPath;
    		this.manId = manId;
    		this.topic = topic;
    	}
    	
        @Override
        public void run() {
        	dismissLoadingDialog();
        	
            if (p()) {
                SavePicResultFragment next = SavePicResultFragment.newInstance(h(), picPath,
                        manId, topic, 1);
                
                k().a()
                    .a(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .a(R.id.container, next).a((String) null).b();
            }
        }
    }

    /**
     * Tapping the timeout tip also slides the template panel away.
     */
    @OnClick(R.id.text_mask)
    void emptyMaskClick() {
        bottomDown();
    }
    
    /**
     * While the template panel is fully up, back only lowers it; otherwise it asks for
     * confirmation. The left button has no listener, and the right button pops back to the
     * "Preview" entry.
     */
    @OnClick(R.id.back_btn)
    void back() {
        if (interactionEnabled) {
            if (templateArea.getTranslationY() == 0) {
                bottomDown();
            } else {
                ConfirmDialog dialog = new ConfirmDialog(h());
                dialog.setMessage(a(R.string.change_exit_dialog_title));
                dialog.setButtons(a(R.string.change_exit_dialog_left), null,
                        a(R.string.change_exit_dialog_right), new DebouncingOnClickListener() {
                            @Override
                            public void doClick(View v) {
                                android.support.v4.app.p fm = k();
                                if (fm != null && p()) {
                                    // 弹出回退栈直到 Preview(包含)
                                    fm.a("Preview", 1);
                                }
                            }
                        });
                dialog.show();
            }
        }
    }
    
    /**
     * The saveTask check allows one save at a time. The swap result is saved when one exists;
     * otherwise the original photo is saved.
     */
    @OnClick(R.id.save_btn)
    void save() {
        if (interactionEnabled && saveTask == null) {
            showLoadingDialog();
            String path = g().getString("path");

            // 优先保存换脸结果
            saveTask = new SaveTask(h(), lastChangePath != null ? lastChangePath : path);
            saveTask.setScreenSize(screenSize);
            saveTask.setListener(new SaveListener() {
            	@Override
            	public void onSaveResult(boolean success, String path) {
            		// The star topic and template id come from selectedTemplate. Any exception
            		// from the lookup is caught, so the save still continues with id -1 and topic
            		// null.
            		if (success) {
            			long id = -1;
            			String topic = null;
            			if (selectedTemplate != null) {
	                        try {
	                            StarObject man = (StarObject) starAdapter.getStars().get(selectedTemplate.manIndex);
	                            topic = man.getTopic();
	                            TemplateObject obj = (TemplateObject) man.getTempVos().get(selectedTemplate.templateIndex);
	                            id = obj.getId();
	                            StatsTracker.onTemplateSaved(h(), id);
	                        } catch (Exception ex) {
	                            ex.printStackTrace();
	                        }
            			}
            			
                        if (handler != null) {
                            savePicTask = new SavePicRunnable(path, id, topic);
                            handler.post(savePicTask);
                        }
            		} else if (handler != null) {
                        handler.post(saveErrorRunnable);
            		}
                    // Clearing saveTask here allows the next save, whether this one succeeded or
                    // failed.
                    if (saveTask != null) {
                    	saveTask.setListener(null);
                    	saveTask = null;
                    }
            	}
            });
            saveTask.start();
            StatsTracker.onEvent(h(), "man_download");
        }
    }
    
    /**
     * Also bound to taps on the image area; while loading, the panel stays where it is.
     */
    @OnClick(R.id.image_area)
    void bottomDown() {
        if (interactionEnabled) {
            templateArea.animate().translationY(screenSize.y);
        }
    }
    
    @OnClick(R.id.arrow_up)
    void bottomUp() {
        if (interactionEnabled) {
            templateArea.animate().translationY(0);
            StatsTracker.onEvent(h(), "man_templet_Mman"); // 打开模板列表
        }
    }

    /**
     * Cancels every tracked download and empties the list so the same tasks are not cancelled
     * twice.
     */
    protected void cancelDownloads() {
        for (TemplateDownloader task : downloadTasks) {
            task.cancel();
        }
        downloadTasks.clear();
    }
    
    /**
     * Recycles faceBitmap even when it came from setFaceBitmap, so the caller must not use that
     * bitmap after this.
     */
    @Override
    public void v() {
        super.v();
        
        cancelDownloads();
        // recycle image
        if (faceBitmap != null && !faceBitmap.isRecycled()) {
            try {
                faceBitmap.recycle();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    
    /**
     * Detaches the listeners of running tasks and forgets the tasks. Pending Runnables are removed
     * before the handler is nulled, so callbacks guarded by handler != null post nothing after
     * this. The scroll listener is removed before super.e runs.
     */
    @Override
    public void e() {
    	if (faceChangeTask != null) {
    		faceChangeTask.setListener(null);
    		faceChangeTask = null;
    	}
    	if (saveTask != null) {
    		saveTask.setListener(null);
    		saveTask = null;
    	}
        if (handler != null) {
            if (loadImageTask != null) {
                handler.removeCallbacks(loadImageTask);
            }
            if (savePicTask != null) {
                handler.removeCallbacks(savePicTask);
            }
            handler.removeCallbacks(loadErrorRunnable);
            handler.removeCallbacks(saveErrorRunnable);
            handler.removeCallbacks(showTimeTipRunnable);
            handler = null;
        }
        recyclerViewMan.b(manScrollListener);
        super.e();
    }

    /**
     * Drops the back-key listener that t installs.
     */
    @Override
    public void u() {
        super.u();
        clearKeyListener();
    }

    protected void clearKeyListener() {
        View view = s();
        if (view != null) {
            view.setOnKeyListener(null);
        }
    }

    /**
     * If FaceChangeInterface reports the function invalid, the screen leaves through back; a
     * pending memory tip leaves the same way. Otherwise the view takes focus and handles the back
     * key only on ACTION_UP, so the down event is not consumed.
     */
    @Override
    public void t() {
        super.t();
        if (!FaceChangeInterface.IsFunctionValid()) {
            back();
        } else if (pendingImageErrorTip) {
            showErrorResource(R.string.load_image_memory_tip2);
            back();
            pendingImageErrorTip = false;
        } else { 
            View view = s();
            if (view != null) {
                view.setFocusableInTouchMode(true);
                view.requestFocus();
                view.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        boolean handled = false;
                        if (event.getAction() == KeyEvent.ACTION_UP) {
                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                back();
                                handled = true;
                            }
                        }
                        return handled;
                    }
                });
            }
        }
    }
    
    /**
     * Ends a loading phase: interaction is allowed again and the progress view fades out.
     */
    protected void hideLoading() {
        interactionEnabled = true;
        if (faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(0f); // 渐隐效果
            faceWinProgressView.stopLoading();
        }
    }
    
    /**
     * Starts a loading phase: interaction is blocked and the progress view fades in.
     */
    protected void showLoading() {
        interactionEnabled = false;
        if (faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(1f); // 渐现效果
            faceWinProgressView.startLoading();
        }
    }
    
    @Override
    protected String getPageName() {
        return "ChangeFace";
    }
    
    
    /**
     * Reached from selectTemplate for a locked template; its single button runs shareToUnlock.
     */
    @Deprecated
    protected void showShareUnlockDialog() {
        ConfirmDialog dialog = new ConfirmDialog(h());
        
        dialog.setMessage(a(R.string.share_to_unlock_template_msg));
        dialog.setButton(a(R.string.share_to_unlock_template_btn), new DebouncingOnClickListener() {
                @Override
                public void doClick(View v) {
                    shareToUnlock();
                }
            });
        dialog.show();
    }
    
    /**
     * Checks WechatShareHelper.isAvailable with 4 before sharing. The key listener is cleared
     * before sharing; t installs it again. The shared image is decoded at twice the screen size
     * and watermarked. On OutOfMemoryError nothing is shared and no message is shown.
     */
    @Deprecated
    protected void shareToUnlock() {
        Context context = h();
        if (context != null) {
            if (WechatShareHelper.isAvailable(context, 4)) {
                clearKeyListener();
                WechatShareHelper helper = new WechatShareHelper(i());
                helper.setShareListener(new ShareCallback(context));
                Bitmap bitmap;
                
                String path = lastChangePath != null ? lastChangePath : g().getString("path");
                try {
                    bitmap = BitmapLoader.decode(path, screenSize.x * 2, screenSize.y * 2, true);
                    bitmap = BitmapWatermarker.addWatermark(context, bitmap);

                } catch (OutOfMemoryError ex) {
                    ex.printStackTrace();
                    return;
                }
                helper.share(4, bitmap);
                
            } else {
                showErrorResource(R.string.share_not_install_wechat);
            }
        }
    }
    
    /**
     * Keeps the application context so that marking the share unlock and reporting stats don't
     * hold this fragment's context.
     */
    class ShareCallback implements ShareListener {
        Context appContext;
        
        public ShareCallback(Context context) {
            this.appContext = context.getApplicationContext();
        }
        
        /**
         * Marks sharing as unlocked, refreshes the template rows so locked items redraw, and
         * reports the recorded template's id with "moment". A failed lookup is caught, so no
         * report is sent.
         */
        @Override
        public void onSuccess() {
            showErrorResource(R.string.share_to_unlock_success);
            PermissionUtils.setShareUnlocked(appContext);
            if (templateAdapter != null) {
                templateAdapter.e(); // 刷新
            }
            if (selectedTemplate != null) {
	            try {
	                StarObject man = (StarObject) starAdapter.getStars().get(selectedTemplate.manIndex);
	                TemplateObject obj = (TemplateObject) man.getTempVos().get(selectedTemplate.templateIndex);
	                long id = obj.getId();
	                ArrayList<Long> list = new ArrayList<Long>();
	                list.add(id);
	                StatsTracker.onTemplatesShared(appContext, list, "moment"); // 分享统计moment
	            } catch (Exception ex) {
	                ex.printStackTrace();
	            }
            }
        }
        
        @Override
        public void onFailure() {
            showErrorResource(R.string.share_to_unlock_fail);
        }
        
        @Override
        public void onError(int error, Object data) {
            showErrorResource(R.string.share_to_unlock_fail);
        }
    }
}
