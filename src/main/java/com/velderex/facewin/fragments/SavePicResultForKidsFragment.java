/*
 * Shows the finished result for change_type 5 as a square thumbnail, with share buttons, back and
 * home, and a tap target that opens FamilyPhotoCreatorFragment. newInstance stores the paths and a
 * StarObject in the arguments. onViewCreated decodes result_path, and familyPhoto passes
 * origin_path, no_watermark_path and star_obj on to the next screen. The share and back handlers
 * only bind clicks to the inherited BaseSavePicResultFragment methods.
 */
package com.velderex.facewin.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.util.ImageUtils;

public class SavePicResultForKidsFragment extends BaseSavePicResultFragment {
    /**
     * The path parameter is stored as result_path, which onViewCreated decodes. originPath and
     * noWatermarkPath are kept only for familyPhoto, and change_type is fixed at 5.
     */
    public static SavePicResultForKidsFragment newInstance(String originPath, String path,
                                                           String noWatermarkPath, StarObject starObj) {
        SavePicResultForKidsFragment fragment = new SavePicResultForKidsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("result_path", path);
        bundle.putString("origin_path", originPath);
        bundle.putString("no_watermark_path", noWatermarkPath);
        bundle.putParcelable("star_obj", starObj);
        bundle.putInt("change_type", 5);
        fragment.setArguments(bundle);
        return fragment;
    }

    @BindView(R.id.image)
    ImageView imageView;

    @Override
    protected String getPageName() {
        return "SaveResultForKids";
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_save_result_for_kids, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String path = getArguments().getString("result_path");

        // The view is a square half of screenSize.x wide, and the image is decoded at a third of
        // screenSize.x. With screenSize.x 1080 the view is 540x540 and the decode bounds are
        // 360x360. Math.round turns an odd 1081 into 541.
        imageView.getLayoutParams().width = Math.round(screenSize.x / 2.0f);
        imageView.getLayoutParams().height = Math.round(screenSize.x / 2.0f);

        Bitmap resultBitmap = ImageUtils.decodeSampled(path, screenSize.x / 3, screenSize.x / 3);
        imageView.setImageBitmap(resultBitmap);
    }

    @OnClick(R.id.image_area)
    void familyPhoto() {
        // Acts only when isAdded() is true. The id of star_obj, which newInstance stored, is sent
        // to Analytics before the next screen opens.
        if (isAdded()) {
            String originPath = getArguments().getString("origin_path");
            String noWatermarkPath = getArguments().getString("no_watermark_path");
            StarObject starObj = getArguments().getParcelable("star_obj");
            Analytics.trackBabyFamily(getContext(), starObj.getId());
            // The new screen is added over this one with a back-stack entry, so going back returns
            // here.
            FamilyPhotoCreatorFragment fragment = FamilyPhotoCreatorFragment.newInstance(originPath, noWatermarkPath, starObj);
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .add(R.id.container, fragment).addToBackStack(null).commit();
        }
    }

    /**
     * Each share handler only attaches its button's click to the base-class share method of the
     * same name.
     */
    @OnClick(R.id.share_qzone)
    @Override
    void shareQZone() {
        super.shareQZone();
    }

    @OnClick(R.id.share_wx_moment)
    @Override
    void shareWXMoment() {
        super.shareWXMoment();
    }

    @OnClick(R.id.share_more)
    @Override
    void shareOther() {
        super.shareOther();
    }

    @OnClick(R.id.share_qq)
    @Override
    void shareQQ() {
        super.shareQQ();
    }

    @OnClick(R.id.share_weibo)
    @Override
    void shareWeibo() {
        super.shareWeibo();
    }

    @OnClick(R.id.share_wx)
    @Override
    void shareWX() {
        super.shareWX();
    }

    /**
     * Binds the back button to the inherited back().
     */
    @OnClick(R.id.back_btn)
    @Override
    public void back() {
        super.back();
    }

    /**
     * Pops every back-stack entry above and including the one named Home. It is guarded by
     * isAdded() so the fragment manager is only used while attached.
     */
    @OnClick(R.id.home_btn)
    void home() {
        if (isAdded()) {
            getFragmentManager().popBackStack("Home", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
