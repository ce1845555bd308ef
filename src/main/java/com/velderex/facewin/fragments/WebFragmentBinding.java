/*
 * Fills WebFragment's web view, progress bar, title and two header button fields from source. It
 * wires the close, share and back views to close(), share() and back() through debouncing
 * listeners. Lookup happens once, in the constructor. unbind clears the five fields, then detaches
 * the three listeners, then clears the target, so a second unbind throws.
 */
package com.velderex.facewin.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.facewin.views.SimpleWebView;
import com.velderex.facewin.views.WebProgressBar;

/**
 * Binds WebFragment's web view, progress bar, title and header buttons with three debounced click
 * handlers. Unbind exactly once.
 */
public class WebFragmentBinding<T extends WebFragment> implements Unbinder {
  protected T target;

  /**
   * Held privately because unbind needs every clickable view, including the back view, which has
   * no field on the target.
   */
  private View closeButton;

  private View shareButton;

  private View backButton;

  public WebFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.mWebView = finder.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", SimpleWebView.class);
    target.mWebProgressBar = finder.findRequiredViewAsType(source, R.id.header_progressbar, "field 'mWebProgressBar'", WebProgressBar.class);
    target.textTitle = finder.findRequiredViewAsType(source, R.id.text_title, "field 'textTitle'", TextView.class);
    // The same view goes to both target.closeBtn and closeButton, and unbind clears each reference
    // separately.
    view = finder.findRequiredView(source, R.id.close_btn, "field 'closeBtn' and method 'close'");
    target.closeBtn = view;
    closeButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.close();
      }
    });
    view = finder.findRequiredView(source, R.id.share_btn, "field 'shareBtn' and method 'share'");
    target.shareBtn = view;
    shareButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.share();
      }
    });
    // back_btn has no field on WebFragment, so this private reference is the only handle on it.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    backButton = view;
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

    target.mWebView = null;
    target.mWebProgressBar = null;
    target.textTitle = null;
    target.closeBtn = null;
    target.shareBtn = null;

    // Each listener holds target, so it is detached before target is cleared.
    closeButton.setOnClickListener(null);
    closeButton = null;
    shareButton.setOnClickListener(null);
    shareButton = null;
    backButton.setOnClickListener(null);
    backButton = null;

    this.target = null;
  }
}
