/*
 * Creates a GalleryFragment_ViewBinding from the given fragment, finder and source, and returns it
 * as the Unbinder.
 */
package com.velderex.facewin.fragments;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GalleryFragment_ViewBinder implements ViewBinder<GalleryFragment>  {

	public Unbinder bind(Finder finder, GalleryFragment target, Object source) {
		return new GalleryFragment_ViewBinding<>(target, finder, source);
	}
}
