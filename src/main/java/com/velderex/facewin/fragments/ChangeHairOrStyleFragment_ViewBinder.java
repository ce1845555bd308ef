/*
 * Butter Knife ViewBinder hook that builds a ChangeHairOrStyleFragment_ViewBinding from the target
 * fragment, finder and source.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangeHairOrStyleFragment_ViewBinder implements ViewBinder<ChangeHairOrStyleFragment> {
  @Override
  public Unbinder bind(Finder finder, ChangeHairOrStyleFragment target, Object source) {
    return new ChangeHairOrStyleFragment_ViewBinding<>(target, finder, source);
  }
}
