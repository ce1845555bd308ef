/*
 * ButterKnife entry point for ChangeFaceFragment. bind casts the untyped target and hands it, with
 * the finder and source, to a new ChangeFaceFragment_ViewBinding that is returned as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeFaceFragment_ViewBinder implements ViewBinder {
  @Override public Unbinder bind(Finder finder, Object target, Object source) {
    // The cast throws ClassCastException if the target is not a ChangeFaceFragment.
    return bindTarget(finder, (ChangeFaceFragment) target, source);
  }

  public Unbinder bindTarget(Finder finder, ChangeFaceFragment target, Object source) {
    return new ChangeFaceFragment_ViewBinding<>(target, finder, source);
  }
}
