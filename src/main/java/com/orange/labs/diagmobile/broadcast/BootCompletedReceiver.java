/*
 * Forwards the boot-completed broadcast to the Controller singleton. Static helpers keep one NoSIM
 * step string in the default shared preferences, where it outlives the reboot until it is cleared.
 */
package com.orange.labs.diagmobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.utils.Log;

/**
 * Receives the end of a system reboot, and keeps the NoSIM cross check step that asked for it.
 */
public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = "DGM_BootCompletedReceiver";

    private static final String KEY_NO_SIM_CROSS_CHECK_STEP = "no_sim_cross_check_step";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i(TAG, "onReceive(...) : " + intent.getAction());
        // Other actions are only logged, and calling equals on the constant keeps a null action
        // from throwing.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            Controller.getInstance(context).manageBootCompletedOnReceive();
        }
    }

    public static void setNoSimCrossCheckStepSharedPref(Context context, String step) {
        // commit() writes synchronously, so the step is stored even if a reboot follows right
        // away.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(KEY_NO_SIM_CROSS_CHECK_STEP, step).commit();
    }

    public static void clearNoSimCrossCheckStepSharedPref(Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(KEY_NO_SIM_CROSS_CHECK_STEP).commit();
    }

    public static String getNoSimCrossCheckStepSharedPref(Context context) {
        // Returns null if no step was ever set, or after clear.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_NO_SIM_CROSS_CHECK_STEP, null);
    }
}
