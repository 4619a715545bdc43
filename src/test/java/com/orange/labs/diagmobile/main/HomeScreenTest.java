/*
 * Drives the app under Robolectric from the splash and home screen through the shared menu, the
 * dialogs and the statistics log. Each test starts from the state set up in setUp: newProcess,
 * cleared dialogs, a ready SIM in service on its home network and a battery charging at 45 %.
 * Tests then change shadowed telephony, connectivity, battery or settings values, send a broadcast
 * or click a view, and poll with waitFor until the screen shows the result. Helpers read what the
 * activities started from the application's shadow, and they find dialogs by their title text.
 * Tests that launch twice must call quit in between, so the first ActivityMain finishes and pauses
 * before the next launch.
 */
package com.orange.labs.diagmobile.main;

import static com.orange.labs.diagmobile.Screens.find;
import static com.orange.labs.diagmobile.Screens.menu;
import static com.orange.labs.diagmobile.Screens.problemScreen;
import static com.orange.labs.diagmobile.Screens.problemTitle;
import static com.orange.labs.diagmobile.Screens.tap;
import static com.orange.labs.diagmobile.Screens.text;
import static com.orange.labs.diagmobile.SdkStandIns.serviceState;
import static com.orange.labs.diagmobile.SdkStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.os.Build;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.diagmobile.AppStart;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.SdkStandIns;
import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.utils.DisplayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.concurrent.TimeUnit;

/** The home screen, its shared menu and the app-wide jobs, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {

    /**
     * Every activity start made during a test is recorded on this application's shadow, which is
     * where nextStarted reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests change values on this shadow, not on the manager, and the app reads them back through
     * TelephonyManager; sim() and several tests edit it after setUp has run.
     */
    private final ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));

    @Before
    public void setUp() throws Exception {
        // newProcess gets the application before anything else is set up; ShadowDialog.reset then
        // empties the shown-dialog list that dialog() scans, so a dialog left by an earlier test
        // cannot match a title here.
        SdkStandIns.newProcess(app);
        ShadowDialog.reset();
        // An operator SIM in service at home on 4G, the battery charging on USB at 45 %.
        sim("20801", "Orange F", false, TelephonyManager.NETWORK_TYPE_LTE);
        battery(45, BatteryManager.BATTERY_PLUGGED_USB, BatteryManager.BATTERY_STATUS_CHARGING);
    }

    /**
     * Sets the SIM operator and the network operator to the same code, and the roaming flag on its
     * own; the service state is always reset to in service, so a test that needs no service must
     * set it after calling this.
     */
    private void sim(String operator, String networkName, boolean roaming, int networkType) {
        phone.setSimState(TelephonyManager.SIM_STATE_READY);
        phone.setSimOperator(operator);
        phone.setNetworkOperator(operator);
        phone.setNetworkOperatorName(networkName);
        phone.setIsNetworkRoaming(roaming);
        phone.setNetworkType(networkType);
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE, false));
    }

    private void battery(int level, int plugged, int status) {
        // A sticky broadcast, so a receiver registered after this call still gets the latest
        // values; with the scale fixed at 100 the level reads as a percentage, so 45 shows as
        // "45%".
        app.sendStickyBroadcast(SdkStandIns.batteryIntent(level, 100, plugged, status, true));
    }

    /** Launches the app and waits until its first tests are over. */
    private ActivityMain launch() throws Exception {
        // AppStart.launch starts from the launcher, and the header's no_time text marks the end of
        // the first test run; callers that need to see the tests still running call
        // AppStart.launch directly instead.
        ActivityMain main = (ActivityMain) AppStart.launch(null);
        waitFor(() -> text(main, R.id.components_header_textview).equals(app.getString(R.string.components_header_no_time)), 20000);
        return main;
    }

    private static int image(Activity activity, int id) {
        // getCreatedFromResId gives the resource id the drawable was loaded from, so asserts can
        // compare it with R.drawable constants; the view must be an ImageView.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private Intent nextStarted() {
        // Each call removes and returns the oldest recorded start and gives null when none are
        // left, so `while (nextStarted() != null)` empties the queue before the intent under test.
        return shadowOf(app).getNextStartedActivity();
    }

    /** The title of the problem's row in the problem list, or null. */
    private static View row(Activity main, String problemId) {
        // Null when the list has no row with that title, which tests use to check that a problem
        // has gone.
        return find(main.findViewById(R.id.problems_container_layout), problemTitle(problemId));
    }

    private static Dialog dialog(String title) {
        // getShownDialogs still lists dialogs that were dismissed or cancelled, so only one that
        // is showing counts; the first match wins.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && find(dialog.getWindow().getDecorView(), title) != null) return dialog;
        }
        return null;
    }

    private static void click(Dialog dialog, String buttonText) {
        for (View button : dialog.getWindow().getDecorView().getTouchables()) {
            // The label is compared without regard to case; the first touchable TextView with that
            // label is clicked.
            if (button instanceof TextView && ((TextView) button).getText().toString().equalsIgnoreCase(buttonText)) {
                button.performClick();
                // Runs the main-looper work posted by the click, so its effects, such as a
                // dismissal or a started activity, are visible as soon as click returns.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        // Fails the test rather than returning quietly when no button has that label.
        throw new AssertionError("no button " + buttonText);
    }

    /** The user leaves the home screen with the menu's quit: ActivityMain (singleTask) gets the intent and finishes. */
    private void quit(ActivityMain main) {
        shadowOf(main).clickMenuItem(R.id.menu_quit);
        Intent quit = nextStarted();
        assertEquals(ActivityMain.class.getName(), quit.getComponent().getClassName());
        // Robolectric records the start but does not deliver it, so the intent is passed to
        // onNewIntent here, as singleTask would do.
        main.onNewIntent(quit);
        assertTrue(main.isFinishing());
        // Pauses the finished activity so that its pause-time work has run before the next launch
        // in the same test.
        ShadowInstrumentation.getInstrumentation().callActivityOnPause(main);
    }

    @Test
    public void splashAsksThePermissionsTwiceThenLeadsToTheAppSettings() {
        // setup() takes the splash through create, start and resume, and the resume shows the
        // explanation dialog before any request is made.
        ActivityController<ActivitySplash> splash = Robolectric.buildActivity(ActivitySplash.class).setup();
        AlertDialog explanation = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        explanation.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its positive button asks for five permissions with request code 124, both read from the
        // last request recorded on the shadow.
        assertEquals(124, shadowOf(splash.get()).getLastRequestedPermission().requestCode);
        assertEquals(5, shadowOf(splash.get()).getLastRequestedPermission().requestedPermissions.length);

        // Nothing is granted in this test, so each pause and resume acts as a return from a
        // refused system prompt.
        splash.pause().resume(); // back from the prompt, all refused: asked again
        assertSame(explanation, ShadowDialog.getLatestDialog());
        splash.pause().resume(); // refused twice: the dialog towards the settings
        AlertDialog settings = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(settings != explanation && settings.isShowing());
        settings.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.get().isFinishing());
        boolean settingsOpened = false;
        // The splash may start other activities before the settings screen, so every recorded
        // start is drained and the test passes if any one of them is the app's details page,
        // matched by its action and its package: URI.
        for (Intent intent; (intent = nextStarted()) != null; ) {
            settingsOpened |= Settings.ACTION_APPLICATION_DETAILS_SETTINGS.equals(intent.getAction())
                    && ("package:" + app.getPackageName()).equals(intent.getDataString());
        }
        assertTrue(settingsOpened);
    }

    @Test
    public void dashboardShowsTheCommercialNameOperatorRoamingDataAndBattery() throws Exception {
        // From this build the name shown is the manufacturer, capitalized, followed by the
        // commercial name; Controller.getCommercialModelInfo returns only the commercial part,
        // kept for the next start.
        ShadowBuild.setManufacturer("samsung");
        ShadowBuild.setModel("SM-G991B");
        // Same SIM as in setUp, but roaming: the roaming message appears and the network icon
        // switches to dashboard_network_roaming.
        sim("20801", "Orange F", true, TelephonyManager.NETWORK_TYPE_LTE);
        ActivityMain main = launch();
        waitFor(() -> text(main, R.id.mobile_name_textview).equals("Samsung Galaxy S21 5G"), 20000);
        assertEquals("Galaxy S21 5G", Controller.getCommercialModelInfo(app)); // kept for the next start
        assertEquals("Android " + Build.VERSION.RELEASE, text(main, R.id.android_version_textview));
        assertEquals("Orange F", text(main, R.id.service_operator_message_textview));
        assertEquals(View.VISIBLE, main.findViewById(R.id.service_roaming_message_textview).getVisibility());
        assertEquals(R.drawable.dashboard_network_roaming, image(main, R.id.gsm_imageview));
        assertEquals(R.drawable.dashboard_4g, image(main, R.id.internet_mode_imageview));
        assertEquals(app.getString(R.string.mini_dashboard_internet_state_mobile), text(main, R.id.internet_state_message_textview));
        assertEquals("45%", text(main, R.id.battery_level_textview));
        // At 45 % while charging, the icon is dashboard_battery_c_40.
        assertEquals(R.drawable.dashboard_battery_c_40, image(main, R.id.battery_level_imageview));
    }

    @Test
    public void systemAndSdkBroadcastsRedrawTheHomeScreen() throws Exception {
        ActivityMain main = launch();
        // the phone joins the Wi-Fi "Home" (a system broadcast, turned by the SDK into its DATA_CHANGED)
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        // The SSID set here is what the home screen shows as the internet state once the active
        // network is Wi-Fi.
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Only the broadcast makes the app read connectivity again; setting the shadow's values
        // alone changes nothing on screen.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> text(main, R.id.internet_state_message_textview).equals("Home"), 20000);
        assertEquals(R.drawable.dashboard_wifi, image(main, R.id.internet_mode_imageview));

        // then loses every network
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network the no-internet message replaces the internet state text, and the
        // icon becomes dashboard_data_none.
        waitFor(() -> main.findViewById(R.id.no_internet_state_message_textview).getVisibility() == View.VISIBLE, 20000);
        assertEquals(R.drawable.dashboard_data_none, image(main, R.id.internet_mode_imageview));
        assertEquals(View.GONE, main.findViewById(R.id.internet_state_message_textview).getVisibility());

        // the battery is unplugged and runs low (a sticky system broadcast)
        battery(12, 0, BatteryManager.BATTERY_STATUS_DISCHARGING);
        waitFor(() -> text(main, R.id.battery_level_textview).equals("12%"), 20000);
        assertEquals(R.drawable.dashboard_battery_l_10, image(main, R.id.battery_level_imageview));
    }

    @Test
    public void operatorNameAndDataIconRules() throws Exception {
        ActivityMain main = launch();
        // These rows show the rule: the name is shown unless it is empty or equals the network
        // operator code. "2081" against "20820" and "208015" against "20810" are shown as they
        // are, while "20815" against itself and "" both show no_text_available.
        String unknown = app.getString(R.string.no_text_available);
        // name, network code, network type: operator text and data icon
        Object[][] cases = {
                {"20815", "20815", TelephonyManager.NETWORK_TYPE_EDGE, unknown, R.drawable.dashboard_2g},
                {"2081", "20820", TelephonyManager.NETWORK_TYPE_UMTS, "2081", R.drawable.dashboard_3g},
                {"", "20801", TelephonyManager.NETWORK_TYPE_HSDPA, unknown, R.drawable.dashboard_3gp},
                {"208015", "20810", TelephonyManager.NETWORK_TYPE_HSPAP, "208015", R.drawable.dashboard_hp},
                {"Orange F", "20801", TelephonyManager.NETWORK_TYPE_NR, "Orange F", R.drawable.dashboard_data},
        };
        for (Object[] c : cases) {
            phone.setNetworkOperatorName((String) c[0]);
            phone.setNetworkOperator((String) c[1]);
            phone.setNetworkType((Integer) c[2]);
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // The icon changes from one row to the next (2g, 3g, 3gp, hp, data), so waiting for
            // the row's icon proves the redraw happened before the operator text is read; the
            // row's name labels a failing assert.
            waitFor(() -> image(main, R.id.internet_mode_imageview) == (Integer) c[4], 20000);
            assertEquals(c[0].toString(), c[3], text(main, R.id.service_operator_message_textview));
        }
    }

    @Test
    public void tilesAndProblemListOpenTheirScreens() throws Exception {
        // Set after setUp's sim(), which always puts the phone in service.
        phone.setServiceState(serviceState(ServiceState.STATE_OUT_OF_SERVICE, false));
        // Launched without launch(), since that helper would wait past the in-progress header this
        // test checks first.
        ActivityMain main = (ActivityMain) AppStart.launch(null);
        // the no-network problem stays hidden for 5 s: the voice tile and the header show the tests in progress
        waitFor(() -> text(main, R.id.components_header_textview).equals(app.getString(R.string.components_header_in_progress)), 20000);
        assertEquals(View.VISIBLE, main.findViewById(R.id.voice_progressbar).getVisibility());
        // Once the run is over, the tested-at time is filled in, the voice spinner is gone, and
        // the warnings list stays hidden because the only finding is a problem.
        waitFor(() -> text(main, R.id.components_header_textview).equals(app.getString(R.string.components_header_no_time)), 20000);
        assertFalse(text(main, R.id.tested_at_textview).isEmpty());
        assertEquals(View.GONE, main.findViewById(R.id.voice_progressbar).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.warnings_linear_layout).getVisibility());
        while (nextStarted() != null) ;

        // A failed tile opens the screen of its first problem and passes that problem's id as the
        // problem_id extra.
        main.findViewById(R.id.voice_imageview).performClick(); // failed: its first problem's screen
        Intent intent = nextStarted();
        assertEquals(ActivityNoTelephonyService.class.getName(), intent.getComponent().getClassName());
        assertEquals("TEL_NO_NETWORK_AUTO", intent.getStringExtra("problem_id"));

        tap(main.findViewById(R.id.problems_container_layout), problemTitle("TEL_NO_NETWORK_AUTO")); // the problem's row: the same screen
        assertEquals(ActivityNoTelephonyService.class.getName(), nextStarted().getComponent().getClassName());

        // A disabled tile starts nothing at all, which is why the queue is empty afterwards.
        main.findViewById(R.id.device_imageview).performClick(); // disabled device tile: no screen
        assertNull(nextStarted());

        // No broadcast is sent here; the wait on the row disappearing shows that the app noticed
        // the new service state by itself.
        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE, false)); // the network is back: the voice tile is OK
        waitFor(() -> row(main, "TEL_NO_NETWORK_AUTO") == null, 20000);
        // A tile that passed opens ActivityAssistance and passes its ComponentId as the
        // component_id extra, instead of a problem screen.
        main.findViewById(R.id.voice_imageview).performClick(); // OK: help for its component
        intent = nextStarted();
        assertEquals(ActivityAssistance.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.ComponentId.voice, intent.getSerializableExtra("component_id"));
    }

    @Test
    public void warningListOpensItsScreen() throws Exception {
        // EDGE with data connected gives INTERNET_NETWORK_2G, which is listed under the warnings
        // rather than the problems.
        sim("20801", "Orange F", false, TelephonyManager.NETWORK_TYPE_EDGE); // the internet test page answers over 2G
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
        ActivityMain main = launch();
        String warning = "INTERNET_NETWORK_2G";
        Activity screen = problemScreen(main, warning, 20000); // its row in the warnings list, clicked
        assertTrue(main.findViewById(R.id.warnings_linear_layout).isShown());
        // A warning appears only in the warnings list, never as a row in the problem list.
        assertNull(row(main, warning));
        // Starting the problem directly must open the same activity class that clicking its
        // warning row opened.
        DisplayUtil.startProblemActivity(app, warning);
        assertEquals(nextStarted().getComponent().getClassName(), screen.getClass().getName());
    }

    @Test
    public void pullToRefreshAndTheRefreshItemRerunTheTests() throws Exception {
        // Roaming while the DATA_ROAMING setting is off raises INTERNET_DATA_ROAMING_DISABLED at
        // launch.
        sim("20801", "Orange F", true, TelephonyManager.NETWORK_TYPE_LTE); // abroad, data roaming off
        ActivityMain main = launch();
        String roamingOff = "INTERNET_DATA_ROAMING_DISABLED";
        assertNotNull(row(main, roamingOff));

        // Changing this setting sends no broadcast, so only a rerun of the tests can make the row
        // go away.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DATA_ROAMING, 1); // no broadcast for it
        main.onRefresh(); // the swipe container's listener
        assertTrue(((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing());
        waitFor(() -> row(main, roamingOff) == null, 20000);
        // Moves the main looper's clock on by one second, so delayed tasks posted there can run
        // before the wait for the spinner to stop.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        waitFor(() -> !((SwipeRefreshLayout) main.findViewById(R.id.swipe_container)).isRefreshing(), 20000);

        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DATA_ROAMING, 0);
        // Turning the setting back off, then rerunning from the menu item, brings the row back,
        // which shows the menu rerun reads the setting again.
        shadowOf(main).clickMenuItem(R.id.menu_refresh_tests);
        waitFor(() -> row(main, roamingOff) != null, 20000);
    }

    @Test
    public void sharedMenuOnEveryScreen() throws Exception {
        ActivityMain main = launch();
        Menu menu = menu(main);
        // On the home screen, refresh and history are visible, delete-history is hidden, and info
        // is present.
        assertTrue(menu.findItem(R.id.menu_refresh_tests).isVisible());
        assertTrue(menu.findItem(R.id.menu_history).isVisible());
        assertFalse(menu.findItem(R.id.menu_delete_history).isVisible());
        assertNotNull(menu.findItem(R.id.menu_info));

        shadowOf(main).clickMenuItem(R.id.menu_info);
        Intent intent = nextStarted();
        assertEquals(ActivityAbout.class.getName(), intent.getComponent().getClassName());
        // The recorded intent is turned into a real activity, so its own menu can be checked.
        ActivityAbout about = Robolectric.buildActivity(ActivityAbout.class, intent).setup().get();
        menu = menu(about);
        // The about screen hides refresh and has no info item at all; the up button finishes it.
        assertFalse(menu.findItem(R.id.menu_refresh_tests).isVisible());
        assertNull(menu.findItem(R.id.menu_info));
        shadowOf(about).clickMenuItem(android.R.id.home);
        assertTrue(about.isFinishing());

        shadowOf(main).clickMenuItem(R.id.menu_history);
        intent = nextStarted();
        assertEquals(ActivityProblemHistory.class.getName(), intent.getComponent().getClassName());
        // The history screen hides refresh and history and shows delete-history instead.
        ActivityProblemHistory history = Robolectric.buildActivity(ActivityProblemHistory.class, intent).setup().get();
        menu = menu(history);
        assertFalse(menu.findItem(R.id.menu_refresh_tests).isVisible());
        assertFalse(menu.findItem(R.id.menu_history).isVisible());
        assertTrue(menu.findItem(R.id.menu_delete_history).isVisible());
        // Quit from another screen sends ActivityMain an intent carrying QUIT_REQUESTED, and
        // delivering that intent finishes the home screen.
        shadowOf(history).clickMenuItem(R.id.menu_quit); // quit from any screen: home screen finishes
        intent = nextStarted();
        assertTrue(intent.hasExtra(ActivityMain.QUIT_REQUESTED));
        main.onNewIntent(intent);
        assertTrue(main.isFinishing());
    }

    @Test
    public void newReleaseDialogShowsUntilOk() throws Exception {
        String title = app.getString(R.string.new_release_dialog_title);
        ActivityMain main = launch();
        // Cancelling does not count as OK, so the dialog shows again on the next launch; only the
        // OK button keeps it away on later launches.
        dialog(title).cancel(); // closed without OK
        quit(main);
        main = launch();
        click(dialog(title), app.getString(R.string.orange_ok));
        assertNull(dialog(title));
        quit(main);
        launch();
        assertNull(dialog(title));
    }

    @Test
    public void surveyPromptFromTheSecondLaunch() throws Exception {
        String title = app.getString(R.string.survey_dialog_title, app.getString(R.string.app_name));
        ActivityMain main = launch();
        // No survey prompt on the first launch; it appears on the second one.
        assertNull(dialog(title));
        quit(main);
        launch();
        while (nextStarted() != null) ;
        click(dialog(title), app.getString(R.string.survey_dialog_body_evaluate_choice));
        Intent browser = nextStarted();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(app.getString(R.string.survey_url), browser.getDataString());
    }

    @Test
    public void nonOperatorSimDisablesTheServicePartAndLeaves() throws Exception {
        // The SIM and network code differ from the one set in setUp, and that difference is what
        // triggers the exit dialog.
        sim("20810", "SFR", false, TelephonyManager.NETWORK_TYPE_LTE);
        ActivityMain main = (ActivityMain) AppStart.launch(null);
        phone.setSignalStrength(new SignalStrength()); // the phone's next signal report
        String title = app.getString(R.string.not_orange_ejection_title);
        waitFor(() -> dialog(title) != null, 20000);
        while (nextStarted() != null) ;
        // While the exit dialog is up, the disabled internet tile opens ActivityDisabledPart and
        // passes its ComponentId as the component_id extra.
        main.findViewById(R.id.internet_imageview).performClick(); // disabled tile
        Intent intent = nextStarted();
        assertEquals(ActivityDisabledPart.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.ComponentId.internet, intent.getSerializableExtra("component_id"));

        // OK leaves the app by starting the launcher's home screen (ACTION_MAIN with
        // CATEGORY_HOME).
        click(dialog(title), app.getString(R.string.orange_ok));
        intent = nextStarted();
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertTrue(intent.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void nonOperatorPopupShowsOnTheScreenOfTheLatestCall() {
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        // The theme is set before the popup is shown, because the popup's dialog is built on this
        // activity.
        first.get().setTheme(R.style.AppTheme);
        DisplayUtil.showPopupExitNonOrange(first.get());
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().dismiss();
        // The first popup is dismissed and its activity destroyed, so a second call must not reuse
        // the old screen.
        first.pause().stop().destroy(); // the popup closed, then its screen gone
        Activity second = Robolectric.buildActivity(Activity.class).setup().get();
        second.setTheme(R.style.AppTheme);
        DisplayUtil.showPopupExitNonOrange(second);
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's context wraps an activity, and its base context must be the second
        // activity, the one passed in the latest call.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }

    @Test
    public void statLogWritesNumberedRecordsOfOneSession() throws Exception {
        // Cleared so the log holds only this test's records; the device id set next is expected as
        // the first field of every record.
        ShadowLog.clear();
        phone.setDeviceId("356938035643809");
        ActivityMain main = launch();
        main.findViewById(R.id.voice_imageview).performClick();
        java.util.List<String> records = new java.util.ArrayList<>();
        // Each log message's text after " - " is one record whose fields are separated by ";".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DGM_StatLogUtil")) records.add(item.msg.substring(item.msg.indexOf(" - ") + 3));
        String session = records.get(0).split(";")[1];
        // Every record carries the device id, the session id taken from the first record, and a
        // sequence number in field 3 that starts at 1 and rises by one with each record.
        for (int i = 0; i < records.size(); i++) {
            String[] fields = records.get(i).split(";");
            assertEquals("356938035643809", fields[0]);
            assertEquals(session, fields[1]);
            assertEquals(String.valueOf(i + 1), fields[3]);
        }
        assertTrue(records.get(0).endsWith(";1;start"));
        assertTrue(records.get(1).contains(";2;context;"));
        // The voice tile click is logged as a click record with the tile's state, then a leave
        // record with the same state and finished; these two are the last records in the log.
        String click = records.get(records.size() - 2), leave = records.get(records.size() - 1);
        assertTrue(click, click.endsWith(";voice;click;ENABLED_OK"));
        assertTrue(leave, leave.contains(";leave;voice;ENABLED_OK;finished;"));
    }
}
