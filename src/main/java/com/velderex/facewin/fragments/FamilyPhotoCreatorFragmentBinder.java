/*
 * Binds FamilyPhotoCreatorFragment's photo layout, loading area, progress indicator, share button
 * and result area from a Finder source. Debounced taps on share, back and save forward to the
 * matching fragment methods. Back and save are bound only for clicks and have no field on the
 * target. unbind is meant to run once: it nulls the five target fields, removes the three
 * listeners held privately and drops the target, and a second call throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FaceWinProgressView;
import com.velderex.facewin.views.FacewinFamilyPhotoLayout;

public class FamilyPhotoCreatorFragmentBinder<T extends FamilyPhotoCreatorFragment> implements Unbinder {
  protected T target;

  /**
   * The three clickable views are held privately so unbind can clear their listeners. Only the
   * share view also appears on the target.
   */
  private View shareButton;

  private View backButton;

  private View saveButton;

  /**
   * A missing id, or a wrong class for view_container or loading, throws IllegalStateException
   * with the quoted description.
   */
  public FamilyPhotoCreatorFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.facewinFamilyPhotoLayout = finder.findRequiredViewAsType(source, R.id.view_container, "field 'facewinFamilyPhotoLayout'", FacewinFamilyPhotoLayout.class);
    target.loadingArea = finder.findRequiredView(source, R.id.loading_area, "field 'loadingArea'");
    // The progress view is looked up under id loading, not progressbar.
    target.faceWinProgressView = finder.findRequiredViewAsType(source, R.id.loading, "field 'faceWinProgressView'", FaceWinProgressView.class);
    view = finder.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'share'");
    target.shareBtn = view;
    shareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.share();
      }
    });
    target.resultArea = finder.findRequiredView(source, R.id.scroll_result, "field 'resultArea'");
    // back_btn and save_btn exist here only for their listeners. No target field references them.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.save_btn, "method 'save'");
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.save();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.facewinFamilyPhotoLayout = null;
    target.loadingArea = null;
    target.faceWinProgressView = null;
    target.shareBtn = null;
    target.resultArea = null;

    // Each removed listener releases its captured reference to the fragment.
    shareButton.setOnClickListener(null);
    shareButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;

    this.target = null;
  }
}
