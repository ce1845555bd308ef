/*
 * Stores the SimpleWebView found in source on UserAgreementFragment and makes the back image call
 * target.back() through a debouncing listener. unbind clears the web view field, removes that
 * listener and marks the binding cleared, after which a second unbind throws.
 */
package com.velderex.facewin.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.SimpleWebView;

/**
 * Binds UserAgreementFragment's web view and its debounced back click. Unbind exactly once.
 */
public class UserAgreementFragmentBinding<T extends UserAgreementFragment> implements Unbinder {
  protected T target;

  private View backBtn;

  public UserAgreementFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // The lookup fails at bind time if the id is missing or the view is not a SimpleWebView.
    target.simpleWebView = finder.findRequiredViewAsType(source, R.id.web, "field 'simpleWebView'", SimpleWebView.class);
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

    target.simpleWebView = null;

    backBtn.setOnClickListener(null);
    backBtn = null;

    this.target = null;
  }
}
