/*
 * Scroll view that paints its own scroll indicator and can cap its measured height. onDraw draws a
 * round-capped thumb along the right edge when the content overflows. It also draws dashed lines
 * at the top and bottom edges while more content lies beyond them. onMeasure clamps the height
 * spec to a share of the main menu size, but only while linkedLayout is set.
 */
package com.tormezo.astrology.Interfaces;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

import com.tormezo.astrology.AppGlobals;

public class IndicatorScrollView extends ScrollView {

    /**
     * Created on the first overflowing draw and reused afterwards; its color, cap and path effect
     * are reset on every draw.
     */
    Paint paint = null;
    public int maxHeight = 0;
    public int maxHeightMode;
    FlowLayout linkedLayout;

    public IndicatorScrollView(Context context) {
        this(context, null);
    }

    public IndicatorScrollView(Context context, AttributeSet attributeSet) {
        this(context, attributeSet, 0);
    }

    public IndicatorScrollView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The canvas is in content coordinates, so each y value adds scrollY to stay on the
        // visible part of the view.
        float scrollY = getScrollY();
        // The track spans the middle 90% of the view's height, starting 5% down. Example: height
        // 1000, content 4000, scrollY 1000 gives a track of 900 from 50, a thumb offset of 225 and
        // a thumb length of 225.
        float trackLength = (float)this.getHeight() * 0.9f;
        float trackTop = (float)this.getHeight() * 0.05f;
        // Expects one child to be attached, as a ScrollView normally holds. Its height is the full
        // scrollable content height.
        float contentHeight = (float)this.getChildAt(0).getHeight() * 1.0f;
        float thumbOffset = 1.0f * (float)this.getScrollY() / contentHeight * trackLength * 1.0f;
        float thumbLength = 1.0f * (float)this.getHeight() / contentHeight * trackLength * 1.0f;
        // Scroll thumb and dashed edges are only drawn when the content overflows
        if ((int)thumbLength < (int)trackLength * 0.98f) {
            if (this.paint == null) {
                this.paint = AppGlobals.createAntiAliasedPaint();
            }
            this.paint.setColor(AppGlobals.palette[5]);
            this.paint.setStrokeWidth(DisplayScale.strokeUnit / 4.0f);
            this.paint.setStrokeCap(Paint.Cap.ROUND);
            // Clears the dash effect left by the previous frame's edge lines; without this the
            // thumb would be drawn dashed.
            this.paint.setPathEffect(null);
            // The x position is inset by the stroke width, so the line and its round caps stay
            // inside the right edge.
            canvas.drawLine((float)this.getWidth() - DisplayScale.strokeUnit / 4.0f, trackTop + scrollY + thumbOffset, (float)this.getWidth() - DisplayScale.strokeUnit / 4.0f, trackTop + scrollY + thumbOffset + thumbLength, this.paint);
            this.paint.setColor(AppGlobals.palette[5]);
            this.paint.setStrokeCap(Paint.Cap.BUTT);
            // The top dashed line appears only when the view is scrolled away from the top. It
            // stops half a stroke unit short of the right edge so it does not run into the thumb.
            if (this.getScrollY() != 0) {
                Path path = new Path();
                path.moveTo(0.0f, scrollY);
                path.rLineTo((float)this.getWidth() - DisplayScale.strokeUnit / 2.0f, 0.0f);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setPathEffect(new DashPathEffect(new float[]{DisplayScale.dashUnit / 2.0f, DisplayScale.dashUnit / 2.0f}, 0.0f));
                canvas.drawPath(path, this.paint);
            }
            // The bottom dashed line appears only while content remains below the visible area.
            if ((float)(this.getScrollY() + this.getHeight()) < contentHeight) {
                Path path = new Path();
                path.moveTo(0.0f, scrollY + (float)this.getHeight());
                path.rLineTo((float)this.getWidth() - DisplayScale.strokeUnit / 2.0f, 0.0f);
                this.paint.setStyle(Paint.Style.STROKE);
                this.paint.setPathEffect(new DashPathEffect(new float[]{DisplayScale.dashUnit / 2.0f, DisplayScale.dashUnit / 2.0f}, 0.0f));
                canvas.drawPath(path, this.paint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height is capped only while a layout is linked
        if (this.linkedLayout != null) {
            // Example: a portrait menu 1080 wide and 153 high gives a cap of 0.65 * 1080 = 702
            // pixels.
            this.maxHeight = (int)(0.65f * (float)Math.max(AppGlobals.mainMenu.menuWidth, AppGlobals.mainMenu.panelHeight));
        } else {
            this.maxHeight = 0;
        }
        if (this.maxHeight != 0) {
            int size = View.MeasureSpec.getSize(heightMeasureSpec);
            switch (View.MeasureSpec.getMode(heightMeasureSpec)) {
                // For each mode the parent's size is clamped to maxHeight.
                case View.MeasureSpec.AT_MOST: {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(size, this.maxHeight), View.MeasureSpec.AT_MOST);
                    break;
                }
                // With no limit from the parent, the cap becomes an upper bound rather than an
                // exact size, so short content can still measure smaller.
                case View.MeasureSpec.UNSPECIFIED: {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(this.maxHeight, View.MeasureSpec.AT_MOST);
                    break;
                }
                case View.MeasureSpec.EXACTLY: {
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(Math.min(size, this.maxHeight), View.MeasureSpec.EXACTLY);
                    break;
                }
            }
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setMaxHeightMode(int mode) {
        this.maxHeightMode = mode;
    }
}
