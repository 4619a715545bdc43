package com.orange.labs.diagmobile.sdk.controller;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.DgmApiConfig;
import com.orange.labs.diagmobile.sdk.R;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.utils.DgmBroadcastUtil;
import com.orange.labs.diagmobile.sdk.utils.DgmHttpUtil;
import com.orange.labs.diagmobile.sdk.utils.DgmLog;
import com.orange.labs.diagmobile.sdk.utils.DgmSystemUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Internet controller android implementation.
 */
public class DgmInternetController {

    static final String TAG = "DGM_SDK_" + DgmInternetController.class.getSimpleName();

    //Singleton
    private static DgmInternetController ourInstance;
    private DgmModel mModel;
    Context mContext;

    //Internet test timer
    private Timer mInternetTestTimer = null;
    protected boolean mInternetTestAfterTimer = false;
    private ReentrantLock mInternetTestLock = new ReentrantLock();
    private AtomicInteger mInternetTestLockCounter = new AtomicInteger(0); //Allows at most 1 other Internet test waiting for the lock


    //Last redirection problem dates
    private long mLastOrangeRedirectionProblemDate = 0;

    private long mLastWiFiRedirectionProblemDate = 0;
    private String mLastWiFiRedirectionProblemSsid = null;
    private boolean mCheckBadWifiRunning;

    private DgmInternetController(Context context) {
        mCheckBadWifiRunning = false;
        mContext = context;
        mModel = DgmModel.getInstance(context);
    }

    public static DgmInternetController getInstance(Context ctx) {
        if (ourInstance == null) {
            ourInstance = new DgmInternetController(ctx);
        }
        else {
            // Each later call replaces the stored context with the caller's.
            ourInstance.mContext = ctx;
        }
        return ourInstance;
    }

    /**
     * Tests Internet connection & services availability
     * @param internetChanged (boolean) : if true => do Internet test
     */
    protected void doInternetTest(boolean internetChanged) {

        // Without a connectivity change this does nothing.
        if (internetChanged) {
            doInternetTest();
        }
    }

    /**
     * Starts an Internet test (even if not triggered by an internet connectivity change)
     */
    protected void doInternetTest() {

        tryInternetTest();
    }

    // ------------------------------------------------------------------------
    //                      --- INTERNET TEST ---
    // ------------------------------------------------------------------------

    /**
     * Launches an Internet test (or a delays it via a timer). Synchronized with the timer task, so
     * a request and an expiring window neither lose a test nor start two windows.
     */
    private synchronized void tryInternetTest() {

        long internetTestInterval = DgmApiConfig.getDgmApiConfig(mContext).getInternetTestIntervalMinTime();

        if (internetTestInterval > 0){
            if (mInternetTestTimer == null) {
                // The interval is in milliseconds and is logged in seconds, e.g. 30000 gives
                // "30.0s".
                DgmLog.d(TAG, "* Internet test timer creation : " + (internetTestInterval/(double)1000) + "s");
                mInternetTestTimer = new Timer();
                // The first call tests at once and opens a quiet window of internetTestInterval
                // ms. Calls inside the window only set mInternetTestAfterTimer, so they collapse
                // into one deferred test.
                mInternetTestTimer.schedule(getNewInternetTestTimerTask(), internetTestInterval);
                this.internetTest();
            }
            else{
                DgmLog.d(TAG, "* Internet test timer already exists (previous flag : " + mInternetTestAfterTimer + ")");
                mInternetTestAfterTimer = true;
            }
        }
        else{
            // An interval of 0 or less disables throttling, so every call tests at once.
            DgmLog.d(TAG, "* No timer for Internet test : " + internetTestInterval + "ms");
            this.internetTest();
        }
    }

    /**
     * Starts an Internet test (in background thread)
     */
    private void internetTest(){

        DgmLog.i(TAG, "internetTest()");

        //Lock is acquired and released in a thread
        new Thread(new Runnable() {
            @Override
            public void run() {

                int lockCounter = mInternetTestLockCounter.incrementAndGet();
                DgmLog.d(TAG, "* lock counter => Internet test = " + lockCounter);
                // The counter admits at most two tests at once: one holding the lock and one
                // blocked on it. A third caller sees 3, undoes its increment and returns without
                // testing. So calls 1, 2 and 3 leave one running test and one queued behind it.
                if (lockCounter > 2) {
                    DgmLog.d(TAG, "* lock counter => one Internet test is already waiting is turn ("
                            + lockCounter + ") => return");
                    mInternetTestLockCounter.decrementAndGet();
                } else {
                    mInternetTestLock.lock();
                    // The in-progress flag is set only while the lock is held and is cleared in
                    // finally, even when the test throws.
                    mModel.setInternetTestInProgress(true);
                    boolean internetOk = false;
                    try {
                        HashMap<String, Long> problems = synchronousInternetTest(false); //checks problems with Web test
                        // Null from synchronousInternetTest means the mobile network is out of
                        // service. That is published as forced KO with an empty map. An empty map
                        // without force means the test passed.
                        if (problems != null && problems.size() == 0) {
                            internetOk = true;
                        }
                        boolean forceKO = false;
                        if (problems == null) {
                            problems = new HashMap<>();
                            forceKO = true;
                        }
                        publishInternetProblems(problems, forceKO);
                    } catch (Exception e) {
                        DgmLog.e(TAG, "An unexpected error appears while Internet test : " + e);
                    } finally {
                        mModel.setInternetTestInProgress(false);
                        // The counter is decremented before unlocking, so the queued thread's slot
                        // is freed by the time it gets the lock. onInternetTestFinished then runs
                        // outside the lock, and with false if the test threw.
                        mInternetTestLockCounter.decrementAndGet();
                        mInternetTestLock.unlock();
                        onInternetTestFinished(internetOk);
                    }
                }
            }
        }).start();
    }

    /**
     * Tests Internet connection & services (in blocking mode)
     * @param isRetry Identify check retry => no infinite loop if Internet test timeout
     */
    private HashMap<String, Long> synchronousInternetTest(boolean isRetry){

        DgmLog.i(TAG, "synchronousInternetTest(...)");

        HashMap<String, Long> problems = new HashMap<>();

        int serviceDataNetworkType = mModel.mobileStateVO.getServiceDataNetworkType();
        int cellularNetworkType = mModel.mobileStateVO.getCellularNetworkType();
        int cellularDataState = mModel.mobileStateVO.getCellularDataState();
        ServiceState serviceState = mModel.mobileStateVO.getServiceState();
        Boolean isDataRoamingEnabled = mModel.mobileStateVO.getIsDataRoamingEnabled();
        Boolean isMobileDataEnabled = mModel.mobileStateVO.getIsMobileDataEnabled();
        boolean isNetworkRoaming = mModel.mobileStateVO.isNetworkRoaming();
        Boolean isInternetApnValid = mModel.mobileStateVO.getIsInternetApnValid();

        long connectingRelatedProblemDelay = DgmApiConfig.getDgmApiConfig(mContext).getConnectingRelatedProblemGeneralDelay();

        //If data connection is not WiFi (1)
        if((serviceDataNetworkType != ConnectivityManager.TYPE_WIFI)){

            //Out of service => force KO & no problems
            if(serviceState == null || serviceState.getState() != ServiceState.STATE_IN_SERVICE){

                if (serviceState == null) {
                    DgmLog.d(TAG, "* Internet force KO, service state is NULL");
                } else {
                    DgmLog.d(TAG, "* Internet force KO, service state = " + serviceState.getState());
                }

                return null;
            }

            //For connecting states => delay is configurable
            if(cellularDataState != TelephonyManager.DATA_CONNECTED )
            {
                // DATA_CONNECTING records its problem and then continues into the roaming and APN
                // checks. The map can hold two keys, both using the data delay. DATA_SUSPENDED
                // returns at once with a 0 delay.
                switch (cellularDataState){
                    case TelephonyManager.DATA_CONNECTING:
                        // This overrides the general delay for every problem added further down in
                        // this call.
                        connectingRelatedProblemDelay = DgmApiConfig.getDgmApiConfig(mContext).getConnectingRelatedProblemDataDelay();
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.DATA_CONNECTING, connectingRelatedProblemDelay);
                        break;
                    case TelephonyManager.DATA_SUSPENDED:
                        // Problem values are the delays handed to the model with each key. Here 0
                        // is used; poor connections use 1000 ms and connecting-related cases use
                        // the configured delay.
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.DATA_SUSPENDED, 0L);
                        return problems;
                    default:
                        break;
                }

                //Data roaming / data profiles activation
                if(isNetworkRoaming){

                    //Check data roaming and data connection activated.
                    if(Boolean.FALSE.equals(isDataRoamingEnabled)){
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.DATA_ROAMING_DISABLED, 0L);
                        return problems;
                    }
                    else if(Boolean.FALSE.equals(isMobileDataEnabled)){
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.DATA_DISABLED, 0L);
                        return problems;
                    }
                    //else cellular roaming & data enabled
                    else if (Boolean.TRUE.equals(isMobileDataEnabled)) {

                        //If data roaming enabled but not connecting (delay configurable)
                        if (Boolean.TRUE.equals(isDataRoamingEnabled)) {
                            problems.put("INTERNET_" + DgmConstants.InternetProblem.NO_CONNECTION_ROAMING, connectingRelatedProblemDelay);
                            return problems;
                        }
                        else { // data roaming state unknown
                            problems.put("INTERNET_" + DgmConstants.InternetProblem.I17, connectingRelatedProblemDelay);
                            return problems;
                        }
                    }
                    else if (Boolean.TRUE.equals(isDataRoamingEnabled)) {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.I16, connectingRelatedProblemDelay);
                        return problems;
                    }
                    else {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.I18, connectingRelatedProblemDelay);
                        return problems;
                    }
                }
                else {

                    //Data connection is disabled (or no SIM card inserted)
                    if (Boolean.FALSE.equals(isMobileDataEnabled)) {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.DATA_DISABLED, 0L);
                        return problems;
                    } else if (Boolean.FALSE.equals(isInternetApnValid)) {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.INTERNET_APN_KO, 0L);
                        return problems;
                    }
                    //valid APN detected
                    else if (Boolean.TRUE.equals(isInternetApnValid)) {
                        //Mobile data enabled but no connection => Peculiar case
                        if (Boolean.TRUE.equals(isMobileDataEnabled)) {
                            problems.put("INTERNET_" + DgmConstants.InternetProblem.I10, connectingRelatedProblemDelay);
                            return problems;
                        } else {
                            problems.put("INTERNET_" + DgmConstants.InternetProblem.I11, connectingRelatedProblemDelay);
                            return problems;
                        }

                        //Ambiguous API case
                    } else if (Boolean.TRUE.equals(isMobileDataEnabled)) {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.I13, connectingRelatedProblemDelay);
                        return problems;
                    } else {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.I14, connectingRelatedProblemDelay);
                        return problems;
                    }
                }
            }
        }


        //------- Data OK -----------

        //Check if web application responds (expected HTTP code & content)
        DgmHttpUtil.CheckUrlResult result = checkUrl();

        // Only a null result (neither request gave a usable answer) triggers the retry. It happens
        // once, because the nested call passes isRetry=true. A second null falls through to the
        // final else branch and is classed as a poor connection.
        if((result == null) && !isRetry){
            //If the result is null, do it again in 2 seconds ...
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                DgmLog.e(TAG, "Error while waiting 2s before Internet test retry => retry immediately");
            }
            // The retry's map replaces this call's map. A forced KO (null) from the retry is
            // therefore returned as null too.
            problems = synchronousInternetTest(true);
        }
        else if((result != null)
                && ((result.httpStatus == 200)
                || !TextUtils.isEmpty(result.redirection)
                || (!TextUtils.isEmpty(result.content) &&!result.isExpectedContent))){

            //Check or connection => a default web server should be reached (controlled either by an HTTP 200 either than a redirection)
            if (serviceDataNetworkType == ConnectivityManager.TYPE_WIFI){

                //Check if it's a bad WiFi
                if ((result.httpStatus != 200)
                        || !result.isExpectedContent) {

                    String ssid = mModel.getLastSsid();

                    //Check for open WiFi - if no redirection => bad WiFi cause else can't say
                    Boolean isOpenWifi = isOpenWifi(ssid);
                    // Date and SSID are recorded for the 1-minute window used when a later WiFi
                    // test gets no valid answer.
                    mLastWiFiRedirectionProblemDate = new Date().getTime();
                    mLastWiFiRedirectionProblemSsid = ssid;

                    //Open wifi => Wifi auth page => redirection on wifi auth server
                    if(isOpenWifi == null){
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.WIFI_REDIRECT, 0L);
                    }
                    else if (isOpenWifi) {
                        //Set flag to inform WiFi authentication is needed
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.WIFI_AUTH, 0L);
                    } else {
                        //Secured wifi => bad connection
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.WIFI_SECURE_REDIRECT, 0L);
                    }

                    // A bad WiFi check is scheduled 5000 ms after every detected WiFi problem.
                    checkBadWiFi(5000L);
                }
            }
            else{
                //Data connection => if orange redirection is found => send a flag
                int httpStatus = result.httpStatus;

                if (httpStatus == 200){

                    //Check if 2G (GSM, GSM, GSM_COMPACT)
                    if(DgmSystemUtil.getMobileDataNetworkCategory(cellularNetworkType) == DgmConstants.DataNetworkCategory._2G){
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.NETWORK_2G, 0L);
                    }
                }
                else{

                    String defaultWebServerUrl = mContext.getResources().getString(R.string.dgm_sdk_internet_web_test_url);

                    String host = defaultWebServerUrl;
                    if (!TextUtils.isEmpty(result.redirection)) {
                        host = result.redirection;
                    }

                    // Timestamp used by the 5-minute window for mobile data failures.
                    mLastOrangeRedirectionProblemDate = new Date().getTime();

                    if(isNetworkRoaming){
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.ORANGE_REDIRECT_ROAMING, 0L);
                    }
                    else{
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.ORANGE_REDIRECT, 0L);
                    }
                }
            }
        }
        else{
            //No valid answer and no redirection
            if(serviceDataNetworkType == ConnectivityManager.TYPE_WIFI){

                //WiFi network => problem can be a congested Wi-Fi connection.
                //Only raise redirection problem if one was detected just before on the same SSID.

                String ssid = mModel.getLastSsid();

                // A failed WiFi test is reported as a redirect problem only within 60000 ms (1
                // minute) of a redirect seen on the same SSID. A null or changed SSID always gives
                // POOR_WIFI_CONNECTION.
                if ((((new Date().getTime()) - mLastWiFiRedirectionProblemDate) < 60000L)
                        && (mLastWiFiRedirectionProblemSsid != null)
                        && mLastWiFiRedirectionProblemSsid.equals(ssid)) {

                    //Check for open WiFi (bad WiFi will be better, but can't be sure)
                    Boolean isOpenWifi = isOpenWifi(ssid);

                    //Open wifi => Wifi auth page => redirection on wifi auth server
                    if(isOpenWifi == null){
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.WIFI_REDIRECT, 0L);
                    }
                    else if (isOpenWifi) {
                        //Set flag to inform WiFi authentication is needed
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.WIFI_AUTH, 0L);
                    } else {
                        //Secured wifi => bad connection
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.WIFI_SECURE_REDIRECT, 0L);
                    }
                }
                //Otherwise flag for congested WiFi even if no redirection
                else {
                    problems.put("INTERNET_" + DgmConstants.InternetProblem.POOR_WIFI_CONNECTION, 1000L);
                }
                checkBadWiFi(5000L);
            }
            else {
                //Data network => short delay to avoid coverage problem ...
                if(((new Date().getTime()) - mLastOrangeRedirectionProblemDate) < 300000L){
                    if (isNetworkRoaming) {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.ORANGE_REDIRECT_ROAMING, 0L);
                    } else {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.ORANGE_REDIRECT, 0L);
                    }
                }
                else {
                    //Flag for bad data network connection
                    if (isNetworkRoaming) {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.POOR_DATA_CONNECTION_ROAMING, 1000L);
                    } else {
                        problems.put("INTERNET_" + DgmConstants.InternetProblem.POOR_DATA_CONNECTION, 1000L);
                    }
                }

            }
        }

        return problems;
    }

    /**
     * Checks URL :
     *  - if one request answers with on exp. content => return with the valid result
     *  - if there's invalid results => return the lowest status code
     * @return null if both tests are failed during execution, or test result if at least one is succeeded
     */
    private DgmHttpUtil.CheckUrlResult checkUrl(){

        DgmHttpUtil.CheckUrlResult result;
        DgmHttpUtil.CheckUrlResultRunnable co1 = new DgmHttpUtil.CheckUrlResultRunnable(mContext,
                mContext.getResources().getString(R.string.dgm_sdk_internet_web_test_url),
                mContext.getResources().getString(R.string.dgm_sdk_internet_web_test_response));

        DgmHttpUtil.CheckUrlResultRunnable co2 = new DgmHttpUtil.CheckUrlResultRunnable(mContext,
                mContext.getResources().getString(R.string.dgm_sdk_internet_web_test_secondary_url),
                mContext.getResources().getString(R.string.dgm_sdk_internet_web_test_secondary_response));

        // run threads
        Thread th1 = new Thread(co1);
        Thread th2 = new Thread(co2);

        th1.start();
        th2.start();
        try {
            // wait loop
            while (!allThreadTerminated(th1, th2) &&
                    !threadAndRunnablePriorityResult(th1, co1) &&
                    !threadAndRunnablePriorityResult(th2, co2)) {
                th1.join(500);
                th2.join(500);
            }
        }
        catch (InterruptedException e){
            DgmLog.e(TAG, "checkUrl InterruptedException exception during http test = " + e);
        }

        DgmLog.i(TAG, "checkUrl First http test state = " + th1.getState());
        DgmLog.i(TAG, "checkUrl Second http test state = " + th2.getState());

        //Check for both outputs not null and same results
        if (co1.getUrlResult() != null) {
            // A matching pair counts as agreement only when the first result is non-null. Two
            // nulls fall to the final else and give null.
            if (co1.getUrlResult().equals(co2.getUrlResult())) {
                DgmLog.i(TAG, "checkUrl Same result for the 2 HTTP requests : status = " + co1.getUrlResult().httpStatus + " with exp. content = " + co1.getUrlResult().isExpectedContent);
                result = co1.getUrlResult();
            } else if (co2.getUrlResult() == null) {
                DgmLog.i(TAG, "checkUrl available result only for HTTP request 1 : status = " + co1.getUrlResult().httpStatus + " with exp. content = " + co1.getUrlResult().isExpectedContent);
                result = co1.getUrlResult();
            } else {
                DgmLog.i(TAG, "checkUrl with two different results for the 2 HTTP requests : 1 = " + co1.getUrlResult().httpStatus + " -> " + co1.getUrlResult().isExpectedContent + " / 2 = " + co2.getUrlResult().httpStatus + " -> " + co2.getUrlResult().isExpectedContent);

                if (co1.getUrlResult().httpStatus == 200 && co1.getUrlResult().isExpectedContent) {
                    result = co1.getUrlResult();
                } else if (co2.getUrlResult().httpStatus == 200 && co2.getUrlResult().isExpectedContent) {
                    result = co2.getUrlResult();
                } else {
                    //If different => return the lowest for coherence
                    if (co1.getUrlResult().httpStatus <= co2.getUrlResult().httpStatus) {
                        result = co1.getUrlResult();
                    } else {
                        result = co2.getUrlResult();
                    }
                }
            }
        } else if(co2.getUrlResult() != null){
            DgmLog.i(TAG, "checkUrl available result only for HTTP request 2 : status = " + co2.getUrlResult().httpStatus + " with exp. content = " + co2.getUrlResult().isExpectedContent);
            result = co2.getUrlResult();
        } else{
            DgmLog.i(TAG, "checkUrl no available results from HTTP requests (timeout ?)");
            result = null; //null result is sent when test could not be achieved
        }

        //Cleans the threads (if they are still)
        if (th1.getState() != Thread.State.TERMINATED) {
            th1.interrupt();
        }
        if (th2.getState() != Thread.State.TERMINATED) {
            th2.interrupt();
        }

        if (mModel.mobileStateVO.getServiceDataNetworkType() == ConnectivityManager.TYPE_WIFI){
            DgmLog.d(TAG, "* checkUrl WiFi SSID = " + mModel.getLastSsid());
        }

        return result;
    }


    /**
     * Starts a timer to wait for a possible WiFi connection problem after a few seconds
     * @param delay Time to wait before testing WiFi connection
     */
    private void checkBadWiFi(long delay){
        checkBadWiFi(delay, false);
    }

    /**
     * Starts a timer to wait for a possible WiFi connection problem after a few seconds
     * @param delay Time to wait before testing WiFi connection
     * @param isRetry true when rescheduled by a running check (bypasses the running flag)
     */
    private void checkBadWiFi(long delay, final boolean isRetry){

        // A running check keeps mCheckBadWifiRunning true while it reschedules itself, so the
        // retry must bypass the flag. Outside callers are ignored while a check is pending.
        if (isRetry || !mCheckBadWifiRunning) {

            mCheckBadWifiRunning = true;

            // Each check uses its own one-shot Timer, so no timer is shared between chained
            // checks. It is cancelled once its check has run, so that its thread ends.
            final Timer timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    boolean checkBadWifiEnd = true;

                    try {

                        //If service OFF => end checkBadWifi
                        if (!mModel.isServicePartEnabled()) {
                            // The finally block still clears the running flag on this early
                            // return.
                            return;
                        }

                        if (mModel.mobileStateVO.getServiceDataNetworkType() == ConnectivityManager.TYPE_WIFI) {

                            DgmHttpUtil.CheckUrlResult result = checkUrl();

                            //If wifi problem disappears => reset all Internet problems
                            if (result != null && result.httpStatus == 200 && result.isExpectedContent) {
                                DgmLog.d(TAG, "* checkBadWiFi => WiFi problem disappears");
                                publishInternetProblems(new HashMap<String, Long>(), false);
                            } else {
                                DgmLog.d(TAG, "* checkBadWiFi => WiFi problem still active");
                                //Prevent from shutting down checkBadWifi
                                checkBadWifiEnd = false;
                                checkBadWiFi(delay, true);
                            }
                        } else {
                            DgmLog.d(TAG, "* checkBadWiFi => end of check bad WiFi (WiFi OFF)");
                        }

                    } catch (Exception e) {
                        DgmLog.e(TAG, "checkBadWiFi(...) exception : " + e);
                    } finally {
                        if (checkBadWifiEnd) {
                            mCheckBadWifiRunning = false;
                        }
                        timer.cancel();
                    }
                }
            };

            timer.schedule(timerTask, delay);
        }
    }

    /*
     * @return true if all thread terminated
     * @param t1 first thread tested
     * @param t2 second thread tested
     */
    private boolean allThreadTerminated(Thread t1, Thread t2){
        return t1.getState() == Thread.State.TERMINATED && t2.getState() == Thread.State.TERMINATED;
    }

    /*
     * @return true if thread terminated and correct result brought by the associated runnable
     * @param th thread tested
     * @param co runnable tested
     */
    private static boolean threadAndRunnablePriorityResult(Thread th, DgmHttpUtil.CheckUrlResultRunnable co){
        boolean priority = false;
        if(th.getState() == Thread.State.TERMINATED){
            DgmHttpUtil.CheckUrlResult result = co.getUrlResult();
            if (result != null && result.httpStatus == 200 && result.isExpectedContent) {
                priority = true;
            }
        }
        return priority;
    }

    /**
     * Checks if the Wi-Fi SSID refers to an open or secured network
     * @param lastSsid Wi-Fi SSID
     *
     * @return true if open network, false if secured, null if the network is no longer in the scan results
     */
    private Boolean isOpenWifi(String lastSsid){

        //If no connected => returns false
        if (lastSsid == null) {
            // A null SSID yields false, so callers report WIFI_SECURE_REDIRECT rather than
            // WIFI_AUTH.
            return false;
        }
        else {
            WifiManager wiMan;
            wiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
            List<ScanResult> lsResult = wiMan.getScanResults();

            // Null scan results, or an SSID absent from them, yield null, which callers report as
            // WIFI_REDIRECT.
            if(lsResult == null){
                return null;
            }
            else {
                if (lsResult != null) {
                    for (ScanResult scanResult : lsResult) {
                        if (scanResult.SSID.equals(lastSsid)) {
                            // Only capabilities that are empty or exactly "[ESS]" count as open.
                            // Any security token, e.g. "[WPA2-PSK-CCMP][ESS]", makes it secured.
                            return TextUtils.isEmpty(scanResult.capabilities)
                            || scanResult.capabilities.equals("[ESS]");
                        }
                    }
                    //Not in the list
                    return null;
                }
            }
            return false;
        }
    }

    /**
     * Updates the model with last validity informations, then ask the Controller to publish it to the Model
     * @param internetProblems Counter setting all the Internet problems to apply to model
     * @param forceInternetKo Enables to ask the model to force Internet KO with no problems (e.g. no data connection)
     */
    private void publishInternetProblems(HashMap<String, Long> internetProblems, boolean forceInternetKo){

        DgmLog.i(TAG, "publishInternetProblems(...) : forceInternetKO = " + forceInternetKo + ", " + internetProblems.toString());

        // Nothing reaches the model or listeners while the service part is disabled.
        if (mModel.isServicePartEnabled()) {
            mModel.setInternetProblems(internetProblems, forceInternetKo);

            // External resolution is checked only after the model holds the new problems, and
            // observers are notified last.
            DgmExternalResolutionController externalResolutionController = DgmExternalResolutionController.getInstance(mContext);
            externalResolutionController.checkExternalProblemResolution();

            DgmController ctrl = DgmController.getInstance(mContext);
            ctrl.setChanged("publishInternetProblems", DgmConstants.ModelChangedType.PROBLEMS_CHANGED);
        }
    }

    /**
     * Publishes to the model Internet test just finished, and broadcast it if finished OK
     * @param ok Internet test OK or KO
     */
    public void onInternetTestFinished(boolean ok){
        mModel.setInternetOk(ok);

        //Broadcast event if Internet is OK
        if (ok) {
            DgmBroadcastUtil.onInternetTestOk(mContext);
        }
    }

    private TimerTask getNewInternetTestTimerTask(){
        return new TimerTask() {
            @Override
            public void run() {
                synchronized (DgmInternetController.this) {
                    DgmLog.d(TAG, "* Internet timer task run, work to do : " + mInternetTestAfterTimer);
                    // The timer is cleared before the deferred test so that test creates a fresh
                    // window and runs immediately instead of re-queuing itself. Its task done, it is
                    // cancelled so that its thread ends.
                    mInternetTestTimer.cancel();
                    mInternetTestTimer = null;
                    if (mInternetTestAfterTimer) {
                        mInternetTestAfterTimer = false;
                        DgmLog.d(TAG, "* New Internet test after timer because it was waiting");
                        doInternetTest();
                    }
                }
            }
        };
    }
}
