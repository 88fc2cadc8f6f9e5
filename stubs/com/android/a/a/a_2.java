/*
 * Stand-in for the store's in-app billing service interface (obfuscated "com.android.a.a.a_2"), under
 * the names the app calls. It answers unpaid: no purchases, no prices, and no purchase goes
 * through. Only a test's own call to a_3.reportPurchase makes it report a purchase.
 */
package com.android.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;
import java.util.List;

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

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        /** The binder as the service interface, or null. */
        public static a_2 a(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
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
            bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(purchases));
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            return unavailable();
        }

        @Override
        public Bundle getBuyIntentToReplaceSkus(int apiVersion, String packageName, List<String> oldSkus, String newSku, String type, String developerPayload) {
            return unavailable();
        }

        @Override
        public Bundle a(int apiVersion, String packageName, String type, Bundle skusBundle) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
            return bundle;
        }

        // BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, and no BUY_INTENT
        private static Bundle unavailable() {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }
    }
}
