/*
 * Binds a CameraFragmentV2 by returning a CameraFragmentV2_Unbinder made from the target, finder
 * and source.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CameraFragmentV2_ViewBinder implements ViewBinder<CameraFragmentV2> {
  @Override public Unbinder bind(Finder finder, CameraFragmentV2 target, Object source) {
    return new CameraFragmentV2_Unbinder<>(target, finder, source);
  }
}
