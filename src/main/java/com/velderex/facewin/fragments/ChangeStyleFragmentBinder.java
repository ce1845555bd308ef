/*
 * Binds ChangeStyleFragment's recycler view, progress indicator, bottom tab layout, editable
 * image, tip view and save/back buttons from a Finder source. Only save and back get debounced
 * listeners, forwarding to save() and back(), and those two views are also held privately for
 * unbind. unbind is meant to run once: it clears the target's fields, then both listeners, then
 * the target, and a second call throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.TouchImageViewWithMask;

public class ChangeStyleFragmentBinder<T extends ChangeStyleFragment> implements Unbinder {
  /**
   * Null after unbind; the guard in unbind depends on it.
   */
  protected T target;

  private View saveButton;

  private View backButton;

  /**
   * Any missing id or mismatched view class throws IllegalStateException from the Finder, naming
   * the quoted field.
   */
  public ChangeStyleFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The button is found once and then cast, so the field and the listener share one view
    // instance.
    view = finder.findRequiredView(source, R.id.save_btn, "field 'saveView' and method 'save'");
    target.saveView = finder.castView(view, R.id.save_btn, "field 'saveView'", FaceWinCycleButtonView.class);
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backView' and method 'back'");
    target.backView = finder.castView(view, R.id.back_btn, "field 'backView'", FaceWinCycleButtonView.class);
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
    target.faceWinProgressView = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'faceWinProgressView'", FaceWinLoadingView.class);
    // bottom_tab must be a LinearLayout or the typed lookup fails.
    target.bottomTab = finder.findRequiredViewAsType(source, R.id.bottom_tab, "field 'bottomTab'", LinearLayout.class);
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", TouchImageViewWithMask.class);
    target.tooMuchTimeTip = finder.findRequiredView(source, R.id.text_mask, "field 'tooMuchTimeTip'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.saveView = null;
    target.backView = null;
    target.faceWinProgressView = null;
    target.bottomTab = null;
    target.image = null;
    target.tooMuchTimeTip = null;

    // Detaching the listeners removes the views' captured reference to the fragment.
    saveButton.setOnClickListener(null);
    saveButton = null;
    backButton.setOnClickListener(null);
    backButton = null;

    this.target = null;
  }
}
