/*
 * Dialog fragment that shows a local HTML page about premium features, with buttons to buy or
 * close. Ads are loaded once, after the page finishes loading, into the ads frame, and only when
 * AdManager says they should show for this activity. setPremiumListener should be called before
 * showing, because the purchase button and AdManager both use the AdvancedOperations it stores.
 */
package video.tools.easysubtitles.dialogs;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.drasator.lib.base.AdFragment;
import com.drasator.lib.base.FragmentHelper;

import video.tools.easysubtitles.R;
import video.tools.easysubtitles.ads.AdManager;
import video.tools.easysubtitles.helpers.AdvancedOperations;

public class PremiumFragment extends DialogFragment {
    AdvancedOperations advancedOperations;
    AdManager adManager;

    /**
     * Returns this so the setter can be chained onto construction.
     */
    public PremiumFragment setPremiumListener(AdvancedOperations advancedOperations){
        this.advancedOperations = advancedOperations;
        return this;
    }

    public void loadAds() {
        adManager = new AdManager();
        adManager.setCloseAllowed(false);
        adManager.setPremium(advancedOperations);

        adManager.setListener(new AdFragment.AdCallback() {
            @Override
            public void onReady() {

            }

            @Override
            public void onClose() {

            }
        });


        // The ad fragment is added to the child fragment manager only when shouldShowAds allows
        // it; otherwise the frame stays empty.
        if (adManager.shouldShowAds(getActivity()))
            FragmentHelper.showFragmentFromManager(getChildFragmentManager(), adManager, R.id.ads_frame, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.premium_intro, container);
        getDialog().setTitle(getString(R.string.PremiumAbout));

        WebView wv = (WebView)view.findViewById(R.id.webview);
        Button bPremiumGo = (Button)view.findViewById(R.id.bPremiumGo);
        bPremiumGo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the purchase button does nothing.
                if(advancedOperations != null){
                    advancedOperations.promptPurchase();
                }
            }
        });

        Button bPremiumCancel = (Button)view.findViewById(R.id.bPremiumCancel);
        bPremiumCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getDialog().dismiss();
            }
        });

        wv.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // The null check limits ad loading to the first finished page load, even if
                // onPageFinished fires again.
                if(adManager == null)
                    loadAds();
            }
        });
        // The asset folder comes from the help_path string resource, and the page file name is
        // fixed.
        wv.loadUrl("file:///android_asset/" + getActivity().getString(R.string.help_path) + "/premium_intro.html");

        return  view;
    }
}
