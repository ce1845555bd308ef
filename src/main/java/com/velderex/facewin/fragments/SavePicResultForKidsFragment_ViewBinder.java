/*
 * ButterKnife binder for SavePicResultForKidsFragment; bind() returns a new
 * SavePicResultForKidsFragmentBinding over the target, finder and source as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SavePicResultForKidsFragment_ViewBinder implements ViewBinder<SavePicResultForKidsFragment> {
  @Override
  public Unbinder bind(Finder finder, SavePicResultForKidsFragment target, Object source) {
    return new SavePicResultForKidsFragmentBinding<>(target, finder, source);
  }
}
