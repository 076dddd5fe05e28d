// Stand-in for the outside in-app billing library's helper; NOT the real library.
// It answers "unpaid", synchronously: setup succeeds, an inventory query holds no purchase, every
// purchase flow fails (failure result, null purchase), handleActivityResult returns false.
// For tests only: Inventory.setTestPurchase(sku) makes later inventory queries hold that SKU
// (Inventory.clearTestPurchase() undoes it); a purchase flow still fails. Main code never calls it.
package com.inapp.billing.iab.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BillingHelper {

    private boolean debugLogging;

    public BillingHelper(Context context, String base64Key) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(SetupFinishedListener listener) {
        log("setup");
        listener.onSetupFinished(new BillingResult(BillingResult.OK, "Setup successful (stand-in)"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) throws AsyncInProgressException {
        log("query inventory");
        listener.onQueryInventoryFinished(new BillingResult(BillingResult.OK, "Inventory (stand-in)"),
                new Inventory());
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   PurchaseFinishedListener listener, String payload) throws AsyncInProgressException {
        log("purchase " + sku);
        listener.onPurchaseFinished(new BillingResult(BillingResult.ERROR,
                "Billing unavailable (stand-in)"), null);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws AsyncInProgressException {
    }

    private void log(String message) {
        if (debugLogging)
            Log.d("BillingHelper", message);
    }

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(BillingResult result, Inventory inventory);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public static class AsyncInProgressException extends Exception {
        public AsyncInProgressException(String message) {
            super(message);
        }
    }
}
