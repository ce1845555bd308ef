/*
 * Edge effect pinned to LegacyImpl on every platform version; it adds nothing but that choice.
 */
package com.velderex.facewin.views;

import android.content.Context;

import com.velderex.facewin.EdgeEffectCompat;

public class LegacyEdgeEffect extends EdgeEffectCompat {

    public LegacyEdgeEffect(Context context) {
        super(context);
    }

    @Override
    protected void selectImpl() {
        // Always LegacyImpl; an impl that is already set is kept.
        if(impl == null) {
            impl = new LegacyImpl();
        }
    }
}
