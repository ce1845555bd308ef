/*
 * Wires a GenerateKidsFragment to its layout. The constructor looks up each required view, stores
 * it in the fragment's fields, and attaches debounced click listeners that call save, back and
 * change on the fragment. unbind reverses this: it nulls the fragment's fields, detaches the three
 * listeners and then drops target, so it can run only once.
 */
package com.velderex.facewin.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinRecyclerViewWithRightEdgeEffect;
import com.velderex.facewin.views.TouchImageViewWithMask;

public class GenerateKidsFragmentBinding<T extends GenerateKidsFragment> implements Unbinder {
  protected T target;

  /**
   * The clickable views are kept here as well as on the fragment, so unbind can still remove their
   * listeners after the fragment's fields are nulled.
   */
  private View saveBtn;

  private View backBtn;

  private View refreshBtn;

  public GenerateKidsFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", FacewinRecyclerViewWithRightEdgeEffect.class);
    View view;
    // One lookup feeds both the saveView field and the save click handler. castView then checks
    // that the view is a FaceWinCycleButtonView and throws if it is not.
    view = finder.findRequiredView(source, R.id.save_btn, "field 'saveView' and method 'save'");
    target.saveView = finder.castView(view, R.id.save_btn, "field 'saveView'", FaceWinCycleButtonView.class);
    saveBtn = view;
    // The debounced listener ignores clicks that follow too closely, so a quick double tap reaches
    // save only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backView' and method 'back'");
    target.backView = finder.castView(view, R.id.back_btn, "field 'backView'", FaceWinCycleButtonView.class);
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    target.faceWinProgressView = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'faceWinProgressView'", FaceWinLoadingView.class);
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", TouchImageViewWithMask.class);
    target.functionTip = finder.findRequiredView(source, R.id.text_mask, "field 'functionTip'");
    // refreshBtn is a plain View on the fragment, so no cast is done for it.
    view = finder.findRequiredView(source, R.id.refresh_btn, "field 'refreshBtn' and method 'change'");
    target.refreshBtn = view;
    refreshBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.change();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.saveView = null;
    target.backView = null;
    target.faceWinProgressView = null;
    target.image = null;
    target.functionTip = null;
    target.refreshBtn = null;

    // Each anonymous listener captures the final target, so clearing it stops the view from
    // keeping the fragment reachable after unbind.
    saveBtn.setOnClickListener(null);
    saveBtn = null;
    backBtn.setOnClickListener(null);
    backBtn = null;
    refreshBtn.setOnClickListener(null);
    refreshBtn = null;

    // Nulling target last makes a second unbind fail the check above instead of touching views
    // that are already cleared.
    this.target = null;
  }
}
