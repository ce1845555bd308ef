/*
 * Binds a SavePicResultForKidsFragment to its layout. Only the image view is stored on the
 * fragment; the rest are click targets. image_area calls familyPhoto, six share views call the
 * matching share methods, and the back and home views call back and home, each through a debounced
 * listener. unbind nulls imageView, detaches all nine listeners in the order they were added and
 * then clears target.
 */
package com.velderex.facewin.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;

public class SavePicResultForKidsFragmentBinding<T extends SavePicResultForKidsFragment> implements Unbinder {
  protected T target;

  /**
   * These nine views have no field on the fragment; this class keeps them only so that unbind can
   * reach them and drop their listeners.
   */
  private View imageAreaView;

  private View shareQzoneView;

  private View shareWxMomentView;

  private View shareMoreView;

  private View shareQqView;

  private View shareWeiboView;

  private View shareWxView;

  private View backBtn;

  private View homeBtn;

  public SavePicResultForKidsFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Throws if R.id.image is missing or is not an ImageView.
    target.imageView = finder.findRequiredViewAsType(source, R.id.image, "field 'imageView'", ImageView.class);
    View view;
    // For a method-only binding the description names just the method, and that text is what
    // appears in the exception if the id is absent.
    view = finder.findRequiredView(source, R.id.image_area, "method 'familyPhoto'");
    imageAreaView = view;
    // The debounced listener ignores clicks that follow too closely, so a double tap calls
    // familyPhoto once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.familyPhoto();
      }
    });
    view = finder.findRequiredView(source, R.id.share_qzone, "method 'shareQZone'");
    shareQzoneView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareQZone();
      }
    });
    view = finder.findRequiredView(source, R.id.share_wx_moment, "method 'shareWXMoment'");
    shareWxMomentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWXMoment();
      }
    });
    // share_more is routed to shareOther, not to a method named after its id.
    view = finder.findRequiredView(source, R.id.share_more, "method 'shareOther'");
    shareMoreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareOther();
      }
    });
    view = finder.findRequiredView(source, R.id.share_qq, "method 'shareQQ'");
    shareQqView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareQQ();
      }
    });
    view = finder.findRequiredView(source, R.id.share_weibo, "method 'shareWeibo'");
    shareWeiboView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWeibo();
      }
    });
    view = finder.findRequiredView(source, R.id.share_wx, "method 'shareWX'");
    shareWxView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareWX();
      }
    });
    view = finder.findRequiredView(source, R.id.back_btn, "method 'back'");
    backBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
    view = finder.findRequiredView(source, R.id.home_btn, "method 'home'");
    homeBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.home();
      }
    });
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.imageView = null;

    // Each listener captures the final target, so unsetting it keeps the view from holding the
    // fragment after unbind.
    imageAreaView.setOnClickListener(null);
    imageAreaView = null;
    shareQzoneView.setOnClickListener(null);
    shareQzoneView = null;
    shareWxMomentView.setOnClickListener(null);
    shareWxMomentView = null;
    shareMoreView.setOnClickListener(null);
    shareMoreView = null;
    shareQqView.setOnClickListener(null);
    shareQqView = null;
    shareWeiboView.setOnClickListener(null);
    shareWeiboView = null;
    shareWxView.setOnClickListener(null);
    shareWxView = null;
    backBtn.setOnClickListener(null);
    backBtn = null;
    homeBtn.setOnClickListener(null);
    homeBtn = null;

    // Clearing target last makes a repeated unbind throw at the null check above.
    this.target = null;
  }
}
