/*
 * Static device helpers that keep no state. They read phone identifiers through TelephonyManager,
 * logging any SecurityException, make random codes, map the SDK's network category onto the app's
 * enum, and open an app's system settings page.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.sdk.utils.DgmSystemUtil;

import java.security.SecureRandom;

public class SystemUtil {

    private static final String TAG = "DGM_SystemUtil";

    private static final String RANDOM_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    public static boolean areBooleanEquals(Boolean b1, Boolean b2) {
        return DgmSystemUtil.areBooleanEquals(b1, b2);
    }

    /**
     * @return the telephony device id, or Settings.Secure.ANDROID_ID when it can't be read
     */
    public static String getDeviceImei(Context context) {
        String imei = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            imei = tm.getDeviceId();
        } catch (SecurityException e) {
            Log.e(TAG, "getDeviceImei(...) : " + e);
        }
        // A null or empty id, as after a caught SecurityException, falls back to ANDROID_ID.
        if (imei == null || imei.length() == 0) {
            imei = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

    public static String getRandomString(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // Each character is drawn uniformly from 36 letters and digits, so length 8 gives one
            // of 36^8 strings and length 0 gives an empty string.
            sb.append(RANDOM_CHARS.charAt(random.nextInt(RANDOM_CHARS.length())));
        }
        return sb.toString();
    }

    public static String getSimSerialNumber(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return tm.getSimSerialNumber();
        } catch (SecurityException e) {
            Log.e(TAG, "getSimSerialNumber(...) : " + e);
            // A denied permission and an absent serial both come back as null, so callers can't
            // tell them apart.
            return null;
        }
    }

    public static Constants.DataNetworkSubCategory getMobileDataNetworkSubCategory(int networkType) {
        // Matches constants by name; a name missing from Constants.DataNetworkSubCategory makes
        // valueOf throw IllegalArgumentException.
        return Constants.DataNetworkSubCategory.valueOf(DgmSystemUtil.getMobileDataNetworkSubCategory(networkType).name());
    }

    public static void showInstalledAppDetails(Context context, String packageName) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
        // The intent carries no FLAG_ACTIVITY_NEW_TASK, so context should be an Activity.
        context.startActivity(intent);
    }
}
