/*
 * Shifts the date and time of the current chart forward or back by fixed steps, from a year down
 * to a minute. buildPanel loads the chart's date object from the slider's first panel and lays out
 * twelve adjust buttons plus mode and confirm rows. Presses reach onButtonClick or, in hold mode,
 * the touch listener. Every change goes through adjustByIndex, which first keeps a copy of the
 * date so it can be reverted, then steps the date through a GMT Calendar, then commits so the
 * chart recomputes and redraws. Repeated stepping runs through repeatRunnable on a Handler, and
 * all state lives in static fields.
 */
package com.tormezo.astrology.chart;

import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.Interfaces.ButtonFactory;
import com.tormezo.astrology.Interfaces.DisplayScale;
import com.tormezo.astrology.Interfaces.FlowLayout;
import com.tormezo.astrology.R;
import com.tormezo.astrology.slider.SliderManager;
import com.tormezo.astrology.chart2.ChartRenderer;

import java.util.Calendar;
import java.util.TimeZone;

public class TimeAdjustPanel {

	/**
	 * Step size in minutes for each pair of time buttons, indexed by (index - 4) / 2: 14400 is ten
	 * days, 1440 one day, then three hours, one hour, 15 minutes and 1 minute.
	 */
	static int[] stepMinutes;

	public static FlowLayout panel;

	/**
	 * The date being edited; its linkedChart holds the pre-change copy while one exists.
	 */
	static ChartData dateState;
	static ChartRenderer session;

	/**
	 * 1 steps once per click, 2 repeats while a button is held down, 3 starts repeating on one
	 * click and stops on the next; set in setMode and saved as the dMode preference.
	 */
	static int mode;
	/**
	 * Position in adjustButtons of the button now repeating, 0 to 11, or -1 when none;
	 * repeatRunnable stops as soon as it sees -1.
	 */
	public static int selectedIndex;
	static boolean highlightEnabled = false;
	static boolean simpleMode = true;

	/**
	 * Set by repeatRunnable before each step; while it stays true the runnable only re-posts
	 * itself and makes no step.
	 */
	public static boolean busy;

	/**
	 * Indexed by mode - 1.
	 */
	static Button[] modeButtons;

	static Button[] adjustButtons;
	/**
	 * Slot 0 accepts the new date by dropping the copy, slot 1 restores the copy, and slot 2 stops
	 * a running repetition and is shown only while the other two are hidden.
	 */
	static Button[] confirmButtons = new Button[3];

	static
	{
		mode = 1;
		selectedIndex = -1;

		stepMinutes = new int[]{4*60 * 60, 24 * 60, 3 * 60, 60, 15, 1};
	}


	public static void updateSelection()
	{
		// The null check lets reset run before any panel has been built.
		if (adjustButtons != null)
		{
			for (int i = 0; i < 12; i++)
			{
				if (i == selectedIndex) adjustButtons[i].setSelected(true);
				else adjustButtons[i].setSelected(false);
			}
		}
	}

	/**
	 * The (int) cast truncates the amount to whole seconds, so 2.5 minutes becomes 150 seconds.
	 * Overflow carries into day, month and year: 23:59:30 on 31 December plus one minute gives
	 * 00:00:30 on 1 January.
	 */
	public static void addMinutes(float minutes) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		// ChartData months are 1-based and Calendar's are 0-based, hence the -1 here and the +1
		// when reading back.
		cal.set(dateState.year, dateState.month - 1, dateState.day, dateState.hour, dateState.minute, dateState.second);
		cal.getTimeInMillis();          // forces the calendar to recompute its fields
		cal.add(Calendar.SECOND, (int) (minutes * 60));

		dateState.year = cal.get(Calendar.YEAR);
		dateState.month = cal.get(Calendar.MONTH) + 1;
		dateState.day = cal.get(Calendar.DAY_OF_MONTH);
		dateState.hour = cal.get(Calendar.HOUR_OF_DAY);
		dateState.minute = cal.get(Calendar.MINUTE);
		dateState.second = cal.get(Calendar.SECOND);
	}

	/**
	 * Applies one step for a button index 0 to 15, numbered as tag - 1: 0 and 1 are minus and plus
	 * one year, 2 and 3 one month, and from 4 upward come pairs of time steps whose even member
	 * subtracts.
	 */
	public static void adjustByIndex(int index)
	{
		// Returns false when there is no copy yet; the second call then enables accept and revert
		// for the new one. Each call also restarts the delayed save.
		if (!updateConfirmButtons()) {
			dateState.linkedChart = new ChartData();
			dateState.linkedChart.copyDate(dateState);

			updateConfirmButtons();
		}

		if (index > 3) {
			int i = index - 4;
			// In hold and toggle modes the four finest steps (i 4 to 11) are scaled by the time
			// since the last step, in tenths of a second: a 1-minute button 250 ms after its last
			// step adds 2.5 minutes. Coarser steps always add their fixed amount.
			float minutes = mode >= 2 ? i > 3 ? stepMinutes[i/2]* ((System.currentTimeMillis() - lastTouchTime) / 100f) : stepMinutes[i/2] : stepMinutes[i/2];

			addMinutes(i % 2 == 0 ? -minutes : minutes);
		}
		else if (index < 2) addYears(index == 0 ? -1 : 1);
		else addMonths(index == 2 ? -1 : 1);

		// Recorded after the step, so the next scaled step measures only the time since this one.
		lastTouchTime = System.currentTimeMillis();
		commit();
	}

	/**
	 * Choosing the current mode again with preserveSetting returns to mode 1, so clicking the
	 * third mode button twice gives 3 and then 1. An m of 0 keeps the mode and only refreshes the
	 * buttons and background.
	 */
	public static void setMode(int m, boolean preserveSetting) {
		if (mode == m && preserveSetting) mode = 1;
		else if (m != 0) mode = m;

		for (int i = 1; i < 4; i++) {
			if (i
					== mode) modeButtons[i - 1].setSelected(true);
			else modeButtons[i - 1].setSelected(false);
		}

		AppGlobals.putIntPref("dMode", mode);

		// Only hold mode installs the touch listener. It consumes down and up events, so those
		// buttons' clicks do not reach onButtonClick.
		setTouchEnabled(mode == 2);

		// Stops any running repetition so it cannot keep stepping under the new mode.
		reset();

		if (mode == 1) panel.setBackgroundResource(AppGlobals.chartStyle.stepModeBackground);
		else if(mode==2) panel.setBackgroundResource(AppGlobals.chartStyle.holdModeBackground);
		else if(mode==3) panel.setBackgroundResource(AppGlobals.chartStyle.toggleModeBackground);

		// Padding is set after the background, since a background drawable can replace the view's
		// padding.
		int padding = (int) DisplayScale.strokeUnit;
		panel.setPadding(padding, padding, padding, padding);
	}

	/**
	 * Tags 100 to 103 choose a mode, 200 accepts, 201 reverts, 202 stops, -1 rebuilds, 0 does
	 * nothing, and 1 to 16 are adjust buttons handled by mode. In hold mode adjust clicks fall
	 * through with no action.
	 */
	public static void onButtonClick(View v)
	{
		int tag = (Integer) v.getTag();

		if (tag >= 100 && tag <= 103) setMode(tag - 100, true);
		else if (tag == 200)
		{
			dateState.linkedChart = null;
			updateConfirmButtons();
		}
		else if (tag == 201)
		{
			// Restores the date from the copy before dropping the copy, then redraws.
			dateState.copyDate(dateState.linkedChart);
			dateState.linkedChart = null;

			updateConfirmButtons();
			commit();
		}
		else if (tag == 202)
		{
			reset();
		}
		else if (tag == -1) buildPanel(panel);
		else if (tag == 0) return; // the round button of the mode row steps nothing
		else
			if (mode == 1) {
				adjustByIndex(tag-1);
			} else if (mode == 3) {
				// Cancels any step already scheduled, so only one repetition runs.
				repeatHandler.removeCallbacks(repeatRunnable);

				// Maps the tag to its array position the same way as the touch listener; equality
				// means the running button was tapped again, which stops it.
				if (selectedIndex == (hasYearMonth ? 0 : -4) + (tag - 1))
				{
					if (highlightEnabled) AppGlobals.hasFixedOffset = false;
					if (!simpleMode) ChartRenderer.syncOthers = false;

					selectedIndex = -1;
					setConfirmVisible(true);
					commit();
				}
				else
				{
					// With highlighting on, tags 4 to 9 pin the first value of the planet data
					// while stepping.
					if (highlightEnabled && tag < 10 && tag > 3)
					{
						AppGlobals.hasFixedOffset = true;
						AppGlobals.fixedOffset = dateState.planetData.values[dateState.planetData.baseIndex + 0];
					}

					if (!simpleMode) ChartRenderer.syncOthers = true;

					int i = (Integer) v.getTag();
					selectedIndex = (hasYearMonth ? 0 : -4) + (i - 1);

					lastTouchTime = System.currentTimeMillis();
					// A delay of 0 runs the first step on the Handler's next turn rather than
					// inside this click.
					repeatHandler.postDelayed(repeatRunnable, 0);
				}

				updateSelection();
			}
	}

	/**
	 * True when the panel shows year and month rows in place of the two minute rows; it shifts the
	 * mapping from tag to array position by 4.
	 */
	static boolean hasYearMonth = false;

	/**
	 * Clears parent and rebuilds every control from the current chart; loadState needs a current
	 * slider group.
	 */
	public static void buildPanel(FlowLayout parent)
	{
		loadState();

		panel = parent;
		panel.removeAllViews();

		FlowLayout container = new FlowLayout(AppGlobals.appContext);

		int buttonMargin = (int) (DisplayScale.strokeUnit * 6),
				smallButtonMargin = (int) (DisplayScale.strokeUnit / 3);

		boolean small = session.viewMode == 1;

		ButtonFactory.addModeRow(container, 2);

		FlowLayout fl = ButtonFactory.addScrollSection(container, container);

		adjustButtons = new Button[12];

		// Year and month rows replace the 15-minute and 1-minute rows, so adjustButtons always
		// holds twelve buttons. Tags keep the fixed meanings 1 to 16 either way, which lets
		// adjustByIndex use tag - 1 directly.
		hasYearMonth = session.chartType!=1&&session.viewMode == 1;

		int ind0 = 0;
		LinearLayout row;

		if (hasYearMonth)
		{
			row = ButtonFactory.addLinearLayout(fl);
			adjustButtons[0] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.years) + ".<br>\u2212</small>", 2, 1, smallButtonMargin, buttonMargin, small);
			adjustButtons[1] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.years) + ".<br>+</small>", 2, 2, smallButtonMargin, buttonMargin, small);

			row = ButtonFactory.addLinearLayout(fl);
			adjustButtons[2] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.months) + ".<br>\u2212</small>", 2, 3, smallButtonMargin, buttonMargin, small);
			adjustButtons[3] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.months) + ".<br>+</small>", 2, 4, smallButtonMargin, buttonMargin, small);

			ind0 = 4;
		}

		row = ButtonFactory.addLinearLayout(fl);
		adjustButtons[ind0] = ButtonFactory.createButton(row, "<small>10 " + AppGlobals.getResString(R.string.days) + ".<br>\u2212</small>", 2, 5, smallButtonMargin, buttonMargin, small);
		adjustButtons[ind0 + 1] = ButtonFactory.createButton(row, "<small>10 " + AppGlobals.getResString(R.string.days) + ".<br>+</small>", 2, 6, smallButtonMargin, buttonMargin, small);

		ind0 += 2;

		row = ButtonFactory.addLinearLayout(fl);
		adjustButtons[ind0] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.days) + ".<br>\u2212</small>", 2, 7, smallButtonMargin, buttonMargin, small);
		adjustButtons[ind0 + 1] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.days) + ".<br>+</small>", 2, 8, smallButtonMargin, buttonMargin, small);

		ind0 += 2;

		row = ButtonFactory.addLinearLayout(fl);
		adjustButtons[ind0] = ButtonFactory.createButton(row, "<small>3 " + AppGlobals.getResString(R.string.hours) + ".<br>\u2212</small>", 2, 9, smallButtonMargin, buttonMargin, small);
		adjustButtons[ind0 + 1] = ButtonFactory.createButton(row, "<small>3 " + AppGlobals.getResString(R.string.hours) + ".<br>+</small>", 2, 10, smallButtonMargin, buttonMargin, small);

		ind0 += 2;

		row = ButtonFactory.addLinearLayout(fl);
		adjustButtons[ind0] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.hours) + ".<br>\u2212</small>", 2, 11, smallButtonMargin, buttonMargin, small);
		adjustButtons[ind0 + 1] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.hours) + ".<br>+</small>", 2, 12, smallButtonMargin, buttonMargin, small);

		ind0 += 2;

		if (!hasYearMonth)
		{
			row = ButtonFactory.addLinearLayout(fl);
			adjustButtons[ind0] = ButtonFactory.createButton(row, "<small>15 " + AppGlobals.getResString(R.string.minutes) + ".<br>\u2212</small>", 2, 13, smallButtonMargin, buttonMargin, small);
			adjustButtons[ind0 + 1] = ButtonFactory.createButton(row, "<small>15 " + AppGlobals.getResString(R.string.minutes) + ".<br>+</small>", 2, 14, smallButtonMargin, buttonMargin, small);

			ind0 += 2;

			row = ButtonFactory.addLinearLayout(fl);
			adjustButtons[ind0] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.minutes) + ".<br>\u2212</small>", 2, 15, smallButtonMargin, buttonMargin, small);
			adjustButtons[ind0 + 1] = ButtonFactory.createButton(row, "<small>1 " + AppGlobals.getResString(R.string.minutes) + ".<br>+</small>", 2, 16, smallButtonMargin, buttonMargin, small);

			ind0 += 2;
		}

		ButtonFactory.addNewLine(container);

		LinearLayout modeRow = ButtonFactory.addLinearLayout(container);
		TimeAdjustPanel.modeButtons = new Button[3];

		TimeAdjustPanel.modeButtons[0] = ButtonFactory.iconButton(R.drawable.icon_right_1, modeRow, "", 2, 101, 1.5f);
		TimeAdjustPanel.modeButtons[1] = ButtonFactory.iconButton(R.drawable.icon_right3, modeRow, "", 2, 102, 1.5f);
		TimeAdjustPanel.modeButtons[2] = ButtonFactory.iconButton(R.drawable.icon_r4, modeRow, "", 2, 103, 1.5f);

		// setMode needs panel and adjustButtons, so it runs after they are built. Its reset
		// reaches setConfirmVisible before the new confirm buttons exist, and on a first build the
		// null check there skips them.
		setMode(AppGlobals.getIntPref("dMode", 1), false);

		if (AppGlobals.ready) ButtonFactory.iconButton(R.drawable.icon_circle3, modeRow, "", 2, 0, 1.5f);

		LinearLayout confirmRow = ButtonFactory.addLinearLayout(container);

		TimeAdjustPanel.confirmButtons[0] = ButtonFactory.iconButton(R.drawable.icon_ok_circle, confirmRow, "", 2, 200, 1.5f);
		TimeAdjustPanel.confirmButtons[1] = ButtonFactory.iconButton(R.drawable.icon_cancel_circle, confirmRow, "", 2, 201, 1.5f);

		TimeAdjustPanel.confirmButtons[2] = ButtonFactory.iconButton(R.drawable.icon_stop, confirmRow, "", 2, 202, 1.5f);
		// Runs once the confirm buttons exist, to set their enabled state and visibility.
		updateConfirmButtons();

		setConfirmVisible(true);

		panel.addView(container);
	}

	/**
	 * handler and closeRunnable save the chart 500 ms after the last change, because each
	 * updateConfirmButtons call pushes the save back.
	 */
	static Handler handler = new Handler();

	static Runnable closeRunnable = new Runnable()
	{
		@Override
		public void run() {
			ChartManager.saveItem(null, false);
		}
	};

	// Consumes every touch event.
	static View.OnTouchListener blockingTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) {
			return true;
		}
	};

	/**
	 * Expects buildPanel to have filled all twelve adjustButtons.
	 */
	public static void setTouchEnabled(boolean enabled)
	{
		for (int k = 0; k < 12; k++)
		{
			adjustButtons[k].setOnTouchListener(enabled ? adjustTouchListener : null);
		}
	}

	// Press-and-hold handling for the adjust buttons.
	static View.OnTouchListener adjustTouchListener = new View.OnTouchListener()
	{
		@Override
		public boolean onTouch(View view, MotionEvent event) {

			boolean ret = false;
			switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN: {

					ret = true;
					lastTouchTime = System.currentTimeMillis();
					int i = (Integer) view.getTag();
					// Converts the tag to the button's array position; without year and month rows
					// the first tag is 5, which gives position 0.
					selectedIndex = (hasYearMonth ? 0 : -4) + (i - 1);

					if (!simpleMode) ChartRenderer.syncOthers = false;

					if (highlightEnabled) {
						if (selectedIndex < 10 && selectedIndex > 3) {
							AppGlobals.hasFixedOffset = true;

							AppGlobals.fixedOffset = dateState.planetData.values[dateState.planetData.baseIndex + 0];
						}
					}

					updateSelection();

					lastTouchTime = System.currentTimeMillis();

					// Removing first keeps a single repetition if an earlier one was still
					// scheduled.
					repeatHandler.removeCallbacks(repeatRunnable);
					repeatHandler.postDelayed(repeatRunnable, 0);

				}
				break;

				case MotionEvent.ACTION_UP:
				{
					if (highlightEnabled) AppGlobals.hasFixedOffset = false;

					if (mode != 3 && !simpleMode) ChartRenderer.syncOthers = true;

					// Positions below 10 cover every pair but the last; for those the seconds are
					// cleared when the hold ends.
					if (selectedIndex < 10 && mode >= 2) {
						dateState.second = 0;
					}

					// Ends the repetition and commits once so the final date is redrawn.
					selectedIndex = -1;
					updateSelection();
					repeatHandler.removeCallbacks(repeatRunnable);
					commit();
					ret = true;
				}
				break;
			}

			return ret;
		}
	};

	static long lastTouchTime;

	/**
	 * Returns true when a copy exists; only then are accept and revert enabled and fully opaque.
	 */
	static boolean updateConfirmButtons()
	{
		boolean r = false;

		handler.removeCallbacks(closeRunnable);
		handler.postDelayed(closeRunnable, 500);

		if (dateState.linkedChart == null)
		{
			confirmButtons[0].setEnabled(false);
			confirmButtons[0].setAlpha(0.5f);

			confirmButtons[1].setEnabled(false);
			confirmButtons[1].setAlpha(0.5f);
		}
		else
		{
			confirmButtons[0].setEnabled(true);
			confirmButtons[0].setAlpha(1f);

			confirmButtons[1].setEnabled(true);
			confirmButtons[1].setAlpha(1f);

			r = true;
		}

		return r;
	}

	/**
	 * Every other method works on these two fields: the first panel of the current slider group
	 * and the chart object for its current view mode.
	 */
	public static void loadState() {
		session = SliderManager.currentGroup.panels.get(0);
		dateState = session.chartObjects.get(session.viewMode);
	}

	/**
	 * Calendar clamps the day when the target month is shorter, so 29 February plus one year gives
	 * 28 February.
	 */
	public static void addYears(int years)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		cal.set(dateState.year, dateState.month - 1, dateState.day, dateState.hour, dateState.minute, dateState.second);
		cal.getTimeInMillis();          // forces the calendar to recompute its fields

		cal.add(Calendar.YEAR, years);

		dateState.year = cal.get(Calendar.YEAR);
		dateState.month = cal.get(Calendar.MONTH) + 1;
		dateState.day = cal.get(Calendar.DAY_OF_MONTH);
		dateState.hour = cal.get(Calendar.HOUR_OF_DAY);
		dateState.minute = cal.get(Calendar.MINUTE);
		dateState.second = cal.get(Calendar.SECOND);
	}

	public static void setConfirmVisible(boolean visible)
	{
		if (confirmButtons[0] != null)
		{
			confirmButtons[0].setVisibility(visible ? View.VISIBLE : View.GONE);
			confirmButtons[1].setVisibility(visible ? View.VISIBLE : View.GONE);

			confirmButtons[2].setVisibility(!visible ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Same clamping as addYears: 31 January plus one month gives the last day of February.
	 */
	public static void addMonths(int months)
	{
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));

		cal.set(dateState.year, dateState.month - 1, dateState.day, dateState.hour, dateState.minute, dateState.second);
		cal.getTimeInMillis();          // forces the calendar to recompute its fields

		cal.add(Calendar.MONTH, months);

		dateState.year = cal.get(Calendar.YEAR);
		dateState.month = cal.get(Calendar.MONTH) + 1;
		dateState.day = cal.get(Calendar.DAY_OF_MONTH);
		dateState.hour = cal.get(Calendar.HOUR_OF_DAY);
		dateState.minute = cal.get(Calendar.MINUTE);
		dateState.second = cal.get(Calendar.SECOND);
	}

	/**
	 * Recomputes the chart from the changed date, then redraws it; does nothing before loadState
	 * has run.
	 */
	public static void commit() {
		if (dateState != null) {
			dateState.update();

			session.invalidateView();
		}
	}

	/**
	 * Stops any repetition, clears the highlight and shows accept and revert again.
	 */
	public static void reset() {
		selectedIndex = -1;

		repeatHandler.removeCallbacks(repeatRunnable);

		updateSelection();
		setConfirmVisible(true);

		commit();
	}

	public static Handler repeatHandler = new Handler();

	/**
	 * Makes one step per run while a button is selected, then re-posts itself: after 100 ms for
	 * the first four positions, and at once for the rest.
	 */
	public static Runnable repeatRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			if (selectedIndex == -1)
			{
				TimeAdjustPanel.repeatHandler.removeCallbacks(TimeAdjustPanel.repeatRunnable);

				if (mode == 2) setConfirmVisible(true);
			}
			else if (!busy) {
				busy = true;

				// Turns the array position back into the numbering adjustByIndex expects.
				int i = TimeAdjustPanel.hasYearMonth ? selectedIndex : selectedIndex+4;
				TimeAdjustPanel.adjustByIndex(i);

				TimeAdjustPanel.repeatHandler.removeCallbacks(TimeAdjustPanel.repeatRunnable);
				TimeAdjustPanel.repeatHandler.postDelayed(TimeAdjustPanel.repeatRunnable,selectedIndex < 4 ? 100 : 0);

				// While running, toggle mode swaps accept and revert for the stop button; hold
				// mode shows them again at once.
				setConfirmVisible(false);
				if (mode == 2) setConfirmVisible(true);
			}
			else {
				// While busy, tries again on the next turn without stepping.
				TimeAdjustPanel.repeatHandler.removeCallbacks(TimeAdjustPanel.repeatRunnable);
				TimeAdjustPanel.repeatHandler.postDelayed(TimeAdjustPanel.repeatRunnable,0);
			}
		}
	};
}
