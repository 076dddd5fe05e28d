/*
 * Static fragment-transaction helpers that take the activity or FragmentManager as a parameter and
 * make the same animation choices as BaseActivity: slide animations go with back-stack handling,
 * fade animations without.
 */
package com.drasator.lib.base;

import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.drasator.lib.AppResources;

public class FragmentHelper {

    /**
     * Used by BaseActivity.dismissAdFragment with useAnimation false. With animation, the removal
     * is followed by popBackStack, undoing the top back-stack entry too; a null fragment does
     * nothing.
     */
    public static void removeFragment(FragmentActivity activity, Fragment fragment, int containerId, boolean useAnimation) {
        if (fragment != null) {
            FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
            if (useAnimation) {
                transaction.setCustomAnimations(AppResources.Anim.slide_in, AppResources.Anim.slide_out,
                        AppResources.Anim.slide_in, AppResources.Anim.slide_out);
                transaction.remove(fragment).commit();
                activity.getSupportFragmentManager().popBackStack();
            } else {
                transaction.setCustomAnimations(AppResources.Anim.fade_in, AppResources.Anim.fade_out,
                        AppResources.Anim.fade_in, AppResources.Anim.fade_out);
                transaction.remove(fragment).commit();
            }
        }
    }

    /**
     * Every dialog shown here uses the same tag, so a lookup by tag cannot tell them apart.
     */
    public static void showDialog(FragmentActivity activity, DialogFragment dialog) {
        dialog.show(activity.getSupportFragmentManager(), "fragment_edit_name");
    }

    /**
     * Same as BaseActivity.showFragment but works on any FragmentManager passed in; a null
     * fragment does nothing.
     */
    public static void showFragmentFromManager(FragmentManager supportFragmentManager, Fragment fragment, int containerId, boolean addToBackStack) {
        if (fragment != null) {
            FragmentTransaction transaction = supportFragmentManager.beginTransaction();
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
}
