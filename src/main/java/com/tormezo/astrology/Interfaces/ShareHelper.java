/*
 * Turns the charts of the current slider group into images, then saves or shares them from a menu
 * of buttons. showMenu fills a FlowLayout with labelled buttons and records the menu mode. share
 * then reads the tapped button's Integer tag. Tags 0 to 4 draw one or both charts into a bitmap
 * and hand it to ButtonFactory.showPreview. Tags -2 to -4 later store or send
 * ButtonFactory.previewBitmap, so a preview must be built first. useJpeg is set while rendering
 * and decides the file extension and MIME type used when that preview is saved.
 */
package com.tormezo.astrology.Interfaces;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.R;
import com.tormezo.astrology.chart2.ChartRenderer;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.slider.SliderManager;

import java.io.File;
import java.io.FileOutputStream;

public class ShareHelper {
    /**
     * Used by showMenu when it is given -1; 0 is the only valid index into menuArrays.
     */
    static int defaultMode = 0;
    /**
     * Menu mode last chosen by showMenu; share acts only while it is 0.
     */
    static int mode;
    static FlowLayout container;
    /**
     * Label string-array resources indexed by menu mode; with one entry, only mode 0 can be shown.
     */
    static int[] menuArrays = { R.array.sharing_1 };
    public static View currentView = null;
    /**
     * File written by the most recent successful saveBitmap call; share passes it to FileProvider
     * for id -4.
     */
    static File lastSavedFile;
    /**
     * True means JPEG at quality 80 with .jpg and image/jpeg; false means PNG. It is set before
     * each preview, and the later save reads it.
     */
    static boolean useJpeg = true;

    /**
     * Writes to the first unused name in the Tormezo folder, counting from 1: name_1.jpg, then
     * name_2.jpg if that exists. lastSavedFile changes only after a successful write; a failed
     * write returns null.
     */
    private static String saveBitmap(Bitmap bitmap, String baseName) {
        File file = null;
        String dirPath = Environment.getExternalStorageDirectory().toString() + "/Tormezo";
        File dir = new File(dirPath);
        dir.mkdirs();
        int idx = 0;
        String fileName = "";
        // file starts null so the loop runs at least once; fileName is kept in step with the File
        // name for the returned path.
        while (file == null || file.exists()) {
            idx++;
            file = new File(dir, baseName + "_" + idx + (useJpeg ? ".jpg" : ".png"));
            fileName = baseName + "_" + idx + (useJpeg ? ".jpg" : ".png");
        }
        // try-with-resources closes the stream whether the write succeeds or throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (useJpeg) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            out.flush();
            lastSavedFile = file;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        // The returned path joins folder and name, e.g. .../Tormezo/5_3_1990_14_30_0_2.jpg.
        return dirPath + "/" + fileName;
    }

    public static void share(View view) {
        // Stored before the permission check, so the tapped view is kept even when this call stops
        // to request permission.
        currentView = view;
        // Without write permission nothing is drawn or saved: the request uses code 101 and this
        // tap ends here.
        if (ContextCompat.checkSelfPermission(AppGlobals.mainActivity, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(AppGlobals.mainActivity, new String[] { "android.permission.WRITE_EXTERNAL_STORAGE" }, 101);
            return;
        }
        // The view's tag must be an Integer; it selects the action below.
        int id = (Integer) view.getTag();
        boolean portrait = AppGlobals.mainActivity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // The current group needs at least two panels, since both are read before any id is
        // checked.
        ChartRenderer firstChart = SliderManager.currentGroup.panels.get(0);
        ChartRenderer secondChart = SliderManager.currentGroup.panels.get(1);

        // Other menu modes fall through without action.
        if (mode == 0) {
            // Ids -2, -3 and -4 act on ButtonFactory.previewBitmap, the preview already built by an earlier
            // tap on 0 to 4. The name comes from the first chart's time, e.g. 5_3_1990_14_30_0.
            if (id == -2 || id == -3 || id == -4) {
                String name = firstChart.chartObjects.get(0).day + "_" + firstChart.chartObjects.get(0).month + "_"
                        + firstChart.chartObjects.get(0).year + "_" + firstChart.chartObjects.get(0).hour + "_"
                        + firstChart.chartObjects.get(0).minute + "_" + firstChart.chartObjects.get(0).second;

                String url;
                if (id == -4) {
                    url = saveBitmap(ButtonFactory.previewBitmap, name);
                    if (url != null) {
                        Intent shareIntent = new Intent("android.intent.action.SEND");
                        shareIntent.setType(useJpeg ? "image/jpeg" : "image/png");
                        // The file is exposed through the FileProvider authority
                        // com.tormezo.astrology.files, and the read grant lets the receiving app
                        // open that content URI.
                        shareIntent.putExtra("android.intent.extra.STREAM", FileProvider.getUriForFile(AppGlobals.appContext, "com.tormezo.astrology.files", lastSavedFile));
                        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        AppGlobals.appContext.startActivity(Intent.createChooser(shareIntent, AppGlobals.getResString(R.string.share) + ":"));
                    }
                } else {
                    // -3 writes a file into the Tormezo folder. -2 inserts into the media store,
                    // and url is then the string that insertImage returns, not a file path. Both
                    // give null when nothing was written.
                    url = id == -3
                            ? saveBitmap(ButtonFactory.previewBitmap, name)
                            : MediaStore.Images.Media.insertImage(AppGlobals.appContext.getContentResolver(), ButtonFactory.previewBitmap, name, "");
                }
                // The toast reports every -2, -3 and -4 outcome, including the share case, showing
                // the path or media-store string on success.
                Toast.makeText(AppGlobals.appContext, url == null ? AppGlobals.getResString(R.string.errorSaving) : AppGlobals.getResString(R.string.fileSaved) + ":\n" + url, Toast.LENGTH_SHORT).show();
            } else if (id == -1) {
                ButtonFactory.dismissPopup();
            } else if (id == 0) {
                // Id 0 forces JPEG for the combined image.
                useJpeg = true;
                combineCharts(firstChart, secondChart, portrait);
            } else if (id < 1 || id > 4) {
                return;
            } else {
                // Ids 1 to 3 render the first chart with modes 0 to 2; id 4 renders the second
                // chart with mode 3 and no logo. For example, id 3 gives mode 2: no background,
                // info texts hidden, no logo, PNG.
                renderChart(id != 4 ? firstChart : secondChart, portrait, id - 1, id == 4);
            }
        }
    }

    public static void showMenu(FlowLayout parent, int m) {
        // -1 selects defaultMode; any other m must be a valid index into menuArrays.
        if (m == -1) {
            m = defaultMode;
        }
        mode = m;
        container = parent;
        // Any previous menu in the container is removed before the new one is built.
        container.removeAllViews();

        FlowLayout group = new FlowLayout(AppGlobals.appContext);
        FlowLayout row = ButtonFactory.addScrollSection(group, group);

        String[] labels = AppGlobals.mainActivity.getResources().getStringArray(menuArrays[m]);
        for (int i = 0; i < labels.length; i++) {
            // Each button receives its array position i, so button order follows the string array.
            ButtonFactory.textButton(row, labels[i], 5, i).setGravity(Gravity.LEFT);
        }

        // Only modes other than 0 get a back button on a new line, built with -1.
        if (m != 0) {
            ButtonFactory.addNewLine(row);
            ButtonFactory.backButton(row, 5, -1);
        }

        parent.addView(group);
    }

    /**
     * Only shows the bitmap. Writing it to storage happens later in share(), from
     * ButtonFactory.previewBitmap.
     */
    private static void previewChart(ChartRenderer chart, Bitmap bitmap, boolean isBitmap, boolean portrait) {
        ButtonFactory.showPreview(bitmap, portrait);
    }

    private static void combineCharts(ChartRenderer a, ChartRenderer b, boolean portrait) {
        // Portrait stacks b under a; landscape puts b to the right. Two 500x600 charts give
        // 500x1200 in portrait and 1000x600 in landscape.
        float w = portrait ? a.chartView.width : a.chartView.width + b.chartView.width;
        float h = portrait ? a.chartView.height + b.chartView.height : a.chartView.height;

        Bitmap bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint p = new Paint();
        p.setColor(Color.WHITE);
        // White underlay, so areas not covered by a chart or background stay white, such as the
        // space beside a narrower b in portrait.
        canvas.drawRect(0.0f, 0.0f, w, h, p);

        if (ChartSettings.backgroundIndex != 0) {
            // Backgrounds are drawn only when backgroundIndex is not 0.
            a.chartView.view.getBackground().draw(canvas);
        }
        a.draw(canvas);

        // The logo goes in the top-right corner of a's area at the menu button's size; b never
        // gets one.
        if (a.styleIndex == 1 && a.chartType != 6) {
            canvas.save();
            canvas.translate(a.chartView.width - AppGlobals.mainMenu.menuButton.getWidth(), 0);
            Drawable logo = AppGlobals.appContext.getResources().getDrawable(MainMenu.logoIds[AppGlobals.layoutMode]);
            logo.setBounds(0, 0, AppGlobals.mainMenu.menuButton.getWidth(), AppGlobals.mainMenu.menuButton.getHeight());
            logo.draw(canvas);
            canvas.restore();
        }

        canvas.save();
        if (portrait) {
            canvas.translate(0.0f, a.chartView.height);
        } else {
            canvas.translate(a.chartView.width, 0.0f);
        }
        if (ChartSettings.backgroundIndex != 0) {
            b.chartView.view.getBackground().draw(canvas);
        }
        b.draw(canvas);
        canvas.restore();

        previewChart(a, bitmap, true, portrait);
    }

    /**
     * mode is the share id minus one, 0 to 3.
     */
    private static void renderChart(ChartRenderer chart, boolean portrait, int mode, boolean skipLogo) {
        float w = chart.chartView.width;
        float h = chart.chartView.height;

        Bitmap bitmap = Bitmap.createBitmap((int) w, (int) h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        // Modes 1 and 2 skip the white and background layers, so the new bitmap stays transparent
        // wherever the chart draws nothing.
        if (mode == 0 || mode >= 3) {
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            canvas.drawRect(0.0f, 0.0f, w, h, p);
            if (ChartSettings.backgroundIndex != 0) {
                chart.chartView.view.getBackground().draw(canvas);
            }
        }

        // hideInfoTexts is set only for mode 2 and is not reset here.
        if (mode == 2) {
            chart.hideInfoTexts = true;
        }
        chart.dirty = true;
        chart.draw(canvas);

        // The logo is left out for the second chart (id 4) and for mode 2. Otherwise it is drawn
        // only when styleIndex is 1 and chartType is not 6.
        if (!skipLogo && mode != 2 && chart.styleIndex == 1 && chart.chartType != 6) {
            canvas.save();
            canvas.translate(chart.chartView.width - AppGlobals.mainMenu.menuButton.getWidth(), 0);
            Drawable logo = AppGlobals.appContext.getResources().getDrawable(MainMenu.logoIds[AppGlobals.layoutMode]);
            logo.setBounds(0, 0, AppGlobals.mainMenu.menuButton.getWidth(), AppGlobals.mainMenu.menuButton.getHeight());
            logo.draw(canvas);
            canvas.restore();
        }

        // Modes 0 and 3 have an opaque background and become JPEG. Modes 1 and 2 become PNG, which
        // keeps the transparency that JPEG cannot store.
        useJpeg = mode == 0 || mode == 3;
        previewChart(chart, bitmap, mode == 0, portrait);
    }
}
