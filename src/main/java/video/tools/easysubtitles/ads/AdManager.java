/*
 * Configures the app's banner ad for AdFragment by supplying its ad unit id and keyword. It adds
 * an enabled flag that, when false, rules out ads before the base class check is consulted.
 */
package video.tools.easysubtitles.ads;

import android.app.Activity;
import android.util.Log;

import com.drasator.lib.base.AdFragment;

/**
 * The app's banner: its ad unit and keyword. Disabled, it shows no ads.
 */
public class AdManager extends AdFragment {

	boolean enabled = true;

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean shouldShowAds(Activity activity) {
		return enabled && super.shouldShowAds(activity);
	}

	@Override
	protected String getAdUnitId() {
		return "easysubtitles-editor-banner";
	}

	@Override
	protected String getKeyword() {
		return "subtitles";
	}

	@Override
	protected void onAdViewReady() {
		Log.d("ES_ADS", "Ad view ready");
	}
}
