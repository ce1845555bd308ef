/*
 * Binds a SavePicResultFragment to its layout. The constructor fills the fragment's view fields
 * for the result panels, the hot header and image, the origin and result images in small and big
 * forms, and a status padding view. It gives thirteen views debounced click listeners that call
 * fragment methods: emptyClick, hotImage, back, home, showResultSave, closeResultSave, save and
 * six share methods. Two of those views, relative_result and image_hot, are also stored as fields.
 * unbind nulls every field, detaches all thirteen listeners and clears target, so it runs once.
 */
package com.velderex.facewin.fragments;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.velderex.facewin.R;
import com.velderex.mdlfresco.views.MDLDraweeView;

public class SavePicResultFragmentBinding<T extends SavePicResultFragment> implements Unbinder {
  protected T target;

  /**
   * Each private view below mirrors one view that has a click listener. unbind needs them because
   * most of these views have no fragment field, and the fields that do exist are nulled before the
   * listeners are removed.
   */
  private View resultBtn;

  private View hotImageView;

  private View backBtn;

  private View homeBtn;

  private View linearPicView;

  private View imageCloseView;

  private View textSaveView;

  private View shareQzoneView;

  private View shareWxMomentView;

  private View shareMoreView;

  private View shareQqView;

  private View shareWeiboView;

  private View shareWxView;

  public SavePicResultFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Plain View fields need no cast; only the id's presence is checked.
    target.resultView = finder.findRequiredView(source, R.id.linear_result, "field 'resultView'");
    target.changeOrgan = finder.findRequiredView(source, R.id.frame_change_organ, "field 'changeOrgan'");
    View view;
    // relative_result serves as both the saveResultView field and the emptyClick trigger, so one
    // lookup feeds both.
    view = finder.findRequiredView(source, R.id.relative_result, "field 'saveResultView' and method 'emptyClick'");
    target.saveResultView = view;
    resultBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.emptyClick();
      }
    });
    target.resultContentView = finder.findRequiredView(source, R.id.linear_pic_big, "field 'resultContentView'");
    target.hotHeader = finder.findRequiredView(source, R.id.linear_hot, "field 'hotHeader'");
    view = finder.findRequiredView(source, R.id.image_hot, "field 'hotImage' and method 'hotImage'");
    // castView throws if image_hot is not an MDLDraweeView. The field and the click method share
    // the name hotImage but are separate members of the fragment.
    target.hotImage = finder.castView(view, R.id.image_hot, "field 'hotImage'", MDLDraweeView.class);
    hotImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hotImage();
      }
    });
    // The small and big origin and result images use four separate ids. Each must exist and be an
    // MDLDraweeView, or construction fails.
    target.originImage = finder.findRequiredViewAsType(source, R.id.image_origin, "field 'originImage'", MDLDraweeView.class);
    target.originImageBig = finder.findRequiredViewAsType(source, R.id.image_origin_big, "field 'originImageBig'", MDLDraweeView.class);
    target.resultImage = finder.findRequiredViewAsType(source, R.id.image_result, "field 'resultImage'", MDLDraweeView.class);
    target.resultImageBig = finder.findRequiredViewAsType(source, R.id.image_result_big, "field 'resultImageBig'", MDLDraweeView.class);
    target.statusPaddingView = finder.findRequiredView(source, R.id.view_status2, "field 'statusPaddingView'");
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
    // linear_pic calls showResultSave and image_close calls closeResultSave; neither view is
    // stored on the fragment.
    view = finder.findRequiredView(source, R.id.linear_pic, "method 'showResultSave'");
    linearPicView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.showResultSave();
      }
    });
    view = finder.findRequiredView(source, R.id.image_close, "method 'closeResultSave'");
    imageCloseView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeResultSave();
      }
    });
    // text_save calls save through the same debounced listener type, which drops clicks that
    // follow too closely.
    view = finder.findRequiredView(source, R.id.text_save, "method 'save'");
    textSaveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.save();
      }
    });
    // The six share views are wired the same way as in SavePicResultForKidsFragmentBinding, and
    // share_more likewise calls shareOther.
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
  }

  /**
   * Reads target once into a local, so the null check and the clearing below act on the same
   * object.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Fields are nulled first. The listener removals below use this class's own view references,
    // so the order between the two blocks does not matter.
    target.resultView = null;
    target.changeOrgan = null;
    target.saveResultView = null;
    target.resultContentView = null;
    target.hotHeader = null;
    target.hotImage = null;
    target.originImage = null;
    target.originImageBig = null;
    target.resultImage = null;
    target.resultImageBig = null;
    target.statusPaddingView = null;

    // Every listener captures the final target, so each must be removed for the views to stop
    // referring to the fragment.
    resultBtn.setOnClickListener(null);
    resultBtn = null;
    hotImageView.setOnClickListener(null);
    hotImageView = null;
    backBtn.setOnClickListener(null);
    backBtn = null;
    homeBtn.setOnClickListener(null);
    homeBtn = null;
    linearPicView.setOnClickListener(null);
    linearPicView = null;
    imageCloseView.setOnClickListener(null);
    imageCloseView = null;
    textSaveView.setOnClickListener(null);
    textSaveView = null;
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

    // Clearing target last makes any later unbind throw at the check above.
    this.target = null;
  }
}
