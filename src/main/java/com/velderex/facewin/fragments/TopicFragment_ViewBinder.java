/*
 * Butter Knife binder for TopicFragment: bind() passes the finder, the target fragment and the
 * source to createUnbinder(), which returns a new TopicFragmentBinding as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopicFragment_ViewBinder implements ViewBinder<TopicFragment> {
  @Override
  public Unbinder bind(Finder finder, TopicFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, TopicFragment target, Object source) {
    return new TopicFragmentBinding<>(target, finder, source);
  }
}
