/*
 * bind() needs no cast because the binder is typed to SettingFragment. It delegates to
 * bindFragment(), which returns a new SettingFragmentBinding built from the target, finder and
 * source as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Binding entry point for SettingFragment.
 */
public final class SettingFragment_ViewBinder implements ViewBinder<SettingFragment> {
  @Override
  public Unbinder bind(Finder finder, SettingFragment target, Object source) {
    return bindFragment(finder, target, source);
  }

  public Unbinder bindFragment(Finder finder, SettingFragment target, Object source) {
    return new SettingFragmentBinding<>(target, finder, source);
  }
}
