/*
 * Connects ChangeHairFragment to its views: bind() returns a new ChangeHairFragmentBinder built
 * from the target, finder and source.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeHairFragment_ViewBinder implements ViewBinder<ChangeHairFragment> {
  @Override public Unbinder bind(Finder finder, ChangeHairFragment target, Object source) {
    return new ChangeHairFragmentBinder<>(target, finder, source);
  }
}
