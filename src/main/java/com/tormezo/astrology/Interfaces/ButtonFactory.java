/*
 * Builds the app's Android widgets in code and wires them to the chart screens. Factory methods
 * create buttons, labels and rows, size them from the DisplayScale units and attach each one to a
 * FlowLayout, LinearLayout or TableRow. The layout-params class is picked by the container's exact
 * class. An integer action code chooses which screen's click handler a button gets. The chart-type
 * menu, the aspect details and the image preview each open an overlay and a popupPanel held in
 * static fields, and dismissPopup removes them. updateCharts and the mode-row listeners keep the
 * two chart panels of SliderManager.currentGroup in step, and the type-menu and mode-row listeners
 * then save the double-chart settings.
 */
package com.tormezo.astrology.Interfaces;

import static com.tormezo.astrology.AppGlobals.appContext;
import static com.tormezo.astrology.AppGlobals.symbolChars;
import static com.tormezo.astrology.AppGlobals.isActive;
import static com.tormezo.astrology.AppGlobals.layoutMode;
import static com.tormezo.astrology.AppGlobals.mainLayout;
import static com.tormezo.astrology.AppGlobals.mixedLetters;
import static com.tormezo.astrology.AppGlobals.sansTypeface;
import static com.tormezo.astrology.AppGlobals.symbolTypeface;
import static com.tormezo.astrology.Interfaces.DisplayScale.dashUnit;
import static com.tormezo.astrology.Interfaces.DisplayScale.marginUnit;
import static com.tormezo.astrology.Interfaces.DisplayScale.strokeUnit;
import static com.tormezo.astrology.aspects.AspectCalculator.aspectAngles;
import static com.tormezo.astrology.chart2.ChartTables.chartTypeNames;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.chart.ChartData;
import com.tormezo.astrology.chart.ChartManager;
import com.tormezo.astrology.chart.ChartScreen;
import com.tormezo.astrology.chart.EntryToolbar;
import com.tormezo.astrology.chart.TimeAdjustPanel;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.chart2.ChartRenderer2;
import com.tormezo.astrology.chart2.ChartTables;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.charts.ChartConfig;
import com.tormezo.astrology.charts.TariffPage;
import com.tormezo.astrology.ephemeris.EphemerisRegistry;
import com.tormezo.astrology.slider.SliderManager;

import java.util.Collections;

/**
 * Stateless helpers plus static UI state shared by every popup and by the mode row; the instance
 * fields and constructor hold a key and a released flag that nothing in this class reads.
 */
public class ButtonFactory {
    /**
     * Sample instances whose runtime classes containerType compares against; they are built when
     * the class loads, so appContext must already be set before this class is first touched.
     */
    static FlowLayout  flowSample   = new FlowLayout(appContext);
    static LinearLayout linearSample = new LinearLayout(appContext);
    static LinearLayout tableSample  = new TableRow(appContext);   // TableRow extends LinearLayout

    /**
     * Set by overlay and cleared by dismissPopup, so it is true while an overlay is on screen.
     */
    public static boolean   popupShown    = false;
    /**
     * Panel of the open popup; scheduleLayout and showAspectDetails flag it for placement, and
     * dismissPopup removes it and resets it to null.
     */
    public static FlowLayout     popupPanel   = null;
    public static LinearLayout   overlay      = null;
    /**
     * Last image passed to showPreview.
     */
    static Bitmap           previewBitmap = null;
    /**
     * Panel 0 of the current slider group, refreshed by updateCharts and addModeRow; the listeners
     * created in addModeRow and showPopupMenu read this shared field when clicked, not a captured
     * copy.
     */
    static ChartRenderer currentChart   = null;
    /**
     * Mode-row buttons: 0 and 1 pick the view mode, 2 shows the chart-type name and opens the type
     * menu, 3 toggles the grid lines; filled by addModeRow and read by refreshSelection.
     */
    static Button[]         optionButtons = new Button[4];
    /**
     * Filled by fillOptions mode 4: index 0 is automatic, 1 manual, and 2 to 4 are the negative,
     * zero and positive GMT ranges.
     */
    public static Button[]  timeButtons;

    private int key = 0;
    private boolean released = false;

    public ButtonFactory(int key) { this.key = key; }

    // Returns the resolved chartType so callers can use it if needed.
    // Pass -1 to read the current chart's existing type without changing it.
    public static int selectChartType(ChartRenderer rv, int chartType) {
        // With -1 nothing is written and the stored type is returned; any other value is stored
        // unchecked. Either way the main menu is then asked to lay out again.
        if (chartType != -1) rv.chartType = chartType;
        else chartType = rv.chartType;
        AppGlobals.mainMenu.scheduleLayout();
        return chartType;
    }

    /**
     * Matches by exact runtime class, so subclasses of these layouts return -1. A TableRow
     * therefore reports 2 and never 1, even though it extends LinearLayout.
     */
    public static int containerType(Object container) {
        if (container.getClass() == flowSample.getClass()) return 0;
        if (container.getClass() == linearSample.getClass()) return 1;
        if (container.getClass() == tableSample.getClass())  return 2;
        return -1;
    }

    public static Button iconButton(int iconRes, Object container, String label, int action, int tag, float scale) {
        return iconButton(iconRes, container, label, action, tag, scale, 0);
    }

    /**
     * position 0 puts the icon left of the text, 1 puts it right, and any other value leaves the
     * button without an icon.
     */
    public static Button iconButton(int iconRes, Object container, String label, int action, int tag, float scale, int position) {
        // The new button is already attached with stroke-unit padding; the five-unit minimum width
        // it gets is cleared below so icon-only buttons stay narrow.
        Button button = createButton(container, label, action, tag, (int) strokeUnit);
        // E.g. marginUnit 40 and scale 1.5 give a 60-pixel square icon; bounds must be set here
        // because setCompoundDrawables uses the drawable's bounds as they are.
        int iconSize = (int)(marginUnit * scale);
        Drawable icon = appContext.getResources().getDrawable(iconRes);
        icon.setBounds(0, 0, iconSize, iconSize);
        // The gap between icon and text is only added when there is text.
        if (label != "")
            button.setCompoundDrawablePadding((int) strokeUnit);
        if (position == 0)
            button.setCompoundDrawables(icon, null, null, null);
        else if (position == 1)
            button.setCompoundDrawables(null, null, icon, null);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        return button;
    }

    public static Button iconButton(int iconRes, Object container, String label, int action, int tag, float scale, int position, boolean highlight) {
        Button button = iconButton(iconRes, container, label, action, tag, scale, position);
        // Palette entry 9 marks a highlighted button and entry 0 the normal text color; the other
        // highlight overloads use the same pair.
        button.setTextColor(AppGlobals.palette[highlight ? 9 : 0]);
        return button;
    }

    public static Button iconButton(int iconRes, Object container, String label, int action, int tag, float scale, boolean highlight) {
        Button button = iconButton(iconRes, container, label, action, tag, scale);
        button.setTextColor(AppGlobals.palette[highlight ? 9 : 0]);
        return button;
    }

    /**
     * The app's back label with the back icon on its right, the icon one margin unit square.
     */
    public static Button backButton(Object container, int action, int tag) {
        Button button = textButton(container, AppGlobals.getBackLabel(), action, tag);
        Drawable icon = appContext.getResources().getDrawable(R.drawable.icon_back);
        int iconSize = (int) marginUnit;
        icon.setBounds(0, 0, iconSize, iconSize);
        button.setCompoundDrawablePadding((int) strokeUnit);
        button.setCompoundDrawables(null, null, icon, null);
        return button;
    }

    /**
     * Minimum width defaults to five unit sizes, e.g. 40 px for a unit of 8.
     */
    public static Button createButton(Object container, String label, int action, int tag, int unitSize) {
        return createButton(container, label, action, tag, unitSize, unitSize * 5);
    }

    /**
     * Styles the button, parses the label as HTML, stores the int tag and attaches it. Then it
     * binds a listener by action: 1 ChartScreen, 2 TimeAdjustPanel, 3 EntryToolbar, 4
     * AstroSetsPage hide, 5 ShareHelper share. Code 0 or any other value leaves it without a
     * listener so the caller can set its own.
     */
    public static Button createButton(Object container, String label, int action, int tag, int unitSize, int minWidth) {
        Button button = new Button(appContext);
        styleButton(container, button, unitSize, minWidth);
        button.setText(Html.fromHtml(label));
        button.setTag(tag);
        // Anything that is not exactly a FlowLayout is cast to LinearLayout, which covers TableRow
        // but throws ClassCastException for any other container type.
        if (containerType(container) == 0)
            ((FlowLayout) container).addView(button);
        else
            ((LinearLayout) container).addView(button);

        if (action == 1) {
            button.setOnClickListener(new OnClickListener() { public void onClick(View v) { ChartScreen.handleClick(v); } });
        } else if (action == 2) {
            button.setOnClickListener(new OnClickListener() { public void onClick(View v) { TimeAdjustPanel.onButtonClick(v); } });
        } else if (action == 3) {
            button.setOnClickListener(new OnClickListener() { public void onClick(View v) { EntryToolbar.onToolbarClick(v); } });
        } else if (action == 4) {
            button.setOnClickListener(new OnClickListener() { public void onClick(View v) { com.tormezo.astrology.charts.AstroSetsPage.hideView(v); } });
        } else if (action == 5) {
            button.setOnClickListener(new OnClickListener() { public void onClick(View v) { ShareHelper.share(v); } });
        }
        return button;
    }

    public static Button createButton(Object container, String label, int action, int tag, int unitSize, int minWidth, boolean highlight) {
        Button button = createButton(container, label, action, tag, unitSize, minWidth);
        button.setTextColor(AppGlobals.palette[highlight ? 9 : 0]);
        return button;
    }

    public static Button textButton(Object container, String label, int action, int tag, boolean highlight) {
        Button button = textButton(container, label, action, tag);
        button.setTextColor(AppGlobals.palette[highlight ? 9 : 0]);
        return button;
    }

    public static TextView addText(Object container, String text, int fontSize) {
        return addText(container, text, fontSize, (int) strokeUnit);
    }

    /**
     * Adds an HTML label; when the container's exact class is none of the three known ones the
     * view is styled but never attached.
     */
    public static TextView addText(Object container, String text, int fontSize, int padding) {
        TextView textView = new TextView(appContext);
        styleLabel(container, textView, fontSize);
        textView.setText(Html.fromHtml(text));
        int cType = containerType(container);
        if (cType == 0) ((FlowLayout)   container).addView(textView);
        else if (cType == 2) ((TableRow)     container).addView(textView);
        else if (cType == 1) ((LinearLayout) container).addView(textView);
        // Replaces the horizontal padding styleLabel has just set.
        textView.setPadding(padding, 0, padding, 0);
        return textView;
    }

    /**
     * Same steps as the overload above, but with all four padding sides given, so only this one
     * can set top and bottom padding.
     */
    public static TextView addText(Object container, String text, int fontSize, int left, int top, int right, int bottom) {
        TextView textView = new TextView(appContext);
        styleLabel(container, textView, fontSize);
        textView.setText(Html.fromHtml(text));
        int cType = containerType(container);
        if (cType == 0) ((FlowLayout)   container).addView(textView);
        else if (cType == 2) ((TableRow)     container).addView(textView);
        else if (cType == 1) ((LinearLayout) container).addView(textView);
        textView.setPadding(left, top, right, bottom);
        return textView;
    }

    // Adds a scroll section inside 'outer' and returns the inner FlowLayout for content.
    public static FlowLayout addScrollSection(FlowLayout outer, FlowLayout content) {
        // The scroll area gets its own row between two line markers. content is only stored on it
        // as linkedLayout, and every call in this class passes outer there too. -2 below is
        // WRAP_CONTENT.
        IndicatorScrollView scrollArea = new IndicatorScrollView(appContext);
        FlowLayout.FlowLayoutParams scrollParams = new FlowLayout.FlowLayoutParams(-2, -2);
        scrollArea.setLayoutParams(scrollParams);
        scrollArea.linkedLayout = content;
        addNewLine(outer);
        outer.addView(scrollArea);
        addNewLine(outer);
        FlowLayout inner = new FlowLayout(appContext);
        scrollArea.addView(inner);
        return inner;
    }

    // Applies a chart type (-1 keeps the current one) to both charts, adjusts the second chart's house system and refreshes both.
    public static void updateCharts(int chartType) {
        // Panel 0 is the one whose type is chosen and whose two ChartData objects are rebuilt;
        // panel 1 copies its type and view mode. Both panels must exist.
        currentChart = SliderManager.currentGroup.panels.get(0);
        ChartRenderer otherChart = SliderManager.currentGroup.panels.get(1);

        // Remember old state before selectChartType overwrites currentChart.chartType
        int  previousType  = currentChart.chartType;
        // The second panel's house system before the change, mapped below.
        int  previousHouse = otherChart.houseSystem;

        int newType = selectChartType(currentChart, chartType);

        // Sync the second chart with the first
        otherChart.chartType = newType;
        otherChart.viewMode  = currentChart.viewMode;

        // Chart object 0 always gets index 1 and object 1 gets the new type as index; for types
        // above 1 the second object is also linked to the first as its partner.
        ChartData chartA = currentChart.chartObjects.get(0);
        ChartData chartB = currentChart.chartObjects.get(1);
        chartA.index = 1;
        chartB.index = newType;
        if (newType > 1) chartB.partner = chartA;

        // Leaving type 1 turns house 1 into 2, and entering type 1 turns any house above 1 into 1
        // and house 1 into 0, while 0 stays. E.g. type 1 to 3 with house 1 gives 2, and 3 back to
        // 1 with house 2 gives 1. Staying inside or outside type 1 keeps the house.
        if (previousType == 1 && newType != 1) {
            if (previousHouse == 1) otherChart.houseSystem = 2;
        } else if (previousType != 1 && newType == 1) {
            if (previousHouse > 1) otherChart.houseSystem = 1;
            else if (previousHouse == 1) otherChart.houseSystem = 0;
        }
        // Settings are refreshed before the chart objects recompute.
        ChartSettings.refresh();

        chartA.update();
        chartB.update();

        // Both panels are marked dirty before invalidation so each redraws with the new data.
        currentChart.layoutPartial();
        currentChart.dirty = true;
        currentChart.invalidateView();
        otherChart.dirty = true;
        otherChart.invalidateView();
    }

    /**
     * Shortcut with a grid width of 5 and no bold headers.
     */
    public static void fillOptions(int mode, int startValue, FlowLayout container, int count, int selectedIndex, int tagOffset) {
        fillOptions(mode, startValue, container, count, selectedIndex, tagOffset, 5, false);
    }

    /**
     * Empties the container and refills it with a scrollable option list followed by a back button
     * (action 1, tag -1). Every option is an action-1 button for ChartScreen. mode picks the
     * labels: 0 and 1 count from startValue, 2 and 3 show integer tenths, 4 builds the time-zone
     * panel, and 5 gives half-degree steps.
     */
    public static void fillOptions(int mode, int startValue, FlowLayout container, int count, int selectedIndex, int tagOffset, int gridWidth, boolean showHeaders) {
        container.removeAllViews();
        FlowLayout optionsPanel = addScrollSection(container, container);

        if (mode == 4) {
            // Time zone choice: automatic/manual and GMT offset ranges
            optionsPanel.setItemLimit(false, 0);
            // Tags run from tagOffset to tagOffset + 4 in the same order as the array.
            timeButtons = new Button[5];
            timeButtons[0] = iconButton(R.drawable.icon_location, optionsPanel, AppGlobals.getResString(R.string.automatic), 1, tagOffset + 0, 1.5f);
            timeButtons[1] = iconButton(R.drawable.icon_red_hand6, optionsPanel, AppGlobals.getResString(R.string.manual), 1, tagOffset + 1, 1.5f);
            // startValue 0 means automatic; any other value selects manual.
            if (startValue == 0) timeButtons[0].setSelected(true);
            else                 timeButtons[1].setSelected(true);
            addNewLine(optionsPanel);
            timeButtons[2] = textButton(optionsPanel, "\u201312 ... \u20131", 1, tagOffset + 2);
            timeButtons[3] = textButton(optionsPanel, "GMT = 0",    1, tagOffset + 3);
            timeButtons[4] = textButton(optionsPanel, "+1 ... +12", 1, tagOffset + 4);
            // selectedIndex must be -1, 0 or 1, selecting the negative, GMT 0 or positive range;
            // other values fall outside the array.
            timeButtons[selectedIndex + 3].setSelected(true);
            // Automatic mode hides the range buttons; they still exist, so the indices stay valid.
            if (startValue == 0)
                for (int i = 2; i <= 4; i++)
                    timeButtons[i].setVisibility(View.GONE);
        } else {
            optionsPanel.setItemLimit(true, gridWidth);
            // Decide iteration direction: mode 2 counts down, others count up
            int loopStart = 0;
            int loopEnd   = count;
            int loopStep  = 1;
            // In mode 2 the loop runs from count-1 down to 0, because loopEnd -1 is exclusive. With
            // count 5 the indices are 4, 3, 2, 1, 0.
            if (mode == 2) { loopStart = count - 1; loopEnd = -1; loopStep = -1; }

            // Remap selectedIndex for special cases
            if (mode == 5) {
                // In mode 5, startValue 2 is the minus side, whose selection arrives as a negative
                // number: -3 selects index 3. A positive selection on the minus side, or a
                // negative one on the plus side, becomes -1, which no index matches, so nothing is
                // shown selected.
                if (selectedIndex < 0 && startValue == 2)  selectedIndex = -selectedIndex;
                else if (selectedIndex > 0 && startValue == 2) selectedIndex = -1;
                else if (selectedIndex < 0 && startValue != 2) selectedIndex = -1;
            }

            for (int i = loopStart; i != loopEnd; i += loopStep) {
                String label = "";
                if (mode == 0 || mode == 1) {
                    // E.g. startValue 1 labels the buttons 1 to count.
                    label = "" + (i + startValue);
                } else if (mode == 2 || mode == 3) {
                    // Integer division: i 3 with startValue 25 gives (30 + 25) / 10 = 5, shown as
                    // 5_.
                    label = (i * 10 + startValue) / 10 + "_";
                } else if (mode == 4) {
                    if (i == 0)      label = "\u2212";
                    else if (i == 1) label = "0";
                    else             label = "+";
                } else if (mode == 5) {
                    // Index i stands for i/2 whole degrees plus .5 when odd: i 3 gives +1.5, or
                    // −1.5 on the minus side.
                    int halfDegrees = i / 2;
                    String sign = (startValue == 2) ? "\u2212" : "+";
                    label = sign + halfDegrees + "." + (i % 2 == 0 ? "0" : "5"); // step of 0.5 per index
                }

                // Bold every gridWidth-th entry
                if (i % gridWidth == 0 && mode == 0 && showHeaders)
                    label = "<b>" + label + "</b>";

                // Above, with gridWidth 5, indices 0, 5, 10 and so on are bolded in mode 0 when
                // headers are on. Each button's tag is i + tagOffset, and the selection test uses
                // the index itself, so downward iteration in mode 2 does not change which button
                // is selected.
                Button b = textButton(optionsPanel, label, 1, i + tagOffset);
                if (i == selectedIndex) b.setSelected(true);
            }
        }

        addNewLine(container);
        backButton(container, 1, -1);
    }

    public static void fillOptions(FlowLayout container, int count, int selectedIndex, int tagOffset, int gridWidth, boolean showHeaders) {
        fillOptions(0, 1, container, count, selectedIndex, tagOffset, gridWidth, showHeaders);
    }

    /**
     * Shows the bitmap on a darker overlay (alpha 155) beside a panel of action-5 buttons handled
     * by ShareHelper.share. Their tags are -2 for gallery (only when useJpeg), -3 for SD card, -4
     * for share and -1 for cancel.
     */
    public static void showPreview(Bitmap bitmap, boolean portrait) {
        previewBitmap = bitmap;
        overlay(Color.argb(155, 0, 0, 0));
        // In portrait the image sits above the buttons; otherwise they are side by side.
        if (portrait) overlay.setOrientation(LinearLayout.VERTICAL);
        else           overlay.setOrientation(LinearLayout.HORIZONTAL);
        overlay.setGravity(Gravity.CENTER);

        ImageView imageView = new ImageView(appContext);
        imageView.setImageBitmap(bitmap);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // The main layout must already be laid out, or the target size comes out as 0.
        float screenW = mainLayout.getWidth();
        float screenH = mainLayout.getHeight();
        float bmpW    = bitmap.getWidth();
        float bmpH    = bitmap.getHeight();

        // Fit image into 90% of the shorter screen side, capped at 55% of the longer side
        float targetW, targetH;
        // E.g. landscape 1920x1080 with a 1000x1000 image gives height 972 and width 972, under
        // the 1056 cap, so it is kept. Portrait 1080x1920 with 1000x1500 gives width 972 and
        // height 1458, over the 1056 cap, so height becomes 1056 and width 704.
        if (screenW > screenH) {
            targetH = screenH * 0.9f;
            targetW = targetH / bmpH * bmpW;
            if (targetW > screenW * 0.55f) { targetW = screenW * 0.55f; targetH = targetW / bmpW * bmpH; }
        } else {
            targetW = screenW * 0.9f;
            targetH = targetW / bmpW * bmpH;
            if (targetH > screenH * 0.55f) { targetH = screenH * 0.55f; targetW = targetH / bmpH * bmpW; }
        }

        int pad = (int) strokeUnit;
        imageView.setLayoutParams(new LinearLayout.LayoutParams((int) targetW, (int) targetH));
        imageView.setBackgroundResource(AppGlobals.chartStyle.panelBackground);
        imageView.setPadding(pad, pad, pad, pad);
        overlay.addView(imageView);

        // Unlike the other popups, this panel is a child of the overlay, so removing the overlay
        // in dismissPopup takes it away too.
        popupPanel = new FlowLayout(appContext);
        overlay.addView(popupPanel);
        FlowLayout buttonsPanel = addScrollSection(popupPanel, popupPanel);
        buttonsPanel.setPadding(pad, pad, pad, pad);
        if (ShareHelper.useJpeg)
            iconButton(R.drawable.icon_gallery, buttonsPanel, AppGlobals.getResString(R.string.saveToGallery), 5, -2, 1.5f);
        iconButton(R.drawable.icon_sdcard,  buttonsPanel, AppGlobals.getResString(R.string.saveToSD), 5, -3, 1.5f);
        iconButton(R.drawable.icon_share,   buttonsPanel, AppGlobals.getResString(R.string.share),    5, -4, 1.5f);
        iconButton(R.drawable.icon_cancel2, buttonsPanel, AppGlobals.getResString(R.string.cancel), 5, -1, 1.5f);
    }

    /**
     * mode picks which screen is rebuilt after a choice: 1 for ChartScreen, 2 for TimeAdjustPanel,
     * 3 for EntryToolbar, 4 for AstroSetsPage.
     */
    public static void showPopupMenu(View anchor, final int mode) {
        // The faint overlay (alpha 55) goes first so the menu panel added after it sits on top,
        // and a tap outside the menu closes both.
        overlay(-1);
        popupPanel = new FlowLayout(appContext);
        mainLayout.addView(popupPanel);
        FlowLayout menu = addScrollSection(popupPanel, popupPanel);
        int pad = (int) strokeUnit;
        menu.setPadding(pad, pad, pad, pad);

        // The menu is placed in mainLayout coordinates by adding the anchor's offset to those of
        // its three nearest ancestors, then moving it 1.5 stroke units up and left. The anchor
        // needs at least three View ancestors.
        RelativeLayout.LayoutParams pos = new RelativeLayout.LayoutParams(-2, -2);
        View parent1 = (View) anchor.getParent();
        View parent2 = (View) parent1.getParent();
        View parent3 = (View) parent2.getParent();
        pos.leftMargin = (int) (anchor.getX() + parent1.getX() + parent2.getX() + parent3.getX() - pad * 1.5f);
        pos.topMargin  = (int) (anchor.getY() + parent1.getY() + parent2.getY() + parent3.getY() - pad * 1.5f);
        popupPanel.setBackgroundResource(AppGlobals.chartStyle.panelBackground);
        popupPanel.setLayoutParams(pos);

        int currentType = SliderManager.currentGroup.panels.get(0).chartType;
        // Type 0 is never offered, types not flagged in offeredTypes are skipped, and the current
        // panel-0 type is shown selected.
        for (int itemType = 1; itemType < ChartTables.chartTypeNames.length; itemType++) {
            if (!ChartTables.offeredTypes[itemType]) continue;
            final int index = itemType;
            Button b;
            // Paid types are 4 and above except 6, with 4 unlocked when layoutMode is at least 1
            // and 5 when it is at least 2. E.g. layoutMode 1 frees 4 and leaves 5 locked. Locked
            // items get a small star on the right. Both kinds are action-0 buttons, so the
            // listener below is their only one.
            boolean isParticular = (itemType >= 4 && !(layoutMode >= 2 && itemType == 5) && !(layoutMode >= 1 && itemType == 4) && itemType != 6);
            if (isParticular)
                b = iconButton(R.drawable.icon_star2, menu, ChartTables.chartTypeNames[itemType], 0, 0, 0.75f, 1);
            else
                b = textButton(menu, ChartTables.chartTypeNames[itemType], 0, 0);
            if (itemType == currentType) b.setSelected(true);
            b.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Recomputed with the same rule as isParticular at the moment of the click.
                    final boolean needTariff  = (index >= 4 && !(layoutMode >= 2 && index == 5) && !(layoutMode >= 1 && index == 4) && index != 6);
                    final boolean isDirection = (index == 5);
                    if (!needTariff) {
                        // A free type is applied to both panels, then the screen named by mode is
                        // rebuilt, the popup is closed and the settings are saved.
                        updateCharts(index);
                        if (mode == 1)
                            ChartScreen.refresh();
                        else if (mode == 2) {
                            TimeAdjustPanel.loadState();
                            TimeAdjustPanel.commit();
                            TimeAdjustPanel.buildPanel(TimeAdjustPanel.panel);
                        } else if (mode == 3) {
                            EntryToolbar.handleEntry(-1, -1, true);
                            currentChart.invalidateView();
                        } else if (mode == 4) {
                            ChartConfig.view.drawChart(-1);
                            currentChart.invalidateView();
                        }
                        dismissPopup();
                        ChartManager.saveDoubleSettings();
                    } else {
                        // For a locked type, 5 names the directions tariff (tariffNames[2]) and
                        // any other type the progressions tariff (tariffNames[1]), substituted for
                        // #1. The dialog button closes the popup, switches the main menu to item 0
                        // and opens the tariff page.
                        String msg = isDirection
                                ? AppGlobals.getResString(R.string.directionsTarif).replace("#1", TariffPage.tariffNames[2])
                                : AppGlobals.getResString(R.string.progressionsTarif).replace("#1", TariffPage.tariffNames[1]);
                        new MessageDialog(msg, MessageDialog.TYPE_TARIFF,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface d, int w) {
                                        d.dismiss();
                                        dismissPopup();
                                        AppGlobals.mainMenu.selectItemById(0);
                                        TariffPage.showTariffs();
                                    }
                                });
                    }
                }
            });
            // Each entry sits on its own row.
            addNewLine(menu);
        }
    }

    /**
     * Adds a zero-sized ImageView tagged newLine that takes no space itself; the two overloads
     * differ only in the layout-params class each container expects.
     */
    public static void addNewLine(LinearLayout container) {
        ImageView splitter = new ImageView(appContext);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, 0);
        splitter.setLayoutParams(params);
        splitter.setTag("newLine");
        container.addView(splitter);
    }

    public static void addNewLine(FlowLayout container) {
        ImageView splitter = new ImageView(appContext);
        FlowLayout.FlowLayoutParams params = new FlowLayout.FlowLayoutParams(0, 0);
        splitter.setLayoutParams(params);
        splitter.setTag("newLine");
        container.addView(splitter);
    }

    /**
     * Builds a centered row of view-mode buttons 1 and 2, a swap button unless the type is 4, 5 or
     * 6, a grid toggle, and a type label that opens showPopupMenu. mode is also the action code
     * given to these buttons, but the listeners set below replace the ones createButton attached,
     * since a view keeps only its latest click listener.
     */
    public static void addModeRow(FlowLayout parent, final int mode) {
        final int iconSize  = (int) marginUnit;
        final int labelSize = (int) strokeUnit / 10;
        LinearLayout row = addLinearLayout(parent);
        row.setGravity(Gravity.CENTER);
        // Sets the shared currentChart that every listener here and refreshSelection read.
        currentChart = SliderManager.currentGroup.panels.get(0);

        optionButtons[0] = iconButton(R.drawable.icon_one4, row, "", mode, 0, 1.25f);
        optionButtons[1] = iconButton(R.drawable.icon_two4, row, "", mode, 0, 1.25f);
        if (currentChart.chartType != 6 && currentChart.chartType != 5 && currentChart.chartType != 4) {
            Button swapBtn = iconButton(R.drawable.icon_change, row, "", mode, 0, 1.25f);
            swapBtn.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Swapping the two objects and flipping the view mode keeps the same chart on
                    // display from its new slot; updateCharts(-1) then re-indexes both objects
                    // under the unchanged type.
                    Collections.swap(currentChart.chartObjects, 0, 1);
                    currentChart.viewMode = (currentChart.viewMode == 0) ? 1 : 0;
                    updateCharts(-1);
                    if (mode == 1) ChartScreen.refresh();
                    else if (mode == 2) { TimeAdjustPanel.loadState(); TimeAdjustPanel.commit(); TimeAdjustPanel.buildPanel(TimeAdjustPanel.panel); }
                    else if (mode == 3) EntryToolbar.handleEntry(-1, -1, true);
                    else if (mode == 4) ChartConfig.view.drawChart(-1);
                    ChartManager.saveDoubleSettings();
                }
            });
        }
        // Index 3 is created before index 2, so the type label is the last button in the row.
        optionButtons[3] = iconButton(R.drawable.icon_grid, row, "", mode, 0, 1.25f);
        optionButtons[2] = textButton(row, "<small>\u2014</small>", mode, 0);

        // lineMask is indexed by chart type, then by view mode.
        optionButtons[3].setSelected(currentChart.lineMask[currentChart.chartType][currentChart.viewMode]);
        optionButtons[3].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 6 keeps one setting for both view modes: the mode-0 flag is toggled and
                // copied to mode 1.
                if (currentChart.chartType == 6) {
                    currentChart.lineMask[currentChart.chartType][0] = !currentChart.lineMask[currentChart.chartType][0];
                    currentChart.lineMask[currentChart.chartType][1] = currentChart.lineMask[currentChart.chartType][0];
                } else {
                    currentChart.lineMask[currentChart.chartType][currentChart.viewMode] =
                            !currentChart.lineMask[currentChart.chartType][currentChart.viewMode];
                }
                optionButtons[3].setSelected(currentChart.lineMask[currentChart.chartType][currentChart.viewMode]);
                currentChart.layoutPartial();
                // Only the chart object of the current view mode is recomputed, but both panels
                // are redrawn.
                currentChart.chartObjects.get(currentChart.viewMode).update();
                currentChart.dirty = true;
                currentChart.invalidateView();
                ChartRenderer otherChart = SliderManager.currentGroup.panels.get(1);
                otherChart.dirty = true;
                otherChart.invalidateView();
                ChartManager.saveDoubleSettings();
            }
        });

        optionButtons[2].setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { showPopupMenu(v, mode); }
        });

        for (int btnIndex = 0; btnIndex < 2; btnIndex++) {
            final int index = btnIndex;
            optionButtons[btnIndex].setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both panels switch to the chosen mode before the highlight and the shown
                    // chart object are updated.
                    currentChart.viewMode = index;
                    SliderManager.currentGroup.panels.get(1).viewMode = index;
                    refreshSelection();
                    ChartData chartObj = currentChart.chartObjects.get(currentChart.viewMode);
                    currentChart.layoutPartial();
                    chartObj.update();
                    if (mode == 1) {
                        // For ChartScreen the displayed object is replaced before rendering.
                        ChartScreen.current = chartObj;
                        ChartScreen.render(ChartScreen.container);
                    } else if (mode == 2)
                        TimeAdjustPanel.buildPanel(TimeAdjustPanel.panel);
                    else if (mode == 3)
                        EntryToolbar.handleEntry(-1, -1, true);
                    else if (mode == 4)
                        ChartConfig.view.drawChart(-1);
                    currentChart.invalidateView();
                    ChartManager.saveDoubleSettings();
                }
            });
        }
        refreshSelection();
    }

    public void release() { released = true; }

    /**
     * Marks an open popup for placing again; MainMenu lays out the rest.
     */
    public void scheduleLayout() {
        if (popupPanel != null) popupPanel.needsReposition = true;
    }

    /**
     * Highlights the corresponding buttons based on the current chart's state.
     */
    public static void refreshSelection() {
        // Needs addModeRow to have run first, since that fills optionButtons and currentChart; the
        // type name is drawn two sizes smaller.
        for (int i = 0; i < 2; i++) optionButtons[i].setSelected(i == currentChart.viewMode);
        optionButtons[2].setText(Html.fromHtml("<small><small>" + chartTypeNames[currentChart.chartType] + "</small></small>"));
    }

    /**
     * Popup for one aspect. The title is the two planet letters around the aspect symbol in the
     * symbol typeface, followed by the orb in degrees and three buttons. The first button moves
     * both charts to the exact moment.
     */
    public static void showAspectDetails(ChartRenderer2.AspectMarker aspect, final ChartRenderer chart) {
        overlay(-1);
        popupPanel = new FlowLayout(appContext);
        mainLayout.addView(popupPanel);
        FlowLayout panel = addScrollSection(popupPanel, popupPanel);

        int pad = (int) strokeUnit;
        panel.setPadding(pad, pad, pad, pad);
        popupPanel.setBackgroundResource(AppGlobals.chartStyle.panelBackground);

        TextView title = addText(panel, mixedLetters[aspect.firstPlanet] + "<small>" + symbolChars[aspect.aspectType] + "</small>" + mixedLetters[aspect.secondPlanet], (int)(marginUnit * 1.5f));
        // Two decimals, with any locale comma replaced by a dot: an orbit of 1.234 shows as 1.23°.
        addText(panel, String.format("%.2f", aspect.orbit).replace(',', '.') + "\u00b0", (int) marginUnit);
        title.setTypeface(symbolTypeface);

        addNewLine(panel);
        textButton(panel, "Экзакт", 0, 1).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // The provider computes the moment these two planets form this aspect's angle. Its
                // date and offset are copied into both chart objects, which are then recomputed,
                // and panel 0 is redrawn.
                ChartData exact = EphemerisRegistry.provider.compute(chart, aspect.firstPlanet, aspect.secondPlanet, aspectAngles[aspect.aspectType]);
                chart.chartObjects.get(0).copyDateAndOffset(exact);
                chart.chartObjects.get(1).copyDateAndOffset(exact);
                chart.chartObjects.get(0).update();
                chart.chartObjects.get(1).update();
                SliderManager.currentGroup.panels.get(0).dirty = true;
                SliderManager.currentGroup.panels.get(0).invalidateView();
                dismissPopup();
            }
        });
        addNewLine(panel);
        textButton(panel, "Начало действия аспекта", 0, 2);
        addNewLine(panel);
        textButton(panel, "Конец действия аспекта", 0, 3);
        // Sets the same placement flag that scheduleLayout sets.
        popupPanel.needsReposition = true;
    }

    /**
     * Uses a unit of one stroke and a minimum width of five units.
     */
    public static void styleButton(Object container, Button button) {
        int size = (int) strokeUnit;
        styleButton(container, button, size, size * 5);
    }

    /**
     * Text is sized in raw pixels from marginUnit, and the sans typeface is used only while
     * isActive is set. A FlowLayout gets FlowLayoutParams and every other container gets
     * LinearLayout params, each with a dash-unit margin on all sides.
     */
    public static void styleButton(Object container, Button button, int unitSize, int minWidth) {
        int fontSize = (int) marginUnit;
        int margin   = (int) dashUnit;
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        if (isActive) button.setTypeface(sansTypeface);
        button.setMinimumWidth(minWidth);
        button.setMinWidth(minWidth);
        button.setMinimumHeight(unitSize);
        button.setMinHeight(unitSize);
        button.setPadding(unitSize, unitSize, unitSize, unitSize);
        if (containerType(container) == 0) {
            FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(-2, -2);
            lp.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(margin, margin, margin, margin);
            button.setLayoutParams(lp);
        }
        button.setBackgroundResource(AppGlobals.chartStyle.buttonBackground);
        // Clearing the transformation method shows labels as written, without any all-caps
        // transformation a button style may apply.
        button.setTransformationMethod(null);
    }

    public static void styleLabel(Object container, TextView label, int fontSize) {
        styleLabel(container, label, fontSize, (int) strokeUnit);
    }

    /**
     * Applies zero margins and layout params matching the container class; for an unrecognized
     * container no params are set at all.
     */
    public static void styleLabel(Object container, TextView label, int fontSize, int hPadding) {
        if (isActive) label.setTypeface(sansTypeface);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        label.setPadding(hPadding, 0, hPadding, 0);
        int cType = containerType(container);
        if (cType == 0) {
            FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(-2, -2);
            lp.setMargins(0, 0, 0, 0);
            label.setLayoutParams(lp);
        } else if (cType == 2) {
            TableRow.LayoutParams lp = new TableRow.LayoutParams(-2, -2);
            lp.setMargins(0, 0, 0, 0);
            label.setLayoutParams(lp);
        } else if (cType == 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(0, 0, 0, 0);
            label.setLayoutParams(lp);
        }
    }

    public static void styleLabel(Object container, LabelView label, int fontSize) {
        styleLabel(container, label, fontSize, (int) strokeUnit);
    }

    /**
     * Same steps as the TextView overload, applied to a LabelView.
     */
    public static void styleLabel(Object container, LabelView label, int fontSize, int hPadding) {
        if (isActive) label.setTypeface(sansTypeface);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        label.setPadding(hPadding, 0, hPadding, 0);
        int cType = containerType(container);
        if (cType == 0) {
            FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(-2, -2);
            lp.setMargins(0, 0, 0, 0);
            label.setLayoutParams(lp);
        } else if (cType == 2) {
            TableRow.LayoutParams lp = new TableRow.LayoutParams(-2, -2);
            lp.setMargins(0, 0, 0, 0);
            label.setLayoutParams(lp);
        } else if (cType == 1) {
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-2, -2);
            lp.setMargins(0, 0, 0, 0);
            label.setLayoutParams(lp);
        }
    }

    /**
     * The new row wraps its content on both axes and is attached to the flow container before
     * being returned.
     */
    public static LinearLayout addLinearLayout(FlowLayout container) {
        LinearLayout ll = new LinearLayout(appContext);
        FlowLayout.FlowLayoutParams lp = new FlowLayout.FlowLayoutParams(-2, -2);
        ll.setLayoutParams(lp);
        container.addView(ll);
        return ll;
    }

    public static LabelView addLabel(Object parent, String text, int fontPx) {
        return addLabel(parent, text, fontPx, (int) strokeUnit);
    }

    /**
     * styleLabel applies stroke-unit padding first, and hPad then replaces it.
     */
    public static LabelView addLabel(Object parent, String text, int fontPx, int hPad) {
        LabelView spacerLabel = new LabelView(appContext, null);
        styleLabel(parent, spacerLabel, fontPx);
        spacerLabel.setText(Html.fromHtml(text));
        int type = containerType(parent);
        if (type == 0) ((FlowLayout)   parent).addView(spacerLabel);
        else if (type == 2) ((TableRow)     parent).addView(spacerLabel);
        else if (type == 1) ((LinearLayout) parent).addView(spacerLabel);
        spacerLabel.setPadding(hPad, 0, hPad, 0);
        return spacerLabel;
    }

    public static void reserveLabel(TextView label) {}

    /**
     * Removes the popup panel and the overlay from mainLayout and resets the popup state; the
     * overlay tap, the menu items and the exact-aspect button all end here.
     */
    public static void dismissPopup() {
        mainLayout.removeView(popupPanel);
        mainLayout.removeView(overlay);
        popupPanel = null;
        popupShown = false;
    }

    /**
     * Covers mainLayout with a full-size overlay (-1 is MATCH_PARENT) that closes the popup on
     * tap. A color of -1 selects the default faint black (alpha 55), and because -1 is also opaque
     * white as an ARGB int, white cannot be requested.
     */
    public static void overlay(int color) {
        popupShown = true;
        overlay = new LinearLayout(appContext);
        if (color == -1) color = Color.argb(55, 0, 0, 0);
        overlay.setBackgroundColor(color);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(-1, -1);
        overlay.setLayoutParams(lp);
        overlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) { dismissPopup(); }
        });
        mainLayout.addView(overlay);
    }

    /**
     * Text button with stroke-unit padding and the default five-unit minimum width.
     */
    public static Button textButton(Object parent, String label, int action, int tag) {
        return createButton(parent, label, action, tag, (int) strokeUnit);
    }
}
