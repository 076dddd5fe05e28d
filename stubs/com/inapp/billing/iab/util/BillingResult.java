// Stand-in for the outside in-app billing library's result; NOT the real library.
// A response code (OK or ERROR) and a message.
package com.inapp.billing.iab.util;

public class BillingResult {

    static final int OK = 0, ERROR = 1;

    private final int response;
    private final String message;

    BillingResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillingResult: " + message + " (response " + response + ")";
    }
}
