/*
 * Butter Knife view binder for SelectManFragment: bind casts the target and passes it, with the
 * finder and source, to a new SelectManFragmentBinding.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SelectManFragment_ViewBinder implements ViewBinder {
    @Override public Unbinder bind(final Finder finder, final Object target, Object source) {
        return createBinding(finder, (SelectManFragment) target, source);
    }

    public Unbinder createBinding(Finder finder, SelectManFragment target, Object source) {
        return new SelectManFragmentBinding<>(target, finder, source);
    }
}
