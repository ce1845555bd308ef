/*
 * Butter Knife binder for AdNewsFragment. bind forwards to bindFragment, which returns a new
 * AdNewsFragment_Unbinder built from the target, finder and source; that object is used later to
 * unbind.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AdNewsFragment_ViewBinder implements ViewBinder<AdNewsFragment> {
  @Override
  public Unbinder bind(Finder finder, AdNewsFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, AdNewsFragment target, Object source) {
    return new AdNewsFragment_Unbinder<>(target, finder, source);
  }
}
