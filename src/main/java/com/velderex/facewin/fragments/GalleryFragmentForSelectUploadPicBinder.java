/*
 * Binds GalleryFragmentForSelectUploadPic's recycler view, permission panel, back button, folder
 * arrow and folder-name text from a Finder source. Debounced taps are routed to back,
 * requestPermission and folder. All three clicked views are kept privately so unbind can detach
 * them. unbind is meant to run once: it clears the five target fields, then the listeners, then
 * the target, and a repeated call throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

public class GalleryFragmentForSelectUploadPicBinder<T extends GalleryFragmentForSelectUploadPic> implements Unbinder {
  protected T target;

  /**
   * Handles used only by unbind. granted_btn and folder_area have no field on the target.
   */
  private View backButton;

  private View grantedButton;

  private View folderAreaButton;

  /**
   * Any missing id, or folder_btn not being a TextView, throws IllegalStateException from the
   * Finder.
   */
  public GalleryFragmentForSelectUploadPicBinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recyclerview, "field 'recyclerView'", RecyclerView.class);
    target.permissionView = finder.findRequiredView(source, R.id.relative_permission, "field 'permissionView'");
    view = finder.findRequiredView(source, R.id.back_btn, "field 'backBtn' and method 'back'");
    target.backBtn = view;
    backButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.back();
      }
    });
    target.folderArrow = finder.findRequiredView(source, R.id.folder_arrow, "field 'folderArrow'");
    // The folder name is shown by the folder_btn view, while taps are taken by the enclosing
    // folder_area.
    target.textFolderName = finder.findRequiredViewAsType(source, R.id.folder_btn, "field 'textFolderName'", TextView.class);
    // The grant button inside the permission panel calls requestPermission.
    view = finder.findRequiredView(source, R.id.granted_btn, "method 'requestPermission'");
    grantedButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.requestPermission();
      }
    });
    view = finder.findRequiredView(source, R.id.folder_area, "method 'folder'");
    folderAreaButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.folder();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.permissionView = null;
    target.backBtn = null;
    target.folderArrow = null;
    target.textFolderName = null;

    // Removing the listeners drops each view's captured reference to the fragment.
    backButton.setOnClickListener(null);
    backButton = null;
    grantedButton.setOnClickListener(null);
    grantedButton = null;
    folderAreaButton.setOnClickListener(null);
    folderAreaButton = null;

    this.target = null;
  }
}
