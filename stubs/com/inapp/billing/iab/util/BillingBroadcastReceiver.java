// Stand-in for the outside in-app billing library's broadcast receiver; NOT the real library.
// Passes every broadcast it receives (purchases updated) to its listener.
package com.inapp.billing.iab.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BillingBroadcastReceiver extends BroadcastReceiver {

    private final BroadcastListener listener;

    public BillingBroadcastReceiver(BroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        listener.onBroadcastReceived();
    }

    public interface BroadcastListener {
        void onBroadcastReceived();
    }
}
