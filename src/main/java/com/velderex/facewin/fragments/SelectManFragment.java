/*
 * Shows a vertical star list and a horizontal strip of letters that is kept in step with it. The
 * rows come from a data source built in initAdapters. The list's scroll listener moves the
 * floating header bar and the letter strip along with the type 3 row, whose adapter position marks
 * where the lettered rows begin. It also picks the letter to highlight from the visible type 4
 * rows. Tapping a letter scrolls the list to that letter's section. Two touch overlay views
 * forward gestures to the list or the strip, and the scroll indices are kept so the layout comes
 * back where it was.
 */
package com.velderex.facewin.fragments;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.internal.DebouncingOnClickListener;

import com.velderex.facewin.R;
import com.velderex.facewin.adapters.KidsPageSource;
import com.velderex.facewin.adapters.SelectManLetterListAdapter;
import com.velderex.facewin.adapters.SelectManListAdapter;
import com.velderex.facewin.adapters.StarPageAdapter;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.StarItemBase;
import com.velderex.facewin.datas.models.StarObject;
import com.velderex.facewin.datas.responses.StarPageResponse;
import com.velderex.facewin.repository.Analytics;
import com.velderex.facewin.repository.NoticeManager;
import com.velderex.facewin.repository.ResponseCache;
import com.velderex.facewin.util.SystemUtils;
import com.velderex.facewin.views.SmoothScrollLinearLayoutManager;
import com.velderex.facewin.views.TouchControlView;

import java.util.ArrayList;

public class SelectManFragment extends BaseFragment {

    @BindView(R.id.header_bar)
    View headerBar;


    @BindView(R.id.touch_view)
    TouchControlView touchControlView;

    @BindView(R.id.touch_view2)
    TouchControlView touchControlView2;

    @BindView(R.id.linear_letters)
    View lettersArea;

    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;

    @BindView(R.id.recyclerview_letter)
    RecyclerView recyclerViewLetter;

    // 存储一切 Item 的初始下标
    int allItemBeginIndex = 0;

    // 标记依次可见的首位 Index 和末尾 Index
    int markFirstVisibleItem = 0;
    /**
     * Holds findFirstCompletelyVisibleItemPosition from the last scroll, next to the first partly
     * visible position in the field above; with allItemBeginIndex they decide on view creation
     * whether the header bar or the letter strip is shown.
     */
    int markLastVisibleItem = 0;
    /**
     * Top inset for placing the header bar and letter strip: the status bar height from Lollipop
     * on, 0 before.
     */
    int statusBarHeight = 0;;

    // 上次选中字母的View的下标, 字母列表已显示的Item对应字母的最后一个图片的View的下标
    int lastLetterItemSelected = 0;
    /**
     * Last list position given to updateLetterForPosition, used to skip repeat calls for the same
     * row; lastLetterItemSelected above is the highlighted strip index and must stay a valid
     * letter index because selectLetter clears its flag.
     */
    int lastLetterListVisibleItem = 0;

    ScrollSyncListener scrollListener;
    SmoothScrollLinearLayoutManager mainLayoutManager;
    SmoothScrollLinearLayoutManager letterLayoutManager;
    protected SelectManListAdapter listAdapter;
    SelectManLetterListAdapter letterAdapter;
    /**
     * A StarPageAdapter here or a KidsPageData in the kids subclass; supplies the rows, the parent
     * and recommend lists and the two letter-to-index maps.
     */
    protected KidsPageSource dataSource;
    /**
     * Created in onViewCreated before initAdapters so the data source receives it; item clicks
     * mark notices read through it.
     */
    protected NoticeManager tracker;

    //item header 被附加
    View attachedItemView;

    /**
     * Returns null when ResponseCache rejects the response, so callers must check before adding
     * the fragment.
     */
    public static SelectManFragment newInstance(StarPageResponse response) {

        SelectManFragment fragment = null;
        if(!ResponseCache.isValidStarPage(response)) {
            return fragment;
        }

        fragment = new SelectManFragment();

        Bundle bundle = new Bundle();
        bundle.putParcelable("data", response);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    protected View createFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_select_man, container, false);
    }

    @Override
    public void onDestroyView() {

        // Removes both list listeners so they no longer reach this fragment once its view is gone.
        if(recyclerView!=null) {
            recyclerView.removeOnScrollListener(scrollListener);
            recyclerView.removeOnChildAttachStateChangeListener(itemAttachListener);
        }

        super.onDestroyView();
    }

    @Override
    public void onSaveInstanceState(Bundle outStates) {
        super.onSaveInstanceState( outStates);
        // These five indices let onViewCreated rebuild the header bar and letter strip positions
        // and the letter highlight when the view is recreated.
        outStates.putInt("allItemBeginIndex", allItemBeginIndex);
        outStates.putInt("markFirstVisibleItem", markFirstVisibleItem);
        outStates.putInt("markLastVisibleItem", markLastVisibleItem);
        outStates.putInt("lastLetterItemSelected", lastLetterItemSelected);
        outStates.putInt("lastLetterListVisibleItem", lastLetterListVisibleItem);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        // Before Lollipop this stays 0 and the status bar height is subtracted from window
        // coordinates in updateHeaderPosition instead.
        statusBarHeight = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? SystemUtils.getStatusBarHeight() : 0;

        if(savedInstanceState!=null) {
            allItemBeginIndex = savedInstanceState.getInt("allItemBeginIndex", 0);
            markFirstVisibleItem = savedInstanceState.getInt("markFirstVisibleItem", 0);
            markLastVisibleItem = savedInstanceState.getInt("markLastVisibleItem", 0);
            lastLetterItemSelected = savedInstanceState.getInt("lastLetterItemSelected", 0);
            lastLetterListVisibleItem = savedInstanceState.getInt("lastLetterListVisibleItem", 0);
        }
        tracker = new NoticeManager(getContext());
        // Subclasses replace initAdapters; everything below reads dataSource and listAdapter, so
        // it must set both.
        initAdapters();


        // Setting a click listener, even an empty one, makes the letter area and header bar
        // clickable, so they consume taps instead of letting them reach the list behind.
        lettersArea.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {

            }
        });

        headerBar.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {

            }
        });


        // Starts with syncing on, so scrolling by hand updates the highlighted letter.
        scrollListener = new ScrollSyncListener(true);
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnChildAttachStateChangeListener(itemAttachListener);


        letterLayoutManager = new SmoothScrollLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        letterLayoutManager.setStartOffset(SystemUtils.dpToPx(getContext(), 100.0F));
        letterLayoutManager.setSpeedFactor(200.0F);
        recyclerViewLetter.setLayoutManager(letterLayoutManager);

        letterAdapter = new SelectManLetterListAdapter(getContext(), dataSource.getCharacterTags());
        letterAdapter.setClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {

                // Each letter chip is tagged with an IndexSet; first 0 marks a letter and second
                // is its index in the strip.
                IndexSet set = (IndexSet)view.getTag();
                if(set!=null) {
                    if(set.first == 0) {

                        String message = letterAdapter.getItems().get(set.second).message;

                        // The letter text must be in both maps: parentIndexMap gives the list
                        // position to scroll to, recommendIndexMap the strip index to highlight; a
                        // letter missing from either is ignored.
                        Integer listPosition =  dataSource.getParentIndexMap().get(message);
                        Integer letterIndex =  dataSource.getRecommendIndexMap().get(message);

                        if(listPosition!=null && letterIndex!=null && recyclerView!=null) {

                            // selectLetter clears the flag at the old lastLetterItemSelected, so
                            // the field is updated only afterwards; syncing is paused so the
                            // smooth scroll doesn't move the highlight row by row, and it comes
                            // back on when scrolling goes idle.
                            selectLetter(letterIndex);
                            scrollListener.setAutoScrollEnabled(false);
                            mainLayoutManager.scrollSmoothly(recyclerView, listPosition);

                            lastLetterItemSelected =  letterIndex;
                        }

                    }
                }
            }
        });
        recyclerViewLetter.setItemAnimator(null);
        recyclerViewLetter.setAdapter(letterAdapter);


        // scroll
        mainLayoutManager = new SmoothScrollLinearLayoutManager(getContext());
        mainLayoutManager.setEndOffset(SystemUtils.dpToPx(getContext(), 64.0F));
        recyclerView.setLayoutManager(mainLayoutManager);


        listAdapter.setClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {

                // Taps arriving while the fragment is not resumed are dropped, so no page is
                // pushed from a paused fragment.
                if (!isResumed()) {
                    return;
                }
                IndexSet set = (IndexSet) v.getTag();
                handleItemClick(set);
            }
        });

        recyclerView.setAdapter(listAdapter);

        touchControlView2.setOnTouchEventDispatchListener(new TouchControlView.OnTouchEventDispatchListener() {


            @Override
            public void onTouchDefault(MotionEvent ev) {
            }

            @Override
            public void onTouchVertical(MotionEvent ev) {
                // While the type 3 row is attached and below the list top, the event is shifted
                // down by that row's top before going to the list; exceptions from the forwarded
                // dispatch are caught and printed so the overlay keeps running.
                if(attachedItemView!=null && attachedItemView.getTop()>0) {
                    ev.offsetLocation(0.0f, attachedItemView.getTop());
                }
                try {
                    recyclerView.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

        touchControlView.setOnTouchEventDispatchListener(new TouchControlView.OnTouchEventDispatchListener() {

            @Override
            public void onTouchDefault(MotionEvent ev) {
                // On this overlay, non-vertical touches go to the letter strip and vertical ones
                // go to the main list with the same shift as above.
                try {
                    recyclerViewLetter.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onTouchVertical(MotionEvent ev) {
                if(attachedItemView!=null && attachedItemView.getTop()>0) {
                    ev.offsetLocation(0.0f, attachedItemView.getTop());
                }
                try {
                    recyclerView.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });


        // select first letter when onFirstTime entering
        selectLetter(lastLetterItemSelected);

        // 初始化字母列表分割位置, 列表滚动后跳入二级页面然后退回列表请取得上次遗留的字母选中状态和字母分割线位置。
        if (allItemBeginIndex == 0) {
            // With allItemBeginIndex still at its default 0, the strip is parked below the screen
            // and the header bar sits under the status bar.
            lettersArea.setY(screenSize.y);
            headerBar.setY(statusBarHeight);
        } else if (markLastVisibleItem > allItemBeginIndex) {
            // 最后落点是字母列表，显示字母，隐藏 Header
            lettersArea.setY(statusBarHeight);
            // Here the header bar is hidden using a fixed 64dp as its height, whereas the detach
            // listener uses the measured height; if no branch matches, positions stay as laid out
            // until the next scroll.
            headerBar.setY(statusBarHeight - SystemUtils.dpToPx(getContext(), 64.0F));
        } else if (markFirstVisibleItem < allItemBeginIndex) {
            // 最后落点是Header，隐藏字母，显示 Header
            lettersArea.setY(screenSize.y);
            headerBar.setY(statusBarHeight);
        }


        // Subclasses override trackPageView to log their own page event.
        trackPageView();
    }




    protected void trackPageView() {
        Analytics.trackEvent(getContext(), "man_list");
    }


    /**
     * Moves the highlight from lastLetterItemSelected to pos and scrolls the strip there, but does
     * not update lastLetterItemSelected, so callers set it afterwards; both must be valid strip
     * indices, and with pos equal to the old index that item just stays highlighted.
     */
    protected void selectLetter(int pos) {

        if(recyclerViewLetter!=null) {

            letterAdapter.getItems().get(lastLetterItemSelected).success = false;
            letterAdapter.getItems().get(pos).success = true;
            letterAdapter.notifyItemChanged(lastLetterItemSelected);
            letterAdapter.notifyItemChanged(pos);
            letterLayoutManager.scrollSmoothly(recyclerViewLetter, pos);
        }
    }


    /**
     * Maps a list position to its letter; only type 4 rows at or after allItemBeginIndex count,
     * and the position is recorded before that check. Example: allItemBeginIndex 5 and pos 20 as
     * the last row with two stars uses stars[1]; pos 12 uses stars[0]; pos 3 returns unchanged.
     */
    protected void updateLetterForPosition(int pos) {
        if (lastLetterListVisibleItem == pos) {
            return;
        }

        lastLetterListVisibleItem = pos;

        StarItemBase item = listAdapter.getItems().get(pos);



        if(item.viewType == 4) {

            String letter;

            if (pos > allItemBeginIndex) {
                //图片列表部分
                // 如果字母分割线发生过移位，取第二张图片的字母
                if (pos == listAdapter.getItemCount() - 1 && item.stars.length>1) {
                    letter = item.stars[1].getCharacter();
                } else {
                    letter = item.stars[0].getCharacter();
                }
            } else if (pos == allItemBeginIndex) {
                // 字母列表部分
                letter = item.stars[0].getCharacter();
            } else {
                return;
            }

            Integer letterIndex =  dataSource.getRecommendIndexMap().get(letter);

            // Nothing changes if the letter has no strip entry or is already highlighted.
            if(letterIndex!=null && letterIndex!=lastLetterItemSelected && recyclerView!=null) {

                letterAdapter.getItems().get(lastLetterItemSelected).success = false;
                letterAdapter.getItems().get(letterIndex).success = true;
                letterAdapter.notifyItemChanged(letterIndex);
                letterAdapter.notifyItemChanged(lastLetterItemSelected);


                letterLayoutManager.scrollSmoothly(recyclerViewLetter, letterIndex);

                lastLetterItemSelected = letterIndex;

            }
        }
    }



    @Override
    @OnClick(R.id.back_btn)
    public void back() {
        super.back();
    }


    /**
     * Keeps the header bar and letter strip attached to the type 3 row while it is shown: the
     * strip sits at the row's y and the header bar just above it. Example: inset 72, header 168,
     * row y 200 puts the header at 32 and the strip at 200; row y 500 puts them at 72 and 500.
     * Rows above the inset leave both untouched.
     */
    void updateHeaderPosition(){

        // A height of 0 means the row is not laid out yet; the attach listener posts a retry for
        // that case.
        if(attachedItemView!=null && attachedItemView.getHeight()!=0 && headerBar!=null) {

            int[] posAttachedView = new int[2];
            attachedItemView.getLocationInWindow(posAttachedView);

            int statusBarOffset =  Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 0: SystemUtils.getStatusBarHeight();

            int selectedPosY = posAttachedView[1] - statusBarOffset ;

            if (selectedPosY>=statusBarHeight) {
                if (selectedPosY <= statusBarHeight + headerBar.getHeight()) {
                    headerBar.setY(selectedPosY - headerBar.getHeight());
                } else {
                    headerBar.setY(statusBarHeight);
                }
                lettersArea.setY(selectedPosY);
            }
        }

    }

    @Override
    protected String getPageName() {
        return "SelectMan";
    }


    /**
     * Tracks the type 3 row: on attach it stores the row view and its adapter position as
     * allItemBeginIndex; on detach it clears the view and fixes the final layout, since
     * updateHeaderPosition needs the row to place anything.
     */
    RecyclerView.OnChildAttachStateChangeListener itemAttachListener = new RecyclerView.OnChildAttachStateChangeListener() {
        @Override
        public void onChildViewAttachedToWindow(View view) {
            // Header被附上去啦！
            if (recyclerView.getChildViewHolder(view).getItemViewType() == 3) {
                attachedItemView = view;
                allItemBeginIndex = recyclerView.getChildAdapterPosition(view);
                // A newly attached row may not be measured yet, so positioning is posted to run
                // after layout.
                if(attachedItemView.getHeight()==0) {
                    attachedItemView.post(new Runnable() {
                        @Override
                        public void run() {
                            updateHeaderPosition();
                        }
                    });
                }
            }

        }

        @Override
        public void onChildViewDetachedFromWindow(View view) {
            if (recyclerView.getChildViewHolder(view).getItemViewType() == 3) {
                attachedItemView = null;
                // last holds the first completely visible position and first the first partly
                // visible one. Past the type 3 row, the strip is pinned under the inset and the
                // header bar pushed above by its own height. Before it, the strip moves below the
                // screen and the header bar shows.
                int last = mainLayoutManager.findFirstCompletelyVisibleItemPosition();
                int first = mainLayoutManager.findFirstVisibleItemPosition();
                if(last!=-1 && first!=-1) {
                    if (last > allItemBeginIndex) {
                        // 最后落点是字母列表，显示字母，隐藏 Header
                        lettersArea.setY(statusBarHeight);
                        headerBar.setY(statusBarHeight - headerBar.getHeight());
                    } else if (first < allItemBeginIndex) {
                        // 最后落点是Header，隐藏字母，显示 Header
                        lettersArea.setY(screenSize.y);
                        headerBar.setY(statusBarHeight);
                    }
                }
            }
        }
    };


    /**
     * Keeps the header bar, letter strip and highlight in step with the main list;
     * autoScrollEnabled is off while a tapped letter scrolls the list and turns back on at idle.
     */
    class ScrollSyncListener extends RecyclerView.OnScrollListener {

        boolean autoScrollEnabled = true;

        public ScrollSyncListener(boolean autoScrollEnabled) {
            this.autoScrollEnabled = autoScrollEnabled;
        }

        public void setAutoScrollEnabled(boolean autoScrollEnabled) {
            this.autoScrollEnabled = autoScrollEnabled;
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {

            super.onScrollStateChanged(recyclerView, newState);
            if(newState == RecyclerView.SCROLL_STATE_IDLE) {
                autoScrollEnabled = true;
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            // Header positioning runs on every scroll, even while letter syncing is paused.
            updateHeaderPosition();


            // Stored for onSaveInstanceState; -1 from either call means no row is visible and
            // syncing is skipped.
            markFirstVisibleItem = mainLayoutManager.findFirstVisibleItemPosition();
            markLastVisibleItem = mainLayoutManager.findFirstCompletelyVisibleItemPosition();

            if(markLastVisibleItem!=-1 && markFirstVisibleItem!=-1) {

                if (mainLayoutManager != null && autoScrollEnabled) {

                    int begin = markFirstVisibleItem;

                    int end = mainLayoutManager.findLastVisibleItemPosition();

                    ArrayList<StarItemBase> items = listAdapter.getItems();
                    if(end< items.size() && end!=-1) {
                        // Syncs only when the last visible row is type 4; i becomes the first
                        // visible type 4 row.
                        if(items.get(end).viewType == 4) {
                            int i = begin;
                            for( ; i<=end;i++) {
                                if(items.get(i).viewType == 4) {
                                    break;
                                }
                            }
                            // no matching item in range: fall back to the first visible position
                            if (i > end) {
                                i = begin;
                            }

                            // Past the type 3 row, the row after i is used, or the last row once
                            // the list end is visible. Example: allItemBeginIndex 5, begin 10, end
                            // 15, i 12 gives 13; if 15 is the final row, 15 is used.
                            if (begin > allItemBeginIndex && end > i) {

                                if (end == listAdapter.getItemCount() - 1) {
                                    updateLetterForPosition(end);
                                }
                                else {
                                    updateLetterForPosition(i + 1);
                                }

                            } else {
                                updateLetterForPosition(i);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Reads the response stored by newInstance, builds the rows with rebuild and wraps them in the
     * list adapter.
     */
    protected void initAdapters() {
        StarPageResponse response = getArguments().getParcelable("data");
        dataSource = new StarPageAdapter(getContext(), response, -1L, tracker);
        dataSource.rebuild();
        listAdapter = new SelectManListAdapter(getContext(), dataSource.getItems());
    }

    /**
     * set.first 1 is a star row and 2 the upload-info entry; null and other values are ignored.
     * Parents (view type 4) give their id as the head id, and recommend items (view type 2) give
     * getHeadId but mark their own id read. Other view types keep headId 0 and still open the
     * picker.
     */
    protected void handleItemClick(IndexSet set) {

        if(set!=null) {
            if(set.first  == 1) {

                long headId = 0;

                StarItemBase item = dataSource.getItems().get(set.third);

                if(item.viewType == 4) {

                    StarObject dataFull = dataSource.getParents().get(set.second);
                    headId = dataFull.getId();

                    if(tracker!=null) {
                        tracker.markNoticeRead(headId);
                    }
                    Analytics.trackEvent(getContext(), "manJX_one");
                    Analytics.trackStarSelect(getContext(), headId);

                } else if(item.viewType == 2) {


                    StarObject data = dataSource.getRecommend().get(set.second);
                    headId =  data .getHeadId();

                    if(tracker!=null) {
                        tracker.markNoticeRead(data.getId());
                    }

                    Analytics.trackEvent(getContext(), "man_list_one");
                    Analytics.trackStarSelect(getContext(), headId);
                }


                // Both branches add to the back stack, so Back returns here with the index fields
                // still set for onViewCreated to restore the layout.
                SelectPicFragment picFragment = SelectPicFragment.newInstanceForMan(1, headId, 0L);
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.move_in_up, R.anim.slide_out_up, R.anim.slide_in_down, R.anim.move_out_down)
                        .replace(R.id.container, picFragment, "GalleryForUploadPic")
                        .addToBackStack(null)
                        .commit();
            } else if(set.first == 2) {
                UploadInfoFragment newFragment = UploadInfoFragment.newInstance();
                getFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.move_in_right, R.anim.slide_out_left, R.anim.slide_in_left,R.anim.move_out_right)
                        .replace(R.id.container, newFragment, "UpdateInfo")
                        .addToBackStack(null)
                        .commit();
            }
        }


    }
}
