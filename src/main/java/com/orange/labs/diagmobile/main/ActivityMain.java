/*
 * Runs the home screen of a device and network diagnostics tool. It starts all tests when created,
 * subscribes the SDK's telephony, internet, messages and ROM tests while the screen is visible,
 * and redraws everything whenever the observed model reports a change. Each redraw is posted to
 * the UI thread by updateView. It rebuilds a mini dashboard (network, data link, battery), sets
 * the icon and click target of each of the four test-category tiles, and regenerates the problem
 * and warning lists from two sources, the SDK model and the app model. Pull-to-refresh and the
 * refresh menu item both go through manualRefreshTests, which reruns the tests and holds the
 * spinner for a second.
 */
package com.orange.labs.diagmobile.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.ServiceState;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.actionbarsherlock.view.MenuItem;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.broadcast.BatteryBroadcastReceiver;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.model.ProblemVO;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.utils.DesignUtil;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.StatLogUtil;
import com.orange.labs.diagmobile.utils.SystemUtil;
import com.orange.labs.diagmobile.utils.TimeUtil;

import java.util.HashSet;
import java.util.Observable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Acts both as the swipe container's refresh listener and as its touch listener, so the pull
 * gesture and the hint view under it are handled here.
 */
public class ActivityMain extends ModelObserverActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener {
    /**
     * Intent extra key: when a new intent carrying it reaches this activity, onNewIntent finishes
     * the screen.
     */
    public static final String QUIT_REQUESTED = "com.orange.labs.diagmobile.QUIT_REQUESTED";
    static final String TAG = "DGM_ActivityMain";

    LayoutInflater mLayoutInflater;

    /**
     * True for one second after a manual refresh starts. This lets updateVisibleProblems keep the
     * swipe spinner shown even if the model does not yet report a running test.
     */
    private boolean mManualRefreshInProgress = false;

    LinearLayout mProblemsContainer;
    LinearLayout mWarningsContainer;

    MyAQuery mAq;
    private Handler mHandler;

    /**
     * Static, so it outlives a recreated activity in the same process. It is cleared in onPause
     * only when the activity is finishing, which gives one survey check per launch of the screen
     * rather than one per resume.
     */
    private static boolean mCheckSurveyRatePopupDisplayAlreadyDone = false;

    private SwipeRefreshLayout mRefreshLayout;
    private Context mContext;

    /**
     * Number of redraw passes posted to the UI thread and not yet finished. It is changed from the
     * caller's thread and from the UI thread.
     */
    private final AtomicInteger runningUpdateView = new AtomicInteger(0);

    /**
     * Static like the survey flag and reset at the same point, so the launch counter is bumped
     * once per launch, not on every rotation or recreation.
     */
    private static boolean mIncrementAppLaunchesAlreadyDone = false;

    private BatteryBroadcastReceiver mBatteryBroadcastReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        Log.i(TAG, "************** onCreate(...) **************");

        // Window features must be requested before any content is set, so this call comes before
        // super.onCreate and setContentView. The feature backs the action-bar progress indicator
        // that updateVisibleProblems turns on and off.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        //call the common activity onCreate
        super.onCreate(savedInstanceState);

        // Kept for the inner listeners and runnables that need a Context later, when they run.
        mContext = this;

        mAq = new MyAQuery(this);

        //init the handler to post delayed actions on the UI Thread
        mHandler = new Handler();

        // The container and view lookups below depend on this layout already being in place.
        setContentView(R.layout.activity_main);

        mLayoutInflater = getLayoutInflater();

        mProblemsContainer = (LinearLayout) mAq.id(R.id.problems_container_layout).getView();
        mWarningsContainer = (LinearLayout) mAq.id(R.id.warnings_container_layout).getView();

        StatLogUtil.getInstance(this).startStatLog();

        mRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        mRefreshLayout.setOnRefreshListener(this);
        mRefreshLayout.setOnTouchListener(this);
        // Moves the spinner's resting position 75 dp down, converted to pixels by the model's
        // formatter, so it shows below the header rather than at the very top.
        mRefreshLayout.setProgressViewOffset(false, 0, mModel.formatter.dipToPixels(75));
        mRefreshLayout.setColorSchemeResources(R.color.d4m_color_orange, R.color.d4m_color_orange_light, R.color.d4m_color_orange_digital_1, R.color.d4m_color_orange_digital_2);

        // get the last tested time to display it
        final String[] lastTestedMomentStr = TimeUtil.getReportTimeTestedToDisplay(mLayoutInflater.getContext(), mModel.getLastTestTime());
        // Element 1 of the returned array is the date text. Element 0, the "tested at" text, is
        // only filled in later by updateVisibleProblems, once no test is running.
        mAq.id(R.id.test_date_textview).text(lastTestedMomentStr[1]);

        // assistance item message
        mAq.find(R.id.assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_item_title);
        mAq.find(R.id.assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_item_subtitle);

        // assistance item click
        mAq.id(R.id.assistance_item).clicked(this, "launchOrientationAssistanceActivity");

        // Android only scrolls a TextView set to marquee ellipsis while it is selected. These
        // calls select the dashboard labels so that long names can scroll, if the layout sets them
        // up that way.
        mAq.id(R.id.mobile_name_textview).selected(true);

        mAq.id(R.id.android_version_textview).selected(true);

        mAq.id(R.id.service_operator_message_textview).selected(true);

        mAq.id(R.id.service_roaming_message_textview).selected(true);

        mAq.id(R.id.internet_state_message_textview).selected(true);

        // count this launch once for the survey / app rater prompt
        if (!mIncrementAppLaunchesAlreadyDone) {
            mIncrementAppLaunchesAlreadyDone = true;
            mController.incrementAppLaunches();
        }

        // start all tests
        mController.refreshAll();

        mController.checkNewReleaseDialog();
    }

    @Override
    protected void onResume() {

        Log.i(TAG, "onResume()");

        super.onResume();

        // Checked first on every resume, before any receiver or test listener is registered.
        mController.launchNoSimActivityIfNecessary();

        // The receiver returned here is kept so that onPause can hand the same instance back for
        // unregistration.
        mBatteryBroadcastReceiver = mController.registerBatteryReceiver(this);

        // Launch telephony tests ("listen" to the telephony events)
        DgmApi.getDgmApi(this).registerForTelephonyTest();

        // Launch "internet" tests
        DgmApi.getDgmApi(this).registerForInternetTest();

        // Launch "messages" tests
        DgmApi.getDgmApi(this).registerForMessagesTest();

        // Launch ROM tests
        DgmApi.getDgmApi(this).registerForRomTest();

        // Device checks run after the four SDK test listeners are in place and before the first
        // redraw of this resume.
        mController.checkDeviceTestsOnResume();

        // Redraws at once so the screen reflects state gathered while paused, without waiting for
        // the model to notify.
        updateView();

        // offer the survey / app rater prompt once per launch
        if (!mCheckSurveyRatePopupDisplayAlreadyDone) {
            mCheckSurveyRatePopupDisplayAlreadyDone = true;
            mController.checkSurveyRatePopupDisplay(this);
        }
    }

    @Override
    protected void onPause() {

        Log.i(TAG, "onPause() : isFinishing = " + isFinishing());

        // Each registration made in onResume is undone here in the same order, so the battery
        // receiver and SDK listeners only run while the screen is in the foreground.
        mController.unregisterBatteryReceiver(this, mBatteryBroadcastReceiver);

        // Stop telephony tests ("listen" to the telephony events)
        DgmApi.getDgmApi(this).unregisterForTelephonyTest(isFinishing());
        // Stop "internet" tests
        DgmApi.getDgmApi(this).unregisterForInternetTest(isFinishing());
        // Stop "messages" tests
        DgmApi.getDgmApi(this).unregisterForMessagesTest(isFinishing());
        // Stop ROM tests
        DgmApi.getDgmApi(this).unregisterForRomTest(isFinishing());

        // Only a real exit resets the per-launch flags and logs leaving the home screen. A pause
        // for another activity or a rotation keeps the flags set.
        if (isFinishing()) {

            // reset flags
            mIncrementAppLaunchesAlreadyDone = false;

            mCheckSurveyRatePopupDisplayAlreadyDone = false;

            if (mStatLogUtil != null) {
                mStatLogUtil.logLeaveHomeScreenStatus();
            }
        }
        super.onPause();
    }

    @Override
    protected void onNewIntent(Intent intent) {

        super.onNewIntent(intent);
        // Another component can bring this activity forward with the QUIT_REQUESTED extra to close
        // it. Any other new intent gets only the superclass handling.
        if (intent.hasExtra(QUIT_REQUESTED)) {
            finish();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        super.onOptionsItemSelected(item);
        if (item.getItemId() == R.id.menu_refresh_tests) {
            manualRefreshTests();
        }
        // Returns true for every item, including ones handled only by the superclass, so the event
        // is always reported as consumed.
        return true;
    }

    /**
     * Called by the model
     */
    @Override
    public void update(Observable observable, Object o) {
        // Whatever thread the model notifies on, updateView posts the redraw to the UI thread
        // itself, so this callback only forwards.
        Log.i(TAG, "update(...)");

        updateView();

    }

    /**
     * Redraws the whole screen on the UI thread. At most three passes can be pending at once
     * (values 0, 1 and 2 are accepted). Further calls are dropped until a pass finishes. The
     * counter is raised on the calling thread and lowered on the UI thread, atomically, so no change
     * is lost between them.
     */
    @Override
    protected void updateView() {
        // run on UI thread to allow UI changes to occur
        if (runningUpdateView.get() <= 2) {
            runningUpdateView.incrementAndGet();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Log.i(TAG, "updateView() - start : runningUpdateView = " + runningUpdateView);

                    // Read once per pass and passed to every step. This keeps the dashboard, the
                    // internet tile icon and the problem log in agreement on Wi-Fi versus mobile
                    // within one redraw.
                    final boolean isServiceDataConnectedViaWifi = mDgmModel.isServiceDataConnectedViaWifi();

                    updateMiniDashboard(isServiceDataConnectedViaWifi);

                    updateTestCategoryComponent(Constants.ComponentId.voice, isServiceDataConnectedViaWifi);

                    updateTestCategoryComponent(Constants.ComponentId.internet, isServiceDataConnectedViaWifi);

                    updateTestCategoryComponent(Constants.ComponentId.device, isServiceDataConnectedViaWifi);

                    updateTestCategoryComponent(Constants.ComponentId.messages, isServiceDataConnectedViaWifi);

                    updateVisibleProblems(isServiceDataConnectedViaWifi);

                    //////////////////////////
                    // Stat Log
                    //////////////////////////
                    boolean isSureOrangeUser = mDgmModel.isOrangeSimCard();
                    boolean isSureNonOrangeUser = mDgmModel.isNonOrangeSimCard();
                    boolean isDeviceRooted = mModel.isDeviceRooted();
                    boolean isOfficialRom = mDgmModel.isRomOrange();
                    boolean isServicePartEnabled = mModel.isServicePartEnabled();
                    boolean isDevicePartEnabled = mModel.isDevicePartEnabled();
                    String simSerialNum = null;
                    // The SIM serial is read only when the phone-state permission is granted.
                    // Otherwise null goes into the profile log.
                    if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                        simSerialNum = SystemUtil.getSimSerialNumber(mContext);
                    }

                    if (mStatLogUtil != null) {
                        mStatLogUtil.logUserProfile(isSureOrangeUser, isSureNonOrangeUser, isDeviceRooted, isOfficialRom, isServicePartEnabled, isDevicePartEnabled, simSerialNum);
                    }
                    //////////////////////////

                    runningUpdateView.decrementAndGet();
                    Log.i(TAG, "updateView() - end : runningUpdateView = " + runningUpdateView);
                }
            });
        }
    }

    /**
     * Hides both service layouts and both internet messages first, then shows exactly one of each
     * pair. This stops a state from the previous pass from lingering when the connection changes.
     */
    private void updateMiniDashboard(boolean isServiceDataConnectedViaWifi) {

        mAq.id(R.id.mobile_name_textview).text(mModel.getCommercialFullName());
        mAq.id(R.id.android_version_textview).text(getString(R.string.mini_dashboard_os_version, Build.VERSION.RELEASE));

        // Default : no service
        mAq.id(R.id.service_operator_layout).visible(false);
        mAq.id(R.id.service_no_operator_layout).visible(false);

        // => service
        final ServiceState serviceState = mDgmModel.mobileStateVO.getServiceState();
        // Emergency-only counts as service here, so the operator layout is shown even when only
        // emergency calls are possible. A null service state is treated as no service.
        if (serviceState != null
                && (serviceState.getState() == ServiceState.STATE_IN_SERVICE || serviceState.getState() == ServiceState.STATE_EMERGENCY_ONLY)) {

            // in service or emergency only => display operator name and network roaming
            mAq.id(R.id.service_operator_layout).visible(true);

            String operatorName = mDgmModel.getServiceOperatorName();
            if (!TextUtils.isEmpty(operatorName)) {
                // An all-digit name of exactly five characters, for example "12345", is shown as
                // the no-text placeholder instead of the raw digits. A four- or six-digit name is
                // shown as is.
                if (DisplayUtil.isNumeric(operatorName) && operatorName.length() == 5) {
                    mAq.id(R.id.service_operator_message_textview).text(R.string.no_text_available);
                } else {
                    mAq.id(R.id.service_operator_message_textview).text(operatorName);
                }

                // network roaming
                if (mDgmModel.isNetworkRoaming()) {
                    mAq.id(R.id.gsm_imageview).image(R.drawable.dashboard_network_roaming);
                    mAq.id(R.id.service_roaming_message_textview).visible(true);
                } else {
                    mAq.id(R.id.gsm_imageview).image(R.drawable.dashboard_network);
                    mAq.id(R.id.service_roaming_message_textview).visible(false);
                }

            } else {

                // With service but an empty operator name, the plain network icon is used and the
                // roaming state is not consulted at all.
                mAq.id(R.id.gsm_imageview).image(R.drawable.dashboard_network);
                mAq.id(R.id.service_operator_message_textview).text(R.string.no_text_available);
                mAq.id(R.id.service_roaming_message_textview).visible(false);
            }

        } else { // no service => display a dedicated message

            mAq.id(R.id.gsm_imageview).image(R.drawable.dashboard_network_none);
            mAq.id(R.id.service_no_operator_layout).visible(true);
        }

        // Default : hide internet state messages
        mAq.id(R.id.internet_state_message_textview).visible(false);
        mAq.id(R.id.no_internet_state_message_textview).visible(false);

        // Check Wifi or mobile
        if (isServiceDataConnectedViaWifi) {

            // Wi-Fi takes priority: when data goes over Wi-Fi, the cellular data type is not
            // examined.
            mAq.id(R.id.internet_mode_imageview).image(R.drawable.dashboard_wifi);

            // display "connected via WiFi" message
            mAq.id(R.id.internet_state_message_textview).visible(true);
            // The last known SSID is shown when available. An empty or null SSID falls back to a
            // generic Wi-Fi message.
            String networkName = mDgmModel.getLastSsid();
            if (!TextUtils.isEmpty(networkName)) {
                mAq.id(R.id.internet_state_message_textview).text(networkName);
            } else {
                mAq.id(R.id.internet_state_message_textview).text(R.string.mini_dashboard_internet_state_wifi);
            }

        } else if (mDgmModel.mobileStateVO.getServiceDataNetworkType() == -1) {

            // A data network type of -1 in the mobile state leads to the no-data icon and the "no
            // internet connection" message.
            mAq.id(R.id.internet_mode_imageview).image(R.drawable.dashboard_data_none);

            // display "no internet connection" message
            mAq.id(R.id.no_internet_state_message_textview).visible(true);

        } else { // mobile status

            // Every switch branch overwrites this value. The default branch keeps the generic data
            // icon for any subcategory that is not listed, while a network classed _4G, for
            // example, shows dashboard_4g.
            int mobileIconDrawableId = R.drawable.dashboard_data;
            Constants.DataNetworkSubCategory internetMobileSubCategory = SystemUtil
                    .getMobileDataNetworkSubCategory(mDgmModel.mobileStateVO.getCellularNetworkType());

            switch (internetMobileSubCategory) {
                case _2G:
                    mobileIconDrawableId = R.drawable.dashboard_2g;
                    break;
                case _3G:
                    mobileIconDrawableId = R.drawable.dashboard_3g;
                    break;
                case _3GPLUS:
                    mobileIconDrawableId = R.drawable.dashboard_3gp;
                    break;
                case _HPLUS:
                    mobileIconDrawableId = R.drawable.dashboard_hp;
                    break;
                case _4G:
                    mobileIconDrawableId = R.drawable.dashboard_4g;
                    break;
                default:
                    mobileIconDrawableId = R.drawable.dashboard_data;
                    break;
            }

            mAq.id(R.id.internet_mode_imageview).image(mobileIconDrawableId);

            // display "connected to Mobile network" message
            mAq.id(R.id.internet_state_message_textview).visible(true);
            mAq.id(R.id.internet_state_message_textview).text(R.string.mini_dashboard_internet_state_mobile);
        }

        // update battery level
        if (mModel.batteryStateVO.areValuesValid()) {

            if (mModel.batteryStateVO.isPresent()) {
                int batteryLevel = mModel.batteryStateVO.getPercent();

                // A negative percent from a present battery leaves the battery icon and text as
                // the previous pass left them.
                if (batteryLevel >= 0) {
                    mAq.id(R.id.battery_level_textview).text(R.string.mini_dashboard_battery_level_format, batteryLevel);
                    mAq.id(R.id.battery_level_textview).visible(true);
                    mAq.id(R.id.battery_level_imageview).image(DisplayUtil.getBatteryWithLevelIconId(mContext, batteryLevel, mModel.batteryStateVO.isCharging(),
                            mModel.batteryStateVO.isLowLevelAndNotCharging()));
                }

            } else {
                mAq.id(R.id.battery_level_imageview).image(R.drawable.dashboard_battery_none);
                mAq.id(R.id.battery_level_textview).visible(false);
            }

        } else {
            mAq.id(R.id.battery_level_imageview).image(R.drawable.dashboard_battery_unknown);
            mAq.id(R.id.battery_level_textview).text(R.string.mini_dashboard_no_battery_level_available);
            mAq.id(R.id.battery_level_textview).visible(true);
        }

    }

    /**
     * Draws one category tile. View and drawable ids are built from the enum name: voice, for
     * example, resolves voice_layout, voice_imageview and voice_progressbar, plus the theme
     * attributes voice_ko_drawable and voice_ok_drawable. The category state decides the tile's
     * icon, opacity and click target. The tile's progress bar shows while the category has hidden
     * problems, or for internet also while its test runs.
     */
    private void updateTestCategoryComponent(final Constants.ComponentId componentId, boolean isServiceDataConnectedViaWifi) {

        Log.i(TAG, "updateTestCategoryComponent() : " + componentId.name());

        // Compute ids
        Resources resources = getResources();
        String componentName = componentId.name();

        // Ids are resolved by name at run time, so the layout ids must follow the <enum
        // name>_layout, _imageview and _progressbar pattern. getIdentifier returns 0 for a name it
        // cannot find.
        int layoutViewId = resources.getIdentifier(componentName + "_layout", "id", getPackageName());
        int imageViewID = resources.getIdentifier(componentName + "_imageview", "id", getPackageName());
        int progressBarID = resources.getIdentifier(componentName + "_progressbar", "id", getPackageName());

        int drawableBrokenId = DesignUtil.getThemeAttrId(mContext, componentName + "_ko_drawable");
        int drawableOkId = DesignUtil.getThemeAttrId(mContext, componentName + "_ok_drawable");

        // Only internet gets network-specific icons. With Wi-Fi it looks up
        // internet_wifi_ok_drawable and internet_wifi_ko_drawable, otherwise the _mobile pair.
        // Each one replaces the generic icon only when the lookup yields an id above 0, so a theme
        // may define one of the pair without the other.
        if (componentId.equals(Constants.ComponentId.internet)) { // Check for specific Wifi or mobile icon for Internet component

            String wifiMobileComponentSuffix = "_mobile";
            if (isServiceDataConnectedViaWifi) {
                wifiMobileComponentSuffix = "_wifi";
            }

            int drawableBrokenIdFromWifiMobile = DesignUtil.getThemeAttrId(mContext, componentName + wifiMobileComponentSuffix + "_ko_drawable");
            int drawableOkIdFromWifiMobile = DesignUtil.getThemeAttrId(mContext, componentName + wifiMobileComponentSuffix + "_ok_drawable");

            // override component icons if specific ones are found
            if (drawableBrokenIdFromWifiMobile > 0) {
                drawableBrokenId = drawableBrokenIdFromWifiMobile;
            }
            if (drawableOkIdFromWifiMobile > 0) {
                drawableOkId = drawableOkIdFromWifiMobile;
            }

        }

        final ImageView imgV = (ImageView) mAq.id(imageViewID).getView();
        final RelativeLayout componentLayout = (RelativeLayout) mAq.id(layoutViewId).getView();

        // Compute state
        DgmConstants.TestCategoryState categoryState = DgmConstants.TestCategoryState.ENABLED_OK;
        String problemId = "";
        String problemDevCode = "";
        boolean componentProgress = false;
        // Voice, messages and internet each read their state and first problem from the SDK model
        // under the matching category, with voice reading telephony. The first problem's id and
        // code only reach a click listener when the tile is failed.
        if (componentId.equals(Constants.ComponentId.voice)) {

            DgmConstants.TestCategoryStateInfo categoryStateInfo = mDgmModel.getTestCategoryState(DgmConstants.TestCategoryId.telephony);
            categoryState = categoryStateInfo.state;
            if (categoryStateInfo.firstProblem != null) {
                problemId = categoryStateInfo.firstProblem.getProblemId();
                problemDevCode = categoryStateInfo.firstProblem.getDevCode();
            }
            componentProgress = mDgmModel.someHiddenProblem(DgmConstants.TestCategoryId.telephony);

        } else if (componentId.equals(Constants.ComponentId.messages)) {

            DgmConstants.TestCategoryStateInfo categoryStateInfo = mDgmModel.getTestCategoryState(DgmConstants.TestCategoryId.messages);
            categoryState = categoryStateInfo.state;
            if (categoryStateInfo.firstProblem != null) {
                problemId = categoryStateInfo.firstProblem.getProblemId();
                problemDevCode = categoryStateInfo.firstProblem.getDevCode();
            }
            componentProgress = mDgmModel.someHiddenProblem(DgmConstants.TestCategoryId.messages);

        } else if (componentId.equals(Constants.ComponentId.internet)) {

            DgmConstants.TestCategoryStateInfo categoryStateInfo = mDgmModel.getTestCategoryState(DgmConstants.TestCategoryId.internet);
            categoryState = categoryStateInfo.state;
            if (categoryStateInfo.firstProblem != null) {
                problemId = categoryStateInfo.firstProblem.getProblemId();
                problemDevCode = categoryStateInfo.firstProblem.getDevCode();
            }
            // Internet also spins while its test is in progress, not only while hidden problems
            // exist.
            componentProgress = mDgmModel.someHiddenProblem(DgmConstants.TestCategoryId.internet) || mDgmModel.isInternetTestInProgress();

        } else if (componentId.equals(Constants.ComponentId.device)) {
            // The device tile is always drawn as disabled here, and the DISABLED branch below
            // gives it no click listener.
            categoryState = DgmConstants.TestCategoryState.DISABLED;
        }

        // Captured as a final string because the anonymous listeners below log it when clicked,
        // after this pass has ended.
        final String categoryStateStr = categoryState.name();

        // Set icon and listener
        switch (categoryState) {
            case ENABLED_FAILED:
                // Alpha is set in every branch because the same tile is redrawn on each pass and
                // may have been dimmed before. A failed tile shows the broken icon, and
                // ProblemOnClickListener logs a component-to-problem click and opens the
                // category's first problem.
                DisplayUtil.setAlpha(componentLayout, 1);
                imgV.setImageResource(drawableBrokenId);
                imgV.setOnClickListener(new ProblemOnClickListener(problemId, problemDevCode, componentId));
                break;
            // Although default sits before DISABLED, Java matches cases by value. So this branch
            // catches every state other than ENABLED_FAILED and DISABLED, including ENABLED_OK,
            // and opens the assistance screen for the component.
            default:
                DisplayUtil.setAlpha(componentLayout, 1);
                imgV.setImageResource(drawableOkId);
                imgV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mStatLogUtil != null) {
                            mStatLogUtil.logClickComponent(componentId, categoryStateStr);
                        }
                        launchAssistanceActivity(v, componentId);
                    }
                });
                break;
            case DISABLED:
                // Disabled tiles are dimmed to 60% opacity and keep the OK icon. Clicking one,
                // other than device, opens the disabled-part screen.
                DisplayUtil.setAlpha(componentLayout, 0.6f);
                imgV.setImageResource(drawableOkId);
                if (!componentId.equals(Constants.ComponentId.device)) {
                    imgV.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (mStatLogUtil != null) {
                                mStatLogUtil.logClickComponent(componentId, categoryStateStr);
                            }
                            launchDisabledPartActivity(v, componentId);
                        }
                    });
                }
                break;
        }

        // display or not progress bar
        mAq.id(progressBarID).visible(componentProgress);

        // Logged on every redraw, together with whether the tile's progress bar is showing.
        if (mStatLogUtil != null) {
            mStatLogUtil.logNewComponentState(componentId, categoryStateStr, componentProgress);
        }
    }

    /**
     * Translates an app-side component state to the SDK category state: BROKEN becomes
     * ENABLED_FAILED, DISABLED stays DISABLED, and any other value becomes ENABLED_OK.
     */
    private DgmConstants.TestCategoryState getCategoryState(Constants.ComponentState componentState) {

        DgmConstants.TestCategoryState categoryState;
        switch (componentState) {
            case BROKEN:
                categoryState = DgmConstants.TestCategoryState.ENABLED_FAILED;
                break;
            case DISABLED:
                categoryState = DgmConstants.TestCategoryState.DISABLED;
                break;
            default:
                categoryState = DgmConstants.TestCategoryState.ENABLED_OK;
                break;
        }

        return categoryState;

    }

    /**
     * Rebuilds both lists from nothing on each call, SDK problems first and then app-model
     * problems. It then sets the headline, the warning section's visibility, both spinners and the
     * tested-at time from the totals.
     */
    private void updateVisibleProblems(boolean isServiceDataConnectedViaWifi) {
        // remove all views, a new list is going to be created in the loops below

        int visibleRealProblemsNumber = 0;
        mProblemsContainer.removeAllViews();

        int visibleWarningsNumber = 0;
        mWarningsContainer.removeAllViews();

        // A set, so that a dev code reported by both sources, or twice by one source, is logged
        // once.
        HashSet<String> logVisibleProblems = new HashSet<>();

        for (DgmProblemVO problem : mDgmModel.getVisibleProblems()) {

            // Each visible SDK problem is handed to historizeProblem on every redraw pass, not
            // only when it first appears.
            DgmApi.getDgmApi(this).historizeProblem(problem);

            logVisibleProblems.add(problem.getDevCode());

            if (problem.isWarning()) {
                visibleWarningsNumber++;
            } else {
                visibleRealProblemsNumber++;
            }
            // The top-line flag is true while exactly one real problem has been counted. Warnings
            // also get true in that window, but addViewForProblem ignores the flag for them, and
            // the count carries into the second loop. Example: the SDK yields a warning and then a
            // real problem, and the app model yields another real problem. The real count goes 0,
            // 1, 2, so only the SDK's real problem gets a top line.
            addViewForProblem(problem, (visibleRealProblemsNumber == 1)); // Add view problem, with a top line if first of the list
        }

        for (ProblemVO problem : mModel.getVisibleProblems(true)) {

            logVisibleProblems.add(problem.getDevCode());

            if (problem.isWarning()) {
                visibleWarningsNumber++;
            } else {
                visibleRealProblemsNumber++;
            }
            addViewForProblem(problem, (visibleRealProblemsNumber == 1)); // Add view problem, with a top line if first of the list
        }

        //////////////////////////
        // Stat Log
        //////////////////////////
        if (mStatLogUtil != null) {
            mStatLogUtil.logVisibleProblems(logVisibleProblems, isServiceDataConnectedViaWifi);
        }
        //////////////////////////

        if (visibleRealProblemsNumber == 0) {
            // The headline counts real problems only, so warnings never change it. Zero and one
            // have their own strings; two or more use the plural string, which for three problems
            // is filled with 3.
            mAq.id(R.id.problem_message_textview).text(getString(R.string.no_problem_title, getString(R.string.app_name)));
        } else if (visibleRealProblemsNumber == 1) {
            mAq.id(R.id.problem_message_textview).text(getString(R.string.one_problem_title, getString(R.string.app_name)));
        } else {
            mAq.id(R.id.problem_message_textview).text(getString(R.string.problems_title, getString(R.string.app_name), visibleRealProblemsNumber));
        }

        // The whole warnings section is hidden when no warning was added in this pass.
        mAq.id(R.id.warnings_linear_layout).visible(visibleWarningsNumber > 0);

        boolean someHiddenProblems = mModel.someHiddenProblem();
        // The spinner shows while any problem is still hidden or any test runs. Both the
        // action-bar indicator and the swipe spinner follow it, and the swipe spinner also stays
        // on during a manual refresh's one-second hold.
        boolean displayTheSpinner = someHiddenProblems || mModel.areTestsInProgress();

        setSupportProgressBarIndeterminateVisibility(displayTheSpinner);

        mRefreshLayout.setRefreshing(displayTheSpinner || mManualRefreshInProgress);

        // Fake "spinner" treatment
        if (displayTheSpinner) {
            mAq.id(R.id.components_header_textview).text(R.string.components_header_in_progress);

        } else {
            // display last tested time
            mAq.id(R.id.components_header_textview).text(R.string.components_header_no_time);
            // The tested-at text and date are refreshed only when nothing is running. While tests
            // run, the header shows the in-progress text and the old time stays.
            final String[] lastTestedMomentStr = TimeUtil.getReportTimeTestedToDisplay(mLayoutInflater.getContext(), mModel.getLastTestTime());
            mAq.id(R.id.tested_at_textview).text(lastTestedMomentStr[0]);
            mAq.id(R.id.test_date_textview).text(lastTestedMomentStr[1]);

        }

        Log.d(TAG, "updateView() - end : visible problems = " + visibleRealProblemsNumber + ", hidden ? " + someHiddenProblems);
        Log.d(TAG, "updateView() - end : visible warnings = " + visibleWarningsNumber);

    }

    /**
     * Adapts the app-model problem type to the string-based builder below.
     */
    private void addViewForProblem(ProblemVO problem, boolean topOfTheList) {
        String problemId = problem.getId();
        String problemTitle = problem.getTitle();
        String problemDevCode = problem.getDevCode();
        String problemSubtitle = problem.getSubtitle();
        boolean isWarning = problem.isWarning();

        addViewForProblem(problemId, problemTitle, problemSubtitle, problemDevCode, isWarning, topOfTheList);
    }

    /**
     * Adapts the SDK problem type to the same builder, reading its id through getProblemId.
     */
    private void addViewForProblem(DgmProblemVO problem, boolean topOfTheList) {
        String problemId = problem.getProblemId();
        String problemTitle = problem.getTitle();
        String problemSubtitle = problem.getSubtitle();
        String problemDevCode = problem.getDevCode();
        boolean isWarning = problem.isWarning();

        addViewForProblem(problemId, problemTitle, problemSubtitle, problemDevCode, isWarning, topOfTheList);
    }

    /**
     * Each problem gets its own inflated row. The row's click listener has no component, so it
     * logs a plain problem click and opens the problem by id. The row's accessibility description
     * joins the title and subtitle with a space.
     */
    private void addViewForProblem(String problemId, String problemTitle, String problemSubtitle, String problemDevCode, boolean isWarning, boolean topOfTheList) {
        // inflate
        View view = mLayoutInflater.inflate(R.layout.component_problem, null);

        ProblemOnClickListener problemOnClickListener = new ProblemOnClickListener(problemId, problemDevCode);
        view.setOnClickListener(problemOnClickListener);

        view.setContentDescription(problemTitle + " " + problemSubtitle);

        // add text
        MyAQuery aq = new MyAQuery(view);
        aq.id(R.id.problem_title).text(problemTitle).selected(true);
        aq.id(R.id.problem_subtitle).text(problemSubtitle).selected(true);

        // Warnings go to the warnings container and real problems to the problems container. The
        // dividers below go to the same container as their row.
        LinearLayout layout;
        if (isWarning) {
            layout = mWarningsContainer;
        } else {
            layout = mProblemsContainer;
        }

        // create the bottom line for the current view
        View bottomLine = new View(this.mLayoutInflater.getContext());
        // A 1 dp divider, converted to pixels by the model's formatter, follows every row.
        bottomLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModel.formatter.dipToPixels(1)));
        bottomLine.setBackgroundResource(R.color.d4m_color_grey_6);

        // create the top line for the current view (the list has a border line)
        if ((!isWarning) && topOfTheList) {
            // The extra top divider is added above the first real problem only, so the problem
            // list is framed on both sides. The warning list never gets one.
            View topLine = new View(this.mLayoutInflater.getContext());
            topLine.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mModel.formatter.dipToPixels(1)));
            topLine.setBackgroundResource(R.color.d4m_color_grey_6);

            layout.addView(topLine);
        }

        // add the view in the layout
        layout.addView(view);
        // The addView order is the on-screen order: optional top line, then the row, then the
        // bottom line.
        layout.addView(bottomLine);
    }

    @Override
    public void onRefresh() {
        // A pull on the swipe container takes the same path as the refresh menu item.
        manualRefreshTests();
    }

    private void manualRefreshTests() {

        // Refresh is skipped while tests run or problems are hidden. A pull that is skipped leaves
        // the swipe spinner running until the next redraw sets it from the model.
        boolean currentProgress = mModel.areTestsInProgress() || mModel.someHiddenProblem();

        if (!currentProgress) {
            // The flag keeps the swipe spinner on through redraws that happen before the tests
            // report progress. The delayed runnable clears it after 1000 ms.
            mManualRefreshInProgress = true;
            mRefreshLayout.setRefreshing(true);
            mController.refreshAll();

            // set a delay to change the fake spinner
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the UI thread through the handler created in onCreate. It resets
                    // only the swipe spinner from the model's current state, leaving the
                    // action-bar indicator and header text to the next redraw.
                    ActivityMain.this.mManualRefreshInProgress = false;
                    final boolean currentProgress = ActivityMain.this.mModel.areTestsInProgress() || ActivityMain.this.mModel.someHiddenProblem();

                    mRefreshLayout.setRefreshing(currentProgress);
                }
            }, 1000);

        }

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        // While a refresh runs, the event is reported as consumed and the hint view is hidden.
        // Otherwise the hint view shows only during a move, is hidden for down, up or cancel, and
        // the event is passed on.
        boolean ret = false;

        if (mRefreshLayout.isRefreshing()) {
            mAq.id(R.id.swipe_layout).visible(false);
            ret = true;
        } else {
            if (event.getAction() == MotionEvent.ACTION_MOVE) {
                mAq.id(R.id.swipe_layout).visible(true);
            } else {
                mAq.id(R.id.swipe_layout).visible(false);
            }
        }

        return ret;
    }

    /**
     * Opens the problem screen for one problem id. List rows build it without a component and
     * failed tiles build it with one, and that choice decides which click is logged.
     */
    private class ProblemOnClickListener implements View.OnClickListener {

        String mProblemId;
        String mProblemDevCode;
        Constants.ComponentId mComponentId;

        protected ProblemOnClickListener(String problemId, String problemDevCode) {
            this.mProblemId = problemId;
            this.mProblemDevCode = problemDevCode;
            this.mComponentId = null;
        }

        protected ProblemOnClickListener(String problemId, String problemDevCode, Constants.ComponentId componentId) {
            this.mProblemId = problemId;
            this.mProblemDevCode = problemDevCode;
            this.mComponentId = componentId;
        }

        @Override
        public void onClick(View v) {

            if (mStatLogUtil != null) {
                if (mComponentId == null) {
                    mStatLogUtil.logClickProblem(mProblemDevCode);
                } else {
                    // The logged state is always ENABLED_FAILED, because only the failed-tile
                    // branch passes a component.
                    mStatLogUtil.logClickComponentToProblem(mComponentId, mProblemDevCode, DgmConstants.TestCategoryState.ENABLED_FAILED.name());
                }
            }

            // Uses the activity context kept in mContext. The id is an empty string when a failed
            // category had no first problem.
            DisplayUtil.startProblemActivity(ActivityMain.this.mContext, mProblemId);

        }
    }

    /**
     * Public and taking a View because the assistance item in onCreate is bound to this method by
     * name through the query helper's clicked call. Renaming it or changing its signature breaks
     * that binding without any compile error.
     */
    public void launchOrientationAssistanceActivity(View view) {

        if (mStatLogUtil != null) {
            mStatLogUtil.logClickProblemUnsolvedAssistance();
        }

        final Intent orientationAssistanceActivityIntent = new Intent(this, ActivityOrientationAssistance.class);
        startActivity(orientationAssistanceActivityIntent);
    }

}
