/*
 * Connects a PreviewFragment to its layout. camera_btn becomes the cameraButtonView field and
 * calls ok when clicked, and close_btn calls back. The image and loading views fill their own
 * fields. unbind clears the fields and both listeners, then target, so it may run only once.
 */
package com.velderex.facewin.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.CameraButtonView;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinTouchImageView;

public class PreviewFragmentBinding<T extends PreviewFragment> implements Unbinder {
  protected T target;

  private View cameraBtn;

  private View closeBtn;

  public PreviewFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // A single lookup serves both the field and the ok handler. castView throws if camera_btn is
    // not a CameraButtonView.
    view = finder.findRequiredView(source, R.id.camera_btn, "field 'cameraButtonView' and method 'ok'");
    target.cameraButtonView = finder.castView(view, R.id.camera_btn, "field 'cameraButtonView'", CameraButtonView.class);
    cameraBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.ok();
      }
    });
    target.imageView = finder.findRequiredViewAsType(source, R.id.image, "field 'imageView'", FacewinTouchImageView.class);
    target.loadingView = finder.findRequiredViewAsType(source, R.id.loading, "field 'loadingView'", FaceWinLoadingView.class);
    // close_btn is bound to back only and has no fragment field, so closeBtn is what unbind uses
    // to detach its listener.
    view = finder.findRequiredView(source, R.id.close_btn, "method 'back'");
    closeBtn = view;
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

    target.cameraButtonView = null;
    target.imageView = null;
    target.loadingView = null;

    // Each listener captures the final target, so it must be unset before the view stops referring
    // to the fragment.
    cameraBtn.setOnClickListener(null);
    cameraBtn = null;
    closeBtn.setOnClickListener(null);
    closeBtn = null;

    this.target = null;
  }
}
