/*
 * ButterKnife binder for SavePicResultFragment; bind() returns a new SavePicResultFragmentBinding
 * over the target, finder and source as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SavePicResultFragment_ViewBinder implements ViewBinder<SavePicResultFragment> {
  @Override
  public Unbinder bind(Finder finder, SavePicResultFragment target, Object source) {
    return new SavePicResultFragmentBinding<>(target, finder, source);
  }
}
