/*
 * Static helpers that read device radio and network state: GSM signal strength, airplane mode, the
 * mobile-data and data-roaming switches and Wi-Fi connectivity. They also map telephony
 * network-type codes to the SDK's generation categories. Each method queries a system service or
 * the Settings provider again on every call and keeps no state of its own. Methods that return a
 * Boolean use null to mean the value could not be read, while those that return a primitive
 * boolean fall back to false.
 */
package com.orange.labs.diagmobile.sdk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.model.DgmConstants.DataNetworkCategory;
import com.orange.labs.diagmobile.sdk.model.DgmConstants.DataNetworkSubCategory;

import java.lang.reflect.Method;

public class DgmSystemUtil {

    static final String TAG = "DGM_SDK_" + DgmSystemUtil.class.getSimpleName();


    /**
	 * get the correct GSM signal strength
	 * 
	 * an unavailable GSM signal strength (99) is taken as 0
	 * the last value of the signal strength string, if it is an Integer, is added to it
	 * 
	 * @param context
	 * @param signalStrength
	 * @return GSM signal Strength
	 */
	public static int getGsmSignalStrength(Context context, SignalStrength signalStrength) {
		// For a reading of 99 whose signal string ends in " 3", the result is 0 + 3 = 3; if the
		// last token is not a plain integer, nothing is added.
		int gsmSignalStrength = signalStrength.getGsmSignalStrength();
        if (gsmSignalStrength == 99) gsmSignalStrength = 0;
        String strGsmsignalStrength = signalStrength.toString();
        if (!TextUtils.isEmpty(strGsmsignalStrength)) {
            // Split string with the separators " "(space char) or 'x'
        	String[] strGsmsignalStrengthArray = strGsmsignalStrength.split("[ x]");
            String extractValueInString = null;

            // take the last value of the array
            if (strGsmsignalStrengthArray.length > 0) {
            	// This check is needed because a string made only of separators splits into an
            	// empty array, as String.split drops trailing empty tokens.
            	extractValueInString = strGsmsignalStrengthArray[strGsmsignalStrengthArray.length - 1];
            }

            // parseInt accepts a leading sign, so a last token of "-5" lowers the value, while a
            // token outside the int range is skipped.
            if((extractValueInString != null) && (isIntegerNumeric(extractValueInString)))
            	gsmSignalStrength += Integer.parseInt(extractValueInString);
        }
        DgmLog.i(TAG, "getGsmSignalStrength(...) : " + gsmSignalStrength);
        return gsmSignalStrength;
	}

	/**
	 * test if the string is an integer
	 * @param strNum
	 * @return boolean
	 */
	private static boolean isIntegerNumeric(String strNum) {
	    boolean isIntegerNumeric = false;
	    try {
	        Integer.parseInt(strNum);
	        isIntegerNumeric = true;
	    } catch (NumberFormatException nfe) {}
	    // The parsed value is thrown away, so the caller parses the same string a second time.
	    return isIntegerNumeric;
	}




    /**
     * Null-safe comparison: two nulls are equal, while null and FALSE are not. This lets a caller
     * compare the three-state results of isMobileDataEnabled or isDataRoamingEnabled without
     * unboxing.
     */
    public static boolean areBooleanEquals(Boolean b1, Boolean b2)
    {
        return (b1 != null) ? (b1.equals(b2)) : (b2 == null);
    }

    /**
     * Reads AIRPLANE_MODE_ON with a default of 0, so a missing setting counts as off and only the
     * value 1 counts as on.
     */
    public static boolean isAirplaneModeOn(Context context) {

        boolean isAirplaneModeOn = false;

        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

            if (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1){
                isAirplaneModeOn = true;
            }

        } else {

            if (Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1){
                isAirplaneModeOn = true;
            }

        }

        return isAirplaneModeOn;
    }


    /**
     * Calls the non-public getMobileDataEnabled by reflection. Any failure, such as the method
     * being absent, access being refused or the call throwing, leaves the result null, so callers
     * must handle three outcomes: TRUE, FALSE and null.
     */
    public static Boolean isMobileDataEnabled(Context ctx){
        Boolean mobileDataEnabled = null;
        ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        try {
            // Uses the runtime class of the service object; getDeclaredMethod then finds only
            // methods declared on that class itself, not inherited ones, so a method that lives
            // only in a superclass ends up in the catch block.
            Class cmClass = Class.forName(cm.getClass().getName());
            Method method = cmClass.getDeclaredMethod("getMobileDataEnabled");
            method.setAccessible(true); // Make the method callable
            // get the setting for "mobile data"
            mobileDataEnabled = (Boolean)method.invoke(cm);
        } catch (Exception e) {
            // the hidden API is not accessible: result stays null
            DgmLog.e(TAG, "isMobileDataEnabled() exception : "+e.toString());
        }

        return mobileDataEnabled;
    }

    /**
     * The default of -1 makes a missing setting read as false; null comes back only when the
     * lookup throws. Settings.Global exists from API 17, which is why the newer branch is marked
     * for that level and older versions read Settings.System.
     */
    @TargetApi(17)
    public static Boolean isDataRoamingEnabled(Context context)
    {
        try {


            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {

                return Settings.System.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, -1) == 1;

            } else {

                return Settings.Global.getInt(context.getContentResolver(), Settings.Global.DATA_ROAMING, -1) == 1;

            }

        } catch (Exception e) {
            DgmLog.e(TAG, "isDataRoamingEnabled() exception : " + e.toString());
        }

        return null;

    }
	
	 /**
	  * This method provides the current connection state of the wifi
	  * @param context
	  * @return boolean
	  */
	 public static boolean isWifiConnected(Context context) {

         boolean isWifiConnected = false;

         ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

         // From Lollipop on, several networks can be active at once, so every one is checked and
         // the loop stops at the first connected Wi-Fi network; older versions ask for the single
         // legacy Wi-Fi entry.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

             Network[] allNetworks = connectivityManager.getAllNetworks();

             if (allNetworks != null) {
                 for (Network n : connectivityManager.getAllNetworks()) {

                     NetworkInfo networkInfo = connectivityManager.getNetworkInfo(n);

                     // getNetworkInfo can return null for a network that went away after it was
                     // listed, so such entries are skipped.
                     if (networkInfo != null) {
                         if ((networkInfo.getType() == ConnectivityManager.TYPE_WIFI) && networkInfo.isConnected()) {
                             isWifiConnected = true;
                             break;
                         }
                     }
                 }
             }

         } else {

             NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

             if ((networkInfo != null) && networkInfo.isConnected()) {
                 isWifiConnected = true;
             }
         }


         return isWifiConnected;
     }
	
	/**
	 * Maps a TelephonyManager network-type code to its generation. Any code not listed falls to
	 * the default and becomes unknown, the same as NETWORK_TYPE_UNKNOWN. HSDPA and HSPAP count as
	 * _3G here, whereas the sub-category mapping below keeps them apart.
	 */
	public static DataNetworkCategory getMobileDataNetworkCategory(int networkType)
    {
        DataNetworkCategory dataNetworkCategory;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                dataNetworkCategory = DataNetworkCategory.unknown;
                break;
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                dataNetworkCategory = DataNetworkCategory._2G;
                break;
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
                dataNetworkCategory = DataNetworkCategory._3G;
                break;
            // LTE is the only network type mapped to _4G.
            case TelephonyManager.NETWORK_TYPE_LTE:
                dataNetworkCategory = DataNetworkCategory._4G;
                break;
            default:
                dataNetworkCategory = DataNetworkCategory.unknown;
                break;
        }

        return dataNetworkCategory;
    }

    /**
     * Uses the same 2G and LTE groups as the category mapping but splits 3G: HSDPA becomes
     * _3GPLUS, HSPAP becomes _HPLUS and the other 3G codes stay _3G. NETWORK_TYPE_UNKNOWN has no
     * case here; it reaches the default and still gives unknown.
     */
    public static DataNetworkSubCategory getMobileDataNetworkSubCategory(int networkType)
    {
        DataNetworkSubCategory dataNetworkSubCategory;

        switch (networkType) {
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                dataNetworkSubCategory = DataNetworkSubCategory._2G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
                dataNetworkSubCategory = DataNetworkSubCategory._3G;
                break;
            case TelephonyManager.NETWORK_TYPE_LTE:
                dataNetworkSubCategory = DataNetworkSubCategory._4G;
                break;
            case TelephonyManager.NETWORK_TYPE_HSDPA:
                dataNetworkSubCategory = DataNetworkSubCategory._3GPLUS;
                break;
            case TelephonyManager.NETWORK_TYPE_HSPAP:
                dataNetworkSubCategory = DataNetworkSubCategory._HPLUS;
                break;
            default:
                dataNetworkSubCategory = DataNetworkSubCategory.unknown;
                break;
        }

        return dataNetworkSubCategory;
    }
	
	
	
}
