/*
 * Launches the main activity through AppStart and checks the first layout, the news dialog that is
 * shown only until stopped, tabs that open and close, the order in which the back key closes
 * things, and the layout after rotation. Layout is read through the static fields of AppGlobals
 * and SliderManager. The wheel is panel 0 and the table panel 1 of the current group.
 * Ui.dismissNews clears the news dialog first, so later clicks and back presses reach the screen.
 */
package com.tormezo.astrology.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.RelativeLayout;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.AppStart;
import com.tormezo.astrology.MainActivity;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.charts.TariffPage;
import com.tormezo.astrology.slider.SliderManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Calendar;

/** The main screen, its tabs, the back key and rotation. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsChartsLogoTabsAndTheNewsOnce() {
        ActivityController<MainActivity> first = AppStart.launch();
        View wheel = SliderManager.currentGroup.panels.get(0).chartView.view;
        View table = SliderManager.currentGroup.panels.get(1).chartView.view;
        // Both views must be visible with a non-zero size, not merely attached.
        assertTrue(wheel.isShown() && wheel.getWidth() > 0 && table.isShown() && table.getHeight() > 0);
        assertTrue(AppGlobals.mainMenu.menuButton.isShown());
        assertEquals(6, AppGlobals.mainMenu.items.size());
        // The first chart is the present moment, computed at the offset that it shows
        ChartData now = SliderManager.currentGroup.panels.get(0).chartObjects.get(0);
        assertEquals("+0", now.utcOffsetText);
        // The hour field must match the calendar's hour, so the calendar was computed at the
        // offset text shown.
        assertEquals(now.hour, now.calendar.get(Calendar.HOUR_OF_DAY));
        // Portrait: the tabs make one row at the bottom
        for (MenuItem item : AppGlobals.mainMenu.items) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.button.getLayoutParams();
            // In portrait every tab button has the same top margin, menuY.
            assertEquals(AppGlobals.mainMenu.menuY, params.topMargin);
        }
        assertTrue(Ui.text(Ui.dialog().getWindow().getDecorView(), "v1.5") != null);
        Ui.answer(AlertDialog.BUTTON_NEGATIVE);   // stop news
        // The first activity is torn down fully before the second launch. The missing dialog then
        // shows that the stop answer was kept across launches.
        first.pause().stop().destroy();
        AppStart.launch();
        assertNull(Ui.dialog());
    }

    @Test
    public void eachTabOpensItsPanelAndClosesOnASecondTap() {
        AppStart.launch();
        Ui.dismissNews();
        for (int id = 1; id <= 6; id++) {
            FlowLayout panel = Ui.openTab(id);
            assertEquals(View.VISIBLE, panel.getVisibility());
            assertTrue("tab " + id + " has content", panel.getChildCount() > 0);
            // A second click on the same tab button hides its panel as GONE rather than INVISIBLE.
            Ui.click(Ui.tab(id).button);
            assertEquals(View.GONE, panel.getVisibility());
        }
    }

    @Test
    public void backClosesPopupPageDialogAndTabThenAsksToExit() {
        MainActivity activity = AppStart.launch().get();
        Ui.dismissNews();
        // Each back press closes only the topmost layer, in this order: popup, tariff page, input
        // dialog, open tab, and then the exit question.
        ButtonFactory.overlay(-1);
        activity.onBackPressed();
        assertFalse(ButtonFactory.popupShown);

        TariffPage.showTariffs();
        activity.onBackPressed();
        assertFalse(TariffPage.isShowing);

        // Building an InputDialog shows it. Its active flag is cleared only after the back press
        // has been settled.
        new InputDialog(0, "", "", (d, w) -> { });
        activity.onBackPressed();
        AppStart.settle();
        assertFalse(InputDialog.active);

        Ui.openTab(3);
        activity.onBackPressed();
        AppStart.settle();
        // Tab ids run from 1 to 6, so a selected index of 0 means no tab is open.
        assertEquals(0, MainMenu.selectedIndex);

        activity.onBackPressed();
        // The negative answer keeps the activity running. The positive answer to the same question
        // finishes it.
        Ui.answer(AlertDialog.BUTTON_NEGATIVE);
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        Ui.answer(AlertDialog.BUTTON_POSITIVE);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rotationLaysTheScreenOutAgain() {
        ActivityController<MainActivity> controller = AppStart.launch();
        Ui.dismissNews();
        // Changing the qualifiers and then sending a configuration change makes the controller act
        // out a rotation to landscape.
        RuntimeEnvironment.setQualifiers("land");
        controller.configurationChange();
        AppStart.settle();
        // Landscape: the tabs make a column at the right, the wheel is as tall as the screen
        for (MenuItem item : AppGlobals.mainMenu.items)
            assertEquals(AppGlobals.mainMenu.menuX, ((RelativeLayout.LayoutParams) item.button.getLayoutParams()).leftMargin);
        View wheel = SliderManager.currentGroup.panels.get(0).chartView.view;
        // In landscape the wheel is exactly as tall as the main layout.
        assertEquals(AppGlobals.mainLayout.getHeight(), wheel.getHeight());
        assertNotNull(wheel.getParent());
    }
}
