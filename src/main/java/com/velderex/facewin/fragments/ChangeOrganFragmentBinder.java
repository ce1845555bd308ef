/*
 * Binds ChangeOrganFragment's recycler view, four feature buttons with their dot indicators,
 * contrast control, progress indicator, original and editable images, bottom area, tip view and
 * save/back buttons. Debounced listeners send save and back to their own methods. The four feature
 * area views all share one handler, clickBtns, which receives the tapped view. Each clicked view
 * is also retained privately so unbind can detach it. unbind is meant to run once: it nulls the
 * target's fields, clears all six listeners and forgets the target, and a repeated call throws
 * IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FaceWinCycleButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.TouchImageViewWithMask;

public class ChangeOrganFragmentBinder<T extends ChangeOrganFragment> implements Unbinder {
  /**
   * Null only after unbind; that null state is what the guard in unbind checks.
   */
  protected T target;

  /**
   * Private handles to the six views that receive listeners. None of the four area views is stored
   * on the target.
   */
  private View saveButton;

  private View backButton;

  private View eyeAreaButton;

  private View eyebrowAreaButton;

  private View noseAreaButton;

  private View faceAreaButton;

  /**
   * Lookups run in order and stop at the first missing id, with an IllegalStateException naming
   * that field or method.
   */
  public ChangeOrganFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The inner buttons and dots are only stored. Clicks are taken by the btn_*_area views bound
    // further down.
    target.btnEye = finder.findRequiredView(source, R.id.btn_eye, "field 'btnEye'");
    target.btnEyeBrow = finder.findRequiredView(source, R.id.btn_eyebrow, "field 'btnEyeBrow'");
    target.btnNose = finder.findRequiredView(source, R.id.btn_nose, "field 'btnNose'");
    target.btnFace = finder.findRequiredView(source, R.id.btn_face, "field 'btnFace'");
    // image_dot through image_dot4 map in order to eye, eyebrow, nose and face.
    target.btnEyeDot = finder.findRequiredView(source, R.id.image_dot, "field 'btnEyeDot'");
    target.btnEyeBrowDot = finder.findRequiredView(source, R.id.image_dot2, "field 'btnEyeBrowDot'");
    target.btnNoseDot = finder.findRequiredView(source, R.id.image_dot3, "field 'btnNoseDot'");
    target.btnFaceDot = finder.findRequiredView(source, R.id.image_dot4, "field 'btnFaceDot'");
    // contrast is bound as a typed field with no listener here.
    target.contrast = finder.findRequiredViewAsType(source, R.id.contrast, "field 'contrast'", FaceWinCycleButtonView.class);
    target.faceWinProgressView = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'faceWinProgressView'", FaceWinLoadingView.class);
    // originImage is a plain ImageView, separate from the editable TouchImageViewWithMask in
    // image.
    target.originImage = finder.findRequiredViewAsType(source, R.id.origin_image, "field 'originImage'", ImageView.class);
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", TouchImageViewWithMask.class);
    target.bottomArea = finder.findRequiredView(source, R.id.linear_bottom, "field 'bottomArea'");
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
    target.tooMuchTimeTip = finder.findRequiredView(source, R.id.text_mask, "field 'tooMuchTimeTip'");
    // All four areas call clickBtns with the clicked view itself. The fragment tells them apart
    // from that argument, so every area must keep its own distinct id.
    view = finder.findRequiredView(source, R.id.btn_eye_area, "method 'clickBtns'");
    eyeAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtns(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_eyebrow_area, "method 'clickBtns'");
    eyebrowAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtns(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_nose_area, "method 'clickBtns'");
    noseAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtns(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.btn_face_area, "method 'clickBtns'");
    faceAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clickBtns(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.btnEye = null;
    target.btnEyeBrow = null;
    target.btnNose = null;
    target.btnFace = null;
    target.btnEyeDot = null;
    target.btnEyeBrowDot = null;
    target.btnNoseDot = null;
    target.btnFaceDot = null;
    target.contrast = null;
    target.faceWinProgressView = null;
    target.originImage = null;
    target.image = null;
    target.bottomArea = null;
    target.saveView = null;
    target.backView = null;
    target.tooMuchTimeTip = null;

    // Removing each listener drops the captured reference to target held by the view.
    saveButton.setOnClickListener(null);
    saveButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    eyeAreaButton.setOnClickListener(null);
    eyeAreaButton = null;
    eyebrowAreaButton.setOnClickListener(null);
    eyebrowAreaButton = null;
    noseAreaButton.setOnClickListener(null);
    noseAreaButton = null;
    faceAreaButton.setOnClickListener(null);
    faceAreaButton = null;

    // Cleared last so the guard at the top rejects any further unbind.
    this.target = null;
  }
}
