/*
 * Stand-in for the store's in-app billing service interface (obfuscated "com.android.a.a.a_2"), under
 * the names the app calls. It answers unpaid: it lists the details of the products in its catalogue
 * (catalogue.tsv beside this file) and hands out the store's purchase screen, which nothing here
 * answers, so no purchase goes through. Only a test's own call to a_3.reportPurchase makes it
 * report a purchase.
 */
package com.android.a.a;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface a_2 extends IInterface {

    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) throws RemoteException;

    /** The SKU details of the ITEM_ID_LIST in skusBundle. */
    Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    /** The service side, bound through the app's own bindService call. */
    class a_3 extends Binder implements a_2 {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        private static final ArrayList<String> purchases = new ArrayList<>();
        /** productId -> type, amount, currency code, currency sign, title, description */
        private final Map<String, String[]> catalogue = new HashMap<>();
        private final Context context;

        public a_3(Context context) {
            this.context = context;
            attachInterface(this, DESCRIPTOR);
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    a_3.class.getResourceAsStream("catalogue.tsv"), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    if (line.isEmpty() || line.startsWith("#")) continue;
                    String[] fields = line.split("\t");
                    catalogue.put(fields[0], Arrays.copyOfRange(fields, 1, fields.length));
                }
            } catch (IOException e) {
                throw new IllegalStateException("billing catalogue", e);
            }
        }

        /** The binder as the service interface, or null. */
        public static a_2 a(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            // A binder from another process has no local interface, so this stub gives null, while
            // the generated AIDL Stub.asInterface wraps such a binder in a proxy.
            return local instanceof a_2 ? (a_2) local : null;
        }

        /** For tests only: makes getPurchases report this purchase (INAPP_PURCHASE_DATA json). */
        public static void reportPurchase(String purchaseJson) {
            purchases.add(purchaseJson);
        }

        public static void clearPurchases() {
            purchases.clear();
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            // Unlike the store service, this ignores type and continuationToken and returns
            // neither the item nor the signature list. Every reported purchase is listed for any
            // type.
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return buyIntent(sku, type, developerPayload);
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return buyIntent(newSku, type, developerPayload);
        }

        /** The catalogue's products among ITEM_ID_LIST that are of this type, as JSON. */
        @Override
        public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException {
            ArrayList<String> details = new ArrayList<>();
            try {
                for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                    String[] item = product(sku, type);
                    if (item == null) continue;
                    details.add(new JSONObject()
                            .put("productId", sku)
                            .put("type", item[0])
                            .put("price", item[1] + "\u00a0" + item[3])
                            .put("price_amount_micros", Math.round(Double.parseDouble(item[1]) * 1000000))
                            .put("price_currency_code", item[2])
                            .put("title", item[4])
                            .put("description", item[5])
                            .toString());
                }
            } catch (JSONException e) {
                throw new RemoteException(e.getMessage());
            }
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", details);
            return bundle;
        }

        /** The catalogue's fields for this product, or null when it holds no such product of this type. */
        private String[] product(String sku, String type) {
            String[] item = catalogue.get(sku);
            return item != null && item[0].equals(type) ? item : null;
        }

        /**
         * The store's purchase screen for a product it holds (BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE
         * otherwise). That screen is an activity of the store's package, which is not installed
         * here, so nothing answers it and no purchase is made.
         */
        private Bundle buyIntent(String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            if (product(sku, type) == null) {
                bundle.putInt("RESPONSE_CODE", 4);
                return bundle;
            }
            Intent screen = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending")
                    .putExtra("sku", sku).putExtra("type", type).putExtra("developerPayload", developerPayload);
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return bundle;
        }
    }
}
