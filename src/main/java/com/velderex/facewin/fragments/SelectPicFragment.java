/*
 * Runs a picture-picking screen that swaps a gallery child and a camera child in sub_container,
 * and can place a folder list over the gallery in folder_container. The int pageState records what
 * shows: 0 is gallery, 1 is camera, 2 is the folder list, and -1 means not yet set. It gates the
 * click handlers and drives refreshTabs() to redraw the header. The children report back through
 * the galleryCallback and cameraCallback fields. Once a picture is ready, the change_type argument
 * chosen by a factory picks which result screen is added to the parent's container under the
 * back-stack name "Preview".
 */
package com.velderex.facewin.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.ImageEntry;
import com.velderex.facewin.datas.LabeledImage;
import com.velderex.facewin.datas.gallery.Catalog;
import com.velderex.facewin.repository.ResponseCache;

public class SelectPicFragment extends BaseFragment {

    /**
     * The type goes straight into change_type. openChangeFragment() handles 1 to 5 and shows an
     * error for any other value, while openPreviewFragment() sends 2, 5 and unknown values to the
     * generic preview factory.
     */
    public static SelectPicFragment newInstanceForChangeType(int type, long templateId) {
        SelectPicFragment fragment = new SelectPicFragment();
        Bundle b = new Bundle();
        b.putInt("change_type", type);
        b.putLong("template_id", templateId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Fixes change_type at 4, the style branch. style_type_id is later read with -1 as its default
     * when missing.
     */
    public static SelectPicFragment newInstanceForStyle(long stylePageId, long templateId) {
        SelectPicFragment fragment = new SelectPicFragment();
        Bundle b = new Bundle();
        b.putInt("change_type", 4);
        b.putLong("style_type_id", stylePageId);
        b.putLong("template_id", templateId);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * Fixes change_type at 3. The gender value is stored under the template_id key, so later reads
     * pass it on as the template id.
     */
    public static SelectPicFragment newInstanceForHair(long hairPageId, long gender) {
        SelectPicFragment fragment = new SelectPicFragment();
        Bundle b = new Bundle();
        b.putInt("change_type", 3);
        b.putLong("hair_type_id", hairPageId);
        b.putLong("template_id", gender);
        fragment.setArguments(b);
        return fragment;
    }

    /**
     * man_id is read back only when change_type is 1; for other types it is stored but unused.
     */
    public static SelectPicFragment newInstanceForMan(int change_type, long manId, long templateId) {
        SelectPicFragment fragment = new SelectPicFragment();
        Bundle b = new Bundle();
        b.putInt("change_type", change_type);
        b.putLong("man_id", manId);
        b.putLong("template_id", templateId);
        fragment.setArguments(b);
        return fragment;
    }

    @BindView(R.id.capture_border)
    View captureBorder;
    @BindView(R.id.text_tab_camera)
    View cameraTab;
    @BindView(R.id.text_tab_gallery)
    View galleryTab;
    @BindView(R.id.back_btn)
    ImageView leftTopImage;
    @BindView(R.id.next_btn)
    ImageView rightTopImage;
    @BindView(R.id.folder_arrow)
    View titleArrow;
    @BindView(R.id.text_title)
    TextView textTitle;

    /**
     * Created lazily by camera() and kept for reuse across tab switches. After a restore it is
     * looked up again by the tag "Camera".
     */
    CameraFragmentV2 cameraFragment;
    /**
     * Saved as page_state, so a restored fragment keeps its mode instead of adding the gallery
     * again.
     */
    int pageState = -1;

    @Override
    protected String getPageName() {
        return "SelectPic";
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        return inflater.inflate(R.layout.fragment_select_pic, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle b) {
        // After a restore the child manager has already re-added the children, so the fields are
        // found again by the same tags used when adding them. The callback objects belong to this
        // new instance, so they are attached to each child again.
        if(b != null){
            pageState = b.getInt("page_state", -1);
            cameraFragment = (CameraFragmentV2) getChildFragmentManager().findFragmentByTag("Camera");
            galleryFragment = (GalleryFragmentV2) getChildFragmentManager().findFragmentByTag("GalleryForUploadPic");
            GallerySelectImageFolderFragment f = (GallerySelectImageFolderFragment) getChildFragmentManager().findFragmentByTag("GalleryFolder");
            if(cameraFragment != null){
                cameraFragment.setPickCallback(cameraCallback);
            }
            if(galleryFragment != null){
                galleryFragment.setPickerCallback(galleryCallback);
            }
            if(f != null){
                f.setFolderSelectListener(folderListener);
            }
        }
        super.onViewCreated(view, b);
        // -1 means a first creation, so the gallery is added. Otherwise the restored children stay
        // and only the header is redrawn.
        if(pageState == -1) {
            showGallery();
        } else {
            refreshTabs();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        b.putInt("page_state", pageState);
    }

    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }

    /**
     * Back is allowed only when the base class agrees, no folder list is open, the left button is
     * fully shown and no face task is running. With the folder list open, back closes it and
     * returns false, so one press only dismisses the list.
     */
    @Override
    public boolean shouldGoBack() {
        boolean done = super.shouldGoBack();
        if (done) {
            if(pageState == 2) {
                closeFolderList();
                done = false;
            } else if(leftTopImage != null && leftTopImage.getAlpha() == 1) {
                if(!isBusy()) {
                    done = true;
                } else {
                    done = false;
                }
            } else {
                done = false;
            }
        }
        return done;
    }

    @OnClick(R.id.next_btn)
    public void rightTop() {
        // The right button's alpha serves as its enabled state: state 2 animates it to 0, so taps
        // are then ignored.
        if(rightTopImage.getAlpha() == 1 && !isBusy()) {
            if(pageState == 1) {
                if(cameraFragment != null) {
                    cameraFragment.switchCamera();
                }
            } else if(pageState == 0) {
                if (galleryFragment != null) {
                    galleryFragment.startFaceDetection();
                }
            }
        }
    }

    @OnClick(R.id.text_tab_camera)
    public void camera() {
        // Acts only from gallery state. Both children are told to skip their own enter animations
        // because this transaction supplies the slide.
        if(!isBusy() && isResumed() && pageState == 0) {
            if(cameraFragment == null) {
                cameraFragment = CameraFragmentV2.newInstance();
            }
            cameraFragment.setPickCallback(cameraCallback);
            cameraFragment.setSkipEnterAnimation(true);
            if(galleryFragment != null){
                galleryFragment.setSkipAnimation(true);
            }
            // Set before refreshTabs(), which reads it to choose the camera header.
            pageState = 1;
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.move_in_right, R.anim.move_out_left)
                    .replace(R.id.sub_container, cameraFragment, "Camera")
                    .commit();
            refreshTabs();
        }
    }

    GalleryFragmentV2 galleryFragment;

    /**
     * Adds the gallery with no custom animation and replaces whatever sits in sub_container. It is
     * used for the first display.
     */
    protected void showGallery(){
        if(galleryFragment == null) {
            galleryFragment = GalleryFragmentV2.newInstance();
        }
        galleryFragment.setPickerCallback(galleryCallback);
        pageState = 0;
        getChildFragmentManager().beginTransaction()
                .replace(R.id.sub_container, galleryFragment, "GalleryForUploadPic")
                .commit();
        refreshTabs();
    }

    @OnClick(R.id.text_tab_gallery)
    public void gallery() {
        // Mirrors camera(): it acts only from state 1, and the slide runs in the opposite
        // direction.
        if(!isBusy() && isResumed() && pageState == 1) {
            if (galleryFragment == null) {
                galleryFragment = GalleryFragmentV2.newInstance();
            }
            galleryFragment.setPickerCallback(galleryCallback);
            pageState = 0;
            galleryFragment.setSkipAnimation(true);
            if(cameraFragment != null){
                cameraFragment.setSkipEnterAnimation(true);
            }
            getChildFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.move_in_left, R.anim.move_out_right)
                    .replace(R.id.sub_container, galleryFragment, "GalleryForUploadPic")
                    .commit();
            refreshTabs();
        }
    }

    /**
     * Case 1 leaves alphas and arrow rotation unchanged. This relies on camera being entered only
     * from state 0, where case 0 set them. Case 2 hides both header buttons, which makes shouldGoBack() and
     * rightTop() ignore them.
     */
    protected void refreshTabs() {
        switch (pageState) {
            case 0://Gallery
                rightTopImage.setImageResource(R.drawable.next_btn);
                galleryTab.setSelected(true);
                cameraTab.setSelected(false);
                leftTopImage.animate().alpha(1f);
                rightTopImage.animate().alpha(1f);
                titleArrow.animate().rotation(0f);
                break;
            case 1://Camera
                rightTopImage.setImageResource(R.drawable.change_camera_btn);
                galleryTab.setSelected(false);
                cameraTab.setSelected(true);
                break;
            case 2://In folder list
                leftTopImage.animate().alpha(0f);
                rightTopImage.animate().alpha(0f);
                titleArrow.animate().rotation(180f);
                break;
        }
    }

    @OnClick(R.id.header_bar)
    public void headerBarClick() {
        if(pageState == 2) {
            closeFolderList();
        }
    }

    @OnClick(R.id.folder_area)
    public void imageFolders() {
        // Toggles the list: it closes an open list, or opens one only from gallery state while no
        // detection is running.
        if(pageState == 2) {
            closeFolderList();
        } else if(!isBusy()) {
            if (pageState == 0) {
                openFolderList();
            }
        }
    }

    /**
     * Shared by openFolderList() and the restore path, so a recreated folder list still reports to
     * this fragment.
     */
    GallerySelectImageFolderFragment.FolderSelectListener folderListener = new GallerySelectImageFolderFragment.FolderSelectListener() {
        @Override
        public void onFolderSelected(int position) {
            // Ignored unless resumed and not being removed.
            if(isResumed() && !isRemoving()) {
                if (galleryFragment != null) {
                    // The folder index goes to the gallery before the list is popped.
                    galleryFragment.switchFolder(position);
                }
                closeFolderList();
            }
        }
    };

    /**
     * Resets the state and animates the header back before popping the back-stack entry added by
     * openFolderList(). In any state other than 2 it does nothing, so a second close has no
     * effect.
     */
    public void closeFolderList() {
        if(pageState == 2) {
            pageState = 0;
            refreshTabs();
            getChildFragmentManager().popBackStack();
        }
    }

    public void openFolderList() {
        if(isResumed() && pageState == 0 && galleryFragment != null) {
            Catalog catalog = galleryFragment.getCatalog();
            // With no catalog or an empty section list, nothing opens and pageState stays 0.
            if(catalog != null && catalog.sections != null && !catalog.sections.isEmpty()) {
                GallerySelectImageFolderFragment f = GallerySelectImageFolderFragment.newInstance(catalog.sections);
                f.setFolderSelectListener(folderListener);
                // Added to the back stack, so popBackStack() in closeFolderList() removes it, and
                // a pop runs the last two animations.
                getChildFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.move_in_down, R.anim.slide_out_down, R.anim.move_in_up, R.anim.slide_out_up)
                        .replace(R.id.folder_container, f, "GalleryFolder")
                        .addToBackStack(null)
                        .commit();
                pageState = 2;
                refreshTabs();
            }
        }
    }

    /**
     * updateTitle shows the folder arrow only when the gallery reports that the title can open
     * catalogs. onChangeReady passes the chosen image on to a result screen.
     */
    GalleryCallback galleryCallback = new GalleryCallback() {
        @Override
        public void updateTitle(String title, boolean openInCatalogs) {
            // A call made while textTitle is not bound changes nothing.
            if(textTitle != null) {
                textTitle.setText(title);
                if(openInCatalogs) {
                    titleArrow.setVisibility(View.VISIBLE);
                    titleArrow.animate().alpha(1f);
                }else {
                    titleArrow.setVisibility(View.GONE);
                }
            }
        }

        @Override
        public void onChangeReady(ImageEntry preload) {
            openChangeFragment(preload);
        }
    };

    /**
     * Builds the screen for change_type: 1 man, 2 organ, 3 hair, 4 style, 5 kids. Each gets its
     * cached page data from ResponseCache, the image path as key and the image's bitmap. For
     * example, a fragment made by newInstanceForStyle(7, 9) reaches branch 4 with style_type_id 7
     * and template_id 9.
     */
    protected void openChangeFragment(ImageEntry img) {
        int type = getArguments().getInt("change_type");
        BaseFragment sub = null;
        String key = img.path;
        if(type == 2){
            ChangeOrganFragment bf = ChangeOrganFragment.newInstance(ResponseCache.getPartsPage(getContext()), key);
            sub = bf;
            if (sub != null) {
                bf.setOriginBitmap(img.bitmap);
            }
        } else if(type == 1) {
            ChangeManFragment cm = ChangeManFragment.newInstance(ResponseCache.getMenStars(getContext()), key, getArguments().getLong("man_id", 0), getArguments().getLong("template_id", 0));
            sub = cm;
            if (sub != null) {
                cm.setSourceBitmap(img.bitmap);
            }
        } else if(type == 4) {
            ChangeStyleFragment cs = ChangeStyleFragment.newInstance(key, ResponseCache.getStylePage(getContext()), getArguments().getLong("style_type_id", -1), getArguments().getLong("template_id", 0));
            sub = cs;
            if (sub != null) {
                cs.setSourceBitmap(img.bitmap);
            }
        } else if(type == 3) {
            ChangeHairFragment ch = ChangeHairFragment.newInstance(key, ResponseCache.getHairPage(getContext()), getArguments().getLong("hair_type_id", -1), getArguments().getLong("template_id", 0));
            sub = ch;
            if (sub != null) {
                ch.setOriginalBitmap(img.bitmap);
            }
        } else if(type == 5) {
            GenerateKidsFragment gk = GenerateKidsFragment.newInstance(key, ResponseCache.getKidsPage(getContext()), getArguments().getLong("template_id", 0));
            sub = gk;
            if (sub != null) {
                gk.setSourceBitmap(img.bitmap);
            }
        }
        // Any change_type outside 1 to 5 leaves sub null, so an error is shown and this screen
        // goes back.
        if(sub == null){
            showErrorResource(R.string.data_error_tip);
            back();
        } else {
            // Uses the parent manager and adds on top of container, so this picker stays
            // underneath and shows again when the "Preview" entry is popped.
            getFragmentManager().beginTransaction()
                    .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .add(R.id.container, sub)
                    .addToBackStack("Preview")
                    .commit();
        }
    }

    /**
     * Asks only the child that matches pageState. With no such child, or in state 2, it returns
     * false.
     */
    protected boolean isBusy() {
        if(pageState == 0) {
            if(galleryFragment != null) {
                return galleryFragment.hasRunningDetection();
            }
        } else if(pageState == 1) {
            if(cameraFragment != null) {
                return cameraFragment.isFaceTaskRunning();
            }
        }
        return false;
    }

    public interface GalleryCallback {
        void updateTitle(String title, boolean openInCatalogs);
        void onChangeReady(ImageEntry preload);
    }

    /**
     * setTitle always hides the folder arrow, since openFolderList() acts only in gallery state.
     * The capture border is shown and hidden by fading its alpha.
     */
    CameraCallback cameraCallback = new CameraCallback() {
        @Override
        public void setTitle(String title) {
            if(textTitle != null) {
                textTitle.setText(title);
                titleArrow.setVisibility(View.GONE);
            }
        }

        @Override
        public void showCaptureBorder() {
            if(captureBorder != null) {
                captureBorder.animate().alpha(1f);
            }
        }

        @Override
        public void hideCaptureBorder() {
            if(captureBorder != null) {
                captureBorder.animate().alpha(0f);
            }
        }

        @Override
        public void onPreviewReady(LabeledImage face) {
            openPreviewFragment(face);
        }
    };

    public interface CameraCallback {
        void setTitle(String title);
        void showCaptureBorder();
        void hideCaptureBorder();
        void onPreviewReady(LabeledImage face);
    }

    /**
     * Types 1, 3 and 4 get their own preview factory with the extra id. Any other change_type,
     * including 2 and 5, uses the generic factory with the type passed along. Both the origin path
     * and the processed path are handed over, and the bitmap is set after creation.
     */
    protected void openPreviewFragment(LabeledImage image){
        int type = getArguments().getInt("change_type");
        PreviewFragment f;
        if(type == 1){
            f = PreviewFragment.newManInstance(image.originPath, image.path, getArguments().getLong("man_id", 0), getArguments().getLong("template_id", 0));
        } else if(type == 3){
            f = PreviewFragment.newHairInstance(image.originPath, image.path, getArguments().getLong("hair_type_id", -1), getArguments().getLong("template_id", 0));
        } else if(type == 4){
            f = PreviewFragment.newStyleInstance(image.originPath, image.path,  getArguments().getLong("style_type_id", -1), getArguments().getLong("template_id", 0));
        } else {
            f = PreviewFragment.newInstance(type, image.originPath, image.path, getArguments().getLong("template_id", 0));
        }
        f.setPreviewBitmap(image.bitmap);
        // Added rather than replaced on the parent's container, under the same "Preview"
        // back-stack name as the change screens.
        getFragmentManager().beginTransaction()
                .add(R.id.container, f)
                .addToBackStack("Preview")
                .commit();
    }
}
