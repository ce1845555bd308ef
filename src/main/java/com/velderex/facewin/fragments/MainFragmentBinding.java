/*
 * Binds a MainFragment to its layout. The constructor fills the fragment's view fields, including
 * the refresh layout, pager, scroll view and touch areas. It hooks the setting view to the
 * fragment's setting method through a debounced listener and gathers btn1 to btn6 into btnViews.
 * unbind nulls those fields, removes the one listener and clears target, after which another
 * unbind throws.
 */
package com.velderex.facewin.fragments;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;
import butterknife.internal.Utils;

import com.velderex.facewin.R;
import com.velderex.facewin.views.AutoScrollLoopViewPager;
import com.velderex.facewin.views.FacewinNestedScrollView;
import com.velderex.facewin.views.ImagePageView;
import com.velderex.facewin.views.TouchControlView;

public class MainFragmentBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  /**
   * The setting view has no field on the fragment, so this is the only reference unbind can use to
   * remove its listener.
   */
  private View settingBtn;

  public MainFragmentBinding(final T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup throws IllegalStateException naming the field if the id is absent. The
    // AsType form also throws if the view is of another class, so a layout mismatch fails here
    // rather than later.
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.viewPager = finder.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", AutoScrollLoopViewPager.class);
    target.imagePageView = finder.findRequiredViewAsType(source, R.id.page_num, "field 'imagePageView'", ImagePageView.class);
    target.bottomArea = finder.findRequiredView(source, R.id.linear_bottom, "field 'bottomArea'");
    target.newTip = finder.findRequiredView(source, R.id.new_tip, "field 'newTip'");
    target.subContainer = finder.findRequiredView(source, R.id.sub_container, "field 'subContainer'");
    target.touchControlView = finder.findRequiredViewAsType(source, R.id.top_touch_area, "field 'touchControlView'", TouchControlView.class);
    target.topArea = finder.findRequiredView(source, R.id.top_area, "field 'topArea'");
    target.statusBar = finder.findRequiredView(source, R.id.view_status, "field 'statusBar'");
    target.statusBarInner = finder.findRequiredView(source, R.id.view_status2, "field 'statusBarInner'");
    target.nestedScrollView = finder.findRequiredViewAsType(source, R.id.scroll_layout, "field 'nestedScrollView'", FacewinNestedScrollView.class);
    target.textTip = finder.findRequiredView(source, R.id.text_tip, "field 'textTip'");
    View view;
    // Because this lookup is method-only, its description names just setting, and that text
    // appears in the exception if the id is missing.
    view = finder.findRequiredView(source, R.id.setting, "method 'setting'");
    settingBtn = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setting();
      }
    });
    // Array position follows argument order: btn1 lands at index 0 and btn6 at index 5. All six
    // are required lookups, so none of the entries is null.
    target.btnViews = Utils.arrayOf(
        finder.findRequiredView(source, R.id.btn1, "field 'btnViews'"), 
        finder.findRequiredView(source, R.id.btn2, "field 'btnViews'"), 
        finder.findRequiredView(source, R.id.btn3, "field 'btnViews'"), 
        finder.findRequiredView(source, R.id.btn4, "field 'btnViews'"), 
        finder.findRequiredView(source, R.id.btn5, "field 'btnViews'"), 
        finder.findRequiredView(source, R.id.btn6, "field 'btnViews'"));
  }

  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.swipeRefreshLayout = null;
    target.viewPager = null;
    target.imagePageView = null;
    target.bottomArea = null;
    target.newTip = null;
    target.subContainer = null;
    target.touchControlView = null;
    target.topArea = null;
    target.statusBar = null;
    target.statusBarInner = null;
    target.nestedScrollView = null;
    target.textTip = null;
    target.btnViews = null;

    // Removing the listener releases the anonymous object that holds target.
    settingBtn.setOnClickListener(null);
    settingBtn = null;

    this.target = null;
  }
}
