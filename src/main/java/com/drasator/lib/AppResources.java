/*
 * Republishes resource ids from the app's generated R class under fixed nested names grouped by
 * kind (Anim, Layout, Id, Strings). The com.drasator.lib code can then refer to animations, the
 * ads layout and its views, and ad colours and purchase messages through this one class. Renaming
 * a resource means updating the matching field here.
 */
package com.drasator.lib;

import video.tools.easysubtitles.R;

/**
 * The app's resources as the library classes name them.
 */
public class AppResources {

    public static class Anim {
        public static final int slide_in = R.anim.slide_in;
        public static final int slide_out = R.anim.slide_out;
        public static final int fade_in = R.anim.fade_in;
        public static final int fade_out = R.anim.fade_out;
    }

    public static class Layout {
        public static final int ads = R.layout.ads;
    }

    public static class Id {
        public static final int AdsLayout = R.id.AdsLayout;
        public static final int bAdsClose = R.id.bAdsClose;
    }

    /**
     * The Color entries are string resources, not color resources, so callers read them as text.
     */
    public static class Strings {
        public static final int ColorBackgroundAdsTxt = R.string.ColorBackgroundAdsTxt;
        public static final int ColorTextAds = R.string.ColorTextAds;
        public static final int ColorTextLinkAds = R.string.ColorTextLinkAds;
        public static final int MsgFeedbackPurchaseError = R.string.MsgFeedbackPurchaseError;
        public static final int MsgFeedbackPurchaseThankYou = R.string.MsgFeedbackPurchaseThankYou;
        public static final int No = R.string.No;
        public static final int Yes = R.string.Yes;
    }
}
