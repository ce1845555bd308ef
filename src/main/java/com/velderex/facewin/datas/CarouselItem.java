/*
 * One carousel entry with loading and finished flags, both starting false.
 */
package com.velderex.facewin.datas;

import com.velderex.facewin.datas.models.CarouselObject;

public class CarouselItem extends ItemBase {
    public CarouselObject carousel;
    public boolean loading = false;
    public boolean finished = false;
}
