/*
 * Keeps app-wide sizes in static fields for drawing and layout code to read. Each size comes from
 * the main layout's measured size and the chart size and line levels. updateDimensions must run
 * after the main layout has a nonzero size, as MainMenu.layoutMenu does. It must run again
 * whenever the size or levels change, because the values are not updated on their own.
 */
package com.tormezo.astrology.Interfaces;

import android.util.TypedValue;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.charts.ChartSettings;

public class DisplayScale {
    public static float minSide;
    public static float marginUnit;
    public static float largeUnit;
    public static float dashUnit;
    public static float strokeUnit;
    public static float spacing;
    public static float screenWidth;
    public static float screenHeight;
    public static float scale;
    public static float onePx;
    public static float ratioSpacing = 0.035f;
    public static float ratioMargin = 0.05f;
    public static float ratioLarge = 0.065f;
    public static float ratioMax = 0.08f;
    public static float ratioUnit = 0.025f;
    public static float ratioHalf = 0.0125f;
    public static int menuStep;

    public static float dpToPx(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                AppGlobals.appContext.getResources().getDisplayMetrics());
    }

    /**
     * Example with sizeLevel 5 and lineLevel 4 on a 1080x1920 layout: scale 1.0, ratioUnit 0.02,
     * strokeUnit 21.6, spacing 37.8, marginUnit 54, largeUnit 70.2, dashUnit 10.8. ratioUnit and
     * ratioHalf are overwritten here, so their initial values only apply before the first call.
     */
    public static void updateDimensions() {
        scale = (float)(5 + ChartSettings.sizeLevel) / 10.0f;
        menuStep = 5 * ChartSettings.lineLevel;
        ratioUnit = 0.002f * (float)(6 + ChartSettings.lineLevel);
        ratioHalf = ratioUnit / 2.0f;
        screenWidth = AppGlobals.mainLayout.getWidth();
        screenHeight = AppGlobals.mainLayout.getHeight();
        minSide = Math.min(screenWidth, screenHeight);
        strokeUnit = minSide * ratioUnit * scale;
        spacing = minSide * ratioSpacing * scale;
        marginUnit = minSide * ratioMargin * scale;
        largeUnit = minSide * ratioLarge * scale;
        dashUnit = minSide * ratioHalf * scale;
        onePx = DisplayScale.dpToPx(1.0f);
    }
}
