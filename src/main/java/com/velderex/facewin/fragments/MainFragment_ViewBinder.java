/*
 * Binds a MainFragment's views by returning a new MainFragmentBinding for the given target, finder
 * and source.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MainFragment_ViewBinder implements ViewBinder<MainFragment> {
    @Override public Unbinder bind(Finder finder, MainFragment target, Object source) {
        return new MainFragmentBinding<>(target, finder, source);
    }
}
