/*
 * Connects the views of a SettingFragment to its fields and click methods, and later disconnects
 * them. The constructor looks up each view by id in source and stores it on the target. For
 * clickable views it also keeps the view in a private field and installs a debouncing listener
 * that calls a target method. unbind reverses all of this once. Binding must happen before the
 * fragment uses these fields, and after unbind the fields are null again.
 */
package com.velderex.facewin.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

/**
 * Binds SettingFragment's six fields and eight debounced click handlers. Unbind exactly once.
 */
public class SettingFragmentBinding<T extends SettingFragment> implements Unbinder {
  /**
   * Non-null from construction until unbind. A null value is how unbind knows it has already run.
   */
  protected T target;

  /**
   * The button views are kept here because unbind must reach them to remove their listeners, and
   * several of them have no field on the target.
   */
  private View environmentBtn;

  private View installTestAppBtn;

  private View backBtn;

  private View aboutBtn;

  private View feedbackBtn;

  private View requestChangeBtn;

  private View deleteCacheBtn;

  private View rateBtn;

  public SettingFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails at bind time if source has no view with this id. The quoted text only
    // names the field in that error message.
    target.clearCacheTip = finder.findRequiredView(source, R.id.linear_tip, "field 'clearCacheTip'");
    target.newTip = finder.findRequiredView(source, R.id.text_new, "field 'newTip'");
    target.textCache = finder.findRequiredViewAsType(source, R.id.text_cache, "field 'textCache'", TextView.class);
    view = finder.findRequiredView(source, R.id.setting_environment, "field 'environment' and method 'setEnvironment'");
    target.environment = view;
    environmentBtn = view;
    // The listener is an anonymous class that captures target, so it keeps the fragment reachable
    // for as long as the view holds the listener.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.setEnvironment();
      }
    });
    target.textEnvironment = finder.findRequiredViewAsType(source, R.id.text_environment, "field 'textEnvironment'", TextView.class);
    view = finder.findRequiredView(source, R.id.setting_install_test_app, "field 'installTestApp' and method 'installTestApp'");
    target.installTestApp = view;
    installTestAppBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.installTestApp();
      }
    });
    // This view is stored only privately; the fragment reaches it only through the back method.
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.presentation_btn, "method 'about'");
    aboutBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.about();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_feedback, "method 'feedback'");
    feedbackBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.feedback();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_request_change, "method 'shareStar'");
    requestChangeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.shareStar();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_delete_cache, "method 'clearCache'");
    deleteCacheBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.clearCache();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_rate, "method 'rate'");
    rateBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.rate();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind throws instead of silently doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.clearCacheTip = null;
    target.newTip = null;
    target.textCache = null;
    target.environment = null;
    target.textEnvironment = null;
    target.installTestApp = null;

    // Clearing the listeners drops the captured target, so views that outlive the fragment do not
    // keep it reachable.
    environmentBtn.setOnClickListener(null);
    environmentBtn = null;
    installTestAppBtn.setOnClickListener(null);
    installTestAppBtn = null;
    backBtn.setOnClickListener(null);
    backBtn = null;
    aboutBtn.setOnClickListener(null);
    aboutBtn = null;
    feedbackBtn.setOnClickListener(null);
    feedbackBtn = null;
    requestChangeBtn.setOnClickListener(null);
    requestChangeBtn = null;
    deleteCacheBtn.setOnClickListener(null);
    deleteCacheBtn = null;
    rateBtn.setOnClickListener(null);
    rateBtn = null;

    this.target = null;
  }
}
