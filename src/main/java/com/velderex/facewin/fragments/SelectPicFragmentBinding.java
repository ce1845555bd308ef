/*
 * Binds a SelectPicFragment to its layout. The constructor stores the back and next images, the
 * title text and arrow, the camera and gallery tabs and the capture border on the fragment. It
 * attaches six debounced listeners that call back, rightTop, camera, gallery, headerBarClick and
 * imageFolders. unbind nulls the fields, detaches the listeners and then clears target.
 */
package com.velderex.facewin.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

public class SelectPicFragmentBinding<T extends SelectPicFragment> implements Unbinder {
  protected T target;

  private View backBtn;

  private View nextBtn;

  private View cameraTabView;

  private View galleryTabView;

  /**
   * header_bar and folder_area are bound to methods only, so these two fields are their sole
   * references for unbind.
   */
  private View headerBarView;

  private View folderAreaView;

  public SelectPicFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // back_btn is read once and used both as the leftTopImage field, after an ImageView cast, and
    // as the back trigger. The cast throws if the view is of another class.
    view = finder.findRequiredView(source, R.id.back_btn, "field 'leftTopImage' and method 'back'");
    target.leftTopImage = finder.castView(view, R.id.back_btn, "field 'leftTopImage'", ImageView.class);
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    // next_btn is likewise the rightTopImage field and calls rightTop on click.
    view = finder.findRequiredView(source, R.id.next_btn, "field 'rightTopImage' and method 'rightTop'");
    target.rightTopImage = finder.castView(view, R.id.next_btn, "field 'rightTopImage'", ImageView.class);
    nextBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.rightTop();
      }
    });
    target.textTitle = finder.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    target.titleArrow = finder.findRequiredView(source, R.id.folder_arrow, "field 'titleArrow'");
    // The camera and gallery tabs are kept as plain Views, so only their presence is checked.
    view = finder.findRequiredView(source, R.id.text_tab_camera, "field 'cameraTab' and method 'camera'");
    target.cameraTab = view;
    cameraTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.camera();
      }
    });
    view = finder.findRequiredView(source, R.id.text_tab_gallery, "field 'galleryTab' and method 'gallery'");
    target.galleryTab = view;
    galleryTabView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.gallery();
      }
    });
    target.captureBorder = finder.findRequiredView(source, R.id.capture_border, "field 'captureBorder'");
    view = finder.findRequiredView(source, R.id.header_bar, "method 'headerBarClick'");
    headerBarView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.headerBarClick();
      }
    });
    view = finder.findRequiredView(source, R.id.folder_area, "method 'imageFolders'");
    folderAreaView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.imageFolders();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.leftTopImage = null;
    target.rightTopImage = null;
    target.textTitle = null;
    target.titleArrow = null;
    target.cameraTab = null;
    target.galleryTab = null;
    target.captureBorder = null;

    // Removing the listeners drops the anonymous objects that hold target.
    backBtn.setOnClickListener(null);
    backBtn = null;
    nextBtn.setOnClickListener(null);
    nextBtn = null;
    cameraTabView.setOnClickListener(null);
    cameraTabView = null;
    galleryTabView.setOnClickListener(null);
    galleryTabView = null;
    headerBarView.setOnClickListener(null);
    headerBarView = null;
    folderAreaView.setOnClickListener(null);
    folderAreaView = null;

    // Cleared last, so a repeated unbind fails the null check.
    this.target = null;
  }
}
