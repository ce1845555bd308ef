/*
 * Binds a camera screen's views to its fragment: the preview area, masks, capture button,
 * permission tip, texture view, bottom bar and loading view go into the target's fields. The
 * permission button gets a debounced click listener that calls target.requestPermission(). unbind
 * reverses this by nulling each of those nine fields, removing the listener and dropping the
 * target. Once it has run, a second unbind throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.camera.AutoFitTextureView;
import com.velderex.facewin.views.CameraButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;

public class CameraFragmentV2_Unbinder<T extends CameraFragmentV2> implements Unbinder {
  protected T target;

  private View grantedBtn;

  public CameraFragmentV2_Unbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.cameraArea = finder.findRequiredView(source, R.id.camera_area, "field 'cameraArea'");
    target.cameraMask = finder.findRequiredView(source, R.id.camera_mask, "field 'cameraMask'");
    target.cameraBtn = finder.findRequiredViewAsType(source, R.id.camera_btn, "field 'cameraBtn'", CameraButtonView.class);
    target.cameraPermissionTip = finder.findRequiredView(source, R.id.camera_permission_tip, "field 'cameraPermissionTip'");
    target.cameraView = finder.findRequiredViewAsType(source, R.id.camera_view, "field 'cameraView'", AutoFitTextureView.class);
    target.bottomArea = finder.findRequiredView(source, R.id.relative_bottom, "field 'bottomArea'");
    target.textMask = finder.findRequiredView(source, R.id.text_mask, "field 'textMask'");
    target.faceMask = finder.findRequiredView(source, R.id.face_mask, "field 'faceMask'");
    target.progressView = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressView'", FaceWinLoadingView.class);
    // The grant button is located only for its click handler and is held in grantedBtn rather than
    // on the target.
    view = finder.findRequiredView(source, R.id.granted_btn, "method 'requestPermission'");
    grantedBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.requestPermission();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means these bindings were already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.cameraArea = null;
    target.cameraMask = null;
    target.cameraBtn = null;
    target.cameraPermissionTip = null;
    target.cameraView = null;
    target.bottomArea = null;
    target.textMask = null;
    target.faceMask = null;
    target.progressView = null;

    // Removing the listener stops a later click from calling requestPermission on a fragment whose
    // views are gone.
    grantedBtn.setOnClickListener(null);
    grantedBtn = null;

    this.target = null;
  }
}
