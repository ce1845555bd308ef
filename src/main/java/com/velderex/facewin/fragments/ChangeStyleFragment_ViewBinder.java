/*
 * Binds ChangeStyleFragment's views and click handlers: bind delegates to bindFragment, which
 * returns a ChangeStyleFragmentBinder built from the target, finder and source as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeStyleFragment_ViewBinder implements ViewBinder<ChangeStyleFragment> {
  @Override
  public Unbinder bind(Finder finder, ChangeStyleFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, ChangeStyleFragment target, Object source) {
    return new ChangeStyleFragmentBinder<>(target, finder, source);
  }
}
