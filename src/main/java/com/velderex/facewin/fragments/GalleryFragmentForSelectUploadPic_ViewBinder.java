/*
 * Binds views and click handlers to GalleryFragmentForSelectUploadPic by passing the target,
 * finder and source to GalleryFragmentForSelectUploadPicBinder, whose Unbinder releases them.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GalleryFragmentForSelectUploadPic_ViewBinder implements ViewBinder<GalleryFragmentForSelectUploadPic> {
  @Override
  public Unbinder bind(Finder finder, GalleryFragmentForSelectUploadPic target, java.lang.Object source) {
    return new GalleryFragmentForSelectUploadPicBinder<>(target, finder, source);
  }

  /**
   * Delegates straight to bind.
   */
  public Unbinder bindViews(Finder finder, GalleryFragmentForSelectUploadPic target, Object source) {
    return bind(finder, target, source);
  }
}
