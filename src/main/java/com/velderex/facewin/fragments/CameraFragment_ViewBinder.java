/*
 * ButterKnife entry point for CameraFragment. bind casts the untyped target and hands it, with the
 * finder and source, to a new CameraFragment_ViewBinding that is returned as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CameraFragment_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException if the target is not a CameraFragment.
    return bindTarget(finder, (CameraFragment) target, source);
  }

  public Unbinder bindTarget(Finder finder, CameraFragment target, Object source) {
    return new CameraFragment_ViewBinding<>(target, finder, source);
  }
}
