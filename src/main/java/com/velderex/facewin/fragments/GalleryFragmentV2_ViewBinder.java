/*
 * ButterKnife view binder for GalleryFragmentV2: bind casts the target, and bindFragment returns a
 * GalleryFragmentV2Binder built from target, finder and source as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GalleryFragmentV2_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return bindFragment(finder, (GalleryFragmentV2) target, source);
    }

    public Unbinder bindFragment(Finder finder, GalleryFragmentV2 target, Object source) {
        return new GalleryFragmentV2Binder<>(target, finder, source);
    }
}
