package com.drasator.lib.base;

import java.util.TimerTask;

/** Reaches BaseActivity's ad timer: runs the pending ad at once instead of a minute later, or stops it. */
public final class AdTimerAccess {
    private AdTimerAccess() {
    }

    public static boolean runPendingAd(BaseActivity activity) {
        TimerTask task = activity.adTimerTask;
        if (task == null)
            return false;
        task.cancel();
        task.run();
        return true;
    }

    public static TimerTask pendingTask(BaseActivity activity) {
        return activity.adTimerTask;
    }

    /** True when the ad timer takes no more tasks. */
    public static boolean timerCancelled(BaseActivity activity) {
        try {
            activity.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }

    /** Keeps a test's timers from firing into a later test. */
    public static void stop(BaseActivity activity) {
        if (activity.timer != null)
            activity.timer.cancel();
    }
}
