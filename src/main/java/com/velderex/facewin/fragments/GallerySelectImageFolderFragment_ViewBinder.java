/*
 * ButterKnife view binder for GallerySelectImageFolderFragment: bind casts the target, and
 * bindFragment returns a GallerySelectImageFolderFragmentBinding built from target, finder and
 * source as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GallerySelectImageFolderFragment_ViewBinder implements ViewBinder {
    @Override
    public Unbinder bind(Finder finder, Object target, Object source) {
        return bindFragment(finder, (GallerySelectImageFolderFragment) target, source);
    }

    public Unbinder bindFragment(Finder finder, GallerySelectImageFolderFragment target, Object source) {
        return new GallerySelectImageFolderFragmentBinding<>(target, finder, source);
    }
}
