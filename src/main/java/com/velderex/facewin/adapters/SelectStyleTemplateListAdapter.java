/*
 * Reuses the part-template adapter's data, selection and binding but builds larger items: the big
 * layout, 9dp end padding and a square image area of the screen width divided by 3.3.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.TemplateItem;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class SelectStyleTemplateListAdapter extends SelectPartTemplateListAdapter {

    public SelectStyleTemplateListAdapter(Context context,ArrayList<TemplateItem> items) {
        super(context, items);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both this and the inherited method call the overridden createItemHolder, so the big
        // layout is used either way.
        return createItemHolder(parent,viewType);
    }

    @Override
    public TemplateItemHolder createItemHolder(ViewGroup parent, int viewType) {
        TemplateItemHolder itemHolder;
        View v;


        v = LayoutInflater.from(context).inflate(R.layout.item_select_template_big, parent, false);


        // Extra padding on the first and last item of the row
        if(viewType == 0){
            v.setPadding(SystemUtils.dpToPx(context, 9), 0, 0, 0);
        }else if(viewType == 2){
            v.setPadding(0, 0, SystemUtils.dpToPx(context, 9), 0);
        }

        itemHolder = new TemplateItemHolder(v);

        // Images decode at a third of the screen width, 360 pixels on a 1080-pixel screen, against
        // a 327-pixel area.
        itemHolder.image.setResizeSize(screenSize.x / 3, screenSize.x / 3);
        itemHolder.image.setCornerRadius(SystemUtils.dpToPx(context, 4));

        // Rounded to the nearest pixel, so a 1080-pixel screen gives 1080 / 3.3 = 327.27, which
        // becomes 327.
        int imageAreaSize = Math.round(screenSize.x / 3.3f);

        itemHolder.imageArea.getLayoutParams().width = imageAreaSize;
        itemHolder.imageArea.getLayoutParams().height = imageAreaSize;

        itemHolder.image.setImageFailAndLoadingDrawable(ResourcesCompat.getDrawable(context.getResources(), R.drawable.select_man_default_drawable, null));

        return itemHolder;
    }
}
