/*
 * Creates a GenerateKidsFragmentBinding from the fragment, finder and source each time ButterKnife
 * asks to bind this fragment.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GenerateKidsFragment_ViewBinder implements ViewBinder<GenerateKidsFragment> {
  @Override
  public Unbinder bind(Finder finder, GenerateKidsFragment target, Object source) {
    return new GenerateKidsFragmentBinding<>(target, finder, source);
  }
}
