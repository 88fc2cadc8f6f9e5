/*
 * Renders one chart panel onto an Android Canvas and keeps the result in a bitmap, so it redraws
 * only when its inputs change. draw() uses hasChanged() to compare the current chart data, view
 * size and modes with the snapshot that saveState() took. It counts consecutive unchanged frames,
 * and on the first stable frame it renders into a new bitmap through ChartDrawer (renderKind 0) or
 * ChartRenderer2 (renderKind 1). Those renderers call back into drawShape and drawShapeWithText
 * with coordinates in units of unitSize. unitSize is set by layoutPartial or layoutFull, and
 * computeSizes derives stroke, glyph and dash sizes from ChartSettings. attach() must run before
 * any draw or layout, because they read chartView; the static flags are shared by every panel.
 */
package com.tormezo.astrology.chart2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.widget.Toast;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart.TimeAdjustPanel;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.slider.SliderItem;
import com.tormezo.astrology.slider.SliderManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

// Canvas-based chart panel paired with a SliderItem view.
// Owns the rendering state (cached inputs, change detection, bitmap).
public class ChartRenderer {
	/**
	 * When true, a partial render invalidates the other panels in the current group that hold this
	 * same chartObjects list; it is also snapshotted, so toggling it counts as a change.
	 */
	public static boolean syncOthers = true;
	// Global export request; the next draw() saves the rendered bitmap as a PNG.
	public static boolean exportPending = false;

	public SliderItem chartView; // Set in attach()
	/**
	 * With a null list, the loop adds objectCount - 99 empty ChartData objects, e.g. 3 for
	 * objectCount 102. hasChanged and saveState read indices 0 and 1, so at least two entries are
	 * needed.
	 */
	public ChartRenderer(int renderKind, int objectCount, ArrayList<ChartData> chartObjects2) {
		this.renderKind = renderKind;			// 0=partial, 1=full
		this.objectCount = objectCount;
		this.chartObjects = new ArrayList<>();
		if (chartObjects2 == null) {
			for (int i = 0; i <= objectCount - 100; i++)
				this.chartObjects.add(new ChartData());
		} else this.chartObjects = chartObjects2;
	}

	/**
	 * Index 0 clears the background; otherwise mutate() gives this view its own drawable state, so
	 * the colour filter does not spread to other users of the same resource.
	 */
	public void updateBackground() {
		if (ChartSettings.backgroundIndex != 0) {
			if (renderKind == 0) {
				Drawable drawable = AppGlobals.appContext.getResources().getDrawable(ChartSettings.backgroundImages[ChartSettings.backgroundIndex]).getConstantState().newDrawable().mutate();
				// SCREEN with semi-transparent white lightens the image; partial panels use alpha
				// 50 and full panels use the stronger 155.
				drawable.setColorFilter(Color.argb(50, 255, 255, 255), PorterDuff.Mode.SCREEN);
				drawable.setBounds(0, 0, (int)chartView.width/2, (int)chartView.height/2);
				chartView.view.setBackground(drawable);
			} else {
				Drawable drawable = AppGlobals.appContext.getResources().getDrawable(ChartSettings.backgroundImages[ChartSettings.backgroundIndex]).getConstantState().newDrawable().mutate();
				drawable.setBounds(0, 0, (int)chartView.width/2, (int)chartView.height/2);
				drawable.setColorFilter(Color.argb(155, 255, 255, 255), PorterDuff.Mode.SCREEN);
				chartView.view.setBackground(drawable);
			}
		} else chartView.view.setBackground(null);
	}

	/**
	 * Draws a circle or single-value shape with no second coordinate or text.
	 */
	public void drawShape(int type, float x, float y, float value) {
		drawShapeWithText(type, x, y, value, 0, "");
	}

	/**
	 * Two-point form used by lines and paths: a supplies the start and b the end.
	 */
	public void drawShape(int type, PointF2 a, PointF2 b) {
		drawShapeWithText(type, a.posX, a.posY, b.posX, b.posY, "");
	}

	public void drawShape(int type, PointF2 a, String text) {
		drawShapeWithText(type, a.posX, a.posY, 0, 0, text);
	}

	/**
	 * Coordinates are in chart units, and each one is multiplied by unitSize to get pixels; e.g.
	 * with unitSize 10, a type-1 call (50, 40, 5) draws a circle centred at (500, 400) with radius
	 * 50.
	 */
	public void drawShapeWithText(int type, float x1, float y1, float a, float b, String text) {
		// Type 1: Circle (center, radius)
		if (type == 1 ) {
			canvas.drawCircle(unitSize*x1, unitSize*y1, unitSize*a, paint);
		// Type 2: Line (start, end)
		} else if (type == 2 ) {
			canvas.drawLine(unitSize*x1, unitSize*y1, unitSize*a, unitSize*b, paint);
		// Type 9: Path with the configured dash pattern
		} else if (type == 9) {
			Path path1 = new Path();
			path1.moveTo(unitSize*x1, unitSize*y1);
			// rLineTo takes an offset, so end minus start lands the path on (a, b) in pixels.
			path1.rLineTo(unitSize*a-unitSize*x1, unitSize*b-unitSize*y1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(solidDash);
			canvas.drawPath(path1, paint);
			// Clearing the effect keeps later shapes solid; the STROKE style stays set.
			paint.setPathEffect(null);
		// Type 10: Dashed path
		} else if (type == 10) {
			Path path2 = new Path();
			path2.moveTo(unitSize*x1, unitSize*y1);
			path2.rLineTo(unitSize*a-unitSize*x1, unitSize*b-unitSize*y1);
			paint.setStyle(Paint.Style.STROKE);
			paint.setPathEffect(dottedDash);
			canvas.drawPath(path2, paint);
			paint.setPathEffect(null);
		} else if (type==7) {
			// Type 7 draws nothing
		} else if (type==4 || type==5) {
			// Type 4: Symbol text stroked at (x1, y1)
			// Type 5: Symbol text centered at (x1, y1)
			paint.setTypeface(AppGlobals.symbolTypeface);
			// Outline width comes from thickSize, so symbols scale with the line width setting.
			paint.setStrokeWidth(thickSize);
			if (type == 5) AppGlobals.drawCenteredText(canvas, paint, text, unitSize*x1, unitSize*y1);
			else AppGlobals.drawOutlinedText(canvas, paint, text, unitSize*x1, unitSize*y1);
		} else if (type == 8) {
			// Type 8: Coded marker; a selects the code and color (1-based).
			int color = AppGlobals.motionColors[(int) a - 1];
			// Marker size follows the glyph size scaled by the symbol setting (scaleA).
			float size = glyphSize * scaleA;
			paint.setTextSize(size * 0.4f);
			paint.setTypeface(AppGlobals.sansTypeface);
			paint.setStrokeWidth(thickSize);
			// The letter is shifted right by 0.35 and down by 0.25 of the marker size from (x1,
			// y1).
			AppGlobals.drawOutlinedCentered(canvas, paint, AppGlobals.motionLetters[(int) a - 1],
					unitSize*x1+ (0.35f * size), unitSize * y1 + (0.25f * size), color);
			// Leaves the paint colour at palette[0] for the shapes drawn after the marker.
			paint.setColor(AppGlobals.palette[0]);
		} else if (type==6) {
			// Type 6 is outlined free text in the sans typeface rather than the symbol font.
			paint.setTypeface(AppGlobals.sansTypeface);
			paint.setStrokeWidth(thickSize);
			AppGlobals.drawOutlinedText(canvas, paint, text, unitSize*x1, unitSize*y1);
		}
	}

	// Redraws into a cached bitmap when inputs changed; otherwise reuses the bitmap.
	public void draw(Canvas canvas) {
		// An export forces a full render into a fresh bitmap even when nothing changed.
		if (exportPending) {
			dirty = true;
		}
		this.canvas = canvas;
		// stableCount is 0 on a frame with changes, which draws straight to the view; 1 on the
		// next unchanged frame, which renders into a new bitmap; and 2 or more afterwards, which
		// only blits that bitmap.
		if (!hasChanged() && !dirty) {
			stableCount++;
		} else {
			frameCount = 0;
			stableCount = 0;
			dirty = false;
		}
		frameCount++;
		// The snapshot is taken every frame, so the next hasChanged compares against this frame's
		// inputs.
		saveState();
		if (stableCount > 1) {
			canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
		} else if (stableCount <= 2) {
			// The bitmap uses the width and height that saveState just stored, which equal
			// chartView's current size.
			if (stableCount == 1 || exportPending) {
				bitmap = Bitmap.createBitmap((int) cachedWidth, (int) cachedHeight, Bitmap.Config.ARGB_8888);
				// Redirects the field so drawShape calls land in the bitmap, while the canvas
				// parameter still refers to the view.
				this.canvas = new Canvas(bitmap);
			}
			if (renderKind == 0) {
				ChartDrawer.drawChart(this);
				if (syncOthers) {
					// Refresh other panels that share the same chart models
					for (int i = 0; i < SliderManager.currentGroup.panels.size(); i++) {
						// Compares list references, so only panels built on the very same
						// ArrayList are refreshed.
						if (SliderManager.currentGroup.panels.get(i) != this
								&& SliderManager.currentGroup.panels.get(i).chartObjects == chartObjects) {
							SliderManager.currentGroup.panels.get(i).invalidateView();
						}
					}
				}
			} else if (renderKind == 1) {
				ChartRenderer2.drawChart(this);
			}
			if (stableCount == 1 || exportPending) {
				// Copies the freshly rendered bitmap onto the view's canvas, because the chart
				// itself went into the bitmap.
				canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
			}
		}
		// Cleared after every draw, whether it rendered or reused the bitmap.
		TimeAdjustPanel.busy = false;
		// Only the draw that sees the static flag first exports. The file is named
		// export_<day>_<month>_<year>.png from chart object 0 and written to the external storage
		// root; PNG is lossless, so the quality argument has no effect.
		if (exportPending) {
			exportPending = false;
			File externalStorageDirectory = Environment.getExternalStorageDirectory();
			String fileName = "export_" + chartObjects.get(0).day + "_" + chartObjects.get(0).month + "_" + chartObjects.get(0).year + ".png";
			File file = new File(externalStorageDirectory, fileName);
			try {
				FileOutputStream stream = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
				stream.close();
				Toast.makeText(AppGlobals.appContext, AppGlobals.getResString(R.string.fileSaved) + ":\n" + fileName, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(AppGlobals.appContext, AppGlobals.getResString(R.string.errorSaving), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Links the view and the renderer in both directions and applies the background now, since
	 * updateBackground needs chartView.
	 */
	public void attach(SliderItem chartView) {
		this.chartView = chartView;
		chartView.panel = this;
		updateBackground();
	}

	// Dash effects for structure lines
	public DashPathEffect solidDash, dottedDash;

	/**
	 * Keeps derived sizes visible on tiny views: 0.4 becomes 1, while 2.5 stays 2.5.
	 */
	public static float atLeastOne(float value) {
		return value < 1 ? 1 : value;
	}

	// Canvas is supplied in draw(); replaced by a bitmap canvas while rendering
	Canvas canvas;
	Paint paint;
	public Bitmap bitmap;

	// Per-chart state (change tracking, section count)
	public int renderKind; // 0=partial, 1=full
	/**
	 * Setting dirty forces one re-render on the next draw; draw clears it.
	 */
	public boolean enabled = true, dirty = false;
	/**
	 * stableCount counts draws in a row with unchanged inputs; see draw for what each value does.
	 */
	public int laidOutSections = 0, stableCount = 0, drawnTable = 0;
	int frameCount = 0;
	/**
	 * Overwritten by layoutPartial from ChartTables.sectionCounts; computeSizes picks smaller
	 * multipliers when it is 2.
	 */
	public int styleIndex = 1; // Number of sign/house sections in partial mode
	public boolean hideInfoTexts = false, housesHidden = false;

	public int chartType = 1;
	public int houseSystem = 0;
	/**
	 * One entry per section; layoutPartial fills indices 0 to styleIndex - 1, in units of a
	 * hundredth of the view width.
	 */
	public float[] innerRadii = new float[2];
	public float[] outerRadii = new float[2];
	public float[] pointsV = new float[2];
	public float[] pointsW = new float[2];
	public float[] pointsX = new float[2];
	public float topY, bottomY, baseY, centerY, labelY, textY, labelYCopy;
	public int[] sectionSizes = {2,4};
	public int[] sizeSteps = {0,2,4,4,4,4,2};

	// Per chart type, indexed by viewMode (chart type 1) or checked as a pair (other types)
	public boolean[][] lineMask = {
			{ false,false },
			{ true,true },
			{ true,false },
			{ true,false },
			{ true,true },
			{ true,true },
			{ true,true } };

	/**
	 * Snapshot counterparts of syncOthers, viewMode and chartType, set by saveState and compared
	 * in hasChanged.
	 */
	boolean cachedSyncOthers;
	public int viewMode = 0;
	int cachedViewMode, cachedChartType;

	// ### Cached inputs (snapshot taken in draw() to detect changes) ###
	float cachedX1, cachedX2, cachedY1, cachedY2, cachedWidth, cachedHeight, cachedHouseSystem;
	String cachedTitle1, cachedTitle2, cachedZone1, cachedZone2;
	/**
	 * Sums of year, month, day, hour, minute and second for chart objects 0 and 1.
	 */
	float cachedSum1, cachedSum2;
	boolean cachedHasFixedOffset;

	// ### Derived render state (recomputed per layout pass) ###
	public float unitSize, scaleA, scaleB, scaleC, scaleD, scaleE;
	/**
	 * laidOutWidth and laidOutHeight start at 0; radiusK is also reassigned by layoutFull.
	 */
	public float lineWidthF, radiusG, strokeH, strokeI, radiusJ, radiusK, laidOutWidth = 0.0f, laidOutHeight = 0.0f;
	public float glyphScale;

	/**
	 * The ratios are fixed in computeSizes; each matching *Size field is ratio × unitSize, clamped
	 * to at least 1.
	 */
	public float thickRatio, wideRatio, smallRatio, mediumRatio, thinRatio, baseMultiple;
	public float glyphMultiple;
	public float thickSize, wideSize, smallSize, mediumSize, thinSize, baseSize, glyphSize;

	public ArrayList<ChartRenderer2.AspectMarker> aspectMarkers = null;
	// Chart models in this panel; may be shared with other panels
	public ArrayList<ChartData> chartObjects;
	int objectCount;

	// Derivative methods
	public boolean isFirstType() {
		// For chart type 1 only house system 0 counts; for other types 0 or 1 do, so chart type 2
		// with house system 1 is "first" while chart type 1 with 1 is "second".
		return (chartType == 1)? houseSystem==0 : houseSystem==0 || houseSystem==1;
	}

	public boolean isSecondType() {
		return (chartType == 1) ? houseSystem == 1 : houseSystem == 2;
	}

	public boolean isThirdType() {
		// Never true for chart type 1.
		return (chartType == 1) ? false : houseSystem == 3;
	}

	public boolean isModeOne() {
		return chartType == 1;
	}

	/**
	 * This uses baseMultiple, which only computeSizes sets; relayout calls computeSizes first so
	 * the divisor is not zero. A house system that matches no branch leaves unitSize unchanged.
	 */
	public void layoutFull() { // renderKind == 1
		// Fit concentric wheels; thresholds in units of baseMultiple.
		ChartConfig.current.countPlanets(this);
		int totalRingWidth = Math.max(ChartConfig.current.chartPlanetCounts[0],ChartConfig.current.chartPlanetCounts[1]);
		// In landscape the smaller side is divided by the ring count and the margin; e.g.
		// 1000×800, chart type 2, first type, 5 rings, baseMultiple 4: 800 / 5 / 4.12 ≈ 38.8.
		if (chartView.width > chartView.height) { // Horizontal layout
			if (isFirstType()) unitSize = Math.min(chartView.width, chartView.height)
					/ (isModeOne() ? Math.max(totalRingWidth, ChartSettings.countMode == 0 ? chartObjects.get(0).planetData.signCount : 6) : totalRingWidth)
					/ (baseMultiple*1.03f);
			else if (isSecondType()) unitSize = isModeOne()? Math.min(chartView.width, chartView.height) / totalRingWidth / (baseMultiple*1.02f)
					: Math.min(chartView.width, chartView.height) / (totalRingWidth+1) / (baseMultiple*1.02f);
			else if (isThirdType()) unitSize = Math.min(chartView.width, chartView.height) / totalRingWidth / (baseMultiple*0.99f);
		} else { // Vertical layout
			// In portrait the first type divides the longer side by the sign count (or 6) plus 1
			// plus the ring count.
			if (isFirstType()) unitSize = Math.max(chartView.width, chartView.height)
					/ (((ChartSettings.countMode==0) ? chartObjects.get(0).planetData.signCount : 6) + 1 + totalRingWidth)
					/ (baseMultiple*.99f);
			else if (isSecondType()) {
				unitSize = isModeOne()? Math.min(chartView.width, chartView.height) / (totalRingWidth+2) / (baseMultiple*.99f)
						: Math.min(chartView.width, chartView.height) / (totalRingWidth+2) / (baseMultiple*.99f);
			} else if (isThirdType()) unitSize = Math.min(chartView.width, chartView.height) / totalRingWidth / (baseMultiple*.99f);
		}

		// Reflect sizes
		computeSizes();
		// Half of baseSize (4 × unitSize) equals 2 × unitSize, so this changes computeSizes'
		// radiusK only when clamping differs.
		radiusK = baseSize*.5f;
	}

	public void layoutPartial() { // renderKind == 0
		// One unit is a hundredth of the width, e.g. 7.2 px on a 720 px view, so the layout below
		// is in percent of the width.
		unitSize = chartView.width / 100.0f;
		// chartType must be 0–6 to index sectionCounts. styleIndex is set before computeSizes, which
		// reads it.
		styleIndex = ChartTables.sectionCounts[chartType];
		// Reflect sizes
		computeSizes();
		if (renderKind == 0) {

			// Chart type 1 looks at the viewMode column; other types hide houses only when both
			// columns are false, e.g. type 0.
			if (chartType == 1) housesHidden = !lineMask[chartType][viewMode];
			else housesHidden = !lineMask[chartType][0] && !lineMask[chartType][1];

			// Top and bottom of info bar
			float planetInfoScale = (AppGlobals.getHouseSystem(this,0) == 0 && AppGlobals.getHouseSystem(this,1) == 0 || housesHidden)? 5.0f : ChartSettings.infoBarLevel - 4.0f;
			// Gives 49 when both house systems are 0 or houses are hidden; otherwise 40 +
			// infoBarLevel, e.g. 46 for level 6.
			topY = 44.0f + planetInfoScale;
			bottomY = 48.0f;

			// Main elements vertical spans
			baseY = topY - (ChartSettings.gapLevel + (styleIndex == 2? 1 :  2));
			// baseY is the top of the wheel area, e.g. topY 49, gapLevel 2, one section: 49 - 4 =
			// 45; it becomes the outer edge of the highest section.
			if (styleIndex == 1) outerRadii[0] = baseY; // one section
			else if (styleIndex == 2) outerRadii[1] = baseY; // two sections
			// Band height is (bandLevel + 4) × 2.5 for two sections or × 2 for one, e.g. bandLevel
			// 4, one section: 45 - 16 = 29.
			innerRadii[0] = baseY - ((float)(ChartSettings.bandLevel+4) * (styleIndex == 2? 2.5f : 2.0f));
			if (styleIndex == 2) {
				// Splits the span at its midpoint, so section 0's outer edge is section 1's inner
				// edge; e.g. inner 26 and baseY 46 both meet at 36.
				outerRadii[0] = (baseY + innerRadii[0])/2;
				innerRadii[1] = outerRadii[0];
			}
			// leftX sits 1 unit inside the inner edge; the V fraction is .35 for bandLevel above
			// 7, .30 for 6–7, .40 for 2–5, else .5. E.g. inner 29, outer 45, bandLevel 4: V = 36,
			// W = 41.4, X = 33.
			for (int i=0; i<styleIndex; i++) { // Positions inside each section
				float leftX = innerRadii[i]+1.0f;
				pointsV[i]  = leftX + (outerRadii[i] - leftX)*(ChartSettings.bandLevel>7?.35f:(ChartSettings.bandLevel>5?.30f:(ChartSettings.bandLevel>1?.40f:.5f)));
				pointsW[i]= pointsV[i] + (outerRadii[i] - pointsV[i])*.6f;
				pointsX[i]  = leftX + (pointsV[i] - leftX)*.5f;
			}
			centerY = (baseY + topY)/2;
			// labelY sits midway between topY and bottomY; labelYCopy keeps the same value.
			labelYCopy = labelY = topY + (bottomY - topY)*.5f;

			// Text scales from settings
			scaleA = (ChartSettings.symbolLevel-4)/16.0f+1.0f;
			scaleB = (ChartSettings.degreeLevel-4)/8.0f+1.0f;
			scaleC = (ChartSettings.orbLevel-4)/8.0f+1.0f;
			scaleD = (ChartSettings.detailLevel-4)/8.0f+1.0f;
			scaleE = (ChartSettings.gapLevel+1)/8.0f+(ChartSettings.labelLevel+1)/12.0f;
		}
	}

	public void invalidateView() {
		// Asks the view to redraw; draw then decides whether the cached bitmap can be reused.
		chartView.view.invalidate();
	}

	public void relayout() {
		// The first computeSizes uses the old unitSize and mainly gives layoutFull a nonzero
		// baseMultiple; layoutPartial calls computeSizes again after setting unitSize.
		computeSizes();
		if (renderKind == 0) layoutPartial();
		else if (renderKind == 1) layoutFull();
	}

	/** Whether any input of the last rendering changed since saveState(). */
	public boolean hasChanged() {
		// Needs at least two chart objects and an attached view. Both value reads use chart 0's
		// baseIndex, titles and zone IDs are compared by reference, and the first difference found
		// ends the checks.
		ChartData planetStart = chartObjects.get(0);
		ChartData radixObject = chartObjects.get(1);
		boolean changed;
		if (cachedX1 != planetStart.planetData.values[planetStart.planetData.baseIndex + 0]) changed = true;
		else if (cachedX2 != radixObject.planetData.values[planetStart.planetData.baseIndex + 0]) changed = true;
		else if (cachedY1 != planetStart.planetData.values[planetStart.planetData.baseIndex + 1]) changed = true;
		else if (cachedY2 != radixObject.planetData.values[planetStart.planetData.baseIndex + 1]) changed = true;
		else if (cachedWidth != chartView.width) changed = true;
		else if (cachedHeight != chartView.height) changed = true;
		else if (houseSystem != cachedHouseSystem) changed = true;
		else if (planetStart.title != cachedTitle1) changed = true;
		else if (radixObject.title != cachedTitle2) changed = true;
		else if (planetStart.timeZoneId != cachedZone1) changed = true;
		else if (radixObject.timeZoneId != cachedZone2) changed = true;
		else if (cachedSum1 != (float)(planetStart.year + planetStart.month + planetStart.day + planetStart.hour + planetStart.minute + planetStart.second)) changed = true;
		else if (cachedSum2 != (float)(radixObject.year + radixObject.month + radixObject.day + radixObject.hour + radixObject.minute + radixObject.second)) changed = true;
		else if (cachedHasFixedOffset != AppGlobals.hasFixedOffset) changed = true;
		else if (cachedSyncOthers != syncOthers) changed = true;
		else if (cachedViewMode != viewMode) changed = true;
		else changed = cachedChartType != chartType;
		return changed;
	}

	/**
	 * Must stay field-for-field in step with hasChanged; an input added to only one of them is
	 * either never detected or always seen as changed.
	 */
	public void saveState() { // Snapshot every field whose change should trigger a redraw
		ChartData cd0 = chartObjects.get(0);
		ChartData cd1 = chartObjects.get(1);
		cachedX1 = cd0.planetData.values[cd0.planetData.baseIndex + 0];
		cachedX2 = cd1.planetData.values[cd0.planetData.baseIndex + 0];
		cachedY1 = cd0.planetData.values[cd0.planetData.baseIndex + 1];
		cachedY2 = cd1.planetData.values[cd0.planetData.baseIndex + 1];
		cachedWidth = chartView.width;
		cachedHeight = chartView.height;
		cachedHouseSystem = houseSystem;
		cachedTitle1 = cd0.title;
		cachedTitle2 = cd1.title;
		cachedZone1 = cd0.timeZoneId;
		cachedZone2 = cd1.timeZoneId;
		cachedHasFixedOffset = AppGlobals.hasFixedOffset;
		cachedSum1 = (float)(cd0.year + cd0.month + cd0.day + cd0.hour + cd0.minute + cd0.second);
		cachedSum2 = (float)(cd1.year + cd1.month + cd1.day + cd1.hour + cd1.minute + cd1.second);
		cachedSyncOthers = syncOthers;
		cachedViewMode = viewMode;
		cachedChartType = chartType;
	}

	// Central size switchboard: derive every size/scale field from the settings and unitSize
	public void computeSizes() {
		// The ratios are reset on every call, so later changes to them elsewhere last only until
		// the next computeSizes.
		thickRatio = .5f;
		wideRatio = .75f;
		smallRatio = .22f;
		mediumRatio = .2f;
		thinRatio = .18f;
		baseMultiple = 4.0f; // baseSize
		radiusJ = 2.0f;
		// Two-section layouts get slightly smaller glyphs and strokes to fit the narrower bands.
		glyphMultiple = (styleIndex == 2)? 6.0f : 7.0f;
		lineWidthF = ((styleIndex == 2)? 4.0f : 5.0f);
		strokeH = ((styleIndex == 2)? 2.2f : 2.4f);

		// Level 5 gives 1.0 and level 0 gives 0.5.
		float strokePercent = (ChartSettings.lineWidthLevel + 5.0f)/10.0f;
		// Equals ((glyphLevel + 4) / 10)², e.g. 1.0 at level 6 and 0.25 at level 1.
		glyphScale = (float)(Math.pow(ChartSettings.glyphLevel + 4.0f,2)/Math.pow(10,2));

		// Dash segments are based on the previous baseSize
		float baseSegment = baseSize / 8.0f;
		// Styles 0 and 1 both become an effectively unbroken dash. With baseSize 40, baseSegment
		// is 5, so style 3 gives {15, 2.5}; on the first call baseSize is still 0.
		float[] patternResult = new float[0];
		if (ChartSettings.dashStyle == 0 || ChartSettings.dashStyle == 1) { // Solid
			patternResult = new float[]{100000.0f, 0.0f};
		} else if (ChartSettings.dashStyle == 2) {
			patternResult = new float[]{baseSegment / 2.0f, baseSegment / 2.0f};
		} else if (ChartSettings.dashStyle == 3) {
			patternResult = new float[]{3.0f * baseSegment, baseSegment / 2.0f};
		} else if (ChartSettings.dashStyle == 4) {
			patternResult = new float[]{6.0f * baseSegment, baseSegment / 2.0f};
		} else if (ChartSettings.dashStyle == 5) {
			patternResult = new float[]{7.0f * baseSegment, baseSegment / 2.0f, baseSegment, baseSegment / 2.0f};
		} else if (ChartSettings.dashStyle == 6) {
			patternResult = new float[]{6.0f * baseSegment, baseSegment / 2.0f, 1.0f * baseSegment, baseSegment / 2.0f, baseSegment, baseSegment / 2.0f};
		} else if (ChartSettings.dashStyle == 7) {
			patternResult = new float[]{5.0f * baseSegment, baseSegment / 2.0f, baseSegment, baseSegment / 2.0f, baseSegment, baseSegment / 2.0f, baseSegment, baseSegment / 2.0f};
		}
		// Build path effects using the resolved pattern and a fixed 2:1 dash pattern
		float[] patternControlPane = new float[]{2.0f * baseSegment, baseSegment};
		// solidDash serves shape type 9 and dottedDash serves type 10; the latter is always dash 2
		// × baseSegment and gap baseSegment, e.g. 10 on and 5 off.
		solidDash = new DashPathEffect(patternResult, 0);
		dottedDash = new DashPathEffect(patternControlPane, 0);

		// Reflect sizes
		thickSize = atLeastOne(thickRatio * unitSize * strokePercent);
		// With unitSize 10 and strokePercent 1, thick is 5, wide 7.5, small 2.2, medium 2 and thin
		// 1.8.
		wideSize = atLeastOne(wideRatio * unitSize * strokePercent);
		smallSize = atLeastOne(smallRatio * unitSize * strokePercent);
		mediumSize = atLeastOne(mediumRatio * unitSize * strokePercent);
		thinSize = atLeastOne(thinRatio * unitSize * strokePercent);
		// baseSize feeds the next call's dash segments and layoutFull's radiusK.
		baseSize = atLeastOne(baseMultiple * unitSize);
		glyphSize = atLeastOne(glyphMultiple * unitSize);
		radiusG = atLeastOne(lineWidthF * unitSize);
		strokeI = atLeastOne(strokeH * unitSize);
		// Gives 2 × unitSize; layoutFull replaces it with half of baseSize.
		radiusK = atLeastOne(radiusJ * unitSize);
	}

}
