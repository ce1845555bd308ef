package com.velderex.facewin.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A WebProgressBar whose bar color is set during construction; the one-argument constructor goes
 * through the two-argument one, so both set it.
 */
public class MDLWebProgressBar extends WebProgressBar{
    public MDLWebProgressBar(Context context) {
        this(context, null);
    }

    public MDLWebProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setProgressBarColor(0xff4ee0ff);
    }
}
