// Stand-in for the outside in-app billing library's inventory; NOT the real library.
// Holds no purchase, unless a test called setTestPurchase(sku) before the query that made it.
// setTestPurchase / clearTestPurchase exist for tests only; main code never calls them.
package com.inapp.billing.iab.util;

public class Inventory {

    private static String testPurchaseSku;

    private final String purchasedSku = testPurchaseSku;

    Inventory() {
    }

    public boolean hasPurchase(String sku) {
        return purchasedSku != null && purchasedSku.equals(sku);
    }

    /** Tests only: later inventory queries hold this SKU. */
    public static void setTestPurchase(String sku) {
        testPurchaseSku = sku;
    }

    /** Tests only: later inventory queries hold no purchase again. */
    public static void clearTestPurchase() {
        testPurchaseSku = null;
    }
}
