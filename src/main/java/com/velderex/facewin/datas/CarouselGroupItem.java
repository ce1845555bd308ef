/*
 * Groups carousel objects under one view type; the one-argument constructor leaves items null,
 * which TopicPresenter uses for its type-0 rows.
 */
package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.CarouselObject;

public class CarouselGroupItem extends ItemBase {
    public CarouselObject[] items;

    public CarouselGroupItem(int viewType) {
        this.viewType = viewType;
    }

    public CarouselGroupItem(int viewType, CarouselObject[] items) {
        this.viewType = viewType;
        this.items = items;
    }
}
