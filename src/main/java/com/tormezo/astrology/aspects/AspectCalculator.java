/*
 * Finds aspects between the planet positions of one or two charts and stores them in the static
 * aspects list. initColors must run first: it derives the colors table from baseColors and builds
 * orbs, the list of aspect angles that calculateAspects loops over. calculateAspects checks each
 * planet pair shown on the renderer's layers against each aspect visible on both layers. It keeps
 * pairs whose deviation is inside the wider of the two planets' orbs. For each kept pair it
 * records the signed deviation, a strength from 1 to 4 and whether the pair is closing.
 */
package com.tormezo.astrology.aspects;

import android.graphics.Color;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.charts.OrbPresets;

import java.util.ArrayList;

public class AspectCalculator {
    /**
     * Each calculateAspects call assigns a new list here, so earlier references keep the previous
     * result.
     */
    public static ArrayList<Aspect> aspects;
    /**
     * There are 13 aspects. Each colour row, orbLimits row and ChartSettings.aspectVisible column
     * is indexed by the same position.
     */
    public static float[] aspectAngles = { 0.0f, 30.0f, 40.0f, 45.0f, 60.0f, 72.0f, 80.0f, 90.0f, 120.0f, 135.0f, 144.0f, 150.0f, 180.0f };
    public static int selectedMode = 0;
    /**
     * Five palettes of 13 colours, one per aspect; initColors lightens them into colors.
     */
    public static int[][] baseColors = {
            {
                    Color.argb(255, 0, 0, 255),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 0, 128, 0),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44),
                    Color.argb(255, 0, 128, 0),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44)
            },
            {
                    Color.argb(255, 0, 128, 0),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 0, 11, 255),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44),
                    Color.argb(255, 0, 11, 255),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44)
            },
            {
                    Color.argb(255, 0, 0, 199),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 0, 0, 0),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44),
                    Color.argb(255, 0, 0, 0),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44)
            },
            {
                    Color.argb(255, 0, 0, 199),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 0, 0, 0),
                    Color.argb(255, 255, 0, 44),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 0, 0, 0)
            },
            {
                    Color.argb(255, 255, 0, 44),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 0, 11, 255),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44),
                    Color.argb(255, 0, 11, 255),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 255, 0, 44)
            }
    };
    /**
     * Starts with two rows; initColors replaces it with a five-row table shaped like baseColors.
     */
    public static int[][] colors = {
            {
                    Color.argb(255, 0, 128, 255),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 66, 222, 111),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 255, 0, 177),
                    Color.argb(255, 66, 222, 111),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 222, 55, 222),
                    Color.argb(255, 255, 0, 177)
            },
            {
                    Color.argb(255, 0, 128, 255),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 33, 169, 33),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 232, 30, 45),
                    Color.argb(255, 33, 169, 33),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 128, 0, 128),
                    Color.argb(255, 232, 30, 45)
            }
    };
    /**
     * Null until initColors runs; then it holds each aspect angle with its index, in aspectAngles
     * order.
     */
    public static ArrayList<IndexedValue> orbs;

    // Brightens the color by its dominant channel; colors without a dominant channel become translucent.
    public static int lightenColor(int cleanColor, float factor) {
        int alpha = Color.alpha(cleanColor);
        int red = Color.red(cleanColor);
        int green = Color.green(cleanColor);
        int blue = Color.blue(cleanColor);
        boolean redDominant = red > green && red > blue;
        boolean greenDominant = green > red && green > blue;
        boolean blueDominant = blue > green && blue > red;
        // Ties such as purple (128,0,128) or black have no dominant channel and get alpha 99 with
        // their channels unchanged.
        if (!redDominant && !greenDominant && !blueDominant) {
            return Color.argb(99, red, green, blue);
        }
        // Channels are added without clamping, so each sum must stay at most 255; all baseColors
        // entries do. Blue (0,0,255) gives (188,88,255), red (255,0,44) gives (255,122,44) and
        // green (0,128,0) gives (0,128,177).
        return Color.argb(alpha, red + (blueDominant ? 188 : 0),
                green + (redDominant ? 122 : 0) + (blueDominant ? 88 : 0),
                blue + (greenDominant ? 177 : 0));
    }

    public static void initColors() {
        colors = new int[baseColors.length][];
        for (int row = 0; row < baseColors.length; row++) {
            colors[row] = new int[baseColors[row].length];
            for (int j = 0; j < baseColors[row].length; j++) {
                if (baseColors[row][j] == 0) {
                    colors[row][j] = Color.argb(255, 200, 200, 200);
                } else {
                    colors[row][j] = lightenColor(baseColors[row][j], 0.5f);
                }
            }
        }
        // orbs is rebuilt from scratch, so repeated calls do not duplicate entries.
        orbs = new ArrayList<>();
        for (int i = 0; i < aspectAngles.length; i++) {
            orbs.add(new IndexedValue(aspectAngles[i], i));
        }
    }

    /**
     * Needs orbs from initColors, plus chartDataSet entry 0 and, unless mode is 1 or 6, entry 1.
     * Planet i always comes from chart 0 and planet j from focusChart.
     */
    public static void calculateAspects(ChartRenderer activeRenderer, ChartData[] chartDataSet, int mode) {
        aspects = new ArrayList<>();
        // Modes 1 and 6 compare the first chart with itself.
        int focusChart = (mode == 1 || mode == 6) ? 0 : 1;
        for (int i = 0; i < ChartConfig.current.planetCount; i++) {
            // Planet i must be enabled and visible in layer viewMode when styleIndex is 1, else in
            // layer 0, and allowed by the current layoutMode. Planet j is checked the same way,
            // using layer 1 outside style 1.
            if (ChartSettings.planetEnabled[activeRenderer.styleIndex == 1 ? activeRenderer.viewMode : 0][i] && ChartSettings.planetVisible[activeRenderer.styleIndex == 1 ? activeRenderer.viewMode : 0][i] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[i]) {
                for (int j = 0; j < ChartConfig.current.planetCount; j++) {
                    if (ChartSettings.planetEnabled[activeRenderer.styleIndex == 1 ? activeRenderer.viewMode : 1][j] && ChartSettings.planetVisible[activeRenderer.styleIndex == 1 ? activeRenderer.viewMode : 1][j] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[j]) {
                        boolean isNotExcludedPair = true;
                        // When a chart is compared with itself, a planet is never paired with
                        // itself, nor 10 with 11.
                        if (mode == 1 || mode == 6) {
                            isNotExcludedPair = (i == j || (i == 10 && j == 11) || (j == 10 && i == 11)) ? false : true;
                        }
                        if (isNotExcludedPair) {
                            float planetAbsDegC = chartDataSet[0].planetData.values[chartDataSet[0].planetData.longitudeOffset + i];
                            float absDegP = chartDataSet[focusChart].planetData.values[chartDataSet[focusChart].planetData.longitudeOffset + j];
                            float separation = AppGlobals.angleDifference(planetAbsDegC, absDegP);
                            // In modes 1 and 6 only non-negative separations continue; other modes
                            // keep every sign.
                            if (separation >= 0.0f || (mode != 1 && mode != 6)) {
                                float speedC = chartDataSet[0].planetData.values[chartDataSet[0].planetData.speedOffset + i];
                                float speedP = chartDataSet[focusChart].planetData.values[chartDataSet[focusChart].planetData.speedOffset + j];
                                // Speeds are divided by 1000 to step each position slightly
                                // forward; the separation at that step shows whether the pair is
                                // closing.
                                float nextDegC = planetAbsDegC + (speedC / 1000.0f);
                                float nextDegP = absDegP + (speedP / 1000.0f);
                                float nextSeparation = AppGlobals.angleDifference(nextDegC, nextDegP);
                                for (int aspectIndex = 0; aspectIndex < orbs.size(); aspectIndex++) {
                                    int activeLayer = activeRenderer.styleIndex == 1 ? activeRenderer.viewMode : 0;
                                    int targetLayer = activeRenderer.styleIndex == 1 ? activeRenderer.viewMode : 1;
                                    boolean validAspectA = ChartSettings.aspectVisible[activeLayer][aspectIndex];
                                    boolean validAspectB = ChartSettings.aspectVisible[targetLayer][aspectIndex];
                                    if (validAspectA && validAspectB) {
                                        float aspectVal = orbs.get(aspectIndex).value;
                                        // error is how far the absolute separation lies from the
                                        // exact aspect angle; a separation of 93 or -93 against 90
                                        // gives 3.
                                        float error = Math.abs(aspectVal - Math.abs(separation));
                                        float aspectError;
                                        // The sign records whether both positions fall in the same
                                        // sector: -3 there, 3 otherwise.
                                        if (AppGlobals.sameSector(planetAbsDegC, absDegP)) {
                                            aspectError = -error;
                                        } else {
                                            aspectError = error;
                                        }
                                        // approach is the deviation one step ahead. The last
                                        // Aspect argument is true when its size is no larger than
                                        // the current deviation.
                                        float approach = aspectVal - Math.abs(nextSeparation);
                                        // The tiny offset keeps orbDistance above 0, so maxOrb /
                                        // orbDistance below never divides by zero.
                                        float orbDistance = Math.abs(orbs.get(aspectIndex).value - Math.abs(separation)) + 1.0E-7f;
                                        // orbLimits is indexed by aspect, then planet, and the
                                        // wider orb of the two planets applies. An orb of 0 admits
                                        // no aspect, since orbDistance is always positive.
                                        float maxOrb = Math.max(OrbPresets.selectType(activeRenderer).orbLimits[aspectIndex][i], OrbPresets.selectType(activeRenderer).orbLimits[aspectIndex][j]);
                                        if (orbDistance < maxOrb) {
                                            // Equals (100 - 100 * orbDistance / maxOrb) / 28,
                                            // truncated, plus 1, giving 1 to 4. With maxOrb 8,
                                            // distance 2 gives 75/28 -> 2 -> 3. An exact hit gives
                                            // about 100/28 -> 3 -> 4, and distance 7.9 gives
                                            // 1.25/28 -> 0 -> 1.
                                            int aspectStrength = (int) ((100.0f - (100.0f / (maxOrb / orbDistance))) / 28.0f) + 1;
                                            if (mode == 1 || mode == 6) {
                                                // The larger index goes first, so a self-comparison
                                                // pair is stored in one order whichever loop found
                                                // it.
                                                aspects.add(new Aspect(Math.max(i, j), Math.min(i, j), aspectIndex, aspectError, aspectStrength, isAbsLessOrEqual(approach, aspectError)));
                                            } else {
                                                aspects.add(new Aspect(i, j, aspectIndex, aspectError, aspectStrength, isAbsLessOrEqual(approach, aspectError)));
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Compares magnitudes only; equal sizes count as true.
     */
    static boolean isAbsLessOrEqual(float valueA, float valueB) {
        return Math.abs(valueA) <= Math.abs(valueB);
    }
}
