/*
 * Pressed white rounded rectangle from the superclass; the constructor replaces the dpToPx(4)
 * corner radius set by super() with dpToPx(100).
 */
package com.velderex.facewin.drawable;

import android.content.Context;

import com.velderex.facewin.util.SystemUtils;

public class LargeRoundRectDrawable extends RoundRectPressDrawable {

    public LargeRoundRectDrawable(Context context) {
        super(context);

        cornerRadius = SystemUtils.dpToPx(context, 100);
    }
}
