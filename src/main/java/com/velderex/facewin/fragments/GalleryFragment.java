/*
 * Shows the device's image folders as rows of three cells, behind the storage-write permission.
 * onResume checks that permission and either shows the permission panel or calls refreshContent,
 * which reuses saved GalleryData or starts a GalleryLoadTask whose listener stores the result and
 * calls showGalleryData. selectFolder rebuilds the adapter from the chosen folder through
 * buildRows, which puts a camera cell first, and cell clicks lead to openPreview or openCamera. A
 * bottom-bar click opens the folder list in a child fragment, and folderOpen makes the back key
 * close that list before leaving the screen. The loaded data and the selected folder index are
 * kept in the saved-state bundle.
 */
package com.velderex.facewin.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.GalleryListAdapter;
import com.velderex.facewin.datas.GalleryItemTag;
import com.velderex.facewin.datas.GalleryRow;
import com.velderex.facewin.datas.gallery.GalleryData;
import com.velderex.facewin.datas.gallery.ImageFolder;
import com.velderex.facewin.datas.gallery.ImageItem;
import com.velderex.facewin.prefs.AppPreferences;
import com.velderex.facewin.tasks.GalleryLoadTask;
import com.velderex.facewin.tasks.OnLoadListener;
import com.velderex.facewin.views.GalleryTipDialog;

import java.util.ArrayList;

public class GalleryFragment extends BaseFragment{

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.text_tip)
    View tipView;
    @BindView(R.id.relative_permission)
    View permissionView;

    @BindView(R.id.folder_btn)
    TextView textFolderName;
    @BindView(R.id.folder_arrow)
    View folderArrow;


    @BindView(R.id.back_btn)
    View backBtn;


    GalleryListAdapter adapter;

    /**
     * Null until the loader delivers it or it is restored from saved state; refreshContent and
     * folder() both test it before use.
     */
    GalleryData galleryData;

    /**
     * 当前选中的文件夹索引
     */
    int selectedFolderIndex = -1;

    /**
     * Set only by selectFolder; openPreview looks up the clicked image in this folder's list.
     */
    ImageFolder currentFolder;

    /**
     * 异步加载器
     */
    GalleryLoadTask galleryLoader;

    /**
     * 文件夹是否打开
     */
    boolean folderOpen = false;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(h());
        recyclerView.setLayoutManager(linearLayoutManager);

        if (savedInstanceState != null) {
            // Restored index is used by refreshContent to reselect the same folder without passing
            // switchBackground.
            selectedFolderIndex = savedInstanceState.getInt("last_select_folder_index", -1);

            galleryData = savedInstanceState.getParcelable("data");

        }
    }


    @Override
    public void onDestroyView() {
        // The listener is detached first because onLoaded calls showGalleryData, which uses views
        // of this fragment; nulling the field lets loadImages start a new task later.
        if (galleryLoader != null) {
            galleryLoader.setListener(null);
            galleryLoader.cancel(true);
            galleryLoader = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("data", galleryData);
        outState.putInt("last_select_folder_index", selectedFolderIndex);
    }

    @Override
    protected String getScreenName() {
        return "Gallery";
    }


    /**
     * 申请权限
     */
    @OnClick(R.id.bt_enter)
    void requestPermission() {
        // Rationale is false both before the first request and after a permanent refusal, so the
        // first-request flag tells the two apart: settings are suggested only when the permission
        // is missing, no rationale is due and a request was made before.
        boolean openSettings = android.support.v4.content.c.a(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED &&
                !shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE) && !AppPreferences.isFirstPermissionRequest(h());
        if (openSettings) {
            showPermissionDeniedDialog();
        } else {
            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
            // Marked before the request so any later denial is no longer treated as the first one.
            AppPreferences.markPermissionRequested(h());
            requestPermissions(permissions, 401);
        }
    }


    @OnClick(R.id.back_btn)
    void back() {
        // The back button is faded to alpha 0 while the folder list is open, so clicks are ignored
        // then and during its fade back; only full opacity navigates.
        if (backBtn.getAlpha() == 1) {
            goBack();
        }
    }

    /**
     * 刷新数据内容
     */
    protected void refreshContent() {
        //关闭提示
        if (permissionView != null) {
            permissionView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (galleryData != null && !galleryData.images.isEmpty()) {

            // selectedFolderIndex is cleared so selectFolder passes its same-index guard and
            // rebuilds the adapter; for a saved index of 2 it becomes -1 and selectFolder(2,
            // false) runs in full.
            int lastIndex = selectedFolderIndex;
            if (selectedFolderIndex != -1) {
                selectedFolderIndex = -1;
            }
            tipView.setVisibility(View.VISIBLE);
            tipView.setAlpha(1);
            if (lastIndex != -1) {
                selectFolder(lastIndex, false);
            } else {
                // No saved folder, so the first folder is shown with switchBackground set.
                selectFolder(0, true);
            }


        } else {
            //没有图片数据时延迟加载
            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (o()) {
                        loadImages();
                    }
                }
            }, 350);
        }

    }

    /**
     * 显示权限被拒绝
     */
    protected void showPermissionDenied() {
        permissionView.setVisibility(View.VISIBLE);
        // The tip is hidden by alpha rather than visibility, so refreshContent must restore both.
        tipView.setAlpha(0);
        recyclerView.setVisibility(View.INVISIBLE);
    }


    protected void showTipDialog() {
        final GalleryTipDialog dialog = new GalleryTipDialog(h());
        dialog.show();
    }


    protected void showGalleryData() {
        // Missing or empty data still installs an adapter holding only the camera cell, one row of
        // one item, so a photo can still be taken.
        if (galleryData == null || galleryData.images.isEmpty()) {
            //没有图片文件夹
            showToast(R.string.gallery_picture_error);
            adapter = new GalleryListAdapter(h(), buildRows(new ArrayList<ImageItem>()));
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);
            recyclerView.a(0);
        } else {
            // The tip dialog replaces the tip view while the preference asks for it; otherwise the
            // tip view fades in.
            if (AppPreferences.shouldShowGalleryTip(h())) {
                showTipDialog();
                tipView.setVisibility(View.GONE);
            } else {
                tipView.setVisibility(View.VISIBLE);
                tipView.animate().alpha(1);
            }
            selectFolder(0, true);
        }
    }

    /**
     * Dispatches on the tag the adapter puts on a cell: type 0 opens the preview at tag.position,
     * type 2 opens the camera, and any other type or a missing tag does nothing.
     */
    View.OnClickListener itemClickListener = new DebouncingOnClickListener() {
        @Override
        public void doClick(View v) {
            GalleryItemTag tag = (GalleryItemTag) v.getTag();
            if (tag != null) {
                if (tag.type == 0) {
                    openPreview(tag.position);
                } else if (tag.type == 2) {
                    openCamera();
                }
            }
        }
    };

    /**
     * Splits the images into rows of three after inserting an empty ImageItem as the first cell.
     * Each cell records its index in the input list, which is one less than its position here, or
     * -1 for the first cell, and a type: 1 when the item has a path, else 2 or 0 depending on the
     * camera-permission result.
     */
    protected ArrayList<GalleryRow> buildRows(ArrayList<ImageItem> list) {
        ArrayList<GalleryRow> rows = new ArrayList<>();

        ArrayList<ImageItem> items = new ArrayList<>();
        // A null list is treated as empty, giving one row with only the first cell.
        if (list != null) {
            items.addAll(list);
        }
        //将拍照图标置首
        items.add(0, new ImageItem());

        // With 4 images there are 5 items: subIndex is 2 and rowCount is 2, so row 0 holds three
        // cells and row 1 holds two.
        int subIndex = items.size() % 3;
        int rowCount = items.size() / 3 + (subIndex == 0 ? 0 : 1);

        for (int row = 0; row < rowCount; row++) {
            ImageItem[] rowItems;
            if (row == rowCount - 1 && subIndex != 0) {
                rowItems = new ImageItem[subIndex];
            } else {
                rowItems = new ImageItem[3];
            }

            int[] itemIndex = new int[rowItems.length];

            int[] itemType = new int[rowItems.length];

            for (int col = 0; col < itemIndex.length; col++) {
                itemIndex[col] = row * 3 + col;
                ImageItem item = items.get(itemIndex[col]);

                // Shifts past the inserted cell: in the 5-item example, row 1 holds items 3 and 4
                // and stores indices 2 and 3.
                if (itemIndex[col] > 0) {
                    itemIndex[col]--;
                } else {
                    itemIndex[col] = -1;
                }

                // Any item without a path takes this branch, not only the inserted one.
                if (item.getPath() != null) {
                    itemType[col] = 1;
                } else {
                    if (android.support.v4.content.c.a(h(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        itemType[col] = 2;
                    } else {
                        itemType[col] = 0;
                    }
                }

                rowItems[col] = item;
            }
            rows.add(new GalleryRow(itemType, itemIndex, rowItems));
        }
        return rows;
    }

    /**
     * Does nothing when folderIndex is already selected; otherwise flags the folder, updates the
     * label and installs a new adapter. recyclerView.a(0) is called only when switchBackground is
     * set.
     */
    protected void selectFolder(int folderIndex, boolean switchBackground) {
        if (folderIndex != selectedFolderIndex) {
            selectedFolderIndex = folderIndex;

            // Leaves exactly one folder flagged as selected.
            for (int i = 0, size = galleryData.folders.size(); i < size; i++) {
                galleryData.folders.get(i).setSelected(i == folderIndex);
            }

            currentFolder = galleryData.folders.get(folderIndex);

            textFolderName.setText(currentFolder.getName());

            folderArrow.setVisibility(View.VISIBLE);
            ArrayList<ImageItem> list = currentFolder.getImages();

            adapter = new GalleryListAdapter(h(), buildRows(list));
            adapter.setOnItemClickListener(itemClickListener);
            recyclerView.setAdapter(adapter);

            if (switchBackground) {
                recyclerView.a(0);
            }
        }
    }

    /**
     * 读取手机上的图片文件夹
     */
    protected void loadImages() {
        // Only one load runs at a time; loadListener clears the field when data arrives so a later
        // call can load again.
        if (galleryLoader == null) {
            galleryLoader = new GalleryLoadTask(h());
            galleryLoader.setListener(loadListener);
            galleryLoader.execute();
        }
    }

    OnLoadListener<GalleryData> loadListener = new OnLoadListener<GalleryData>() {
        @Override
        public void onLoaded(GalleryData data) {
            galleryLoader = null;
            galleryData = data;
            showGalleryData();
        }
    };

    protected void openPreview(int position) {
        // The position indexes the folder's image list directly, so it must not count the camera
        // cell.
        ImageItem item = currentFolder.getImages().get(position);

        // The fragment must have been created with arguments; man_id falls back to 0 when absent.
        int operateType = getArguments().getInt("change_type");
        PreviewFragment fragment = PreviewFragment.newInstance(operateType, item.getPath(), getArguments().getLong("man_id", 0L));
        k().a().a(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                .a(R.id.container, fragment).a("Preview").b();
    }


    void openCamera() {
        int change_type = getArguments().getInt("change_type");

        CameraFragment cameraFragment;

        // Only change type 1 passes man_id on to the camera screen.
        if (change_type == 1) {
            cameraFragment = CameraFragment.newInstance(change_type, getArguments().getLong("man_id", 0));
        } else {
            cameraFragment = CameraFragment.newInstance(change_type);
        }

        k().a().a(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                .a(R.id.container, cameraFragment).a("Gallery").b();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Checked on every resume, so a permission granted in system settings shows the gallery on
        // return.
        boolean denied = android.support.v4.content.c.a(h(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
        if (denied) {
            showPermissionDenied();
        } else {
            refreshContent();
        }

        View view = getView();
        if (view != null) {
            // The view must hold focus to receive key events; the back key is handled on ACTION_UP
            // and consumed.
            view.setFocusableInTouchMode(true);
            view.requestFocus();
            view.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((event.getAction() == KeyEvent.ACTION_UP) && (keyCode == KeyEvent.KEYCODE_BACK)) {
                        // An open folder list is closed first; only otherwise does back() run,
                        // which still needs the button at full opacity.
                        if (folderOpen) {
                            closeFolderList();
                        } else {
                            back();
                        }
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        View view = getView();
        if (view != null) {
            // The key listener is installed again in onResume, so it is only active while resumed.
            view.setOnKeyListener(null);
        }
    }

    @OnClick(R.id.text_tip)
    void clickTip() {
        showTipDialog();
    }

    @OnClick(R.id.bottom_bar)
    void folder() {
        // Clicks do nothing until gallery data exists.
        if (galleryData != null) {

            if (!folderOpen) {
                // Fading the back button to 0 is what makes back() ignore clicks while the list is
                // open.
                backBtn.animate().alpha(0);
                folderArrow.animate().rotation(180);

                final GallerySelectImageFolderFragment fragment = GallerySelectImageFolderFragment.newInstance(galleryData.folders);

                fragment.setOnFolderSelectedListener(new GallerySelectImageFolderFragment.OnFolderSelectedListener() {
                    @Override
                    public void onFolderSelected(int index) {
                        backBtn.animate().alpha(1);
                        folderArrow.animate().rotation(0);
                        folderOpen = false;
                        // Same steps as closeFolderList, followed by switching to the chosen
                        // folder with switchBackground set.
                        l().c();
                        selectFolder(index, true);
                    }

                });
                l().a().a(R.anim.move_in_down, R.anim.slide_out_down, R.anim.move_in_up, R.anim.slide_out_up)
                        .a(R.id.sub_container, fragment).a((String) null).b();
                // Set after the transaction so the next bar click or back key closes the list.
                folderOpen = true;
            } else {
                closeFolderList();
            }

        }
    }


    /**
     * 关闭文件夹列表
     */
    protected void closeFolderList() {
        // Undoes the fade and arrow rotation from folder() and clears folderOpen without changing
        // the selected folder.
        backBtn.animate().alpha(1);
        folderArrow.animate().rotation(0);
        folderOpen = false;
        l().c();
    }

}
