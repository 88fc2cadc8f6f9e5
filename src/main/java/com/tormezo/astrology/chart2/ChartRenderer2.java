/*
 * Draws the text and table views of a chart onto the renderer's canvas. One view is a column
 * listing of a single chart's planets and house cusps. The other is a grid of aspects between the
 * two charts' planets, which can be followed by sign-count tables. drawChart lays out the view
 * again if its size changed, fills the shared two-slot planets array from the current slider
 * group's first panel, and then hands off to drawPlanetColumns or drawAspectGrid. Both drawing
 * methods move through the static cursor fields (columnX, baseY, rowY, currentX, currentY,
 * textStartY), so values carry from one drawing step to the next within a call. Paint state is
 * left as the last step set it.
 */
package com.tormezo.astrology.chart2;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.aspects.Aspect;
import com.tormezo.astrology.aspects.AspectCalculator;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.ephemeris.Calculations;
import com.tormezo.astrology.slider.SliderItem;
import com.tormezo.astrology.slider.SliderManager;

import java.lang.reflect.Array;
import java.util.ArrayList;

public class ChartRenderer2 {
    /**
     * Vertical origin: minus the paint descent in the grid, the first row's baseline in the
     * columns, and the table height in the sign-count tables.
     */
    static float baseY;
    /**
     * Horizontal cursor. drawPlanetColumns moves it right one column at a time, and the sign-count
     * tables reuse it as the table width.
     */
    static float columnX;
    /**
     * Column cursor for the grid header. In the aspect loop it is reused as a portrait vertical
     * offset for the labels.
     */
    static float currentX;
    /**
     * Row cursor for the grid. In the aspect loop it holds the x centre of the aspect's column.
     */
    static float currentY;
    /**
     * Two slots passed to ChartDrawer.loadChartPlanets on every drawChart call. The drawing code
     * reads slot 0 for the first chart and slot 1 for the second.
     */
    static ChartData[] planets = new ChartData[2];
    /**
     * In the grid it is first the y of the second chart's glyph row, then the cell row in the
     * aspect loop. The sign-count tables reuse it as an x position.
     */
    static float rowY;
    /**
     * Offset of 0.15 baseSize added to grid lines and cell edges so they sit below the glyph
     * baselines.
     */
    static float textOffset;
    /**
     * Baseline of the next row in drawPlanetColumns. It is reset to baseY before each column.
     */
    static float textStartY;

    /**
     * Hit-test record for one drawn aspect cell: its point in view pixels, truncated to int, the
     * two planet indices, the aspect type and the signed orb value.
     */
    public static class AspectMarker {
        public int aspectType;
        public int firstPlanet;
        public float orbit;
        public int pixelX;
        public int pixelY;
        public int secondPlanet;

        AspectMarker(int px, int py, int pl1, int pl2, int ast, float orb) {
            this.pixelX = px;
            this.pixelY = py;
            this.firstPlanet = pl1;
            this.secondPlanet = pl2;
            this.aspectType = ast;
            this.orbit = orb;
        }
    }

    /**
     * Draws the view chosen by houseSystem and chartType and records it in drawnTable: 200 for
     * planet columns, 203 for the aspect grid, 204 for houseSystem 3. Any other combination, such
     * as houseSystem 2 or 3 with chartType 1, draws nothing and leaves drawnTable unchanged.
     */
    public static void drawChart(ChartRenderer ren) {
        // The paint is created once and reused on later draws.
        if (ren.paint == null) {
            ren.paint = AppGlobals.createAntiAliasedPaint();
        }
        SliderItem slia = ren.chartView;
        // The view is laid out again only when its size differs from the size last laid out.
        if (!(slia.width == ren.laidOutWidth && slia.height == ren.laidOutHeight)) {
            ren.layoutFull();
        }
        ChartDrawer.loadChartPlanets(SliderManager.currentGroup.panels.get(0), planets);
        // A square view counts as landscape.
        boolean land = ren.chartView.width >= ren.chartView.height;
        // Colour and alignment are reset here because the drawing methods leave the paint in
        // whatever state their last step set.
        ren.paint.setColor(AppGlobals.palette[0]);
        ren.paint.setTextAlign(Paint.Align.LEFT);
        if (ren.houseSystem == 0) {
            drawPlanetColumns(ren, planets, land);
            ren.drawnTable = 200;
        } else if (ren.houseSystem == 1 && ren.chartType != 1 && ren.chartType != 6) {
            ren.drawnTable = 200;
            drawPlanetColumns(ren, planets, land);
        } else if (ren.houseSystem == 1 && (ren.chartType == 1 || ren.chartType == 6)) {
            drawAspectGrid(ren, planets, land);
            ren.drawnTable = 203;
        } else if (ren.houseSystem == 2 && ren.chartType != 1) {
            drawAspectGrid(ren, planets, land);
            ren.drawnTable = 203;
        } else if (ren.houseSystem == 3 && ren.chartType != 1) {
            drawAspectGrid(ren, planets, land);
            ren.drawnTable = 204;
        }
    }

    /**
     * Draws a grid with the first chart's planets down the rows and the second chart's across the
     * columns, and outlines and labels a cell for each visible aspect. With oneChart it is a
     * single-chart staircase. houseSystem 3 skips the grid and draws two sign-count tables
     * instead. baseSize may shrink here so glyphs fit a cell.
     */
    public static void drawAspectGrid(ChartRenderer ren, ChartData[] planets2, boolean land) {
        float startX;
        float endX;
        if (ren.aspectMarkers == null) {
            ren.aspectMarkers = new ArrayList<>();
        }
        // The markers are rebuilt on every draw, so they only describe cells drawn this time.
        ren.aspectMarkers.clear();
        // oneChart ends up 1 exactly when chartType is 1 or 6.
        int oneChart = ren.chartType == 1 ? 1 : 0;
        if (ren.chartType != 1) {
            oneChart = ren.chartType == 6 ? 1 : 0;
        }
        boolean secondChart = false;
        // Without oneChart an extra column and row hold the header glyphs. Example: width 1000 with
        // gridPlanetCounts[1] of 9 gives a space of 100.
        float space = ren.chartView.width / ((oneChart != 0 ? 0 : 1) + ChartConfig.current.gridPlanetCounts[oneChart != 0 ? ren.viewMode : 1]);
        // Row height is the view height divided by the row count (plus the header row), less 1%.
        // Example: height 800 with a count of 9 and a header gives 800 / 10 * 0.99 = 79.2.
        float wfi = (ren.chartView.height / ((oneChart != 0 ? 0 : 1) + ChartConfig.current.gridPlanetCounts[oneChart == 0 ? 0 : ren.viewMode])) * 0.99f;
        // Glyph size is 90% of the smaller cell side, and baseSize can only go down. Example:
        // space 100 and wfi 79.2 give 71.28, so a baseSize of 80 becomes 71.28 while 60 stays 60.
        float ufi = Math.min(space, wfi) * 0.9f;
        if (ufi > ren.baseSize * 1.0f) {
            ren.baseSize *= 1.0f;
        } else {
            ren.baseSize = ufi;
        }
        ren.paint.setTypeface(AppGlobals.symbolTypeface);
        // Vertical nudge of a tenth of a glyph, added to every y in the grid.
        float cdi = ren.baseSize * 0.1f;
        float wli = ChartRenderer.atLeastOne(ren.baseSize * 0.05f);
        float wsp = ((float) ren.chartView.width) / ((float) ren.chartView.height);
        // The label column starts at radiusK, widened by the aspect ratio in landscape.
        columnX = ren.radiusK;
        if (land) {
            columnX *= wsp;
        }
        // baseY is negative, so adding whole row heights puts each baseline just above the bottom
        // of its row.
        baseY = 0.0f - ren.paint.descent();
        textOffset = ren.baseSize * 0.15f;
        ren.paint.setTextSize(ren.baseSize);
        ren.paint.setTextAlign(Paint.Align.CENTER);
        // Per-chart tables, indexed by planet, of the row y and column x where each planet was
        // drawn. Planets that are not drawn keep Java's default of 0.
        int[] iArr = {2, ChartConfig.current.planetCount};
        float[][] ycoords = (float[][]) Array.newInstance(Float.TYPE, iArr);
        int[] iArr2 = {2, ChartConfig.current.planetCount};
        float[][] xcoords = (float[][]) Array.newInstance(Float.TYPE, iArr2);
        rowY = 0.0f;
        float rowDy = 0.0f;
        // In portrait, glyphs are raised by half a row minus half a glyph.
        if (!land) {
            rowDy = (wfi / 2.0f) - (ren.baseSize * 0.5f);
        }
        if (land) {
            // Both orientations put the second chart's glyph row just below the first group's
            // rows, plus the header row when oneChart is 0.
            rowY = ((float) (ChartConfig.current.gridPlanetCounts[0] + (oneChart != 0 ? 0 : 1))) * wfi + baseY;
        } else {
            rowY = ((float) (ChartConfig.current.gridPlanetCounts[0] + (oneChart != 0 ? 0 : 1))) * wfi + baseY;
        }
        if (ren.houseSystem != 3) {
            secondChart = false;
            // Pass 0 draws first-chart labels down the left column and the horizontal separators.
            // Pass 1 draws second-chart labels along the glyph row and the vertical separators.
            // Both passes walk the same diagonal, so the i-th drawn planet owns row i and column
            // i.
            for (int jg = 0; jg < 2; jg++) {
                // plIdx2 counts the planets drawn in the current pass.
                int plIdx2 = 0;
                currentY = baseY;
                if (oneChart == 0) {
                    currentY += wfi;
                }
                // Cells start one column right of the label column, and one row down when oneChart is
                // 0.
                currentX = columnX + space;
                for (int plItem = 0; plItem < ChartConfig.current.planetCount; plItem++) {
                    // A planet takes a slot only if it is visible and enabled for chart jg and its
                    // minimum layout mode has been reached. Skipped planets do not advance the
                    // cursors.
                    if (ChartSettings.planetVisible[jg][plItem] && ChartSettings.planetEnabled[jg][plItem] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[plItem]) {
                        ren.paint.setColor(AppGlobals.palette[0]);
                        ycoords[jg][plItem] = currentY;
                        xcoords[jg][plItem] = currentX;
                        // With oneChart, pass 0 skips the label of the first drawn planet and pass 1
                        // skips the one whose running count equals gridPlanetCounts[1] - 1.
                        if (jg == 0 && (plIdx2 != 0 || oneChart == 0)) {
                            if (ChartSettings.displayMode == 2 || ChartSettings.displayMode == 4) {
                                // The sign index comes from the planet's longitude. The circle
                                // behind the glyph takes the background colour at 13 minus that
                                // index.
                                int plz = AppGlobals.getSignIndex(planets2[0].planetData.values[planets2[0].planetData.longitudeOffset + plItem]);
                                ren.paint.setColor(AppGlobals.backgroundColors[ChartSettings.paletteIndex][13 - plz]);
                                ren.canvas.drawCircle(columnX, (currentY - (ren.baseSize / 3.5f)) - rowDy + cdi, ren.baseSize / 2.0f, ren.paint);
                            }
                            // secondChart only changes when oneChart is 0, so a single-chart grid
                            // draws every glyph as the first chart.
                            if (oneChart == 0) {
                                secondChart = false;
                            }
                            ChartDrawer.drawPlanetGlyph(ren, planets2[0], plItem, columnX, (currentY - rowDy) + cdi, ren.baseSize, false, false, secondChart);
                        }
                        if (jg == 1 && (plIdx2 != ChartConfig.current.gridPlanetCounts[1] - 1 || oneChart == 0)) {
                            if (ChartSettings.displayMode == 2 || ChartSettings.displayMode == 4) {
                                int index = oneChart != 0 ? 0 : 1;
                                int plz2 = AppGlobals.getSignIndex(planets2[oneChart != 0 ? 0 : 1].planetData.values[planets2[index].planetData.longitudeOffset + plItem]);
                                ren.paint.setColor(AppGlobals.backgroundColors[ChartSettings.paletteIndex][13 - plz2]);
                                ren.canvas.drawCircle(currentX, (rowY - (ren.baseSize / 3.5f)) - rowDy + cdi, ren.baseSize / 2.0f, ren.paint);
                            }
                            if (oneChart == 0) {
                                secondChart = true;
                            }
                            ChartDrawer.drawPlanetGlyph(ren, planets2[oneChart != 0 ? 0 : 1], plItem, currentX, (rowY - rowDy) + cdi, ren.baseSize, false, false, secondChart);
                        }
                        ren.paint.setColor(AppGlobals.palette[6]);
                        ren.paint.setStrokeWidth(wli);
                        if (jg == 0) {
                            // Separator under each first-chart row. It runs the full width
                            // normally, and with oneChart it ends half a column past the cell to form
                            // the staircase.
                            ren.canvas.drawLine(0.0f, currentY + textOffset + cdi, oneChart != 0 ? currentX + (space / 2.0f) : (float) ren.chartView.width, currentY + textOffset + cdi, ren.paint);
                        }
                        if (jg == 1) {
                            Canvas canvas = ren.canvas;
                            float f = currentX - (space / 2.0f);
                            float lineTop;
                            if (oneChart != 0) {
                                // With oneChart, column lines start one row above the current cell
                                // instead of at the top.
                                lineTop = textOffset + ((currentY - wfi) + cdi);
                            } else {
                                lineTop = textOffset;
                            }
                            // Each column line runs down to the bottom of the view, shifted by
                            // cdi.
                            canvas.drawLine(f, lineTop, currentX - (space / 2.0f), ((float) ren.chartView.height) + cdi, ren.paint);
                        }
                        // Diagonal step: one row down and one column right per drawn planet.
                        currentY += wfi;
                        currentX += space;
                        plIdx2++;
                    }
                }
            }
            ren.paint.setColor(AppGlobals.palette[0]);
            ren.paint.setTextAlign(Paint.Align.CENTER);
            float dimensnf;
            // Label size is a third of a cell side, capped at 0.6 baseSize. Example: space 100
            // gives 29.4, under the cap of 42.77 for baseSize 71.28.
            if (land) {
                dimensnf = space / 3.4f;
            } else {
                dimensnf = wfi / 3.5f;
            }
            if (dimensnf > ren.baseSize * 0.6f) {
                dimensnf = ren.baseSize * 0.6f;
            }
            ren.paint.setTextSize(dimensnf);
            for (int jr = 0; jr < AspectCalculator.aspects.size(); jr++) {
                Aspect asp = AspectCalculator.aspects.get(jr);
                // An aspect is drawn only if its first planet is visible in chart 0, its second is
                // visible in chart 1, both meet the layout mode, and its type is visible in both
                // settings rows. Those rows are viewMode when styleIndex is 1, and 0 and 1
                // otherwise.
                if (ChartSettings.planetVisible[0][asp.first] && ChartSettings.planetVisible[1][asp.second] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[asp.first] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[asp.second] && ChartSettings.aspectVisible[ren.styleIndex == 1 ? ren.viewMode : 0][asp.type] && ChartSettings.aspectVisible[ren.styleIndex == 1 ? ren.viewMode : 1][asp.type]) {
                    // The cell sits where the first planet's row meets the second planet's column.
                    rowY = ycoords[0][asp.first];
                    currentY = xcoords[1][asp.second];
                    // With displayMode above 0, aspectLineStyle 1 uses the colors table for
                    // separating aspects and baseColors for applying ones. Every other style uses
                    // baseColors. displayMode 0 uses palette[6].
                    if (ChartSettings.displayMode > 0) {
                        if (ChartSettings.aspectLineStyle != 1) {
                            ren.paint.setColor(AspectCalculator.baseColors[ChartSettings.colorIndex][asp.type]);
                        } else if (asp.applying) {
                            ren.paint.setColor(AspectCalculator.baseColors[ChartSettings.colorIndex][asp.type]);
                        } else {
                            ren.paint.setColor(AspectCalculator.colors[ChartSettings.colorIndex][asp.type]);
                        }
                    } else {
                        ren.paint.setColor(AppGlobals.palette[6]);
                    }
                    ren.paint.setStyle(Paint.Style.STROKE);
                    // Heavier aspects get thicker outlines. Example: weight 3 gives 0.075 baseSize
                    // and weight 4 gives 0.15 baseSize.
                    ren.paint.setStrokeWidth(ren.baseSize * (0.15f / ((float) (5 - asp.weight))));
                    // The outline spans half a column on each side of the column centre and from
                    // one row above rowY down to rowY, shifted by textOffset and cdi.
                    ren.canvas.drawRect(currentY - (space / 2.0f), ((rowY - wfi) + textOffset) + cdi, (space / 2.0f) + currentY, rowY + textOffset + cdi, ren.paint);
                    ren.paint.setStyle(Paint.Style.FILL);
                    if (ChartSettings.displayMode > 0) {
                        ren.paint.setColor(AspectCalculator.baseColors[ChartSettings.colorIndex][asp.type]);
                    } else {
                        ren.paint.setColor(AppGlobals.palette[0]);
                    }
                    ren.paint.setTextAlign(Paint.Align.CENTER);
                    ren.paint.setTypeface(AppGlobals.sansTypeface);
                    currentX = 0.0f;
                    // In portrait, an orb of 5 or more drops both lines of text by 0.6 label size.
                    if (!land && Math.abs(asp.value) >= 5.0f) {
                        currentX = dimensnf * 0.6f;
                    }
                    if (land) {
                        // The label is "+" for applying and an en dash otherwise, then the rounded
                        // value when value is at least 5, or else the absolute value to one
                        // decimal. Example: 7.4 gives "+7" and 2.34 gives "+2.3". A negative value
                        // always takes the one-decimal branch.
                        String strw = (asp.applying ? "+" : "\u2013") + (((double) asp.value) >= 5.0d ? Integer.valueOf(Math.round(asp.value)) : String.format("%.1f", new Object[]{Float.valueOf(Math.abs(asp.value))}));
                        ren.paint.setTextAlign(Paint.Align.RIGHT);
                        // In landscape the orb is right-aligned near the cell's right edge, and
                        // the symbol below is left-aligned near its left edge, both on one
                        // baseline.
                        ren.canvas.drawText(strw, currentY + (space / 2.3f), (rowY - (dimensnf * 0.3f)) + cdi, ren.paint);
                    } else {
                        // The orb's size, as in landscape. Under 5 the integer is the one the
                        // decimal line below completes: 3.6 reads "+3" over ".6", and 3.96 reads
                        // "+4" over ".0".
                        float orb = Math.abs(asp.value);
                        String str = (asp.applying ? "+" : "\u2013") + (orb >= 5.0f ? Math.round(orb) : (int) Math.floor(orb + 0.05d));
                        ren.canvas.drawText(str, currentY, ((rowY + currentX) - (dimensnf * 1.1f)) + cdi, ren.paint);
                        if (orb < 5.0f) {
                            // substring(2) drops the two characters before the decimal in the
                            // formatted fraction.
                            String str2 = "." + String.format("%.1f", new Object[]{Double.valueOf(orb - Math.floor((double) orb))}).substring(2);
                            ren.canvas.drawText(str2, currentY, rowY - (dimensnf * 0.1f) + cdi, ren.paint);
                        }
                    }
                    ren.paint.setTypeface(AppGlobals.symbolTypeface);
                    if (land) {
                        float xg = currentY - (space / 2.3f);
                        float yg = (rowY - (dimensnf * 0.3f)) + cdi;
                        ren.paint.setTextAlign(Paint.Align.LEFT);
                        ren.canvas.drawText(AppGlobals.symbolChars[asp.type], xg, yg, ren.paint);
                    } else {
                        // In portrait the symbol is centred above the orb lines.
                        ren.canvas.drawText(AppGlobals.symbolChars[asp.type], currentY, ((rowY + currentX) - (dimensnf * 2.25f)) + cdi, ren.paint);
                    }
                    // The marker x is the column centre. The marker y is the row bottom in
                    // landscape and mid-row in portrait.
                    ren.aspectMarkers.add(new AspectMarker((int) currentY, (int) (rowY - (land ? 0.0f : wfi / 2.0f)), asp.first, asp.second, asp.type, asp.value));
                }
            }
        }
        // One sign-count table with oneChart, placed at the right edge. houseSystem 3 draws two side
        // by side, one per chart.
        if (oneChart != 0 || ren.houseSystem == 3) {
            // bigW is both the table number and the chart index its planets come from.
            for (int bigW = 0; bigW < (oneChart != 0 ? 1 : 2); bigW++) {
                if (oneChart == 0) {
                    secondChart = bigW == 1;
                }
                if (oneChart != 0) {
                    // columnX becomes the table width and baseY its height. The table has three
                    // columns and four rows. Example: width 1000 with oneChart gives a table 357.1
                    // wide with columns 119.05 wide.
                    columnX = ((float) ren.chartView.width) / 2.8f;
                    baseY = ((float) ren.chartView.height) / 2.8f;
                } else {
                    columnX = ((float) ren.chartView.width) / 2.3f;
                    baseY = ((float) ren.chartView.height) / 1.065f;
                }
                float chcx = columnX / 3.0f;
                float chcy = baseY / 4.0f;
                // Left margin that leaves room for the element names.
                float xini = land ? ren.baseSize * 1.5f : ren.baseSize * 1.0f;
                ren.paint.setStrokeWidth(wli);
                ren.paint.setTextSize(ren.baseSize * 0.6f);
                ren.paint.setTypeface(AppGlobals.sansTypeface);
                ren.paint.setStyle(Paint.Style.FILL);
                // Four vertical lines bound the three columns, and each of the first three gets a
                // cross name just below the table.
                for (int jg2 = 0; jg2 < 4; jg2++) {
                    if (oneChart != 0) {
                        rowY = ((float) ren.chartView.width) - columnX + (chcx * ((float) jg2));
                    } else {
                        // The second table starts 3.1 column widths to the right of the first.
                        rowY = (bigW == 1 ? chcx * 3.1f : 0.0f) + xini + (chcx * ((float) jg2));
                    }
                    ren.paint.setColor(AppGlobals.palette[6]);
                    ren.canvas.drawLine(rowY, 0.0f, rowY, baseY, ren.paint);
                    if (jg2 < 3) {
                        ren.paint.setColor(AppGlobals.palette[0]);
                        AppGlobals.drawCenteredText(ren.canvas, ren.paint, AppGlobals.crossNames[jg2], rowY + (chcx / 2.0f), baseY + (ren.baseSize * 0.4f));
                    }
                }
                // Five horizontal lines bound the four rows. Element names go to the left of the
                // first table only.
                for (int plItem2 = 0; plItem2 < 5; plItem2++) {
                    rowY = ((float) plItem2) * chcy;
                    ren.paint.setColor(AppGlobals.palette[6]);
                    Canvas canvas2 = ren.canvas;
                    if (oneChart != 0) {
                        startX = ((float) ren.chartView.width) - columnX;
                    } else {
                        startX = (bigW == 1 ? chcx * 3.1f : 0.0f) + xini;
                    }
                    if (oneChart != 0) {
                        endX = ren.chartView.width;
                    } else {
                        endX = (bigW == 1 ? chcx * 3.1f : 0.0f) + xini + columnX;
                    }
                    canvas2.drawLine(startX, rowY, endX, rowY, ren.paint);
                    if (bigW != 1 && plItem2 < 4) {
                        ren.paint.setColor(AppGlobals.palette[0]);
                        AppGlobals.drawCenteredText(ren.canvas, ren.paint, AppGlobals.elementNames[plItem2], (oneChart != 0 ? ((float) ren.chartView.width) - columnX : (bigW == 1 ? chcx * 3.1f : 0.0f) + xini) - (ren.baseSize / 1.5f), rowY + (0.5f * chcy));
                    }
                }
                ren.paint.setTypeface(AppGlobals.symbolTypeface);
                columnX += ren.baseSize * 0.8f;
                ren.paint.setTextSize(ren.baseSize);
                // Cell text per column and row, starting empty so letters can be appended.
                String[][] auxsign = (String[][]) Array.newInstance(String.class, new int[]{3, 4});
                for (int idxaux2 = 0; idxaux2 < 3; idxaux2++) {
                    for (int plItem3 = 0; plItem3 < 4; plItem3++) {
                        auxsign[idxaux2][plItem3] = "";
                    }
                }
                // Each visible planet's letter is appended to the cell chosen by its sign's
                // triplex index (column) and quarter index (row). Planets in the same sign share a
                // cell.
                for (int plItem4 = 0; plItem4 < ChartConfig.current.planetCount; plItem4++) {
                    if (ChartSettings.planetVisible[bigW][plItem4] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[plItem4]) {
                        int plz3 = AppGlobals.getSignIndex(planets2[bigW].planetData.values[planets2[bigW].planetData.longitudeOffset + plItem4]);
                        int cx = AppGlobals.quarterIndex[plz3];
                        int cy = AppGlobals.triplexIndex[plz3];
                        auxsign[cy][cx] = auxsign[cy][cx] + AppGlobals.mixedLetters[plItem4];
                    }
                }
                // Inset of 10% of the larger cell side for the coloured cell background.
                float hfi = Math.max(chcx, chcy) * 0.1f;
                for (int plIdx22 = 0; plIdx22 < 3; plIdx22++) {
                    for (int plItem5 = 0; plItem5 < 4; plItem5++) {
                        if (!(auxsign[plIdx22][plItem5] == null || auxsign[plIdx22][plItem5].length() <= 0)) {
                            if (oneChart != 0) {
                                // With oneChart, columns count back from the right edge, so column 0
                                // is centred 2.5 widths in.
                                rowY = ((float) ren.chartView.width) - ((((float) (3 - plIdx22)) - 0.5f) * chcx);
                            } else {
                                rowY = (bigW == 1 ? chcx * 3.1f : 0.0f) + xini + ((((float) plIdx22) + 0.5f) * chcx);
                            }
                            currentY = (((float) plItem5) + 0.5f) * chcy;
                            if (ChartSettings.displayMode == 2 || ChartSettings.displayMode == 4) {
                                ren.paint.setColor(AppGlobals.backgroundColors[ChartSettings.paletteIndex][13 - plItem5]);
                                // The background colour is chosen by row: 13 minus the row index.
                                ren.canvas.drawRect((oneChart != 0 ? ((float) ren.chartView.width) - ((float) (3 - plIdx22)) * chcx : (bigW == 1 ? chcx * 3.1f : 0.0f) + xini + (((float) plIdx22) * chcx)) + hfi, (((float) plItem5) * chcy) + hfi, (oneChart != 0 ? ((float) ren.chartView.width) - ((float) (2 - plIdx22)) * chcx : (bigW == 1 ? chcx * 3.1f : 0.0f) + xini + (((float) (plIdx22 + 1)) * chcx)) - hfi, (((float) (plItem5 + 1)) * chcy) - hfi, ren.paint);
                            }
                            // Letters for the second chart use palette[9].
                            ren.paint.setColor(secondChart ? AppGlobals.palette[9] : AppGlobals.palette[0]);
                            AppGlobals.drawFittedText(ren.canvas, ren.paint, auxsign[plIdx22][plItem5], rowY, currentY, ren.baseSize, chcx, chcy);
                        }
                    }
                }
            }
        }
    }

    /**
     * Lists one chart's visible planets in columns: group letter, glyph, sign letter, degree and
     * percentage. It then adds house-cusp sign and degree columns, to the right in landscape or
     * below in portrait. baseSize shrinks first until the row fits the width.
     */
    public static void drawPlanetColumns(ChartRenderer ren, ChartData[] planets2, boolean land) {
        int plIdx;
        float xOffset = -1.0f;
        boolean cmx = ren.chartType == 1;
        boolean secondChart = false;
        if (land) {
            // Shrinks baseSize by 1% until the row width of 17 glyphs (19 with decimals) fits, and
            // centres it with half the spare pixels. Example: width 1000 and baseSize 60 go to
            // 59.4 and then 58.806, where the spare truncates to 0.
            while (xOffset < 0.0f) {
                xOffset = (float) (((int) (((float) ren.chartView.width) - (ren.baseSize * (17.0f + (AppGlobals.showDecimals ? 2.0f : 0.0f))))) / 2);
                if (xOffset < 0.0f) {
                    ren.baseSize *= 0.99f;
                }
            }
        } else {
            while (xOffset < 0.0f) {
                // The portrait row is narrower: 9.6 glyphs, or 10.6 with decimals.
                xOffset = (float) (((int) (((float) ren.chartView.width) - (ren.baseSize * (9.6f + (AppGlobals.showDecimals ? 1.0f : 0.0f))))) / 2);
                if (xOffset < 0.0f) {
                    ren.baseSize *= 0.99f;
                }
            }
        }
        ren.paint.setTypeface(AppGlobals.symbolTypeface);
        columnX = ren.radiusK + xOffset;
        baseY = ren.baseSize;
        // With chartType 1 it lists chart 0. Otherwise houseSystem picks the chart, and chart 1 is
        // coloured as the second chart.
        if (!cmx) {
            plIdx = ren.chartType == 1 ? ren.viewMode : ren.houseSystem;
            secondChart = plIdx == 1;
        } else {
            plIdx = 0;
        }
        ren.paint.setTextAlign(Paint.Align.CENTER);
        textStartY = baseY;
        ren.paint.setTypeface(AppGlobals.sansTypeface);
        ren.paint.setTextSize(ren.baseSize * 0.7f);
        ren.paint.setColor(AppGlobals.palette[0]);
        // Only the first ten planets get a group letter from their dignity value. A value of 0 or
        // less leaves the row blank but still advances it.
        for (int plz = 0; plz < 10; plz++) {
            if (ChartSettings.planetVisible[plIdx][plz] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[plz]) {
                int xg = (int) planets2[plIdx].planetData.values[planets2[plIdx].planetData.dignityOffset + plz];
                if (xg <= 0) {
                    textStartY += ren.baseSize;
                } else {
                    if (ChartSettings.displayMode >= 3) {
                        ren.paint.setColor(AppGlobals.groupColors[xg - 1]);
                    }
                    ren.canvas.drawText(AppGlobals.groupLetters[xg - 1], columnX, textStartY - (ren.baseSize * 0.08f), ren.paint);
                    textStartY += ren.baseSize;
                }
            }
        }
        textStartY = baseY;
        // Each column starts at a fixed offset from the previous one, in multiples of baseSize.
        columnX += ren.baseSize * 0.8f;
        ren.paint.setTextSize(ren.baseSize);
        for (int plz2 = 0; plz2 < ChartConfig.current.planetCount; plz2++) {
            if (ChartSettings.planetVisible[plIdx][plz2] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[plz2]) {
                ChartDrawer.drawPlanetGlyph(ren, planets2[plIdx], plz2, columnX, textStartY, ren.baseSize, false, false, secondChart);
                textStartY += ren.baseSize;
            }
        }
        ren.paint.setTextAlign(Paint.Align.LEFT);
        textStartY = baseY;
        ren.paint.setTypeface(AppGlobals.symbolTypeface);
        columnX += ren.baseSize * 0.8f;
        ren.paint.setTextSize(ren.baseSize);
        for (int plz3 = 0; plz3 < ChartConfig.current.planetCount; plz3++) {
            if (ChartSettings.planetVisible[plIdx][plz3] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[plz3]) {
                int plz4 = AppGlobals.getSignIndex(planets2[plIdx].planetData.values[planets2[plIdx].planetData.longitudeOffset + plz3]);
                if (ChartSettings.displayMode == 2 || ChartSettings.displayMode == 4) {
                    ren.paint.setColor(AppGlobals.backgroundColors[ChartSettings.paletteIndex][13 - plz4]);
                    ren.canvas.drawCircle(columnX + (ren.baseSize / 2.5f), textStartY - (ren.baseSize / 2.6f), ren.baseSize / 2.0f, ren.paint);
                }
                ren.paint.setColor(AppGlobals.palette[0]);
                ren.canvas.drawText(AppGlobals.upperLetters[plz4], columnX, textStartY, ren.paint);
                textStartY += ren.baseSize;
            }
        }
        textStartY = baseY;
        ren.paint.setTypeface(AppGlobals.sansTypeface);
        columnX += ren.baseSize * 1.2f;
        // Degrees take the chart's colour while computeEnabled is set, and a fixed purple
        // otherwise.
        if (Calculations.computeEnabled) {
            ren.paint.setColor(AppGlobals.palette[secondChart ? 9 : 0]);
        } else {
            ren.paint.setColor(Color.argb(255, 128, 0, 128));
        }
        ren.paint.setTextSize(ren.baseSize * 0.8f);
        for (int plz5 = 0; plz5 < ChartConfig.current.planetCount; plz5++) {
            if (ChartSettings.planetVisible[plIdx][plz5] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[plz5]) {
                ren.canvas.drawText(AppGlobals.formatDegrees(planets2[plIdx].planetData.values[planets2[plIdx].planetData.longitudeOffset + plz5], 3), columnX, textStartY, ren.paint);
                textStartY += ren.baseSize;
            }
        }
        textStartY = baseY;
        ren.paint.setTypeface(AppGlobals.sansTypeface);
        columnX += ren.baseSize * 3.7f;
        if (AppGlobals.showDecimals) {
            columnX += ren.baseSize * 0.65f;
        }
        ren.paint.setTextSize(ren.baseSize * 0.7f);
        for (int plz6 = 0; plz6 < ChartConfig.current.planetCount; plz6++) {
            if (ChartSettings.planetVisible[plIdx][plz6] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[plz6]) {
                // A positive motion value picks a motion colour, but only in displayMode 3 and
                // above. Otherwise the previous colour stays.
                int bno = (int) planets2[plIdx].planetData.values[planets2[plIdx].planetData.motionOffset + plz6];
                if (bno > 0) {
                    if (ChartSettings.displayMode >= 3) {
                        ren.paint.setColor(AppGlobals.motionColors[bno - 1]);
                    }
                } else if (Calculations.computeEnabled) {
                    ren.paint.setColor(AppGlobals.palette[0]);
                } else {
                    ren.paint.setColor(Color.argb(255, 128, 0, 128));
                }
                String str2 = AppGlobals.formatPercent(planets2[plIdx].planetData.values[planets2[plIdx].planetData.percentOffset + plz6]);
                // Planets 13 and 14 keep their row but get no percentage text.
                if (!(plz6 == 13 || plz6 == 14)) {
                    ren.canvas.drawText(str2, columnX, textStartY, ren.paint);
                }
                textStartY += ren.baseSize;
            }
        }
        ren.paint.setTypeface(AppGlobals.sansTypeface);
        columnX += ren.baseSize * 3.0f;
        if (AppGlobals.showDecimals) {
            columnX += ren.baseSize * 0.65f;
        }
        currentY = 0.0f;
        // In portrait the house table goes below the planet table
        if (!land) {
            // The house rows start half a row below the last planet row, counted from the chart's
            // chartPlanetCounts entry.
            baseY += (ChartConfig.current.chartPlanetCounts[plIdx] + 0.5f) * ren.baseSize;
            currentY = columnX;
            columnX = ren.radiusK + xOffset;
        }
        ren.paint.setColor(AppGlobals.palette[secondChart ? 9 : 0]);
        columnX += ren.baseSize * 1.1f;
        ren.paint.setTextAlign(Paint.Align.RIGHT);
        ren.paint.setTextSize(ren.baseSize * 0.9f);
        // countMode 0 lists the chart's signCount cusps, and any other mode lists 6.
        for (int plz7 = 0; plz7 < (ChartSettings.countMode == 0 ? planets2[plIdx].planetData.signCount : 6); plz7++) {
            ren.canvas.drawText(AppGlobals.houseLabels[plz7], columnX, baseY + (((float) plz7) * ren.baseSize), ren.paint);
        }
        columnX += ren.baseSize * 0.5f;
        ren.paint.setTextAlign(Paint.Align.LEFT);
        ren.paint.setTypeface(AppGlobals.symbolTypeface);
        ren.paint.setTextSize(ren.baseSize * 0.8f);
        ren.paint.setTextSize(ren.baseSize);
        for (int plz8 = 0; plz8 < (ChartSettings.countMode == 0 ? planets2[plIdx].planetData.signCount : 6); plz8++) {
            // Cusp longitudes are read starting at baseIndex in the chart's values array.
            int plz9 = AppGlobals.getSignIndex(planets2[plIdx].planetData.values[planets2[plIdx].planetData.baseIndex + plz8]);
            if (ChartSettings.displayMode == 2 || ChartSettings.displayMode == 4) {
                ren.paint.setColor(AppGlobals.backgroundColors[ChartSettings.paletteIndex][13 - plz9]);
                ren.canvas.drawCircle(columnX + (ren.baseSize / 2.5f), (baseY + (((float) plz8) * ren.baseSize)) - (ren.baseSize / 2.6f), ren.baseSize / 2.0f, ren.paint);
            }
            ren.paint.setColor(AppGlobals.palette[0]);
            ren.canvas.drawText(AppGlobals.upperLetters[plz9], columnX, baseY + (((float) plz8) * ren.baseSize), ren.paint);
        }
        ren.paint.setTypeface(AppGlobals.sansTypeface);
        columnX += ren.baseSize * 1.2f;
        if (Calculations.computeEnabled) {
            ren.paint.setColor(AppGlobals.palette[secondChart ? 9 : 0]);
        } else {
            ren.paint.setColor(Color.argb(255, 128, 0, 128));
        }
        ren.paint.setTextSize(ren.baseSize * 0.8f);
        for (int plz10 = 0; plz10 < (ChartSettings.countMode == 0 ? planets2[plIdx].planetData.signCount : 6); plz10++) {
            ren.canvas.drawText(AppGlobals.formatDegrees(planets2[plIdx].planetData.values[planets2[plIdx].planetData.baseIndex + plz10], 3), columnX, baseY + (((float) plz10) * ren.baseSize), ren.paint);
        }
    }
}
