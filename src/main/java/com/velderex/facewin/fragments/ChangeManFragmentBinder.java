/*
 * Binds ChangeManFragment's views (header, image area, progress indicator, three recycler views, a
 * tip view and the save/back buttons) from a Finder source. It attaches debounced click listeners
 * that forward to emptyMaskClick, save, back, bottomDown and bottomUp. Every view that gets a
 * listener is also held in a private field so unbind can detach it. unbind is meant to run once:
 * it nulls the target's fields, clears those five listeners and drops the target, and a second
 * call throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinRecyclerViewWithRightEdgeEffect;
import com.velderex.facewin.views.TouchImageViewWithMask;

public class ChangeManFragmentBinder<T extends ChangeManFragment> implements Unbinder {
  /**
   * Non-null between construction and unbind. unbind uses null here to reject a second call.
   */
  protected T target;

  /**
   * Holds the same view as target.templateArea, kept separately so its listener can be removed.
   */
  private View templateAreaButton;

  private View saveButton;

  private View backButton;

  private View bottomDownButton;

  private View bottomUpButton;

  /**
   * A missing id, or a view of the wrong class for the typed lookups, throws IllegalStateException
   * from the Finder with the quoted description.
   */
  public ChangeManFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.headerBar = finder.findRequiredView(source, R.id.header_bar, "field 'headerBar'");
    target.imageArea = finder.findRequiredView(source, R.id.image_area, "field 'imageArea'");
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", TouchImageViewWithMask.class);
    target.faceWinProgressView = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'faceWinProgressView'", FaceWinLoadingView.class);
    // Tapping the template strip calls emptyMaskClick. The same view is stored as templateArea.
    view = finder.findRequiredView(source, R.id.linear_templates, "field 'templateArea' and method 'emptyMaskClick'");
    target.templateArea = view;
    templateAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.emptyMaskClick();
      }
    });
    view = finder.findRequiredView(source, R.id.save_btn, "field 'saveBtn' and method 'save'");
    target.saveBtn = finder.castView(view, R.id.save_btn, "field 'saveBtn'", FaceWinCycleButtonView.class);
    saveButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.save();
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'back'");
    target.backBtn = finder.castView(view, R.id.back_btn, "field 'backBtn'", FaceWinCycleButtonView.class);
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
    target.recyclerViewLetter = finder.findRequiredViewAsType(source, R.id.recyclerview_letter, "field 'recyclerViewLetter'", RecyclerView.class);
    target.recyclerViewMan = finder.findRequiredViewAsType(source, R.id.recyclerview_man, "field 'recyclerViewMan'", RecyclerView.class);
    // The templates list uses id recyclerview but must be a
    // FacewinRecyclerViewWithRightEdgeEffect, or the typed lookup throws.
    target.recyclerViewTemplates = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerViewTemplates'", FacewinRecyclerViewWithRightEdgeEffect.class);
    target.tooMuchTimeTip = finder.findRequiredView(source, R.id.text_mask, "field 'tooMuchTimeTip'");
    // bottom_down and bottom_up have no field on the target. The binder's private fields are the
    // only references kept, and they exist just so unbind can clear the listeners.
    view = finder.findRequiredView(source, R.id.bottom_down, "method 'bottomDown'");
    bottomDownButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bottomDown();
      }
    });
    view = finder.findRequiredView(source, R.id.bottom_up, "method 'bottomUp'");
    bottomUpButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.bottomUp();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.headerBar = null;
    target.imageArea = null;
    target.image = null;
    target.faceWinProgressView = null;
    target.templateArea = null;
    target.saveBtn = null;
    target.backBtn = null;
    target.recyclerViewLetter = null;
    target.recyclerViewMan = null;
    target.recyclerViewTemplates = null;
    target.tooMuchTimeTip = null;

    // Each captured-target listener is removed so the views no longer reference the fragment.
    templateAreaButton.setOnClickListener(null);
    templateAreaButton = null;
    saveButton.setOnClickListener(null);
    saveButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    bottomDownButton.setOnClickListener(null);
    bottomDownButton = null;
    bottomUpButton.setOnClickListener(null);
    bottomUpButton = null;

    this.target = null;
  }
}
