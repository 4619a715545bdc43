/*
 * Opens the system settings screen that fits a diagnosed problem, trying a chain of intents until
 * one starts, and each opener returns whether a screen actually opened. When one does and a
 * problem id was given, that id is registered with DgmApi for external resolution. openSettingsFor
 * maps prefixed ids ("TEL_", "INTERNET_", "MMS_" or "ROM_" plus a DgmConstants value) to these
 * openers. It passes them a null id and registers only once, at the end.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;

import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;

public class SettingsDisplayUtil {

    final static String TAG = "DGM_SettingsDisplayUtil";

    public static boolean openNetworkOperatorSettings(Context context, String problemId) {
        // A null problemId skips registration, which lets openSettingsFor reuse this opener
        // without registering twice.
        boolean openSettingsOk = openThisActivitySettings(context, Settings.ACTION_NETWORK_OPERATOR_SETTINGS);

        if (openSettingsOk && problemId != null) {
            DgmApi.getDgmApi(context).registerForExternalResolution(problemId);
        }
        return openSettingsOk;
    }

    public static boolean openDataRoamingDisableSettings(Context context, String problemId) {
        boolean openSettingsOk = openThisActivitySettings(context, Settings.ACTION_DATA_ROAMING_SETTINGS);
        // Falls back to the general wireless settings when the roaming screen cannot be started.
        if(!openSettingsOk) openSettingsOk = openThisActivitySettings(context, Settings.ACTION_WIRELESS_SETTINGS);

        if(openSettingsOk && problemId != null) {
            DgmApi.getDgmApi(context).registerForExternalResolution(problemId);
        }
        return openSettingsOk;
    }

    public static boolean openDataDisableSettings(Context context, String problemId) {
        boolean openSettingsOk = false;
        // From Lollipop onward the data usage screen is tried first, then the roaming screen, then
        // the wireless screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            openSettingsOk = openDataUsageSettings(context);
        }
        if (!openSettingsOk){
            openSettingsOk = openThisActivitySettings(context, Settings.ACTION_DATA_ROAMING_SETTINGS);
        }
        if(!openSettingsOk) openSettingsOk = openThisActivitySettings(context, Settings.ACTION_WIRELESS_SETTINGS);

        if(openSettingsOk && problemId != null) {
            DgmApi.getDgmApi(context).registerForExternalResolution(problemId);
        }
        return openSettingsOk;
    }

    public static boolean openApnSettings(Context context, String problemId) {
        boolean openSettingsOk = openThisActivitySettings(context, Settings.ACTION_APN_SETTINGS);
        // Falls back to the roaming screen when no activity handles the APN action.
        if(!openSettingsOk) openSettingsOk = openThisActivitySettings(context, Settings.ACTION_DATA_ROAMING_SETTINGS);

        if(openSettingsOk && problemId != null) {
            DgmApi.getDgmApi(context).registerForExternalResolution(problemId);
        }
        return openSettingsOk;
    }

    /**
     * Targets an explicit component inside the system settings app. Any exception, such as the
     * activity being absent on this device, is caught and reported as false.
     */
    public static boolean openDataUsageSettings(Context context) {
        Intent intent = new Intent();
        boolean opened = false;
        intent.setClassName("com.android.settings","com.android.settings.Settings$DataUsageSummaryActivity");
        try {
            context.startActivity(intent);
            opened = true;
        } catch (Exception e) {
        }
        return opened;
    }

    /**
     * Tries the implicit settings action first. On failure, only the data roaming and network
     * operator actions get a second try, aimed at the phone app's activities; the intent keeps its
     * action while the class name is set. Any other action just returns false.
     */
    public static boolean openThisActivitySettings(Context context, String activityAction){
        Intent intent = new Intent(activityAction);
        boolean opened = false;
        try {
            context.startActivity(intent);
            opened = true;
        } catch (Exception e) {
            // Fall back to the phone app's own settings activities
            try {
                if (activityAction.equals(Settings.ACTION_DATA_ROAMING_SETTINGS)){
                    intent.setClassName("com.android.phone","com.android.phone.Settings");
                    context.startActivity(intent);
                    opened = true;
                }else if (activityAction.equals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS)){
                    intent.setClassName("com.android.phone","com.android.phone.NetworkSetting");
                    context.startActivity(intent);
                    opened = true;
                }
            } catch (Exception e2) {
            }
        }
        return opened;
    }

    public static boolean openSettingsFor(Context context, String problemId) {
        Log.i(TAG, "openSettingsFor("+ problemId + ")");
        boolean openSettingsOk = false;

        // problemId must not be null, since equals is called on it. Each branch compares it with a
        // category prefix joined to a constant, such as "TEL_" plus AIRPLANE_MODE_ON.
        if(problemId.equals("TEL_" + DgmConstants.TelephonyProblem.AIRPLANE_MODE_ON)) {
            openSettingsOk = openThisActivitySettings(context, Settings.ACTION_AIRPLANE_MODE_SETTINGS);
            if (!openSettingsOk) openSettingsOk = openThisActivitySettings(context, Settings.ACTION_WIRELESS_SETTINGS);
            if (!openSettingsOk) openSettingsOk = openThisActivitySettings(context, Settings.ACTION_DATA_ROAMING_SETTINGS);
        }

        else if(problemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_AUTO) || problemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL)
                || problemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_AUTO)  || problemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_MANUAL)) {
            // Losing the network or being limited to emergency calls, in either automatic or
            // manual operator mode, all lead to the network operator screen.
            openSettingsOk = openNetworkOperatorSettings(context, null);
        }

        else if(problemId.equals("INTERNET_" + DgmConstants.InternetProblem.DATA_DISABLED)) {
            openSettingsOk = openDataDisableSettings(context, null);
        }
        else if(problemId.equals("INTERNET_" + DgmConstants.InternetProblem.DATA_ROAMING_DISABLED)) {
            openSettingsOk = openDataRoamingDisableSettings(context, null);
        }
        else if(problemId.equals("INTERNET_" + DgmConstants.InternetProblem.INTERNET_APN_KO)) {
            openSettingsOk = openApnSettings(context, null);
        }
        else if(problemId.equals("MMS_" + DgmConstants.MmsProblem.MMS_APN_KO)) {
            openSettingsOk = openApnSettings(context, null);
        }
        else if(problemId.equals("ROM_" + DgmConstants.RomProblem.NOT_LAST_ROM_MAYBE) || problemId.equals("ROM_" + DgmConstants.RomProblem.NOT_LAST_ROM)) {
            openSettingsOk = openThisActivitySettings(context, Settings.ACTION_DEVICE_INFO_SETTINGS);
        }

        else if(problemId.equals("INTERNET_" + DgmConstants.InternetProblem.WIFI_AUTH) || problemId.equals("INTERNET_" + DgmConstants.InternetProblem.WIFI_SECURE_REDIRECT)
                || problemId.equals("INTERNET_" + DgmConstants.InternetProblem.WIFI_REDIRECT) || problemId.equals("INTERNET_" + DgmConstants.InternetProblem.POOR_WIFI_CONNECTION)) {
            openSettingsOk = openThisActivitySettings(context, Settings.ACTION_WIFI_SETTINGS);
        }
        // An id matching no branch leaves the result false, so nothing is opened or registered.
        if(openSettingsOk) {
            DgmApi.getDgmApi(context).registerForExternalResolution(problemId);
        }
        return openSettingsOk;
    }


}
