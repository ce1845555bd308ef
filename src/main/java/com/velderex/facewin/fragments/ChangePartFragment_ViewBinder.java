/*
 * Binds ChangePartFragment's views for ButterKnife: bind creates a ChangePartFragment_ViewBinding
 * from the target, finder and source and returns it as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ChangePartFragment_ViewBinder
    implements ViewBinder<ChangePartFragment>
{
    @Override
    public Unbinder bind(Finder finder, ChangePartFragment target, Object source) {
        return new ChangePartFragment_ViewBinding<>(target, finder, source);
    }
}
