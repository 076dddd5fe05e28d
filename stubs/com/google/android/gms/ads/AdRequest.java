// Stand-in for the outside ads library's ad request; NOT the real library.
// The builder takes extras and keywords; the stand-in AdView fetches nothing, so none are kept.
package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public Builder addNetworkExtras(AdMobExtras extras) {
            return this;
        }

        public Builder addKeyword(String keyword) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
