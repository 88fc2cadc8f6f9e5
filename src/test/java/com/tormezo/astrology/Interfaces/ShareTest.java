/*
 * Renders the five images that tab 6 offers, then checks the preview popup, saving to storage,
 * inserting into the gallery and sharing. Native graphics mode is used so the bitmaps have a real
 * size. Each test launches the app, dismisses the news and opens tab 6. The helper pick clicks an
 * item, checks that the write-storage permission was asked for, and hands the answer to the
 * activity. Preview state lives in ButtonFactory's static fields, and the popup's buttons are
 * found by the negative tags -1 to -4 in popupPanel.
 */
package com.tormezo.astrology.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.tormezo.astrology.AppStart;
import com.tormezo.astrology.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Tab 6 renders the chart images, previews them, saves and shares them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareTest {
    MainActivity activity;
    FlowLayout panel;

    @Before
    public void start() {
        AppStart.launch();
        Ui.dismissNews();
        activity = com.tormezo.astrology.AppGlobals.mainActivity;
        panel = Ui.openTab(6);
    }

    /** Picks an item and answers the storage permission request. */
    void pick(int item, boolean allow) {
        Ui.click(Ui.tagged(panel, item));
        // Only the first permission asked for is checked.
        String[] asked = Shadows.shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
        // The grant must happen through the application shadow so that later permission checks
        // pass. A denial leaves the permission ungranted.
        if (allow) Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // The activity's callback is called directly with request code 101. In the result array, 0
        // is PERMISSION_GRANTED and -1 is PERMISSION_DENIED.
        activity.onRequestPermissionsResult(101, asked, new int[]{allow ? 0 : -1});
        // This lets posted work, such as the rendering, finish before the asserts run.
        AppStart.settle();
    }

    @Test
    public void eachImageIsRenderedSavedSharedOrCancelled() throws Exception {
        for (String label : new String[]{"Both charts", "Wheel", "Wheel, first chart", "Wheel, second chart", "Table"})
            assertNotNull(label, Ui.text(panel, label));
        for (int item = 0; item <= 4; item++) {
            pick(item, true);
            // The item index is the assertion message, so a failed render names its item.
            assertTrue("preview of " + item, ButtonFactory.popupShown && ButtonFactory.previewBitmap.getWidth() > 0);
            Ui.click(Ui.tagged(ButtonFactory.popupPanel, -1));    // cancel
            assertFalse(ButtonFactory.popupShown);
        }

        pick(1, true);
        Ui.click(Ui.tagged(ButtonFactory.popupPanel, -3));        // save to storage
        // The toast's second line holds the path of the saved file, which must exist and be
        // non-empty.
        String saved = ShadowToast.getTextOfLatestToast().toString().split("\n")[1];
        assertTrue(new File(saved).length() > 0);
        // Saved names carry a counter. The first save ends in _1.jpg and the next in _2.jpg.
        assertTrue(saved.endsWith("_1.jpg"));
        Ui.click(Ui.tagged(ButtonFactory.popupPanel, -3));
        assertTrue(ShadowToast.getTextOfLatestToast().toString().endsWith("_2.jpg"));

        Ui.click(Ui.tagged(ButtonFactory.popupPanel, -2));        // gallery
        // A gallery save inserts into the external images table of MediaStore, and the toast then
        // gives a content URI instead of a file path.
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                Shadows.shadowOf(activity.getContentResolver()).getInsertStatements().get(0).getUri());
        assertTrue(ShadowToast.getTextOfLatestToast().toString().split("\n")[1].startsWith("content://media/"));

        Ui.click(Ui.tagged(ButtonFactory.popupPanel, -4));        // share
        Intent chooser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent, which carries the image as a JPEG stream behind a
        // content URI rather than a file path.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
    }

    @Test
    public void deniedPermissionShowsTheMessage() {
        android.graphics.Bitmap before = ButtonFactory.previewBitmap;
        pick(1, false);
        // Reference equality shows that no new bitmap was rendered when the permission was denied.
        assertTrue("no new preview", ButtonFactory.previewBitmap == before);
        assertEquals("Saving images needs the storage permission.", ShadowToast.getTextOfLatestToast());
    }
}
