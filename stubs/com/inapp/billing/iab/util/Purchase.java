// Stand-in for the outside in-app billing library's purchase; NOT the real library.
// The stand-in BillingHelper never completes a purchase, so none is ever made.
package com.inapp.billing.iab.util;

public class Purchase {

    private Purchase() {
    }
}
