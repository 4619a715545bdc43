/*
 * Holds a snapshot of the device's telephony and connectivity state for the diagnostic tests,
 * exposed through getters only; the fields are protected, so only this package or subclasses can
 * write them. DgmTelephonyController reads SIM state, airplane mode, service state, SIM operator
 * and GSM signal strength from it to choose a telephony problem.
 */
package com.orange.labs.diagmobile.sdk.model;

import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

public class DgmMobileStateVO {

    // HERE ARE PLACED VALUES REPRESENTING THE STATE OF MOBILE DEVICE

    protected ServiceState serviceState = null;
    protected String currentNetworkOperatorName = "";
    protected String lastNetworkOperatorName = "";

    /**
     * -1 is not a TelephonyManager SIM state; DgmTelephonyController has a case for it that
     * publishes nothing, so no telephony problem is reported while this default holds.
     */
    protected int simState = -1;
    /**
     * When this is empty and the SIM is ready, DgmTelephonyController reports SIM_UNREADABLE.
     */
    protected String simOperator = "";              // MCCMNC code of the SIM provider

    protected boolean isAirplaneModeOn = false;

    protected String networkOperator = "";          // MCCMNC code of the Operator network <> simOperator when roaming
    /**
     * DgmTelephonyController only tests whether this is above 0. When the device is not in
     * service, a positive value gives an EMERGENCY problem, while 0 or this default of -1 gives a
     * NO_NETWORK one.
     */
    protected int gsmSignalStrength = -1;
    protected boolean isNetworkRoaming = false;


    protected int serviceDataNetworkType = -1;
    protected int cellularDataState = -1;
    protected int cellularNetworkType = -1;

    /**
     * These are boxed Booleans, so null is a third value beside true and false until one is
     * assigned.
     */
    protected Boolean isMobileDataEnabled = null;
    protected Boolean isDataRoamingEnabled = null;
    protected Boolean isInternetApnValid = null;

    protected boolean isWifiConnected = false;
    protected Boolean isMmsApnValid = null;


    // Getter methods
    // ------------------------------------------------------------------------

    public ServiceState getServiceState() {
            return serviceState;
    }

    public int getSimState() {
            return simState;
    }

    public boolean isSimAbsent() {
            return (simState == TelephonyManager.SIM_STATE_ABSENT);
    }

    public boolean isAirplaneModeOn() {
            return isAirplaneModeOn;
    }

    public String getSimOperator() {
            return simOperator;
    }

    public String getNetworkOperator() {
            return networkOperator;
    }

    public int getGsmSignalStrength() {
            return gsmSignalStrength;
    }

    public int getServiceDataNetworkType() {
            return serviceDataNetworkType;
    }

    public int getCellularNetworkType() {
            return cellularNetworkType;
    }

    public int getCellularDataState() {
            return cellularDataState;
    }

    public Boolean getIsDataRoamingEnabled() {
            return isDataRoamingEnabled;
    }

    public Boolean getIsMobileDataEnabled () {

            return isMobileDataEnabled;
    }

    public boolean isNetworkRoaming() {
            return isNetworkRoaming;
    }

    public Boolean getIsInternetApnValid() {
            return isInternetApnValid;
    }

    public boolean isWifiConnected() {
            return isWifiConnected;
    }

    public Boolean getIsMmsApnValid() {
        return isMmsApnValid;
    }


    public String getLastNetworkOperatorName() {
        return lastNetworkOperatorName;
    }

    /**
     * Sets both APN flags to the same value, null included.
     */
    private void forceApnValuesForTest (Boolean forcedValue) {
        isMmsApnValid = forcedValue;
        isInternetApnValid = forcedValue;
    }

    private void forceAirPlaneModeOnValuesForTest (boolean forcedValue) {
        isAirplaneModeOn = forcedValue;
    }

    private void forceSimStateValuesForTest (int forcedsimstate) {
        simState = forcedsimstate;
    }

}
