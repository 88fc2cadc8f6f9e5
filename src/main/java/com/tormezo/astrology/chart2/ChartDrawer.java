/*
 * Renders an astrological chart wheel onto the renderer's canvas, and drawChart is the single
 * entry point that runs every pass in a fixed order. It picks the chart entries, refreshes dirty
 * ones, and draws the corner info texts. It then draws the sign band, the house and ring fills,
 * the planet markers, the aspect lines, the outline circles, the sign letters, the cusp ticks with
 * degree labels, and finally the planet glyphs through drawPlanetGlyph. The first planet pass
 * caches screen points in static arrays that the aspect and glyph passes read back, so those
 * passes depend on it having run first. The paint, the scratch points and the chart entries are
 * static or shared on the view and are overwritten on every call. The view's laid-out size and
 * section count are stored at the end so the next call can tell whether to lay out again.
 */
package com.tormezo.astrology.chart2;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.aspects.Aspect;
import com.tormezo.astrology.aspects.AspectCalculator;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart.ChartLayout;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.ephemeris.Calculations;
import com.tormezo.astrology.slider.SliderItem;

// Draws the chart wheel with its rings, cusps, planets, aspects and texts
public class ChartDrawer {
	// 2D arrays for storing positions of planets in supported chart views
	// 2 rows to handle up to two overlaid true positions for each planet
	
	static float tempDegree;
	/**
	 * Scratch angles reused by several passes; their values carry no meaning between passes or
	 * between calls.
	 */
	static float tempAngle;
	static float tempOffset;
	
	/**
	 * Scratch points, reassigned from polarToPoint, lerpPoint or midpoint results, or from the
	 * caches below, before each use.
	 */
	static PointF2 startPoint = new PointF2();
	static PointF2 endPoint = new PointF2();
	static PointF2 midPoint = new PointF2();
	static PointF2 labelPoint = new PointF2();
	/**
	 * Indexed by ring (0 or 1) and planet index; holds each planet's point on that ring's inner
	 * radius, as cached by the first planet pass.
	 */
	static PointF2[][] cuspPoints = new PointF2[2][30];
	/**
	 * Point of each planet at its display angle on the ring's pointsV radius, where the glyph is
	 * later drawn.
	 */
	static PointF2[][] signPoints = new PointF2[2][30];
	/**
	 * Midpoint between the cusp point and the sign point of each planet; the division line ends
	 * here and the aspect modes 3 to 5 interpolate toward it.
	 */
	static PointF2[][] aspectPoints = new PointF2[2][30];
	/**
	 * Filled only for ring 1: each planet's longitude projected onto ring 0's inner radius, where
	 * its connector line and extra dot end.
	 */
	static PointF2[] labelPoints = new PointF2[30];


	// Radial offsets of aspect line ends, indexed by the angle mode
	static float[] angleOffsets = new float[] { -0.50f, 0f, 0.50f, 0f, 0.0f, 0.00f, 0.00f }; 
	/**
	 * Slot 0 is the inner chart and slot 1 the second chart, set by loadChartPlanets at each draw;
	 * for chart type 1 only slot 0 is reassigned, so slot 1 keeps whatever an earlier call stored.
	 */
	static ChartData[] chartEntries = new ChartData[2];
	/**
	 * Holds the planet data of the entry whose glyph drawPlanetGlyph is drawing, for reading the
	 * motion value.
	 */
	static ChartLayout chartData;
	/**
	 * Written by describePlanet whenever the chart type is not 1 and read for the extra date line
	 * of chart type 6.
	 */
	public static ChartData birthData = null;
	/**
	 * Reused for measuring the rotated side label and is then reshaped into its background
	 * rectangle.
	 */
	private static Rect textBounds = new Rect();
	
	// Builds the location block of a chart entry
	private static String describeLocation(ChartData entry) {
		StringBuilder sb = new StringBuilder("");
		sb.append("1.25|");
		sb.append(entry.label.length() == 0 ? AppGlobals.getResString(R.string.noGeo) : entry.label);
		sb.append("\n0.75|");
		sb.append(entry.timeZoneId.length() == 0 ? AppGlobals.getResString(R.string.noTimeZone) : entry.timeZoneId);
		sb.append("\n0.75|");
		sb.append(AppGlobals.getResString(R.string.timeZone));
		// Closes the time zone caption with a colon, then inserts a spacer line whose text is a
		// single space with the small prefix 0.2.
		sb.append(":\n0.2| \n0.75|");
		sb.append(AppGlobals.formatCoordinates(entry, false));
		sb.append("\n0.75|");
		sb.append(AppGlobals.formatCoordinates(entry, true));
		sb.append("\n");
		return sb.toString();
	}
	
	// Builds the title, date and time block of a chart entry
	private static String describePlanet(ChartData entry, ChartRenderer view, int groupIndex) {
		StringBuilder sb = new StringBuilder("");
		// For chart type 6 the second group shows no house system line.
		boolean transitText = true;
		if ((view.chartType == 6 && groupIndex == 1))
			transitText = false;
		// Side effect: for every chart type except 1 the shared birthData is set to
		// Calculations.active, and this must happen before the chart type 6 date line below reads
		// it.
		if (view.chartType != 1)
			birthData = Calculations.active;
		
		sb.append("-1.25|");
		sb.append(entry.title.length() == 0 ? AppGlobals.getResString(R.string.noTitle) : AppGlobals.stripParentheses(entry.title) );
		sb.append("\n1.1|");
		sb.append(AppGlobals.padTwoDigits(entry.day));
		sb.append(".");
		sb.append(AppGlobals.padTwoDigits(entry.month));
		sb.append(".");
		sb.append(entry.year);
		sb.append("\n1.1|");
		sb.append(AppGlobals.padTwoDigits(entry.hour));
		sb.append(":");
		sb.append(AppGlobals.padTwoDigits(entry.minute));
		// Seconds appear only when non-zero, so a time with zero seconds shows just hours and
		// minutes.
		sb.append(entry.second != 0 ? ":" + AppGlobals.padTwoDigits(entry.second) : "");
		sb.append(" ");
		sb.append(entry.utcOffsetText);
		// The house system name is added only when the line mask is set for this chart type and
		// group; the name is taken from houseNames at the index getHouseSystem returns.
		sb.append(transitText && view.lineMask[view.chartType][groupIndex] ? 
				"\n-0.85|" + AppGlobals.houseNames[view.lineMask[view.chartType][groupIndex] ? AppGlobals.getHouseSystem(view, groupIndex) : 0] : "");
		// The second group of every chart type except 1 gets a line naming the chart type from
		// chartTypeNames.
		sb.append(groupIndex == 1 && view.chartType != 1 ? "\n-0.85|" + ChartTables.chartTypeNames[view.chartType] : "");
		// In chart type 6 the second block also shows the day, month and year of birthData, which
		// was set a few lines above.
		sb.append(view.chartType == 6 && groupIndex == 1 ? "\n0.8|" + 
				AppGlobals.padTwoDigits(birthData.day) + "." + 
				AppGlobals.padTwoDigits(birthData.month) + "." + birthData.year : "");
		return sb.toString();
	}


	// Draw chart content methods
	
	// Main rendering method
	// Draws the entire chart; reloads the chart entries and refreshes stale ones first
	public static void drawChart(ChartRenderer view) {
		// The paint is created lazily on the first draw and kept on the view for later calls.
		if (view.paint == null) {
			view.paint = AppGlobals.createAntiAliasedPaint();
		}
		view.paint.setColor(0xff888888);
		view.paint.setStyle(Paint.Style.STROKE);
		// Update charts if size or ring count changed
		SliderItem chartView = view.chartView;
		// Number of rings for this chart type; every per-ring loop below uses it as its bound, and
		// it must not exceed 2, the first dimension of the point caches and chartEntries.
		view.styleIndex = ChartTables.sectionCounts[view.chartType];

		// Trigger layout change when needed
		if (chartView.width != view.laidOutWidth || chartView.height != view.laidOutHeight || view.laidOutSections != view.styleIndex)
			view.layoutPartial();
		loadChartPlanets(view, chartEntries);

		// Dirty entries are recomputed before any of their values are read; null slots are
		// skipped.
		for (int i = 0; i < 2; i++)
			if (chartEntries[i] != null && chartEntries[i].dirty)
				chartEntries[i].update();
		
		// The first value at baseIndex of entry 0 becomes the rotation reference passed to every
		// polarToPoint and chartAngleNormalized call, so the whole wheel is turned relative to it.
		// Entry 0 must be non-null here.
		view.textY = chartEntries[0].planetData.values[chartEntries[0].planetData.baseIndex];
		view.paint.setStrokeWidth(view.mediumSize);
		view.paint.setStyle(Paint.Style.FILL);
		
		// Header and footer texts
		if (!ChartRenderer.exportPending && !view.hideInfoTexts) {
			// Info texts are skipped while an export is pending or when hideInfoTexts is set; the
			// flag is cleared again at the end of the draw.
			view.paint.setTextSize(view.baseSize);
			drawInfoTexts(view);
		}
		
		view.paint.setStyle(Paint.Style.FILL);
		// Settings are reloaded on each draw; all the mode switches below read the loaded values.
		ChartSettings.load();


		// Draw rings based on chart mode
		if (ChartSettings.ringMode == 5) {
			// Ring mode 5 splits the sign band into two rings. Each is stroked at a radius of
			// 80/20 between centerY and one band edge, with a width of twice its distance to that
			// edge. Example: centerY 40, topY 44, baseY 36 gives radii 40.8 and 39.2 and widths
			// 6.4, so ring 0 spans 37.6 to 44 and ring 1 spans 36 to 42.4. Ring 1 is painted
			// second over the overlap.
			float[] rings = new float [] { view.centerY * 0.80f + view.topY * 0.20f, 
					view.centerY * 0.20f + view.baseY * 0.80f };
			float[] width = new float [] { (view.topY - rings[0]) * 2.0f, 
					(rings[1] - view.baseY) * 2.0f };
			for (int ring = 0; ring < 2 ; ring++) {
				for (int i = 0; i < 12; i++) {
					// Mirrors the segment index into a sign index, (17 - i) mod 12: i 0 gives 5, i
					// 5 gives 0, i 6 gives 11. Since 17 - i lies between 6 and 17, one subtraction
					// of 12 is enough.
					int sign = 11 - i + 6;
					if (sign >= 12) 
						sign -= 12;
					// The outer ring takes shadowColors by sign; the inner one takes the palette's
					// backgroundColors by segment index.
					if (ring == 0)
						view.paint.setColor(AppGlobals.shadowColors[sign]);
					else
						view.paint.setColor(AppGlobals.backgroundColors[ChartSettings.paletteIndex][i]);
						
					RectF oval = new RectF();
					// Geometry is in wheel units with the center at 50,50; multiplying by unitSize
					// turns a radius in units into the pixel bounds of the arc's oval.
					oval.set(view.unitSize * (50.0f - rings[ring]), 
							view.unitSize * (50.0f - rings[ring]), 
							view.unitSize * (50.0f + rings[ring]), 
							view.unitSize * (50.0f + rings[ring]));
					view.paint.setStrokeWidth(view.unitSize * width[ring]);
					view.paint.setStyle(Paint.Style.STROKE);
					view.paint.setStrokeCap(Paint.Cap.BUTT);
					// Each step of i moves the start angle back 30 degrees from 60 (direction 0)
					// or 30 (any other direction), normalized against textY. Twelve sweeps of 30
					// degrees cover the full circle.
					view.canvas.drawArc(oval, 
							AppGlobals.chartAngleNormalized((ChartSettings.direction == 0) ? (-i + 2) * 30.0f : (-i + 1) * 30.0f, view.textY), 
							30.0f, false, view.paint);
					view.paint.setStyle(Paint.Style.FILL);
					view.paint.setStrokeWidth(view.mediumSize);
				}				
			}
		} else if (ChartSettings.ringMode > 1) {			
			// Ring mode 3 first paints a white full circle across the band, then draws the
			// halo-colored segments over it.
			if (ChartSettings.ringMode == 3) {		
				view.paint.setStyle(Paint.Style.STROKE);
				view.paint.setStrokeCap(Paint.Cap.BUTT);
				view.paint.setStrokeWidth(view.unitSize * (view.topY - view.baseY));
				view.paint.setColor(Color.WHITE);
				view.drawShape(1, 50.0f, 50.0f, view.centerY);
			}
			
			for (int i = 0; i < 12; i++) {	
				// Mode 2 colors by segment index from the palette; modes 3 and 4 use the mirrored
				// sign index into haloColors or shadowColors.
				if (ChartSettings.ringMode == 2)
					view.paint.setColor(AppGlobals.backgroundColors[ChartSettings.paletteIndex][i]);
				if (ChartSettings.ringMode == 3) {
					int sign = 11 - i + 6;
					if (sign >= 12) {
						sign -= 12;
					}
					view.paint.setColor(AppGlobals.haloColors[sign]);
				}
				if (ChartSettings.ringMode == 4) {
					int sign = 11 - i + 6;
					if (sign >= 12) {
						sign -= 12;
					}
					view.paint.setColor(AppGlobals.shadowColors[sign]);
				}
						    
				RectF oval = new RectF();
				// The arc runs at centerY with a stroke as wide as topY minus baseY, matching the
				// full circle of the other modes.
				oval.set(view.unitSize * (50.0f - view.centerY), 
						view.unitSize * (50.0f - view.centerY), 
						view.unitSize * (50.0f + view.centerY), 
						view.unitSize * (50.0f + view.centerY));
				view.paint.setStrokeWidth(view.unitSize * (view.topY - view.baseY));
				view.paint.setStyle(Paint.Style.STROKE);
				view.paint.setStrokeCap(Paint.Cap.BUTT);
				view.canvas.drawArc(oval, 
						AppGlobals.chartAngleNormalized((ChartSettings.direction == 0) ? (-i + 2) * 30.0f : (-i + 1) * 30.0f, view.textY), 
						30.0f, false, view.paint);
				view.paint.setStyle(Paint.Style.FILL);
				view.paint.setStrokeWidth(view.mediumSize);
			}
		} else {
			// Draw in full ring across sign body area
			if (ChartSettings.ringMode == 0) {
				// Ring modes 0 and 1 draw one uniform circle across the band, in palette[1] or
				// palette[4].
				view.paint.setColor(AppGlobals.palette[1]);
			} else {
				view.paint.setColor(AppGlobals.palette[4]);
			}
			view.paint.setStrokeWidth(view.unitSize * (view.topY - view.baseY));
			view.paint.setStyle(Paint.Style.STROKE);
			view.paint.setStrokeCap(Paint.Cap.BUTT);
			
			view.drawShape(1, 50.0f, 50.0f, view.centerY);
			
			
			view.paint.setStyle(Paint.Style.FILL);
			view.paint.setStrokeWidth(view.mediumSize);
		}

		if (ChartSettings.ringMode != 0) {
		}
		
		// Aspect mode 5 strokes a white circle midway between innerRadii[0] and baseY, as wide as
		// their gap, then recolors it in 12 segments from adjustedColors by index. Example: inner
		// 30 and base 36 give radius 33 and width 6, covering 30 to 36.
		if (ChartSettings.aspectMode == 5) {
			// White band inside the house ring, overdrawn with colored segments
			float bandRadius = (view.innerRadii[0] + view.baseY) * 0.5f;
			float bandWidth = view.baseY - view.innerRadii[0];
			view.paint.setStyle(Paint.Style.STROKE);
			view.paint.setStrokeCap(Paint.Cap.BUTT);
			view.paint.setStrokeWidth(view.unitSize * bandWidth);
			view.paint.setColor(-1);
			view.drawShape(1, 50.0f, 50.0f, bandRadius);
			for (int i = 0; i < 12; i++) {
				int sign = 11 - i + 6;
				if (sign >= 12) sign -= 12;
				view.paint.setColor(AppGlobals.adjustedColors[ChartSettings.paletteIndex][i]);
				RectF oval = new RectF();
				oval.set(view.unitSize * (50.0f - bandRadius), view.unitSize * (50.0f - bandRadius), 
						view.unitSize * (50.0f + bandRadius), view.unitSize * (50.0f + bandRadius));
				view.canvas.drawArc(oval, 
						AppGlobals.chartAngleNormalized((ChartSettings.direction == 0) ? (-i + 2) * 30.0f : (-i + 1) * 30.0f, view.textY), 
						30.0f, false, view.paint);
			}
			view.paint.setStrokeWidth(view.mediumSize);
			view.paint.setStyle(Paint.Style.FILL);
		}
		
		// Aspect fills
		view.paint.setColor(Color.argb(128, 255, 255, 255));
		// A half-transparent white disc fills the hub inside ring 0's inner radius.
		view.paint.setStyle(Paint.Style.FILL);
		view.drawShape(1, 50.0f, 50.0f, view.innerRadii[0]);	// Draw vertex hub shape at center
		// Rings are filled from the outermost inward. Each is stroked at its mid radius with a
		// width equal to its span, so it covers innerRadii to outerRadii.
		for (int ring = view.styleIndex - 1; ring >= 0; ring--) {
			// Ring fills use palette[1], except aspect mode 1, which uses palette[7].
			if (ChartSettings.aspectMode != 1)
				view.paint.setColor(AppGlobals.palette[1]);
			else
				view.paint.setColor(AppGlobals.palette[7]);
			// In aspect mode 5 the ring fill is skipped so the colored band drawn above stays
			// visible.
			if (ChartSettings.aspectMode != 5) {
				view.paint.setStrokeWidth(view.unitSize * (view.outerRadii[ring] - view.innerRadii[ring]));
				view.paint.setStyle(Paint.Style.STROKE);
				view.paint.setStrokeCap(Paint.Cap.BUTT);
				view.drawShape(1, 50.0f, 50.0f, (view.innerRadii[ring] + view.outerRadii[ring]) / 2.0f);		
			}
			view.paint.setStyle(Paint.Style.FILL);
			view.paint.setStrokeWidth(view.mediumSize);			
			
			// Modes 2, 3 and 4 draw a colored segment for each of the 12 houses of this ring over
			// the fill.
			if (ChartSettings.aspectMode > 1 && ChartSettings.aspectMode != 5) {
				for (int i = 0; i < 12; i++) {
					// Segments between cusps, colored by mode
					boolean validSign = true;
					if (ChartSettings.aspectMode == 0)
						validSign = false;
					if (ChartSettings.aspectMode == 2) {
						// Mode 2 picks the color from adjustedColors using 13 minus the sign index
						// of the cusp at baseIndex + i.
						view.paint.setColor(AppGlobals.adjustedColors[ChartSettings.paletteIndex][(13 - AppGlobals.getSignIndex(chartEntries[ring].planetData.values[chartEntries[ring].planetData.baseIndex + i]))]);
					} else if (ChartSettings.aspectMode == 3) {
						int edgeColor = AppGlobals.lightEdgeColors[i];
						// In mode 3 a ring with its line mask set gets a segment only when the
						// house system is non-zero and the edge color is non-zero. With the mask
						// off, validSign stays true and the segment is drawn in the current paint
						// color, which is the ring fill color set above.
						if (view.lineMask[view.chartType][view.chartType == 1 ? view.viewMode : ring]) {
							if (AppGlobals.getHouseSystem(view, ring) != 0) {
								view.paint.setColor(edgeColor);
								if (edgeColor == 0) 
									validSign = false;
							} else
								validSign = false;
						}
					} else if (ChartSettings.aspectMode == 4 && view.lineMask[view.chartType][view.chartType == 1 ? view.viewMode : ring]) {
						// Mode 4 follows the same rule with darkEdgeColors, but only when the line
						// mask is set; otherwise the segment is drawn in the current paint color.
						if (AppGlobals.getHouseSystem(view, ring) == 0)
							validSign = false;
						else {
							view.paint.setColor(AppGlobals.darkEdgeColors[i]);
							if (view.paint.getColor() == 0) 
								validSign = false;
						}
					}
					if (validSign) {
						RectF oval = new RectF();
						float r = (view.outerRadii[ring] + view.innerRadii[ring]) / 2.0f;
						oval.set(view.unitSize * (50.0f - r), view.unitSize * (50.0f - r), 
								view.unitSize * (50.0f + r), view.unitSize * (50.0f + r));
						view.paint.setStrokeWidth(view.unitSize * (view.outerRadii[ring] - view.innerRadii[ring]));
						view.paint.setStyle(Paint.Style.STROKE);
						view.paint.setStrokeCap(Paint.Cap.BUTT);
						// The arc starts at cusp i and sweeps backward by the absolute angle to
						// the next cusp, and cusp 11 wraps to cusp 0. Example: cusps at 100 and
						// 128 give start 100 and sweep -28.
						view.canvas.drawArc(oval, 
								AppGlobals.chartAngleNormalized(chartEntries[ring].planetData.values[chartEntries[ring].planetData.baseIndex + i], view.textY), 
								// Sweep back to the next cusp
							 	i == 11 ? -Math.abs(Calculations.angleDifference(chartEntries[ring].planetData.values[chartEntries[ring].planetData.baseIndex + i], 
										chartEntries[ring].planetData.values[chartEntries[ring].planetData.baseIndex + 0])) :
									-Math.abs(Calculations.angleDifference(chartEntries[ring].planetData.values[chartEntries[ring].planetData.baseIndex + i], 
										chartEntries[ring].planetData.values[chartEntries[ring].planetData.baseIndex + (i + 1)])),
								false, view.paint);
						view.paint.setStyle(Paint.Style.FILL);
						view.paint.setStrokeWidth(view.mediumSize);
					}
				}
			}
		}
		
		view.paint.setColor(AppGlobals.palette[0]);
		
		boolean flag_secondary = false;
		// This pass must run before the aspect lines and the glyph pass below, because both read
		// the cuspPoints, signPoints, aspectPoints and labelPoints it caches. The arrays hold 30
		// slots, so ChartConfig.current.planetCount must not exceed 30.
		for (int i = 0; i < view.styleIndex; i++) {
			// Ring 1 is drawn in the secondary color palette[9] throughout this pass.
			flag_secondary = i == 1 ? true : false;
			// Place planets on body of chart
			for (int headIndex = ChartConfig.current.planetCount - 1; headIndex >= 0; headIndex--) {
				boolean visible = true;
				// With one ring the visibility row is chosen by viewMode; with two rings it is the
				// ring index.
				visible = ChartSettings.planetVisible[view.styleIndex == 1 ? view.viewMode : i][headIndex];
				if (AppGlobals.layoutMode >= ChartSettings.planetMinMode[headIndex] && visible) {
					tempDegree = chartEntries[i].planetData.values[chartEntries[i].planetData.longitudeOffset + headIndex];
					startPoint = AppGlobals.polarToPoint(tempDegree, view.innerRadii[i], view.textY);

					// For the outer ring a connector runs from its inner radius down to ring 0's
					// inner radius, where the aspect lines end, and that lower point is kept in
					// labelPoints.
					if (i == 1) {
						labelPoint = AppGlobals.polarToPoint(tempDegree, view.innerRadii[0], view.textY);
						labelPoints[headIndex] = labelPoint;
						view.paint.setColor(flag_secondary ? AppGlobals.palette[9] : AppGlobals.palette[8]);
						view.paint.setStrokeCap(Paint.Cap.BUTT);
						view.paint.setStrokeWidth(view.thickSize / 2.0f);
						view.drawShape(10, startPoint, labelPoint);
						view.paint.setStrokeWidth(view.mediumSize);
					}
					cuspPoints[i][headIndex] = startPoint;	
					// The angle read from displayOffset positions the sign point; the cusp point
					// above uses the longitude from longitudeOffset.
					tempAngle = chartEntries[i].planetData.values[chartEntries[0].planetData.displayOffset + headIndex];
					endPoint = AppGlobals.polarToPoint(tempAngle, view.pointsV[i], view.textY);	
					signPoints[i][headIndex] = endPoint;
					midPoint = AppGlobals.midpoint(startPoint, endPoint);			
					aspectPoints[i][headIndex] = midPoint;
					
					// Draw point(s) at cusp and sign intersection
					view.paint.setColor(flag_secondary ? AppGlobals.palette[9] : AppGlobals.palette[0]);
					view.paint.setStyle(Paint.Style.FILL);					
					view.drawShape(1, startPoint.posX, startPoint.posY, view.smallRatio * 2.25f);
					if (i == 1)
						view.drawShape(1, labelPoint.posX, labelPoint.posY, view.smallRatio * 2.25f);
					view.paint.setStyle(Paint.Style.STROKE);
				}
			}
		}

		// Draw aspect lines for all possible configurations
		AspectCalculator.calculateAspects(view, chartEntries, view.chartType);	
		// Both aspect ends come from entry 0 for chart types 1 and 6; for other types the second
		// planet is read from entry 1.
		int startIndex = 0;
		int endIndex = 1;
		if (view.chartType == 1 || view.chartType == 6)
			endIndex = 0;
		// AspectCalculator.aspects holds the list filled by calculateAspects just above, and each
		// bond names its two planet indexes and its type.
		for (int aspectIndex = 0; aspectIndex < AspectCalculator.aspects.size(); aspectIndex++) {
			Aspect bond = AspectCalculator.aspects.get(aspectIndex);
			boolean visible_1 = true;
			boolean visible_2 = true;
			// In two-ring layouts the first planet's visibility is read from row 0 and the
			// second's from row 1; with one ring both use viewMode.
			visible_1 = ChartSettings.planetVisible[view.styleIndex == 1 ? view.viewMode : 0][bond.first];
			visible_2 = ChartSettings.planetVisible[view.styleIndex == 1 ? view.viewMode : 1][bond.second];
			// A line is drawn only when both planets are visible and allowed by layoutMode, and
			// its type is enabled in both visibility rows.
			if (visible_1 && visible_2 && AppGlobals.layoutMode >= ChartSettings.planetMinMode[bond.first] && AppGlobals.layoutMode >= ChartSettings.planetMinMode[bond.second] &&				
					ChartSettings.aspectVisible[view.styleIndex == 1 ? view.viewMode : 0][bond.type] && ChartSettings.aspectVisible[view.styleIndex == 1 ? view.viewMode : 1][bond.type]) {
		
				tempAngle = chartEntries[startIndex].planetData.values[chartEntries[startIndex].planetData.longitudeOffset + bond.first];
				tempOffset  = chartEntries[endIndex].planetData.values[chartEntries[endIndex].planetData.longitudeOffset + bond.second];
				if (bond.type == 0) {
					view.paint.setStrokeCap(Paint.Cap.ROUND);
					view.paint.setStrokeWidth(view.thinSize * bond.weight * 1.2f * view.glyphScale);
					// Only chart types 1 and 6 honor angleIndex; other types always use
					// angleOffsets[0], so their line ends sit half a unit inside innerRadii[0].
					float lineOffset = angleOffsets[ChartSettings.angleIndex];
					
					// Choose angular location for lines based on mode
					if (view.chartType != 1 && view.chartType != 6)
						lineOffset = angleOffsets[0];					
					// Angle indexes 3, 4 and 5 place the line ends 33, 50 or 66 percent of the way
					// from each planet's cached cusp point toward its midpoint, so they need the
					// first planet pass to have cached both planets.
					if (ChartSettings.angleIndex > 2 && ChartSettings.angleIndex < 6 && (view.chartType == 1 || view.chartType == 6)) {
						if (ChartSettings.angleIndex == 3) {
							startPoint = AppGlobals.lerpPoint(cuspPoints[startIndex][bond.first], aspectPoints[startIndex][bond.first], .33f);
							endPoint = AppGlobals.lerpPoint(cuspPoints[endIndex][bond.second], aspectPoints[endIndex][bond.second], .33f);
						} else if (ChartSettings.angleIndex == 4) {
							startPoint = AppGlobals.lerpPoint(cuspPoints[startIndex][bond.first], aspectPoints[startIndex][bond.first], .50f);
							endPoint = AppGlobals.lerpPoint(cuspPoints[endIndex][bond.second], aspectPoints[endIndex][bond.second], .50f);
						} else if (ChartSettings.angleIndex == 5) {
							startPoint = AppGlobals.lerpPoint(cuspPoints[startIndex][bond.first], aspectPoints[startIndex][bond.first], .66f);
							endPoint = AppGlobals.lerpPoint(cuspPoints[endIndex][bond.second], aspectPoints[endIndex][bond.second], .66f);
						}
					}	else {
						startPoint = AppGlobals.polarToPoint(tempAngle, view.innerRadii[0] + lineOffset, view.textY);
						endPoint = AppGlobals.polarToPoint(tempOffset + 0.001f, lineOffset + view.innerRadii[0], view.textY);
					}	
					// Type 0 lines use the alternate color for separating aspects whenever
					// aspectLineStyle is non-zero; applying ones keep the base color.
					if (ChartSettings.aspectLineStyle != 0) {
						if (bond.applying) {							
							view.paint.setColor(AspectCalculator.baseColors[ChartSettings.colorIndex][AspectCalculator.orbs.get(bond.type).index]);
						} else {
							view.paint.setColor(AspectCalculator.colors[ChartSettings.colorIndex][AspectCalculator.orbs.get(bond.type).index]);							
						}
					} else {
						view.paint.setColor(AspectCalculator.baseColors[ChartSettings.colorIndex][AspectCalculator.orbs.get(bond.type).index]);	
					}					
				} else {					
					// All other types use the applying or separating color split only when
					// aspectLineStyle is 1.
					if (ChartSettings.aspectLineStyle != 1) {
						view.paint.setColor(AspectCalculator.baseColors[ChartSettings.colorIndex][AspectCalculator.orbs.get(bond.type).index]);
					} else {
						if (bond.applying) {
							view.paint.setColor(AspectCalculator.baseColors[ChartSettings.colorIndex][AspectCalculator.orbs.get(bond.type).index]);
						} else {
							view.paint.setColor(AspectCalculator.colors[ChartSettings.colorIndex][AspectCalculator.orbs.get(bond.type).index]);
						}
					}
					
					view.paint.setStrokeCap(Paint.Cap.SQUARE);
					// Width scales with the bond weight and glyphScale; the ends lie exactly on
					// innerRadii[0].
					view.paint.setStrokeWidth(view.thickSize * bond.weight * view.glyphScale);
					startPoint = AppGlobals.polarToPoint(tempAngle, view.innerRadii[0], view.textY);
					endPoint = AppGlobals.polarToPoint(tempOffset, view.innerRadii[0], view.textY);
				}	
				
				// Shape 9 is used only for separating bonds of a type other than 0 when
				// aspectLineStyle is above 1; every other bond gets a plain line.
				if (bond.applying || ChartSettings.aspectLineStyle <= 1 || bond.type == 0)
					view.drawShape(2, startPoint, endPoint);
				else {
					// Mark applying lines different from separating lines
					view.paint.setStrokeCap(Paint.Cap.BUTT);		
					view.drawShape(9, startPoint, endPoint);
				}
			}
		}
		

		
		// The outline circles are drawn after the fills and aspect lines so they stay on top of
		// both.
		view.paint.setStrokeCap(Paint.Cap.BUTT);
		view.paint.setStrokeWidth(view.mediumSize);
		view.paint.setStyle(Paint.Style.STROKE);
		view.paint.setColor(AppGlobals.palette[0]);
		view.drawShape(1, 50.0f, 50.0f, view.innerRadii[0]);
		if (view.styleIndex == 2 )
			view.drawShape(1, 50.0f, 50.0f, view.innerRadii[1]);
		view.drawShape(1, 50.0f, 50.0f, view.topY);
		view.drawShape(1, 50.0f, 50.0f, view.baseY);
		
	
			
		// Sign letters size by radiusG times scaleE and keep this size for all 12 letters.
		view.paint.setTextSize(view.radiusG * view.scaleE);

		for (int i = 0; i < 12; i++) {
			view.paint.setStrokeWidth(view.mediumSize);
			view.paint.setStyle(Paint.Style.FILL);
			
			
			// Sign boundaries sit at fixed multiples of 30 degrees, and letters at the 15 degree
			// midpoints on the centerY radius; i 1 gives a boundary at 30 and a letter at 45.
			tempDegree = i * 30.0f;
			tempOffset = i * 30.0f + 15;			
			endPoint = AppGlobals.polarToPoint(tempOffset, view.centerY, view.textY);
			view.drawShape(2, 
					AppGlobals.polarToPoint(tempDegree, view.baseY, view.textY), 
					AppGlobals.polarToPoint(tempDegree, view.topY, view.textY));

			
			view.paint.setColor(AppGlobals.palette[0]);			
			view.drawShape(5, endPoint, AppGlobals.upperLetters[i]);
		}
		
		for (int i = 0; i < view.styleIndex; i++) { 
			// A ring gets cusp ticks only when its line mask is set and getHouseSystem is
			// non-zero.
			if (!view.lineMask[view.chartType][view.chartType == 1 ? view.viewMode : i] || AppGlobals.getHouseSystem(view, i) == 0)
				continue;
			// With a single ring nothing is drawn in the secondary color.
			flag_secondary = view.styleIndex == 1 ? false : i == 1;
			view.paint.setStrokeWidth(view.mediumSize);
			view.paint.setTypeface(AppGlobals.sansTypeface);
			view.paint.setStyle(Paint.Style.FILL);
			
			// Cusp angles are read from the start of the values array, one per signCount slot.
			for (int tickIndex = 0; tickIndex < chartEntries[i].planetData.signCount; tickIndex++) {
				tempDegree = chartEntries[i].planetData.values[tickIndex];					
				// Cusps 0, 3, 6 and 9 get the thin stroke, the others the medium one.
				if (tickIndex % 3 == 0)
					view.paint.setStrokeWidth(view.thinSize);
				else
					view.paint.setStrokeWidth(view.mediumSize);
				view.paint.setColor(flag_secondary ? AppGlobals.palette[9] : AppGlobals.palette[0]);
				view.drawShape(2, AppGlobals.polarToPoint(tempDegree, view.innerRadii[i], view.textY), AppGlobals.polarToPoint(tempDegree, view.outerRadii[i], view.textY));				
				// At detail levels below 8 each cusp also gets an outer tick, markers on cusps 0
				// and 9, and an optional degree label.
				if (ChartSettings.detailLevel < 8) {
					startPoint = AppGlobals.polarToPoint(tempDegree, view.bottomY, view.textY);
					// Special markers on the first and the tenth cusp
					if (tickIndex % 3 == 0) {
						view.paint.setStrokeWidth(view.thinSize);
						// Cusp 0 gets an arrowhead made of two lines from 2 degrees either side on
						// labelY to a point half a unit beyond bottomY.
						if (tickIndex == 0) {
							// Arrow head at the first cusp
							tempAngle = chartEntries[i].planetData.values[tickIndex] + 2.0f;
							tempOffset = chartEntries[i].planetData.values[tickIndex] - 2.0f;
							endPoint = AppGlobals.polarToPoint(tempDegree, view.bottomY + 0.5f, view.textY);
							view.paint.setStrokeCap(Paint.Cap.ROUND);
							view.drawShape(2, AppGlobals.polarToPoint(tempAngle, view.labelY, view.textY),
									endPoint);
							view.drawShape(2, AppGlobals.polarToPoint(tempOffset, view.labelY, view.textY),
									endPoint);
							view.paint.setStrokeCap(Paint.Cap.SQUARE);
						} else if (tickIndex == 9) {
							// Small circle at the tenth cusp
							tempAngle = chartEntries[i].planetData.values[tickIndex] + 2.0f;
							tempOffset = chartEntries[i].planetData.values[tickIndex] - 2.0f;
							// Cusp 9 gets a stroked circle of radius 1.2 units half a unit inside
							// bottomY.
							endPoint = AppGlobals.polarToPoint(tempDegree, view.bottomY - 0.5f, view.textY);
							view.paint.setStyle(Paint.Style.STROKE);
							view.drawShape(1, endPoint.posX, endPoint.posY, 1.2f);
							view.paint.setStyle(Paint.Style.FILL);
						}
					} else
						view.paint.setStrokeWidth(view.mediumSize);
					// The cusp 9 tick starts 2 units inside bottomY so it ends before the circle;
					// other ticks run from topY to bottomY.
					if (tickIndex == 9) {
						// Tenth cusp tick stops short of the circle
						view.drawShape(2, AppGlobals.polarToPoint(tempDegree, view.bottomY - 2.0f, view.textY), AppGlobals.polarToPoint(tempDegree, view.topY, view.textY));
					} else
						// Draw regular tick starting at edge of color band
						view.drawShape(2, AppGlobals.polarToPoint(tempDegree, view.topY, view.textY), startPoint);
					
					// Degree labels unless switched off
					if (ChartSettings.degreeFormat != 4) {
						
						// Automatic format follows the detail level
						int outputOption = ChartSettings.degreeFormat == 0 ? 
								(ChartSettings.detailLevel < 3 ? 3 :
									(ChartSettings.detailLevel < 6 ? 2 : 1)) : ChartSettings.degreeFormat;
						
						// Shift the label back from the tick by a few degrees
						
						view.paint.setStrokeWidth(view.thinSize);
						// The label sits 5, 4 or 3 degrees behind its cusp for detail levels below
						// 3, below 6, or higher. Example: cusp at 100 and detail 4 put it at 96.
						// Degree format 0 picks output option 3, 2 or 1 by the same detail levels.
						tempAngle = chartEntries[i].planetData.values[tickIndex] 
								- (ChartSettings.detailLevel < 3 ? 5 : 
									(ChartSettings.detailLevel < 6 ? 4 : 3));
						
						// Labels are placed on the labelYCopy radius and converted from units to
						// pixels when drawn.
						startPoint = AppGlobals.polarToPoint(tempAngle, view.labelYCopy, view.textY);
						view.paint.setTextSize(view.strokeI * view.scaleD);
						AppGlobals.drawCenteredTextColor(view.canvas, view.paint,  
								AppGlobals.formatDegrees(chartEntries[i].planetData.values[tickIndex], outputOption), 
								startPoint.posX * view.unitSize, startPoint.posY * view.unitSize, flag_secondary ? AppGlobals.palette[9] : AppGlobals.palette[2]);
					}	
				}
			}			
		}

		
		// The glyph pass uses the same visibility tests as the first planet pass, so every cache
		// slot it reads was written in this draw.
		for (int i = 0; i < view.styleIndex; i++) {	
			flag_secondary = view.styleIndex == 1 ? false : i == 1;
			for (int headIndex = ChartConfig.current.planetCount - 1; headIndex >= 0; headIndex--) {
				boolean visible = true;
				visible = ChartSettings.planetVisible[view.styleIndex == 1 ? view.viewMode : i][headIndex];
				if (AppGlobals.layoutMode >= ChartSettings.planetMinMode[headIndex] && visible) {				

					view.paint.setStrokeWidth(view.mediumSize);
					view.paint.setStyle(Paint.Style.FILL);
					tempDegree = chartEntries[i].planetData.values[chartEntries[i].planetData.longitudeOffset + headIndex];
					tempAngle = chartEntries[i].planetData.values[chartEntries[i].planetData.displayOffset + headIndex];
					// Planet degree labels need labelCount above 1 and signFormat other than 4.
					if (ChartSettings.labelCount > 1 && ChartSettings.signFormat != 4) {						
						// Automatic format gives option 3 above 6 labels, 2 above 3, else 1; a
						// labelCount of 5 gives 2.
						int outputOption = ChartSettings.signFormat == 0 ? (ChartSettings.labelCount > 6 ? 3 : (ChartSettings.labelCount > 3 ? 
								2 : 1)) : ChartSettings.signFormat;
						// The label goes on the ring's pointsW radius at the planet's display
						// angle.
						startPoint = AppGlobals.polarToPoint(tempAngle, view.pointsW[i], view.textY);
						view.paint.setTextSize(view.strokeI * view.scaleD);	
						view.paint.setStrokeWidth(view.thinSize);
						view.paint.setTypeface(AppGlobals.sansTypeface);
						AppGlobals.drawOutlinedCentered(view.canvas, view.paint, 
								AppGlobals.formatDegrees(chartEntries[i].planetData.values[chartEntries[i].planetData.longitudeOffset + headIndex], outputOption), 
								startPoint.posX * view.unitSize, startPoint.posY * view.unitSize, flag_secondary ? AppGlobals.palette[9] : AppGlobals.palette[2]);
					}

					// Reads the points cached by the first pass for the same ring and planet.
					startPoint = cuspPoints[i][headIndex];	
					endPoint = signPoints[i][headIndex];		
					midPoint = aspectPoints[i][headIndex];
					view.paint.setStrokeWidth(view.thickSize);	
					float glyphSize;
					// Planets 0 and 1 are scaled by scaleB, 2 to 9 use the base size, and 10
					// upward are scaled by scaleC; all are multiplied by scaleA.
					if (headIndex < 2)
						glyphSize = view.glyphSize * view.scaleB * view.scaleA;
					else if (headIndex < 10)
						glyphSize = view.glyphSize * view.scaleA;
					else
						glyphSize = view.glyphSize * view.scaleC * view.scaleA;
		
					// Draw planet glyph below sign intersection
					drawPlanetGlyph(view, chartEntries[i], headIndex, endPoint.posX * view.unitSize, endPoint.posY * view.unitSize, glyphSize, true, true, flag_secondary);

					view.paint.setStrokeWidth(view.thinSize);
					// Recomputes the same cusp point the first pass cached, at the ring's inner
					// radius.
					startPoint = AppGlobals.polarToPoint(tempDegree, view.innerRadii[i], view.textY);
					
					

					// Draw division lines from cusp to intersection
					view.paint.setColor(flag_secondary ? AppGlobals.palette[9] : AppGlobals.palette[0]);
					view.paint.setStrokeWidth(view.mediumSize);
					// Division line from the cusp point to the cached midpoint, capped by a small
					// palette[1] dot at the cusp.
					view.drawShape(2, startPoint, midPoint);
					// Draw tick at end of division line on cusp
					view.paint.setColor(AppGlobals.palette[1]);
					view.drawShape(1, startPoint.posX, startPoint.posY, view.smallRatio * 1.0f);

					if (i == 1) {
						// For ring 1 a dot is also placed on the connector's lower end on ring 0.
						labelPoint = labelPoints[headIndex];
						view.drawShape(1, labelPoint.posX, labelPoint.posY, view.smallRatio * 1.0f);
						
					}
					
					// Reset text color before next operation
					view.paint.setColor(AppGlobals.palette[0]);
					
				}
			}
		}
		
		// hideInfoTexts applies to one draw only; the stored size and section count feed the
		// layout check at the start of the next call.
		view.hideInfoTexts = false;
		view.laidOutWidth = chartView.width;
		view.laidOutHeight = chartView.height;
		view.laidOutSections = view.styleIndex;
	}

	// Planet body glyph rendering utility method
	// Draws the glyph plain or outlined, centered or at the given point
	public static void drawPlanetGlyph(ChartRenderer view, ChartData entry, int headIndex, float x, float y, float textSize, boolean drawOutline, boolean centered, boolean flag_secondary) {
		// Glyph first, then a smaller state mark beside it

			int color = !flag_secondary ? AppGlobals.palette[0] : AppGlobals.palette[9];
						
			// Glyphs come from mixedLetters in the symbol typeface; drawOutline and centered
			// choose among four text helpers.
			view.paint.setTextSize(textSize);
			view.paint.setTypeface(AppGlobals.symbolTypeface);
			view.paint.setStrokeWidth(view.thinSize);
			if (!drawOutline) {
				if (centered)
					AppGlobals.drawCenteredTextColor(view.canvas, view.paint, AppGlobals.mixedLetters[headIndex], x, y, color);
				else
					AppGlobals.drawTextAt(view.canvas, view.paint, AppGlobals.mixedLetters[headIndex], x, y, color);
			} else {
				if (centered)
					AppGlobals.drawOutlinedCentered(view.canvas, view.paint, AppGlobals.mixedLetters[headIndex], x, y, color);
				else
					AppGlobals.drawOutlinedAt(view.canvas, view.paint, AppGlobals.mixedLetters[headIndex], x, y, color);
			}
			
			// Only planets below index 13 can get a motion mark.
			if (headIndex < 13) {
				chartData = entry.planetData;
				// The motion value is stored as a float and truncated; 0 or less means no mark,
				// and 1 upward selects motionLetters and motionColors at sign - 1.
				int sign = (int) chartData.values[chartData.motionOffset + headIndex];
				if (sign > 0) {
					// Choose state color
					color = ChartSettings.displayMode == 3 || ChartSettings.displayMode == 4 ?
							AppGlobals.motionColors[sign - 1] : !flag_secondary ? AppGlobals.palette[0] : AppGlobals.palette[9];	
					// Display modes 3 and 4 color the mark by motion; otherwise it takes the
					// glyph's own color. The mark is drawn at a third of the glyph size.
					float scale = 0.33f;
					
					view.paint.setTextSize(textSize * scale);
					view.paint.setTypeface(AppGlobals.sansTypeface);
					view.paint.setStrokeWidth(view.thinSize);
					if (!drawOutline) {
						// Centered marks are offset by 0.31 and 0.16 of textSize, others by 0.36
						// and 0.04; a size of 30 gives 9.3 and 4.8 pixels for the centered case.
						if (centered)
							AppGlobals.drawCenteredTextColor(view.canvas, view.paint, AppGlobals.motionLetters[sign - 1], x + textSize * 0.31f, y + textSize * 0.16f, color);
						else
							AppGlobals.drawTextAt(view.canvas, view.paint, AppGlobals.motionLetters[sign - 1], x + textSize * 0.36f, y + textSize * 0.04f, color);
					} else {
						if (centered)
							AppGlobals.drawOutlinedCentered(view.canvas, view.paint, AppGlobals.motionLetters[sign - 1], x + textSize * 0.31f, y + textSize * 0.16f, color);
						else
							AppGlobals.drawOutlinedAt(view.canvas, view.paint, AppGlobals.motionLetters[sign - 1], x + textSize * 0.36f, y + textSize * 0.04f, color);
					}
				}
			}
			
			// Reset text color
			view.paint.setColor(AppGlobals.palette[0]);	

	}


	
	// Prepare planet value populations from numerically indexed chart entries
	public static void loadChartPlanets(ChartRenderer view, ChartData[] charts) {
		// Chart type 6 uses the same entry for both rings
		if (view.chartType == 6) {
			// Chart type 6 puts chart object 1 in both slots.
			charts[0] = view.chartObjects.get(1);
			charts[1] = view.chartObjects.get(1);
		} else {
			// Find appropriate entry by index depending on chart type or mode
			if (view.chartType == 1)
				charts[0] = view.chartObjects.get(view.viewMode);
			else if (view.chartType == 3)
				charts[0] = view.chartObjects.get(1);
			else
				charts[0] = view.chartObjects.get(0);
			
			// Type 3 swaps the order (object 1 inside, object 0 outside); other types except 1 put
			// object 0 inside and object 1 outside, and type 1 leaves slot 1 untouched.
			if (view.chartType != 1) {
				if (view.chartType == 3)
					charts[1] = view.chartObjects.get(0);
				else
					charts[1] = view.chartObjects.get(1);
			}
		}
	}

	// Draws the header and footer texts in the corners
	private static void drawInfoTexts(ChartRenderer view) {
		int color;
		// Second-entry blocks appear for two-ring layouts and for chart type 6.
		boolean flag_secondary = view.styleIndex > 1 || view.chartType == 6 ? true : false;
		view.paint.setStyle(Paint.Style.FILL);
		// Text is drawn at baseSize divided by 1.3, with a margin of half radiusK from each edge.
		float textSize = view.baseSize / 1.3f;
		float gap = view.radiusK * 0.5f;
		view.paint.setTypeface(AppGlobals.sansTypeface);
		
		// Chart objects 0 and 1 are always read, so chartObjects needs at least two entries.
		ChartData[] charts = new ChartData[] {
				view.chartObjects.get(0),
				view.chartObjects.get(1)				
		};
		view.paint.setColor(AppGlobals.palette[2]);
		view.paint.setTextAlign(Paint.Align.LEFT);
		// Top left holds the title block of the primary entry, chosen by viewMode for chart type
		// 1.
		AppGlobals.drawMultilineText((float) gap, (float) gap, textSize, "" + 
				describePlanet(charts[view.chartType == 1 ? view.viewMode : 0], view, view.chartType == 1 ? view.viewMode : 0), 
				view.canvas, view.paint);
		view.paint.setColor(AppGlobals.palette[2]);
		if (flag_secondary)
			view.paint.setColor(AppGlobals.palette[9]);		
		if (flag_secondary) {
			// Draw secondary entry for all modes where it should be available
			view.paint.setTextAlign(Paint.Align.RIGHT);
			// Top right holds the second entry's title block, right-aligned in palette[9].
			AppGlobals.drawMultilineOutlined((float) (view.chartView.width - gap), gap, textSize, describePlanet(charts[1], view, 1), view.canvas, view.paint, true, false);
		}
		
		view.paint.setColor(AppGlobals.palette[2]);
		view.paint.setTextAlign(Paint.Align.LEFT);
		// Bottom left holds the primary entry's location block.
		AppGlobals.drawMultilineOutlined((float) gap, (float) (view.chartView.height - gap), textSize, describeLocation(charts[view.chartType == 1 ? view.viewMode : 0]), view.canvas, view.paint, false, false);
		view.paint.setColor(AppGlobals.palette[2]);
		if (flag_secondary) {
			view.paint.setColor(AppGlobals.palette[9]);
		}		
		if (flag_secondary) {
			// Draw secondary entry for all modes where it should be available
			view.paint.setTextAlign(Paint.Align.RIGHT);
			AppGlobals.drawMultilineOutlined((float) (view.chartView.width - gap), (float) (view.chartView.height - gap), textSize,
					describeLocation(charts[1]), view.canvas, view.paint, false, false);
		}
		
		// Single-entry charts show the orb preset name and its caption in the bottom right
		// instead.
		if (!flag_secondary) {
			color =  AppGlobals.palette[3];
			view.paint.setColor(color);
			view.paint.setTextAlign(Paint.Align.RIGHT);
			AppGlobals.drawMultilineOutlined((float) (view.chartView.width - gap), (float) (view.chartView.height - gap), textSize, 
					"1.1|" + com.tormezo.astrology.charts.OrbPresets.names[AppGlobals.getOrbPreset(view)] + "\n1.2|" + AppGlobals.getResString(R.string.orbises) + ":", 
					view.canvas, view.paint, false, false);

		}
		
		
		view.paint.setTextSize(view.baseSize * 0.8f);
		// The canvas is rotated -90 degrees about the origin, so the label's drawing x runs up the
		// screen; an x of minus 20 percent of the height puts the start 20 percent of the height
		// down from the top, near the left edge.
		if (flag_secondary) {
			//Save the current canvas matrix
			view.canvas.save();
	
			//Rotate the canvas matrix 
			view.canvas.rotate(-90, 0, 0);
			// Measures the fixed label at the current text size for its background rectangle.
			view.paint.getTextBounds("chartsite.example", 0, "chartsite.example".length(), textBounds);
			view.paint.setColor(AppGlobals.palette[8]);
			int pointHeight = textBounds.width();
			int pointWidth = textBounds.height();
			// The rectangle's size is the measured extent plus 0.9 and 0.5 baseSize of padding,
			// and its corner is shifted by offsets derived from the text position.
			textBounds.left += -view.chartView.height * 0.2f - textBounds.width() - view.baseSize * 0.5f;
			textBounds.top += view.baseSize * 0.8f - view.baseSize * 0.25f;
			textBounds.right = (int) (pointHeight + textBounds.left + view.baseSize * 0.9f);
			textBounds.bottom = (int) (pointWidth + textBounds.top + view.baseSize * 0.5f);
			view.canvas.drawRect(textBounds, view.paint);
			view.paint.setColor(0xffffffff);
			// White text is drawn over the palette[8] rectangle.
			view.canvas.drawText("chartsite.example", -view.chartView.height * 0.2f, view.baseSize * 0.8f , view.paint);
		
			// Restoring the saved matrix returns later drawing to the unrotated canvas.
			view.canvas.restore();
		}
		
	}
}
