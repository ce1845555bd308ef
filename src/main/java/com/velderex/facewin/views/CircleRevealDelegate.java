/*
 * Draws a translucent black circular cap at the top of a view, optionally with a centred icon over
 * it. setSize derives the radius, the cap depth and the icon bounds from the view size, and draw
 * paints the cap scaled by the inherited edgeOffset and glowAlpha.
 */
package com.velderex.facewin.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.velderex.facewin.GlowEdgeEffect;
import com.velderex.facewin.util.SystemUtils;

public class CircleRevealDelegate extends GlowEdgeEffect{

    int minWidth = 0;

    Drawable icon;

    public CircleRevealDelegate(Context context,int resourceId){
        super(context);

        minWidth = SystemUtils.dpToPx(context, 292);

        try {
            // If the lookup fails, icon stays null and all icon work in setSize and draw is
            // skipped.
            icon = ContextCompat.getDrawable(context, resourceId);
        }catch (Exception e){
            e.printStackTrace();
        }
        paint.setColor(Color.argb(76,0,0,0));
    }

    @Override
    public void setSize(int width, int height) {

        // the glow is never narrower than minWidth; bounds and icon use the real width
        int glowWidth = width > minWidth ? width : minWidth;

        float r = glowWidth * 0.75f / SIN_30_DEG;
        float h = r - (r * COS_30_DEG);
        r = height * 0.75f / SIN_30_DEG;
        float heightDepth = r - (r* COS_30_DEG);
        this.radius = glowWidth * 0.75f / SIN_30_DEG;
        // Capped at 1, e.g. h 40 and heightDepth 20 give 0.5; a zero h falls back to 1 instead of
        // dividing by zero.
        glowScaleY = h > 0 ? Math.min(heightDepth / h, 1) : 1;

        bounds.set(
                bounds.left,
                bounds.top,
                width,
                (int) Math.min(height,h)
        );

        if(icon != null){
            int realH = icon.getIntrinsicHeight();
            int realW = icon.getIntrinsicWidth();
            int canvasW = Math.round(width * 0.75f);
            int canvasH = canvasW * realH / realW;
            int maxBoxH = Math.round(h*0.30f);
            int maxBoxW = realW * maxBoxH / realH;
            // Shrinks the icon to the box 30% of the cap depth high if that box is smaller by
            // area; e.g. width 400, icon 100x50 and h 100 give 300x150 against 60x30, so 60x30 is
            // used, placed from top 20, left 170 to right 230.
            if(canvasW * canvasH > maxBoxW * maxBoxH){
                canvasH = maxBoxH;
                canvasW = maxBoxW;
            }
            int rTop = (int)(h * 0.2f);

            Rect rBounds = new Rect();
            rBounds.left = width /2 - canvasW /2;
            rBounds.top = rTop;
            rBounds.bottom = rTop + canvasH;
            rBounds.right = width / 2 + canvasW /2;

            icon.setBounds(rBounds);
        }


    }

    @Override
    public boolean draw(Canvas canvas) {
        update();

        final int count = canvas.save();
        final float centerX = bounds.centerX();
        final float centerY = bounds.height() - radius;

        // Pivots at y 0, so the cap grows down from the top edge as edgeOffset nears 1; the clip
        // that follows applies in these scaled coordinates.
        canvas.scale(1, Math.min(edgeOffset, 1) * glowScaleY, centerX, 0);
        canvas.clipRect(bounds);
        // This replaces the alpha set in the constructor, so only the black colour from there
        // survives.
        paint.setAlpha((int) (0xff * glowAlpha));
        canvas.drawCircle(centerX, centerY, radius, paint);
        canvas.restoreToCount(count);

        if(icon != null){
            final int iconCount = canvas.save();
            int iconAlpha = (int) (0xff * 2 * glowAlpha);
            icon.setAlpha(iconAlpha);
            icon.draw(canvas);
            canvas.restoreToCount(iconCount);
        }


        // When state 3 has brought the offset to zero, state resets to 0 but true is returned once
        // more so the cleared frame still gets drawn.
        boolean oneLastFrame = false;
        if (state == 3 && edgeOffset == 0) {
            state = 0;
            oneLastFrame = true;
        }

        return state != 0 || oneLastFrame;
    }
}
