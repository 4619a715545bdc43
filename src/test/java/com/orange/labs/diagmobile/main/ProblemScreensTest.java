/*
 * Tests the problem screens under Robolectric. A phone is set up in service on the operator's
 * network, then a problem is made to appear through shadowed telephony state, Wi-Fi state or web
 * answers. The screen opened from the problem's home row is then walked by clicks, back presses
 * and taps on link text. Each step checks three things: the texts shown, the intent the app
 * started (read from the shadow application's queue of started activities), and the problem flag
 * DgmExternalResolutionController keeps once a settings screen was opened. The click, back, next
 * and startNext helpers share that intent queue and the main looper, and each runs the looper so
 * the next assert sees the next step. Further tests cover which screen each problem id opens,
 * resuming the SIM check at boot, the settings openers' fallbacks and ProblemVO ordering by part.
 */
package com.orange.labs.diagmobile.main;

import static com.orange.labs.diagmobile.Screens.build;
import static com.orange.labs.diagmobile.Screens.installActivity;
import static com.orange.labs.diagmobile.Screens.problemScreen;
import static com.orange.labs.diagmobile.Screens.screenFor;
import static com.orange.labs.diagmobile.Screens.settle;
import static com.orange.labs.diagmobile.Screens.tap;
import static com.orange.labs.diagmobile.Screens.text;
import static com.orange.labs.diagmobile.Screens.texts;
import static com.orange.labs.diagmobile.SdkStandIns.serviceState;
import static com.orange.labs.diagmobile.SdkStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.orange.labs.diagmobile.AppStart;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.SdkStandIns;
import com.orange.labs.diagmobile.broadcast.BootCompletedReceiver;
import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.model.ProblemVO;
import com.orange.labs.diagmobile.sdk.controller.DgmExternalResolutionController;
import com.orange.labs.diagmobile.stubs.TelephonyCarriersProvider;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.SettingsDisplayUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.net.URL;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** The problem screens, each opened from its row on the home screen and walked to an end point, and their rules. */
@RunWith(RobolectricTestRunner.class)
public class ProblemScreensTest {

    Application app;
    TelephonyManager tm;
    /**
     * The shadow behind tm, through which tests change SIM, data, service, roaming and operator
     * state after setup.
     */
    ShadowTelephonyManager phone;

    /** A phone in service on the operator's network, with its SIM and mobile data on. */
    @Before
    public void operatorPhone() {
        app = RuntimeEnvironment.getApplication();
        tm = app.getSystemService(TelephonyManager.class);
        // The shadow operatorPhone configured is kept so each test can change that phone's state
        // before launching.
        phone = SdkStandIns.operatorPhone(app);
    }

    @Test
    public void genericResolution() throws Exception {
        // Data is disconnected before the SDK starts, so its first tests already find no data
        // connection.
        phone.setDataState(TelephonyManager.DATA_DISCONNECTED);
        SdkStandIns.start(app);
        ContentValues wrong = new ContentValues(); // the preferred APN is not the operator's
        wrong.put("name", "Other");
        wrong.put("apn", "other.example");
        wrong.put("type", "default");
        // The inserted row's id, parsed from the URI insert returns, is made the preferred APN, so
        // the preferred APN is one that is not the operator's.
        SdkStandIns.preferApn(app, ContentUris.parseId(app.getContentResolver().insert(TelephonyCarriersProvider.CONTENT_URI, wrong)));

        Activity screen = problemScreen(AppStart.launch(null), "INTERNET_INTERNET_APN_KO", 5000);
        assertEquals(app.getString(R.string.problem_generic_header_INTERNET), texts(screen).get(0)); // the category's header
        assertTrue(texts(screen).contains(app.getString(R.string.problem_resolution1_INTERNET_INTERNET_APN_KO)));
        // The resolution click is expected to select the operator's APN; the next two lines then
        // make the phone report a connection.
        click(screen, R.id.generic_resolution_button); // the app selects the operator's APN, the phone connects
        phone.setDataState(TelephonyManager.DATA_CONNECTED);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The same screen must switch on its own to the solved text once connectivity is back,
        // without another click.
        waitFor(() -> texts(screen).contains(app.getString(R.string.problem_solved_INTERNET_INTERNET_APN_KO)), 5000);
    }

    @Test
    public void noSim() throws Exception {
        phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
        ShadowBuild.setBrand("Orange");
        // The device brand is set before launch, so the screen opened here is built on that brand.
        Activity screen = problemScreen(AppStart.launch(null), "TEL_NO_SIM", 5000);
        assertTrue(texts(screen).contains(app.getString(R.string.no_sim_question)));
        // Each click moves the screen one step; two yes answers lead to the step whose first two
        // texts are no_sim_answer_Y_Y and no_sim_answer2_Y_Y, the latter formatted with the app
        // name.
        click(screen, R.id.no_sim_yes_button);
        click(screen, R.id.no_sim_yes_button);
        assertEquals(List.of(app.getString(R.string.no_sim_answer_Y_Y),
                app.getString(R.string.no_sim_answer2_Y_Y, app.getString(R.string.app_name))), texts(screen).subList(0, 2));
        // Tapping the link text starts an activity whose touslesmobiles_item extra names the
        // INSERT_SIM_CARD item.
        tap(screen.getWindow().getDecorView(), app.getString(R.string.tlm_link_title_INSERT_SIM_CARD));
        assertEquals(Constants.TlmItem.INSERT_SIM_CARD, shadowOf(app).getNextStartedActivity().getSerializableExtra("touslesmobiles_item"));

        // the phone restarts with the SIM card still missing: the boot starts the app, which goes on with the check
        SdkStandIns.start(app);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        startNext(); // the splash, then home, then the SIM check
        startNext();
        Activity again = startNext();
        // The screen the boot reached resumes at the cross-check step, with that step's title and
        // question.
        assertEquals(app.getString(R.string.no_sim_cross_check_title), again.getTitle().toString());
        assertTrue(texts(again).contains(app.getString(R.string.no_sim_question_Y_Y_Y)));
        click(again, R.id.no_sim_yes_button);
        assertTrue(texts(again).containsAll(List.of(app.getString(R.string.no_sim_answer_Y_Y_Y_Y),
                app.getString(R.string.component_guarantee_text), app.getString(R.string.generic_back_home))));
        // The contact text is tapped inside the no-reboot layout only, so a contact link elsewhere
        // on the screen is not the one used.
        tap(again.findViewById(R.id.guarantee_and_contact_no_reboot_layout), app.getString(R.string.component_contact_text));
        Activity contact = startNext(); // the end point's cross-check code, not the plain code_diagT02
        assertEquals(ActivityContact.class, contact.getClass());
        assertEquals(app.getString(R.string.code_diagT02_TC1), text(contact, R.id.contact_diag_code_textview));

        back(again); // one answer undone, then at the start point back leaves
        // Back restored the question of the step shown after the boot; a second back at that step
        // finishes the activity instead of stepping further.
        assertTrue(texts(again).contains(app.getString(R.string.no_sim_question_Y_Y_Y)));
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    @Test
    public void noTelephonyService() throws Exception {
        // Out of service and not roaming, the home screen raises TEL_NO_NETWORK_AUTO.
        phone.setServiceState(serviceState(ServiceState.STATE_OUT_OF_SERVICE, false));
        Activity home = AppStart.launch(null);
        Activity screen = problemScreen(home, "TEL_NO_NETWORK_AUTO", 10000);
        assertEquals(app.getString(R.string.problem_generic_header_TEL), texts(screen).get(0)); // the category's header
        assertTrue(texts(screen).contains(app.getString(R.string.no_telephony_question_0_intro_1,
                app.getString(R.string.no_telephony_question_0))));
        click(screen, R.id.generic_no_button); // abroad: choose a partner network
        assertTrue(texts(screen).contains(app.getString(R.string.no_telephony_resolution2_response_0_no,
                app.getString(R.string.my_orange_app_name))));
        // From here a started intent that no installed activity resolves fails, and the resolution
        // click answers with the settings_impossible dialog instead.
        shadowOf(app).checkActivities(true);
        click(screen, R.id.generic_resolution_button);
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.settings_impossible_message)));
        // Once an activity answers ACTION_NETWORK_OPERATOR_SETTINGS, the same click starts it and
        // the problem is recorded as watched.
        installActivity(new ComponentName("com.android.settings", "Networks"), Settings.ACTION_NETWORK_OPERATOR_SETTINGS,
                Intent.CATEGORY_DEFAULT);
        click(screen, R.id.generic_resolution_button);
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("TEL_NO_NETWORK_AUTO", DgmExternalResolutionController.getWatchedProblemFlag(app));

        Activity other = problemScreen(home, "TEL_NO_NETWORK_AUTO", 0); // in France, here only, not a covered area
        // Yes, no, no leads to the branch whose answer is no_telephony_resolution0_response_2_no.
        click(other, R.id.generic_yes_button);
        click(other, R.id.generic_no_button);
        click(other, R.id.generic_no_button);
        assertTrue(texts(other).contains(app.getString(R.string.no_telephony_resolution0_response_2_no)));
        // The ICM component on that branch starts ActivityIcm.
        other.findViewById(R.id.generic_icm_component).performClick();
        assertEquals(ActivityIcm.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        phone.setServiceState(serviceState(ServiceState.STATE_IN_SERVICE, false)); // the network is back
        // The first screen, still open, switches to its solved text once the shadow reports
        // service again.
        waitFor(() -> texts(screen).contains(app.getString(R.string.no_telephony_solved_no_pb)), 5000);
    }

    @Test
    public void noInternetFrance() throws Exception {
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2); // the data setting can't be read, the APN table is empty
        phone.setDataState(TelephonyManager.DATA_DISCONNECTED);
        Activity screen = problemScreen(AppStart.launch(null), "INTERNET_I14", 5000);
        assertTrue(texts(screen).contains(app.getString(R.string.no_internet_france_question)));
        click(screen, R.id.no_internet_france_yes_button);
        // Each step text gets its number as a format argument, 1, 2 and 3 in order, with the two
        // buttons between them; subList(1, 6) skips the first text shown.
        assertEquals(List.of(app.getString(R.string.no_internet_france_answer1_Y, 1), app.getString(R.string.no_internet_france_button1_Y),
                app.getString(R.string.no_internet_france_answer2_Y, 2), app.getString(R.string.no_internet_france_button2_Y),
                app.getString(R.string.no_internet_france_reboot2_Y, 3)), texts(screen).subList(1, 6));
        click(screen, R.id.no_internet_france_2_button); // check the APN
        assertTrue(texts(screen).contains(app.getString(R.string.no_internet_france_question_Y_A)));
        // The first button of the APN step opens the APN settings and records INTERNET_I14 as the
        // watched problem.
        click(screen, R.id.no_internet_france_1_button);
        assertEquals(Settings.ACTION_APN_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("INTERNET_I14", DgmExternalResolutionController.getWatchedProblemFlag(app));

        // Two backs undo the APN answer and the first yes, returning to the first question, where
        // no is chosen instead.
        back(screen);
        back(screen);
        click(screen, R.id.no_internet_france_no_button);
        assertTrue(texts(screen).contains(app.getString(R.string.no_internet_france_answer_N)));
        screen.findViewById(R.id.no_internet_france_icm_component).performClick();
        assertEquals(ActivityIcm.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void noInternetRoaming() throws Exception {
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2); // the data setting can't be read
        phone.setDataState(TelephonyManager.DATA_DISCONNECTED);
        // Roaming on another network, whose operator name Partner ES the answers quote; the global
        // setting allows data roaming.
        phone.setIsNetworkRoaming(true);
        phone.setNetworkOperator("21401");
        phone.setNetworkOperatorName("Partner ES");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        Activity screen = problemScreen(AppStart.launch(null), "INTERNET_I16", 5000);
        // Tapping the roaming warning text starts ActivityMonoText.
        tap(screen.getWindow().getDecorView(), app.getString(R.string.component_roaming_warning_text));
        assertEquals(ActivityMonoText.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        TextView intro = screen.findViewById(R.id.no_internet_roaming_medium1_textview);
        Spanned text = (Spanned) intro.getText();
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(intro); // the roaming costs link
        Intent costs = shadowOf(app).getNextStartedActivity();
        assertEquals(ActivityMonoText.class.getName(), costs.getComponent().getClassName());
        // The extras name the text and title resources; the default 0 makes a missing extra fail
        // the assert.
        assertEquals(R.string.no_internet_roaming_cost_activity_main_text, costs.getIntExtra("text_id", 0));
        assertEquals(R.string.no_internet_roaming_cost_activity_title, costs.getIntExtra("title_text_id", 0));

        click(screen, R.id.no_internet_roaming_yes_button);
        assertTrue(texts(screen).contains(app.getString(R.string.no_internet_roaming_question_Y)));
        click(screen, R.id.no_internet_roaming_yes_button);
        // The Y_Y step numbers its texts 1 and 2 and quotes the roaming network's name.
        assertTrue(texts(screen).containsAll(List.of(app.getString(R.string.no_internet_roaming_answer2_Y_Y, 1),
                app.getString(R.string.no_internet_roaming_answer3_Y_Y, "Partner ES", 2))));
        // The third button opens the network operator settings, the second the data usage screen
        // by its component name.
        click(screen, R.id.no_internet_roaming_3_button);
        assertEquals(Settings.ACTION_NETWORK_OPERATOR_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        click(screen, R.id.no_internet_roaming_2_button);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // One back undoes the second yes; answering no then quotes the network name and adds the
        // reboot advice.
        back(screen);
        click(screen, R.id.no_internet_roaming_no_button);
        assertTrue(texts(screen).containsAll(List.of(app.getString(R.string.no_internet_roaming_answer_Y_N, "Partner ES"),
                app.getString(R.string.generic_reboot_text1))));
    }

    @Test
    public void wifiUnstable() throws Exception {
        // Puts the phone on Wi-Fi with the network name Livebox-5A2C; the screen's texts are
        // chosen and formatted from that name.
        SdkStandIns.onWifi(app, "Livebox-5A2C");
        SdkStandIns.start(app);
        for (int url : new int[]{com.orange.labs.diagmobile.sdk.R.string.dgm_sdk_internet_web_test_url,
                com.orange.labs.diagmobile.sdk.R.string.dgm_sdk_internet_web_test_secondary_url}) {
            // Both web test URLs, matched by their path only, answer 500 with an empty body, so
            // the web check fails while on this Wi-Fi.
            SdkStandIns.sWeb.answer(new URL(app.getString(url)).getPath(), 500, null, ""); // the Wi-Fi drops the requests
        }
        Activity home = AppStart.launch(null);
        Activity screen = problemScreen(home, "INTERNET_POOR_WIFI_CONNECTION", 5000);
        assertTrue(texts(screen).contains(app.getString(R.string.wifi_unstable_livebox_question, "Livebox-5A2C")));
        click(screen, R.id.generic_no_button);
        assertTrue(texts(screen).contains(app.getString(R.string.wifi_unstable_livebox_answer2_N, "Livebox-5A2C")));
        // On the N branch the resolution button opens the Wi-Fi settings.
        click(screen, R.id.generic_resolution_button);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        SdkStandIns.onWifi(app, "Cafe"); // another network: the default texts
        Activity other = problemScreen(home, "INTERNET_POOR_WIFI_CONNECTION", 0);
        click(other, R.id.generic_yes_button);
        // The yes branch of the default texts quotes the new network name.
        assertTrue(texts(other).contains(app.getString(R.string.wifi_unstable_default_answer_Y, "Cafe")));
    }

    /** Button actions by problem, as ActivityGenericResolution offers them; a failed action's alternative is shown once. */
    @Test
    public void genericResolutionActions() throws Exception {
        SdkStandIns.start(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        phone.setDataEnabled(false);
        // The screen is started directly from DisplayUtil rather than from the home row; next
        // picks up the intent it queued.
        DisplayUtil.startProblemActivity(app, "INTERNET_DATA_DISABLED");
        // The controller is kept so the screen can later be paused and resumed as on return from
        // the settings.
        ActivityController<? extends Activity> data = build(next());
        Activity screen = data.get();
        click(screen, R.id.generic_resolution_button); // the app may not switch data on: the settings way is offered
        assertTrue(texts(screen).contains(app.getString(R.string.problem_alternative_button_resolution_INTERNET_DATA_DISABLED)));
        // The second click runs the alternative, which opens the data usage screen and records the
        // problem as watched.
        click(screen, R.id.generic_resolution_button);
        assertEquals("com.android.settings.Settings$DataUsageSummaryActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("INTERNET_DATA_DISABLED", DgmExternalResolutionController.getWatchedProblemFlag(app));

        // Each problem's button starts an intent with a fixed settings action;
        // INTERNET_WIFI_REDIRECT uses its bis button.
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, actionOf("INTERNET_DATA_ROAMING_DISABLED", R.id.generic_resolution_button));
        assertEquals(Settings.ACTION_DEVICE_INFO_SETTINGS, actionOf("ROM_NOT_LAST_ROM_MAYBE", R.id.generic_resolution_button));
        assertEquals(Settings.ACTION_WIFI_SETTINGS, actionOf("INTERNET_WIFI_REDIRECT", R.id.generic_resolution_bis_button));
        // INTERNET_WIFI_AUTH opens the default web URL and is recorded as watched, like the
        // settings-based resolutions.
        screenFor("INTERNET_WIFI_AUTH").findViewById(R.id.generic_resolution_button).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse(app.getString(R.string.default_web_url)), browser.getData());
        assertEquals("INTERNET_WIFI_AUTH", DgmExternalResolutionController.getWatchedProblemFlag(app));
        assertEquals(Intent.ACTION_VIEW, actionOf("INTERNET_ORANGE_REDIRECT_ROAMING", R.id.generic_resolution_button));

        data.pause().resume(); // back from the settings
        shadowOf(app).checkActivities(true); // no settings screen on this phone
        click(screen, R.id.generic_resolution_button); // the alternative fails too
        assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(app.getString(R.string.resolution_impossible_message)));
        screenFor("ROM_NOT_LAST_ROM").findViewById(R.id.generic_resolution_button).performClick(); // no alternative
        // A problem with no alternative still answers a failed action with a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The companion app link for the SMSC problem, the assistance item for voice and SMS problems, the reboot advice. */
    @Test
    public void genericResolutionLinks() throws Exception {
        // The device brand is set before the screens are built, so the links tested here are the
        // ones shown on that brand.
        ShadowBuild.setBrand("Orange");
        SdkStandIns.start(app);
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Activity smsc = screenFor("SMS_INCORRECT_SMSC");
        // The SMSC problem shows the SET_UP_SMSC link title, and its link starts an activity
        // carrying that item.
        assertTrue(texts(smsc).contains(app.getString(R.string.tlm_link_title_SET_UP_SMSC)));
        smsc.findViewById(R.id.generic_tlm_component).performClick();
        assertEquals(Constants.TlmItem.SET_UP_SMSC, shadowOf(app).getNextStartedActivity().getSerializableExtra("touslesmobiles_item"));

        screenFor("TEL_UNKNOWN").findViewById(R.id.generic_assistance_item).performClick();
        // The assistance item of a voice problem passes the voice component id.
        assertEquals(Constants.ComponentId.voice, shadowOf(app).getNextStartedActivity().getSerializableExtra("component_id"));
        Activity sms = screenFor("SMS_RECEPTION_FAILED");
        // The reboot advice is shown for an unreadable SIM but not for failed SMS reception.
        assertFalse(texts(sms).contains(app.getString(R.string.generic_reboot_text1)));
        sms.findViewById(R.id.generic_assistance_item).performClick();
        // The SMS problem's assistance item passes the problem id instead of a component id.
        assertEquals("SMS_RECEPTION_FAILED", shadowOf(app).getNextStartedActivity().getStringExtra("problem_id"));
        assertTrue(texts(screenFor("TEL_SIM_UNREADABLE")).contains(app.getString(R.string.generic_reboot_text1)));
    }

    /** The screen DisplayUtil.startProblemActivity opens for a problem id. */
    @Test
    public void problemScreenClasses() throws Exception {
        // Pairs of problem id and the short class name of the screen it must open, in the main
        // package.
        String[][] screens = {{"TEL_NO_SIM", "ActivityNoSim"}, {"TEL_EMERGENCY_MANUAL", "ActivityNoTelephonyService"},
                {"TEL_NO_NETWORK_AUTO", "ActivityNoTelephonyService"}, {"INTERNET_I17", "ActivityNoInternetRoaming"},
                {"INTERNET_POOR_DATA_CONNECTION_ROAMING", "ActivityNoInternetRoaming"}, {"INTERNET_I11", "ActivityNoInternetFrance"},
                {"INTERNET_POOR_DATA_CONNECTION", "ActivityNoInternetFrance"}, {"INTERNET_POOR_WIFI_CONNECTION", "ActivityWiFiUnstable"},
                {"TEL_AIRPLANE_MODE_ON", "ActivityGenericResolution"}, {"ROM_NOT_LAST_ROM", "ActivityGenericResolution"}};
        for (String[] screen : screens) {
            DisplayUtil.startProblemActivity(app, screen[0]);
            Intent intent = shadowOf(app).getNextStartedActivity();
            // The problem id is the assert message, so a failing pair names itself.
            assertEquals(screen[0], "com.orange.labs.diagmobile.main." + screen[1], intent.getComponent().getClassName());
            assertEquals(screen[0], intent.getStringExtra("problem_id"));
        }
        // An empty problem id starts nothing.
        DisplayUtil.startProblemActivity(app, "");
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** After a restart asked by the SIM check, the boot reopens the app where it stands, at the stored step. */
    @Test
    public void bootResume() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        Object[][] cases = {{"", ActivitySplash.class}, {"ActivityMain", ActivityNoSim.class}, {"ActivityNoSim", null},
                {"ActivityMain,ActivityTlm", ActivityMain.class}}; // the screens running, the screen the boot opens
        for (Object[] running : cases) {
            SdkStandIns.start(app);
            // Reporting each name to Controller.onActivityResume makes it a running screen before
            // the boot broadcast.
            for (String name : ((String) running[0]).split(",")) if (!name.isEmpty()) Controller.getInstance(app).onActivityResume(name);
            // The SIM check step _Y_N_Y is stored, as it would be before a restart the check asked
            // for.
            BootCompletedReceiver.setNoSimCrossCheckStepSharedPref(app, "_Y_N_Y");
            app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(app).getNextStartedActivity();
            // The running list is the assert message; null means the boot started nothing, as when
            // ActivityNoSim is already running.
            assertEquals((String) running[0], running[1], started == null ? null : Class.forName(started.getComponent().getClassName()));
            if (running[1] == ActivityNoSim.class) { // the SIM card is back after the restart
                Activity noSim = build(started).get();
                assertTrue(texts(noSim).contains(app.getString(R.string.no_sim_answer_Y_N_Y_N)));
                // Opening the step clears the stored step, so a later boot does not resume it
                // again.
                assertNull(BootCompletedReceiver.getNoSimCrossCheckStepSharedPref(app));
                // The home button then returns to ActivityMain.
                noSim.findViewById(R.id.no_sim_home_button).performClick();
                assertEquals(ActivityMain.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
            }
        }
        BootCompletedReceiver.clearNoSimCrossCheckStepSharedPref(app); // no step stored: the boot changes nothing
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    /** Each settings opener starts the screen it names or its fallback, and has the problem watched when one opened. */
    @Test
    public void settingsOpeners() throws Exception {
        SdkStandIns.start(app);
        // A bare activity is enough for the openers, which take an activity to start from.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(app).checkActivities(true);
        // With nothing installed to answer, the opener returns false and no problem is watched.
        assertFalse(SettingsDisplayUtil.openApnSettings(activity, "INTERNET_I13"));
        assertNull(DgmExternalResolutionController.getWatchedProblemFlag(app));

        // the phone's settings screens: started by name only, or answering their action
        installActivity(new ComponentName("com.android.phone", "com.android.phone.Settings"), Settings.ACTION_DATA_ROAMING_SETTINGS, null);
        // The data settings opener starts the phone's settings screen by component name and
        // records INTERNET_I11.
        assertTrue(SettingsDisplayUtil.openDataDisableSettings(activity, "INTERNET_I11"));
        assertEquals("com.android.phone.Settings", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("INTERNET_I11", DgmExternalResolutionController.getWatchedProblemFlag(app));
        assertTrue(SettingsDisplayUtil.openApnSettings(activity, null)); // through the roaming settings' fallback
        assertEquals(Settings.ACTION_DATA_ROAMING_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());

        installActivity(new ComponentName("com.android.phone", "com.android.phone.NetworkSetting"),
                Settings.ACTION_NETWORK_OPERATOR_SETTINGS, null);
        // The network operator opener also starts the installed component by name.
        assertTrue(SettingsDisplayUtil.openNetworkOperatorSettings(activity, "INTERNET_I16"));
        assertEquals("com.android.phone.NetworkSetting", shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        installActivity(new ComponentName("com.android.settings", "Wireless"), Settings.ACTION_WIRELESS_SETTINGS, Intent.CATEGORY_DEFAULT);
        // The airplane mode problem opens the wireless settings by action and is recorded as
        // watched.
        assertTrue(SettingsDisplayUtil.openSettingsFor(activity, "TEL_AIRPLANE_MODE_ON"));
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        assertEquals("TEL_AIRPLANE_MODE_ON", DgmExternalResolutionController.getWatchedProblemFlag(app));
        // No screen is opened for the poor Wi-Fi problem here, where only the phone's, network and
        // wireless screens are installed.
        assertFalse(SettingsDisplayUtil.openSettingsFor(activity, "INTERNET_POOR_WIFI_CONNECTION"));
    }

    /** Clicks the button on the problem's screen and gives the action of the screen it started. */
    String actionOf(String problemId, int button) throws Exception {
        // screenFor builds the problem's screen; the click's started intent is taken from the
        // queue.
        screenFor(problemId).findViewById(button).performClick();
        return shadowOf(app).getNextStartedActivity().getAction();
    }

    /** Clicks the view, then lets the screen's fade to its next step end. */
    static void click(Activity screen, int id) {
        // settle lets the step's fade end so the next step's views are the ones read.
        screen.findViewById(id).performClick();
        settle();
    }

    static void back(Activity screen) {
        // Undoes one step, as the back key does, then waits for the transition like click.
        screen.onBackPressed();
        settle();
    }

    /** Starts the screen the app asks for next. */
    Activity startNext() throws Exception {
        // Builds the queued intent's activity; it fails if next gave up and returned null.
        return build(next()).get();
    }

    /** The intent of the screen the app asks for next (waiting for it to ask). */
    Intent next() throws InterruptedException {
        // Polls up to 100 rounds of 50 ms looper time, sleeping 50 ms of real time when nothing
        // was queued: about 5 s of wall time at most, then null.
        Intent next = null;
        for (int i = 0; i < 100 && next == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            next = shadowOf(app).getNextStartedActivity();
            if (next == null) Thread.sleep(50);
        }
        return next;
    }

    @Test
    public void problemsOfDifferentPartsAreOrderedByPart() {
        ProblemVO sms = new ProblemVO(app, "SMS_SENT_FAILED"), tel = new ProblemVO(app, "TEL_UNKNOWN");
        // compareTo puts the SMS problem before the TEL one, and in reverse after it.
        assertTrue(sms.compareTo(tel) < 0 && tel.compareTo(sms) > 0);
        // Two SMS problems compare equal even though their ids differ.
        assertEquals(0, sms.compareTo(new ProblemVO(app, "SMS_RECEPTION_FAILED")));
    }
}
