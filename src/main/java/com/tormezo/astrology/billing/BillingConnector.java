/*
 * Keeps one static handle to the bound billing service: the connection callback sets it on connect
 * and resets it to null on disconnect, so it is null before binding.
 */
package com.tormezo.astrology.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class BillingConnector {
    public static com.android.a.a.a_2 billingService;

    public static ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            billingService = com.android.a.a.a_2.a_3.a(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            billingService = null;
        }
    };

}
