/*
 * Adds two overlays to the image view: an optional white caption centred near the bottom of the
 * shown image, and a translucent black mask over the whole view. showMask and hideMask flip the
 * flag and request a redraw; setTextMask only stores the text, so it appears on the next redraw.
 * onDraw paints the image, then the caption, then the mask, so the mask darkens the caption too.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.velderex.facewin.util.SystemUtils;

public class TouchImageViewWithMask extends TouchImageView {
    String maskText = "";

    boolean masked = false;

    ColorDrawable maskDrawable;

    Paint textPaint;

    int textBottomMargin =0 ;

    public TouchImageViewWithMask(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public TouchImageViewWithMask(Context context) {
        super(context);
        initPaints();
    }

    protected void initPaints(){
        maskDrawable = new ColorDrawable(Color.argb(153,0,0,0));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.WHITE);
        textPaint.setShadowLayer(SystemUtils.dpToPx(getContext(),1), 0, 0, Color.argb(76,0,0,0));
        textPaint.setTextSize(SystemUtils.spToPx(getContext(),11));
        textBottomMargin = SystemUtils.dpToPx(getContext(), 6);
    }

    public void showMask(){
        masked = true;
        // postInvalidate also works when called off the UI thread.
        postInvalidate();
    }

    public void hideMask(){
        masked = false;
        postInvalidate();
    }

    public void setTextMask(String mask){
        maskText = mask;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if(!TextUtils.isEmpty( maskText)){
            // The baseline sits textBottomMargin above the image's bottom edge, centred
            // horizontally on the view.
            canvas.drawText(maskText, getWidth() /2, getRealImageRect().bottom - textBottomMargin, textPaint);
        }

        if(masked) {
            maskDrawable.setBounds(0,0,getWidth(),getHeight());
            maskDrawable.draw(canvas);
        }
    }

    /**
     * Centres the size from getImageWidth and getImageHeight in the view, clamped to the view;
     * e.g. view 300x400 and image 200x100 give left 50, top 150, right 250, bottom 250. Odd sizes
     * lose a pixel to integer halving.
     */
    protected Rect getRealImageRect(){
        int width = getWidth();
        int height = getHeight();
        int realWidth =  (int)getImageWidth();
        int realHeight = (int)getImageHeight();
        Rect rect = new Rect();
        if(realHeight >= height){
            rect.top = 0;
            rect.bottom = height;
        }else{
            rect.top = height / 2 - realHeight / 2;
            rect.bottom = height / 2 + realHeight / 2;
        }

        if(realWidth >= width){
            rect.left = 0;
            rect.right = width;
        }else{
            rect.left = width /2 - realWidth / 2;
            rect.right = width /2 + realWidth / 2;
        }
        return rect;
    }
}
