/*
 * A row of page-indicator dots. setPageCount rebuilds one ImageView per page, and setCurrent gives
 * the dot at a position the selected background and every other dot the normal one. The dot
 * resources can be changed, but a change shows only at the next setCurrent.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.velderex.facewin.R;
import com.velderex.facewin.util.SystemUtils;

/**
 * viewpager小圆点
 */
public class ImagePageView extends LinearLayout {
    private int selectedDotRes = R.drawable.cycle_page_num_p;
    private int normalDotRes = R.drawable.cycle_page_num;
    private int dotSizeDp = 6;

    public ImagePageView(Context context) {
        // Delegates so both constructors set the horizontal orientation.
        this(context,null);
    }

    public ImagePageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setBannerDotAt(int res){
        selectedDotRes = res;
    }

    public void setBannerDotNormal(int res){
        normalDotRes = res;
    }

    public void setPageCount(int size) {
        removeAllViews();
        // Zero or one page leaves the row empty.
        if(size > 1) {
            int margin = SystemUtils.dpToPx(getContext(), 7.5f);
            for (int i = 0; i < size; i++) {
                ImageView imageView = new ImageView(getContext());
                // Example: 3 pages give dots of 6 dp each with 7.5 dp margins on both sides, about
                // 21 dp per dot.
                LayoutParams layoutParams = new LayoutParams(SystemUtils.dpToPx(getContext(), dotSizeDp), SystemUtils.dpToPx(getContext(), dotSizeDp), 1);
                layoutParams.setMargins(margin, 0, margin, 0);
                addView(imageView, layoutParams);
            }
        }
    }

    public void setCurrent(int position) {
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            if(i == position)continue;
            // The cast holds because setPageCount adds only ImageViews.
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setBackgroundResource(normalDotRes);
        }
        // An out-of-range position such as -1 leaves every dot normal.
        if(position >= 0 && position <= childCount - 1) {
            ImageView imageView = (ImageView) getChildAt(position);
            imageView.setBackgroundResource(selectedDotRes);
        }
    }

}
