/*
 * Binds ChangeHairFragment's view fields and click handlers to a view hierarchy searched through a
 * Butter Knife Finder, then releases them. The constructor looks up each required id, stores the
 * view on the target and attaches debounced listeners. Those listeners forward taps to save, back,
 * shortHair, mediumHair and longHair. The five clickable views are also kept in private fields.
 * unbind is meant to run once after construction: it nulls the target's view fields, removes every
 * listener set here and drops the target, and a second call throws.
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
import com.velderex.facewin.views.TouchImageViewWithMask;

public class ChangeHairFragmentBinder<T extends ChangeHairFragment> implements Unbinder {
  /**
   * Fragment that receives views and clicks. It becomes null at the end of unbind, which is how a
   * repeated unbind is detected.
   */
  protected T target;

  /**
   * Each clickable view is kept here as well as, in some cases, on the target, so unbind can still
   * reach it after the target's references are cleared.
   */
  private View saveButton;

  private View backButton;

  private View shortHairAreaButton;

  private View mediumHairAreaButton;

  private View longHairAreaButton;

  /**
   * Each findRequiredView call throws IllegalStateException, naming the quoted field or method, if
   * the id is absent from source. A layout missing any of these ids therefore fails here instead
   * of later with a NullPointerException.
   */
  public ChangeHairFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // save_btn is found once as a plain View and then cast, so one instance serves both the
    // saveView field and the listener. castView throws if the view is not a
    // FaceWinCycleButtonView.
    view = finder.findRequiredView(source, R.id.save_btn, "field 'saveView' and method 'save'");
    target.saveView = finder.castView(view, R.id.save_btn, "field 'saveView'", FaceWinCycleButtonView.class);
    saveButton = view;
    // The debouncing listener drops rapid repeat taps. The anonymous class captures target, so the
    // view keeps the fragment reachable until unbind removes the listener.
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
    target.image = finder.findRequiredViewAsType(source, R.id.image, "field 'image'", TouchImageViewWithMask.class);
    target.tooMuchTimeTip = finder.findRequiredView(source, R.id.text_mask, "field 'tooMuchTimeTip'");
    target.btnShortHair = finder.findRequiredView(source, R.id.btn_bob, "field 'btnShortHair'");
    target.btnMediumHair = finder.findRequiredView(source, R.id.btn_medium, "field 'btnMediumHair'");
    target.btnLongHair = finder.findRequiredView(source, R.id.btn_long, "field 'btnLongHair'");
    // Clicks go to the enclosing area views. The inner btnShortHair, btnMediumHair and btnLongHair
    // views are only stored, not listened to.
    view = finder.findRequiredView(source, R.id.btn_bob_area, "field 'btnShortHairArea' and method 'shortHair'");
    target.btnShortHairArea = view;
    shortHairAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.shortHair();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_medium_area, "field 'btnMediumHairArea' and method 'mediumHair'");
    target.btnMediumHairArea = view;
    mediumHairAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.mediumHair();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_long_area, "field 'btnLongHairArea' and method 'longHair'");
    target.btnLongHairArea = view;
    longHairAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.longHair();
      }
    });
    // image_dot, image_dot2 and image_dot3 go to the short, medium and long fields in that order.
    target.btnShortHairDot = finder.findRequiredView(source, R.id.image_dot, "field 'btnShortHairDot'");
    target.btnMediumHairDot = finder.findRequiredView(source, R.id.image_dot2, "field 'btnMediumHairDot'");
    target.btnLongHairDot = finder.findRequiredView(source, R.id.image_dot3, "field 'btnLongHairDot'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.saveView = null;
    target.backView = null;
    target.faceWinProgressView = null;
    target.image = null;
    target.tooMuchTimeTip = null;
    target.btnShortHair = null;
    target.btnMediumHair = null;
    target.btnLongHair = null;
    target.btnShortHairArea = null;
    target.btnMediumHairArea = null;
    target.btnLongHairArea = null;
    target.btnShortHairDot = null;
    target.btnMediumHairDot = null;
    target.btnLongHairDot = null;

    // Clearing the listeners breaks the view-to-listener-to-fragment chain, so views that outlive
    // this binding neither hold the fragment nor call into it.
    saveButton.setOnClickListener(null);
    saveButton = null;
    backButton.setOnClickListener(null);
    backButton = null;
    shortHairAreaButton.setOnClickListener(null);
    shortHairAreaButton = null;
    mediumHairAreaButton.setOnClickListener(null);
    mediumHairAreaButton = null;
    longHairAreaButton.setOnClickListener(null);
    longHairAreaButton = null;

    // Set last so that a failure partway through leaves target set.
    this.target = null;
  }
}
