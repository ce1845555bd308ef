/*
 * Binds CoverFragment's single required image view from a Finder source and clears it on a single
 * unbind, which throws IllegalStateException if called again.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

public class CoverFragmentBinder<T extends CoverFragment> implements Unbinder {
  protected T target;

  public CoverFragmentBinder(final T target, Finder finder, Object source) {
    this.target = target;

    target.image = finder.findRequiredView(source, R.id.image, "field 'image'");
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // No listeners are set here, so clearing the field is the whole teardown.
    target.image = null;

    this.target = null;
  }
}
