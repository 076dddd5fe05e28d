/*
 * Tracks whether the user has unlocked premium through in-app billing and drives the purchase.
 * attach stores the activity and reads the saved status from shared preferences. setupBilling
 * creates a BillingHelper; when setup succeeds, it registers a receiver for purchase-update
 * broadcasts and queries the inventory. The inventory listener sets premiumUnlocked from the owned
 * SKU and answers any callback left by checkPremiumThen. promptPurchase asks for confirmation and
 * launches the purchase flow; its outcome goes through notifyResult, which disposes the helper and
 * reports 1 for success or 2 for failure. Subclasses supply the SKU, key, product type and upgrade
 * message.
 */
package com.drasator.lib.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.drasator.lib.AppResources;
import com.inapp.billing.iab.util.BillingBroadcastReceiver;
import com.inapp.billing.iab.util.BillingHelper;
import com.inapp.billing.iab.util.BillingResult;
import com.inapp.billing.iab.util.Inventory;
import com.inapp.billing.iab.util.Purchase;

import java.security.SecureRandom;
import java.util.Random;

public abstract class PremiumManager implements BillingBroadcastReceiver.BroadcastListener {

    /**
     * Holds this manager so the setup callback can hand it to the broadcast receiver.
     */
    BillingBroadcastReceiver.BroadcastListener billingListener;
    boolean premiumUnlocked;
    /**
     * Status read from shared preferences by initContext; setupBilling looks at it.
     */
    int premiumStatus;
    Activity activity;
    /**
     * One-shot callback set by checkPremiumThen and cleared by the inventory listener before it
     * runs.
     */
    ResultCallback pendingListener;
    /**
     * Set by BaseActivity.setPremium; receives each notifyResult.
     */
    ResultCallback resultListener;
    boolean operationPending = false;
    Context context;
    BillingHelper billingHelper;
    BillingBroadcastReceiver receiver;
    /**
     * Runs after each inventory query. It does nothing once billingHelper is null, which happens
     * after dispose or notifyResult.
     */
    BillingHelper.QueryInventoryFinishedListener queryListener = new BillingHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            Log.d("TG_BASE_PREMIUM_MODE", "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (billingHelper != null) {
                // Is it a failure?
                if (result.isFailure()) {
                    Log.e("TG_BASE_PREMIUM_MODE", "Failed to query inventory: " + result);
                } else {
                    Log.d("TG_BASE_PREMIUM_MODE", "Query inventory was successful.");

                    // Do we have the premium upgrade?
                    premiumUnlocked = inventory.hasPurchase(getSku());
                    // A match sets the flag and stores status 1; a miss clears the flag but leaves
                    // the stored status as it was.
                    if (premiumUnlocked) {
                        Log.d("TG_BASE_PREMIUM_MODE", "Advanced Mode Enabled: " + result);
                        setPremiumStatus(context, 1);
                    } else {
                        Log.d("TG_BASE_PREMIUM_MODE", "Advanced Mode Disabled: " + result);
                    }
                }
                // A callback stored by checkPremiumThen is handed on once, with 0.
                if (pendingListener != null) {
                    // Clearing the field before the call lets the callback store a new pending
                    // callback without it being wiped afterwards.
                    ResultCallback pending = pendingListener;
                    pendingListener = null;
                    pending.onResult(0);
                }
            }
        }
    };

    /**
     * Stored in the general_pref file under PrefPremium; 0 when nothing was stored.
     */
    public static int getPremiumStatus(Context context) {
        return context.getSharedPreferences("general_pref",
                Context.MODE_PRIVATE).getInt("PrefPremium", 0);
    }

    public static void setPremiumStatus(Context context, int status) {
        SharedPreferences.Editor edit = context.getSharedPreferences(
                "general_pref", Context.MODE_PRIVATE).edit();
        edit.putInt("PrefPremium", status);
        // commit writes synchronously and blocks until the value is saved.
        edit.commit();
    }

    /**
     * Must run before setupBilling, which builds the helper from this activity, and before
     * promptPurchase, which uses the context.
     */
    public PremiumManager attach(Activity activity) {
        this.activity = activity;
        initContext(activity);
        return this;
    }

    @Override
    public void onBroadcastReceived() {
        Log.d("TG_BASE_PREMIUM_MODE", "Received broadcast notification. Querying inventory.");
        try {
            // A query already running makes this throw AsyncInProgressException, which is only
            // logged; no retry is made.
            billingHelper.queryInventoryAsync(queryListener);
        } catch (BillingHelper.AsyncInProgressException e) {
            Log.e("TG_BASE_PREMIUM_MODE", "Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * Disposing the helper means the next promptPurchase goes through setupBilling again. With no
     * result listener, the result is dropped.
     */
    protected void notifyResult(int result) {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (BillingHelper.AsyncInProgressException e) {
                e.printStackTrace();
            }
            operationPending = false;
        }
        billingHelper = null;
        if (resultListener != null)
            resultListener.onResult(result);
    }

    public void setResultListener(ResultCallback resultListener) {
        this.resultListener = resultListener;
    }

    public PremiumManager initContext(Context context) {
        this.context = context;
        this.premiumStatus = getPremiumStatus(context);
        return this;
    }

    protected boolean isPremiumAlwaysOn() {
        return false;
    }

    /**
     * Answers 0 at once for product type 1 or while an operation is pending. Otherwise it stores
     * the callback, and the next finished inventory query answers it.
     */
    public void checkPremiumThen(ResultCallback pendingEvent) {
        if (getProductType() == 1) {
            pendingEvent.onResult(0);
        } else if (operationPending) {
            pendingEvent.onResult(0);
        } else {
            // Only one callback is kept; a second call before the query finishes replaces the
            // first.
            pendingListener = pendingEvent;
        }
    }

    protected abstract int getProductType();

    protected abstract String getUpgradeMessage();

    public boolean isPremium() {
        // isPremiumAlwaysOn lets a subclass force premium regardless of purchases.
        return isPremiumAlwaysOn() ? true : premiumUnlocked;
    }

    protected String getBase64Key() {
        return null;
    }

    protected String getSku() {
        return null;
    }

    public void setupBilling() {
        if (premiumStatus == 1)
            premiumUnlocked = true;
        operationPending = false;
        premiumUnlocked = false;

        // Create the helper, passing it our context and the public key to verify signatures with
        billingHelper = new BillingHelper(activity, getBase64Key());

        // enable debug logging
        billingHelper.enableDebugLogging(true);

        // Pass this to broadcast payload receiver.
        billingListener = this;

        // Setup is asynchronous; on failure it only logs, so a callback stored by checkPremiumThen
        // waits until some later query finishes.
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                Log.d("TG_BASE_PREMIUM_MODE", "IAP Setup finished.");

                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e("TG_BASE_PREMIUM_MODE", "Problem setting up in-app billing: " + result);
                    return;
                }

                // Have we been disposed of in the meantime? If so, quit. Otherwise, go on with the setup process.
                if (billingHelper != null) {
                    // Register for broadcast messages about updated purchases.
                    receiver = new BillingBroadcastReceiver(billingListener);
                    // Reached only while billingHelper is non-null, so a dispose or notifyResult
                    // during setup skips registration; the receiver, registered on the attached
                    // activity, reports through onBroadcastReceived.
                    IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                    getActivity().registerReceiver(receiver, filter);

                    Log.d("TG_BASE_PREMIUM_MODE", "Setup successful. Querying inventory.");
                    try {
                        billingHelper.queryInventoryAsync(queryListener);
                    } catch (BillingHelper.AsyncInProgressException e) {
                        Log.e("TG_BASE_PREMIUM_MODE", "Error querying inventory. Another async operation in progress.");
                    }
                }
            }
        });
    }

    public BillingHelper getBillingHelper() {
        return billingHelper;
    }

    /**
     * Product type 1 opens a store page through an ACTION_VIEW intent instead of using billing.
     */
    public void promptPurchase() {
        if (getProductType() == 1) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://details?id=com.example.android"));
            context.startActivity(intent);
        } else {
            // Without a helper, the retry is stored first and setup started second, so the
            // inventory query that setup triggers calls promptPurchase again, now with a helper,
            // and shows the dialog.
            if (billingHelper == null) {
                checkPremiumThen(new ResultCallback() {
                    @Override
                    public void onResult(int result) {
                        promptPurchase();
                    }
                });
                setupBilling();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(getUpgradeMessage())
                        .setCancelable(false)
                        .setNegativeButton(context.getString(AppResources.Strings.No),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, final int id) {
                                        dialog.cancel();
                                    }
                                })
                        .setPositiveButton(context.getString(AppResources.Strings.Yes),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, final int id) {
                                        // Failure shows an error toast and reports 2; success
                                        // shows a thanks toast, unlocks premium and reports 1.
                                        // Either way, notifyResult disposes the helper.
                                        final BillingHelper.PurchaseFinishedListener purchaseFinishedListener = new BillingHelper.PurchaseFinishedListener() {
                                            @Override
                                            public void onPurchaseFinished(BillingResult result, Purchase purchase) {
                                                if (result.isFailure()) {
                                                    Log.d("TG_BASE_PREMIUM_MODE", "Error purchasing: " + result);
                                                    Toast.makeText(context,
                                                            AppResources.Strings.MsgFeedbackPurchaseError,
                                                            Toast.LENGTH_LONG).show();
                                                    notifyResult(2);
                                                    return;
                                                } else {
                                                    Log.d("TG_BASE_PREMIUM_MODE", "Purchase OK");
                                                    Toast.makeText(context,
                                                            AppResources.Strings.MsgFeedbackPurchaseThankYou,
                                                            Toast.LENGTH_LONG).show();
                                                }
                                                premiumUnlocked = true;
                                                notifyResult(1);
                                            }
                                        };

                                        // A random payload from 0 to 999999 goes with the
                                        // purchase; request code 10001 comes back through
                                        // BaseActivity.onActivityResult to handleActivityResult.
                                        Random ra = new SecureRandom();
                                        int number = ra.nextInt(1000000);
                                        try {
                                            billingHelper.launchPurchaseFlow(activity, getSku(), 10001, purchaseFinishedListener,
                                                    Integer.toString(number));
                                        } catch (IllegalStateException e) {
                                            // Launch failures are only logged, and no result is
                                            // reported.
                                            Log.e("TG_BASE_PREMIUM_MODE","Error launching purchase flow. Illegal State.");
                                        } catch (BillingHelper.AsyncInProgressException e) {
                                            Log.e("TG_BASE_PREMIUM_MODE","Error launching purchase flow. Another async operation in progress.");
                                        }
                                    }
                                });
                AlertDialog okDialog = builder.create();
                okDialog.show();
            }
        }
    }

    /**
     * Returns true only when already premium; otherwise starts the purchase prompt and returns
     * false before any purchase completes.
     */
    public boolean ensurePremium() {
        if (isPremium())
            return true;
        else {
            promptPurchase();
            return false;
        }
    }

    protected Activity getActivity() {
        return activity;
    }

    /**
     * Exceptions from disposing are only printed; the helper is dropped either way, so
     * getBillingHelper returns null afterwards.
     */
    public void dispose() {
        try {
            if (billingHelper != null)
                billingHelper.dispose();
        } catch (BillingHelper.AsyncInProgressException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
        billingHelper = null;
        operationPending = false;
    }
}
