/*
 * Opens the tariff page (mode 1) and the questions page (mode 2) from tab 5 and checks their
 * content, their closing, and the tiers that purchases unlock. Purchases are reported or cleared
 * through a_2.a_3. Each test starts with Ui.freshStart, and a purchase reported before it changes
 * layoutMode and the logo. After each test, unpaid clears purchases and sets layoutMode back to 0,
 * so a bought tier does not carry into the next test. The page view is looked up as
 * R.id.tariffsLayout on the main activity.
 */
package com.tormezo.astrology.Interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.android.a.a.a_2;
import com.tormezo.astrology.AppGlobals;
import com.tormezo.astrology.AppStart;
import com.tormezo.astrology.R;
import com.tormezo.astrology.charts.ChartSettings;
import com.tormezo.astrology.charts.TariffPage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

/** The tariff page, the info page, and tiers bought through the billing service. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TariffTest {

    @After
    public void unpaid() {
        a_2.a_3.clearPurchases();
        AppGlobals.layoutMode = 0;
    }

    View page() {
        return AppGlobals.mainActivity.findViewById(R.id.tariffsLayout);
    }

    void openSetting(String name) {
        FlowLayout panel = Ui.openTab(5);
        Ui.click(Ui.text(panel, name));
    }

    @Test
    public void tariffPageShowsTheTiersAndTableAndBuyingUnlocksNothing() throws Exception {
        Ui.freshStart();
        openSetting("Tariff");
        // The page must be showing and also visible inside bigScroll.
        assertTrue(TariffPage.isShowing && AppGlobals.bigScroll.isShown());
        assertNotNull(Ui.text(page(), "You are on the free tariff"));
        for (String tier : new String[]{"Student", "Astrologer", "Master"}) assertNotNull(Ui.text(page(), "Go to the tariff \"" + tier));
        assertNotNull(Ui.text(page(), "Comparison table"));
        assertNotNull(Ui.text(page(), "Chiron"));

        assertNotNull(Ui.text(page(), "(95\u00a0\u20bd)/month"));      // the store's prices
        assertNotNull(Ui.text(page(), "995"));

        // A click on a tier sends an IntentSender request with code 1234 and starts an activity in
        // the store's package with the tier's sku. Since no result comes back, layoutMode stays 0
        // and the page stays open.
        Ui.click(Ui.text(page(), "Go to the tariff \"Student"));   // the store's screen, which nobody answers
        ShadowActivity.IntentSenderRequest request = Shadows.shadowOf(AppGlobals.mainActivity).getLastIntentSenderRequest();
        assertEquals(1234, request.requestCode);
        Intent screen = Shadows.shadowOf(AppGlobals.mainActivity).getNextStartedActivity();
        assertEquals("com.android.vending", screen.getPackage());
        assertEquals("1.1.1.30.0.0.170.ey2drr1e.ambx76vg", screen.getStringExtra("sku"));
        assertEquals(0, AppGlobals.layoutMode);
        assertTrue(TariffPage.isShowing);
        // A back press closes the page once it has been settled.
        AppGlobals.mainActivity.onBackPressed();
        AppStart.settle();
        assertFalse(TariffPage.isShowing);
    }

    @Test
    public void theTariffPageIsBuiltAgainWhenTheAppIsReopened() {
        Ui.freshStart();
        openSetting("Tariff");
        for (int i = 0; i < 3; i++) {                    // the page, the tab, then the exit question
            AppGlobals.mainActivity.onBackPressed();
            AppStart.settle();
        }
        Ui.answer(AlertDialog.BUTTON_POSITIVE);          // exit: yes
        assertTrue(AppGlobals.mainActivity.isFinishing());

        // The restart after finishing must build the page again, so its header text is checked a
        // second time.
        Ui.freshStart();
        openSetting("Tariff");
        assertNotNull(Ui.text(page(), "You are on the free tariff"));
    }

    @Test
    public void infoPageShowsItsTextsAndClosesWithItsBackButton() {
        Ui.freshStart();
        openSetting("Questions and wishes");
        assertTrue(TariffPage.isShowing && TariffPage.mode == 2);
        assertNotNull(Ui.text(page(), "The wheel shows the signs"));
        // The page's own back button is found by its label, as shown.
        Ui.click(Ui.text(page(), "Назад"));
        assertFalse(TariffPage.isShowing);
    }

    @Test
    public void aPurchaseTheStoreReportsOpensItsTier() {
        // The reported purchase has purchaseState 0 and the same productId as the sku requested by
        // the "Student" button. It is in place before the start, so the start reads it.
        a_2.a_3.reportPurchase("{\"packageName\":\"com.tormezo.astrology\",\"productId\":\"1.1.1.30.0.0.170.ey2drr1e.ambx76vg\","
                + "\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"t\"}");
        Ui.freshStart();
        assertEquals(1, AppGlobals.layoutMode);
        // The bought tier switches layoutMode to 1 and the menu button to the logo_2 drawable.
        assertEquals(R.drawable.logo_2, Shadows.shadowOf(AppGlobals.mainMenu.menuButton.getDrawable()).getCreatedFromResId());
        FlowLayout panel = Ui.openTab(4);
        Ui.click(Ui.text(panel, "Planets"));
        // The current value is read first because the click toggles it. With the tier bought, the
        // click toggles at once and no tariff dialog appears.
        boolean chiron = ChartSettings.planetVisible[0][13];
        Ui.click(Ui.tagged(panel, "13:planets"));      // Chiron, tier 1
        assertNull(Ui.dialog());
        assertEquals(!chiron, ChartSettings.planetVisible[0][13]);
    }
}
