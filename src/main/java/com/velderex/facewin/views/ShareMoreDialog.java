/*
 * Extends the share dialog with a more entry: after the base setup it wires the share_more view to
 * the listener's onOther callback and relabels the text and image views for that entry.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velderex.facewin.R;

public class ShareMoreDialog extends ShareDialog{

    public ShareMoreDialog(Context context) {
        super(context);
    }

    @Override
    protected void initViews() {
        super.initViews();
        // The extra button hands the share to the listener's "other" entry, then dismisses the
        // dialog.
        findViewById(R.id.share_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (menuListener != null) {
                    menuListener.onOther();
                }
                dismiss();
            }
        });
        // Looked up across the whole dialog, so these get the first views carrying the ids text
        // and imageView.
        TextView more = (TextView) findViewById(R.id.text);
        ImageView icon = (ImageView) findViewById(R.id.imageView);
        more.setText(R.string.share_dialog_more);
        icon.setImageResource(R.drawable.share_more_btn);
    }
}
