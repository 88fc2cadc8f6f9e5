/*
 * Robolectric helpers that other tests also call to start the app. launch binds the billing
 * service, drives a new MainActivity through its lifecycle from a launcher intent and settles the
 * main looper; screenshot then draws the laid-out window to a PNG. Their state lives in
 * Robolectric's application and main looper.
 */
package com.tormezo.astrology;

import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.android.a.a.a_2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start in its host: Robolectric launches MainActivity from its launcher intent, with
 * the billing stand-in bound as the store's service, lets the UI settle and writes a PNG of the
 * whole window. Run with: mvn -q test -Dtest=AppStart (the path is printed; -Dorientation=land
 * starts in landscape).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /** Binds the billing stand-in as the store's in-app billing service. */
    public static void bindBillingStandIn() {
        Intent billing = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric answers any bindService call whose intent equals this one by connecting to
        // the given binder, so the action and package must match what the app sends.
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                billing, new ComponentName("com.android.vending", "InAppBillingService"), new a_2.a_3(RuntimeEnvironment.getApplication()));
    }

    /** Starts MainActivity as the launcher does and lets its main looper settle. */
    public static ActivityController<MainActivity> launch() {
        bindBillingStandIn();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launcher);
        // The lifecycle runs in this order; visible() attaches the window so that its views are
        // measured and laid out, which the drawing tests and screenshot need for a non-zero size.
        controller.create().start().resume().visible();
        settle();
        return controller;
    }

    /** Runs the main looper's due tasks, then lets its clock move on until the UI is still. */
    public static void settle() {
        for (int i = 0; i < 20; i++) {
            // Twenty steps of 100 ms move the paused looper's clock 2 s in all, running each task
            // as it falls due, including tasks posted by earlier ones.
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** Draws the whole window into a PNG and returns the file. */
    public static File screenshot(MainActivity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        // createBitmap throws on a zero width or height, so the activity must already be visible
        // and laid out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, and the target folder must exist, as it
        // does under a Maven build.
        File file = new File("target", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getAbsoluteFile();
    }

    @Test
    public void start() throws Exception {
        // The qualifier is set before launch so that the activity is created with the landscape
        // configuration.
        if ("land".equals(System.getProperty("orientation"))) RuntimeEnvironment.setQualifiers("land");
        MainActivity activity = launch().get();
        System.out.println("Screenshot: " + screenshot(activity, "start"));
    }
}
