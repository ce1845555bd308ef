/*
 * Butter Knife binder for AboutFragment. bind forwards to bindFragment, which returns a new
 * AboutFragment_Unbinder built from the target, finder and source; that object is used later to
 * unbind.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AboutFragment_ViewBinder implements ViewBinder<AboutFragment> {
  @Override
  public Unbinder bind(Finder finder, AboutFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, AboutFragment target, Object source) {
    return new AboutFragment_Unbinder<>(target, finder, source);
  }
}
