/*
 * bind() lets ButterKnife set up ChangeOrganFragment's views and clicks by returning a new
 * ChangeOrganFragmentBinder built from the target, finder and source.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeOrganFragment_ViewBinder implements ViewBinder<ChangeOrganFragment> {
  @Override
  public Unbinder bind(Finder finder, final ChangeOrganFragment target, Object source) {
    return new ChangeOrganFragmentBinder<>(target, finder, source);
  }
}
