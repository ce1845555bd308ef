/*
 * Binds an about screen's views to its fragment and later undoes that binding. The constructor
 * looks up two text views and four clickable views through the Finder. It assigns three of them to
 * the target's fields and attaches debounced click listeners that call the target's update, back,
 * user_agreement and weibo methods. unbind clears those target fields, removes every listener and
 * drops the target, so a second unbind throws IllegalStateException.
 */
package com.velderex.facewin.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

public class AboutFragment_Unbinder<T extends AboutFragment> implements Unbinder {
  protected T target;

  /**
   * The four private view fields exist only so unbind can detach their listeners; updateBtn is the
   * same view stored in target.newVersionView.
   */
  private View updateBtn;

  private View backBtn;

  private View agreementBtn;

  private View weiboBtn;

  public AboutFragment_Unbinder(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    target.textVersion = finder.findRequiredViewAsType(source, R.id.text_version, "field 'textVersion'", TextView.class);
    target.textWeiboName = finder.findRequiredViewAsType(source, R.id.text_weibo, "field 'textWeiboName'", TextView.class);
    view = finder.findRequiredView(source, R.id.setting_new_version, "field 'newVersionView' and method 'update'");
    target.newVersionView = view;
    updateBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.update();
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_user_agreement, "method 'user_agreement'");
    agreementBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.user_agreement();
      }
    });
    view = finder.findRequiredView(source, R.id.setting_weibo, "method 'weibo'");
    weiboBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.weibo();
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target reference doubles as the bound flag: null means unbind has already run.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.textVersion = null;
    target.textWeiboName = null;
    target.newVersionView = null;

    updateBtn.setOnClickListener(null);
    updateBtn = null;
    backBtn.setOnClickListener(null);
    backBtn = null;
    agreementBtn.setOnClickListener(null);
    agreementBtn = null;
    weiboBtn.setOnClickListener(null);
    weiboBtn = null;

    this.target = null;
  }
}
