/*
 * Shows the home screen: a looping image carousel, a grid of up to six function buttons and, below
 * them, a child AdNewsFragment that the scroll view snaps onto. The page data comes from the
 * "data" argument set by newInstance. It is replaced from ResponseCache when a HomeDataLoader run
 * reports that a reload is needed. onViewCreated sizes the header from the screen, wires the
 * scroll, touch and pull-to-refresh listeners, then calls setupCarousel, setupButtons and
 * setupSubContainer; rebuildViews repeats those three after a reload. Loader results arrive
 * through syncListener and are posted to a view, so the UI work runs only while the view exists.
 */
package com.velderex.facewin.fragments;

import android.animation.Animator;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.MainPagerAdapter;
import com.velderex.facewin.datas.ButtonItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.BtnObject;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.datas.responses.HomePageResponse;
import com.velderex.facewin.util.ImageUtils;
import com.velderex.facewin.repository.AppSettings;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.CarouselNavigator;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.repository.VersionManager;
import com.velderex.facewin.tasks.HomeDataLoader;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.AnimatorEndListener;
import com.velderex.facewin.views.AutoScrollLoopViewPager;
import com.velderex.facewin.views.FacewinNestedScrollView;
import com.velderex.facewin.views.ImagePageView;
import com.velderex.facewin.views.TouchControlView;
import com.velderex.mdlfresco.views.MDLCycleDraweeView;

import java.util.ArrayList;
import java.util.TimerTask;

public class MainFragment extends BaseFragment {

    /**
     * The page travels in the arguments bundle under "data". onViewCreated reads it back and
     * reloadHomePage overwrites it, so a recreated view shows the latest page.
     */
    public static MainFragment newInstance(HomePageResponse homePage) {
        MainFragment fragment = new MainFragment();
        Bundle args = new Bundle();
        args.putParcelable("data", homePage);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Six button slots that setupButtons fills in order from the page's button list; any slot
     * beyond the list's size is hidden.
     */
    @BindViews({R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6})
    View[] btnViews;
    @BindView(R.id.linear_bottom) View bottomArea;
    @BindView(R.id.scroll_layout) FacewinNestedScrollView nestedScrollView;
    @BindView(R.id.page_num) ImagePageView imagePageView;
    @BindView(R.id.view_status) View statusBar;
    @BindView(R.id.view_status2) View statusBarInner;
    @BindView(R.id.top_area) View topArea;
    @BindView(R.id.viewpager) AutoScrollLoopViewPager viewPager;
    @BindView(R.id.top_touch_area) TouchControlView touchControlView;
    @BindView(R.id.text_tip) View textTip;
    @BindView(R.id.new_tip) View newTip;
    @BindView(R.id.refresh_layout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.sub_container) View subContainer;

    /**
     * Rebuilt by setupButtons. Index i matches btnViews[i] and the IndexSet tag stored on that
     * view, which onButtonClicked uses to look the item up.
     */
    ArrayList<ButtonItem> buttonItems;
    /**
     * Decides which button ids still show the new badge; it is recreated whenever the page is
     * reloaded.
     */
    NoticeManager newButtonStore;
    HomePageResponse homePage;
    /**
     * The loader this fragment listens to; syncListener clears it when a run finishes.
     */
    HomeDataLoader syncTask;
    /**
     * Set from the loader result. If the view is gone when the result arrives, this stays true and
     * onViewCreated reads the cached page instead of the argument.
     */
    boolean reloadPending = false;

    AdNewsFragment adNewsFragment;

    /**
     * Scroll offset at which the news section fills the screen: the image height plus the panel
     * height, minus the status bar height.
     */
    int maxScroll = 0;
    /**
     * A quarter of maxScroll. Below it the tip fades, above it the status bar darkens, and it also
     * sets the snap boundary.
     */
    int scrollThreshold = 0;
    /**
     * Screen height minus status bar height; the news container takes this height unless there is
     * no home ad.
     */
    int subContainerHeight = 0;

    /**
     * Created in onViewCreated, so the setup methods and click handlers that use it must run after
     * that.
     */
    CarouselNavigator homeActionHandler;

    /**
     * Posts to bottomArea so dismissLoadingDialog runs through the view's queue; once the view is gone
     * nothing runs.
     */
    Runnable refreshCallback = new Runnable() {

        @Override
        public void run() {
            if (bottomArea != null) {
                bottomArea.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissLoadingDialog();
                    }
                });
            }
        }
    };

    /**
     * Together with tipFallListener, this bounces the tip between translationY 8 and -8 by
     * chaining one animation onto the next. The loop stops once the tip is unbound or no longer
     * visible.
     */
    AnimatorEndListener tipRiseListener = new AnimatorEndListener() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (textTip != null && textTip.getVisibility() == View.VISIBLE) {
                textTip.animate().translationY(8).setListener(tipFallListener);
            }
        }
    };
    AnimatorEndListener tipFallListener = new AnimatorEndListener() {

        @Override
        public void onAnimationEnd(Animator animation) {
            super.onAnimationEnd(animation);
            if (textTip != null && textTip.getVisibility() == View.VISIBLE) {
                textTip.animate().translationY(-8).setListener(tipRiseListener);
            }
        }
    };
    
    /**
     * Called by HomeDataLoader when a run ends; reload tells whether new page data was stored. The
     * listener detaches itself from the task first, so a finished task no longer holds this
     * fragment's callback.
     */
    HomeDataLoader.LoadCallback syncListener = new HomeDataLoader.LoadCallback() {

        @Override
        public void onLoaded(boolean reload) {
            reloadPending = reload;
            if (syncTask != null) {
                syncTask.setCallback(null);
                syncTask = null;
            }

            if (bottomArea != null) {
                bottomArea.post(new Runnable() {
                    @Override
                    public void run() {
                        // Without a view, onViewCreated picks up the pending reload instead.
                        if (!isRemoving() && getView() != null) {
                            dismissLoadingDialog();

                            // Order matters: reloadHomePage must refresh homePage and
                            // newButtonStore before rebuildViews reads them further down.
                            if (reloadPending) {
                                reloadHomePage();
                            }

                            if (swipeRefreshLayout!=null) {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            if (reloadPending) {
                                rebuildViews();
                                reloadPending = false;
                            }
                        }
                    }
                });
            }
        }
    };

    /**
     * Reattaches to a load that is already running, so its completion still reaches syncListener.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        syncTask = HomeDataLoader.peekInstance();
        if (syncTask != null && syncTask.isStarted()) {
            syncTask.setCallback(syncListener);
        }
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main,container,false);
    }

    /**
     * Refreshes the new-version badge on every resume. It starts an automatic refresh only when no
     * load is running and HomeDataLoader reports that the last load has expired.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (VersionManager.hasNewVersion(getContext())) {
            newTip.setVisibility(View.VISIBLE);
        } else {
            newTip.setVisibility(View.INVISIBLE);
        }

        syncTask = HomeDataLoader.peekInstance();
        if ((syncTask==null || !syncTask.isStarted()) && HomeDataLoader.isLoadTimeExpired()) {
            // Posted to the view's queue. The null check covers the layout being unbound before
            // the task runs.
            swipeRefreshLayout.post(new TimerTask() {
                @Override
                public void run() {
                    if (null!=swipeRefreshLayout) {
                        swipeRefreshLayout.setRefreshing(true);
                        startRefresh();
                    }
                }
            });
        }
    }

    /**
     * Removes the scroll view's listeners before the base class tears the view down, so the scroll
     * view no longer calls back into this fragment.
     */
    @Override
    public void onDestroyView() {
        dismissLoadingDialog();

        if (nestedScrollView != null) {
            nestedScrollView.setOnTouchStateChangeListener(null);
            nestedScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)null);
        }

        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // Read again on every view creation. The branch below replaces it with the cached page if
        // a reload arrived while there was no view.
        homePage = getArguments().getParcelable("data");
        newButtonStore = new NoticeManager(getContext());
        homeActionHandler = new CarouselNavigator(this,"Home");

        if (reloadPending) {
            homePage = ResponseCache.getMainPage(getContext());

            getArguments().putParcelable("data",homePage);
            reloadPending = false;
        } else if (syncTask!=null && syncTask.isStarted()) {
            // A load is still running from onCreate, so a loading dialog stays up until
            // syncListener dismisses it.
            showCancelableLoadingDialog(false);
        }

        int panelHeight = SystemUtils.dpToPx(getContext(),270.0F);

        // The image fills what the 270dp panel leaves of the screen height, capped at 300/375 of
        // the screen width. Example: a 1080x1920 screen at density 3 gives 1920 - 810 = 1110,
        // which is capped to 1080*300/375 = 864.
        int imageHeight = screenSize.y - panelHeight;
        
        int maxImageHeight = screenSize.x * 300 / 375;
        
        if (imageHeight > maxImageHeight) {
            imageHeight = maxImageHeight;
        }
        
        viewPager.requestLayout();
        
        int statusHeight = 0;

        // Below Lollipop the status height stays 0, so the inner status view collapses and
        // maxScroll is not reduced.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            statusHeight = SystemUtils.getStatusBarHeight();
        }

        ViewGroup.LayoutParams statusLayout = statusBarInner.getLayoutParams();
        statusLayout.height = statusHeight;

        // Continuing the example with a 72px status bar: maxScroll = 864 + 810 - 72 = 1602 and
        // subContainerHeight = 1920 - 72 = 1848.
        maxScroll = imageHeight + panelHeight - statusHeight;
        subContainerHeight = screenSize.y - statusHeight;

        ViewGroup.LayoutParams imageLayout = topArea.getLayoutParams();
        imageLayout.height = imageHeight;

        // Touches on the overlay are forwarded to the carousel by default, with any exception
        // printed. Vertical gestures are not forwarded.
        touchControlView.setOnTouchEventDispatchListener(new TouchControlView.OnTouchEventDispatchListener() {

            @Override
            public void onTouchDefault(MotionEvent ev) {
                try {
                    viewPager.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onTouchVertical(MotionEvent ev) {
            }
        });

        RelativeLayout.LayoutParams pageNumLayout = (RelativeLayout.LayoutParams)imagePageView.getLayoutParams();
        // Places the page indicator 16dp above the bottom edge of the image area.
        pageNumLayout.topMargin = imageHeight- SystemUtils.dpToPx(getContext(),16.0F);

        // Header bar height plus status bar height; the refresh spinner starts and ends at this
        // offset, below the header.
        final int offset = getResources().getDimensionPixelSize(R.dimen.header_bar_height) + statusHeight;

        swipeRefreshLayout.setProgressViewEndTarget(true,offset);
        swipeRefreshLayout.setProgressViewOffset(true,0,offset);
        swipeRefreshLayout.setSize(SwipeRefreshLayout.LARGE);
        swipeRefreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.c_faa7a6));
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                startRefresh();
            }
        });

        scrollThreshold = maxScroll / 4;

        // Fades the tip and darkens the status bar while the news section scrolls in
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {

            // Base status bar alpha. The scroll listener adds up to 230 more, which reaches 255 at
            // maxScroll.
            final int startAlpha = 25;

            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                float alpha;
                int statusAlpha = startAlpha;

                // Example with maxScroll 1602 and a threshold of 400: alphaStep = 230/1202 ≈
                // 0.191. At scrollY 200 the tip alpha is 0.5. At scrollY 1000 the tip is hidden
                // and statusAlpha = 25 + (int)(0.191*600) = 139.
                float alphaStep = (float)230/(maxScroll-scrollThreshold);

                if (scrollY > scrollThreshold) {
                    alpha = 0;
                    statusAlpha += (int)(alphaStep * (scrollY - scrollThreshold));
                } else {
                    alpha = (1f * scrollY) / scrollThreshold;
                    alpha = 1 - alpha;
                }

                if (null!=textTip) {
                    textTip.setAlpha(alpha);
                }

                if (null!=statusBar) {
                    statusBar.setBackgroundColor(Color.argb(statusAlpha, 0, 0, 0));
                }

                // The news list handles its own scrolling only once the section is fully scrolled
                // in. Below maxScroll it stays disabled so the outer view does the scrolling.
                if (null!=adNewsFragment) {
                    if (scrollY < maxScroll) {
                        adNewsFragment.setScrollListenerEnabled(false);
                    } else {
                        adNewsFragment.setScrollListenerEnabled(true);
                    }

                    // The header alpha rises linearly from 0 at two thirds of maxScroll to 1 at
                    // maxScroll. With maxScroll 1602, threshold is 1068 and range is 534, so
                    // scrollY 1335 gives 0.5.
                    float offset = 0;
                    int threshold = maxScroll*2/3;
                    int range = maxScroll/3;

                    if (scrollY > threshold) {
                        offset = (1f/range) * (scrollY - threshold);
                    }

                    adNewsFragment.setHeaderAlpha(offset);
                }

                // The carousel auto-scrolls only while the page sits at the very top.
                if (null != viewPager) {
                    if (scrollY > 0) {
                        viewPager.stopAutoScroll();
                    } else {
                        viewPager.startAutoScroll();
                    }
                }
            }
        });

        // On touch down, disables the news list's scrolling unless the section is fully shown. On
        // release, snapScroll settles the position.
        nestedScrollView.setOnTouchStateChangeListener(new FacewinNestedScrollView.TouchStateListener() {
            @Override
            public void onTouchDown() {
                if (nestedScrollView != null) {
                    int scrollY = nestedScrollView.getScrollY();

                    if (scrollY < maxScroll && null!=adNewsFragment) {
                        adNewsFragment.setScrollListenerEnabled(false);
                    }
                }
            }

            @Override
            public void onTouchUp() {
                snapScroll();
            }
        });
        
        // Runs after homeActionHandler and newButtonStore exist, because the setup methods use
        // both.
        setupCarousel();
        setupButtons();
        setupSubContainer(false);

        Analytics.trackEvent(getContext(), "index");
    }

    // Snaps the scroll position either back to the top or onto the news section
    protected void snapScroll() {
        // Positions of exactly 0 or maxScroll are left alone. While isScrolling() is true, the
        // boundary is maxScroll - scrollThreshold; otherwise it is scrollThreshold. Example with
        // maxScroll 1602: a view still scrolling at 1150 returns to the top (1150 is below 1202),
        // and a view at rest at 450 snaps in (450 is above 400).
        if (nestedScrollView != null) {
            final int scrollY = nestedScrollView.getScrollY();

            if (scrollY != 0 && scrollY != maxScroll) {
                if (nestedScrollView.isScrolling()) {
                    nestedScrollView.requestFocusFromTouch();
                    if (scrollY < maxScroll - scrollThreshold) {
                        // Each scroll is posted and rechecks the field, because the view may be
                        // unbound before the message runs.
                        nestedScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (nestedScrollView != null) {
                                    nestedScrollView.smoothScrollToUnlocked(0);
                                }
                            }
                        });
                    } else {
                        nestedScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (nestedScrollView != null) {
                                    nestedScrollView.smoothScrollToLocked(maxScroll);
                                }
                            }
                        });
                    }
                } else {
                    if (scrollY < scrollThreshold) {
                        nestedScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (nestedScrollView != null) {
                                    nestedScrollView.smoothScrollToUnlocked(0);
                                }
                            }
                        });
                    } else {
                        nestedScrollView.post(new Runnable() {

                            @Override
                            public void run() {
                                if (nestedScrollView != null) {
                                    nestedScrollView.smoothScrollToLocked(maxScroll);
                                }

                                // Only this at-rest branch records the tip as shown. Once the flag
                                // is saved, setupSubContainer keeps the tip hidden on later
                                // builds.
                                if (null!=textTip) {
                                    textTip.setVisibility(View.INVISIBLE);
                                }

                                AppSettings.markHomeAdTipShown(getContext());
                            }

                        });
                    }
                }
            }
        }
    }

    /**
     * While a load is running, the request is ignored and the spinner is cleared. Otherwise it
     * takes the shared loader from getInstance, attaches syncListener and starts the loader unless
     * it has already started; a start exception is printed.
     */
    protected void startRefresh() {
        if (syncTask!=null && syncTask.isStarted()) {
            if (null!=swipeRefreshLayout) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else {
            syncTask = HomeDataLoader.getInstance(getContext());
            syncTask.setCallback(syncListener);

            if (!syncTask.isStarted()) {
                try {
                    syncTask.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    protected void reloadHomePage() {
        // Does nothing when getContext() returns null. The argument is replaced too, so a recreated view
        // starts from this page.
        if (getContext()!=null) {
            homePage = ResponseCache.getMainPage(getContext());
            newButtonStore = new NoticeManager(getContext());

            getArguments().putParcelable("data",homePage);
        }
    }

    /**
     * Repeats the setup done in onViewCreated, but passes true to setupSubContainer, which
     * forwards it to an existing AdNewsFragment's onVisibilityChanged.
     */
    protected void rebuildViews() {
        setupCarousel();
        setupButtons();
        setupSubContainer(true);
    }
    
    /**
     * The news container gets zero height when ResponseCache reports no home ad, and
     * subContainerHeight otherwise. The tip shows only when there is an ad and it has not yet been
     * marked as shown.
     */
    protected void setupSubContainer(boolean createNew) {
        if (null!=subContainer) {
            if (ResponseCache.hasNoHomeAd()) {
                subContainer.getLayoutParams().height = 0;
            } else {
                subContainer.getLayoutParams().height = subContainerHeight;
            }

            if (ResponseCache.hasNoHomeAd() || AppSettings.hasShownHomeAdTip(getContext())) {
                textTip.setVisibility(View.INVISIBLE);
            } else {
                textTip.setVisibility(View.VISIBLE);
                // The tip starts at -4 and animates to 8, after which tipRiseListener continues
                // the bounce.
                textTip.setTranslationY(-4);
                textTip.animate().translationY(8).setListener(tipRiseListener);
            }

            // The child fragment is created once and kept; each later call only updates its
            // navigator and listener.
            if (adNewsFragment == null) {
                adNewsFragment = new AdNewsFragment();
            } else {
                adNewsFragment.onVisibilityChanged(createNew);
            }
            adNewsFragment.setNewsNavigator(homeActionHandler);
            // The news fragment's home action scrolls the outer view back to the top.
            adNewsFragment.setListener(new AdNewsFragment.HomeListener() {
                @Override
                public void onHome() {
                    if (nestedScrollView != null) {
                        nestedScrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                if (nestedScrollView != null) {
                                    nestedScrollView.smoothScrollToUnlocked(0);
                                }
                            }
                        });
                    }
                }
            });

            // Added to sub_container only if not yet added. commitAllowingStateLoss lets this
            // commit run even after the state has been saved.
            if (!adNewsFragment.isAdded()) getChildFragmentManager().beginTransaction().add(R.id.sub_container, adNewsFragment).commitAllowingStateLoss();
        }
    }
    
    /**
     * Does nothing unless the page has a carousel list and the pager is bound. The adapter and the
     * click handler share the one copied list, so an index from a tag refers to the list the
     * adapter was built with.
     */
    protected void setupCarousel() {
        if (homePage != null && homePage.getObj()!=null && homePage.getObj().getCarousel() != null) {
            if (viewPager!=null) {
                final ArrayList<CarouselObject> carouselList = new ArrayList<>(homePage.getObj().getCarousel());

                MainPagerAdapter pagerAdapter = new MainPagerAdapter(getContext(), carouselList);

                pagerAdapter.setClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        Object originTag = v.getTag();
                        if (originTag != null) {
                            IndexSet tag = (IndexSet) originTag;
                            // Only tags whose first value is 0 are handled; second is used as the
                            // index into carouselList.
                            if (tag.first == 0) {
                                CarouselObject carousel = carouselList.get(tag.second);

                                // Passes refreshCallback, whose run dismisses the loading dialog
                                // while the view exists.
                                homeActionHandler.handleCarouselClick(carousel,refreshCallback);
                                Analytics.trackEvent(getContext(), "index_turnone");
                            }
                        }
                    }
                });

                viewPager.setAdapter(pagerAdapter);
                imagePageView.setPageCount(pagerAdapter.getCount());

                viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                    @Override
                    public void onPageSelected(int position) {
                        super.onPageSelected(position);

                        if (imagePageView != null) {
                            imagePageView.setCurrent(position);
                        }
                    }
                });

                // Resets both the pager and the indicator to the first page, since each call
                // installs a new adapter.
                viewPager.setCurrentItem(0);
                imagePageView.setCurrent(0);
            }
        }
    }
    
    /**
     * Wraps each button from the page in a ButtonItem, setting the badge when newButtonStore says
     * the id still has a notice; an id of 0 never gets a badge. Slots are then filled in order, so
     * with four buttons the slots at index 4 and 5 become INVISIBLE and keep their space in the
     * grid.
     */
    protected void setupButtons() {
        buttonItems = new ArrayList<>();
        
        ArrayList<BtnObject> buttonList = new ArrayList<>();
        if (homePage.getObj()!=null && homePage.getObj().getButtons() != null) {
            buttonList.addAll(homePage.getObj().getButtons());
        }

        for (int i=0; i<buttonList.size(); i++) {
            BtnObject btn = buttonList.get(i);
            ButtonItem btnItem = new ButtonItem(btn);

            if (newButtonStore!=null && 0l!=btn.getId()) {
                btnItem.showNotice = newButtonStore.shouldShowNotice(btn.getId());
            }

            buttonItems.add(btnItem);
        }
        
        for (int i=0; i<btnViews.length; i++) {
            View btnView = btnViews[i];
            
            if (i<buttonItems.size()) {
                ButtonItem btnItem = buttonItems.get(i);
                MDLCycleDraweeView imgIcon = (MDLCycleDraweeView) btnView.findViewById(R.id.image);
                TextView textName = (TextView) btnView.findViewById(R.id.text_name);
                View viewNew = btnView.findViewById(R.id.image_new);
                // The button type picks the fallback image shown when loading the cover fails;
                // unknown types only show the placeholder.
                switch (btnItem.button.getButtonType()) {
                    case 1:
                        imgIcon.setFailDrawable(ImageUtils.wrapDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.default_btn_star),true));
                        break;
                    case 2:
                        imgIcon.setFailDrawable(ImageUtils.wrapDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.default_btn_part),true));
                        break;
                    case 3:
                        imgIcon.setFailDrawable(ImageUtils.wrapDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.default_btn_hair),true));
                        break;
                    case 4:
                        imgIcon.setFailDrawable(ImageUtils.wrapDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.default_btn_style),true));
                        break;
                    case 5:
                        imgIcon.setFailDrawable(ImageUtils.wrapDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.default_btn_kids),true));
                        break;
                    case 6:
                        imgIcon.setFailDrawable(ImageUtils.wrapDrawable(ContextCompat.getDrawable(getContext(), R.mipmap.default_btn_welfare),true));
                        break;
                    default:
                        imgIcon.showPlaceholder();
                        break;
                }

                btnView.setVisibility(View.VISIBLE);
                viewNew.setVisibility(btnItem.showNotice? View.VISIBLE : View.INVISIBLE);
                textName.setText(btnItem.button.getTitle());
                // Images are resized to a third of the screen width, for example 360x360 on a
                // 1080-wide screen.
                imgIcon.setResizeSize(screenSize.x / 3,screenSize.x / 3);
                imgIcon.setAutoPlay(true);
                
                // The tag (0, i) ties the view to buttonItems[i]; the click handler reads it back
                // instead of capturing i.
                btnView.setTag(new IndexSet(0, i));
                btnView.setOnClickListener(new DebouncingOnClickListener() {
                    @Override
                    public void doClick(View v) {
                        Object originTag = v.getTag();
                        if (null!=originTag) {
                            IndexSet tag = (IndexSet) originTag;
                            onButtonClicked(tag.second);
                        }
                    }
                });

                PicObject pic = btnItem.button.getCover();
                if (null!=pic) {
                    imgIcon.setImageUrl(pic.getUrl());
                }
            } else {
                btnView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Acts only while resumed. It adds SettingFragment over the home screen with back-stack name
     * "Home".
     */
    @OnClick(R.id.setting)
    void setting() {
        if (isResumed()) {
            getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left, R.anim.move_out_right)
                    .add(R.id.container, SettingFragment.newInstance(AppSettings.getSetting(getContext()))).addToBackStack("Home").commit();

            Analytics.trackEvent(getContext(), "index_install");
        }
    }

    /**
     * Ignored unless the fragment is resumed and index is within buttonItems. A nonzero id's
     * notice is marked read before navigating. Each of types 1 to 5 logs its own analytics event;
     * type 6 opens the button's URL without one.
     */
    protected void onButtonClicked(int index) {
        if (isResumed() && buttonItems != null && index < buttonItems.size()) {
            BtnObject button = buttonItems.get(index).button;
            int type = button.getButtonType();

            if (0!=button.getId() && null!=newButtonStore) {
                newButtonStore.markNoticeRead(button.getId());
            }

            switch (type) {
                case 1:
                    homeActionHandler.openSelectMan();
                    Analytics.trackEvent(getContext(), "index_changeman");
                    break;
                case 2:
                    // Replaces the home screen rather than adding over it as the settings page
                    // does; the "Home" back-stack entry returns here.
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up,R.anim.slide_in_down, R.anim.move_out_down)
                            .replace(R.id.container, SelectPicFragment.newInstanceForChangeType(2, 0l), "GalleryForUploadPic").addToBackStack("Home").commit();
                    Analytics.trackEvent(getContext(), "index_changefacial");
                    break;
                case 3:
                    homeActionHandler.pickPicForHair(0,null);
                    Analytics.trackEvent(getContext(), "index_changehair");
                    break;
                case 4:
                    homeActionHandler.pickPicForStyle(0,null);
                    Analytics.trackEvent(getContext(), "index_changestyle");
                    break;
                case 5:
                    SelectManForKidsFragment kidsPickFragment = SelectManForKidsFragment.newKidsInstance(ResponseCache.getKidsPage(getContext()));
                    getFragmentManager().beginTransaction().setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left,R.anim.slide_in_left, R.anim.move_out_right)
                            .replace(R.id.container, kidsPickFragment, "GalleryForUploadPic").addToBackStack("Home").commit();
                    Analytics.trackEvent(getContext(), "index_haveababy");
                    break;
                case 6:
                    String url = button.getUrl();
                    homeActionHandler.openUrl(url);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected String getPageName() {
        return "Main";
    }
}
