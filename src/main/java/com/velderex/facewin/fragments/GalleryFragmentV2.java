/*
 * Shows local gallery images as rows of four under a preview area that slides away as the list
 * scrolls, and runs face detection on the previewed image. onResume checks the storage permission
 * and shows either the permission view or showGalleryContent. showGalleryContent starts a
 * GalleryScanTask through loadFolders; its callback stores the Catalog and calls refreshContent,
 * which opens folder 0 through selectFolder to build the rows and the adapter. Row clicks go to
 * selectImage, and scroll events and preview taps share lastMoveY and imageAreaTransY to move the
 * preview between 0 and -getPreviewAreaHeight(). At most one scan and one detection task are held
 * at a time, and detection results reach pickerCallback, deferred through pendingResult while the
 * fragment is not resumed.
 */
package com.velderex.facewin.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.GalleryListAdapterNew;
import com.velderex.facewin.datas.GridItem;
import com.velderex.facewin.datas.ImageEntry;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.gallery.Catalog;
import com.velderex.facewin.datas.gallery.Item;
import com.velderex.facewin.datas.gallery.Section;
import com.velderex.facewin.repository.AppSettings;
import com.velderex.facewin.repository.TemplateCache;
import com.velderex.facewin.tasks.FaceCheckTask;
import com.velderex.facewin.tasks.GalleryScanTask;
import com.velderex.facewin.tasks.SimpleCallback;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinTouchImageView;

import java.io.File;
import java.util.ArrayList;

public class GalleryFragmentV2 extends BaseFragment {
    /**
     * Creates the fragment with an empty arguments Bundle; no state is passed in, so everything
     * else arrives through setters or the saved state.
     */
    public static GalleryFragmentV2 newInstance() {
        GalleryFragmentV2 fragment = new GalleryFragmentV2();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.progressbar)
    FaceWinLoadingView progressView;

    @BindView(R.id.image_show)
    View imageShowArea;

    @BindView(R.id.relative_permission)
    View permissionView;

    @BindView(R.id.image)
    FacewinTouchImageView facewinTouchImageView;

    /**
     * Running total of the negated scroll deltas (each scroll subtracts dy), so it says how far
     * the list content has moved up from its top. It is saved and restored with the state, and
     * reset to 0 when selectFolder is called with needRefresh.
     */
    float lastMoveY = 0;

    /**
     * Current translation of the preview area, kept between -getPreviewAreaHeight() and 0. Saved
     * in onSaveInstanceState so it survives recreation.
     */
    float imageAreaTransY = 0;

    /**
     * Scan result, null until the first scan finishes unless restored from the saved Bundle;
     * refreshContent and showGalleryContent treat null or empty items as no content.
     */
    Catalog catalog;

    /**
     * -1 means no folder is chosen yet. selectFolder returns early for the index already held, so
     * showGalleryContent clears this to -1 to force a rebuild.
     */
    int selectedFolderIndex = -1;

    /**
     * Position of the previewed image in the current folder, -1 for none; startFaceDetection reads
     * it together with selectedFolderIndex to find the item.
     */
    int selectedImageIndex = -1;

    /**
     * True while the cached default image is shown instead of a gallery item. Cleared by
     * selectImage and switchFolder, and forced false in onViewCreated when the file is missing.
     */
    boolean needShowDefaultImage = true;

    /**
     * One-shot flag read by onCreateAnimation; it affects only the next transition and is then
     * cleared.
     */
    boolean skipAnimation = false;

    /**
     * Created in onViewCreated only when the cached default image file exists, otherwise it stays
     * null and needShowDefaultImage is turned off.
     */
    Item defaultImage;

    /**
     * A detection result that arrived while not resumed. onResume() delivers it once and then clears
     * it.
     */
    ImageEntry pendingResult = null;

    /**
     * Non-null while a detection runs, and used as a lock: itemClickListener and
     * startFaceDetection do nothing while it is set. It is cleared by the listener on success or
     * error and by onDestroyView.
     */
    FaceCheckTask faceDetectTask;

    SelectPicFragment.GalleryCallback pickerCallback;

    /**
     * Set by selectFolder; selectImage indexes into its items, so a folder must have been selected
     * before any image click.
     */
    Section currentFolder;

    GalleryScanTask folderLoadTask;

    /**
     * Rebuilt on every folder change and on an empty catalog; selectImage calls
     * notifyDataSetChanged on it so the row highlights redraw.
     */
    GalleryListAdapterNew adapter;

    /**
     * 图库列表滚动事件监听器，根据列表的滚动距离平移顶部的图片预览区域。
     */
    RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Before layout the area has no height, and the bounds below would collapse to 0, so
            // scrolling is ignored until it is measured.
            if (imageShowArea.getHeight() == 0)
                return;

            float areaTransY = imageShowArea.getTranslationY(); // negative counting
            float markHeight = getPreviewAreaHeight();
            // subY is where the area would sit if it followed the full delta. Example: translation
            // -100 and dy 30 give subY -130.
            float subY = areaTransY - dy;

            lastMoveY -= dy;

            // Scrolling the list up (dy > 0) pushes the preview up with the content, stopped at
            // -markHeight. Example: markHeight 500, translation -480, dy 40 give subY -520, so the
            // area stops at -500.
            if (dy > 0) {
                if (subY <= 0 && subY >= -markHeight) {
                    imageAreaTransY = subY;
                    imageShowArea.setTranslationY(imageAreaTransY);
                } else if (subY < -markHeight) {
                    imageAreaTransY = -markHeight;
                    imageShowArea.setTranslationY(imageAreaTransY);
                }
            } else if (dy < 0) {
                // When scrolling back down, the preview follows lastMoveY, so it only comes back
                // into view once the list is within markHeight of its top, and it only ever moves
                // down here (lastMoveY must exceed the current translation).
                if ((lastMoveY <= 0) && (lastMoveY >= -markHeight)) {
                    if (lastMoveY > areaTransY) {
                        imageAreaTransY = lastMoveY;
                        imageShowArea.setTranslationY(imageAreaTransY);
                    }
                } else if (lastMoveY < -markHeight && subY < -markHeight) {
                    // Both the list offset and the step are past the range, so the area is pinned
                    // fully collapsed.
                    imageAreaTransY = -markHeight;
                    imageShowArea.setTranslationY(imageAreaTransY);
                }
            }
        }
    };

    /**
     * Row clicks carry an IndexSet tag; only tags whose first is 0 select an image, with second as
     * the position in the current folder.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (faceDetectTask != null)
                return;
            IndexSet set = (IndexSet) v.getTag();
            if (set != null) {
                if (set.first == 0) {
                    selectImage(set.second);
                }
            }
        }
    };

    /**
     * 图库文件夹加载任务的callback，返回结果后马上执行刷新显示。
     */
    SimpleCallback<Catalog> folderLoadCallback = new SimpleCallback<Catalog>() {
        @Override
        public void onSuccess(Catalog result) {
            // Detaching and dropping the finished task lets loadFolders start a later scan.
            if (folderLoadTask != null) {
                folderLoadTask.setCallback(null);
                folderLoadTask = null;
            }
            catalog = result;
            // The loading dialog is dismissed before the list is rebuilt, including when the
            // result is empty and an error is shown.
            dismissLoadingDialog();
            refreshContent();
        }
    };

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery_v2, container, false);
    }

    /**
     * Keys here must match the ones read back in onViewCreated, which supplies the same
     * defaults.
     */
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // The catalog is stored as a Parcelable, so onViewCreated can restore it and a recreated
        // fragment need not scan again.
        bundle.putParcelable("data", catalog);
        bundle.putInt("last_select_folder_index", selectedFolderIndex);
        bundle.putInt("last_select_image_index", selectedImageIndex);
        bundle.putFloat("last_image_area_transy", imageAreaTransY);
        bundle.putFloat("last_move_y", lastMoveY);
        bundle.putBoolean("last_needShowDefaultImage", needShowDefaultImage);
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // Unless skipping, the transition uses an alpha animation from 1 to 1, which keeps the
        // fragment fully opaque instead of fading. Returning null when skipping leaves the default
        // behaviour, and the flag is reset so only one transition is affected.
        if (!skipAnimation) {
            return new AlphaAnimation(1f, 1f);
        }
        skipAnimation = false;
        return null;
    }

    public void setSkipAnimation(boolean skipAnimation) {
        this.skipAnimation = skipAnimation;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Restore the saved state before building the list. The translation is applied directly so
        // the preview starts where it was.
        if (savedInstanceState != null) {
            selectedFolderIndex = savedInstanceState.getInt("last_select_folder_index", -1);
            catalog = savedInstanceState.getParcelable("data");
            selectedImageIndex = savedInstanceState.getInt("last_select_image_index", -1);
            imageAreaTransY = savedInstanceState.getFloat("last_image_area_transy", 0);
            lastMoveY = savedInstanceState.getFloat("last_move_y", 0);
            needShowDefaultImage = savedInstanceState.getBoolean("last_needShowDefaultImage", true);
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        progressView.setAlpha(0);
        imageShowArea.setTranslationY(imageAreaTransY);
        File imageFile = TemplateCache.getDefaultImageFile(getContext());

        // A missing cached file turns default-image mode off even when the saved state had it on,
        // so later showImage(defaultImage) calls are not reached with a null item.
        if (!imageFile.exists()) {
            needShowDefaultImage = false;
        } else {
            defaultImage = new Item();
            defaultImage.setPath(imageFile.getPath());
        }
    }

    @OnClick(R.id.granted_btn)
    void requestPermission() {
        boolean goSetting = false;
        // openAppSettings is called only when the permission is missing, no rationale is due and the
        // first-grant flag is not set. Otherwise the flag is marked and the permission is
        // requested with code 401.
        if (android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // Android reports no rationale both before the first request and after the user
            // refused with "don't ask again"; the AppSettings flag decides between sending the
            // user to settings and asking again.
            boolean showRequestPermissionInfo = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (!showRequestPermissionInfo) {
                if (!AppSettings.isFirstWriteGranted(getContext())) {
                    goSetting = true;
                }
            }
        }
        if (goSetting) {
            openAppSettings();
        } else {
            final String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
            AppSettings.markWriteGranted(getContext());
            requestPermissions(permissions, requestCode);
        }
    }

    /**
     * 此方法包含了切换文件夹的主要逻辑。
     *
     * @param folderIndex   切换到的文件夹编号
     * @param needRefresh   切换后是否需要重置回顶端(Y轴方向的动画、内部移动到头等)
     */
    protected void selectFolder(int folderIndex, boolean needRefresh) {
        // Asking for the folder already selected does nothing, so callers that need a rebuild
        // reset selectedFolderIndex to -1 first.
        if (folderIndex != selectedFolderIndex) {
            selectedFolderIndex = folderIndex;

            // Exactly one section ends up selected; folderIndex must be a valid index into
            // catalog.sections.
            int len = catalog.sections.size();
            for (int i = 0; i < len; i++) {
                Section folder = catalog.sections.get(i);
                folder.setSelected(i == folderIndex);
            }
            currentFolder = catalog.sections.get(folderIndex);
            String folderName = currentFolder.getFolderName();
            if (pickerCallback != null)
                pickerCallback.updateTitle(folderName, true);

            // Items are grouped into GridItem rows of four, each carrying the items and their
            // positions in the folder.
            ArrayList<Item> rawItems = currentFolder.getItems();
            ArrayList<GridItem> gridItems = new ArrayList<>();

            // 每个文件夹分成几行来显示
            int lastRowSize = rawItems.size() % 4;
            // Example: 10 items give lastRowSize 2 and rowCount 3; the last row holds items 8 and 9.
            int rowCount = rawItems.size() / 4 + (lastRowSize == 0 ? 0 : 1);

            for (int j = 0; j < rowCount; j++) {
                // 计算行长度，每行4张图，文件夹里最后一行可能不满4张
                Item[] items;
                if (j == rowCount - 1 && lastRowSize != 0) {
                    items = new Item[lastRowSize];
                } else {
                    items = new Item[4];
                }
                int[] indexSet = new int[items.length];
                for (int k = 0; k < indexSet.length; k++) {
                    // indexSet holds each item's position in the folder list. All items start
                    // unselected and only the chosen one is selected below.
                    indexSet[k] = j * 4 + k;
                    items[k] = rawItems.get(indexSet[k]);
                    items[k].setSelected(false);
                }
                // Image rows use type 1; the placeholder added below uses type 0.
                GridItem item = new GridItem(1, indexSet, items);
                gridItems.add(item);
            }

            if (needRefresh) {
                // 若需要刷新顶部预览区域，那么就初始化相关，并重置recyclerview的到顶端
                selectedImageIndex = 0;
                lastMoveY = 0;
                imageAreaTransY = 0;
            }
            // With needRefresh false the earlier selectedImageIndex is kept and looked up in this
            // folder's items; -1 leaves the preview unchanged.
            if (selectedImageIndex >= 0) {
                // 只要有选中的图就显示出来
                Item selectedItem = rawItems.get(selectedImageIndex);
                selectedItem.setSelected(true);
                showImage(selectedItem);
            }

            // 在图片网格前面添加一行占位
            GridItem placeHolder = new GridItem(0, null, null);
            // The placeholder takes adapter position 0, so image rows start at position 1.
            gridItems.add(0, placeHolder);

            adapter = new GalleryListAdapterNew(getContext(), gridItems);
            adapter.setClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
            // 先移除再添加，避免重复注册监听
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.addOnScrollListener(scrollListener);

            // 可缩放大图区域的点击交互
            facewinTouchImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int markHeight = getPreviewAreaHeight();

                    // A tap on the preview only toggles it once the list has scrolled at least a
                    // full preview height: a shifted area animates back to 0, an unshifted one
                    // collapses to -markHeight.
                    if (lastMoveY <= -markHeight) {
                        if (imageShowArea.getTranslationY() < 0) {
                            imageAreaTransY = 0;
                            imageShowArea.animate().translationY(imageAreaTransY);
                        } else {
                            imageAreaTransY = -markHeight;
                            imageShowArea.animate().translationY(imageAreaTransY);
                        }
                    }
                }
            });

            // Scrolling to the top is done last, after the new adapter is set.
            if (needRefresh) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Moves the area to the stored imageAreaTransY, resets zoom and shows the image decoded at a
     * sample size bounded by screenSize. It does nothing when the views are not bound.
     */
    protected void showImage(Item firstItem) {
        if (imageShowArea != null) {
            // 平移预览区域并显示所选图片
            imageShowArea.animate().translationY(imageAreaTransY);
            facewinTouchImageView.resetZoom();
            facewinTouchImageView.setVisibility(View.VISIBLE);
            facewinTouchImageView.setImageBitmap(ImageUtils.decodeSampled(firstItem.getPath(), screenSize.x, screenSize.y));
        }
    }

    /**
     * Clears every item in the current folder, selects the one at position and redraws all rows;
     * the preview is then brought fully into view.
     */
    protected void selectImage(int position) {
        ArrayList<Item> items = currentFolder.getItems();

        int len = items.size();
        for (int i = 0; i < len; i++) {
            items.get(i).setSelected(false);
        }

        Item item = currentFolder.getItems().get(position);
        item.setSelected(true);

        selectedImageIndex = position;
        adapter.notifyDataSetChanged();

        imageAreaTransY = 0;
        showImage(item);

        // 只显示默认图片，如果切换到其它图片，就结束这个特例
        this.needShowDefaultImage = false;
    }

    /**
     * Collapse distance for the preview: its height minus 40 dp, so that strip stays visible when
     * collapsed. It is 0 before layout or after the view is gone, which the scroll listener and
     * the tap handler treat as no room to move.
     */
    protected int getPreviewAreaHeight() {
        return imageShowArea != null && imageShowArea.getHeight() != 0 ?
                imageShowArea.getHeight() - SystemUtils.dpToPx(getContext(), 40.0F) : 0;
    }

    void startFaceDetection() {
        // Runs only when an image or the default image is previewed, a drawable is on screen and
        // no task is already active.
        if (selectedImageIndex >= 0 || needShowDefaultImage) {
            if (facewinTouchImageView == null || facewinTouchImageView.getDrawable() == null) {
                return;
            }

            if (faceDetectTask != null) {
                return;
            }

            // The preview is brought fully into view before detection starts.
            imageAreaTransY = 0;
            imageShowArea.animate().translationY(imageAreaTransY);

            // The default image takes priority; otherwise the item is looked up by both saved
            // indexes in the catalog.
            Item item = needShowDefaultImage ? defaultImage
                    : catalog.sections.get(selectedFolderIndex).getItems().get(selectedImageIndex);
            faceDetectTask = new FaceCheckTask(getContext(), facewinTouchImageView, item.getPath());
            faceDetectTask.setListener(new SimpleCallback<ImageEntry>() {
                @Override
                public void onStart() {
                    super.onStart();
                    startLoadingState();
                }

                @Override
                public void onError(int code) {
                    super.onError(code);
                    stopLoadingState();
                    // Clearing both the listener and the field releases the lock, so a new
                    // detection or a grid click can proceed.
                    if (faceDetectTask != null) {
                        faceDetectTask.setListener(null);
                        faceDetectTask = null;
                    }
                    // Only code -1 shows the no-face message, and only while resumed.
                    if (isResumed() && code == -1) {
                        showErrorResource(R.string.preview_no_face_found);
                    }
                }

                @Override
                public void onSuccess(ImageEntry data) {
                    super.onSuccess(data);
                    stopLoadingState();
                    if (faceDetectTask != null) {
                        faceDetectTask.setListener(null);
                        faceDetectTask = null;
                    }

                    // When not resumed the result waits in pendingResult for onResume().
                    if (!isResumed()) {
                        // The result is held here and delivered once by onResume, which then
                        // clears it.
                        pendingResult = data;
                    } else {
                        if (data != null) {
                            if (pickerCallback != null)
                                pickerCallback.onChangeReady(data);
                        }
                    }
                }
            });
            faceDetectTask.execute();
        }
    }

    /**
     * With no catalog or no items, it shows an error, an empty list, hides the preview and resets
     * the title, still showing the default image when enabled. Otherwise folder 0 is opened, reset
     * to the top unless default-image mode keeps the scroll position.
     */
    protected void refreshContent() {
        if (catalog == null || catalog.items.isEmpty()) {
            showErrorResource(R.string.gallery_picture_error);
            adapter = new GalleryListAdapterNew(getContext(), new ArrayList<GridItem>());
            recyclerView.setAdapter(adapter);
            recyclerView.scrollToPosition(0);
            facewinTouchImageView.setVisibility(View.INVISIBLE);
            if (pickerCallback != null) {
                pickerCallback.updateTitle(getString(R.string.gallery_page), false);
            }
            if (needShowDefaultImage) {
                showImage(defaultImage);
            }
        } else {
            if (!needShowDefaultImage) {
                selectFolder(0, true);
            } else {
                // 如果选择的是默认图，就普通显示图库，并且不要重置滑动位置
                selectFolder(0, false);
                showImage(defaultImage);
            }
        }
    }

    protected void showPermissionView() {
        permissionView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
        if (pickerCallback != null) {
            pickerCallback.updateTitle(getString(R.string.gallery_page), false);
        }
    }

    protected void showGalleryContent() {
        if (permissionView != null) {
            permissionView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // With no content, folders load after 350 ms, and only if still resumed by then.
        if (catalog == null || catalog.items.isEmpty()) {
            // 还没有内容时，稍作延迟后加载图库
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isResumed()) {
                        loadFolders();
                    }
                }
            }, 350);
        } else {
            // The index is kept aside because it is cleared to -1 below so that selectFolder will
            // not return early.
            int savedFolderIndex = selectedFolderIndex;
            if (selectedFolderIndex != -1) {
                // 置为-1，使selectFolder不会因编号相同而直接返回
                selectedFolderIndex = -1;
            }
            if (savedFolderIndex != -1) {
                // 曾经选择过文件夹：列表还没有adapter时重新构建，否则只恢复编号
                if (recyclerView.getAdapter() == null) {
                    selectFolder(savedFolderIndex, false);
                    // 重要，默认图片仍然要显示出来
                    if (needShowDefaultImage)
                        showImage(defaultImage);
                } else {
                    selectedFolderIndex = savedFolderIndex;
                }
            } else {
                // First visit: folder 0 opens, and the preview resets to image 0 unless the
                // default image is being shown.
                selectFolder(0, !needShowDefaultImage);
                if (needShowDefaultImage)
                    showImage(defaultImage);
            }
        }
    }

    /**
     * 取消任务，清除Listener以及相关view的Listener
     */
    @Override
    public void onDestroyView() {
        if (faceDetectTask != null) {
            faceDetectTask.setListener(null);
            faceDetectTask = null;
        }
        if (folderLoadTask != null) {
            folderLoadTask.setCallback(null);
            // The callback is removed before cancelling, and the field is cleared so loadFolders
            // may start again on a new view.
            folderLoadTask.cancel(true);
            folderLoadTask = null;
        }
        View rootView = getView();
        if (rootView != null) {
            // Scroll and click listeners are removed only while the root view still exists.
            rootView.setOnKeyListener(null);
            recyclerView.removeOnScrollListener(scrollListener);
            facewinTouchImageView.setOnClickListener(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onResume() {
        super.onResume();

        // 页面不可见时收到的识别结果，在这里再交给回调
        if (pendingResult != null) {
            if (pickerCallback != null)
                pickerCallback.onChangeReady(pendingResult);
            pendingResult = null;
        } else {
            // The permission is checked on each resume that has no pending result, so a grant made
            // in system settings takes effect on return.
            int permission = android.support.v4.content.ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                showPermissionView();
            } else {
                showGalleryContent();
            }
        }
    }

    /**
     * 人脸识别开始的时候，锁定界面先
     */
    protected void startLoadingState() {
        if (progressView != null) {
            progressView.animate().alpha(1.0f);
            progressView.start();
        }
        if (facewinTouchImageView != null) {
            facewinTouchImageView.showMask();
            facewinTouchImageView.setEnabled(false);
        }
        if (recyclerView != null) {
            // Consuming every touch blocks scrolling and row clicks on the list while detection
            // runs; stopLoadingState removes this listener.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
        }
    }

    /**
     * 进度动画取消，大图允许继续使用
     */
    protected void stopLoadingState() {
        if (progressView != null) {
            progressView.animate().alpha(0.0f);
            progressView.stop();
        }
        if (facewinTouchImageView != null) {
            facewinTouchImageView.hideMask();
            facewinTouchImageView.setEnabled(true);
        }
        if (recyclerView != null) {
            recyclerView.setOnTouchListener(null);
        }
    }

    /**
     * 加载图库，GalleryScanTask获取本地图片
     */
    protected void loadFolders() {
        // At most one scan at a time. folderLoadTask is cleared by the callback or by onDestroyView.
        if (folderLoadTask == null) {
            // The loading dialog shown here is dismissed by folderLoadCallback when the scan
            // returns.
            showLoadingDialog();

            folderLoadTask = new GalleryScanTask(getContext());
            folderLoadTask.setCallback(folderLoadCallback);
            folderLoadTask.execute();
        }
    }

    public Catalog getCatalog() {
        return catalog;
    }

    @Override
    protected String getPageName() {
        return "GalleryForUploadPic";
    }

    public void switchFolder(int folderId) {
        // Only while resumed and the index differs. Always resets to the top and first image
        // and ends default-image mode.
        if (isResumed() && selectedFolderIndex != folderId) {
            selectFolder(folderId, true);
            // Set after selectFolder, which with needRefresh already picked image 0 and reset the
            // preview.
            needShowDefaultImage = false;
        }

    }

    public void setPickerCallback(SelectPicFragment.GalleryCallback pickerCallback) {
        this.pickerCallback = pickerCallback;
    }

    /**
     * True only while a task exists and reports itself active.
     */
    public boolean hasRunningDetection() {
        return faceDetectTask != null && faceDetectTask.isActive();
    }
}
