/*
 * ButterKnife binder for PreviewFragment; bind() returns a new PreviewFragmentBinding over the
 * target, finder and source as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class PreviewFragment_ViewBinder implements ViewBinder<PreviewFragment> {
  @Override
  public Unbinder bind(Finder finder, PreviewFragment target, Object source) {
    return new PreviewFragmentBinding<>(target, finder, source);
  }
}
