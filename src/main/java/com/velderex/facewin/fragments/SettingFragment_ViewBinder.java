package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Casts target to SettingFragment; any other type throws ClassCastException.
 */
public final class SettingFragment_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return bindFragment(finder, (SettingFragment)target, source);
  }

  public Unbinder bindFragment(Finder finder, SettingFragment target, Object source) {
    return new SettingFragmentBinding<>(target, finder, source);
  }
}
