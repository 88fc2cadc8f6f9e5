/*
 * Holds the app's shared static state and helpers: the activity and view references, typefaces,
 * the preferences store, colour and label tables, display flags, and text and geometry routines
 * for drawing the chart. init must run first, once the activity's views exist, because most
 * helpers read mainActivity, appContext, prefs or prefsEditor through these statics. Chart
 * geometry turns longitudes into angles through chartAngle and into points centred on (50, 50)
 * through polarToPoint. The text helpers measure and draw on a Canvas, changing the caller's Paint
 * and a shared scratch Rect. Setting getters pick per-chart-type values from ChartSettings tables
 * by scope.
 */
package com.tormezo.astrology;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.tormezo.astrology.Interfaces.MainImageView;
import com.tormezo.astrology.Interfaces.MainMenu;
import com.tormezo.astrology.chart2.ChartTables;
import com.tormezo.astrology.chart2.PointF2;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.ephemeris.EphemerisProvider;
import com.tormezo.astrology.themes.ThemeManager;

import java.util.ArrayList;

public class AppGlobals {

	public static MainImageView mainImageView;
	/**
	 * init does not assign this, yet updateChartSize reads its item sizes, so it must be set
	 * before that call.
	 */
	public static MainMenu mainMenu;
	public static com.tormezo.astrology.themes.ChartStyleSet chartStyle;
	public static Typeface sansTypeface, boldTypeface, symbolTypeface;
	/**
	 * Opened by init; prefsEditor is one editor kept for the app's lifetime, and each put or
	 * remove helper commits synchronously through it.
	 */
	static SharedPreferences prefs;
	static SharedPreferences.Editor prefsEditor;
	public static MainActivity mainActivity;
	public static Context appContext;

	public static String[] houseNames;

	/**
	 * Same shape as backgroundColors, six rows of fourteen, filled by init through adjustColor;
	 * null until init runs.
	 */
	public static int[][] adjustedColors;
	/**
	 * init reads this when naming the preferences file, so it must be set before init.
	 */
	public static boolean testMode = false;
	public static boolean ready = false;
	public static double[] dailyMotion = {
			0.98563,
			13.17644,
			1.21724,
			1.04045,
			0.5662,
			0.133,
			0.06937,
			0.0336,
			0.02125,
			0.01589,
			0.05922,
			0.05922,
			0.1114,
			0,
			0,
			0};
	/**
	 * Six entries, the same length as groupLetters.
	 */
	public static int[] groupColors = {
			Color.argb(255, 0, 128, 0),
			Color.argb(255, 0, 128, 0),
			Color.argb(255, 0, 128, 0),
			Color.argb(255, 255, 0, 64),
			Color.argb(255, 255, 0, 64),
			Color.argb(255, 255, 0, 64),

	};
	public static String[] groupLetters = {"\u041e", "\u041e", "\u042d", "\u0418", "\u0418", "\u041f" };
	public static String[] motionLetters = { "R", "S", "D" };
	public static int[] motionColors = { Color.argb(255, 255, 0, 44), Color.argb(255, 99, 99, 99), Color.argb(255, 0, 128, 0) };
	/**
	 * Index 0 is the default text colour of drawOutlinedText and drawCenteredText; index 1 is the
	 * stroke colour of each outlined-text helper.
	 */
	public static final int[] palette = { 0xFF000000, 0xFFFFFFFF, 0xFF555555, 0xFF777777, 0xFFEEEEEE, 0xFF999999, 0xFFAAAAAA, 0xFFF8F8F8,
			0xFFCCCCCC, 0xFF003366 };

	/**
	 * Each row repeats one four-colour cycle, so entry j equals entry j + 4; init derives
	 * adjustedColors from this table with the same shape.
	 */
	public static int[][] backgroundColors = {
			{ Color.argb(255, 221, 255, 228), Color.argb(255, 255, 233, 233), Color.argb(255, 223, 223, 255), Color.argb(255, 236, 255, 255),
					Color.argb(255, 221, 255, 228), Color.argb(255, 255, 233, 233), Color.argb(255, 223, 223, 255), Color.argb(255, 236, 255, 255),
					Color.argb(255, 221, 255, 228), Color.argb(255, 255, 233, 233), Color.argb(255, 223, 223, 255), Color.argb(255, 236, 255, 255),
					Color.argb(255, 221, 255, 228), Color.argb(255, 255, 233, 233), },
			{ Color.argb(255, 211, 255, 211), Color.argb(255, 255, 211, 211), Color.argb(255, 211, 211, 255), Color.argb(255, 211, 255, 255),
					Color.argb(255, 211, 255, 211), Color.argb(255, 255, 211, 211), Color.argb(255, 211, 211, 255), Color.argb(255, 211, 255, 255),
					Color.argb(255, 211, 255, 211), Color.argb(255, 255, 211, 211), Color.argb(255, 211, 211, 255), Color.argb(255, 211, 255, 255),
					Color.argb(255, 211, 255, 211), Color.argb(255, 255, 211, 211), },
			{ Color.argb(255, 255, 255, 211), Color.argb(255, 255, 233, 233), Color.argb(255, 211, 255, 211), Color.argb(255, 211, 255, 255),
					Color.argb(255, 255, 255, 211), Color.argb(255, 255, 233, 233), Color.argb(255, 211, 255, 211), Color.argb(255, 211, 255, 255),
					Color.argb(255, 255, 255, 211), Color.argb(255, 255, 233, 233), Color.argb(255, 211, 255, 211), Color.argb(255, 211, 255, 255),
					Color.argb(255, 255, 255, 211), Color.argb(255, 255, 233, 233), },
			{ Color.argb(255, 255, 255, 188), Color.argb(255, 255, 211, 211), Color.argb(255, 188, 255, 188), Color.argb(255, 188, 255, 255),
					Color.argb(255, 255, 255, 188), Color.argb(255, 255, 211, 211), Color.argb(255, 188, 255, 188), Color.argb(255, 188, 255, 255),
					Color.argb(255, 255, 255, 188), Color.argb(255, 255, 211, 211), Color.argb(255, 188, 255, 188), Color.argb(255, 188, 255, 255),
					Color.argb(255, 255, 255, 188), Color.argb(255, 255, 211, 211), },
			{ Color.argb(255, 211, 255, 211), Color.argb(255, 255, 233, 233), Color.argb(255, 211, 211, 255), Color.argb(255, 255, 255, 211),
					Color.argb(255, 211, 255, 211), Color.argb(255, 255, 233, 233), Color.argb(255, 211, 211, 255), Color.argb(255, 255, 255, 211),
					Color.argb(255, 211, 255, 211), Color.argb(255, 255, 233, 233), Color.argb(255, 211, 211, 255), Color.argb(255, 255, 255, 211),
					Color.argb(255, 211, 255, 211), Color.argb(255, 255, 233, 233), },
			{ Color.argb(255, 188, 255, 188), Color.argb(255, 255, 211, 211), Color.argb(255, 188, 188, 255), Color.argb(255, 255, 255, 188),
					Color.argb(255, 188, 255, 188), Color.argb(255, 255, 211, 211), Color.argb(255, 188, 188, 255), Color.argb(255, 255, 255, 188),
					Color.argb(255, 188, 255, 188), Color.argb(255, 255, 211, 211), Color.argb(255, 188, 188, 255), Color.argb(255, 255, 255, 188),
					Color.argb(255, 188, 255, 188), Color.argb(255, 255, 211, 211), },
	};
	/**
	 * Fourteen entries repeating the four RGB values of row 0 of backgroundColors, each with its
	 * own fixed alpha.
	 */
	public static int[] overlayColors = {
			Color.argb(166, 221, 255, 228),
			Color.argb(132, 255, 233, 233),
			Color.argb(99, 223, 223, 255),
			Color.argb(232, 236, 255, 255),
			Color.argb(166, 221, 255, 228),
			Color.argb(132, 255, 233, 233),
			Color.argb(99, 223, 223, 255),
			Color.argb(232, 236, 255, 255),
			Color.argb(166, 221, 255, 228),
			Color.argb(132, 255, 233, 233),
			Color.argb(99, 223, 223, 255),
			Color.argb(232, 236, 255, 255),
			Color.argb(166, 221, 255, 228),
			Color.argb(132, 255, 233, 233), };
	public static int[] shadowColors = {
			-344646,
			-271169,
			-393281,
			-2228804,
			-4325698,
			-5645378,
			-4850180,
			-4399366,
			-4407809,
			-2114305,
			-214278,
			-147747, };
	public static int[] haloColors = {
			-1711620678,
			-1711547201,
			-1711669313,
			-1713504836,
			-1715601730,
			-1716921410,
			-1716126212,
			-1715675398,
			-1715683841,
			-1713390337,
			-1711490310,
			-1711423779, };
	/**
	 * Only indices 0, 3, 6 and 9 carry a faint black at alpha 11; the rest are fully transparent.
	 */
	public static int[] lightEdgeColors = {
			Color.argb(11, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(11, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(11, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(11, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0), };
	/**
	 * Only indices 0 and 9 are not fully transparent here.
	 */
	public static int[] darkEdgeColors = {
			Color.argb(11, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(11, 0, 0, 0),
			Color.argb(0, 0, 0, 0),
			Color.argb(0, 0, 0, 0), };

	/**
	 * Thirteen entries; index 5 holds two characters rather than one.
	 */
	public static String[] symbolChars = {
			"!",
			"%",
			",",
			"(",
			"'",
			"+*",
			",",
			"#",
			"$",
			")",
			"-",
			"&",
			"\"", };
	public static String[] upperLetters = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M" };
	public static String[] mixedLetters = { "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "a", "b", "c", "e", "f", "d" };
	public static String[] houseLabels = { "Asc", "II", "III", "IC", "V", "VI", "Dsc", "VIII", "IX", "MC", "XI", "XII" };
	public static String[] romanNumerals = { "I", "II", "III", "IV", "V", "VI", "VII", "VIII", "IX", "X", "XI", "XII" };

	/**
	 * While hasFixedOffset is true, fixedOffset replaces the offset argument in chartAngle,
	 * chartAngleNormalized and polarToPoint.
	 */
	public static boolean hasFixedOffset = false;
	public static float fixedOffset = 0.0f;
	public static float degToRad = (float) (Math.PI / 180.0f);
	/**
	 * Switches formatDegrees to one-decimal seconds and formatPercent to one-decimal percentages.
	 */
	public static boolean showDecimals = false;
	/**
	 * Scratch bounds shared by every measuring helper; each call overwrites it, so its values hold
	 * only until the next measurement.
	 */
	private static Rect textBounds = new Rect();

	/**
	 * getBackLabel wraps the back label in <small> while this is true.
	 */
	public static boolean useSmallTags = true;
	public static boolean showAspects = true;
	public static boolean showLabels = true;

	/**
	 * versionNumbers, versionArrayIds, newVersionFlags and the two date arrays are parallel, six
	 * entries each, one index per release; an id of 0 marks a release without a string array, and
	 * an empty date marks one without date text.
	 */
	public static float[] versionNumbers = { 1.0f, 1.1f, 1.2f, 1.3f, 1.4f, 1.5f };
	public static int[] versionArrayIds = { 0, 0, R.array.version1_2, R.array.version1_3, R.array.version1_4, R.array.version1_5 };
	public static boolean[] newVersionFlags = { false, false, false, true, true, true };
	public static String[] versionDates = { "", "", "", "", " 12 jan 2019 / v1.4 ", " 09 feb 2019 / v1.5 ", };
	public static String[] versionDatesDotted = { "", "", "", "", " 12.01.2019 / v1.4 ", " 09.02.2019 / v1.5 ", };
	/**
	 * Set by loadVersionName together with cachedVersionName; stays 0 until a version name has
	 * been parsed.
	 */
	private static float cachedVersion = 0.0f;

	/**
	 * An empty name means the version is not loaded yet; loadVersionName and getVersion test its
	 * length for that.
	 */
	private static String cachedVersionName = "";

	/**
	 * Turns the bracket markup of resource texts into HTML for Html.fromHtml. Style tags map one
	 * to one, and [red] is closed by [/font]. The link tags are replaced only when "[a" occurs, so
	 * most strings skip that chain; [a1] gets a language query when the activity reports Russian.
	 * "[a1]" cannot match inside "[a10]" because a "0" follows the "1" there, so the order of
	 * these replacements does not matter.
	 */
	public static String expandTags(String data) {

		data = data.replace("[red]", "<font color=red>").replace("[small]", "<small>").replace("[/small]", "</small>")
				.replace("[/font]", "</font>")
				.replace("[b]", "<b>")
				.replace("[/b]", "</b>")
				.replace("[i]", "<i>")
				.replace("[/i]", "</i>")
				.replace("[br]", "<br>");
		if (data.indexOf("[a") >= 0) data = data.replace("[a1]", "<a href=http://site.example/vote" + (mainActivity.forceRussian || mainActivity.isRussian ? "?lang=ru" : "")
				+ ">→ site.example/vote" + (mainActivity.forceRussian || mainActivity.isRussian ? "?lang=ru" : "") + "</a>")
				.replace("[a2]", "<a href=http://courses.example/interpretation>→ courses.example/interpretation</a>")
				.replace("[a6]", "<a href=http://courses.example/transits>→ courses.example/transits</a>")

				.replace("[a5]", "<a href=http://courses.example/prognostika>→ courses.example/prognostika</a>")
				.replace("[a4]", "<a href=http://courses.example/profession>→ courses.example/profession</a>")
				.replace("[a3]", "<a href=http://courses.example/algoritm>→ courses.example/algoritm</a>")
				.replace("[a7]", "<a href=https://www.youtube.com/watch?v=s7raCjwZm9s>→ www.youtube.com/watch?v=s7raCjwZm9s</a>")
				.replace("[a8]", "<a href=https://www.youtube.com/watch?v=Sf49m4BTe6s>→ www.youtube.com/watch?v=Sf49m4BTe6s</a>")
				.replace("[a9]", "<a href=https://www.youtube.com/watch?v=pLfa_-8E4h4>→ www.youtube.com/watch?v=pLfa_-8E4h4</a>")
				.replace("[a10]", "<img src='web5_tormezo3' />")
				.replace("[a11]", "<a href=http://courses.example/natal>→ courses.example/natal</a>")
				.replace("[a12]", "<a href=http://courses.example/natalprakt>→ courses.example/natalprakt</a>")
				.replace("[a13]","<a href=http://courses.example>→ courses.example</a>")
					;
		return data;
	}

	/**
	 * Shows the text, parsed as HTML, in the custom toast layout at the top centre for the short
	 * duration; needs mainActivity and appContext from init.
	 */
	public static void showToast(String text) {
		LayoutInflater inflater = mainActivity.getLayoutInflater();
		View toastLayout = inflater.inflate(R.layout.toast_layout, (ViewGroup) mainActivity.findViewById(R.id.toast_layout_root));
		((TextView) toastLayout.findViewById(R.id.customToastTextView)).setText(Html.fromHtml(text));
		Toast toast = new Toast(appContext);
		toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
		toast.setDuration(Toast.LENGTH_SHORT);
		toast.setView(toastLayout);
		toast.show();
	}

	/**
	 * Reads through mainActivity, so it works only after init.
	 */
	public static String getResString(int i) {
		return mainActivity.getResources().getString(i);
	}

	public static String getCapitalizedString(int i) {
		return capitalize(getResString(i));
	}

	/**
	 * Upper-cases the first character only; s must hold at least one character, since substring(0,
	 * 1) throws on an empty string.
	 */
	public static String capitalize(String s) {
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	/**
	 * Like the other preference getters, this needs prefs from init.
	 */
	public static float getFloatPref(String key, float defValue) {
		return prefs.getFloat(key, defValue);
	}

	// Semi-transparent copy of the color; the alpha depends on whether one channel dominates
	public static int adjustColor(int color) {
		Color.alpha(color);
		int r = Color.red(color);
		int g = Color.green(color);
		int b = Color.blue(color);
		// A channel dominates only when it is strictly above both others. Example: (221, 255, 228)
		// has green on top, so alpha 88; (255, 255, 211) ties red and green, none dominates, so
		// alpha 99.
		int r_l = (r > g && r > b) ? 1 : 0;
		int g_l = (g > r && g > b) ? 1 : 0;
		int b_l = (b > g && b > r) ? 1 : 0;
		int adjAlpha = 0 == r_l + g_l + b_l ? 99 : 88;
		 int ret = Color.argb(adjAlpha, r, g, b);
		return ret;
	}

	/**
	 * The key is the resource's entry name, the text after the last "/" of getResourceName, so it
	 * matches getIntPref calls that use that name.
	 */
	public static int getIntPrefById(int resourceId, int defValue) {
		String key = getResourceShortName(resourceId);
		return prefs.getInt(key, defValue);
	}

	public static int getHouseSystem(com.tormezo.astrology.chart2.ChartRenderer renderer) {
		return getHouseSystem(renderer, -1);
	}

	/**
	 * settingScopes picks the column. Scope 0 reads the shared row 0. Scope 2 means per view mode,
	 * at column viewMode + 2, so view mode 1 reads column 3. A viewMode of -1 uses the renderer's
	 * own. The other getters below follow the same rule with their own settingScopes row.
	 */
	public static int getHouseSystem(com.tormezo.astrology.chart2.ChartRenderer renderer, int viewMode) {
		int scope = ChartTables.settingScopes[0][renderer.chartType];
		if (scope == 2) scope = (viewMode == -1 ? renderer.viewMode : viewMode) + 2;
		return com.tormezo.astrology.charts.ChartSettings.houseSystems[scope == 0 ? 0 : renderer.chartType][scope];
	}

	public static int getOrbPreset(com.tormezo.astrology.chart2.ChartRenderer renderer) {
		return getOrbPreset(renderer, -1);
	}

	public static int getOrbPreset(com.tormezo.astrology.chart2.ChartRenderer renderer, int viewMode) {
		int scope = ChartTables.settingScopes[1][renderer.chartType];
		if (scope == 2) scope = (viewMode == -1 ? renderer.viewMode : viewMode) + 2;
		return com.tormezo.astrology.charts.ChartSettings.presets[scope == 0 ? 0 : renderer.chartType][scope];
	}

	/**
	 * Returns the table's own array, not a copy, so writes by the caller change
	 * ChartSettings.chartPlanets; pass -1 to use the renderer's own view mode.
	 */
	public static boolean[] getChartPlanets(com.tormezo.astrology.chart2.ChartRenderer renderer, int viewMode) {
		int scope = ChartTables.settingScopes[2][renderer.chartType];
		if (scope == 2) scope = (viewMode == -1 ? renderer.viewMode : viewMode) + 2;
		return com.tormezo.astrology.charts.ChartSettings.chartPlanets[scope == 0 ? 0 : renderer.chartType][scope];
	}

	public static boolean[] getDataPlanets(com.tormezo.astrology.chart2.ChartRenderer renderer, int viewMode) {
		int scope = ChartTables.settingScopes[3][renderer.chartType];
		if (scope == 2) scope = (viewMode == -1 ? renderer.viewMode : viewMode) + 2;
		return com.tormezo.astrology.charts.ChartSettings.dataPlanets[scope == 0 ? 0 : renderer.chartType][scope];
	}

	public static boolean[] getAspects(com.tormezo.astrology.chart2.ChartRenderer renderer, int viewMode) {
		int scope = ChartTables.settingScopes[4][renderer.chartType];
		if (scope == 2) scope = (viewMode == -1 ? renderer.viewMode : viewMode) + 2;
		return com.tormezo.astrology.charts.ChartSettings.aspects[scope == 0 ? 0 : renderer.chartType][scope];
	}

	public static int getIntPref(String key, int defValue) {
		return prefs.getInt(key, defValue);
	}

	/**
	 * Brings a finite angle into [0, 360) one turn per loop step, e.g. 725 gives 5 and −30 gives
	 * 330.
	 */
	public static double normalizeDegrees(double d) {
		while (d >= 360)
			d -= 360;
		while (d < 0)
			d = d + 360;
		return d;
	}

	public static float normalizeDegrees(float d) {
		while (d >= 360)
			d -= 360;
		while (d < 0)
			d = d + 360;
		return d;
	}

	/**
	 * x = 50 + radius·cos and y = 50 + radius·sin of chartAngle. Example with direction 0 and
	 * degree equal to the offset: the angle is 180°, so the point lands at (50 − radius, 50).
	 */
	public static PointF2 polarToPoint(float degree, float radius, float offset) {
		PointF2 point = new PointF2();
		float angle = chartAngle(degree, hasFixedOffset ? fixedOffset : offset);

		point.posX = (float) (Math.cos(angle) * radius) + 50;
		point.posY = (float) (Math.sin(angle) * radius) + 50;
		return point;
	}

	/**
	 * Reads the installed versionName on every call; returns 0 if the package lookup fails. The
	 * name must parse as a float, such as "1.5"; otherwise NumberFormatException reaches the
	 * caller.
	 */
	public static float parseVersionNumber() {
		float result = 0.0f;
		try {
			String versionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
			result = Float.parseFloat(versionName);
		}
		catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * The list must not be empty, since get(size − 1) throws on an empty list.
	 */
	public static EphemerisProvider lastItem(ArrayList<EphemerisProvider> al) {
		return al.get(al.size() - 1);
	}

	/**
	 * Modes 1 to 3 print the position inside its 30° sign, and the other modes print the whole
	 * value. Modes 1 and 4 stop at degrees rounded by roundByMode. Modes 2 and 5 stop at minutes
	 * rounded by roundByMode. Mode 3 and every other mode print floored degrees, minutes and
	 * seconds.
	 */
	public static String formatDegrees(float degrees, int mode) {

		int degree = 0, minute = 0;
		if (mode == 1 || mode == 2 || mode == 3) {
			if (mode == 1)
				degree = roundByMode((degrees % 30));
			else
				degree = (int) Math.floor(degrees % 30);
		}
		else if (mode == 4) degree = roundByMode(degrees);
		else
			degree = (int) Math.floor(degrees);
		String result = degree + "°";
		if (mode == 1 || mode == 4) return result;
		// In sign modes the remainder still holds whole 30° steps, which % 60 removes because 30 ×
		// 60 is a multiple of 60. Example, mode 3 with 45.5: degree 15, then (45.5 − 15) × 60 =
		// 1830, minute 1830 % 60 = 30, seconds (1830 − 30) × 60 % 60 = 0, giving 15°30ʼ0ʼʼ.
		degrees = (degrees - degree) * 60;
		if (mode == 2 || mode == 5) minute = roundByMode((degrees % 60));
		else
			minute = (int) Math.floor(degrees % 60);
		result += minute + "ʼ";
		if (mode == 2 || mode == 5) return result;
		degrees = (degrees - minute) * 60;
		// String.format here follows the device's default locale for the decimal separator.
		if (showDecimals) result += String.format("%.1f", degrees % 60) + "ʼʼ";
		else
			result += (int) Math.floor(degrees % 60) + "ʼʼ";

		return result;
	}

	/**
	 * Fetches and parses only while the cached name is empty. If the package lookup fails, the
	 * name stays empty and the next call tries again. The float-parsing rule is the same as in
	 * parseVersionNumber.
	 */
	public static String loadVersionName() {
		if (cachedVersionName.length() == 0) {
			try {
				cachedVersionName = mainActivity.getPackageManager().getPackageInfo(mainActivity.getPackageName(), 0).versionName;
				cachedVersion = Float.parseFloat(cachedVersionName);
			}
			catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return cachedVersionName;
	}

	/**
	 * Returns 0 when no version name could be loaded.
	 */
	public static float getVersion() {
		if (cachedVersionName.length() == 0) loadVersionName();
		return cachedVersion;
	}

	/**
	 * One wrap toward [−180, 180] is enough for inputs in [0, 360). Example: 350 and 10 give 340,
	 * wrapped to −20.
	 */
	public static float angleDifference(float degree1, float degree2) {
		float result = degree1 - degree2;
		if (result > 180) result = result - 360;
		if (result < -180) result = result + 360;
		return result;
	}

	public static boolean isAngleDifferenceConsistent(float degree1, float degree2) {
		return normalizeDegrees(angleDifference(degree1, degree2) + degree1) == normalizeDegrees(degree2);
	}

	/**
	 * Each write commits synchronously on the calling thread through the shared editor, like the
	 * other put helpers.
	 */
	public static void removePref(String key) {
		prefsEditor.remove(key);
		prefsEditor.commit();
	}

	public static void putIntPref(String key, int value) {
		prefsEditor.putInt(key, value);
		prefsEditor.commit();
	}

	public static void putStringPref(String key, String value) {
		prefsEditor.putString(key, value);
		prefsEditor.commit();
	}

	/**
	 * Replaces every "#1" in the resource string with value.
	 */
	public static String getStringWithArg(int resourceId, String value) {
		return getResString(resourceId).replace("#1", value);
	}

	/**
	 * Pads 0 to 9 to two characters; 10 and above come back unchanged.
	 */
	public static String padTwoDigits(int number) {
		return number < 10 ? "0" + number : number + "";
	}

	public static String getStringPref(String key, String defValue) {
		return prefs.getString(key, defValue);
	}

	/**
	 * chartStyle keeps the theme object chosen here until loadTheme runs again after
	 * ThemeManager.selected changes.
	 */
	public static void loadTheme() {
		chartStyle = ThemeManager.themes.get(ThemeManager.selected);
	}

	/**
	 * Ratio 0 gives p1 and ratio 1 gives p2; values outside [0, 1] extrapolate along the line. A
	 * new point is returned each time.
	 */
	public static PointF2 lerpPoint(PointF2 p1, PointF2 p2, float ratio) {

		PointF2 np = new PointF2();
		np.posX = p1.posX + (p2.posX - p1.posX) * ratio;
		np.posY = p1.posY + (p2.posY - p1.posY) * ratio;
		return np;
	}

	public static PointF2 midpoint(PointF2 point1, PointF2 point2) {
		PointF2 np = new PointF2();
		np.posX = (point1.posX + point2.posX) / 2;
		np.posY = (point1.posY + point2.posY) / 2;
		return np;
	}

	/**
	 * Lines stack downward from y as the top, with no outline.
	 */
	public static void drawMultilineText(float x, float y, float textSize, String s, Canvas canvas, Paint paint) {
		drawMultilineOutlined(x, y, textSize, s, canvas, paint, true, false);
	}

	/**
	 * Centres s on (x, y), stroked in palette[1] and filled with palette[0].
	 */
	public static void drawOutlinedText(Canvas canvas, Paint paint, String s, float x, float y) {
		drawOutlinedCentered(canvas, paint, s, x, y, palette[0]);
	}

	public static void drawCenteredText(Canvas canvas, Paint paint, String s, float x, float y) {
		drawCenteredTextColor(canvas, paint, s, x, y, palette[0]);
	}

	// Lines may start with "size|", a negative size selects the bold typeface
	public static void drawMultilineOutlined(float x, float y, float textSize, String s, Canvas canvas, Paint paint, boolean alignAscent,
			boolean outline) {
		float curY = y;
		String temps;
		// The colour is saved only to restore it after the outline pass; typeface, text size and
		// style stay changed after the call.
		int color = paint.getColor();
		paint.setStyle(Paint.Style.FILL);
		if (alignAscent) curY -= paint.descent() / 2;
		float curTextSize;
		String[] parts;

		for (String sx : s.split("\n")) {
			parts = sx.split("\\|");
			// A prefixed line sets its own typeface and a multiple of textSize, e.g. "-1.5|Title"
			// draws Title bold at 1.5 × textSize. A line without a prefix gets textSize but keeps
			// the typeface the previous line set. Only the text before any second "|" is drawn,
			// and a non-numeric prefix throws NumberFormatException.
			if (parts.length > 1) {
				temps = parts[1];
				curTextSize = Float.parseFloat(parts[0]);
				if (curTextSize < 0) {
					paint.setTypeface(boldTypeface);
					curTextSize = -curTextSize;
				}
				else paint.setTypeface(sansTypeface);
				paint.setTextSize(curTextSize * textSize);

			}
			else {
				temps = sx;
				paint.setTextSize(textSize);
			}
			// With alignAscent the baseline sits one ascent below curY and lines go downward.
			// Otherwise the baseline sits one descent above curY, and each next line moves up by
			// the ascent, so the block grows upward.
			float baseY = alignAscent ? -paint.ascent() + curY : curY - paint.descent();
			canvas.drawText(temps, x, baseY, paint);
			// Fill, then a stroke in palette[1], then fill again leaves the fill on top of the
			// outline; without outline the fill is simply drawn twice.
			if (outline) {
				paint.setStrokeWidth(paint.getTextSize() / 7);
				paint.setStyle(Paint.Style.STROKE);
				paint.setColor(palette[1]);
				canvas.drawText(temps, x, baseY, paint);
				paint.setColor(color);
				paint.setStyle(Paint.Style.FILL);
			}

			canvas.drawText(temps, x, baseY, paint);
			curY = alignAscent ? baseY + paint.descent() : baseY - -paint.ascent();

		}
	}

	// Breaks the text into lines when the box is tall enough and shrinks the size until it fits
	public static void drawFittedText(Canvas canvas, Paint paint, String s, float x, float y, float initialDefaultTextSize, float width, float height) {

		float textSize = initialDefaultTextSize;
		boolean fits = false;
		String temps = s;
		// Line count comes from the box shape, twice the height over the width. Example: width 100
		// and height 120 give 2 lines; a single character stays on one line.
		int lineCount = s.length() > 1 ? (int) ((height * 2) / width) : 1;
		if (lineCount < 1) lineCount = 1;

		if (lineCount > 1) {
			String templine = "";
			temps = "";
			int len = s.length();
			// Characters are split evenly by count, not at spaces. With 11 characters and 2 lines
			// charsPerLine is 5, giving lines of 5, 5 and 1, so the recount ends at 3 lines.
			int charsPerLine = len / lineCount, lineSize = 0;
			lineCount = 1;

			for (int i = 0; i < len; i++) {

				if (lineSize >= charsPerLine) {
					if (templine.length() == 0) templine = temps;
					temps += "\n";
					lineCount++;
					lineSize = 0;
				}
				temps += s.charAt(i);
				lineSize++;
			}
			// the first line is used to measure the width
			s = templine;

		}

		paint.setTextAlign(Paint.Align.CENTER);
		// Shrinks by 10% per failed test until the measured line fits the width and, for several
		// lines, lineCount × textSize fits the height. Both tests can fail in one pass and shrink
		// twice, e.g. 20 becomes 18, then 16.2.
		while (!fits) {
			fits = true;
			paint.setTextSize(textSize);
			paint.getTextBounds(s, 0, s.length(), textBounds);

			if (textBounds.width() > width) {
				fits = false;

				textSize *= 0.9f;

			}
			if (lineCount > 1) if (lineCount * textSize > height) {
				fits = false;

				textSize *= 0.9f;

			}

		}
		// One line is centred on y through the measured bounds; several lines start half the block
		// height above y.
		if (lineCount == 1) {
			canvas.drawText(temps, x, y - textBounds.exactCenterY(), paint);

		}
		else {
			drawMultilineText(x, y - ((lineCount * textSize) / 2), textSize, temps, canvas, paint);

		}

	}

	/**
	 * Uses the paint's current stroke width; the stroke goes first so the fill covers its inner
	 * part, and the paint is left in FILL style with the given colour.
	 */
	public static void drawOutlinedCentered(Canvas canvas, Paint paint, String s, float x, float y, int color) {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.getTextBounds(s, 0, s.length(), textBounds);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(palette[1]);
		canvas.drawText(s, x, y - textBounds.exactCenterY(), paint);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(s, x, y - textBounds.exactCenterY(), paint);
	}

	public static void drawCenteredTextColor(Canvas canvas, Paint paint, String s, float x, float y, int color) {
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.getTextBounds(s, 0, s.length(), textBounds);
		canvas.drawText(s, x, y - textBounds.exactCenterY(), paint);

	}

	/**
	 * Like drawOutlinedCentered, but y is the baseline, not the vertical centre, so no measuring
	 * is needed.
	 */
	public static void drawOutlinedAt(Canvas canvas, Paint paint, String s, float x, float y, int color) {
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(palette[1]);
		canvas.drawText(s, x, y, paint);
		paint.setColor(color);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(s, x, y, paint);
	}

	public static void drawTextAt(Canvas canvas, Paint paint, String s, float x, float y, int color) {
		paint.setColor(color);
		paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(s, x, y, paint);
	}

	/**
	 * Set by updateChartSize; zero until it runs.
	 */
	public static int chartSize, chartOffset;
	public static RelativeLayout mainLayout;

	/**
	 * Returns radians. With direction 0, a longitude equal to the offset sits at 180°, left of
	 * centre, and offset + 90 at 90°, below the centre since y grows downward. Any other direction
	 * puts the offset at 360°, on the right, and mirrors the turn.
	 */
	public static float chartAngle(float degree, float offset) {
		return (com.tormezo.astrology.charts.ChartSettings.direction == 0) ? (360 - ((degree - (hasFixedOffset ? fixedOffset : offset)) + 180)) * degToRad
				: ((degree - (hasFixedOffset ? fixedOffset : offset)) + 180 + 180) * degToRad;
	}

	/**
	 * The same angle as chartAngle, but in degrees within [0, 360).
	 */
	public static float chartAngleNormalized(float degree, float offset) {
		return (com.tormezo.astrology.charts.ChartSettings.direction == 0) ? normalizeDegrees(360 - ((degree - (hasFixedOffset ? fixedOffset : offset)) + 180))
				: normalizeDegrees((degree - (hasFixedOffset ? fixedOffset : offset)) + 180 + 180);
	}

	// Returns true in portrait orientation
	public static boolean updateChartSize() {
		// In portrait the chart takes the shorter side, and chartOffset is the longer side less
		// one menu item height. In landscape the chart takes the longer side less one menu item
		// width, and chartOffset is the shorter side. mainLayout must already be laid out, since
		// its width and height are 0 before layout.
		boolean isPortrait = true;
		if (mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			chartSize = Math.min(mainLayout.getWidth(), mainLayout.getHeight());
			chartOffset = Math.max(mainLayout.getWidth(), mainLayout.getHeight()) - mainMenu.itemHeight;
		}
		else {
			chartSize = Math.max(mainLayout.getWidth(), mainLayout.getHeight()) - mainMenu.itemWidth;
			chartOffset = Math.min(mainLayout.getWidth(), mainLayout.getHeight());
			isPortrait = false;
		}
		return isPortrait;
	}

	public static Paint createAntiAliasedPaint() {
		Paint p = new Paint();
		p.setAntiAlias(true);
		return p;
	}

	/**
	 * 30° per sign, truncated toward zero: 45 gives 1, 359.9 gives 11, 360 gives 12, and −10 gives
	 * 0.
	 */
	public static int getSignIndex(float fLon) {
		return (int) (fLon / 30f);

	}

	/**
	 * Whether both longitudes fall in the same sign.
	 */
	public static boolean sameSector(float degree1, float degree2) {
		return getSignIndex(degree1) == getSignIndex(degree2);
	}

	/**
	 * Cuts at the first "(" and also drops the character before it, so "Moon (X)" becomes "Moon";
	 * s must not start with "(".
	 */
	public static String stripParentheses(String s) {
		int foundIndex = s.indexOf("(");
		return foundIndex == -1 ? s : s.substring(0, foundIndex - 1);
	}

	/**
	 * Each parenthesised part moves to a new, smaller line: "Sun (Sol)" becomes "Sun
	 * <small><br>(Sol)</small>".
	 */
	public static String wrapParentheses(String s) {
		return s.indexOf("(") == -1 ? s : s.replace("(", "<small><br>(").replace(")", ")</small>");
	}

	/**
	 * A name ending in "__" blanks the text to one space, and a name ending in a single "_" wraps
	 * it in <small>. Parentheses are then handled as in wrapParentheses.
	 */
	public static String formatResourceText(String resourceName, String s) {
		if (resourceName.lastIndexOf("__") == resourceName.length() - 2) s = " ";
		else if (resourceName.lastIndexOf("_") == resourceName.length() - 1) s = "<small>" + s + "</small>";
		return s.indexOf("(") == -1 ? s : s.replace("(", "<small><br>(").replace(")", ")</small>");
	}

	public static String getBackLabel() {
		return (useSmallTags ? "<small>" : "") + "" + getResString(R.string.back) + (useSmallTags ? "</small>" : "");
	}

	/**
	 * Looks up both the text and the full resource name of id, whose trailing underscores steer
	 * formatResourceText.
	 */
	public static String getResourceLabel(int id) {
		String result = getResString(id);
		String resourceName = mainActivity.getResources().getResourceName(id);
		return formatResourceText(resourceName, result);
	}

	/**
	 * Resource names have the form package:type/entry, and only entry is kept, e.g.
	 * "pkg:string/orb" gives "orb".
	 */
	public static String getResourceShortName(int id) {
		String resourceName = mainActivity.getResources().getResourceName(id);
		return resourceName.substring(resourceName.lastIndexOf("/") + 1);
	}

	/**
	 * Zero and negative values both get the dash, so 0 prints as "–0%". Without showDecimals the
	 * magnitude is truncated, −3.7 giving "–3%"; with it the result is "–3.7%" in the device
	 * locale's format.
	 */
	public static String formatPercent(float percent) {

		String text;
		if (showDecimals) text = (percent > 0 ? "+" : "–") + String.format("%.1f", Math.abs(percent)) + "%";
		else {
			int ipercent = (int) Math.abs(percent);
			text = (percent > 0 ? "+" : "–") + ipercent + "%";
		}
		return text;

	}

	/**
	 * Hides the system bars first, then focuses v and makes an implicit request for the soft
	 * keyboard.
	 */
	public static void showKeyboard(View v) {
		mainActivity.hideSystemUi();
		v.requestFocus();
		final InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Any exception from hiding is swallowed, so a failed hide leaves no trace.
	 */
	public static void hideKeyboard(View v) {
		try {
			mainActivity.hideSystemUi();
			final InputMethodManager imm = (InputMethodManager) appContext.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		catch (Exception e) {

		}
	}

	/**
	 * Must run after the activity's content view is set, since it finds views by id, and before
	 * any preference, resource or toast helper. prefs has to exist before prefsEditor is taken
	 * from it, and adjustedColors is rebuilt row by row, keeping each row's length.
	 */
	public static void init(MainActivity mainActivity, Context appContext) {
		AppGlobals.mainActivity = mainActivity;
		AppGlobals.appContext = appContext;
		mainLayout = (RelativeLayout) AppGlobals.mainActivity.findViewById(R.id.mainActivityLayout);

		mainImageView = (MainImageView) AppGlobals.mainActivity.findViewById(R.id.mainImageView);
		bigScroll = (ScrollView) mainActivity.findViewById(R.id.bigScroll);
		bigScroll.setVisibility(View.GONE);
		// Mode 0 is Context.MODE_PRIVATE; in test mode the file name gains "_test", so test
		// settings live in a separate file.
		prefs = appContext.getSharedPreferences("TormeZo.com" + (testMode ? "_test" : ""), 0);
		prefsEditor = prefs.edit();
		sansTypeface = Typeface.SANS_SERIF;
		boldTypeface = Typeface.DEFAULT_BOLD;
		symbolTypeface = Typeface.createFromAsset(appContext.getAssets(), "f/tormezo.ttf");

		houseNames = mainActivity.getResources().getStringArray(R.array.chartHousesList);
		AppGlobals.elementNames = mainActivity.getResources().getStringArray(R.array.tableStih);
		AppGlobals.crossNames = mainActivity.getResources().getStringArray(R.array.tableCrest);
		ChartTables.chartTypeNames = mainActivity.getResources().getStringArray(R.array.calcTypeTitles);
		ChartTables.chartTypeSettingNames = mainActivity.getResources().getStringArray(R.array.calcTypeTitlesForSettings);

		adjustedColors = new int[backgroundColors.length][];
		for (int i = 0; i < backgroundColors.length; i++) {
			adjustedColors[i] = new int[backgroundColors[i].length];
			for (int j = 0; j < backgroundColors[i].length; j++)
				adjustedColors[i][j] = adjustColor(AppGlobals.backgroundColors[i][j]);
		}

	}

	/**
	 * Sets the number and its display text together so they stay in step; the text is cut to half
	 * hours.
	 */
	public static void setUtcOffset(ChartData cd, float hours) {
		cd.utcOffset = hours;
		cd.utcOffsetText = formatHalfHours(hours);
	}

	public static void putFloatPref(String key, Float value) {

		prefsEditor.putFloat(key, value);
		prefsEditor.commit();
	}

	public static String[] elementNames, crossNames;

	/**
	 * roundingMode 0 floors, 1 rounds half up and 2 takes the ceiling, so 14.5 gives 14, 15 and
	 * 15; any other mode returns 0.
	 */
	public static int roundByMode(double value) {
		int result = 0;
		if (com.tormezo.astrology.charts.ChartSettings.roundingMode == 0) result = (int) Math.floor(value);
		else if (com.tormezo.astrology.charts.ChartSettings.roundingMode == 1) result = (int) Math.round(value);
		else if (com.tormezo.astrology.charts.ChartSettings.roundingMode == 2) result = (int) Math.ceil(value);
		return result;

	}

	/**
	 * Adds part and a trailing "|", so repeated calls build "a|b|".
	 */
	public static String appendPipe(String source, String part) {
		return source.concat(part).concat("|");
	}

	/**
	 * Wraps only upward: 10 − 350 = −340 becomes 20, while 350 − 10 stays 340, so for inputs in
	 * [0, 360) results lie in [−180, 360).
	 */
	public static float normalizeDelta(float delta, float base) {
		float result = delta - base;
		if (result < -180) result = result + 360;
		return result;
	}

	/**
	 * Truncates toward zero in half-hour steps. So 5.7 gives "+5.5", -2.3 gives "−2", and -0.3
	 * gives "+0".
	 */
	public static String formatHalfHours(float hours) {
		int halfHours = (int) (hours * 2);
		String sign = halfHours < 0 ? "\u2212" : "+";
		halfHours = Math.abs(halfHours);
		return sign + halfHours / 2 + (halfHours % 2 == 0 ? "" : ".5");
	}

	/**
	 * Degrees, minutes and seconds come from flags 0 to 2 for latitude or 4 to 6 for longitude;
	 * flag 3 or 7 picks the hemisphere, 0 meaning N or E. Degrees are not padded: flags 55, 7, 3
	 * with flag 3 = 0 give 55°07ʼ03ʼʼ N.
	 */
	public static String formatCoordinates(ChartData cd, boolean isLatitude) {
		String ns = cd.flags[3] == 0 ? "N" : "S";
		String ew = cd.flags[7] == 0 ? "E" : "W";
		return isLatitude ? (cd.flags[0] + "°" + padTwoDigits(cd.flags[1]) + "ʼ" + padTwoDigits(cd.flags[2]) + "ʼʼ" + " " + ns)
				: (cd.flags[4] + "°" + padTwoDigits(cd.flags[5]) + "ʼ" + padTwoDigits(cd.flags[6]) + "ʼʼ" + " " + ew);
	}

	public static int layoutMode = 0;
	/**
	 * quarterIndex[i] is i % 4 over 16 entries, and triplexIndex[i] is i % 3 over 15 entries.
	 */
	public static int[] quarterIndex = { 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3, 0, 1, 2, 3 };
	public static int[] triplexIndex = { 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, 0, 1, 2, };
	public static ScrollView bigScroll;

	public static boolean isActive = false;

}
