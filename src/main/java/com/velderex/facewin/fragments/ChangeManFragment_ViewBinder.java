/*
 * Connects ChangeManFragment to ButterKnife: both bind and bindFragment create a
 * ChangeManFragmentBinder from the target, finder and source and return it as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeManFragment_ViewBinder implements ViewBinder<ChangeManFragment> {
  @Override
  public Unbinder bind(Finder finder, ChangeManFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, ChangeManFragment target, Object source) {
    return new ChangeManFragmentBinder<>(target, finder, source);
  }

}
