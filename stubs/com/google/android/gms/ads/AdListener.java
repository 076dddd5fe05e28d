// Stand-in for the outside ads library's ad listener; NOT the real library.
// The stand-in AdView calls onAdLoaded from loadAd.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }
}
