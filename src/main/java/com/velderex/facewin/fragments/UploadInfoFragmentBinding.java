/*
 * Ties UploadInfoFragment's three EditText fields, its MDLDraweeView and three clickable views to
 * the fragment. It attaches debouncing listeners that call deleteImage, gallery, sendRequest and
 * back. The constructor must run on a view tree that contains every listed id. unbind then clears
 * the fragment's fields and all four listeners, and it may be called only once.
 */
package com.velderex.facewin.fragments;

import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

/**
 * Binds UploadInfoFragment's form fields, picture views and four debounced click handlers. Unbind
 * exactly once.
 */
public class UploadInfoFragmentBinding<T extends UploadInfoFragment> implements Unbinder {
  protected T target;

  /**
   * Private copies of the clickable views, kept so that unbind can remove their listeners. backBtn
   * has no matching field on the target.
   */
  private View closeBtn;

  private View addPicBtn;

  private View submitBtn;

  private View backBtn;

  public UploadInfoFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // Each typed lookup casts the view, so a layout that uses a different widget class for this id
    // fails at bind time.
    target.editName = finder.findRequiredViewAsType(source, R.id.edit_name, "field 'editName'", EditText.class);
    target.editContact = finder.findRequiredViewAsType(source, R.id.edit_contact, "field 'editContact'", EditText.class);
    target.editReason = finder.findRequiredViewAsType(source, R.id.edit_reason, "field 'editReason'", EditText.class);
    target.mdlDraweeView = finder.findRequiredViewAsType(source, R.id.image, "field 'mdlDraweeView'", MDLDraweeView.class);
    view = finder.findRequiredView(source, R.id.image_close, "field 'closeIcon' and method 'deleteImage'");
    target.closeIcon = view;
    closeBtn = view;
    // Debouncing keeps a quick double tap from calling the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteImage();
      }
    });
    view = finder.findRequiredView(source, R.id.linear_btn, "field 'addPicBtn' and method 'gallery'");
    target.addPicBtn = view;
    addPicBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.gallery();
      }
    });
    view = finder.findRequiredView(source, R.id.btn, "field 'btnSubmit' and method 'sendRequest'");
    target.btnSubmit = view;
    submitBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.sendRequest();
      }
    });
    // Only the binding keeps this view, so unbind is the only place that can clear its listener.
    view = finder.findRequiredView(source, R.id.image_back, "method 'back'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Nulling the fields stops the fragment from holding views after unbind, and the fragment must
    // not read them afterwards.
    target.editName = null;
    target.editContact = null;
    target.editReason = null;
    target.mdlDraweeView = null;
    target.closeIcon = null;
    target.addPicBtn = null;
    target.btnSubmit = null;

    closeBtn.setOnClickListener(null);
    closeBtn = null;
    addPicBtn.setOnClickListener(null);
    addPicBtn = null;
    submitBtn.setOnClickListener(null);
    submitBtn = null;
    backBtn.setOnClickListener(null);
    backBtn = null;

    this.target = null;
  }
}
