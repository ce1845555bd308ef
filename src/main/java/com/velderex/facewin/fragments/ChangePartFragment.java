/*
 * Lets the user swap face parts (face, eye, mouth, eyebrow, nose) on a photo using templates, some
 * of which must be downloaded first. A part button calls selectPart, which builds that part's
 * template list. Tapping a template calls changePart, which starts a PartChangeTask on the
 * original and current bitmaps, plus a TimeoutTask that shows a tip when the change runs slow.
 * Task callbacks post Runnables to a main-looper Handler; these apply the new bitmap, report
 * errors, or handle out-of-memory exits. The interactive flag and the changeTask and saveTask
 * fields keep taps, back and save from acting while a change or save is running.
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
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facechange.FaceChangeInterface;
import com.velderex.facewin.R;
import com.velderex.facewin.adapters.PartDataProvider;
import com.velderex.facewin.adapters.SelectPartTemplateListAdapter;
import com.velderex.facewin.helpers.ResponseValidator;
import com.velderex.facewin.helpers.StatsTracker;
import com.velderex.facewin.helpers.TemplateLoader;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.datas.ViewTag;
import com.velderex.facewin.datas.models.OrganPageDataObject;
import com.velderex.facewin.datas.responses.OrganPageResponse;
import com.velderex.facewin.tasks.PartChangeTask;
import com.velderex.facewin.tasks.PictureSaveTask;
import com.velderex.facewin.tasks.SaveListener;
import com.velderex.facewin.tasks.TemplateDownloader;
import com.velderex.facewin.tasks.TimeoutTask;
import com.velderex.facewin.imaging.BitmapLoader;
import com.velderex.facewin.views.ConfirmDialog;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.TouchImageViewWithMask;

import java.util.ArrayList;

public class ChangePartFragment extends BaseFragment
{

    /**
     * Returns null when ResponseValidator rejects data, so callers must handle a null fragment.
     * Otherwise it stores the response under "data" and the photo path under "path", which a(View,
     * Bundle) and SaveResultTask read back.
     */
    public static ChangePartFragment newInstance(OrganPageResponse data, String path)
    {
        ChangePartFragment fragment = null;
        if (ResponseValidator.isValid(data))
        {
            fragment = new ChangePartFragment();
            Bundle args = new Bundle();
            args.putParcelable("data", data);
            args.putString("path", path);
            fragment.g(args);
        }
        return fragment;
    }

    /**
     * partDataProvider supplies each part's template item list and the page data that save() uses
     * to look up template ids.
     */
    PartDataProvider partDataProvider;
    /**
     * templateStore is passed into partDataProvider and is used to clear a template's new mark the
     * first time that template is chosen.
     */
    TemplateLoader templateStore;
    @BindView(R.id.image)
    TouchImageViewWithMask image;

    /**
     * originBitmap is the unmodified photo: it is shown under the contrast button and passed to
     * every PartChangeTask. currentBitmap is the latest result and starts out as the same object
     * as originBitmap.
     */
    Bitmap originBitmap;
    Bitmap currentBitmap;

    @BindView(R.id.origin_image)
    ImageView originImage;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    SelectPartTemplateListAdapter templateAdapter;

    @BindView(R.id.linear_bottom)
    View bottomArea;

    @BindView(R.id.btn_face)
    View btnFace;
    @BindView(R.id.btn_mouth)
    View btnMouth;
    @BindView(R.id.btn_eye)
    View btnEye;
    @BindView(R.id.btn_nose)
    View btnNose;
    @BindView(R.id.btn_eyebrow)
    View btnEyeBrow;
    /**
     * selectedPart holds the part code: 0 face, 1 eye, 2 mouth, 3 eyebrow, 4 nose. The value -1
     * means none is chosen, which lets selectPart run even for the part that was shown before.
     */
    int selectedPart = -1;

    /**
     * Each index is an adapter position in that part's list, where 0 means no template. save()
     * maps position n to tempVos entry n - 1, so an eyeIndex of 3 records the id of the third eye
     * template.
     */
    int faceIndex = 0;
    @Deprecated
    int mouthIndex = 0;
    int eyeIndex = 0;
    int noseIndex = 0;
    int browIndex = 0;

    @BindView(R.id.back_btn)
    FaceWinCycleButtonView backView;
    @BindView(R.id.contrast)
    FaceWinCycleButtonView contrast;
    @BindView(R.id.save_btn)
    FaceWinCycleButtonView saveView;

    @BindView(R.id.progressbar)
    FaceWinLoadingView faceWinProgressView;
    @BindView(R.id.text_mask)
    View tooMuchTimeTip;

    /**
     * slowTimer is started with each change and cancelled by every changeCallback path, so the
     * slow-work tip appears only when a change outlasts the timer.
     */
    TimeoutTask slowTimer;
    protected void stopSlowTimer()
    {
        if (slowTimer != null)
            slowTimer.cancel();
    }

    /**
     * interactive is false between showProgress and hideProgress, and while it is false, part
     * buttons and template taps are ignored. exitPending records an out-of-memory exit that could
     * not run straight away; t() acts on it later.
     */
    boolean interactive = true;
    boolean exitPending = false;

    /**
     * handler runs on the main looper and carries every task result. e() sets it to null, so
     * callbacks that arrive later skip posting.
     */
    Handler handler;
    PartChangeTask changeTask;
    BitmapApplyTask bitmapApplyTask;
    SaveResultTask saveResultTask;
    PictureSaveTask saveTask;
    /**
     * Each downloader created from the template list is kept here so cancelDownloads can stop it
     * when the part changes and in v().
     */
    ArrayList<TemplateDownloader> downloadTasks = new ArrayList<>();

    /**
     * Cancels every tracked download and empties the list, so the next part's list starts with no
     * tracked downloads.
     */
    protected void cancelDownloads()
    {
        for (TemplateDownloader t : downloadTasks)
            t.cancel();
        downloadTasks.clear();
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_change_part, container, false);
    }

    @OnClick(R.id.back_btn)
    void back()
    {
        // A running change blocks leaving. The dialog's left button has no listener; only the
        // right button acts, calling manager.a with the "Preview" name and
        // POP_BACK_STACK_INCLUSIVE when p() holds.
        if (changeTask == null)
        {
            ConfirmDialog dialog = new ConfirmDialog(h());
            dialog.setTitleText(a(R.string.change_exit_dialog_title));
            dialog.setButtons(a(R.string.change_exit_dialog_left), null, a(R.string.change_exit_dialog_right),
                    new DebouncingOnClickListener()
                    {
                        @Override
                        public void doClick(View view)
                        {
                            FragmentManager manager = k();
                            if (manager != null && p())
                                manager.a("Preview", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    });
            dialog.show();
        }
    }

    @OnClick(R.id.save_btn)
    void save()
    {
        // Saving is refused while a change is running, because changeCallback is about to replace
        // currentBitmap.
        if (changeTask == null)
        {
            // saveTask is cleared only in SaveResultTask or when the save fails, so further taps
            // while a save is pending do nothing.
            if (saveTask == null)
            {
                showLoadingDialog();
                //save
                saveTask = new PictureSaveTask(h(), currentBitmap);
                saveTask.setListener(new SaveListener()
                {
                    @Override
                    public void onSaved(boolean success, String path)
                    {
                        if (success)
                        {
                            //record the ids of the chosen templates
                            ArrayList<Long> ids = new ArrayList<>();
                            // A failure in the lookup, such as an index past the end of tempVos,
                            // is logged and skipped. The save then still reaches the result screen
                            // with the ids collected before the failure; the mouth index is not
                            // recorded.
                            try
                            {
                                OrganPageDataObject pageData = partDataProvider.getPageData();
                                if (browIndex > 0)
                                    ids.add(pageData.getEyebrow().getTempVos().get(browIndex - 1).getId());
                                if (eyeIndex > 0)
                                    ids.add(pageData.getEye().getTempVos().get(eyeIndex - 1).getId());
                                if (faceIndex > 0)
                                    ids.add(pageData.getFace().getTempVos().get(faceIndex - 1).getId());
                                if (noseIndex > 0)
                                    ids.add(pageData.getNose().getTempVos().get(noseIndex - 1).getId());
                                StatsTracker.logTemplateIds(h(), ids);
                            }
                            catch (Exception ignore)
                            {
                                ignore.printStackTrace();
                            }

                            if (handler != null)
                            {
                                saveResultTask = new SaveResultTask(path, ids);
                                handler.post(saveResultTask);
                            }
                        }
                        else
                        {
                            // Clearing saveTask on failure lets the next tap on save try again.
                            saveTask = null;
                            if (handler != null)
                                handler.post(saveErrorRunnable);
                        }
                    }
                });
                saveTask.start();

                StatsTracker.logEvent(h(), "facial_face_download");
            }
        }
    }

    @Override
    public void a(Bundle savedInstanceState)
    {
        super.a(savedInstanceState);
        // Resets the selection so a fresh instance starts with no part chosen and no template
        // applied to any part.
        selectedPart = -1;
        faceIndex = 0;
        mouthIndex = 0;
        eyeIndex = 0;
        noseIndex = 0;
        browIndex = 0;
    }

    @Override
    public void a(final View view, Bundle savedInstanceState)
    {
        super.a(view, savedInstanceState);
        // Created for each view so posted Runnables run on the main thread; e() drops it again.
        handler = new Handler(Looper.getMainLooper());

        interactive = true;
        Bundle args = g();
        OrganPageResponse data = args.getParcelable("data");
        String path = args.getString("path");
        if (ResponseValidator.isValid(data))
        {
            templateStore = new TemplateLoader(h());
            partDataProvider = new PartDataProvider(h(), data, path, templateStore);

            // The loader starts stopped and fully transparent; showProgress fades it in.
            faceWinProgressView.stopLoading();

            contrast.setIcons(R.mipmap.pic_contrast, R.mipmap.pic_contrast_p);
            backView.setIcons(R.mipmap.nav_back, R.mipmap.nav_back_p);
            saveView.setIcons(R.mipmap.nav_save, R.mipmap.nav_save_p);

            faceWinProgressView.setAlpha(0f);
            originImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            LinearLayoutManager layoutManager = new LinearLayoutManager(h(), LinearLayoutManager.HORIZONTAL, false);
            recyclerView.setItemAnimator(null);
            recyclerView.setLayoutManager(layoutManager);

            // The contrast button stays transparent until BitmapApplyTask applies the first
            // change. Its touch listener swallows every touch while its alpha is below 1.
            contrast.setAlpha(0f);
            contrast.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v, MotionEvent event)
                {
                    if (contrast != null && contrast.getAlpha() < 1f) return true;
                    // While no change is running, holding the button shows the original photo over
                    // the result, and releasing it hides the original again.
                    if (changeTask == null && originImage != null)
                    {
                        if (event.getAction() == MotionEvent.ACTION_DOWN)
                            originImage.setAlpha(1f);
                        else if (event.getAction() == MotionEvent.ACTION_UP)
                            originImage.setAlpha(0f);
                    }
                    return true;
                }
            });

            // The previous part is kept, and selectedPart is reset to -1, because selectPart does
            // nothing when asked for the part already selected. This forces the list to be rebuilt
            // for the new view.
            int part = selectedPart;
            selectedPart = -1;

            // With no bitmap yet, the engine is reset and the photo is loaded scaled to the screen
            // size. A bitmap supplied through setOriginBitmap or kept from an earlier view is
            // reused instead.
            if (originBitmap == null)
            {
                FaceChangeInterface.ResetBeforeChangePart();
                try
                {
                    originBitmap = BitmapLoader.loadScaled(path, screenSize.x, screenSize.y);
                    currentBitmap = originBitmap;

                    originImage.setImageBitmap(originBitmap);
                    image.setImageBitmap(currentBitmap);
                }
                catch (OutOfMemoryError ignore)
                {
                    // If the photo does not fit in memory, the save button and the part controls
                    // are hidden and setup stops before any part is selected.
                    ignore.printStackTrace();
                    saveView.setVisibility(View.INVISIBLE);
                    showErrorResource(R.string.load_image_memory_tip);
                    bottomArea.setVisibility(View.INVISIBLE);
                    return;
                }
            }
            else
            {
                // A missing result means no change is applied, so the engine is reset and the
                // original is shown as the result.
                if (currentBitmap == null)
                {
                    currentBitmap = originBitmap;
                    FaceChangeInterface.ResetBeforeChangePart();
                }

                originImage.setImageBitmap(originBitmap);
                image.setImageBitmap(currentBitmap);
            }

            // Face (0) is shown by default; otherwise the part from before the view was rebuilt is
            // restored.
            if (part == -1)
                selectPart(0);
            else
                selectPart(part);
        }
    }

    /**
     * Builds a new adapter for the given items on every call, so the click listener always works
     * on the list currently shown.
     */
    protected void showPartList(ArrayList<TemplateItem> items)
    {
        templateAdapter = new SelectPartTemplateListAdapter(h(), items);
        templateAdapter.setOnItemClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                if (interactive)
                {
                    ViewTag tag = (ViewTag) v.getTag();
                    if (tag != null)
                    {
                        // Tag type 1 is the reset entry, which selects position 0 and asks for no
                        // template; type 0 is the template at tag.position.
                        if (tag.type == 1)
                        {
                            templateAdapter.setSelectedPosition(0);
                            changePart(0);
                        }
                        else if (tag.type == 0)
                        {
                            TemplateItem item = templateAdapter.getItems().get(tag.position);
                            if (item.needDownload)
                            {
                                // downloadState -1 means no download has begun. Setting it to 0
                                // and refreshing the row before creating the downloader keeps a
                                // second tap from creating another one.
                                if (item.downloadState == -1)
                                {
                                    //download
                                    item.downloadState = 0;
                                    templateAdapter.c(tag.position);

                                    TemplateDownloader downloader = new TemplateDownloader(h(), tag.position, item);
                                    downloadTasks.add(downloader);
                                    downloader.setListener(new TemplateDownloader.DownloadListener()
                                    {
                                        @Override
                                        public void onDownloaded(int key)
                                        {
                                            // The key is range-checked against templateAdapter.a()
                                            // before the row is refreshed, because templateAdapter
                                            // may by then hold another part's list.
                                            if (key >= 0 && key < templateAdapter.a())
                                                templateAdapter.c(key);
                                        }

                                        @Override
                                        public void onDownloadFailed(int key)
                                        {
                                            if (key >= 0 && key < templateAdapter.a())
                                                templateAdapter.c(key);
                                            showErrorResource(R.string.download_template_error);
                                        }

                                        @Override
                                        public void onCanceled()
                                        {

                                        }
                                    });

                                    StatsTracker.logEvent(h(), "facial_download_templet");
                                }
                            }
                            else
                            {
                                // A template marked new loses the mark the first time it is
                                // chosen, both in the store (by id) and on the item itself.
                                if (item.isNew)
                                {
                                    long id = item.template.getId();
                                    if (templateStore != null)
                                        templateStore.clearNewMark(id);
                                    item.isNew = false;
                                }

                                templateAdapter.setSelectedPosition(tag.position);
                                changePart(tag.position);
                            }
                        }
                    }
                }
            }
        });
        recyclerView.setAdapter(templateAdapter);
    }

    protected void changePart(int index)
    {
        // Face changes are always allowed; other parts need FaceChangeInterface.CanChangePart(),
        // and without it an error message is shown and nothing changes.
        if (selectedPart == 0 || FaceChangeInterface.CanChangePart())
        {
            // Choosing the index already applied for the part returns early, with no progress,
            // task or timer. Otherwise the stored index is updated before the task starts.
            switch (selectedPart)
            {
                case 0:
                    if (index != faceIndex)
                    {
                        faceIndex = index;
                        StatsTracker.logEvent(h(), "facial_face_change");
                    }
                    else
                        return;
                    break;
                case 1:
                    if (index != eyeIndex)
                    {
                        eyeIndex = index;
                        StatsTracker.logEvent(h(), "facial_eye_change");
                    }
                    else
                        return;
                    break;
                case 2:
                    if (index != mouthIndex)
                        mouthIndex = index;
                    else
                        return;
                    break;
                case 3:
                    if (index != browIndex)
                    {
                        browIndex = index;
                        StatsTracker.logEvent(h(), "facial_brow_change");
                    }
                    else
                        return;
                    break;
                case 4:
                    if (index != noseIndex)
                    {
                        noseIndex = index;
                        StatsTracker.logEvent(h(), "facial_nose_change");
                    }
                    else
                        return;
                    break;

            }
            // From here interactive stays false until a changeCallback path posts a Runnable that
            // calls hideProgress.
            showProgress();
            if (image != null)
            {
                image.setEnabled(false);
                image.resetTransform();
                // Index 0, the reset entry, builds the task without a template. Any other index n
                // passes the template at getItems().get(n).
                if (index == 0)
                {
                    changeTask = new PartChangeTask(h(), currentBitmap, originBitmap, selectedPart);
                    changeTask.setListener(changeCallback);
                    changeTask.start();
                }
                else
                {
                    TemplateItem item = templateAdapter.getItems().get(index);
                    changeTask = new PartChangeTask(h(), currentBitmap, originBitmap, selectedPart, item.template);
                    changeTask.setListener(changeCallback);
                    changeTask.start();
                }

                // If the timer fires first, it posts showTimeTipRunnable; each changeCallback path
                // cancels the timer through stopSlowTimer.
                slowTimer = new TimeoutTask();
                slowTimer.setListener(new TimeoutTask.TimeoutListener()
                {
                    @Override
                    public void onTimeout()
                    {
                        if (handler != null)
                        {
                            handler.post(showTimeTipRunnable);
                        }
                    }
                });
                slowTimer.start();
            }
        }
        else
            showErrorResource(R.string.change_part_disable);
    }

    /**
     * Removes every Runnable this fragment may have posted and drops the handler. It then detaches
     * the running change task's listener, so that task's result is no longer delivered here.
     */
    @Override
    public void e()
    {
        //clear handler callbacks if needed
        if (handler != null)
        {
            if (bitmapApplyTask != null)
                handler.removeCallbacks(bitmapApplyTask);
            handler.removeCallbacks(imageLoadedRunnable);
            handler.removeCallbacks(changeErrorRunnable);
            handler.removeCallbacks(saveErrorRunnable);
            handler.removeCallbacks(showTimeTipRunnable);
            if (saveResultTask != null)
                handler.removeCallbacks(saveResultTask);
            handler = null;
        }

        if (changeTask != null)
        {
            changeTask.setListener(null);
            changeTask = null;
        }

        super.e();
    }

    /**
     * Cancels downloads and recycles both bitmaps. When currentBitmap is still the same object as
     * originBitmap, the isRecycled check skips the second recycle.
     */
    @Override
    public void v()
    {
        super.v();
        cancelDownloads();
        if (originBitmap != null && !originBitmap.isRecycled())
        {
            try
            {
                originBitmap.recycle();
            }
            catch (Exception ignore)
            {
                ignore.printStackTrace();
            }
        }
        if (currentBitmap != null && !currentBitmap.isRecycled())
        {
            try
            {
                currentBitmap.recycle();
            }
            catch (Exception ignore)
            {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Ignored while a change is running. Button-to-part mapping: face 0, eye 1, mouth 2, eyebrow
     * 3, nose 4.
     */
    @OnClick({R.id.btn_face, R.id.btn_eye, R.id.btn_eyebrow, R.id.btn_mouth, R.id.btn_nose})
    void clickBtns(View v)
    {
        if (interactive)
        {
            switch (v.getId())
            {
                case R.id.btn_face:
                    selectPart(0);
                    break;
                case R.id.btn_eye:
                    selectPart(1);
                    break;
                case R.id.btn_nose:
                    selectPart(4);
                    break;
                case R.id.btn_mouth:
                    selectPart(2);
                    break;
                case R.id.btn_eyebrow:
                    selectPart(3);
                    break;
            }
        }
    }

    /**
     * Acts only when part differs from selectedPart. It clears all five button states, cancels the
     * old list's downloads, then shows the new part's list with that part's stored index selected.
     * Switching back to eyes therefore reselects the eye template chosen earlier.
     */
    protected void selectPart(int part)
    {
        if (selectedPart != part)
        {
            selectedPart = part;

            btnFace.setSelected(false);
            btnEye.setSelected(false);
            btnEyeBrow.setSelected(false);
            btnMouth.setSelected(false);
            btnNose.setSelected(false);
            cancelDownloads();
            switch (part)
            {
                case 0:
                    showPartList(partDataProvider.getFaceItems());
                    // setSelectedPosition must come after showPartList, which replaces
                    // templateAdapter.
                    templateAdapter.setSelectedPosition(faceIndex);
                    btnFace.setSelected(true);
                    StatsTracker.logEvent(h(), "facial_face");
                    break;
                case 1:
                    showPartList(partDataProvider.getEyeItems());
                    templateAdapter.setSelectedPosition(eyeIndex);
                    btnEye.setSelected(true);
                    StatsTracker.logEvent(h(), "facial_eye");
                    break;
                case 2:
                    showPartList(partDataProvider.getMouthItems());
                    templateAdapter.setSelectedPosition(mouthIndex);
                    btnMouth.setSelected(true);
                    break;
                case 3:
                    showPartList(partDataProvider.getBrowItems());
                    templateAdapter.setSelectedPosition(browIndex);
                    btnEyeBrow.setSelected(true);
                    StatsTracker.logEvent(h(), "facial_brow");
                    break;
                case 4:
                    showPartList(partDataProvider.getNoseItems());
                    templateAdapter.setSelectedPosition(noseIndex);
                    btnNose.setSelected(true);
                    StatsTracker.logEvent(h(), "facial_nose");
                    break;
            }
        }
    }

    /**
     * Removes the key listener that t() installs on s().
     */
    @Override
    public void u()
    {
        super.u();
        View v = s();
        if (v != null)
            v.setOnKeyListener(null);
    }

    /**
     * When FaceChangeInterface.IsFunctionValid() is false, back() is called at once. A pending
     * out-of-memory exit is reported and carried out here, and the flag is then cleared.
     */
    @Override
    public void t()
    {
        super.t();

        if (!FaceChangeInterface.IsFunctionValid())
            back();
        else if (exitPending)
        {
            showErrorResource(R.string.load_image_memory_tip2);
            back();
            exitPending = false;
        }
        else
        {
            View v = s();
            if (v != null)
            {
                // The view must be focusable in touch mode and focused to receive key events. The
                // listener handles only the release of the back key while q() holds and returns
                // false for every other key.
                v.setFocusableInTouchMode(true);
                v.requestFocus();
                v.setOnKeyListener(new View.OnKeyListener()
                {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event)
                    {
                        if (q() && event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK)
                            back();
                        else
                            return false;
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Sets interactive to false before the null check, so input is locked even when the views are
     * gone, then fades in the loader, starts it and masks the image.
     */
    protected void showProgress()
    {
        interactive = false;
        if (faceWinProgressView != null)
        {
            faceWinProgressView.animate().alpha(1f);
            faceWinProgressView.startLoading();
            image.showMask();
        }
    }

    /**
     * Mirrors showProgress and sets interactive back to true.
     */
    protected void hideProgress()
    {
        interactive = true;
        if (faceWinProgressView != null)
        {
            faceWinProgressView.animate().alpha(0f);
            faceWinProgressView.stopLoading();
            image.hideMask();
        }
    }

    /**
     * Takes effect at the next a(View, Bundle): a non-null originBitmap there is used instead of
     * loading the photo from the path.
     */
    public void setOriginBitmap(Bitmap origin)
    {
        originBitmap = origin;
    }

    @Override
    protected String getPageName()
    {
        return "ChangePart";
    }

    /**
     * Posted when a change runs out of memory: it restores input, then shows a memory message and
     * calls back() when p() holds, or sets exitPending so t() does this later.
     */
    Runnable imageLoadedRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hideProgress();
            if (image != null)
                image.setEnabled(true);

            if (p())
            {
                showErrorResource(R.string.load_image_memory_tip2);
                back();
            }
            else
            {
                exitPending = true;
            }
        }
    };

    /**
     * Restores input after a failed change and reports the error.
     */
    Runnable changeErrorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            hideProgress();
            showErrorResource(R.string.change_error);
            if (image != null)
                image.setEnabled(true);
        }
    };

    /**
     * Only closes the loading dialog and reports the failure; saveTask was already cleared in
     * onSaved.
     */
    Runnable saveErrorRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            dismissLoadingDialog();
            showErrorResource(R.string.save_pic_failed_tip);
        }
    };

    /**
     * Fades the slow-work tip in, then fades it out again 3000 ms later; both steps check
     * tooMuchTimeTip for null.
     */
    Runnable showTimeTipRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            if (tooMuchTimeTip != null)
            {
                tooMuchTimeTip.animate().alpha(1f);
                tooMuchTimeTip.postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (tooMuchTimeTip != null)
                            tooMuchTimeTip.animate().alpha(0f);
                    }
                }, 3000L);
            }
        }
    };

    /**
     * Applies a finished change on the main thread: the new bitmap becomes currentBitmap and the
     * contrast button becomes usable. hideProgress runs even when bitmap or image is null, so
     * input is unlocked in every case.
     */
    class BitmapApplyTask implements Runnable
    {
        Bitmap bitmap;

        public BitmapApplyTask(Bitmap bitmap)
        {
            this.bitmap = bitmap;
        }

        @Override
        public void run()
        {
            if (image != null && bitmap != null)
            {
                currentBitmap = bitmap;
                image.setImageBitmap(currentBitmap);
                contrast.animate().alpha(1f);
                image.setEnabled(true);
            }
            hideProgress();
        }
    }

    /**
     * Copies the boxed ids into a long[] when constructed, so later changes to the list in onSaved
     * do not affect it.
     */
    class SaveResultTask implements Runnable
    {
        long[] ids;
        String path;

        public SaveResultTask(String path, ArrayList<Long> ids)
        {
            this.path = path;
            this.ids = new long[ids.size()];
            for (int i = 0; i < this.ids.length; i++)
                this.ids[i] = ids.get(i);
        }

        @Override
        public void run()
        {
            // Clears saveTask only when p() holds. It then opens SavePicResultFragment in
            // R.id.container with the saved file path, the source photo path from the arguments
            // and the recorded ids.
            dismissLoadingDialog();
            if (p())
            {
                if (saveTask != null)
                {
                    saveTask.setListener(null);
                    saveTask = null;
                }

                SavePicResultFragment resultFragment = SavePicResultFragment.newInstance(h(), path, g().getString("path"), ids);
                k().a()
                        .a(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                        .a(R.id.container, resultFragment)
                        .a((String) null)
                        .b();
            }
        }
    }

    /**
     * Each callback stops the slow timer, posts its result to the handler, then detaches and
     * clears changeTask; a null changeTask lets back, save and the contrast button act again.
     */
    PartChangeTask.ChangeListener changeCallback = new PartChangeTask.ChangeListener()
    {
        @Override
        public void onError()
        {
            stopSlowTimer();
            if (handler != null)
                handler.post(changeErrorRunnable);
            if (changeTask != null)
            {
                changeTask.setListener(null);
                changeTask = null;
            }
        }

        @Override
        public void onChanged(Bitmap bitmap)
        {
            stopSlowTimer();
            if (handler != null)
            {
                bitmapApplyTask = new BitmapApplyTask(bitmap);
                handler.post(bitmapApplyTask);
            }
            if (changeTask != null)
            {
                changeTask.setListener(null);
                changeTask = null;
            }
        }

        // When the handler is already gone, the exit is only recorded in exitPending for t() to
        // act on.
        @Override
        public void onOutOfMemory()
        {
            stopSlowTimer();
            if (handler != null)
            {
                handler.post(imageLoadedRunnable);
            }
            else
            {
                exitPending = true;
            }
            if (changeTask != null)
            {
                changeTask.setListener(null);
                changeTask = null;
            }
        }
    };
}
