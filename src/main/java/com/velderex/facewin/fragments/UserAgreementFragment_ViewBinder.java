/*
 * Butter Knife binder for UserAgreementFragment: bind() passes the finder, the target fragment and
 * the source to createUnbinder(), which returns a new UserAgreementFragmentBinding as the
 * Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class UserAgreementFragment_ViewBinder implements ViewBinder<UserAgreementFragment> {
  @Override
  public Unbinder bind(Finder finder, UserAgreementFragment target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, UserAgreementFragment target, Object source) {
    return new UserAgreementFragmentBinding<>(target, finder, source);
  }
}
