/*
 * Builds and drives a date, time and location editing panel for the chart shown in the first panel
 * of the current slider group. render lays out buttons whose view tags encode an action, and
 * handleClick dispatches on that tag. Small tags open pickers, dialogs or the location search.
 * Picker options carry a base tag plus the option index, which is written back into current. All
 * state is static and shared: render must have set current, container and session before clicks
 * arrive, and the year and offset pickers pass their first choice through decadeStart. After a
 * change, refresh rebuilds the panel, recomputes the chart, redraws it and saves.
 */
package com.tormezo.astrology.chart;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.DisplayScale;
import com.tormezo.astrology.Interfaces.FlowLayout;
import com.tormezo.astrology.Interfaces.InputDialog;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.slider.SliderManager;

public class ChartScreen {
    /**
     * Progress bar and status label of the location search screen; both are replaced each time tag
     * 7 is handled and are null until then.
     */
    public static ProgressBar progressBar;
    public static TextView statusText;
    /**
     * Chart being edited; render reloads it from session on every call, so it is the same object
     * the renderer holds in chartObjects.
     */
    public static ChartData current;
    /**
     * Panel the screen draws into; render sets it, and the pickers, the search screen and refresh
     * reuse it.
     */
    public static FlowLayout container;
    /**
     * Holds the chart for tag 9 (copy from current) and tag 10 (copy back into current); it is
     * allocated on the first tag 9 and then reused.
     */
    public static ChartData draft = null;
    static boolean dirty = false;
    /**
     * Button showing the UTC offset text, kept from the latest render.
     */
    public static Button locationButton = null;
    // Start of the chosen decade; for the time zone picker it holds the chosen sign option
    static int decadeStart;
    /**
     * Renderer of the first panel in the current slider group; its viewMode picks which chart
     * object is edited.
     */
    static ChartRenderer session;

    /**
     * When permission is already granted the export starts at once; otherwise only the request
     * with code 101 is sent, and openSession is not called here.
     */
    public static void ensureStoragePermission() {
        if (ContextCompat.checkSelfPermission(AppGlobals.mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
            openSession();
        } else {
            ActivityCompat.requestPermissions(AppGlobals.mainActivity,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
        }
    }

    /**
     * The clicked view's tag must be an Integer. Tags below 1000 are actions from the main panel,
     * and higher tags are picker options given as base plus index. needsRefresh triggers refresh
     * at the end. needsLayout left true skips activateSelected, which happens for tags 9, 13 and
     * 14.
     */
    public static void handleClick(View view) {
        boolean needsRefresh = false;
        boolean needsLayout = true;
        int tag = ((Integer) view.getTag()).intValue();
        // -1 comes from the search screen's back button and rebuilds the main panel.
        if (tag == -1) {
            needsLayout = false;
            render(container);
        } else if (tag == 1) {
            needsLayout = false;
            // Day options get tags 1000 + index, so day d is preselected as index d - 1.
            ButtonFactory.fillOptions(container, 31, current.day - 1, 1000, 5, false);
        } else if (tag == 2) {
            needsLayout = false;
            ButtonFactory.fillOptions(container, 12, current.month - 1, 2000, 6, false);
        } else if (tag == 3) {
            needsLayout = false;
            // Decade picker with 21 options from 1890 and tags 3000 + index; for year 1987, index
            // (1987 - 1890) / 10 = 9 is preselected.
            ButtonFactory.fillOptions(2, 1890, container, 21, (current.year - 1890) / 10, 3000);
        } else if (tag == 4) {
            needsLayout = false;
            ButtonFactory.fillOptions(0, 0, container, 24, current.hour, 4000, 6, false);
        } else if (tag == 5) {
            needsLayout = false;
            ButtonFactory.fillOptions(0, 0, container, 60, current.minute, 5000, 5, true);
        } else if (tag == 6) {
            needsLayout = false;
            ButtonFactory.fillOptions(0, 0, container, 60, current.second, 6000, 5, true);
        } else if (tag == 8) {
            needsLayout = false;
            // Mode picker with tags 8000 + action; it preselects automatic (0) or manual (1) and
            // receives the offset's sign as -1, 0 or 1.
            ButtonFactory.fillOptions(4, current.autoUpdate ? 0 : 1, container, 0,
                    current.utcOffset == 0.0f ? 0 : current.utcOffset < 0.0f ? -1 : 1, 8000);
        } else if (tag == 7) {
            needsLayout = false;
            // Replaces the main panel with the search screen, whose back button carries tag -1.
            container.removeAllViews();
            FlowLayout layout = ButtonFactory.addScrollSection(container, container);
            ButtonFactory.backButton(container, 1, -1);
            statusText = ButtonFactory.addLabel(layout,
                    AppGlobals.getResString(R.string.searching), (int) DisplayScale.marginUnit);
            progressBar = new ProgressBar(AppGlobals.appContext, null, android.R.attr.progressBarStyleHorizontal);
            AppGlobals.updateChartSize();
            FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(
                    (int) (Math.min(AppGlobals.chartSize, AppGlobals.chartOffset) - 4.0f * DisplayScale.strokeUnit), -2);
            progressBar.setLayoutParams(params);
            progressBar.setPadding((int) DisplayScale.strokeUnit, 0, (int) DisplayScale.strokeUnit, 0);
            ButtonFactory.addNewLine(layout);
            layout.addView(progressBar);
            ButtonFactory.addNewLine(layout);
            // Only opens the query dialog; the lookup itself starts when the dialog is confirmed.
            LocationLookup.promptLocation(current, layout);
        } else if (tag == 9) {
            if (draft == null) {
                draft = new ChartData();
            }
            draft.copyFrom(current);
        } else if (tag == 10) {
            // Without a prior copy, this tag only returns to the menu.
            if (draft != null) {
                current.copyFrom(draft);
                needsRefresh = true;
                needsLayout = false;
            } else {
                needsLayout = false;
            }
        } else if (tag == 11) {
            // In a nonzero layout mode, saving goes through menu item 2 with
            // EntryToolbar.rewriting set; otherwise the tariff dialog is shown instead.
            if (AppGlobals.layoutMode != 0) {
                EntryToolbar.rewriting = true;
                AppGlobals.mainMenu.selectItemById(2);
                needsLayout = false;
            } else {
                EntryToolbar.showTariffDialog();
                needsLayout = false;
            }
        } else if (tag == 15) {
            ensureStoragePermission();
            needsLayout = false;
        } else if (tag == 13) {
            // The dialog's OK handler stores the text, returns to the menu and refreshes; the
            // click itself does neither, since both flags keep their defaults.
            new InputDialog(0,
                    AppGlobals.getResString(R.string.title) + ":",
                    current.title,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            current.title = InputDialog.inputField.getText().toString();
                            AppGlobals.mainMenu.activateSelected();
                            refresh();
                        }
                    });
        } else if (tag == 14) {
            needsRefresh = true;
            // The chart's own refresh runs first, then refresh() below rebuilds the panel and
            // saves.
            current.refresh();
        } else if (tag < 1000) {
            // The event row's buttons (tag 0) pick no value.
            needsLayout = false;
        } else if (tag < 1031) {
            // Tags from 1000 up carry the value chosen in a picker
            current.day = (tag - 1000) + 1;
            // Every change to a date or time field clears linkedChart.
            current.linkedChart = null;
            needsLayout = false;
            needsRefresh = true;
        } else if (tag < 2012) {
            current.month = (tag - 2000) + 1;
            current.linkedChart = null;
            needsLayout = false;
            needsRefresh = true;
        } else if (tag < 3031) {
            needsLayout = false;
            // Second step of the year choice: tag 3013 gives decadeStart 2020, and the year picker
            // then uses tags 3100 plus the year's offset within the decade.
            decadeStart = 1890 + ((tag - 3000) * 10);
            ButtonFactory.fillOptions(0, decadeStart, container, 10, current.year - decadeStart, 3100);
        } else if (tag < 3110) {
            // For example, tag 3105 after decade 2020 sets the year to 2025.
            current.year = (tag - 3100) + decadeStart;
            current.linkedChart = null;
            needsLayout = false;
            needsRefresh = true;
        } else if (tag < 4024) {
            current.hour = tag - 4000;
            current.linkedChart = null;
            needsLayout = false;
            needsRefresh = true;
        } else if (tag < 5060) {
            current.minute = tag - 5000;
            current.linkedChart = null;
            needsLayout = false;
            needsRefresh = true;
        } else if (tag < 6060) {
            current.second = tag - 6000;
            current.linkedChart = null;
            needsLayout = false;
            needsRefresh = true;
        } else if (tag < 8010) {
            int action = tag - 8000;
            // Action 0 switches to automatic: update() recomputes at once and buttons 2 to 4 are
            // hidden. Action 1 shows them again.
            if (action == 0) {
                current.autoUpdate = true;
                current.update();
                ButtonFactory.timeButtons[0].setSelected(true);
                ButtonFactory.timeButtons[1].setSelected(false);
                for (int i = 2; i <= 4; i++) {
                    ButtonFactory.timeButtons[i].setVisibility(View.GONE);
                }
                needsLayout = false;
            } else if (action == 1) {
                ButtonFactory.timeButtons[0].setSelected(false);
                ButtonFactory.timeButtons[1].setSelected(true);
                current.autoUpdate = false;
                for (int i = 2; i <= 4; i++) {
                    ButtonFactory.timeButtons[i].setVisibility(View.VISIBLE);
                }
                needsLayout = false;
            } else if (action == 3) {
                // Action 3 sets the offset to zero and is the only action here that leads to
                // refresh.
                AppGlobals.setUtcOffset(current, 0.0f);
                current.linkedChart = null;
            } else {
                // Other actions are the sign choice: it is stored in decadeStart for the next
                // step, then 25 half-hour options open with the current offset preselected, so
                // +5.5 hours gives index 11.
                decadeStart = action;
                ButtonFactory.fillOptions(5, action, container, 25,
                        (int) (current.utcOffset * 2.0f), 8100);
                needsLayout = false;
            }
            // needsLayout is still true only after action 3, so only that action refreshes, while
            // activateSelected runs after every action.
            needsRefresh = needsLayout;
            needsLayout = false;
        } else if (tag < 8125) {
            // Half-hour steps around 8100, negative when option 2 was chosen
            AppGlobals.setUtcOffset(current, (decadeStart == 2 ? -1 : 1) * (0.5f * ((tag - 8000) - 100)));
            current.linkedChart = null;
            needsLayout = false;
            needsRefresh = true;
        } else {
            needsLayout = false;
        }
        if (needsRefresh) {
            refresh();
        }
        if (!needsLayout) {
            AppGlobals.mainMenu.activateSelected();
        }
    }

    /**
     * Rebuilds the whole panel from scratch and rebinds session and current first, so a change of
     * session.viewMode takes effect here. The tags given to the buttons (13, 14, 11, 1 to 6, 8, 7)
     * are the ones handleClick dispatches on.
     */
    public static void render(FlowLayout container2) {
        session = SliderManager.currentGroup.panels.get(0);
        current = session.chartObjects.get(session.viewMode);
        FlowLayout outer = new FlowLayout(AppGlobals.appContext);
        container2.removeAllViews();
        ChartScreen.container = container2;
        int smallMargin = (int) DisplayScale.marginUnit;
        // The cast happens before the division, so a stroke unit of 25.7 gives 25 / 10 = 2.
        int tinyMargin = (int) DisplayScale.strokeUnit / 10;

        ButtonFactory.addModeRow(outer, 1);
        FlowLayout col1 = ButtonFactory.addScrollSection(outer, outer);
        // viewMode 1 sets the wide flag passed to the title, date, time and location buttons.
        boolean wide = session.viewMode == 1;

        // An empty title shows a small placeholder instead; both forms carry tag 13.
        TextView titleView = current.title.length() == 0 ?
                ButtonFactory.textButton(col1, "<small>" + AppGlobals.getResString(R.string.noTitle) + "</small>", 1, 13, wide) :
                ButtonFactory.textButton(col1, AppGlobals.wrapParentheses(current.title), 1, 13, wide);
        titleView.setGravity(Gravity.LEFT);

        ButtonFactory.iconButton(R.drawable.icon_clock, col1, "", 1, 14, 1.5f);
        ButtonFactory.iconButton(AppGlobals.layoutMode > 0 ? R.drawable.icon_save2 : R.drawable.icon_save_, col1, "", 1, 11, 1.5f);
        // The event row is added only once AppGlobals.ready is set, and its buttons carry tag 0,
        // which handleClick leaves alone.
        if (AppGlobals.ready) {
            LinearLayout eventRow = ButtonFactory.addLinearLayout(col1);
            ButtonFactory.iconButton(R.drawable.icon_event2, eventRow, "", 1, 0, 1.2f);
            ButtonFactory.iconButton(R.drawable.icon_add, eventRow, "", 1, 0, 1.2f);
            ButtonFactory.addNewLine(col1);
        }
        ButtonFactory.addNewLine(col1);

        LinearLayout dateRow = ButtonFactory.addLinearLayout(col1);
        ButtonFactory.textButton(dateRow, AppGlobals.padTwoDigits(current.day), 1, 1, wide);
        ButtonFactory.reserveLabel(ButtonFactory.addText(dateRow, ".", smallMargin, tinyMargin));
        ButtonFactory.textButton(dateRow, AppGlobals.padTwoDigits(current.month), 1, 2, wide);
        ButtonFactory.reserveLabel(ButtonFactory.addText(dateRow, ".", smallMargin, tinyMargin));
        ButtonFactory.textButton(dateRow, AppGlobals.padTwoDigits(current.year), 1, 3, wide);
        ButtonFactory.reserveLabel(ButtonFactory.addText(dateRow, "   ", smallMargin, tinyMargin));
        ButtonFactory.addNewLine(col1);

        LinearLayout timeRow = ButtonFactory.addLinearLayout(col1);
        ButtonFactory.textButton(timeRow, AppGlobals.padTwoDigits(current.hour), 1, 4, wide);
        ButtonFactory.reserveLabel(ButtonFactory.addText(timeRow, ":", smallMargin, tinyMargin));
        ButtonFactory.textButton(timeRow, AppGlobals.padTwoDigits(current.minute), 1, 5, wide);
        ButtonFactory.reserveLabel(ButtonFactory.addText(timeRow, ":", smallMargin, tinyMargin));
        ButtonFactory.textButton(timeRow, AppGlobals.padTwoDigits(current.second), 1, 6, wide);
        ButtonFactory.reserveLabel(ButtonFactory.addText(timeRow, " ", smallMargin, tinyMargin));

        // The icon shows whether the offset is automatic or manual, and the button opens the mode
        // picker through tag 8.
        locationButton = ButtonFactory.iconButton(
                current.autoUpdate ? R.drawable.icon_location : R.drawable.icon_red_hand6,
                timeRow, "" + current.utcOffsetText, 1, 8, 1.5f, 1, wide);
        ButtonFactory.addNewLine(col1);

        // Mode 0 gets a plain text button; any other mode indexes CityLookupWorker.iconResIds at
        // mode - 1, so mode must stay within that array's length.
        TextView locationView = !(current.mode == 0) ? ButtonFactory.iconButton(CityLookupWorker.iconResIds[current.mode - 1], col1,
                "" + (current.label.length() == 0 ? ("<small>" + AppGlobals.getResString(R.string.noGeo) + "</small>") : current.label) +
                        "<br><small>" +
                        AppGlobals.formatCoordinates(current, true) + " " + AppGlobals.formatCoordinates(current, false) +
                        "<br><small>Часовой пояс: " + (current.timeZoneId.length() == 0 ? AppGlobals.getResString(R.string.noTimeZone) : current.timeZoneId) + "</small>" +
                        "</small>", 1, 7, 2.0f, wide) :
                ButtonFactory.textButton(col1,
                        "" + (current.label.length() == 0 ? ("<small>" + AppGlobals.getResString(R.string.noGeo) + "</small>") : current.label) +
                                "<br><small>" +
                                AppGlobals.formatCoordinates(current, true) + " " + AppGlobals.formatCoordinates(current, false) +
                                "<br><small>Часовой пояс: " + (current.timeZoneId.length() == 0 ? AppGlobals.getResString(R.string.noTimeZone) : current.timeZoneId) + "</small>" +
                                "</small>", 1, 7, wide);
        locationView.setGravity(Gravity.LEFT);
        container2.addView(outer);
    }

    /**
     * Marks an export as pending and forces the first panel's renderer to redraw.
     */
    public static void openSession() {
        session = SliderManager.currentGroup.panels.get(0);
        ChartRenderer.exportPending = true;
        session.invalidateView();
    }

    /**
     * The panel is rebuilt before the chart is recomputed and redrawn, and then the result is
     * saved through ChartManager.saveItem.
     */
    public static void refresh() {
        render(container);
        current = session.chartObjects.get(session.viewMode);
        current.update();
        session.invalidateView();
        ChartManager.saveItem(null, false);
    }
}
