/*
 * Scroll view that hands all of its own drawing to the SliderItem it is given at construction.
 */
package com.tormezo.astrology.Interfaces;

import android.graphics.Canvas;
import android.widget.ScrollView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.slider.SliderItem;

public class DrawingScrollView extends ScrollView {
    public SliderItem drawer;

    public DrawingScrollView(SliderItem drawer) {
        super(AppGlobals.appContext);
        this.drawer = drawer;
    }

    /**
     * super.onDraw is not called, so only the drawer's output is painted here.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        drawer.draw(canvas);
    }
}
