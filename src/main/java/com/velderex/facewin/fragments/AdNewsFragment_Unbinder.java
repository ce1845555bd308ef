/*
 * Binds a news list fragment's header bar, divider line and RecyclerView to the target's fields,
 * and wires a debounced click on the home button to target.home(). unbind nulls those fields,
 * detaches the click listener and drops the target; the target is null after that, so calling
 * unbind twice throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

public class AdNewsFragment_Unbinder<T extends AdNewsFragment> implements Unbinder {
  protected T target;

  private View homeBtn;

  public AdNewsFragment_Unbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.headerBar = finder.findRequiredView(source, R.id.header_bar, "field 'headerBar'");
    target.imageLine = finder.findRequiredView(source, R.id.image_line, "field 'imageLine'");
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The home button is only kept privately, not written into the target, so unbind can later
    // remove its listener.
    view = finder.findRequiredView(source, R.id.home_btn, "method 'home'");
    homeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.home();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.imageLine = null;
    target.recyclerView = null;

    homeBtn.setOnClickListener(null);
    homeBtn = null;

    this.target = null;
  }
}
