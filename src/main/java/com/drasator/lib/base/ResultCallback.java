package com.drasator.lib.base;

/**
 * Receives a result code from PremiumManager: 1 purchased, 2 purchase failed, 0 from checkPremiumThen.
 */
public interface ResultCallback {
    void onResult(int result);
}
