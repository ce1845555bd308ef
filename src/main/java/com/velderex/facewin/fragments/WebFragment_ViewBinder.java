/*
 * Implements Butter Knife's ViewBinder for WebFragment: bind passes the finder, target and source
 * to a new WebFragmentBinding and returns it as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WebFragment_ViewBinder implements ViewBinder<WebFragment> {
  @Override
  public Unbinder bind(final Finder finder, final WebFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, WebFragment target, Object source) {
    return new WebFragmentBinding<>(target, finder, source);
  }
}
