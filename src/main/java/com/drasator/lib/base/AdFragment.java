/*
 * Shows a banner ad with a close button in an inflated layout and reports through an AdCallback
 * when the ad is ready and when it should close. onCreateView inflates the layout only for a
 * non-premium user. onActivityCreated then either asks the host to close at once, or builds the
 * AdView, styles it from color resources, inserts it and loads it. Subclasses supply the ad unit
 * id and keyword. setPremium and setListener must be called before the view is created, since both
 * lifecycle methods read them.
 */
package com.drasator.lib.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.drasator.lib.AppResources;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.admob.AdMobExtras;

public abstract class AdFragment extends Fragment {

    /**
     * Called without a null check on the close paths, so it must be set whenever premium is set.
     */
    AdCallback listener;
    PremiumManager premium;
    AdView adView;
    /**
     * When closeAllowed is false, the close button asks a non-premium user to buy premium instead
     * of closing.
     */
    boolean adLoaded = false, closeAllowed = false;
    // milliseconds before the close button is shown
    int closeButtonDelay = 10000;

    public AdFragment setListener(AdCallback adClosedListener) {
        this.listener = adClosedListener;
        return this;
    }

    public AdFragment setPremium(PremiumManager manager) {
        this.premium = manager;
        return this;
    }

    public AdFragment setCloseAllowed(boolean allow) {
        this.closeAllowed = allow;
        return this;
    }

    protected abstract String getAdUnitId();

    /**
     * Default answer: ads show when there is no manager or the user is not premium;
     * onActivityCreated asks this before building anything.
     */
    public boolean shouldShowAds(Activity activity) {
        return premium == null || !premium.isPremium();
    }

    protected abstract String getKeyword();

    protected int getLayoutId() {
        return AppResources.Layout.ads;
    }

    protected abstract void onAdViewReady();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (premium != null) {
            if (!shouldShowAds(getActivity())) {
                // With the default shouldShowAds this is the premium case, where onCreateView
                // returned no view, so only the host is told to close.
                listener.onClose();
            } else {
                ((ImageButton) getView().findViewById(AppResources.Id.bAdsClose)).setVisibility(View.GONE);
                ((ImageButton) getView().findViewById(AppResources.Id.bAdsClose)).setOnClickListener(new View.OnClickListener() {
                    // Closes when closing is allowed or the user is premium; otherwise it starts
                    // the purchase prompt through ensurePremium and the ad stays.
                    @Override
                    public void onClick(View v) {
                        if (closeAllowed)
                            listener.onClose();
                        else if (!premium.isPremium())
                            premium.ensurePremium();
                        else
                            listener.onClose();
                    }
                });

                // The AdView is built in code as a BANNER and added at index 0, ahead of the
                // layout's other children.
                adView = new AdView(getActivity());
                adView.setAdUnitId(getAdUnitId());
                adView.setAdSize(AdSize.BANNER);

                // Background, top and border share one color resource, and link and URL share
                // another; the bundle reaches the request as AdMob network extras.
                Bundle colors = new Bundle();
                colors.putString("color_bg", getString(AppResources.Strings.ColorBackgroundAdsTxt));
                colors.putString("color_bg_top", getString(AppResources.Strings.ColorBackgroundAdsTxt));
                colors.putString("color_border", getString(AppResources.Strings.ColorBackgroundAdsTxt));
                colors.putString("color_link", getString(AppResources.Strings.ColorTextLinkAds));
                colors.putString("color_text", getString(AppResources.Strings.ColorTextAds));
                colors.putString("color_url", getString(AppResources.Strings.ColorTextLinkAds));
                AdMobExtras extras = new AdMobExtras(colors);
                LinearLayout layout = (LinearLayout) getView().findViewById(AppResources.Id.AdsLayout);
                layout.addView(adView, 0);

                // Create an ad request with the keyword for this ad.
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtras(extras)
                        .addKeyword(getKeyword()).build();

                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        // Nothing is reported if no listener is set or the view is already
                        // destroyed.
                        if (listener != null && getView() != null) {
                            // The close button hidden above appears closeButtonDelay ms after
                            // load, 10000 ms or 10 s by default; the runnable checks getView()
                            // again because the view may be gone by then.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    if (getView() != null)
                                        ((ImageButton) getView().findViewById(AppResources.Id.bAdsClose)).setVisibility(View.VISIBLE);
                                }
                            }, closeButtonDelay);
                            listener.onReady();
                        }
                    }
                });
                adView.loadAd(adRequest);
                adView.refreshDrawableState();
                onAdViewReady();
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns null for a missing manager or a premium user, so the fragment then has no view.
        if (premium != null && !premium.isPremium()) {
            // Inflate the layout for this fragment
            ViewGroup layout = (ViewGroup) inflater.inflate(getLayoutId(), null);
            return layout;
        }
        return null;
    }

    @Override
    public void onDestroy() {
        if (adView != null)
            adView.destroy();
        super.onDestroy();
    }

    public interface AdCallback {
        public void onReady();

        public void onClose();
    }
}
