/*
 * Holds resource ids and an attribute array for RecyclerView code, with the index of each
 * attribute inside that array.
 */
package com.velderex.facewin.views;

import com.velderex.facewin.R;

/**
 * Resource identifiers used by RecyclerView and ItemTouchHelper.
 */
public final class ResourceIds {

    public static final class ItemTouchHelperIds {

        public static final int item_touch_helper_previous_elevation;

        static {
            item_touch_helper_previous_elevation = R.id.item_touch_helper_previous_elevation;
        }
    }


    public static final class RecyclerViewAttrs {

        /**
         * Order matters: styled attributes read with this array come back by position, so each
         * index constant below must match it, e.g. spanCount at 2 and reverseLayout at 3.
         */
        public static final int[] RecyclerView = new int[]{
                android.R.attr.orientation,
                R.attr.layoutManager,
                R.attr.spanCount,
                R.attr.reverseLayout,
                R.attr.stackFromEnd
        };

        public static final int RecyclerView_android_orientation = 0;
        public static final int RecyclerView_layoutManager = 1;
        public static final int RecyclerView_reverseLayout = 3;
        public static final int RecyclerView_spanCount = 2;
        public static final int RecyclerView_stackFromEnd = 4;
    }
}
