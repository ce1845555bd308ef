/*
 * Turns CarouselGroupItem rows into a topic page, where each item's viewType picks an error-page
 * layout, a single full-width picture, a pair of pictures, a title, a description or an empty row.
 * Picture rows load cover URLs, show a corner icon for a few object types and tag each clickable
 * image with an IndexSet whose kind tells single pictures from paired ones. Text rows read the
 * title or summary of the row's first object. Binding attaches the listener, so it must be set
 * before rows bind.
 */
package com.velderex.facewin.adapters;

import android.content.Context;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.velderex.facewin.R;
import com.velderex.facewin.datas.CarouselGroupItem;
import com.velderex.facewin.datas.IndexSet;
import com.velderex.facewin.datas.models.CarouselObject;
import com.velderex.facewin.datas.models.PicObject;
import com.velderex.facewin.util.SystemUtils;

import java.util.ArrayList;

public class TopicAdapter extends RecyclerView.Adapter {
    ArrayList<CarouselGroupItem> items;
    Point screenSize;

    Context context;

    View.OnClickListener clickListener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder)holder,position);
    }

    public TopicAdapter(Context context, ArrayList<CarouselGroupItem> items) {
        super();
        this.items = new ArrayList<CarouselGroupItem>();
        this.context = context;
        this.items = items;

        screenSize = SystemUtils.getScreenSize(context);
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // items is read without a null check, so it must be non-null.
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the item and bindItem switches on the same field, so each cast there
        // matches the holder made for that type.
        return items.get(position).viewType;
    }

    public BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
        BaseViewHolder itemHolder;
        View v;

        switch (viewType) {
            case 0:
                v = LayoutInflater.from( context ).inflate(R.layout.item_error_page, parent, false);
                itemHolder = new BaseViewHolder(v);
                break;
            case 1:
                v = LayoutInflater.from(context).inflate(R.layout.item_topic_one_pic, parent, false);
                // The image decodes at half the screen's width and height, and bindItem later sets
                // the view's own height from the cover.
                itemHolder = new IconHolder(v);

                ((IconHolder)itemHolder).image.setResizeSize(screenSize.x / 2,screenSize.y / 2);

                break;
            case 2:
                v = LayoutInflater.from(context).inflate(R.layout.item_topic_two_pics, parent, false);
                // Both pictures decode as squares a third of the screen width on each side.
                itemHolder = new ImageViewHolder(v);

                ((ImageViewHolder)itemHolder).mainImage.setResizeSize(screenSize.x / 3, screenSize.x / 3);
                ((ImageViewHolder)itemHolder).secondaryImage.setResizeSize(screenSize.x / 3, screenSize.x / 3);

                break;
            case 3:
                v = LayoutInflater.from( context ).inflate(R.layout.item_topic_title, parent,false);
                itemHolder = new TextHolder(v);
                break;
            case 4:
                v = LayoutInflater.from( context ).inflate(R.layout.item_topic_desc, parent,false);
                itemHolder = new TextHolder(v);
                break;
            // Any type outside 0 to 4 gets an empty row with a plain holder.
            default:
                v = LayoutInflater.from( context ).inflate(R.layout.item_topic_empty, parent, false);
                itemHolder = new BaseViewHolder(v);
                break;
        }

        return itemHolder;
    }

    public void bindItem(BaseViewHolder holder,int position) {
        CarouselGroupItem carouselGroupItem = items.get(position);
        CarouselObject leftObject;
        CarouselObject rightObject;
        PicObject leftImage;
        PicObject rightImage;
        String text;
        int coverHeight;
        int coverWidth;

        switch (carouselGroupItem.viewType) {
            case 1:
                IconHolder cHolder = (IconHolder)holder;
                // Only the first object of a single-picture row is used.
                CarouselObject carouselObject = carouselGroupItem.items[0];

                leftImage = carouselObject.getCover();

                // The icon is set before the cover check, so it shows even when the image is
                // cleared.
                cHolder.icon.setVisibility(isHighlightType(carouselObject.getType()) ? View.VISIBLE : View.INVISIBLE);
                if(leftImage != null) {
                    coverHeight = leftImage.getH();
                    coverWidth = leftImage.getW();
                    // A zero dimension falls back to the screen width, so the division below never
                    // divides by zero.
                    coverHeight = coverHeight == 0 ? screenSize.x : coverHeight;
                    coverWidth = coverWidth == 0 ? screenSize.x : coverWidth;
                    // Scale the cover to the screen width, keeping its aspect ratio
                    int height = coverHeight * screenSize.x / coverWidth;
                    // For example, a 750 by 500 cover on a 1080-pixel screen gives 500 * 1080 /
                    // 750 = 720, and a cover with width 0 and height 400 gets 400.
                    cHolder.image.getLayoutParams().height = height;
                    cHolder.image.setImageUrl(leftImage.getUrl());
                    // Kind 0 marks a single picture, and both extra values hold the row position.
                    cHolder.image.setTag(new IndexSet(0,position,position));
                    cHolder.image.setOnClickListener(clickListener);
                }else {
                    // Without a cover the image is cleared and its listener removed, so a recycled
                    // holder shows and reports nothing from an earlier row.
                    cHolder.image.clearImage();
                    cHolder.image.setOnClickListener(null);
                }
                break;
            case 2:
                leftObject = carouselGroupItem.items[0];
                // A row with one object leaves the right side empty instead of reading past the
                // array.
                rightObject = carouselGroupItem.items.length > 1 ? carouselGroupItem.items[1] : null;

                ImageViewHolder dualIconHolder = (ImageViewHolder)holder;

                leftImage = leftObject != null ? leftObject.getCover() : null;
                rightImage = rightObject != null ? rightObject.getCover() : null;

                dualIconHolder.mainIcon.setVisibility(leftObject != null && isHighlightType(leftObject.getType()) ? View.VISIBLE : View.INVISIBLE);
                dualIconHolder.secondaryIcon.setVisibility(rightObject != null && isHighlightType(rightObject.getType()) ? View.VISIBLE : View.INVISIBLE);

                if(leftImage != null) {
                    dualIconHolder.mainImage.setImageUrl(leftImage.getUrl());
                    // Kind 1 marks a paired picture, and the last value is 0 for the left image
                    // and 1 for the right.
                    dualIconHolder.mainImage.setTag(new IndexSet(1, position, 0));
                    dualIconHolder.mainImage.setOnClickListener(clickListener);
                }else {
                    dualIconHolder.mainImage.clearImage();
                    dualIconHolder.mainImage.setOnClickListener(null);
                }
                if(rightImage != null){
                    dualIconHolder.secondaryImage.setImageUrl(rightImage.getUrl());
                    dualIconHolder.secondaryImage.setTag(new IndexSet(1, position, 1));
                    dualIconHolder.secondaryImage.setOnClickListener(clickListener);
                }else {
                    dualIconHolder.secondaryImage.clearImage();
                    dualIconHolder.secondaryImage.setOnClickListener(null);
                }
                break;
            case 3:
                // Title and description rows read only the first object.
                text = carouselGroupItem.items[0].getTitle();
                TextHolder textHolder = (TextHolder)holder;
                textHolder.text.setText(text);
                break;
            case 4:
                text = carouselGroupItem.items[0].getSummary();
                TextHolder descHolder = (TextHolder)holder;
                descHolder.text.setText(text);
                break;
        }
    }

    /**
     * Returns true for types 17, 11, 20 and 18, which show the corner icon on picture rows.
     */
    protected boolean isHighlightType(int type){
        return type == 17 || type == 11 || type == 20 || type == 18;
    }
}
