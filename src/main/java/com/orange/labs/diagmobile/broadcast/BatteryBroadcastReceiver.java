/*
 * Turns a battery broadcast's extras into display strings and numbers and pushes them into the
 * Model. The Model is asked to notify only when its update call reports true. Every received
 * intent is first logged with its raw values, including health, which is not passed on. A static
 * flag, once raised by the test hook, makes each later broadcast return before logging or
 * updating.
 */
package com.orange.labs.diagmobile.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import com.orange.labs.diagmobile.model.CellebriteConstants;
import com.orange.labs.diagmobile.model.Model;
import com.orange.labs.diagmobile.utils.Log;

@SuppressWarnings("unused")
public class BatteryBroadcastReceiver extends BroadcastReceiver {

    /**************************************************/
    /*                   VARIABLES                    */
    /**************************************************/

    private static final String TAG = "DGM_BatteryBroadcastReceiver";
    /**
     * Static, so one call of the hook affects every instance; nothing in this class sets it back
     * to false.
     */
    private static boolean mDisableDataUpdate = false; // For test activity

    /**************************************************/
    /*                    METHODS                     */
    /**************************************************/

    /**
     * Broadcast receiver constructor.
     */
    public BatteryBroadcastReceiver() {
        // None.
    }

    /**
     * Used for test activity.
     */
    public static void forceDisableBatteryDataUpdateForActivityForTest() {
        mDisableDataUpdate = true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (mDisableDataUpdate) {
            return;
        }
        logBatteryInfo(intent);

        String plugged;
        // A missing extra gives -1, which falls to unknown; 0 means no power source and maps to
        // not_plugged.
        switch (intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1)) {
            case 0:
                plugged = CellebriteConstants.not_plugged;
                break;
            case BatteryManager.BATTERY_PLUGGED_USB:
                plugged = CellebriteConstants.usb;
                break;
            case BatteryManager.BATTERY_PLUGGED_AC:
                plugged = CellebriteConstants.ac;
                break;
            case BatteryManager.BATTERY_PLUGGED_WIRELESS:
                plugged = CellebriteConstants.wireless;
                break;
            default:
                plugged = CellebriteConstants.unknown;
                break;
        }
        String status;
        // Status likewise falls back to unknown for -1 or any code not listed here.
        switch (intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                status = CellebriteConstants.charging;
                break;
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                status = CellebriteConstants.discharging;
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                status = CellebriteConstants.full;
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                status = CellebriteConstants.not_charging;
                break;
            default:
                status = CellebriteConstants.unknown;
                break;
        }
        // The temperature extra is in tenths of a degree Celsius.
        double temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0) / 10.0;
        // Scale and level are passed raw, not as a percentage, and either is -1 when absent; a
        // level of 45 with scale 100 reaches the model as 45 and 100.
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        // Defaults to false when the extra is missing.
        boolean present = intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

        Model model = Model.getInstance(context);
        // Notification depends on the boolean result of updateBatteryInfoData; when it returns
        // false the model is not asked to notify.
        if (model.updateBatteryInfoData(plugged, status, scale, level, temperature, present)) {
            model.setChangedAndNotify();
        }
    }

    /**
     * Retrieve and log battery info.
     *
     * @param intent Broadcasted intent.
     */
    private void logBatteryInfo(Intent intent) {
        // Retrieve battery information from intent.
        int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
        // Status and plugged are logged as raw codes, unlike the mapped strings sent to the model.
        int plugged = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
        int temp = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        // Same tenths-of-a-degree conversion as in onReceive: a raw 315 gives 31.5.
        double tmp = ((double) temp) / 10;

        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);

        int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, -1);
        String strHealth;
        // Health is read only for the log; codes not listed, including the -1 default, appear as
        // "code = N".
        switch (health) {
            case BatteryManager.BATTERY_HEALTH_UNKNOWN:
                strHealth = "BATTERY_HEALTH_UNKNOWN";
                break;
            case BatteryManager.BATTERY_HEALTH_GOOD:
                strHealth = "BATTERY_HEALTH_GOOD";
                break;
            case BatteryManager.BATTERY_HEALTH_OVERHEAT:
                strHealth = "BATTERY_HEALTH_OVERHEAT";
                break;
            case BatteryManager.BATTERY_HEALTH_DEAD:
                strHealth = "BATTERY_HEALTH_DEAD";
                break;
            case BatteryManager.BATTERY_HEALTH_OVER_VOLTAGE:
                strHealth = "BATTERY_HEALTH_OVER_VOLTAGE";
                break;
            case BatteryManager.BATTERY_HEALTH_UNSPECIFIED_FAILURE:
                strHealth = "BATTERY_HEALTH_UNSPECIFIED_FAILURE";
                break;
            case BatteryManager.BATTERY_HEALTH_COLD:
                strHealth = "BATTERY_HEALTH_COLD";
                break;
            default:
                strHealth = "code = " + health;
                break;
        }
        // Fields appear in the order action, health, temperature, status, plugged, scale, level.
        Log.i(TAG, "onReceive(...) : " + intent.getAction() + ", " + strHealth + ", " + tmp + ", " + status + ", "
                + plugged + ", " + scale + ", " + level);
    }

}
