// Stand-in for the outside ads library's AdMob extras; NOT the real library.
// Only keeps the Bundle (colour settings) it is given.
package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

public final class AdMobExtras {

    private final Bundle extras;

    public AdMobExtras(Bundle extras) {
        this.extras = extras;
    }
}
