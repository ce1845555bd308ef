/*
 * A RelativeLayout that shows two photos in one of two inflated templates and keeps its own height
 * at 463/335 of its width. setPhotoData stores both image paths and, when the type changes, swaps
 * the inflated template and requests a layout. onMeasure then sizes the template's views from the
 * measured width and loads the stored paths into primaryImage and secondaryImage. When the type is
 * unchanged, the paths go straight into the existing image views and nothing is resized. Type 1
 * selects the horizontal template, any other value the vertical one.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

public class FacewinFamilyPhotoLayout extends RelativeLayout {

    /**
     * Holds -1 until setPhotoData first runs, and onMeasure skips all child sizing while it does.
     */
    int layoutType = -1;
    /**
     * Kept in fields because the template layout methods, run later from onMeasure, reload them
     * into freshly inflated views.
     */
    String primaryPath, secondaryPath;

    /**
     * Bound to the views of whichever template was inflated last. They are null until setPhotoData
     * first inflates one.
     */
    MDLDraweeView primaryImage, secondaryImage;

    public FacewinFamilyPhotoLayout(Context context) {
        super(context);
    }

    public FacewinFamilyPhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // With a minimum of 0, getDefaultSize takes the spec size for AT_MOST and EXACTLY but 0
        // for UNSPECIFIED, so an unspecified width leaves every child unsized.
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0,
                heightMeasureSpec));
        int childWidthSize = getMeasuredWidth();
        // Height follows the 335x463 template ratio
        int childHeightSize = childWidthSize * 463 / 335;
        // Example: a 670 px width gives 670 * 463 / 335 = 926 px of height. Both specs are rebuilt
        // as EXACTLY, so super.onMeasure settles on exactly width by derived height.
        widthMeasureSpec = MeasureSpec.makeMeasureSpec(childWidthSize, MeasureSpec.EXACTLY);
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(childHeightSize, MeasureSpec.EXACTLY);
        // Nothing is sized until a width is known and setPhotoData has set a type. Type 1 sizes the
        // horizontal template and any other type the vertical one it inflated.
        if(childWidthSize > 0 && childHeightSize > 0) {
            if(layoutType == 1) {
                layoutWideTemplate(childWidthSize, childHeightSize);
            } else if(layoutType != -1) {
                layoutDefaultTemplate(childWidthSize, childHeightSize);
            }
        }
        // The child layout params are changed before this call, so the new sizes are measured in
        // this same pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Paths are stored first so a template swap picks them up on the next measure. For an
     * unchanged type the null checks cover a call made before any template exists.
     */
    public void setPhotoData(int type, String primaryPath, String secondaryPath) {
        this.primaryPath = primaryPath;
        this.secondaryPath = secondaryPath;
        if(layoutType != type) {
            layoutType = type;
            if(layoutType == 1) {
                inflateHorizontalTemplate();
            } else {
                inflateVerticalTemplate();
            }
            // The template layout methods run only from onMeasure, so this is what sizes the new
            // views and loads their images.
            requestLayout();
        } else {
            if(primaryImage != null) {
                primaryImage.setImagePath(primaryPath);
            }
            if(secondaryImage != null) {
                secondaryImage.setImagePath(secondaryPath);
            }
        }
    }

    protected void inflateHorizontalTemplate() {
        // Drops the previous template together with the image views the fields point to; the
        // fields are rebound below.
        removeAllViews();

        // Inflated against this parent without attaching, then added with match-parent width and
        // height whatever its root declares.
        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.item_family_photo_template_h, this, false);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // Both templates use the ids image and image2, so the rest of the class works the same
        // with either one.
        primaryImage = (MDLDraweeView)view.findViewById(R.id.image);
        secondaryImage = (MDLDraweeView)view.findViewById(R.id.image2);
    }

    protected void inflateVerticalTemplate() {
        removeAllViews();

        View view = LayoutInflater.from(getContext()).inflate(
                R.layout.item_family_photo_template_v, this, false);
        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        primaryImage = (MDLDraweeView)view.findViewById(R.id.image);
        secondaryImage = (MDLDraweeView)view.findViewById(R.id.image2);
    }

    // 335x463
    protected void layoutDefaultTemplate(int w, int h) {
        // Scales the vertical template from its 335x463 design: sizes and vertical margins by
        // h/463, horizontal margins by w/335. Each lookup searches this layout's current children.
        View viewBg = findViewById(R.id.view_bg);
        View relativeAll = findViewById(R.id.relative_all);
        View image_area = findViewById(R.id.image_area);
        View relative_image = findViewById(R.id.relative_image);
        View image_mask = findViewById(R.id.image_mask);
        View image_baby = findViewById(R.id.image_baby);
        View image_mam = findViewById(R.id.image_mam);
        View image_dady = findViewById(R.id.image_dady);

        // Example with h = 926: viewBgH 198, relativeAllH 286, image_area_h 158, and the mask
        // width 158 * 152 / 79 = 304. Integer division truncates each value before it is used
        // again.
        int viewBgH = h * 99 / 463;
        int relativeAllH = h * 143 / 463;
        int image_area_h = h * 79 / 463;
        int image_mask_w = image_area_h * 152 / 79;
        int image_mask_h = image_area_h;
        int image_baby_w = h * 40 / 463;
        int image_baby_h = h * 40 / 463;
        int image_mam_w = h * 50 / 463;
        int image_mam_h = h * 50 / 463;
        int image_mam_right_margin = w * 24 / 335;
        int image_mam_bottom_margin = h * 18 / 463;
        int image_dady_w = h * 50 / 463;
        int image_dady_h = h * 50 / 463;
        int image_dady_left_margin = w * 15 / 335;
        int image_dady_bottom_margin = h * 12 / 463;
        viewBg.getLayoutParams().height = viewBgH;
        relativeAll.getLayoutParams().height = relativeAllH;
        // image_area becomes a square of relativeAllH on each side; image_area_h only feeds the
        // mask size.
        image_area.getLayoutParams().width = relativeAllH;
        image_area.getLayoutParams().height = relativeAllH;
        relative_image.getLayoutParams().height = viewBgH;
        image_mask.getLayoutParams().width = image_mask_w;
        image_mask.getLayoutParams().height = image_mask_h;
        image_baby.getLayoutParams().width = image_baby_w;
        image_baby.getLayoutParams().height = image_baby_h;

        // The margins need RelativeLayout.LayoutParams, so this cast requires image_dady to sit
        // directly inside a RelativeLayout in the template.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)image_dady.getLayoutParams();
        layoutParams.height = image_dady_h;
        layoutParams.width = image_dady_w;
        layoutParams.leftMargin = image_dady_left_margin;
        layoutParams.bottomMargin = image_dady_bottom_margin;

        RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams)image_mam.getLayoutParams();
        layoutParams2.height = image_mam_h;
        layoutParams2.width = image_mam_w;
        layoutParams2.rightMargin = image_mam_right_margin;
        layoutParams2.bottomMargin = image_mam_bottom_margin;

        // With w = 670 the secondary image is resized to 223x223 and the primary to the full
        // 670x926 box.
        secondaryImage.setResizeSize(w / 3, w / 3);
        secondaryImage.setImagePath(secondaryPath);
        primaryImage.setResizeSize(w, h);
        primaryImage.setImagePath(primaryPath);
    }

    // 335x463
    protected void layoutWideTemplate(int w, int h) {
        // Example with w = 670 and h = 926: primary 592x400 and secondary 392x520. Only the two
        // image views are sized here.
        int primaryW = w * 296 / 335;
        int primaryH = h * 200 / 463;
        int secondaryW = w * 196 / 335;

        primaryImage.setResizeSize(primaryW, primaryH);
        primaryImage.getLayoutParams().width = primaryW;
        primaryImage.getLayoutParams().height = primaryH;

        primaryImage.setImagePath(primaryPath);
        secondaryImage.setResizeSize(secondaryW, h * 260 / 463);
        secondaryImage.getLayoutParams().width = secondaryW;
        secondaryImage.getLayoutParams().height = h * 260 / 463;
        secondaryImage.setImagePath(secondaryPath);
    }

}
