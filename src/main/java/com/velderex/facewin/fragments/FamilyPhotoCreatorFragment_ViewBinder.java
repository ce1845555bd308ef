/*
 * Hands Butter Knife binding of a FamilyPhotoCreatorFragment to a FamilyPhotoCreatorFragmentBinder
 * built from the target, finder and source object.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FamilyPhotoCreatorFragment_ViewBinder implements ViewBinder<FamilyPhotoCreatorFragment> {
  @Override
  public Unbinder bind(Finder finder, FamilyPhotoCreatorFragment target, Object source) {
    return new FamilyPhotoCreatorFragmentBinder<>(target, finder, source);
  }
}
