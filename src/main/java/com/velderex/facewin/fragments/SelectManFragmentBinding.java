/*
 * Binds a SelectManFragment to its layout. The constructor fills the two recycler views, the
 * header bar, the letters area and two touch control views on the fragment, and sets a debounced
 * listener on back_btn that calls back. unbind nulls those fields, removes the listener and clears
 * target, so a second call throws.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.TouchControlView;

public class SelectManFragmentBinding<T extends SelectManFragment> implements Unbinder {
  protected T target;

  /**
   * back_btn has no fragment field, so this reference is what unbind uses to remove its listener.
   */
  private View backBtn;

  public SelectManFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.headerBar = finder.findRequiredView(source, R.id.header_bar, "field 'headerBar'");
    target.lettersArea = finder.findRequiredView(source, R.id.linear_letters, "field 'lettersArea'");
    target.recyclerViewLetter = finder.findRequiredViewAsType(source, R.id.recyclerview_letter, "field 'recyclerViewLetter'", RecyclerView.class);
    target.touchControlView = finder.findRequiredViewAsType(source, R.id.touch_view, "field 'touchControlView'", TouchControlView.class);
    // touch_view and touch_view2 must both exist and be TouchControlView instances, or
    // construction throws.
    target.touchControlView2 = finder.findRequiredViewAsType(source, R.id.touch_view2, "field 'touchControlView2'", TouchControlView.class);
    View view;
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.headerBar = null;
    target.lettersArea = null;
    target.recyclerViewLetter = null;
    target.touchControlView = null;
    target.touchControlView2 = null;

    // The listener captures the final target, so it is unset before the reference is dropped.
    backBtn.setOnClickListener(null);
    backBtn = null;

    this.target = null;
  }
}
