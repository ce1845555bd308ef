/*
 * Plain TextureView subclass that adds no behavior; its three constructors forward to TextureView
 * so it can be built in code or inflated from XML with attributes and a style.
 */
package com.velderex.facewin.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * 相机预览的 TextureView。尺寸由页面设定，CameraController 按预览比例缩放画面铺满它。
 */
public class AutoFitTextureView extends TextureView {

    public AutoFitTextureView(Context context) {
        super(context);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoFitTextureView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
