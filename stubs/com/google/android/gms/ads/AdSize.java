// Stand-in for the outside ads library's ad size; NOT the real library. Only the banner size
// (the stand-in AdView always measures as a 320x50 dp banner).
package com.google.android.gms.ads;

public final class AdSize {

    public static final AdSize BANNER = new AdSize();

    private AdSize() {
    }
}
