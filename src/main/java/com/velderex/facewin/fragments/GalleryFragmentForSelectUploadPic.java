/*
 * Shows the device's images one folder at a time so the user can choose a picture for an upload
 * form. On each resume it checks write-storage permission: if denied it shows a request panel,
 * otherwise it shows the Catalog it already holds, or scans for one with a GalleryScanTask after a
 * 350 ms delay. The scan result comes back through loadCallback and is stored in galleryData. That
 * data and the last chosen folder index survive recreation through the saved-state bundle. A child
 * fragment lets the user switch folders, and tapping an image writes its path into the
 * "UpdateInfo" fragment's arguments and goes back.
 */
package com.velderex.facewin.fragments;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.GalleryListAdapter;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.MultiGridItem;
import com.velderex.facewin.datas.gallery.Catalog;
import com.velderex.facewin.datas.gallery.Item;
import com.velderex.facewin.datas.gallery.Section;
import com.velderex.facewin.tasks.GalleryScanTask;
import com.velderex.facewin.tasks.SimpleCallback;
import com.velderex.facewin.repository.AppSettings;

import java.util.ArrayList;

public class GalleryFragmentForSelectUploadPic extends BaseFragment {

    public static GalleryFragmentForSelectUploadPic newInstance() {
        Bundle args = new Bundle();
        GalleryFragmentForSelectUploadPic fragment = new GalleryFragmentForSelectUploadPic();
        fragment.setArguments(args);
        return fragment;
    }

    @BindView(R.id.folder_btn)
    TextView textFolderName;

    @BindView(R.id.recyclerview)

    RecyclerView recyclerView;

    @BindView(R.id.folder_arrow)
    View folderArrow;

    @BindView(R.id.back_btn)
    View backBtn;

    @BindView(R.id.relative_permission)
    View permissionView;

    GalleryListAdapter galleryAdapter;

    GalleryScanTask loadTask;

    /**
     * A value of -1 means no folder is chosen. selectFolder does nothing when asked for this
     * index, so the field both stops the same folder from being rebuilt and records which folder
     * to restore after recreation.
     */
    int lastSelectFolderIndex = -1;

    /**
     * Stays null until a scan finishes or saved state restores it, and folder() ignores taps while
     * it is null.
     */
    Catalog galleryData;

    Section currentFolder;

    /**
     * True while the folder picker is on the child back stack; shouldGoBack and folder() use it to
     * close the picker instead of leaving the page.
     */
    boolean folderOpened = false;

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gallery, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // Only the fields are restored here, and onResume builds the list from them through
        // showGallery.
        if (savedInstanceState != null) {
            lastSelectFolderIndex = savedInstanceState.getInt("last_select_folder_index", -1);
            galleryData = savedInstanceState.getParcelable("data");
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the callback before cancelling stops a late result from reaching loadCallback,
        // whose refreshFolders would touch views that are gone. Setting the field to null lets a
        // recreated view start a fresh scan.
        if (loadTask != null) {
            loadTask.setCallback(null);
            loadTask.cancel(true);
            loadTask = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the catalog lets a recreated page show the grid without scanning again.
        outState.putParcelable("data", galleryData);
        outState.putInt("last_select_folder_index", lastSelectFolderIndex);
    }

    @Override
    protected String getPageName() {
        return "GalleryForUploadPic";
    }

    @OnClick(R.id.granted_btn)
    void requestPermission() {

        boolean openSettings = false;

        // A request is made when any of these three checks holds. Otherwise openAppSettings() runs and no
        // request is sent.
        boolean canRequest = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                || shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || AppSettings.isFirstWriteGranted(getContext());

        if (!canRequest) {
            openSettings = true;
        }

        if (openSettings) {
            openAppSettings();
            return;
        }
        String[] requestPermission = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
        AppSettings.markWriteGranted(getContext());
        requestPermissions(requestPermission, requestCode);

    }

    @OnClick(R.id.back_btn)
    @Override
    public void back() {
        super.back();
    }

    /**
     * Keeps the page by returning false even after the base class agrees to go back, in two cases:
     * when the folder picker is open (it is closed instead), and while the back button's alpha is
     * not 1, as during its fade.
     */
    @Override
    public boolean shouldGoBack() {
        boolean handled = super.shouldGoBack();
        if (handled) {
            if (folderOpened) {
                closeFolderPicker();
                handled = false;
            } else if (backBtn.getAlpha() != 1) {
                handled = false;
            }
        }
        return handled;
    }

    /**
     * *******************************************************
     * Gallery Flow
     * <p>
     * 1. check permission: redirect to 2 or 3
     * <p>
     * 2. permission deny: show Request Permission Panel
     * 3. permission allow
     *
     * <p>
     * is there any data
     * <p>
     * at this point, the page should display image
     * 3.1 yes: display the gallery
     * 3.2 no: load the data
     * <p>
     * *********************************************
     **/


    protected void showGallery() {

        // Skipped when the view is not bound, so this can run without touching the views.
        if (permissionView != null) {
            permissionView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        if (galleryData != null && !galleryData.items.isEmpty()) {//3.1 display the gallery
            // The saved index is used once. Resetting the field to -1 gets past selectFolder's
            // equality check, so the restored folder is rebuilt without scrolling to the top. With
            // no saved index, folder 0 is shown from the top.
            int selectFolderIndex = lastSelectFolderIndex;

            if (lastSelectFolderIndex != -1) {
                lastSelectFolderIndex = -1;
            }

            if (selectFolderIndex != -1) {
                selectFolder(selectFolderIndex, false);
            } else {
                selectFolder(0, true);
            }
        } else {//3.2 load the data
            //delay load the data, 350ms

            recyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Skips the scan if the page paused during the delay; the next onResume posts
                    // it again.
                    if (isResumed()) {
                        startLoadGallery();
                    }
                }
            }, 350);
        }

    }

    protected void showPermissionDenied() {
        permissionView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.INVISIBLE);
    }

    protected void refreshFolders() {

        if (galleryData != null && !galleryData.items.isEmpty()) {
            selectFolder(0, true);
        } else {
            // A missing or empty catalog shows an error and installs an adapter with no rows in
            // place of any earlier grid.
            showErrorResource(R.string.gallery_picture_error);

            galleryAdapter = new GalleryListAdapter(getContext(), buildImageRows(new ArrayList<Item>()));//add a empty list
            galleryAdapter.setClickListener(imageClickListener);
            recyclerView.setAdapter(galleryAdapter);
            recyclerView.scrollToPosition(0);
        }

    }

    /**
     * Groups the items into rows of up to three MultiGridItems. Each row carries its items, a type
     * per cell and each item's index in the input list.
     */
    protected ArrayList<MultiGridItem> buildImageRows(ArrayList<Item> imageItems) {

        ArrayList<MultiGridItem> rows = new ArrayList<>();
        // Copying into a new list lets a null argument act as an empty one.
        ArrayList<Item> items = new ArrayList<>();

        if (imageItems != null) {
            items.addAll(imageItems);
        }

        int imageCount = items.size();
        int lastRowCount = imageCount % 3;
        // Rounds up to whole rows; for example, 6 items give lastRowCount 0 and 2 full rows.
        int rowsNumber = imageCount / 3 + (lastRowCount == 0 ? 0 : 1);

        for (int i = 0; i < rowsNumber; i++) {

            final Item[] imageRow;
            // Only the last row may be short. For example, 7 items give lastRowCount 1 and
            // rowsNumber 3, so the rows hold ids 0-2, 3-5 and 6.
            if (i == rowsNumber - 1 && lastRowCount != 0) {//最后一行 且 剩余的图片数不为0
                imageRow = new Item[lastRowCount];
            } else {
                imageRow = new Item[3];
            }

            final int[] imageRowTypes = new int[imageRow.length];
            final int[] imagePickIds = new int[imageRow.length];

            for (int j = 0; j < imageRowTypes.length; j++) {
                int id = i * 3 + j;
                imagePickIds[j] = id;
                Item item = items.get(imagePickIds[j]);
                // Every cell is an image cell (type 1).
                imageRowTypes[j] = 1;
                imageRow[j] = item;
            }

            MultiGridItem itemRow = new MultiGridItem(imageRowTypes, imagePickIds, imageRow);

            rows.add(itemRow);
        }

        return rows;
    }

    /**
     * Debounced, so a quick second tap does not pick twice. It acts only when the view's IndexSet
     * tag has first equal to 0, and passes second to pickImage as a position in the current
     * folder's items.
     */
    View.OnClickListener imageClickListener = new DebouncingOnClickListener() {

        @Override
        public void doClick(View v) {
            IndexSet tag = (IndexSet) v.getTag();

            if (tag != null && tag.first == 0) {
                //click the image
                pickImage(tag.second);
            }
        }
    };

    /**
     * Needs galleryData to be set and index to be within its sections. It marks the section, shows
     * the section's name and replaces the adapter with rows built from the section's items. It
     * scrolls to the top only when beginFromTop is true.
     */
    protected void selectFolder(int index, boolean beginFromTop) {
        if (index != lastSelectFolderIndex) {
            lastSelectFolderIndex = index;

            //set the folder cover selected
            //deselect rest covers
            final int sectionCount = galleryData.sections.size();
            for (int i = 0; i < sectionCount; i++) {
                // Exactly one section, the chosen one, is selected.
                galleryData.sections.get(i).setSelected(i == index);
            }

            currentFolder = galleryData.sections.get(index);
            textFolderName.setText(currentFolder.getFolderName());
            folderArrow.setVisibility(View.VISIBLE);

            //reset adapter
            final ArrayList<Item> images = currentFolder.getItems();
            galleryAdapter = new GalleryListAdapter(getContext(), buildImageRows(images));
            galleryAdapter.setClickListener(imageClickListener);

            recyclerView.setAdapter(galleryAdapter);
            if (beginFromTop) {
                recyclerView.scrollToPosition(0);
            }
        }
    }

    /**
     * Clearing loadTask on success lets a later startLoadGallery scan again.
     */
    SimpleCallback<Catalog> loadCallback = new SimpleCallback<Catalog>() {

        @Override
        public void onSuccess(Catalog result) {
            loadTask = null;

            galleryData = result;
            refreshFolders();

        }
    };

    /**
     * Runs at most one scan at a time; a pending task blocks new ones until loadCallback or
     * onDestroyView clears loadTask.
     */
    protected void startLoadGallery() {
        if (loadTask == null) {
            final GalleryScanTask task = new GalleryScanTask(getContext());
            task.setCallback(loadCallback);
            loadTask = task;
            task.execute();
        }
    }

    /**
     * Needs an UploadInfoFragment tagged "UpdateInfo" in the same fragment manager, and a position
     * within currentFolder's items. Taps that arrive when the page is not resumed are ignored.
     */
    protected void pickImage(int position) {

        if (isResumed()) {
            ArrayList<Item> images = currentFolder.getItems();

            Item item = images.get(position);

            String localPath = item.getPath();

            UploadInfoFragment uploadInfo = (UploadInfoFragment) getFragmentManager().findFragmentByTag("UpdateInfo");
            Bundle bundle = uploadInfo.getArguments();
            bundle.putString("local_image_path", localPath);
            // The form stays resumed under this page, so it is refreshed here rather than in its onResume.
            uploadInfo.updateSubmitState();

            back();
        }
    }

    /**
     * Because this check runs on every resume, a user who grants permission in system settings and
     * returns sees the gallery.
     */
    @Override
    public void onResume() {
        super.onResume();
        int permissionStatus = ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionStatus != PackageManager.PERMISSION_GRANTED) {
            showPermissionDenied();
            return;
        } else {
            showGallery();
        }
    }

    /**
     * Opening fades the back button, turns the arrow and adds the picker with a back-stack entry.
     * Any other tap, including one made while the page is not resumed, goes to closeFolderPicker.
     */
    @OnClick(R.id.folder_area)
    void folder() {
        if (galleryData == null) {
            return;
        }

        if (folderOpened == false && isResumed()) {

            backBtn.animate().alpha(0);
            folderArrow.animate().rotation(180);

            GallerySelectImageFolderFragment folderFragment = GallerySelectImageFolderFragment.newInstance(galleryData.sections);
            folderFragment.setFolderSelectListener(new GallerySelectImageFolderFragment.FolderSelectListener() {
                @Override
                public void onFolderSelected(int folderIndex) {
                    backBtn.animate().alpha(1);
                    folderArrow.animate().rotation(0);
                    folderOpened = false;

                    // Removes the picker before the grid is rebuilt for the chosen folder.
                    getChildFragmentManager().popBackStack();
                    selectFolder(folderIndex, true);

                }
            });


            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.move_in_down, R.anim.slide_out_down, R.anim.move_in_up, R.anim.slide_out_up)
                    .add(R.id.sub_container, folderFragment)
                    .addToBackStack(null)
                    .commit();

            // Set right after commit, which runs later, so a second tap before the picker appears
            // already closes it.
            folderOpened = true;
        } else {
            closeFolderPicker();
        }

    }

    /**
     * Reverses the opening animations and pops the picker's back-stack entry.
     */
    protected void closeFolderPicker() {
        backBtn.animate().alpha(1);
        folderArrow.animate().rotation(0);
        folderOpened = false;

        getChildFragmentManager().popBackStack();
    }

}
