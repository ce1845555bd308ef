/*
 * Builds the larger template item holders on top of SelectPartTemplateListAdapter. Each cell is
 * sized from the screen width, and view types 0 and 2 get a 9dp left or right inset.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class SelectHairOrStyleTemplateListAdapter extends SelectPartTemplateListAdapter{

    public SelectHairOrStyleTemplateListAdapter(Context context, ArrayList<TemplateItem> list) {
        super(context, list);
    }

    @Override
    public TemplateItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_select_template_big, parent, false);
        // View type 0 gets 9dp of left padding and type 2 gets 9dp of right padding, with the
        // other sides set to zero. Any other type keeps the padding of the inflated layout.
        if (viewType == 0) {
            view.setPadding(SystemUtils.dpToPx(context, 9), 0, 0, 0);
        } else if (viewType == 2) {
            view.setPadding(0, 0, SystemUtils.dpToPx(context, 9), 0);
        }
        TemplateItemHolder holder = new TemplateItemHolder(view);
        // The image is resized to a third of the screen width, e.g. 360px on a 1080px-wide screen.
        // Its frame below is width/2.6, which gives Math.round(415.38) = 415px there, so the frame
        // is larger than the image.
        holder.image.setResizeSize(screenSize.x /3, screenSize.x /3);
        holder.image.setCornerRadius(SystemUtils.dpToPx(context, 4));
        int frameSize = Math.round(screenSize.x / 2.6f);
        holder.imageArea.getLayoutParams().width = frameSize;
        holder.imageArea.getLayoutParams().height = frameSize;
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable
                .select_man_default_drawable, null);
        // The same placeholder drawable is shown both while the image loads and when loading
        // fails.
        holder.image.setImageFailAndLoadingDrawable(drawable);
        return holder;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both creation paths go through createItemHolder, so they build identical holders.
        return createItemHolder(parent, viewType);
    }
}
