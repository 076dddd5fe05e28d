/*
 * Hosts fragments and, when given a PremiumManager and an AdFragment, shows ads in a container
 * according to a display mode. onCreate sets the layout, restores a KeyValueStore retained across
 * configuration changes and calls initViews. Once the premium check answers, refreshAdState hides
 * the container for premium, shows the ad in mode 1 or arms a timer in mode 2. In mode 2 one Timer
 * drives a cycle: 60 s after arming, showAd runs; 60 s after the ad reports ready,
 * dismissAdFragment removes it and arms the next 60 s. Pausing cancels the pending task, and
 * resuming arms it again.
 */
package com.drasator.lib.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.drasator.lib.AppResources;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseActivity extends FragmentActivity {

    /**
     * Only setPremium assigns it; refreshAdState and showAd dereference it without checks, so any
     * display mode other than 0 needs it set.
     */
    private PremiumManager premium;
    /**
     * adContainerId must name a FrameLayout, since showAd and refreshAdState cast the view found
     * there to one.
     */
    AdFragment adFragment;
    // ad display mode: 0 = none, 1 = always, 2 = on a timer
    int adContainerId, adDisplayMode = 0;
    Timer timer;
    /**
     * scheduleAdTimer only arms a task when this is null, and each task clears it when it fires.
     */
    TimerTask adTimerTask;
    private KeyValueStore store;

    /**
     * Acts only in mode 2 with no task pending, so onRestart followed by onResume arms one task,
     * not two. The Timer is created on first use.
     */
    private void scheduleAdTimer(int delay) {
        if (adDisplayMode == 2) {
            if (adTimerTask == null) {
                adTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        adTimerTask = null;
                        getHostActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // If showing throws IllegalStateException, such as a fragment
                                // commit after state was saved, the timer is armed again for
                                // another 60000 ms.
                                try {
                                    showAd();
                                } catch (IllegalStateException ignore) {
                                    resetAdTimer();
                                }
                            }
                        });
                    }
                };
                if (timer == null) {
                    timer = new Timer();
                }
                timer.schedule(adTimerTask, delay);
            }
        }
    }

    /**
     * Cancels the pending task and drops its reference so a later reset can schedule again. Does
     * nothing before the first timer exists.
     */
    private void cancelAdTimer() {
        if (timer != null) {
            if (adTimerTask != null)
                adTimerTask.cancel();
            // purge drops cancelled tasks from the queue; the Timer itself stays alive for reuse
            // until onDestroy.
            timer.purge();
            adTimerTask = null;
        }
    }

    /**
     * Removes the ad fragment through FragmentHelper without the slide animation. An
     * IllegalStateException is ignored so the next ad is still scheduled.
     */
    private void dismissAdFragment() {
        if (adFragment != null) {
            try {
                FragmentHelper.removeFragment(this, adFragment, adContainerId, false);
            } catch (IllegalStateException ignore) {
            }
        }
        // Runs even when there is no fragment, so mode 2 keeps cycling.
        resetAdTimer();
    }

    private void resetAdTimer() {
        scheduleAdTimer(60000);
    }

    /**
     * Required method to be implemented that returns
     * the layout resource id to be used
     */
    protected abstract int getLayoutId();

    /**
     * addToBackStack picks slide animations and records the replace on the back stack; otherwise
     * fade animations and no back-stack entry.
     */
    protected void showFragment(Fragment fragment, int containerId, boolean addToBackStack) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (addToBackStack) {
                transaction.setCustomAnimations(AppResources.Anim.slide_in, AppResources.Anim.slide_out,
                        AppResources.Anim.slide_in, AppResources.Anim.slide_out);
                transaction.addToBackStack(null);
            } else
                transaction.setCustomAnimations(AppResources.Anim.fade_in, AppResources.Anim.fade_out,
                        AppResources.Anim.fade_in, AppResources.Anim.fade_out);
            transaction.replace(containerId, fragment).commit();
        }
    }

    /**
     * Like showFragment, but addToBackStack only selects the slide animations and useBackstack
     * decides whether the entry is recorded; useBackstack has no effect with fade.
     */
    protected void showFragmentWithBackStack(Fragment fragment, int containerId, boolean addToBackStack, boolean useBackstack) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (addToBackStack) {
                transaction.setCustomAnimations(AppResources.Anim.slide_in, AppResources.Anim.slide_out,
                        AppResources.Anim.slide_in, AppResources.Anim.slide_out);
                if (useBackstack)
                    transaction.addToBackStack(null);
            } else
                transaction.setCustomAnimations(AppResources.Anim.fade_in, AppResources.Anim.fade_out,
                        AppResources.Anim.fade_in, AppResources.Anim.fade_out);
            transaction.replace(containerId, fragment).commit();
        }
    }

    /**
     * Hook called from onRetainCustomNonConfigurationInstance to write subclass values into the
     * store that onCreate later restores and getStore returns.
     */
    protected void saveState(KeyValueStore store) {
    }

    /**
     * Must come after setPremium, because the fragment receives the manager held now; with a null
     * manager it shows nothing and never calls onReady.
     */
    protected void setAdFragment(AdFragment adFragment, int containerId, int adMode) {
        this.adFragment = adFragment;
        this.adContainerId = containerId;
        this.adDisplayMode = adMode;
        this.adFragment.setPremium(premium);
    }

    public void setPremium(PremiumManager premium) {
        this.premium = premium;
        this.premium.attach(this);
        this.premium.setupBilling();
        // Result 1 means premium was activated; any other result calls onPremiumFailed and cancels
        // the pending ad task.
        this.premium.setResultListener(new ResultCallback() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    onPremiumActivated();
                } else {
                    onPremiumFailed();
                    cancelAdTimer();
                }
            }
        });
    }

    /**
     * Required method to be implemented that initializes the views and
     * optionally loads state (in case of configuration changes)
     */
    protected abstract void initViews();

    /**
     * Removes the given Fragment, with slide-in slide-out
     * animations followed by popping the back stack, or with fade animations
     *
     * @param useAnimation (slide-in slide-out transition or fade)
     */
    protected void removeFragment(Fragment fragment, int containerId, boolean useAnimation) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (useAnimation) {
                transaction.setCustomAnimations(AppResources.Anim.slide_in, AppResources.Anim.slide_out,
                        AppResources.Anim.slide_in, AppResources.Anim.slide_out);
                transaction.remove(fragment).commit();
                // The pop runs in addition to the removal, so the top back-stack entry is undone
                // as well.
                getSupportFragmentManager().popBackStack();
            } else {
                transaction.setCustomAnimations(AppResources.Anim.fade_in, AppResources.Anim.fade_out,
                        AppResources.Anim.fade_in, AppResources.Anim.fade_out);
                transaction.remove(fragment).commit();
            }
        }
    }

    /**
     * Removes the given Fragment, with slide-in slide-out
     * animations (popping the back stack when useBackstack is set), or with fade animations
     *
     * @param useAnimation (slide-in slide-out transition or fade)
     */
    protected void removeFragmentWithBackStack(Fragment fragment, int containerId, boolean useAnimation, boolean useBackstack) {
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            if (useAnimation) {
                transaction.setCustomAnimations(AppResources.Anim.slide_in, AppResources.Anim.slide_out,
                        AppResources.Anim.slide_in, AppResources.Anim.slide_out);
                transaction.remove(fragment).commit();
                if (useBackstack)
                    getSupportFragmentManager().popBackStack();
            } else {
                transaction.setCustomAnimations(AppResources.Anim.fade_in, AppResources.Anim.fade_out,
                        AppResources.Anim.fade_in, AppResources.Anim.fade_out);
                transaction.remove(fragment).commit();
            }
        }
    }

    protected void onPremiumFailed() {
    }

    protected void onPremiumActivated() {
    }

    public FragmentActivity getHostActivity() {
        return this;
    }

    /**
     * Mode 0 stops here. A premium user gets the container hidden; otherwise mode 1 shows the ad
     * at once if the fragment agrees, and mode 2 arms a 60000 ms timer.
     */
    protected void refreshAdState() {
        if (adDisplayMode == 0)
            return;
        if (premium.isPremium()) {
            ((FrameLayout) findViewById(adContainerId)).setVisibility(View.GONE);
        } else {
            if (adDisplayMode == 1) {
                if (adFragment.shouldShowAds(this)) {
                    showAd();
                }
            } else if (adDisplayMode == 2) {
                scheduleAdTimer(60000);
            }
        }
    }

    protected void showAd() {
        // A null fragment, as left after onClose, also only hides the container.
        if (premium.isPremium() || adFragment == null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((FrameLayout) findViewById(adContainerId)).setVisibility(View.GONE);
                }
            });
        } else {
            ((FrameLayout) findViewById(adContainerId)).setVisibility(View.VISIBLE);
            adFragment.setListener(new AdFragment.AdCallback() {
                @Override
                public void onClose() {
                    // Clearing adFragment makes later showAd calls hide the container instead of
                    // showing an ad.
                    removeFragment(adFragment, adContainerId, false);
                    adFragment = null;
                }

                @Override
                public void onReady() {
                    // In mode 2 the ad is dismissed 60000 ms after it reports ready, and
                    // dismissAdFragment then arms the next showing, giving a cycle of about two
                    // minutes plus load time.
                    if (adDisplayMode == 2) {
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                adTimerTask = null;
                                getHostActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            dismissAdFragment();
                                        } catch (IllegalStateException ignore) {
                                        }
                                    }
                                });
                            }
                        };
                        // Storing the task here lets cancelAdTimer cancel the dismissal during a
                        // pause.
                        adTimerTask = task;
                        if (timer == null) {
                            timer = new Timer();
                        }
                        timer.schedule(task, 60000L);
                    }
                }
            });
            showFragment(adFragment, adContainerId, false);
        }
    }

    public KeyValueStore getStore() {
        return store;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        try {
            // Results go to the billing helper first, which receives the purchase flow started in
            // PremiumManager; super is only called when a helper exists and declines the result.
            if (premium != null && premium.getBillingHelper() != null) {
                if (!premium.getBillingHelper().handleActivityResult(requestCode, resultCode, data)) {
                    // not handled by the billing helper, so pass it on
                    super.onActivityResult(requestCode, resultCode, data);
                }
            }
        } catch (IllegalStateException ignore) {
            Log.e("TG_BASE_ACTIVITY", "IAP Object Failure");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getLayoutId());

        // A retained store comes back only across a configuration change; its saved Timer is
        // purged, while the timer field starts null and a new Timer is made when needed.
        Object object = getLastCustomNonConfigurationInstance();
        if (object != null) {
            Log.d("TG_BASE_ACTIVITY", "Restore previous state");
            store = (KeyValueStore) object;
            if (store.getEntry("SAV_ADS_TSK") != null && store.getEntry("SAV_ADS_TSK").getValue() != null)
                ((Timer) store.getEntry("SAV_ADS_TSK").getValue()).purge();
        } else {
            store = new KeyValueStore();
        }

        // initViews runs before the premium check, so premium is non-null here only if initViews
        // or earlier code called setPremium.
        initViews();
        if (premium != null) {
            premium.checkPremiumThen(new ResultCallback() {
                @Override
                public void onResult(int result) {
                    refreshAdState();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (premium != null) {
            premium.dispose();
        }
        cancelAdTimer();
        // The timer's thread ends with the activity.
        if (timer != null)
            timer.cancel();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The ad task stops while paused; onResume arms it again in mode 2.
        cancelAdTimer();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        resetAdTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        resetAdTimer();
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // A fresh store each time: saveState adds subclass values, and the current Timer goes in
        // under SAV_ADS_TSK for onCreate to purge.
        final KeyValueStore store = new KeyValueStore();
        saveState(store);
        store.put("SAV_ADS_TSK", timer);
        return store;
    }
}
