/*
 * Finds TopicFragment's RecyclerView, FacewinSwipeRefreshLayout and title TextView by id in source
 * and stores them on the target. It then wires a debouncing click on the back image to
 * target.back(). unbind nulls those fields, removes the listener and marks the binding as cleared.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FacewinSwipeRefreshLayout;

/**
 * Binds TopicFragment's list, refresh layout and title, and its debounced back click. Unbind
 * exactly once.
 */
public class TopicFragmentBinding<T extends TopicFragment> implements Unbinder {
  protected T target;

  private View backBtn;

  public TopicFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredViewAsType also casts the found view, and it fails if the id is absent or the
    // view is of another type.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", FacewinSwipeRefreshLayout.class);
    target.textTitle = finder.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    view = finder.findRequiredView(source, R.id.image_back, "method 'back'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.textTitle = null;

    // Removing the listener drops the anonymous class that holds target.
    backBtn.setOnClickListener(null);
    backBtn = null;

    // Once target is null, any later unbind throws.
    this.target = null;
  }
}
