/*
 * Checks the app's chart computations against swetest running on the host. It covers body
 * longitudes, speeds and signs, one dignity, motion codes, Placidus cusps, square aspects with
 * their orbs and applying state, the exact-aspect solver, progressions, directions and solar
 * returns. Each test starts from AppStart.launch and uses the first renderer of the current slider
 * group and its first chart, set to a fixed natal moment and place and then updated. Expected
 * values come from Swetest for the same UT moment. Longitudes are compared through
 * Swetest.distance, so 359.99° and 0.01° count as close.
 */
package com.tormezo.astrology.ephemeris;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.AppStart;
import com.tormezo.astrology.Swetest;
import com.tormezo.astrology.aspects.Aspect;
import com.tormezo.astrology.aspects.AspectCalculator;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart.ChartLayout;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.slider.SliderManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.time.LocalDateTime;

/** Charts computed from the ephemeris tables and houses, checked against swetest. */
@RunWith(RobolectricTestRunner.class)
public class ChartComputationTest {
    /**
     * One arcminute in degrees, about 0.0167.
     */
    static final double ARCMINUTE = 1 / 60.0;
    ChartRenderer renderer;
    ChartData natal;

    @Before
    public void start() {
        AppStart.launch();
        renderer = SliderManager.currentGroup.panels.get(0);
        natal = renderer.chartObjects.get(0);
        // 4.6.1975 09:09 at UTC-7 in Los Angeles, 34°03'08" N 118°14'37" W: 16:09 UT
        set(natal, 1975, 6, 4, 9, 9, -7f);
        // Degrees, minutes and seconds of latitude and then of longitude, each followed by a flag
        // that goes with the hemisphere in the comment above: 0 with north, 1 with west.
        natal.flags = new int[]{34, 3, 8, 0, 118, 14, 37, 1};
        // Fields set on a chart take effect only through update, which refills planetData.
        natal.update();
    }

    static void set(ChartData chart, int year, int month, int day, int hour, int minute, float offset) {
        chart.year = year;
        chart.month = month;
        chart.day = day;
        chart.hour = hour;
        chart.minute = minute;
        chart.second = 0;
        chart.utcOffset = offset;
        chart.timeZoneId = "";
    }

    static float longitude(ChartData chart, int body) {
        // planetData.values is one flat array with a section per quantity. Longitudes start at
        // longitudeOffset and are indexed by body.
        return chart.planetData.values[chart.planetData.longitudeOffset + body];
    }

    @Test
    public void bodiesSignsMotionAndDignityAgreeWithSwetest() throws Exception {
        double[][] expected = Swetest.bodies("4.6.1975", "16:09");
        ChartLayout data = natal.planetData;
        for (int body = 0; body < 14; body++) {
            // expected + distance equals expected within the delta exactly when the distance is at
            // most one arcminute, so this checks the longitude across the 0/360 wrap.
            assertEquals("longitude of " + body, expected[body][0], Swetest.distance(expected[body][0], longitude(natal, body)) + expected[body][0], ARCMINUTE);
            assertEquals("speed of " + body, expected[body][1], data.values[data.speedOffset + body], 0.01);
            // Signs count 0-based from 0°: a longitude of 73.2° gives 2.
            assertEquals("sign of " + body, (int) (expected[body][0] / 30), (int) data.values[data.signOffset + body]);
        }
        // Worked out by hand from those longitudes: the Sun at 13° Gemini is in no dignity of its
        // row, Mercury at 1° Cancer likewise, Venus at 25° Cancer in no dignity, Saturn at 17°
        // Cancer in its detriment (4th entry of its row: 10, 11, 7, 4 = Cancer)
        assertEquals(4, (int) data.values[data.dignityOffset + 6]);
        // Motion codes from the speed in percent of the mean motion: Mercury, retrograde that day,
        // is 1 (R); the true node, normally retrograde, is marked 3 (D) only when it moves direct
        assertTrue(expected[2][1] < 0);
        assertEquals(1, (int) data.values[data.motionOffset + 2]);
        // The node's speed as a percentage of 0.05922 degrees a day. For example, speed 0.01 gives
        // about 16.9, so code 3; speed -0.003 gives -5.1, so code 2; speed -0.053 gives -89.5, so
        // code 0.
        double nodePercent = expected[10][1] / 0.05922 * 100;
        assertEquals(nodePercent > 10 ? 3 : nodePercent > -10 ? 2 : 0, (int) data.values[data.motionOffset + 10]);
    }

    @Test
    public void placidusCuspsAgreeWithSwetest() throws Exception {
        // swetest takes east longitude as positive, so the western place is negated to -118.2436°,
        // with latitude 34.0522°.
        double[] expected = Swetest.cusps("4.6.1975", "16:09", -(118 + 14 / 60.0 + 37 / 3600.0), 34 + 3 / 60.0 + 8 / 3600.0, 'P');
        // Cusps are stored 0-based from baseIndex, so cusp 1 sits at baseIndex.
        for (int cusp = 0; cusp < 12; cusp++)
            assertEquals("cusp " + (cusp + 1), 0, Swetest.distance(expected[cusp], natal.planetData.values[natal.planetData.baseIndex + cusp]), ARCMINUTE);
    }

    @Test
    public void chartOutsideTheTablesGetsNoPositions() {
        set(natal, 1850, 1, 1, 12, 0, 0f);
        // 1850 lies outside the ephemeris tables, so the longitudes must be left at exactly 0.
        natal.update();
        assertEquals(0f, longitude(natal, 0), 0f);
        assertEquals(0f, longitude(natal, 4), 0f);
    }

    @Test
    public void aspectsFollowTheOrbsAndTellApplyingFromSeparating() throws Exception {
        double[][] expected = Swetest.bodies("4.6.1975", "16:09");
        // The natal chart is passed as both charts, so it is compared with itself.
        AspectCalculator.calculateAspects(renderer, new ChartData[]{natal, natal}, 1);
        // Every pair of the first ten bodies within the standard orb of a square (7°, Sun and
        // Moon 8.75°) must be found, and no square beyond those orbs
        for (int a = 0; a < 10; a++)
            for (int b = 0; b < a; b++) {
                double separation = Swetest.distance(expected[a][0], expected[b][0]);
                // The 1.25 factor applies when either body is the Sun or Moon. Sun–Mars: 7 × 1.25
                // = 8.75°. Venus–Mars: 7°.
                double orb = 7 * Math.max(a < 2 ? 1.25 : 1, b < 2 ? 1.25 : 1);
                Aspect found = null;
                for (Aspect aspect : AspectCalculator.aspects)
                    if (aspect.first == a && aspect.second == b && aspect.type == 7) found = aspect;
                // The 0.01 margin means a pair must lie that far inside the orb before the test
                // expects the app to find it.
                assertEquals("square " + a + "-" + b, Math.abs(separation - 90) < orb - 0.01, found != null);
                // Pairs within 0.2° of exact skip the applying check, because the step used below
                // could carry them past 90°.
                if (found != null && Math.abs(separation - 90) > 0.2) {
                    // Applying when the separation a moment later is nearer 90°
                    double later = Swetest.distance(expected[a][0] + expected[a][1] / 100, expected[b][0] + expected[b][1] / 100);
                    assertEquals("applying " + a + "-" + b, Math.abs(later - 90) < Math.abs(separation - 90), found.applying);
                }
            }
    }

    @Test
    public void exactAspectSolverFindsTheMoment() throws Exception {
        // Sun and Moon in the first renderer's current chart, solved for the opposition
        ChartData exact = EphemerisRegistry.provider.compute(renderer, 0, 1, 180f);
        // The moment comes back in the chart's local time
        LocalDateTime ut = LocalDateTime.of(exact.year, exact.month, exact.day, exact.hour, exact.minute, exact.second)
                .minusSeconds((long) (exact.utcOffset * 3600));
        double[][] there = Swetest.bodies(ut.getDayOfMonth() + "." + ut.getMonthValue() + "." + ut.getYear(),
                ut.getHour() + ":" + ut.getMinute() + ":" + ut.getSecond());
        // A looser tolerance than ARCMINUTE: 0.05°.
        assertEquals(180, Swetest.distance(there[0][0], there[1][0]), 0.05);
    }

    @Test
    public void progressionsDirectionsAndSolarReturn() throws Exception {
        ChartData second = renderer.chartObjects.get(1);
        set(second, 2005, 6, 4, 9, 9, -7f);
        // Cloned so the two charts never share one flags array.
        second.flags = natal.flags.clone();
        // The birth moment in UT: 09:09 at UTC-7.
        LocalDateTime birth = LocalDateTime.of(1975, 6, 4, 16, 9);
        // Thirty years with eight leap days: 10958 days, or 946,771,200 seconds.
        long elapsed = Duration.between(birth, LocalDateTime.of(2005, 6, 4, 16, 9)).getSeconds();

        // Progressions: a day for each tropical year of 365.2421897 days
        ButtonFactory.updateCharts(4);
        // 946,771,200 / 365.2421897 is about 2,592,174 seconds, which is 30 days and 174 seconds.
        // That places the progressed moment near 4 July 1975, 16:11:54 UT.
        LocalDateTime progressed = birth.plusSeconds((long) (elapsed / 365.2421897));
        double[][] expected = Swetest.bodies(progressed.getDayOfMonth() + "." + progressed.getMonthValue() + "." + progressed.getYear(),
                progressed.getHour() + ":" + progressed.getMinute() + ":" + progressed.getSecond());
        assertEquals(0, Swetest.distance(expected[0][0], longitude(second, 0)), ARCMINUTE);
        assertEquals(0, Swetest.distance(expected[1][0], longitude(second, 1)), ARCMINUTE);

        // Directions, one degree a year: every body moves by the years elapsed
        ButtonFactory.updateCharts(5);
        // 10958 days / 365.2421897 is about 30.002, so directed Jupiter should sit 30.002° past
        // its natal place.
        double years = elapsed / (365.2421897 * 86400);
        assertEquals(0, Swetest.distance(longitude(natal, 4) + years, longitude(second, 4)), ARCMINUTE);
        // Solar arc directions: every body moves by the progressed Sun's arc
        AppGlobals.putIntPref("directionMode", 1);
        ChartSettings.load();
        ButtonFactory.updateCharts(5);
        // The arc is not normalised. Swetest.distance absorbs any 360° wrap.
        double arc = expected[0][0] - longitude(natal, 0);
        assertEquals(0, Swetest.distance(longitude(natal, 4) + arc, longitude(second, 4)), ARCMINUTE);

        // Solar return: the Sun back at its natal longitude, in the year of the second chart
        ButtonFactory.updateCharts(6);
        assertEquals(0, Swetest.distance(longitude(natal, 0), longitude(second, 0)), ARCMINUTE);
        // Later in the birth month but at an earlier hour: still past that year's return
        set(second, 2005, 6, 10, 8, 0, -7f);
        ButtonFactory.updateCharts(6);
        // The return before 10 June 2005 08:00 local is the 2005 one, so the active chart must
        // keep year 2005.
        assertEquals(2005, Calculations.active.year);
    }
}
