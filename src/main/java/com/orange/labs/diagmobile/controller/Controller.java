package com.orange.labs.diagmobile.controller;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orange.d4m.widget.dialog.CustomDialog;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.apnmanager.APNManager;
import com.orange.labs.diagmobile.app.DiagMobileApp;
import com.orange.labs.diagmobile.broadcast.BatteryBroadcastReceiver;
import com.orange.labs.diagmobile.broadcast.BootCompletedReceiver;
import com.orange.labs.diagmobile.main.ActivityMain;
import com.orange.labs.diagmobile.main.ActivityNoSim;
import com.orange.labs.diagmobile.main.ActivitySplash;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.model.Model;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.utils.AppRaterUtil;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.HttpUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.StatLogUtil;
import com.orange.labs.diagmobile.utils.SurveyRaterUtil;
import com.orange.labs.diagmobile.utils.SurveyUtil;
import com.orange.labs.diagmobile.utils.SystemUtil;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

// TODO diagnose separation is required
// TODO simplify this class ?

public class Controller {

    // SharedPref key :
    private static final String NEW_RELEASE_SHOW_DIALOG_KEY = "diagMobileNewReleaseDialogPresented";

    // ---------------------------------------------------------------------------------------------
    // Members

    /** refactored Log TAG */
    static final String TAG = "DGM_Controller";

    /** Singleton instance of Controller */
    static Controller instance;

    /** set by tests only */
    private static boolean mDisableDataUpdate = false;

    /** Singleton instance of Model */
    private Model mModel;

    protected int mRunningActivityNumber = 0;
    private String mRunningActivityNames = "";

    /** flag received from BootCompletedReceiver */
    private boolean mRecentRebootCompletedAfterNoSimCrossCheck = false;

    /** true once the commercial model/manufacturer has been received */
    private Boolean mMobileCommercialInfoOk = false;

    /** call-state listener of the last phone call, unregistered at the next one */
    private PhoneStateListener mCallStateListener = null;

    // ---------------------------------------------------------------------------------------------
    // App
    /** global application context */
    Context mContext;

    // ---------------------------------------------------------------------------------------------
    // ---------------------------------------------------------------------------------------------
    // Methods

    Controller(Context ctx) {

        mContext = ctx;
        mModel = Model.getInstance(ctx);

    }

    /** only used for tests */
    public static void forceDisableNetworkDataUpdateForActivityForTest() {
        mDisableDataUpdate = true;
    }

    // ---------------------------------------------------------------------------------------------
    // App OnCreate

    public void incrementAppLaunches() {
        // The launch is counted by whichever of survey or app rater is active; nothing is counted
        // when neither is enabled.
        SurveyRaterUtil surveyRaterUtil = retrieveCurrentSurveyRateUtil();

        if (surveyRaterUtil != null) {
            surveyRaterUtil.incrementAppLaunches();
        }
    }

    // ---------------------------------------------------------------------------------------------
    // ActivityMain onResume

    private SurveyRaterUtil retrieveCurrentSurveyRateUtil() {
        // The survey is used when enabled, else the app rater. null means neither is enabled, and
        // both callers check for it.
        SurveyRaterUtil res = SurveyUtil.getInstance(mContext);

        if (!res.isEnabled()) {
            res = AppRaterUtil.getInstance(mContext);
            if (!res.isEnabled()) {
                res = null;
            }
        }
        return res;
    }

    public void checkSurveyRatePopupDisplay(Activity activity) {
        SurveyRaterUtil surveyRaterUtil = retrieveCurrentSurveyRateUtil();

        if (surveyRaterUtil != null) {
            surveyRaterUtil.checkPopupDisplay(activity);
        }

    }

    public void checkNewReleaseDialog() {
        // Only the positive button stores the flag, so closing the dialog any other way shows it
        // again on the next check.
        if (getDialogAlreadyPresentedSharedPref() == false) {
            showNewReleaseDialog();
        }
    }

    private void showNewReleaseDialog() {

        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
        builder.setTitle(R.string.new_release_dialog_title);
        builder.setMessage(R.string.new_release_dialog_message);

        builder.setPositiveButton(mContext.getString(R.string.orange_ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                setDialogAlreadyPresentedSharedPref();
                dialog.dismiss();
            }
        });

        CustomDialog mVisibilityDialog = builder.create();
        mVisibilityDialog.show();
    }

    private boolean getDialogAlreadyPresentedSharedPref() {
        // default is false
        return PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean(NEW_RELEASE_SHOW_DIALOG_KEY, false);
    }

    private void setDialogAlreadyPresentedSharedPref() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(NEW_RELEASE_SHOW_DIALOG_KEY, true);
        // commit writes synchronously, so the flag is stored once the click handler returns.
        editor.commit();
    }

    // ---------------------------------------------------------------------------------------------
    // Activity onResume

    public void onActivityResume(String activityName) {
        mRunningActivityNumber++;
        // Each name is wrapped in "_" so it can be found and removed on its own. Example: resuming
        // ActivityMain then ActivityNoSim gives "_ActivityMain__ActivityNoSim_", and pausing
        // ActivityMain leaves "_ActivityNoSim_".
        mRunningActivityNames += "_" + activityName + "_";
        Log.i(TAG, "onActivityResume(" + activityName + ") : running activities = " + mRunningActivityNumber);
        Log.d(TAG, "* running activities = " + mRunningActivityNames);

        // deactivate listeners of DIG ROM NC
        DgmApi.getDgmApi(mContext).unregisterForExternalResolution();

        // With both parts disabled, the ejection popup is shown on every activity resume.
        if ((mModel.isServicePartEnabled() == false) && (mModel.isDevicePartEnabled() == false)) {

            nonOrangeEjection();
        }
    }

    public void onActivityPause(String activityName) {
        mRunningActivityNumber--;
        // String.replace removes every copy of the wrapped name, not only the first.
        mRunningActivityNames = mRunningActivityNames.replace("_" + activityName + "_", "");
        // activity names are surrounded by "_" used as a separator
        Log.i(TAG, "onActivityPause(" + activityName + ") : running activities = " + mRunningActivityNumber);
        Log.d(TAG, "* running activities = " + mRunningActivityNames);
    }

    // ---------------------------------------------------------------------------------------------
    // UI onResume

    public void refreshAll() {
        // Each call starts a new thread. The commercial info check, the test launches and
        // nonOrangeEjection run off the main thread, and two quick calls can overlap.
        new Thread(new Runnable() {

            public void run() {
                Log.i(TAG, "refreshAll()");

                // capture Device and Connectivity info
                updateAllNonTestData();

                // launch tests
                if ((mModel.isServicePartEnabled() == true) || (mModel.isDevicePartEnabled() == true)) {

                    // The ROM test runs when either part is enabled; the full test refresh runs
                    // only when the service part is.
                    if (mModel.isServicePartEnabled() == true) {
                        DgmApi.getDgmApi(mContext).refreshAllTests();
                    }

                    DgmApi.getDgmApi(mContext).doRomOrangeTestAsync();
                }
                else {
                    nonOrangeEjection();
                }
            }
        }).start();
    }

    private void updateAllNonTestData() {
        //  Phone Model
        checkModelCommercialName();
    }

    /**
     * Only logs; no device test is started here.
     */
    public void checkDeviceTestsOnResume() {
        Log.i(TAG, "checkDeviceTestsOnResume()");
    }

    // ---------------------------------------------------------------------------------------------
    // Control Diagmobile Path

    private void nonOrangeEjection() {
        Log.i(TAG, "nonOrangeEjection()");
        // remove all records => reset result
        mModel.removeAllProblems();
        // launch display to the user
        setChanged("nonOrangeEjection");
        // All problems are removed and the display notified before the exit popup is shown.
        DisplayUtil.showPopupExitNonOrange(mContext);
    }

    // ---------------------------------------------------------------------------------------------
    // Test result events

    public void onInternetTestOk() {
        checkModelCommercialName();
    }

    public void onServicePartDisabled() {
        // setChanged below runs whether or not the ejection happened, so with both parts disabled
        // the model is notified twice.
        if (!mModel.isDevicePartEnabled()) {
            nonOrangeEjection();
        }
        setChanged("onServicePartDisabled");
    }

    // ---------------------------------------------------------------------------------------------
    // notification from BootCompletedReceiver when a system reboot completed

    /**
     * Manage the Intent received by BootCompletedReceiver, when a system reboot completed.
     * If a NoSIM cross check step was stored before the reboot, the matching screen is brought back.
     */
    public void manageBootCompletedOnReceive() {
        // Cleared on every boot notification, so only a step stored before this boot sets it
        // again.
        mRecentRebootCompletedAfterNoSimCrossCheck = false;
        String step = BootCompletedReceiver.getNoSimCrossCheckStepSharedPref(mContext);
        if (!TextUtils.isEmpty(step)) {
            // as the result of a no sim cross check, a reboot was asked, and now the system just rebooted.

            // this flag remember the reboot and will enable extremity test later
            mRecentRebootCompletedAfterNoSimCrossCheck = true;

            // force a new Extremity test, or to finish the previous one

            // There are 4 cases:
            // 1 - The app was not running
            if (mRunningActivityNumber <= 0) {
                launchSplashScreenActivity();
            }
            // 2 - The app run, but still on first screen (main menu)
            else if ((mRunningActivityNumber == 1) && (mRunningActivityNames.contains(ActivityMain.class.getSimpleName()))) {
                launchNoSimActivity();
            }
            // 3 - The app run, already on ActivityNoSim
            else if ((mRunningActivityNumber == 1) && (mRunningActivityNames.contains(ActivityNoSim.class.getSimpleName()))) {
                // refresh to dismiss start popup
                mModel.setChangedAndNotify();
            }
            // 4 - The app run, but we must show the app in front
            else {
                launchMainActivity();
            }
        }
    }

    /**
     * Stays true until cleared through the setter or reset by the next boot notification. While
     * true, launchNoSimActivityIfNecessary reopens the NoSIM screen.
     */
    public boolean getRecentRebootCompletedAfterNoSimCrossCheck() {
        return mRecentRebootCompletedAfterNoSimCrossCheck;
    }

    public void setRecentRebootCompletedAfterNoSimCrossCheck(boolean val) {
        mRecentRebootCompletedAfterNoSimCrossCheck = val;
    }

    /**
     * NEW_TASK is needed because mContext may be the application context rather than an Activity.
     * The three launch methods differ only in the target activity.
     */
    private void launchSplashScreenActivity() {
        // Relaunch the NoSIM procedure, as it was ending when phone rebooted
        Intent restartActivity = new Intent(mContext, ActivitySplash.class);
        // Start the activity in a new task
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Clear activities on top of it, allow multiple tasks, and exclude from recent list.
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // moves your activity to the top of the stack if it already is running.
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(restartActivity);
    }

    public void launchNoSimActivityIfNecessary() {
        if (mRecentRebootCompletedAfterNoSimCrossCheck) {
            launchNoSimActivity();
        }
    }

    private void launchNoSimActivity() {
        // Relaunch the NoSIM procedure, as it was ending when phone rebooted
        Intent restartActivity = new Intent(mContext, ActivityNoSim.class);
        // Start the activity in a new task
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Clear activities on top of it, allow multiple tasks, and exclude from recent list.
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // moves your activity to the top of the stack if it already is running.
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(restartActivity);
    }

    private void launchMainActivity() {
        // Relaunch the NoSIM procedure, as it was ending when phone rebooted
        Intent restartActivity = new Intent(mContext, ActivityMain.class);
        // Start the activity in a new task
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Clear activities on top of it, allow multiple tasks, and exclude from recent list.
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // moves your activity to the top of the stack if it already is running.
        restartActivity.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        mContext.startActivity(restartActivity);
    }

    // ---------------------------------------------------------------------------------------------
    // BATTERY

    /**
     * Register for receiving battery notifications
     * @return The registered receiver.
     *
     */
    public BatteryBroadcastReceiver registerBatteryReceiver(Activity activity) {
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        BatteryBroadcastReceiver batteryReceiver = new BatteryBroadcastReceiver();
        // create an intent filter with the BATTERY_CHANGED ACTION
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        activity.registerReceiver(batteryReceiver, batteryFilter);
        return batteryReceiver;
    }

    /**
     * UnRegister from receiving battery notifications
     *
     */
    public void unregisterBatteryReceiver(Activity activity, BatteryBroadcastReceiver batteryReceiver) {
        // Pass the same activity and receiver as in registerBatteryReceiver. Unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        activity.unregisterReceiver(batteryReceiver);
    }

    // ---------------------------------------------------------------------------------------------
    // COMMERCIAL INFO
    /**
     * @return the Commercial Manufacturer Info, or null if not yet initialised
     */
    public static String getCommercialManufacturerInfo(Context context) {

        return DiagMobileApp.getInstance().getSharedPreferences()
                .getString(context.getString(R.string.model_key_commercial_manufacturer), null);
    }

    /**
     * Determine the value of the commercial Manufacturer info. Write in shared preference
     */
    private static void setCommercialManufacturerInfo(Context context, String commercialManufacturer) {
        DiagMobileApp.getInstance().getEditor().putString(context.getString(R.string.model_key_commercial_manufacturer), commercialManufacturer);
        // save the new value
        DiagMobileApp.getInstance().getEditor().commit();
    }

    /**
     * @return the Commercial Model Info, or null if not yet initialised
     */
    public static String getCommercialModelInfo(Context context) {

        return DiagMobileApp.getInstance().getSharedPreferences()
                .getString(context.getString(R.string.model_key_commercial_model), null);
    }

    /**
     * Determine the value of the commercial Model info. Write in shared preference
     */
    private static void setCommercialModelInfo(Context context, String commercialModel) {
        DiagMobileApp.getInstance().getEditor().putString(context.getString(R.string.model_key_commercial_model), commercialModel);
        // save the new value
        DiagMobileApp.getInstance().getEditor().commit();
    }

    /**
     * While the commercial info has not been received, loads the stored values into the model
     * and requests them over the network.
     */
    private void checkModelCommercialName() {

        // The flag only becomes true in onDeviceCommercialInfoFound and is never cleared. Until an
        // answer arrives, every refresh and every successful internet test reloads the stored
        // values and sends another request.
        if (mMobileCommercialInfoOk == false) {
            // retrieve Commercial manufacturer/model Info from App SharedPref
            mModel.setCommercialInfo(getCommercialManufacturerInfo(mContext), getCommercialModelInfo(mContext));
            setChanged("checkModelCommercialName after setCommercialInfo");

            // launch network request
            HttpUtil.getDeviceCommercialInfo(mContext);
        }
    }

    public void onDeviceCommercialInfoFound(String currentCommercialManufacturer, String currentCommercialModel) {
        // Setting the flag first stops later checkModelCommercialName calls from sending more
        // requests. The values then go to memory and to the shared preferences, which the next
        // launch reads back.
        mMobileCommercialInfoOk = true;
        // set the value in memory
        mModel.setCommercialInfo(currentCommercialManufacturer, currentCommercialModel);
        // save it in preferences
        setCommercialManufacturerInfo(mContext, currentCommercialManufacturer);
        setCommercialModelInfo(mContext, currentCommercialModel);
        setChanged("onDeviceCommercialInfoFound");
    }

    // ---------------------------------------------------------------------------------------------
    /**
     * Make a phone call from the Diag Mobile Context with device Activity or Application
     */
    public void generatePhoneCall(String tel) {
        // Make a phone call with the device's Activity or Application
        // replace '#' with its encoded form in the tel uri
        String encodedHash = Uri.encode("#");
        // In a URI '#' starts the fragment, so a code such as "*123#" would lose its last
        // character. Uri.encode turns it into "%23", giving "tel:*123%23".
        String telCoded = tel.replace("#", encodedHash);
        // ACTION_CALL dials at once, with no confirmation screen, and needs the CALL_PHONE
        // permission. Without it startActivity throws before the listener below is registered.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + telCoded));
        mContext.startActivity(intent);

        // Get the Telephony Manager
        final TelephonyManager telephonyManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

        // Create a state change Listener to get the state of the call
        PhoneStateListener callStateListener = new PhoneStateListener() {
            public void onCallStateChanged(int state, String incomingNumber) {
                if (TelephonyManager.CALL_STATE_RINGING == state) {
                    Log.i(TAG, "RINGING, number: " + incomingNumber);
                }
                if (TelephonyManager.CALL_STATE_OFFHOOK == state) {
                    Log.i(TAG, "OFFHOOK");
                }
                if (TelephonyManager.CALL_STATE_IDLE == state) {
                    Log.i(TAG, "IDLE");
                }
            }
        };

        // Register the listener with the telephony manager, in place of the last call's one
        // Listen for changes to the device call state
        if (mCallStateListener != null) {
            telephonyManager.listen(mCallStateListener, PhoneStateListener.LISTEN_NONE);
        }
        mCallStateListener = callStateListener;
        telephonyManager.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

	/**
	   * Opens the given url in a browser.
	   * 
	   * @param url to open.
	   * @return always true
	   */
	public boolean openUrlInBrowser(Activity activityContext,String url) {
	    boolean success = true;
	    // Uri.parse does not check the url. With no app able to open it, startActivity throws
	    // ActivityNotFoundException instead of returning false.
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    activityContext.startActivity(intent);
	    return success;
	}

    // ---------------------------------------------------------------------------------------------

    /**
     * TODO Refactor :
     * UI action in CONNECTIVITY Mobile Data
     * Does not belongs to DGM project
     */
    public boolean fixInternetApn() {
        return APNManager.fixInternetAPN(mContext);
    }

    /**
     * TODO Refactor :
     * UI action in CONNECTIVITY MMS APN
     * Does not belongs to DGM project
     */
    public boolean fixMmsApn() {
        return APNManager.fixMmsAPN(mContext);
    }

    /**
     * UI action in CONNECTIVITY
     * Does not belongs to DGM project
     */
    public boolean turnAirplaneMode(int mode) {
        // ok stays false when the device is skipped or any call throws. The skip test groups as
        // (HTC and "HTC One X") or "HTC One SV" or API above 16, since && binds before ||. So "HTC
        // One SV" is skipped for any manufacturer, and every device on API 17 or later is skipped.
        boolean ok = false;
        try {

            // not done on these HTC models nor above API 16
            if (Build.MANUFACTURER.equals("HTC") && Build.MODEL.equals("HTC One X") || Build.MODEL.equals("HTC One SV")
                    || Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {

            }
            else {
                // below jellybean
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    Settings.System.putInt(mContext.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, mode);
                }
                // jellybean
                else {
                    Settings.Global.putInt(mContext.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, mode);
                }
                Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
                intent.putExtra("state", mode);
                mContext.sendBroadcast(intent);
                ok = true;
            }
        } catch (Exception e) {

        }
        return ok;
    }

    /**
     * UI action in CONNECTIVITY
     * Does not belongs to DGM project
     */
    public boolean turnOnDataConnection() { // TODO TEST this code
        boolean res = true;
        try {

            // API level 8 is Froyo; every other level takes the ConnectivityManager route below.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
                // Workaround for FROYO devices
                TelephonyManager telephonyService = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);

                // Class.forName on the runtime class name yields that same class.
                // getDeclaredMethod searches only that class, not its superclasses, so the method
                // must be declared on the concrete runtime class.
                Class<?> clazz = Class.forName(telephonyService.getClass().getName());
                Method getITelephonyMethod = clazz.getDeclaredMethod("getITelephony");
                getITelephonyMethod.setAccessible(true);
                Object telephonyInterface = getITelephonyMethod.invoke(telephonyService);

                clazz = Class.forName(telephonyInterface.getClass().getName());
                Method dataConnSwitchmethod = clazz.getDeclaredMethod("enableDataConnectivity");
                dataConnSwitchmethod.setAccessible(true);
                dataConnSwitchmethod.invoke(telephonyInterface);
            }
            else {
                // Workaround for OTHER (JB/ICE-CREAM/GINGERBREAD)
                ConnectivityManager dataManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);

                Field iConnectivityManagerField = null;

                // mService is a private field of ConnectivityManager, hence setAccessible before
                // reading it.
                iConnectivityManagerField = Class.forName(dataManager.getClass().getName())
                        .getDeclaredField("mService");

                iConnectivityManagerField.setAccessible(true);
                Object iConnectivityManager = iConnectivityManagerField.get(dataManager);

                Class<?> iConnectivityManagerClass = Class.forName(iConnectivityManager.getClass().getName());

                // Execute the setMobileDataEnable(boolean on) to on data connection
                Method setMobileDataEnableMethod = iConnectivityManagerClass.getDeclaredMethod(
                        "setMobileDataEnabled", boolean.class);

                setMobileDataEnableMethod.setAccessible(true);
                // Always passes true; this method only switches data on.
                setMobileDataEnableMethod.invoke(iConnectivityManager, true);

            }
        } catch (Exception e) {
            // Any reflection failure, such as a missing method or field or a SecurityException,
            // ends here and the method returns false.
            Log.e(TAG, "turnOnDataConnection() : error switching data ON");
            res = false;
        }
        return res;
    }

    // ---------------------------------------------------------------------------------------------
    // FAQ

    public boolean isFaqVisible(String identifier_id) {
        // RESTART : with removable battery
        String reinit_unknown_id = "faq_reinit";
        String reinit_remove_id = "faq_reinit_removable";
        // Each of these Model values has three states; null means unknown. The restart pair is
        // decided in this first block and returns at once; any other id falls through.
        Boolean isRemovableBattery = mModel.isRemovableBattery();

        if (isRemovableBattery == null) {
            if (identifier_id.equals(reinit_unknown_id)) {
                return true;
            }
            else if (identifier_id.equals(reinit_remove_id)) {
                return false;
            }
        }
        else if (isRemovableBattery) {
            if (identifier_id.equals(reinit_unknown_id)) {
                return false;
            }
            else if (identifier_id.equals(reinit_remove_id)) {
                return true;
            }
        }
        else { // no removable battery ...
            // Without a removable battery, neither restart FAQ is shown.
            if (identifier_id.equals(reinit_unknown_id)) {
                return false;
            }
            else if (identifier_id.equals(reinit_remove_id)) {
                return false;
            }
        }

        // TRANSFER DATA
        String trans_with_id = "faq_transfer_data_memory_card";
        String trans_unknown_id = "faq_transfer_data_memory_card_unavailable";
        String trans_none_id = "faq_transfer_data_memory_card_no_card";

        // RESET
        String reset_with_id = "faq_hard_reset_card";
        String reset_unknown_id = "faq_hard_reset";
        String reset_none_id = "faq_hard_reset_no_card";
        String reset_noslot_none_id = "faq_hard_reset_no_slot";

        // The storage FAQs follow these rules. Removable with a card present shows the card ones.
        // Removable without a card shows the "no_card" ones. Unknown shows the generic ones. Not
        // removable hides all transfer FAQs and shows only "faq_hard_reset_no_slot". Card presence
        // is only checked when storage is removable.
        Boolean isRemovableStorage = mModel.isRemovableStorage();
        boolean isRemovableStorageAvailable = mModel.isRemovableStorageExist();

        // If MmcRemovable = true
        if ((isRemovableStorage != null) && (isRemovableStorage)) {

            // if removable storage and memcard determined
            if (isRemovableStorageAvailable) {

                // TRANSFER DATA
                // Do not display "Unknown" FAQ
                if (identifier_id.equals(trans_with_id)) {
                    // Display "With card removable" FAQ
                    return true;
                }
                else if (identifier_id.equals(trans_unknown_id)) {
                    return false;
                }
                else if (identifier_id.equals(trans_none_id)) {
                    return false;
                }

                // RESET
                // Display card faq
                if (identifier_id.equals(reset_with_id)) {
                    return true;
                }
                else if (identifier_id.equals(reset_unknown_id)) {
                    return false;
                }
                else if (identifier_id.equals(reset_none_id)) {
                    return false;
                }
                // Do not display no slot faq
                else if (identifier_id.equals(reset_noslot_none_id)) {
                    return false;
                }

            } // If MmcRemovable = true and Card available = false
            else {

                // transfer to an external sdcard not available
                if (identifier_id.equals(trans_with_id)) {
                    return false;
                }
                else if (identifier_id.equals(trans_unknown_id)) {
                    return false;
                }
                else if (identifier_id.equals(trans_none_id)) {
                    return true;
                }

                // reset without external sd card
                if (identifier_id.equals(reset_with_id)) {
                    return false;
                }
                else if (identifier_id.equals(reset_unknown_id)) {
                    return false;
                }
                else if (identifier_id.equals(reset_none_id)) {
                    return true;
                }
                else if (identifier_id.equals(reset_noslot_none_id)) {
                    return false;
                }
            }

        } // If MmcRemovable is unknown
        else if (isRemovableStorage == null) {

            // TRANSFER DATA
            // display Unknown FAQ
            if (identifier_id.equals(trans_with_id)) {
                return false;
            }
            else if (identifier_id.equals(trans_unknown_id)) {
                return true;
            }
            else if (identifier_id.equals(trans_none_id)) {
                return false;
            }

            // RESET
            // display Unknown FAQ
            if (identifier_id.equals(reset_with_id)) {
                return false;
            }
            else if (identifier_id.equals(reset_unknown_id)) {
                return true;
            }
            else if (identifier_id.equals(reset_none_id)) {
                return false;
            }
            else if (identifier_id.equals(reset_noslot_none_id)) {
                return false;
            }

        } // If MmcRemovable = false
        else {

            // TRANSFER DATA
            if (identifier_id.equals(trans_with_id)) {
                return false;
            }
            else if (identifier_id.equals(trans_unknown_id)) {
                return false;
            }
            else if (identifier_id.equals(trans_none_id)) {
                return false;
            }

            if (identifier_id.equals(reset_with_id)) {
                return false;
            }
            else if (identifier_id.equals(reset_unknown_id)) {
                return false;
            }
            else if (identifier_id.equals(reset_none_id)) {
                return false;
            }
            else if (identifier_id.equals(reset_noslot_none_id)) {
                return true;
            }
        }
        // Any id not named above is visible. A null id throws from equals before reaching here.
        return true;
    }

    /**
     * Called by SdkListener when there is change in the Model.
     * @param caller The name of the method calling it. Used for log.
     */
    public void onSdkModelChanged(String caller) {
        setChanged(caller);
    }

    /**
     * Called by SdkListener when there is change in the Data.
     * @param caller The name of the method calling it. Used for log.
     */
    public void onSdkDataChanged(String caller) {

        // Report Data network subCat change to statlog
        Constants.DataNetworkSubCategory newSubCat = SystemUtil.getMobileDataNetworkSubCategory(DgmModel.getInstance(
                mContext).mobileStateVO.getCellularNetworkType());
        // The subcategory is logged before the display is notified, on every data change.
        StatLogUtil.getInstance(mContext).logDataNetworkSubCategoryChanged(newSubCat);

        setChanged(caller);
    }

    /**
     * Every model or data change clears the last test time before the display is notified.
     */
    public void setChanged(String caller) {
        Log.i(TAG, "setChanged (updateView is coming) caller = " + caller);

        // reset old last test time
        mModel.resetLastTestTime();

        // notify Diagmobile activity to refresh display
        mModel.setChangedAndNotify();
    }

    // ---------------------------------------------------------------------------------------------
    //  INITIALISATION & INSTANCE

    /**
     * Get the Singleton instance of Controller, updating its context
     * @param ctx context to use
     * @return the Controller instance
     */
    public static Controller getInstance(Context ctx) {
        // The first call creates the Controller, and its Model is obtained with that first
        // context. Later calls only replace mContext with the context they pass.
        if (Controller.instance == null) {
            Controller.instance = new Controller(ctx);
        } else {
            Controller.instance.mContext = ctx;
        }

        return Controller.instance;
    }
}
