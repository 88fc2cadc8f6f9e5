/*
 * Draws the image and, on top of it, slider bullets: one per item in SliderManager's current
 * group, the current one filled and the others outlined. Portrait puts them in a row near the
 * bottom, landscape in a column, with sizes scaled from the view width or height.
 */
package com.tormezo.astrology.Interfaces;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.slider.SliderManager;

public class MainImageView extends AppCompatImageView {
    Paint paint = null;

    public MainImageView(Context context) {
        super(context);
    }


    public MainImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MainImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Single-item groups get no bullets; with no current group five bullets are drawn with the
        // first filled.
        if (SliderManager.groupCount == 1)
            return;
        // The paint is created on the first draw and reused afterwards.
        if (paint == null)
            paint = AppGlobals.createAntiAliasedPaint();
        int orientation = AppGlobals.mainActivity.getResources().getConfiguration().orientation;
        int bullets;
        int current = 1;
        if (SliderManager.currentGroup != null) {
            current = SliderManager.currentIndex + 1;
            bullets = SliderManager.groupCount;
        } else
            bullets = 5;
        paint.setColor(AppGlobals.palette[3]);
        float offset;
        // Spacing is in units of radius: centres start at 19 radii and step by 3, and circles are
        // drawn at 0.75 radius. Example: width 1000 gives radius 20, circles of radius 15 centred
        // at x = 380, 440, 500 and so on, at y = 985.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            paint.setStrokeWidth(0.0015f*getWidth());
            offset = getWidth()*0.985f;
            float
                    radius = 0.02f*getWidth();
            for (int i = 0; i < bullets; i++) {
                if (i == current - 1) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                }
                else {
                    paint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawCircle((19+i*3)*radius, offset, radius*0.75f, paint);
            }
        } else {
            // Landscape uses the view height as the unit and draws a column at x equal to the view
            // height.
            paint.setStrokeWidth(0.0015f * getHeight());
            float
                    offsetX = getHeight(),
                    radius = 0.02f*getHeight();
            for (int i = 0; i < bullets; i++)
            {
                if (i == current - 1) {
                    paint.setStyle(Paint.Style.FILL_AND_STROKE);
                }
                else {
                    paint.setStyle(Paint.Style.STROKE);
                }
                canvas.drawCircle(offsetX, (19+i*3)*radius, radius*0.75f, paint);
            }
        }
    }


}
