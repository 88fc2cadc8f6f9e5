/*
 * Drives the app in Robolectric tests the way a user would. freshStart resets static state that
 * would otherwise carry over between tests, launches the app and clears the first-start dialog.
 * The finders walk the view tree depth-first for a tagged button or a matching text. click and
 * answer press views and then let the app settle, and dialog reads the latest dialog that still
 * shows.
 */
package com.tormezo.astrology.Interfaces;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.AppStart;

import org.robolectric.shadows.ShadowDialog;

/** Test helper: finds and presses the app's views as a user would. */
public class Ui {

    /**
     * Starts the app as a new process would (statics outlive a test): the lists of tabs 2, 4 and 5
     * forget the page they showed last, the launcher runs, no tariff page counts as open and the
     * news closes.
     */
    public static void freshStart() {
        // A fresh all-zero array is put in place before AppStart.launch runs, so the launch never
        // sees a selection left by an earlier test.
        com.tormezo.astrology.charts.MenuItem.lastSelected = new int[5];
        AppStart.launch();
        com.tormezo.astrology.charts.TariffPage.isShowing = false;
        dismissNews();
    }

    /** The first button under root with this tag. */
    public static Button tagged(View root, Object tag) {
        // Pre-order search: the root is tested before its children, and children in index order,
        // so the first match in layout order wins. A null tag throws a NullPointerException here.
        if (root instanceof Button && tag.equals(root.getTag())) return (Button) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Button found = tagged(((ViewGroup) root).getChildAt(i), tag);
                if (found != null) return found;
            }
        return null;
    }

    /** The first text view under root whose text contains this. */
    public static TextView text(View root, String text) {
        // Button extends TextView, so buttons' labels match too. An empty search string matches
        // the first TextView reached.
        if (root instanceof TextView && ((TextView) root).getText().toString().contains(text)) return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = text(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }

    public static MenuItem tab(int id) {
        return AppGlobals.mainMenu.findItemById(id);
    }

    /** Taps a tab of the menu and returns its panel. */
    public static FlowLayout openTab(int id) {
        click(tab(id).button);
        // The panel is read after the click has settled, from a fresh lookup of the item.
        return tab(id).panels[0];
    }

    public static void click(View view) {
        view.performClick();
        // Every click waits for AppStart.settle, so callers can inspect views right after it
        // returns.
        AppStart.settle();
    }

    /** The dialog on top, or null. */
    public static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // A dialog that was shown and then dismissed is still the latest one, so isShowing filters
        // it out. The cast throws if the latest dialog is not an AlertDialog.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    public static void answer(int which) {
        // Throws a NullPointerException when no dialog shows, so callers must know one is open.
        click(dialog().getButton(which));
    }

    /** Closes the news dialog of the first start, if it shows. */
    public static void dismissNews() {
        // Any showing dialog gets its positive button pressed, not only the news dialog.
        if (dialog() != null) answer(AlertDialog.BUTTON_POSITIVE);
    }
}
