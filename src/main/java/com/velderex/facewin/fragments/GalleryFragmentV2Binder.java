/*
 * Binds GalleryFragmentV2's recycler view, touch image view, image display area, permission panel
 * and loading indicator from a Finder source. One debounced listener on granted_btn forwards to
 * requestPermission. unbind is meant to run once: it clears the target's five fields and that
 * listener, then forgets the target, and a repeated call throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.FaceWinLoadingView;
import com.velderex.facewin.views.FacewinTouchImageView;

public class GalleryFragmentV2Binder<T extends GalleryFragmentV2> implements Unbinder {
  protected T target;

  /**
   * Held only so unbind can clear its listener; the target has no field for it.
   */
  private View grantedButton;

  /**
   * Each lookup throws IllegalStateException if the id is missing or, for typed lookups, the view
   * has another class.
   */
  public GalleryFragmentV2Binder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    // The id image must hold a FacewinTouchImageView here.
    target.facewinTouchImageView = finder.findRequiredViewAsType(source, R.id.image, "field 'facewinTouchImageView'", FacewinTouchImageView.class);
    target.imageShowArea = finder.findRequiredView(source, R.id.image_show, "field 'imageShowArea'");
    target.permissionView = finder.findRequiredView(source, R.id.relative_permission, "field 'permissionView'");
    target.progressView = finder.findRequiredViewAsType(source, R.id.progressbar, "field 'progressView'", FaceWinLoadingView.class);
    view = finder.findRequiredView(source, R.id.granted_btn, "method 'requestPermission'");
    grantedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.requestPermission();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.facewinTouchImageView = null;
    target.imageShowArea = null;
    target.permissionView = null;
    target.progressView = null;

    // Clearing the listener releases the captured fragment reference kept by the button.
    grantedButton.setOnClickListener(null);
    grantedButton = null;

    this.target = null;
  }
}
