package com.orange.labs.diagmobile.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.rom.RomOrangeApiConfig;
import com.orange.labs.diagmobile.sdk.rom.utils.RomLog;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;

/**
 * Class to configure DiagMobileSDK
 *
 */
public class DgmApiConfig {
    static final String TAG = "DGM_SDK_" + DgmApiConfig.class.getSimpleName();

    Context mContext;
    private String mAppOperatorMccMnc;
    private String mOrangeSmscNumber;
    private String mSmsPlatformNumber;
    private String mApnInternetApnFirst;
    private String mApnInternetApnSecond;
    private String mApnInternetMcc;
    private String mApnInternetMnc;
    private String mApnInternetApnType;
    private String mApnMmsApn;
    private String mApnMmsMmscFirst;
    private String mApnMmsMmscSecond;
    private String mApnMmsProxyFirst;
    private String mApnMmsProxySecond;
    private String mApnMmsPort;
    private String mApnMmsMcc;
    private String mApnMmsMnc;
    private String mApnMmsApnType;
    private int mRomUnregisterTimer;
    private int mTelephonyUnregisterTimer;
    private int mMessagesUnregisterTimer;
    private int mInternetUnregisterTimer;
    private boolean mForcePostWhenNotRegistered;
    private int mRomTestIntervalMinTime;
    private int mTelephonyTestIntervalMinTime;
    private int mInternetTestIntervalMinTime;
    private int mSmsTestIntervalMinTime;
    private int mSmsTestIntervalMinTimeAfterRealSend;
    private int mMmsTestIntervalMinTime;
    private int mSmsReceptionOkDelayMax;
    private int mSmsReceptionTimeout;
    private int mSmsSendTimeout;
    private int mConnectingRelatedProblemGeneralDelay;
    private int mConnectingRelatedProblemDataDelay;

    /**
     * Single shared instance, created on the first getDgmApiConfig call and reused after that.
     * There is no locking around its creation.
     */
    static DgmApiConfig instance;

    private DgmApiConfig(Context context) {
        // These empty strings and -1 values are overwritten by the reset calls below. They only
        // show the starting state if a reset step throws partway through.
        mAppOperatorMccMnc = "";
        mOrangeSmscNumber = "";
        mSmsPlatformNumber = "";
        mApnInternetApnFirst = "";
        mApnInternetApnSecond = "";
        mApnInternetMcc = "";
        mApnInternetMnc = "";
        mApnInternetApnType = "";
        mApnMmsApn = "";
        mApnMmsMmscFirst = "";
        mApnMmsMmscSecond = "";
        mApnMmsProxyFirst = "";
        mApnMmsProxySecond = "";
        mApnMmsPort = "";
        mApnMmsMcc = "";
        mApnMmsMnc = "";
        mApnMmsApnType = "";
        // -1 is outside the range the timer setters accept (zero or more), so a timer still at -1
        // was never set from resources.
        mRomUnregisterTimer = -1;
        mTelephonyUnregisterTimer = -1;
        mMessagesUnregisterTimer = -1;
        mInternetUnregisterTimer = -1;
        mForcePostWhenNotRegistered = false;
        mRomTestIntervalMinTime = -1;
        mTelephonyTestIntervalMinTime = -1;
        mInternetTestIntervalMinTime = -1;
        mSmsTestIntervalMinTime = -1;
        mSmsTestIntervalMinTimeAfterRealSend = -1;
        mMmsTestIntervalMinTime = -1;
        mSmsReceptionOkDelayMax = -1;
        mSmsReceptionTimeout = -1;
        mSmsSendTimeout = -1;
        mConnectingRelatedProblemGeneralDelay = -1;
        mConnectingRelatedProblemDataDelay = -1;

        // The context must be stored before the two reset calls below, because both read resources
        // through it and setRomServerUrl passes it on.
        mContext = context;

        // Public defaults go through the validating setters, so a malformed resource value throws
        // here and the instance is never published.
        resetDefaultValues();
        // Runs after resetDefaultValues and reads internal timing values straight into fields.
        // This is the only place they are loaded, because resetDefaultValues does not touch them.
        resetPrivateDefaultValues();
    }


    /**
     * Gets singleton instance
     *
     * @param context application context
     * @return object to configure SDK
     */
    public static DgmApiConfig getDgmApiConfig(Context context) {
        // If the constructor throws because a resource value fails a setter check, instance stays
        // null and the next call tries to build it again.
        if (instance == null) {
            instance = new DgmApiConfig(context);
        } else {
            // Later calls only swap the context. Values already set are kept and not re-read from
            // resources, but resource and RomOrangeApiConfig lookups from now on use this newest
            // context.
            instance.mContext = context;
        }

        return instance;
    }


    /**
     * Configures DiagMobile and RomOrange traces.
     */
    public void configureLogs(boolean verbose, boolean debug, boolean info, boolean warning, boolean error) {
        // Both logging layers receive the same five level flags, so their traces stay in step.
        DgmLog.configureLogs(verbose, debug, info, warning, error);
        RomLog.configureLogs(verbose, debug, info, warning, error);
    }

    /**
     * Reset all parameters to default values found in the SDK resources.
     */
    public void resetDefaultValues() {
        // Reset parameters dependent to the app
        setAppOperatorMccMnc(mContext.getResources().getString(R.string.dgm_sdk_app_operator_mcc_mnc));
        // Each value passes through its public setter in this order. The first one that fails
        // validation throws, and the values after it keep their previous contents.
        setOrangeSmscNumber(mContext.getResources().getString(R.string.dgm_sdk_orange_smsc_number));
        setSmsPlatformNumber(mContext.getResources().getString(R.string.dgm_sdk_sms_platform_number));
        setApnInternetApnFirst(mContext.getResources().getString(R.string.dgm_sdk_apn_internet_apn_first));
        setApnInternetApnSecond(mContext.getResources().getString(R.string.dgm_sdk_apn_internet_apn_second));
        setApnInternetMcc(mContext.getResources().getString(R.string.dgm_sdk_apn_internet_mcc));
        setApnInternetMnc(mContext.getResources().getString(R.string.dgm_sdk_apn_internet_mnc));
        setApnInternetApnType(mContext.getResources().getString(R.string.dgm_sdk_apn_internet_apn_type));
        setApnMmsApn(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_apn));
        setApnMmsMmscFirst(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_mmsc_first));
        setApnMmsMmscSecond(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_mmsc_second));
        setApnMmsProxyFirst(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_proxy_first));
        setApnMmsProxySecond(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_proxy_second));
        setApnMmsPort(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_port));
        setApnMmsMcc(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_mcc));
        setApnMmsMnc(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_mnc));
        setApnMmsApnType(mContext.getResources().getString(R.string.dgm_sdk_apn_mms_apn_type));
        setRomUnregisterTimer(mContext.getResources().getInteger(R.integer.dgm_sdk_rom_unregister_timer));
        setTelephonyUnregisterTimer(mContext.getResources().getInteger(R.integer.dgm_sdk_telephony_unregister_timer));
        setMessagesUnregisterTimer(mContext.getResources().getInteger(R.integer.dgm_sdk_messages_unregister_timer));
        setInternetUnregisterTimer(mContext.getResources().getInteger(R.integer.dgm_sdk_internet_unregister_timer));
        // The ROM server URL is not stored in this class. It is forwarded to the
        // RomOrangeApiConfig singleton for the current context.
        setRomServerUrl(mContext.getResources().getString(R.string.dgm_sdk_rom_server_url));
        setForcePostWhenNotRegistered(mContext.getResources().getBoolean(R.bool.dgm_sdk_force_post_when_not_registered));
    }

    /**
     * Sets MCC-MNC of the app's operator (5 digits)
     */
    public void setAppOperatorMccMnc(String appOperatorMccMnc) {
        // The numeric check runs before length(), so a null argument fails parsing and gives a
        // NumberFormatException instead of a NullPointerException.
        if (!isNumericAndPositive(appOperatorMccMnc)) {
            throw new NumberFormatException("\"" + appOperatorMccMnc + "\" bad format. Operator MCC-MNC must be numeric and positive");
        }
        // The value is stored as text, so leading zeros count toward the length. "01234" passes,
        // "1234" fails, and "123456" fails.
        if (appOperatorMccMnc.length() != 5) {
            throw new NumberFormatException("\"" + appOperatorMccMnc + "\" bad format. Operator MCC-MNC must have 5 digits");
        }
        mAppOperatorMccMnc = appOperatorMccMnc;
    }

    /**
     * Sets SMSC number to use it when sending the SMS test
     *
     */
    public void setOrangeSmscNumber(String orangeSmscNumber) {
        // Null and empty input are rejected separately. Null throws NullPointerException, while ""
        // throws a plain RuntimeException.
        if (orangeSmscNumber == null) {
            throw new NullPointerException("SMSC number cannot be null");
        }
        if (TextUtils.isEmpty(orangeSmscNumber)) {
            throw new RuntimeException("SMSC number cannot be empty");
        }
        mOrangeSmscNumber = orangeSmscNumber;
    }

    /**
     * Sets SMS platform number (destination of the SMS test)
     */
    public void setSmsPlatformNumber(String smsPlatformNumber) {
        // Same rule as the SMSC number: null gives NullPointerException, and empty gives
        // RuntimeException.
        if (smsPlatformNumber == null) {
            throw new NullPointerException("SMS platform number cannot be null");
        }
        if (TextUtils.isEmpty(smsPlatformNumber)) {
            throw new RuntimeException("SMSC number cannot be empty");
        }
        mSmsPlatformNumber = smsPlatformNumber;
    }

    /**
     * Sets APN for network "Internet" used by the app to download configuration for Internet
     * connectivity test.
     *
     * @param apnInternetApnFirst First APN to try first.
     */
    public void setApnInternetApnFirst(String apnInternetApnFirst) {
        // Only null is rejected. An empty string is accepted and stored as is.
        if (apnInternetApnFirst == null) {
            throw new NullPointerException("APN cannot be null");
        }
        mApnInternetApnFirst = apnInternetApnFirst;
    }

    /**
     * Sets APN for network "Internet" used by the app to download configuration for Internet
     * connectivity test.
     *
     * @param apnInternetApnSecond Second APN to try. Used only if connection with the first APN is not possible.
     */
    public void setApnInternetApnSecond(String apnInternetApnSecond) {
        // Empty is allowed here too, so the second APN may be left blank.
        if (apnInternetApnSecond == null) {
            throw new NullPointerException("APN cannot be null");
        }
        mApnInternetApnSecond = apnInternetApnSecond;
    }

    /**
     * Sets MCC associated to the APN for network "Internet" used by the app to download configuration
     * for Internet connectivity test.
     */
    public void setApnInternetMcc(String apnInternetMcc) {
        // The numeric check comes first so that null never reaches length().
        if (!isNumericAndPositive(apnInternetMcc)) {
            throw new NumberFormatException("\"" + apnInternetMcc + "\" bad format. MCC must be numeric and positive");
        }
        // The length is exactly three characters of the stored text. "001" passes, "1" fails, and
        // "1000" fails.
        if (apnInternetMcc.length() != 3) {
            throw new NumberFormatException("\"" + apnInternetMcc + "\" bad format. MCC must have 3 digits");
        }
        mApnInternetMcc = apnInternetMcc;
    }

    /**
     * Sets MNC associated to the APN for network "Internet" used by the app to download configuration
     * for Internet connectivity test.
     */
    public void setApnInternetMnc(String apnInternetMnc) {
        if (!isNumericAndPositive(apnInternetMnc)) {
            throw new NumberFormatException("\"" + apnInternetMnc + "\" bad format. MNC must be numeric and positive");
        }
        // The length is exactly two characters, so a three-digit MNC such as "123" is rejected.
        if (apnInternetMnc.length() != 2) {
            throw new NumberFormatException("\"" + apnInternetMnc + "\" bad format. MNC must have 2 digits");
        }
        mApnInternetMnc = apnInternetMnc;
    }

    /**
     * Sets APN type associated to the APN for network "Internet" used by the app to download configuration
     * for Internet connectivity test.
     */
    public void setApnInternetApnType(String apnInternetApnType) {
        // Only null is rejected. An empty APN type is accepted.
        if (apnInternetApnType == null) {
            throw new NullPointerException("APN type cannot be null");
        }
        mApnInternetApnType = apnInternetApnType;
    }

    /**
     * Sets APN for network "MMS" used by the app to check settings after MMS push reception.
     */
    public void setApnMmsApn(String apnMmsApn) {
        if (apnMmsApn == null) {
            throw new NullPointerException("APN cannot be null");
        }
        mApnMmsApn = apnMmsApn;
    }

    /**
     * Sets MMSC associated with the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     *
     * @param apnMmsMmscFirst First MMSC to try.
     */
    public void setApnMmsMmscFirst(String apnMmsMmscFirst) {
        if (apnMmsMmscFirst == null) {
            throw new NullPointerException("APN MMSC cannot be null");
        }
        mApnMmsMmscFirst = apnMmsMmscFirst;
    }

    /**
     * Sets MMSC associated with the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     *
     * @param apnMmsMmscSecond Second MMSC to try. Used only if connection with the first MMSC is not possible.
     */
    public void setApnMmsMmscSecond(String apnMmsMmscSecond) {
        if (apnMmsMmscSecond == null) {
            throw new NullPointerException("APN MMSC cannot be null");
        }
        mApnMmsMmscSecond = apnMmsMmscSecond;
    }

    /**
     * Sets proxy associated with the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     *
     * @param apnMmsProxyFirst First proxy to try.
     */
    public void setApnMmsProxyFirst(String apnMmsProxyFirst) {
        if (apnMmsProxyFirst == null) {
            throw new NullPointerException("APN proxy cannot be null");
        }
        mApnMmsProxyFirst = apnMmsProxyFirst;
    }

    /**
     * Sets proxy associated with the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     *
     * @param apnMmsProxySecond Second proxy to try. Used only if connection with the first proxy is not possible.
     */
    public void setApnMmsProxySecond(String apnMmsProxySecond) {
        if (apnMmsProxySecond == null) {
            throw new NullPointerException("APN proxy cannot be null");
        }
        mApnMmsProxySecond = apnMmsProxySecond;
    }

    /**
     * Sets port associated to the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     */
    public void setApnMmsPort(String apnMmsPort) {
        // The port is checked only for being a non-negative number that fits in a long. Unlike MCC
        // and MNC there is no length or range check, so "0" and "70000" both pass.
        if (!isNumericAndPositive(apnMmsPort)) {
            throw new NumberFormatException("\"" + apnMmsPort + "\" bad format. Port must be numeric and positive");
        }
        mApnMmsPort = apnMmsPort;
    }

    /**
     * Sets MCC associated to the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     */
    public void setApnMmsMcc(String apnMmsMcc) {
        if (!isNumericAndPositive(apnMmsMcc)) {
            throw new NumberFormatException("\"" + apnMmsMcc + "\" bad format. MCC must be numeric and positive");
        }
        // Same three-character rule as the Internet MCC, applied to the MMS MCC.
        if (apnMmsMcc.length() != 3) {
            throw new NumberFormatException("\"" + apnMmsMcc + "\" bad format. MCC must have 3 digits");
        }
        mApnMmsMcc = apnMmsMcc;
    }

    /**
     * Sets MNC associated to the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     */
    public void setApnMmsMnc(String apnMmsMnc) {
        if (!isNumericAndPositive(apnMmsMnc)) {
            throw new NumberFormatException("\"" + apnMmsMnc + "\" bad format. MNC must be numeric and positive");
        }
        // Same two-character rule as the Internet MNC, applied to the MMS MNC.
        if (apnMmsMnc.length() != 2) {
            throw new NumberFormatException("\"" + apnMmsMnc + "\" bad format. MNC must have 2 digits");
        }
        mApnMmsMnc = apnMmsMnc;
    }

    /**
     * Sets APN type associated to the APN for network "MMS" used by the app to check settings after
     * MMS push reception.
     */
    public void setApnMmsApnType(String apnMmsApnType) {
        if (apnMmsApnType == null) {
            throw new NullPointerException("APN type cannot be null");
        }
        mApnMmsApnType = apnMmsApnType;
    }

    /**
     * Sets ROM unregister timer
     */
    public void setRomUnregisterTimer(int romUnregisterTimer) {
        // Zero is accepted and any negative value throws. The NumberFormatException is raised even
        // though the input is already an int.
        if (romUnregisterTimer < 0) {
            throw new NumberFormatException("\"" + romUnregisterTimer + "\" bad format. Timer must be positive or zero");
        }
        mRomUnregisterTimer = romUnregisterTimer;
    }

    /**
     * Sets Telephony unregister timer
     */
    public void setTelephonyUnregisterTimer(int telephonyUnregisterTimer) {
        if (telephonyUnregisterTimer < 0) {
            throw new NumberFormatException("\"" + telephonyUnregisterTimer + "\" bad format. Timer must be positive or zero");
        }
        mTelephonyUnregisterTimer = telephonyUnregisterTimer;
    }

    /**
     * Sets Messages unregister timer
     */
    public void setMessagesUnregisterTimer(int messagesUnregisterTimer) {
        if (messagesUnregisterTimer < 0) {
            throw new NumberFormatException("\"" + messagesUnregisterTimer + "\" bad format. Timer must be positive or zero");
        }
        mMessagesUnregisterTimer = messagesUnregisterTimer;
    }

    /**
     * Sets Internet unregister timer
     */
    public void setInternetUnregisterTimer(int internetUnregisterTimer) {
        if (internetUnregisterTimer < 0) {
            throw new NumberFormatException("\"" + internetUnregisterTimer + "\" bad format. Timer must be positive or zero");
        }
        mInternetUnregisterTimer = internetUnregisterTimer;
    }

    /**
     * Sets ROM server URL
     */
    public void setRomServerUrl(String romServerUrl) {
        // The URL is not kept locally. It is handed to RomOrangeApiConfig looked up with the
        // current mContext, and getRomServerUrl reads it back from there.
        RomOrangeApiConfig.getRomOrangeApiConfig(mContext).setRomServerUrl(romServerUrl);
    }

    /**
     * Controls if the results must be sent to the server when the SIM used is not registered
     */
    public void setForcePostWhenNotRegistered(boolean forcePostWhenNotRegistered) {
        // Any boolean is accepted with no check.
        mForcePostWhenNotRegistered = forcePostWhenNotRegistered;
    }

    /**
     * ROM test interval min time
     */
    private void setRomTestIntervalMinTime(int romTestIntervalMinTime) {
        // The private setters store values without any range check, unlike the public timer
        // setters.
        mRomTestIntervalMinTime = romTestIntervalMinTime;
    }

    /**
     * Telephony test interval min time
     */
    private void setTelephonyTestIntervalMinTime(int telephonyTestIntervalMinTime) {
        mTelephonyTestIntervalMinTime = telephonyTestIntervalMinTime;
    }

    /**
     * Internet test interval min time
     */
    private void setInternetTestIntervalMinTime(int internetTestIntervalMinTime) {
        mInternetTestIntervalMinTime = internetTestIntervalMinTime;
    }

    /**
     * SMS test interval min time
     */
    private void setSmsTestIntervalMinTime(int smsTestIntervalMinTime) {
        mSmsTestIntervalMinTime = smsTestIntervalMinTime;
    }

    /**
     * SMS test interval min time after real send
     */
    private void setSmsTestIntervalMinTimeAfterRealSend(int smsTestIntervalMinTimeAfterRealSend) {
        mSmsTestIntervalMinTimeAfterRealSend = smsTestIntervalMinTimeAfterRealSend;
    }

    /**
     * MMS test interval min time
     */
    private void setMmsTestIntervalMinTime(int mmsTestIntervalMinTime) {
        mMmsTestIntervalMinTime = mmsTestIntervalMinTime;
    }

    /**
     * SMS reception OK delay max
     */
    private void setSmsReceptionOkDelayMax(int smsReceptionOkDelayMax) {
        mSmsReceptionOkDelayMax = smsReceptionOkDelayMax;
    }

    /**
     * SMS reception timeout
     */
    private void setSmsReceptionTimeout(int smsReceptionTimeout) {
        mSmsReceptionTimeout = smsReceptionTimeout;
    }

    /**
     * SMS send timeout
     */
    private void setSmsSendTimeout(int smsSendTimeout) {
        mSmsSendTimeout = smsSendTimeout;
    }

    /**
     * Connecting related problem general delay
     */
    private void setConnectingRelatedProblemGeneralDelay(int connectingRelatedProblemGeneralDelay) {
        mConnectingRelatedProblemGeneralDelay = connectingRelatedProblemGeneralDelay;
    }

    /**
     * Connecting related problem data delay
     */
    private void setConnectingRelatedProblemDataDelay(int connectingRelatedProblemDataDelay) {
        mConnectingRelatedProblemDataDelay = connectingRelatedProblemDataDelay;
    }

    /**
     * Gets MCC-MNC of the app's operator
     *
     * @return MCC-MNC of the app's operator
     */
    public String getAppOperatorMccMnc() {
        return mAppOperatorMccMnc;
    }

    /**
     * Gets SMSC number used when sending the SMS test
     *
     * @return SMSC number.
     */
    public String getOrangeSmscNumber() {
        return mOrangeSmscNumber;
    }

    /**
     * Gets SMS platform number (destination of the SMS test)
     *
     * @return SMS platform number.
     */
    public String getSmsPlatformNumber() {
        return mSmsPlatformNumber;
    }

    /**
     * Gets first APN used by the app to download configuration for Internet connectivity test.
     *
     * @return First APN to try.
     */
    public String getApnInternetApnFirst() {
        return mApnInternetApnFirst;
    }

    /**
     * Gets second APN used by the app to download configuration for Internet connectivity test.
     *
     * @return Second APN to try. Used only if connection with the first APN is not possible.
     */
    public String getApnInternetApnSecond() {
        return mApnInternetApnSecond;
    }

    /**
     * Gets MCC associated to the APN used by the app to download configuration for Internet
     * connectivity test.
     */
    public String getApnInternetMcc() {
        return mApnInternetMcc;
    }

    /**
     * Gets MNC associated to the APN used by the app to download configuration for Internet
     * connectivity test.
     */
    public String getApnInternetMnc() {
        return mApnInternetMnc;
    }

    /**
     * Gets APN type associated to the APN used by the app to download configuration for Internet
     * connectivity test.
     *
     * @return APN type.
     */
    public String getApnInternetApnType() {
        return mApnInternetApnType;
    }

    /**
     * Gets APN used by the app to check settings after MMS push reception.
     */
    public String getApnMmsApn() {
        return mApnMmsApn;
    }

    /**
     * Gets first MMSC associated with the APN used by the app to check settings after MMS push reception.
     *
     * @return First MMSC to try.
     */
    public String getApnMmsMmscFirst() {
        return mApnMmsMmscFirst;
    }

    /**
     * Gets second MMSC associated with the APN used by the app to check settings after MMS push reception.
     *
     * @return Second MMSC to try. Used only if connection with the first MMSC is not possible.
     */
    public String getApnMmsMmscSecond() {
        return mApnMmsMmscSecond;
    }

    /**
     * Gets first proxy associated with the APN used by the app to check settings after MMS push reception.
     *
     * @return First proxy to try.
     */
    public String getApnMmsProxyFirst() {
        return mApnMmsProxyFirst;
    }

    /**
     * Gets second proxy associated with the APN used by the app to check settings after MMS push reception.
     *
     * @return Second proxy to try. Used only if connection with the first proxy is not possible.
     */
    public String getApnMmsProxySecond() {
        return mApnMmsProxySecond;
    }

    /**
     * Gets port associated to the APN used by the app to check settings after MMS push reception.
     */
    public String getApnMmsPort() {
        return mApnMmsPort;
    }

    /**
     * Gets MCC associated to the APN used by the app to check settings after MMS push reception.
     */
    public String getApnMmsMcc() {
        return mApnMmsMcc;
    }

    /**
     * Gets MNC associated to the APN used by the app to check settings after MMS push reception.
     */
    public String getApnMmsMnc() {
        return mApnMmsMnc;
    }

    /**
     * Gets APN type associated to the APN used by the app to check settings after MMS push reception.
     *
     * @return APN type.
     */
    public String getApnMmsApnType() {
        return mApnMmsApnType;
    }

    /**
     * ROM test interval min time
     */
    public int getRomTestIntervalMinTime() {
        return mRomTestIntervalMinTime;
    }

    /**
     * Telephony test interval min time
     */
    public int getTelephonyTestIntervalMinTime() {
        return mTelephonyTestIntervalMinTime;
    }

    /**
     * Internet test interval min time
     */
    public int getInternetTestIntervalMinTime() {
        return mInternetTestIntervalMinTime;
    }

    /**
     * SMS test interval min time
     */
    public int getSmsTestIntervalMinTime() {
        return mSmsTestIntervalMinTime;
    }

    /**
     * SMS test interval min time after real send
     */
    public int getSmsTestIntervalMinTimeAfterRealSend() { return mSmsTestIntervalMinTimeAfterRealSend; }

    /**
     * MMS test interval min time
     */
    public int getMmsTestIntervalMinTime() {
        return mMmsTestIntervalMinTime;
    }

    /**
     * SMS reception OK delay max
     */
    public int getSmsReceptionOkDelayMax() {
        return mSmsReceptionOkDelayMax;
    }

    /**
     * SMS reception timeout
     */
    public int getSmsReceptionTimeout() {
        return mSmsReceptionTimeout;
    }

    /**
     * SMS send timeout
     */
    public int getSmsSendTimeout() {
        return mSmsSendTimeout;
    }

    /**
     * Gets ROM unregister timer.
     */
    public int getRomUnregisterTimer() {
        return mRomUnregisterTimer;
    }

    /**
     * Gets telephony unregister timer.
     */
    public int getTelephonyUnregisterTimer() {
        return mTelephonyUnregisterTimer;
    }

    /**
     * Gets messages unregister timer.
     */
    public int getMessagesUnregisterTimer() {
        return mMessagesUnregisterTimer;
    }

    /**
     * Internet unregister timer
     */
    public int getInternetUnregisterTimer() {
        return mInternetUnregisterTimer;
    }

    /**
     * Connecting related problem general delay
     */
    public int getConnectingRelatedProblemGeneralDelay() {
        return mConnectingRelatedProblemGeneralDelay;
    }

    /**
     * Connecting related problem data delay
     */
    public int getConnectingRelatedProblemDataDelay() {
        return mConnectingRelatedProblemDataDelay;
    }

    /**
     * Gets ROM server URL
     */
    public String getRomServerUrl() {
        // The value is read from RomOrangeApiConfig on every call, so it reflects changes made
        // directly on that object.
        return RomOrangeApiConfig.getRomOrangeApiConfig(mContext).getRomServerUrl();
    }

    /**
     * Returns true if we send the results to the server when the SIM used is not registered
     */
    public boolean isForcePostWhenNotRegistered() {
        return mForcePostWhenNotRegistered;
    }


    /**
     * Reset parameters DIAGMOBILE SDK own default values (not parameterized values)
     */
    private void resetPrivateDefaultValues() {
        // These assignments bypass the setters, so no validation applies. A negative value in
        // resources is stored unchanged.
        mRomTestIntervalMinTime = mContext.getResources().getInteger(R.integer.dgm_sdk_rom_test_interval_min_time);
        mTelephonyTestIntervalMinTime = mContext.getResources().getInteger(R.integer.dgm_sdk_telephony_test_interval_min_time);
        mInternetTestIntervalMinTime = mContext.getResources().getInteger(R.integer.dgm_sdk_internet_test_interval_min_time);
        mSmsTestIntervalMinTime = mContext.getResources().getInteger(R.integer.dgm_sdk_sms_test_interval_min_time);
        mSmsTestIntervalMinTimeAfterRealSend = mContext.getResources().getInteger(R.integer.dgm_sdk_sms_test_interval_min_time_after_real_send);
        mMmsTestIntervalMinTime = mContext.getResources().getInteger(R.integer.dgm_sdk_mms_test_interval_min_time);
        mSmsReceptionOkDelayMax = mContext.getResources().getInteger(R.integer.dgm_sdk_sms_reception_ok_delay_max);
        mSmsReceptionTimeout = mContext.getResources().getInteger(R.integer.dgm_sdk_sms_reception_timeout);
        mSmsSendTimeout = mContext.getResources().getInteger(R.integer.dgm_sdk_sms_send_timeout);
        mConnectingRelatedProblemGeneralDelay = mContext.getResources().getInteger(R.integer.dgm_sdk_connecting_related_problem_general_delay);
        mConnectingRelatedProblemDataDelay = mContext.getResources().getInteger(R.integer.dgm_sdk_connecting_related_problem_data_delay);
    }

    /**
     * Checks if a string is a valid numeric and positive value
     */
    private static boolean isNumericAndPositive(String str) {
        boolean isNumericPositive = false;
        try {
            // Long.parseLong throws on null, "", spaces, decimals such as "1.5", and values beyond
            // the long range. All of these end in false. Zero counts as valid, so "0" returns true
            // and "12a45" returns false.
            if (Long.parseLong(str) >= 0) {
                isNumericPositive = true;
            }
        } catch (Exception e) {
            // The failure is only logged and the method then returns false. Each caller throws its
            // own NumberFormatException with a field-specific message.
            DgmLog.e(TAG, "Exception while parsing \"" + str + "\" as a Long : " + e);
        }
        return isNumericPositive;
    }
}
