/*
 * Re-exports two string resource IDs and one drawable resource ID from the app's R class as
 * constants, grouped in nested classes by resource type.
 */
package com.velderex.facewin.share;

import com.velderex.facewin.R;

public final class ShareIds {

    public static final class ShareStringIds {
        public static final int share_back_facewin = R.string.share_back_facewin;
        public static final int share_from_facewin = R.string.share_from_facewin;
    }

    public static final class ShareDrawableIds {
        public static final int share_icon = R.drawable.share_icon;
    }
}
