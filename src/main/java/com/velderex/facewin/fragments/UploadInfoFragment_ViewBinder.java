/*
 * Butter Knife binder for UploadInfoFragment: bind() passes the finder, the target fragment and
 * the source to createUnbinder(), which returns a new UploadInfoFragmentBinding as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UploadInfoFragment_ViewBinder implements ViewBinder<UploadInfoFragment> {
  @Override
  public Unbinder bind(Finder finder, UploadInfoFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, UploadInfoFragment target, Object source) {
    return new UploadInfoFragmentBinding<>(target, finder, source);
  }
}
