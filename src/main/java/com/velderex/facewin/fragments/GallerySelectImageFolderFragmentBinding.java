/*
 * Fills the fragment's recyclerView field from the layout when constructed and nulls it on unbind.
 * The lookup throws if R.id.recyclerview is missing or is not a RecyclerView. A second unbind
 * throws because target is cleared at the end of the first.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

public class GallerySelectImageFolderFragmentBinding<T extends GallerySelectImageFolderFragment> implements Unbinder {
  protected T target;

  public GallerySelectImageFolderFragmentBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;

    this.target = null;
  }
}
