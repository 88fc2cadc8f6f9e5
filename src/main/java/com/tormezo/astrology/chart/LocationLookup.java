/*
 * Asks for a place name and runs the city search on a background thread. The query, the target
 * chart and the output container are kept in static fields. promptLocation must run first, and
 * confirming its dialog calls startLookup.
 */
package com.tormezo.astrology.chart;

import android.content.DialogInterface;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.Interfaces.FlowLayout;
import com.tormezo.astrology.Interfaces.InputDialog;

public class LocationLookup {
    /**
     * Thread and task of the latest lookup; both are null until the first lookup starts.
     */
    private static Thread worker;
    private static CityLookupWorker task;
    public static ChartData chart;

    public static String geoQuery = "";
    public static FlowLayout container;

    /**
     * Only one lookup thread is tracked. The previous one is asked to stop and waited for, so two
     * lookups never fill one list.
     */
    public static void startLookup() {
        if (worker != null) {
            try {
                task.requestStop(null);
                // An exception while stopping or waiting is swallowed, and the new lookup starts
                // anyway.
                worker.join();
            } catch (Exception ignored) {
            }
        }
        task = new CityLookupWorker(0);
        worker = new Thread(task);
        worker.start();
    }

    public static void promptLocation(ChartData chartData, FlowLayout container2) {
        container = container2;
        chart = chartData;
        new InputDialog(1,
                AppGlobals.getResString(R.string.getGeo),
                chart.label,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The label shown in the dialog comes from chart.label, but the confirmed
                        // text goes only to geoQuery.
                        geoQuery = InputDialog.inputField.getText().toString();
                        InputDialog.active = false;
                        startLookup();
                    }
                });
    }
}
