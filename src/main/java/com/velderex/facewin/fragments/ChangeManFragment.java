/*
 * Runs a face-change screen: the user picks a star from a letter strip and a star list, then one
 * of that star's templates, and a result image is built from the source photo and that template
 * and can be saved. onViewCreated builds a StarPageAdapter from its argument, decodes or restores
 * images and calls setupViews, which wires the lists and calls selectStar. A template tap reaches
 * loadTemplate, which downloads material or starts an AllFaceThread whose result is posted through
 * uiHandler; save() hands lastChangePath or the original path to ScaledImageSaveTask. The
 * interactive flag, selectedStarIndex and currentTemplate are shared by all steps, and uiHandler
 * exists only between onViewCreated and onDestroyView.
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
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.SelectManInChangeFaceListAdapter;
import com.velderex.facewin.adapters.SelectManLetterListAdapter;
import com.velderex.facewin.adapters.SelectManTemplateListAdapter;
import com.velderex.facewin.adapters.StarPageAdapter;
import com.velderex.facewin.datas.FlaggedStarItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.models.TemplateObject;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.tasks.AllFaceThread;
import com.velderex.facewin.tasks.MaterialDownloader;
import com.velderex.facewin.tasks.ResultCallback;
import com.velderex.facewin.tasks.ScaledImageSaveTask;
import com.velderex.facewin.tasks.TimeoutThread;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.CommonDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinRecyclerViewWithRightEdgeEffect;
import com.velderex.facewin.views.SmoothScrollLinearLayoutManager;
import com.velderex.facewin.views.TouchImageViewWithMask;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Bound views come from the ButterKnife annotations below; screenSize, back(), showErrorResource
 * and the loading dialog come from BaseFragment. Most callbacks reach back into the fragment, so
 * view fields and uiHandler are null-checked where they may run late.
 */
public class ChangeManFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read in onViewCreated and save().
     */
    private static final String DATA_PARAM = "data";
    private static final String PATH_PARAM = "path";
    private static final String MAN_ID_PARAM = "man_id";
    /**
     * Read only on a fresh start, when neither a result path nor a template was restored; it is
     * handed to StarPageAdapter as the pending template id, with 0 as the default.
     */
    private static final String TEMPLATE_ID_PARAM = "template_id";

    /**
     * Saved-state keys, written in onSaveInstanceState and read back in onViewCreated.
     */
    private static final String LAST_CHANGE_PATH = "last_change_path";
    private static final String CURRENT_TEMPLATE_INDEX = "currentTemplateIndex";
    /**
     * Read back with default -1, the same value selectedStarIndex uses for no star, so a state
     * without this key falls back to the adapter's selected star.
     */
    private static final String CURRENT_STAR_INDEX = "currentSelectMan";

    /**
     * Returns null instead of a fragment when ResponseCache rejects the response, so callers must
     * check the result before adding it. The ids are not checked here; both are only handed on to
     * StarPageAdapter in onViewCreated.
     */
    public static ChangeManFragment newInstance(StarPageResponse response, String path,
                                                long manId, long templateId) {
        if(!ResponseCache.isValidStarPage(response)) {
            return null;
        }
        ChangeManFragment fragment = new ChangeManFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(DATA_PARAM, response);
        bundle.putString(PATH_PARAM, path);
        bundle.putLong(MAN_ID_PARAM, manId);
        bundle.putLong(TEMPLATE_ID_PARAM, templateId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.back_btn)
    FaceWinCycleButtonView backBtn;

    @BindView(R.id.save_btn)
    FaceWinCycleButtonView saveBtn;

    @BindView(R.id.header_bar)
    View headerBar;
    @BindView(R.id.progressbar)
    FaceWinLoadingView faceWinProgressView;
    @BindView(R.id.image_area)
    View imageArea;
    @BindView(R.id.image)
    TouchImageViewWithMask image;

    /**
     * Slide-up panel holding the template list: translationY 0 means open, screenSize.y means
     * pushed a full screen height down. shouldGoBack reads this value to choose between collapsing
     * and the exit dialog.
     */
    @BindView(R.id.linear_templates)
    View templateArea;
    @BindView(R.id.recyclerview_letter)
    RecyclerView recyclerViewLetter;
    @BindView(R.id.recyclerview_man)
    RecyclerView recyclerViewMan;
    /**
     * Gets a fresh SelectManTemplateListAdapter on every selectStar call, so a template position
     * only has meaning together with the star index it belongs to.
     */
    @BindView(R.id.recyclerview)
    FacewinRecyclerViewWithRightEdgeEffect recyclerViewTemplates;
    /**
     * Tip faded in by tooMuchTimeRunnable when a face change outlasts progressTimerTask.
     */
    @BindView(R.id.text_mask)
    View tooMuchTimeTip;

    /**
     * Decoded from the path argument only while null, so a bitmap passed to setSourceBitmap before
     * onViewCreated is used as is. It is passed to each AllFaceThread and recycled in onDestroy.
     */
    Bitmap sourceBitmap = null;
    /**
     * Built anew in each onViewCreated from the response argument; the star groups, letter tags,
     * index maps and template rows all come from it, and buildStarGroups runs before any of them
     * is read.
     */
    StarPageAdapter starPagerAdapter;
    SmoothScrollLinearLayoutManager letterLayoutManager;
    SmoothScrollLinearLayoutManager manLayoutManager;

    SelectManLetterListAdapter letterAdapter;
    SelectManInChangeFaceListAdapter manAdapter;
    SelectManTemplateListAdapter templateAdapter;
    /**
     * Both runnables are kept so onDestroyView can remove a still-queued instance from uiHandler.
     */
    ShowResultImageRunnable showResultTask;
    SavePicResultRunnable savePicResultTask;

    /**
     * Non-null while a face change runs; loadTemplate starts no second one until the listener
     * clears it. saveTask plays the same role for save(), and both are dropped in onDestroyView.
     */
    AllFaceThread changeFaceTask;
    ScaledImageSaveTask saveTask;
    /**
     * Started with each face change and cancelled when its result arrives; its timeout only posts
     * the slow-change tip.
     */
    TimeoutThread progressTimerTask;
    NoticeManager noticeManager;

    /**
     * False while progress is shown and between showLoadingDialog and dismissLoadingDialog.
     * Every click handler and the bottomUp/bottomDown slide checks it.
     */
    boolean interactive = true;
    /**
     * Result path of the latest face change, or null when it failed. save() prefers it over the
     * original path, and onViewCreated redisplays it after a state restore.
     */
    String lastChangePath = null;

    /**
     * Set when a result image could not be decoded for lack of memory while the fragment was not
     * resumed; onResume shows the message, pops back to Preview and clears it.
     */
    boolean pendingMemoryTip = false;
    /**
     * -1 means no star chosen yet. onViewCreated replaces it with the adapter's selected star
     * unless saved state supplied one.
     */
    int selectedStarIndex = -1;
    /**
     * Position in letterAdapter whose success flag is set. It starts at 0, so the first selection
     * clears item 0 before marking the new letter.
     */
    int selectedLetterIndex;
    /**
     * Row of the man list last synced by syncLetterWithMan. It starts at 0, so scrolling onto row
     * 0 first changes nothing until another row has been synced.
     */
    int visibleManIndex;
    /**
     * Star and template index of the latest face change started, or null. It is recorded when the
     * change starts, not when it succeeds, and is kept in saved state.
     */
    TemplateIndex currentTemplate;
    Handler uiHandler;

    /**
     * Turned off by selectLetter for the length of a programmatic scroll, so the letter just
     * chosen is not overwritten by rows passing through view.
     */
    ManScrollListener manScrollListener;
    /**
     * Downloaders started by loadTemplate; only clearTasks empties the list.
     */
    ArrayList<MaterialDownloader> activeTasks = new ArrayList<MaterialDownloader>();
    /**
     * Cancels every pending template download. It runs on each star change, because the template
     * adapter is replaced there, and in onDestroy().
     */
    protected void clearTasks()
    {
        for (MaterialDownloader task : activeTasks) {
            task.cancel();
        }
        activeTasks.clear();
    }

    /**
     * A template whose item needs download is downloaded first. With isPendingShow set, progress is
     * shown and the face change starts once the download completes. Otherwise the face change
     * starts at once, unless one is already running.
     */
    protected void loadTemplate(final int index, final boolean isPendingShow)
    {
        // index must be a valid position in the current templateAdapter; the item object is the
        // adapter's own, so changing its progress or showNotice changes what the row shows after
        // notifyItemChanged.
        TemplateItem item = templateAdapter.getItems().get(index);
        if(item.needsDownload) {
            if(isPendingShow) {
                showProgress();
            }

            // A progress of -1 means no download has started. Setting it to 0 before starting
            // means further taps only return, so a second downloader is never created for the same
            // item.
            if(item.progress == -1) {
                item.progress = 0;
                templateAdapter.notifyItemChanged(index);

                final MaterialDownloader downloader = new MaterialDownloader(getContext(),
                        1, index, item);
                activeTasks.add(downloader);
                downloader.setListener(new MaterialDownloader.MaterialDownloadListener() {
                    @Override
                    public void onProgress(int index) {
                        // Guards against an index outside the current adapter, which selectStar
                        // may have replaced with another star's rows while this download was
                        // running.
                        if(index >= 0 && index < templateAdapter.getItemCount()) {
                            templateAdapter.notifyItemChanged(index);
                        }
                    }

                    @Override
                    public void onError(int index) {
                        // Progress is hidden even for a download started by a plain tap, where
                        // none was shown; hideProgress also turns interaction back on.
                        hideProgress();
                        if(index >= 0 && index < templateAdapter.getItemCount()) {
                            templateAdapter.notifyItemChanged(index);
                        }
                        showErrorResource(R.string.download_template_error);
                    }

                    @Override
                    public void onComplete() {
                        // Only a download started with isPendingShow chains into the face change,
                        // by re-entering loadTemplate with isPendingShow false; a download from a
                        // template tap just ends, and the user taps again to apply it.
                        if (isPendingShow) {
                            loadTemplate(index, false);
                        }
                    }
                });

                Analytics.trackEvent(getContext(), "man_download_templet");
            }
            return;
        }

        // A set showNotice flag is handled once: its template id is marked read in noticeManager and
        // the flag cleared.
        if(item.showNotice) {
            long templateId = item.template.getId();
            if(noticeManager != null) {
                noticeManager.markNoticeRead(templateId);
            }
            item.showNotice = false;
        }

        Bundle bundle = getArguments();
        String path = bundle.getString(PATH_PARAM);
        // The star comes from the current selectedStarIndex; selectStar keeps star and template
        // positions aligned by replacing templateAdapter whenever the star changes.
        StarObject star = starPagerAdapter.getParents().get(selectedStarIndex);
        // While a change is running the call does nothing at all: no progress, no row selection
        // and no currentTemplate update.
        if(changeFaceTask == null) {
            showProgress();

            // The thread receives the decoded source bitmap, the original file path, the template
            // and the star's title.
            changeFaceTask = new AllFaceThread(getContext(), sourceBitmap, path, item.template, star.getTitle());
            changeFaceTask.setListener(new AllFaceThread.AllFaceListener() {
                @Override
                public void onResult(String path, String textMask) {
                    // The listener only posts work to uiHandler on the main looper. Once onDestroyView()
                    // nulls uiHandler, late results are dropped.
                    if(progressTimerTask != null) {
                        progressTimerTask.cancel();
                    }
                    lastChangePath = path;
                    if(uiHandler != null) {
                        if (path != null) {
                            showResultTask = new ShowResultImageRunnable(path, textMask);
                            uiHandler.post(showResultTask);
                        } else {
                            uiHandler.post(changeErrorRunnable);
                        }
                    }
                    // Clearing the reference is what lets the next loadTemplate call start a new
                    // change.
                    if(changeFaceTask != null) {
                        changeFaceTask.setListener(null);
                        changeFaceTask = null;
                    }
                }
            });
            changeFaceTask.start();

            Analytics.trackEvent(getContext(), "man_templetone");

            // The row is marked selected when the change starts, before its outcome is known.
            templateAdapter.selectItem(index);
            // If the change outlasts the timer, tooMuchTimeRunnable fades the tip in and fades it out
            // again after 3000 ms.
            progressTimerTask = new TimeoutThread();
            progressTimerTask.setListener(new TimeoutThread.TimeoutListener() {
                @Override
                public void onTimeout() {
                    if(uiHandler != null) {
                        uiHandler.post(tooMuchTimeRunnable);
                    }
                }
            });
            progressTimerTask.start();

            // templateClickListener compares against this pair to skip re-tapping the template
            // already applied, and save() uses it to look up the template id.
            currentTemplate = new TemplateIndex();
            currentTemplate.manIndex = selectedStarIndex;
            currentTemplate.templateIndex = index;
        }
    }

    /**
     * Moves the letter highlight to the section of the given man row. The last row uses its second
     * star when it holds more than one; a final row with stars whose characters are "P" and "Q"
     * selects the "Q" section. visibleManIndex is updated even when the character has no section,
     * so the same row is not looked up again.
     */
    protected void syncLetterWithMan(int manIndex)
    {
        if(visibleManIndex != manIndex) {
            visibleManIndex = manIndex;
            FlaggedStarItem item = starPagerAdapter.getStarGroups().get(manIndex);
            String character;
            if(manIndex == manAdapter.getItemCount() - 1 && item.stars.length > 1) {
                character = item.stars[1].getCharacter();
            } else {
                character = item.stars[0].getCharacter();
            }
            // The map gives a position in letterAdapter for a character; null means that character
            // has no letter section, and the highlight stays put.
            Integer sectionIndex = starPagerAdapter.getRecommendIndexMap().get(character);
            if(sectionIndex != null) {
                letterAdapter.getItems().get(selectedLetterIndex).success = false;
                letterAdapter.getItems().get(sectionIndex).success = true;
                letterAdapter.notifyItemChanged(sectionIndex);
                letterAdapter.notifyItemChanged(selectedLetterIndex);
                letterLayoutManager.scrollSmoothly(recyclerViewLetter, sectionIndex);
                selectedLetterIndex = sectionIndex;
            }
        }
    }
    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_change_face, container, false);
    }

    /**
     * currentTemplate is written only when set; a missing key reads back as null in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(LAST_CHANGE_PATH, lastChangePath);
        outState.putInt(CURRENT_STAR_INDEX, selectedStarIndex);
        if(currentTemplate != null) {
            outState.putSerializable(CURRENT_TEMPLATE_INDEX, currentTemplate);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Created here and nulled in onDestroyView(). Every post checks it for null first.
        uiHandler = new Handler(Looper.getMainLooper());

        interactive = true;
        Bundle bundle = getArguments();
        StarPageResponse response = bundle.getParcelable(DATA_PARAM);
        String path = bundle.getString(PATH_PARAM);
        // -1 is passed on to StarPageAdapter when no man id was given.
        long manId = bundle.getLong(MAN_ID_PARAM, -1);

        // Everything after creating uiHandler depends on a valid response; with an invalid one the
        // views are left unconfigured.
        if (ResponseCache.isValidStarPage(response)) {

            noticeManager = new NoticeManager(getContext());
            starPagerAdapter = new StarPageAdapter(getContext(), response,
                manId, noticeManager);
            starPagerAdapter.buildStarGroups();

            // The progress view starts stopped and transparent; showProgress fades it in.
            faceWinProgressView.stop();
            faceWinProgressView.setAlpha(0);

            backBtn.setDrawables(R.mipmap.nav_back, R.mipmap.nav_back_p);
            saveBtn.setDrawables(R.mipmap.nav_save, R.mipmap.nav_save_p);

            image.hideMask();
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);

            if(savedInstanceState != null) {
                lastChangePath = savedInstanceState.getString(LAST_CHANGE_PATH);
                selectedStarIndex = savedInstanceState.getInt(CURRENT_STAR_INDEX, -1);
                currentTemplate = (TemplateIndex)savedInstanceState.getSerializable(CURRENT_TEMPLATE_INDEX);
            }

            // The adapter's selected star is used only when no star index came from saved state.
            int manIndex = starPagerAdapter.getSelectedStarIndex();
            if(selectedStarIndex == -1) {
                selectedStarIndex = manIndex;
            }

            // If the source cannot be decoded for lack of memory, the panel is collapsed, saving
            // is hidden and setupViews is skipped, so the lists stay empty.
            if(sourceBitmap == null) {
                try {
                    sourceBitmap = ImageUtils.decodeSampled(path, screenSize.x, screenSize.y);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    showErrorResource(R.string.load_image_memory_tip);
                    bottomDown();
                    saveBtn.setVisibility(View.INVISIBLE);
                    return;
                }
            }

            // A restored result is shown instead of the source; if decoding it runs out of memory
            // the source is shown and both the result and template are forgotten, so save() falls
            // back to the original path.
            if(lastChangePath != null) {
                try {
                    image.setImageBitmap(ImageUtils.decodeSampled(lastChangePath, screenSize.x, screenSize.y));
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    image.setImageBitmap(sourceBitmap);
                    currentTemplate = null;
                    lastChangePath = null;
                }
                setupViews(selectedStarIndex);
            } else {
                image.setImageBitmap(sourceBitmap);

                // The template id argument is only applied on a fresh start; a restored template
                // takes priority.
                if(currentTemplate == null) {
                    long templateId = bundle.getLong(TEMPLATE_ID_PARAM, 0);
                    starPagerAdapter.setPendingTemplateId(templateId);
                }
                setupViews(selectedStarIndex);

                if(currentTemplate == null) {
                    // After 500 ms the template the adapter marked as selected, if any (index 0 or
                    // above), is scrolled to and applied with progress shown. The null check
                    // covers the view being gone by then.
                    image.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(recyclerViewTemplates != null) {
                                int templateIndex = starPagerAdapter.getSelectedTemplateIndex();
                                if(templateIndex >= 0) {
                                    recyclerViewTemplates.scrollToPosition(templateIndex);
                                    loadTemplate(templateIndex, true);
                                }
                            }
                        }
                    }, 500);
                }
            }
            Analytics.trackEvent(getContext(), "man_templet");
        }
    }

    /**
     * Must be called before onViewCreated for the bitmap to replace decoding; the fragment
     * recycles it in onDestroy, so it is unusable after that.
     */
    public void setSourceBitmap(Bitmap bitmap) {
        this.sourceBitmap = bitmap;
    }

    /**
     * letterAdapter and manAdapter have to exist before selectStar runs at the end, since it
     * updates both. Each horizontal list scrolls with a start offset of 100 dp converted to
     * pixels.
     */
    protected void setupViews(int selectedStar) {

        letterLayoutManager = new SmoothScrollLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        letterLayoutManager.setSpeedFactor(200.0f);
        letterLayoutManager.setStartOffset(SystemUtils.dpToPx(getContext(), 100.0f));
        recyclerViewLetter.setLayoutManager(letterLayoutManager);
        recyclerViewLetter.setItemAnimator(null);

        SmoothScrollLinearLayoutManager linearLayoutManager = new SmoothScrollLinearLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setSpeedFactor(200.0f);
        linearLayoutManager.setStartOffset(SystemUtils.dpToPx(getContext(), 100.0f));
        recyclerViewTemplates.setTextImageDrawableId(R.mipmap.inside_tips_font);
        recyclerViewTemplates.setLayoutManager(linearLayoutManager);
        recyclerViewTemplates.setItemAnimator(null);

        manLayoutManager = new SmoothScrollLinearLayoutManager(getContext());
        recyclerViewMan.setLayoutManager(manLayoutManager);
        recyclerViewMan.setItemAnimator(null);

        letterAdapter = new SelectManLetterListAdapter(getContext(), starPagerAdapter.getCharacterTags());
        letterAdapter.setClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if(!interactive) {
                    return;
                }
                IndexSet tag = (IndexSet) v.getTag();
                // A tag's first value tells which list a view belongs to: 0 for letters, 1 for
                // men, 2 for templates; a mismatched or missing tag is ignored.
                if(tag != null && tag.first == 0) {
                    selectLetter(tag.second);
                }
            }
        });
        recyclerViewLetter.setAdapter(letterAdapter);

        manAdapter = new SelectManInChangeFaceListAdapter(getContext(), starPagerAdapter.getStarGroups());
        manAdapter.setClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                if(!interactive) {
                    return;
                }
                IndexSet tag = (IndexSet) v.getTag();
                if(tag != null && tag.first == 1) {
                    selectStar(tag.second);
                    Analytics.trackEvent(getContext(), "changeman_listone");
                }
            }
        });
        recyclerViewMan.setAdapter(manAdapter);

        manScrollListener = new ManScrollListener();
        recyclerViewMan.addOnScrollListener(manScrollListener);

        // The template panel starts at the collapsed offset screenSize.y that bottomDown also uses.
        templateArea.setTranslationY(screenSize.y);
        selectStar(selectedStar);
        // The saved template row is highlighted only when it belongs to the star now selected, but
        // the template list is scrolled to that position either way.
        if(currentTemplate != null) {
            if (currentTemplate.manIndex == selectedStar) {
                templateAdapter.selectItem(currentTemplate.templateIndex);
            }
            recyclerViewTemplates.scrollToPosition(currentTemplate.templateIndex);
        }
    }

    /**
     * Selecting a star collapses the panel when interactive, cancels downloads, rebuilds the
     * template list for that star, re-highlights the recorded template if it belongs to it and
     * moves the letter highlight. The man list is scrolled to the row that manAdapter.selectItem
     * returns rather than to starIndex.
     */
    protected void selectStar(final int starIndex)
    {
        int index = manAdapter.selectItem(starIndex);
        recyclerViewMan.scrollToPosition(index);
        bottomDown();
        // Downloads are cancelled before the adapter they report to is replaced.
        clearTasks();

        templateAdapter = new SelectManTemplateListAdapter(getContext(),
                starPagerAdapter.buildTemplateRows(starIndex));
        recyclerViewTemplates.setAdapter(templateAdapter);
        templateAdapter.setClickListener(templateClickListener);

        if(currentTemplate != null && currentTemplate.manIndex == starIndex) {
            templateAdapter.selectItem(currentTemplate.templateIndex);
        }

        StarObject starObject = starPagerAdapter.getParents().get(starIndex);
        String character = starObject.getCharacter();
        Integer sectionIndex = starPagerAdapter.getRecommendIndexMap().get(character);
        if(sectionIndex != null) {
            letterAdapter.getItems().get(selectedLetterIndex).success = false;
            letterAdapter.getItems().get(sectionIndex).success = true;
            letterAdapter.notifyItemChanged(selectedLetterIndex);
            letterAdapter.notifyItemChanged(sectionIndex);
            selectedLetterIndex = sectionIndex;
            letterLayoutManager.scrollSmoothly(recyclerViewLetter, sectionIndex);
        }
        // Unlike syncLetterWithMan, visibleManIndex is left unchanged here.
        this.selectedStarIndex = starIndex;
        Analytics.trackStarSelect(getContext(), starObject.getId());
    }

    /**
     * Highlights the letter and smooth-scrolls the man list to the row for that letter, found
     * through getParentIndexMap; a letter with no row only moves the highlight. The whole step is
     * skipped when recyclerViewLetter is null.
     */
    protected void selectLetter(int sectionIndex)
    {
        if(recyclerViewLetter != null) {
            letterAdapter.getItems().get(selectedLetterIndex).success = false;
            letterAdapter.getItems().get(sectionIndex).success = true;
            letterAdapter.notifyItemChanged(selectedLetterIndex);
            letterAdapter.notifyItemChanged(sectionIndex);
            letterLayoutManager.scrollSmoothly(recyclerViewLetter, sectionIndex);
            selectedLetterIndex = sectionIndex;

            String character = starPagerAdapter.getCharacterTags().get(sectionIndex).message;
            Integer manIndex = starPagerAdapter.getParentIndexMap().get(character);
            if(manIndex != null) {
                // Suspends letter syncing so intermediate rows do not move the highlight;
                // ManScrollListener re-enables it once the list is idle.
                manScrollListener.setScrollEnabled(false);
                manLayoutManager.scrollSmoothly(recyclerViewMan, manIndex);
            }
        }
    }

    /**
     * A tap on the panel's own background collapses it, subject to the interactive check in
     * bottomDown.
     */
    @OnClick(R.id.linear_templates)
    void emptyMaskClick() {
        bottomDown();
    }

    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }

    /**
     * Always returns false. When super.shouldGoBack() allows back and the screen is interactive, an open
     * template panel (translation 0) is collapsed; otherwise a confirm dialog is shown.
     */
    @Override
    public boolean shouldGoBack() {
        boolean backAllowed = super.shouldGoBack();
        // Nothing happens when back is not allowed or a running task holds interaction off.
        if(backAllowed) {
            if (interactive) {
                if (templateArea.getTranslationY() == 0) {
                    bottomDown();
                } else {
                    CommonDialog dialog = new CommonDialog(getContext());
                    dialog.addContent(getString(R.string.change_exit_dialog_title));
                    dialog.addButtonPair(getString(R.string.change_exit_dialog_left), null,
                            getString(R.string.change_exit_dialog_right),
                            new DebouncingOnClickListener() {
                                @Override
                                public void doClick(View v) {
                                    FragmentManager fragmentManager = getFragmentManager();
                                    // The dialog can outlive the fragment, so both the manager and
                                    // isResumed() are checked at click time.
                                    if (fragmentManager != null && isResumed()) {
                                        fragmentManager.popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                    }
                                }
                            });
                    dialog.show();
                }
            }
        }
        return false;
    }

    /**
     * Re-entry is blocked by saveTask. showLoadingDialog() turns interaction off here, and it is
     * turned back on by dismissLoadingDialog() in SavePicResultRunnable or savePicFailedRunnable.
     */
    @OnClick(R.id.save_btn)
    void save() {
        if(!interactive || saveTask != null || getContext() == null) {
            return;
        }

        showLoadingDialog();
        // The original photo is saved when no face change result exists.
        String path = getArguments().getString(PATH_PARAM);
        saveTask = new ScaledImageSaveTask(getContext(),
                lastChangePath != null ? lastChangePath : path);
        saveTask.setSize(screenSize);
        saveTask.setListener(new ResultCallback() {
            @Override
            public void onResult(boolean success, String path) {
                if(success) {
                    // With no recorded template these defaults reach SavePicResultRunnable:
                    // templateId -1 and topic null.
                    long templateId = -1;
                    String topic = null;
                    if (currentTemplate != null) {
                        try {
                            // The template is looked up in the star's getTempVos list by the
                            // template adapter position; an exception after the topic is read
                            // keeps the topic but leaves templateId at -1, and is only logged.
                            StarObject starObject = starPagerAdapter.getParents().
                                    get(currentTemplate.manIndex);
                            topic = starObject.getTopic();
                            TemplateObject templateObject = starObject.getTempVos().
                                    get(currentTemplate.templateIndex);
                            templateId = templateObject.getId();
                            Analytics.trackImageSave(getContext(), templateId);
                            Analytics.trackStarTemplateSave(getContext(), templateId);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Posted only while the view exists; a save that finishes after onDestroyView
                    // shows nothing.
                    if(uiHandler != null) {
                        savePicResultTask = new SavePicResultRunnable(path, templateId, topic);
                        uiHandler.post(savePicResultTask);
                    }
                } else {
                    if(uiHandler != null) {
                        uiHandler.post(savePicFailedRunnable);
                    }
                }
                // Clearing saveTask lets the guard at the top of save() pass for the next save.
                if (saveTask != null) {
                    saveTask.setListener(null);
                    saveTask = null;
                }
            }
        });
        saveTask.start();

        Analytics.trackEvent(getContext(), "man_download");
    }

    /**
     * Collapses by moving the panel a full screen height down; ignored while progress or the
     * loading dialog holds interaction off.
     */
    @OnClick(R.id.bottom_down)
    void bottomDown() {
        if(interactive) {
            templateArea.animate().translationY(screenSize.y);
        }
    }

    @OnClick(R.id.bottom_up)
    void bottomUp() {
        if(interactive) {
            templateArea.animate().translationY(0);
            Analytics.trackEvent(getContext(), "man_templet_Mman");
        }
    }

    @Override
    protected String getPageName() {
        return "ChangeFace";
    }

    /**
     * Paired with showLoadingDialog; both runnables that end a save call this.
     */
    @Override
    public void dismissLoadingDialog() {
        super.dismissLoadingDialog();
        interactive = true;
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
        interactive = false;
    }

    /**
     * Cancels downloads and recycles the source bitmap. The field is not nulled, so a later
     * onViewCreated skips decoding it again.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        clearTasks();

        if(sourceBitmap != null && !sourceBitmap.isRecycled()) {
            try {
                sourceBitmap.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Detaches the task listeners, removes every runnable that may still be queued and then nulls
     * uiHandler, so any result arriving afterwards is dropped. The tasks are not cancelled here;
     * progressTimerTask's listener checks uiHandler instead.
     */
    @Override
    public void onDestroyView() {
        if(changeFaceTask != null) {
            changeFaceTask.setListener(null);
            changeFaceTask = null;
        }
        if(saveTask != null) {
            saveTask.setListener(null);
            saveTask = null;
        }
        if(uiHandler != null) {
            if(showResultTask != null) {
                uiHandler.removeCallbacks(showResultTask);
            }
            if(savePicResultTask != null) {
                uiHandler.removeCallbacks(savePicResultTask);
            }
            uiHandler.removeCallbacks(changeErrorRunnable);
            uiHandler.removeCallbacks(tooMuchTimeRunnable);
            uiHandler.removeCallbacks(savePicFailedRunnable);
            uiHandler = null;
        }

        if(recyclerViewMan != null) {
            recyclerViewMan.removeOnScrollListener(manScrollListener);
        }

        super.onDestroyView();
    }

    /**
     * A face-change result that ran out of memory while isResumed() was false sets pendingMemoryTip. Its
     * message is shown here and the screen is left.
     */
    @Override
    public void onResume() {
        super.onResume();
        // When FaceChangeInterface reports the function invalid, the screen pops back to the
        // Preview entry on every resume.
        if(!FaceChangeInterface.IsFunctionValid()) {
            getFragmentManager().popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else if (pendingMemoryTip) {
            showErrorResource(R.string.load_image_memory_tip2);
            getFragmentManager().popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            pendingMemoryTip = false;
        }
    }

    /**
     * Views are null-checked because this also runs from download error callbacks and posted
     * runnables.
     */
    protected void hideProgress() {
        interactive = true;

        if(faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(0);
            faceWinProgressView.stop();
        }

        if(image != null) {
            image.hideMask();
            image.setEnabled(true);
        }
    }

    protected void showProgress() {
        interactive = false;

        if(faceWinProgressView != null) {
            faceWinProgressView.animate().alpha(1);
            faceWinProgressView.start();
        }

        // The zoom is reset and touch disabled so the image stays still under the mask while a
        // change runs.
        if(image != null) {
            image.showMask();
            image.resetZoom();
            image.setEnabled(false);
        }
    }

    /**
     * Posted by progressTimerTask's listener. The fade-out is posted on the view rather than
     * uiHandler, so onDestroyView does not remove it, and it re-checks tooMuchTimeTip.
     */
    Runnable tooMuchTimeRunnable = new Runnable() {
        @Override
        public void run() {
            if(tooMuchTimeTip != null) {
                tooMuchTimeTip.animate().alpha(1);
                tooMuchTimeTip.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(tooMuchTimeTip != null) {
                            tooMuchTimeTip.animate().alpha(0);
                        }
                    }
                }, 3000);
            }
        }
    };

    /**
     * The failure runnables are single shared instances so onDestroyView can remove them from
     * uiHandler by reference.
     */
    Runnable savePicFailedRunnable = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };

    Runnable changeErrorRunnable = new Runnable() {
        @Override
        public void run() {
            hideProgress();
            showErrorResource(R.string.change_error);
        }
    };

    /**
     * Ignores a tap on the template already applied to the current star. With currentTemplate at
     * manIndex 2 and templateIndex 5, tapping row 5 on star 2 does nothing, while tapping row 5
     * after switching to star 3 loads it.
     */
    View.OnClickListener templateClickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            if(interactive) {
                IndexSet tag = (IndexSet) v.getTag();
                if (tag != null) {
                    if (tag.first == 2) {
                        if(currentTemplate == null || selectedStarIndex != currentTemplate.manIndex ||
                                tag.second != currentTemplate.templateIndex) {
                            loadTemplate(tag.second, false);
                        }
                    }
                }
            }
        }
    };

    /**
     * Shows a finished result on the main thread. On OutOfMemoryError it leaves the screen at once
     * if isResumed() holds, or defers that to onResume() through pendingMemoryTip.
     */
    class ShowResultImageRunnable implements Runnable {
        String path;
        String textMask;
        public ShowResultImageRunnable(String path, String textMask) {
            this.path = path;
            this.textMask = textMask;
        }

        @Override
        public void run() {
            // Progress is hidden before decoding, so interaction returns even if the decode fails.
            hideProgress();
            if (image != null) {
                try {
                    image.setImageBitmap(ImageUtils.decodeSampled(path, screenSize.x, screenSize.y));
                    image.setTextMask(textMask);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    if (isResumed()) {
                        showErrorResource(R.string.load_image_memory_tip2);
                        getFragmentManager().popBackStack("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    } else {
                        pendingMemoryTip = true;
                    }
                }
            }
        }
    }

    /**
     * Turns interaction back on, then opens the save result screen only when isResumed() holds; otherwise
     * nothing is shown.
     */
    class SavePicResultRunnable implements Runnable {
        /**
         * path is the saved file reported by ScaledImageSaveTask; templateId is -1 and topic null
         * when no template was recorded.
         */
        String path;
        long templateId;
        String topic;

        public SavePicResultRunnable(String path, long templateId, String topic) {
            this.path = path;
            this.templateId = templateId;
            this.topic = topic;
        }

        @Override
        public void run() {
            dismissLoadingDialog();
            if (isResumed()) {
                // The result screen is added on top of this one and pushed to the back stack, so
                // popping it returns here.
                SavePicResultFragment fragment = SavePicResultFragment.newInstance(getContext(), path, templateId, topic, 1);
                getFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_left, R.anim.move_out_right)
                        .add(R.id.container, fragment).addToBackStack(null).commit();
            }
        }
    }

    /**
     * Serializable so it can be stored in the saved-state Bundle; manIndex is a star index and
     * templateIndex a position in that star's template adapter.
     */
    public static class TemplateIndex implements Serializable
    {
        public int manIndex;
        public int templateIndex;
    }

    /**
     * Keeps the letter highlight in step with manual scrolling. With rows 3 to 7 visible out of 8,
     * row 7 is synced because it is the final one; with rows 3 to 6 visible, row 3 is synced.
     */
    class ManScrollListener extends RecyclerView.OnScrollListener {
        boolean scrollEnabled = true;

        public void setScrollEnabled(boolean enabled) {
            this.scrollEnabled = enabled;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Re-enables syncing that selectLetter turned off, once any scroll comes to rest.
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                scrollEnabled = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if(scrollEnabled) {
                int first = manLayoutManager.findFirstVisibleItemPosition();
                int last = manLayoutManager.findLastVisibleItemPosition();
                // -1 means no row is laid out, as with an empty list.
                if (last == -1 || first == -1) {
                    return;
                }
                if (last > first) {
                    if (last == manAdapter.getItemCount() - 1) {
                        syncLetterWithMan(last);
                    } else {
                        syncLetterWithMan(first);
                    }
                } else {
                    syncLetterWithMan(first);
                }
            }
        }
    }
}
