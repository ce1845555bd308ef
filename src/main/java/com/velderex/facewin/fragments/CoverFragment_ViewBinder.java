/*
 * Hands Butter Knife binding of a CoverFragment to a CoverFragmentBinder built from the target,
 * finder and source.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CoverFragment_ViewBinder implements ViewBinder<CoverFragment> {
  @Override
  public Unbinder bind(Finder finder, CoverFragment target, Object source) {
    return new CoverFragmentBinder<>(target, finder, source);
  }
}
