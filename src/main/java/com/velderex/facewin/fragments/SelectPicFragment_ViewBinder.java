/*
 * Casts the untyped target to SelectPicFragment and returns a new SelectPicFragmentBinding as the
 * Unbinder. Any other target type makes the cast throw ClassCastException.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectPicFragment_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindFragment(finder, (SelectPicFragment)target, source);
  }

  public Unbinder bindFragment(Finder finder, SelectPicFragment target, Object source) {
    return new SelectPicFragmentBinding<>(target, finder, source);
  }
}
