/*
 * Asks the bound billing service for details of the given product ids and turns each returned JSON
 * entry into a PurchaseItem. It depends on BillingConnector having connected first, and lets
 * RemoteException and JSONException pass up to the caller.
 */
package com.tormezo.astrology.billing;

import android.os.Bundle;
import android.os.RemoteException;

import com.tormezo.astrology.AppGlobals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetailsFetcher {
    public static List<PurchaseItem> getSkuDetails(String type, String... productIds) throws RemoteException, JSONException {
        ArrayList<String> productIdList = new ArrayList<String>(Arrays.asList(productIds));

        // Prepare ITEM_ID_LIST bundle
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", productIdList);

        // Reads the static handle set by BillingConnector, which stays null until the service
        // connects; type is passed through unchanged.
        Bundle skuDetails = BillingConnector.billingService.a(3, AppGlobals.appContext.getPackageName(), type, querySkus);

        // Get All available IAP sku details
        ArrayList<String> skuDetailJsonList = skuDetails.getStringArrayList("DETAILS_LIST");

        List<PurchaseItem> purchaseList = new ArrayList<>();
        // Entries are parsed one by one; a missing field makes getString throw JSONException, and
        // the call then returns no partial list.
        for (String skuDetailJson : skuDetailJsonList) {
            JSONObject jsonItem = new JSONObject(skuDetailJson);

            PurchaseItem purchaseItem = new PurchaseItem();
            purchaseItem.productId = jsonItem.getString("productId");
            purchaseItem.title = jsonItem.getString("title");
            purchaseItem.description = jsonItem.getString("description");
            purchaseItem.price = jsonItem.getString("price");
            // Only the exact type "subs" marks a subscription; any other value gives false.
            purchaseItem.isSubscription = jsonItem.getString("type").equals("subs");
            // Parsed as an int, so "1990000" gives 1990000 micros, one millionth of the currency
            // unit each.
            purchaseItem.priceAmountMicros = Integer.parseInt(jsonItem.getString("price_amount_micros"));
            purchaseItem.priceCurrencyCode = jsonItem.getString("price_currency_code");


            purchaseList.add(purchaseItem);
        }
        return purchaseList;
    }
}
