package com.velderex.facewin.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * 有右边缘效果的RecyclerView
 */
public class FacewinRecyclerViewWithRightEdgeEffect extends RecyclerView {
    /**
     * Must be set before e() first creates its view. Later changes do not reach an existing one.
     */
    int textImageDrawableId;

    public FacewinRecyclerViewWithRightEdgeEffect(Context context) {
        super(context);
    }

    public FacewinRecyclerViewWithRightEdgeEffect(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FacewinRecyclerViewWithRightEdgeEffect(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void d(){
        // Each of these creates its object only while the field is null. The size is fixed at
        // creation from the current measured size, which is 0 before the first measure.
        if (h== null) {
            h = new LazyInitImageView(getContext());
            if (f_2) {
                // Height is passed before width here and in e(), while f() and g() pass width
                // first.
                h.a(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            } else {
                h.a(getMeasuredHeight(), getMeasuredWidth());
            }
        }
    }

    @Override
    protected void e(){
        if (j == null) {
            j = new RevealView(getContext(),textImageDrawableId);
            if (f_2) {
                j.a(getMeasuredHeight() - getPaddingTop() - getPaddingBottom(), getMeasuredWidth() - getPaddingLeft() - getPaddingRight());
            } else {
                j.a(getMeasuredHeight(), getMeasuredWidth());
            }
        }
    }

    @Override
    protected void f(){
        if (i== null) {
            i = new LazyInitImageView(getContext());
            if (f_2) {
                i.a(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            } else {
                i.a(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    @Override
    protected void g(){
        if (k_2== null) {
            k_2 = new LazyInitImageView(getContext());
            if (f_2) {
                k_2.a(getMeasuredWidth() - getPaddingLeft() - getPaddingRight(), getMeasuredHeight() - getPaddingTop() - getPaddingBottom());
            } else {
                k_2.a(getMeasuredWidth(), getMeasuredHeight());
            }
        }
    }

    public void setTextImageDrawableId(int id){
        textImageDrawableId = id;
    }
}
