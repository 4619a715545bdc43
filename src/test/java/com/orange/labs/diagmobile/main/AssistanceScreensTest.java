/*
 * Walks the assistance screens the way a user reaches them: from the orientation list on the home
 * screen, from the home screen's tiles once no problem is found, from problem screens, and from
 * ActivityAssistance built directly for a component. Each test starts from an operator phone with
 * mobile data on, set through SdkStandIns before start() so the fresh SDK controller sees it.
 * Clicks are followed with Screens.started(), which takes one started intent off the queue, or
 * next(), which also builds the screen; the APN tests change the carriers table, refresh DgmModel,
 * then pause and resume the screen so it shows the model's new state.
 */
package com.orange.labs.diagmobile.main;

import static com.orange.labs.diagmobile.Screens.installActivity;
import static com.orange.labs.diagmobile.Screens.next;
import static com.orange.labs.diagmobile.Screens.s;
import static com.orange.labs.diagmobile.Screens.screenFor;
import static com.orange.labs.diagmobile.Screens.settle;
import static com.orange.labs.diagmobile.Screens.shown;
import static com.orange.labs.diagmobile.Screens.started;
import static com.orange.labs.diagmobile.Screens.subtitle;
import static com.orange.labs.diagmobile.Screens.text;
import static com.orange.labs.diagmobile.SdkStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.diagmobile.AppStart;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.SdkStandIns;
import com.orange.labs.diagmobile.apnmanager.APNManager;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.stubs.TelephonyCarriersProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephony;
import org.robolectric.shadows.ShadowTelephonyManager;

/** The assistance screens, opened as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class AssistanceScreensTest {

    /**
     * Set anew before each test, as Robolectric gives each test its own application.
     */
    private Application app;
    private ShadowTelephonyManager phone;

    /** A phone in service on the operator's network, mobile data on. */
    @Before
    public void operatorPhone() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Phone state comes first: start() makes the SDK controller anew, which is then created on
        // a phone already in service.
        phone = SdkStandIns.operatorPhone(app);
        SdkStandIns.start(app);
        // Granted after start(), so the permissions hold for everything the test does from here
        // on.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CALL_PHONE); // as the start has it
    }

    private static String title(Activity a, int rowId) {
        // The title view is searched inside the row, since all rows share that child id.
        return ((TextView) a.findViewById(rowId).findViewById(R.id.component_list_item_title_textview)).getText().toString();
    }

    /** The phone joins a Wi-Fi network. */
    private void wifi() {
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // Unlike SdkStandIns.onWifi, this adds a second network with id 2 beside what is there and
        // leaves the active network info and the SSID as they are.
        shadowOf(cm).addNetwork(ShadowNetwork.newInstance(2), ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Waits until the home screen shows the model's test results, with no problem found. */
    private Activity homeWithNoProblem() throws Exception {
        // Both APNs are put right in the carriers table first, so the model finds no APN problem;
        // each call must report true.
        assertTrue(APNManager.fixInternetAPN(app));
        assertTrue(APNManager.fixMmsAPN(app));
        Activity home = AppStart.launch(null);
        // The no-problem message is formatted with the app name, so it matches only the exact text
        // the home screen writes.
        String none = s(R.string.no_problem_title, s(R.string.app_name));
        // Waits up to 8000 ms of polling for both the message and the SDK model's internet result,
        // since the SDK's tests run on its own threads.
        waitFor(() -> none.equals(text(home, R.id.problem_message_textview)) && DgmModel.getInstance(app).isInternetOk(), 8000);
        return home;
    }

    private Activity assistance(Constants.ComponentId component) throws Exception {
        // component_id goes in as a serializable enum, the same extra the app's own rows put.
        return Robolectric.buildActivity(ActivityAssistance.class,
                new Intent(app, ActivityAssistance.class).putExtra("component_id", component)).setup().get();
    }

    @Test
    public void orientationListFromHome() throws Exception {
        phone.setSimOperator(""); // the SIM not read yet
        Activity home = AppStart.launch(null);
        // The orientation list opens from the home screen's assistance row.
        home.findViewById(R.id.assistance_item).performClick();
        Activity orientation = next();
        assertTrue(orientation instanceof ActivityOrientationAssistance);
        assertEquals(s(R.string.orientation_assistance_text1), text(orientation, R.id.orientation_assistance_text1_textview));
        assertEquals(s(R.string.hard_assistance_item_title), title(orientation, R.id.hard_assistance_item)); // split_device_in_assistance
        assertEquals(View.VISIBLE, shown(orientation, R.id.battery_assistance_item));
        assertEquals(s(R.string.performance_assistance_item_title), title(orientation, R.id.performance_assistance_item));
        // Rows and expected components pair up by index; started() takes each click's intent, so
        // the loop sees one per row.
        int[] rows = {R.id.voice_assistance_item, R.id.messages_assistance_item, R.id.internet_assistance_item};
        Constants.ComponentId[] components = {Constants.ComponentId.voice, Constants.ComponentId.messages, Constants.ComponentId.internet};
        for (int i = 0; i < rows.length; i++) {
            orientation.findViewById(rows[i]).performClick();
            Intent intent = started();
            assertEquals(ActivityAssistance.class.getName(), intent.getComponent().getClassName());
            assertEquals(components[i], intent.getSerializableExtra("component_id"));
        }
        // The battery row opens ActivityDisabledPart for the device component rather than
        // ActivityAssistance.
        orientation.findViewById(R.id.battery_assistance_item).performClick();
        Intent intent = started();
        assertEquals(ActivityDisabledPart.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.ComponentId.device, intent.getSerializableExtra("component_id"));

        phone.setSimOperator("20810"); // read: another operator's SIM, no service part
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        // Feeds the model the phone as it now is, so it sees the other operator's SIM without
        // waiting for the SDK's own reading.
        DgmModel.getInstance(app).updateAllTelephonyData(tm, tm.getServiceState(), 20); // as the SDK's telephony test reads the phone
        assertFalse(DgmModel.getInstance(app).isServicePartEnabled());
        // With the service part disabled the voice row also ends on ActivityDisabledPart.
        orientation.findViewById(R.id.voice_assistance_item).performClick();
        intent = started();
        assertEquals(ActivityDisabledPart.class.getName(), intent.getComponent().getClassName());
        assertEquals(Constants.ComponentId.voice, intent.getSerializableExtra("component_id"));
    }

    @Test
    public void assistanceFromOkTiles() throws Exception {
        Activity home = homeWithNoProblem();
        // On a home screen with no problem, the voice tile opens the voice assistance list.
        home.findViewById(R.id.voice_imageview).performClick();
        Activity voice = next();
        assertEquals(s(R.string.title_activity_voice), voice.getTitle().toString());
        // The voice screen hides every messaging and internet row.
        for (int row : new int[]{R.id.mms_apn_verification_assistance_item, R.id.smsc_verification_assistance_item,
                R.id.internet_apn_verification_assistance_item, R.id.message_blacklist_assistance_item, R.id.mms_reception_assistance_item}) {
            assertEquals(View.GONE, shown(voice, row));
        }
        assertEquals(s(R.string.assistance_call_transfer_title), title(voice, R.id.call_transfer_assistance_item));
        // Each row must start its own screen; only the class names are compared, the screens are
        // not built.
        int[] rows = {R.id.restart_assistance_item, R.id.call_transfer_assistance_item, R.id.bill_assistance_item};
        Class<?>[] screens = {ActivityAssistanceReboot.class, ActivityAssistanceCallTransfer.class, ActivityAssistanceBill.class};
        for (int i = 0; i < rows.length; i++) {
            voice.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started().getComponent().getClassName());
        }
        // The subscription row opens a generic resolution screen, so its title and first text are
        // checked on the built activity.
        voice.findViewById(R.id.subscription_assistance_item).performClick();
        Activity plan = next();
        assertEquals(s(R.string.subscription_title), plan.getTitle().toString());
        assertEquals(s(R.string.subscription_main_text), text(plan, R.id.generic_resolution1_textview));

        home.findViewById(R.id.messages_imageview).performClick();
        Activity messages = next();
        assertEquals(s(R.string.title_activity_messages), messages.getTitle().toString());
        assertEquals(View.GONE, shown(messages, R.id.mms_apn_verification_assistance_item)); // the MMS APN is right
        assertEquals(View.GONE, shown(messages, R.id.call_transfer_assistance_item));
        messages.findViewById(R.id.smsc_verification_assistance_item).performClick();
        Activity smsc = next();
        assertEquals(s(R.string.check_smsc_title), smsc.getTitle().toString());
        assertEquals(s(R.string.check_smsc_main_text), text(smsc, R.id.generic_resolution1_textview));
        // The blacklist and MMS reception rows open their own screens, checked by class name only.
        messages.findViewById(R.id.message_blacklist_assistance_item).performClick();
        assertEquals(ActivityAssistanceMessageBlacklist.class.getName(), started().getComponent().getClassName());
        messages.findViewById(R.id.mms_reception_assistance_item).performClick();
        assertEquals(ActivityAssistanceMms.class.getName(), started().getComponent().getClassName());

        home.findViewById(R.id.internet_imageview).performClick();
        Activity internet = next();
        assertEquals(s(R.string.title_activity_internet), internet.getTitle().toString());
        assertEquals(View.GONE, shown(internet, R.id.internet_apn_verification_assistance_item)); // the internet APN is right
    }

    @Test
    public void assistanceFromProblemScreens() throws Exception {
        // One voice problem and two messaging ones, each opened as the home screen opens it.
        String[] problems = {"TEL_UNKNOWN", "SMS_SENT_FAILED", "SMS_RECEPTION_FAILED"};
        for (String problemId : problems) {
            Activity problem = screenFor(problemId);
            assertTrue(problem.findViewById(R.id.generic_assistance_component).isShown());
            problem.findViewById(R.id.generic_assistance_item).performClick();
            Activity screen = next();
            assertTrue(screen instanceof ActivityAssistance);
            // TEL_ ids lead to the voice component with no problem id, SMS ids to no component
            // with their problem id; SMS_SENT_FAILED for example shows the blacklist and bill rows
            // and hides call transfer, while SMS_RECEPTION_FAILED hides the bill row too.
            boolean voice = problemId.startsWith("TEL_");
            assertEquals(voice ? Constants.ComponentId.voice : null, screen.getIntent().getSerializableExtra("component_id"));
            assertEquals(voice ? null : problemId, screen.getIntent().getStringExtra("problem_id"));
            assertEquals(voice ? View.VISIBLE : View.GONE, shown(screen, R.id.call_transfer_assistance_item));
            assertEquals(problemId.equals("SMS_SENT_FAILED") ? View.VISIBLE : View.GONE, shown(screen, R.id.message_blacklist_assistance_item));
            assertEquals(problemId.equals("SMS_RECEPTION_FAILED") ? View.GONE : View.VISIBLE, shown(screen, R.id.bill_assistance_item));
            assertEquals(View.GONE, shown(screen, R.id.mms_reception_assistance_item));
        }
    }

    @Test
    public void apnItemsFollowTheApnTable() throws Exception {
        DgmModel model = DgmModel.getInstance(app);
        TelephonyManager tm = app.getSystemService(TelephonyManager.class);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // an empty table: no MMS APN, and no preferred APN to judge
        model.updateAllMmsData();
        model.updateAllInternetData(tm, cm);
        ActivityController<ActivityAssistance> messages = Robolectric.buildActivity(ActivityAssistance.class,
                new Intent(app, ActivityAssistance.class).putExtra("component_id", Constants.ComponentId.messages)).setup();
        // With no MMS APN the row's subtitle is the v2 text, and a click opens the MMS_MMS_APN_KO
        // problem screen.
        assertEquals(s(R.string.assistance_mms_apn_verification_subtitle_v2), subtitle(messages.get(), R.id.mms_apn_verification_assistance_item));
        messages.get().findViewById(R.id.mms_apn_verification_assistance_item).performClick();
        Activity problem = next();
        assertEquals("MMS_MMS_APN_KO", problem.getIntent().getStringExtra("problem_id"));
        problem.findViewById(R.id.generic_resolution_button).performClick(); // adds the operator's MMS APN
        // The model is refreshed and the screen paused and resumed, so the row hides once the MMS
        // APN is in the table.
        model.updateAllMmsData();
        messages.pause().resume();
        assertEquals(View.GONE, shown(messages.get(), R.id.mms_apn_verification_assistance_item));

        ActivityController<ActivityAssistance> internet = Robolectric.buildActivity(ActivityAssistance.class,
                new Intent(app, ActivityAssistance.class).putExtra("component_id", Constants.ComponentId.internet)).setup();
        assertEquals(View.GONE, shown(internet.get(), R.id.internet_apn_verification_assistance_item)); // the mobile internet works
        wifi();
        // With Wi-Fi joined and the model refreshed, the row shows with the v1 subtitle and opens
        // the internet APN check.
        model.updateAllInternetData(tm, cm);
        internet.pause().resume();
        assertEquals(s(R.string.assistance_internet_apn_verification_subtitle_v1), subtitle(internet.get(), R.id.internet_apn_verification_assistance_item));
        assertEquals(View.VISIBLE, shown(internet.get(), R.id.internet_apn_verification_assistance_item));
        internet.get().findViewById(R.id.internet_apn_verification_assistance_item).performClick();
        assertEquals(ActivityAssistanceCheckInternetApn.class.getName(), started().getComponent().getClassName());

        // another operator's APN preferred
        ContentValues other = new ContentValues();
        other.put("name", "Other");
        other.put("apn", "web.other.example");
        other.put("mcc", "208");
        other.put("mnc", "10");
        other.put("type", "default");
        ContentResolver resolver = app.getContentResolver();
        // insert returns the new row's URI, parseId takes its id, and preferApn makes that row the
        // preferred APN.
        SdkStandIns.preferApn(app, ContentUris.parseId(resolver.insert(TelephonyCarriersProvider.CONTENT_URI, other)));
        model.updateAllInternetData(tm, cm);
        internet.pause().resume();
        // Another operator's preferred APN switches the subtitle to v2, and the row now opens the
        // INTERNET_INTERNET_APN_KO problem screen.
        assertEquals(s(R.string.assistance_internet_apn_verification_subtitle_v2), subtitle(internet.get(), R.id.internet_apn_verification_assistance_item));
        internet.get().findViewById(R.id.internet_apn_verification_assistance_item).performClick();
        problem = next();
        assertEquals("INTERNET_INTERNET_APN_KO", problem.getIntent().getStringExtra("problem_id"));
        problem.findViewById(R.id.generic_resolution_button).performClick(); // adds and selects the operator's APN
        model.updateAllInternetData(tm, cm);
        internet.pause().resume();
        // After the resolution button and a refresh, the preferred APN is the operator's and the
        // row is hidden again.
        assertEquals(View.GONE, shown(internet.get(), R.id.internet_apn_verification_assistance_item));

        // The MMS APN is deleted by its apn value from resources, so the messages row comes back
        // after a refresh and resume.
        resolver.delete(TelephonyCarriersProvider.CONTENT_URI, "apn = ?", new String[]{s(R.string.apn_mms_apn)}); // the MMS APN removed
        model.updateAllMmsData();
        messages.pause().resume();
        assertEquals(View.VISIBLE, shown(messages.get(), R.id.mms_apn_verification_assistance_item));
    }

    @Test
    public void internetApnFixWithAQuoteInItsName() throws Exception {
        // Resources whose internet APN name holds double quotes, handed to APNManager through a
        // context wrapper, so only that name changes and everything else comes from the app.
        Resources res = new Resources(app.getAssets(), app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == R.string.apn_internet_name ? "Orange \"Web\"" : super.getString(id);
            }
        };
        Context operator = new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return res;
            }
        };
        assertTrue(APNManager.fixInternetAPN(operator)); // added and preferred
        assertTrue(APNManager.fixInternetAPN(operator)); // found again, not added twice
        // The second call finds the quoted name in the table, so it holds a single row; a second
        // insert would make the count 2.
        assertEquals(1, app.getContentResolver().query(TelephonyCarriersProvider.CONTENT_URI, null, null, null, null).getCount());
    }

    @Test
    public void rebootBillAndMmsScreens() throws Exception {
        Activity voice = assistance(Constants.ComponentId.voice);
        int[] rows = {R.id.restart_assistance_item, R.id.bill_assistance_item};
        // Expected title, main text and info text for each row, in the order of rows.
        int[][] texts = {{R.string.restart_mobile_title, R.string.restart_mobile_main_text, R.string.restart_mobile_info},
                {R.string.bill_title, R.string.bill_main_text, R.string.bill_info_text}};
        // Reboot and bill share one layout: title, main and info texts shown, no button.
        for (int i = 0; i < rows.length; i++) {
            voice.findViewById(rows[i]).performClick();
            Activity screen = next();
            assertEquals(s(texts[i][0]), screen.getTitle().toString());
            assertEquals(s(texts[i][1]), text(screen, R.id.generic_resolution1_textview));
            assertEquals(s(texts[i][2]), text(screen, R.id.generic_resolution3_textview));
            assertTrue(screen.findViewById(R.id.generic_resolution3_textview).isShown());
            assertEquals(View.GONE, shown(screen, R.id.generic_resolution_button));
        }

        // A default SMS package is set, so the MMS help's button addresses that package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        assistance(Constants.ComponentId.messages).findViewById(R.id.mms_reception_assistance_item).performClick();
        Activity mms = next();
        assertEquals(s(R.string.reception_mms_title), mms.getTitle().toString());
        assertEquals(s(R.string.reception_mms_main_text), text(mms, R.id.generic_resolution1_textview));
        assertEquals(s(R.string.reception_mms_button_text), text(mms, R.id.generic_resolution_button));
        mms.findViewById(R.id.generic_resolution_button).performClick();
        Intent compose = started();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        // An empty smsto: address leaves the recipient to the user; the body is the help text with
        // the app name.
        assertEquals("smsto:", compose.getDataString());
        assertEquals("com.example.sms", compose.getPackage());
        assertEquals(s(R.string.reception_mms_message_help, s(R.string.app_name)), compose.getStringExtra("sms_body"));
    }

    @Test
    public void callTransferDialsTheCancelCode() throws Exception {
        assistance(Constants.ComponentId.voice).findViewById(R.id.call_transfer_assistance_item).performClick();
        Activity screen = next();
        assertEquals(s(R.string.call_transfer_title), screen.getTitle().toString());
        assertEquals(s(R.string.call_transfer_main_text), text(screen, R.id.generic_resolution1_textview));
        assertEquals(s(R.string.call_transfer_button_text), text(screen, R.id.generic_resolution_button));
        // The button dials the cancel code with ACTION_CALL, which the CALL_PHONE permission
        // granted before each test allows, and then finishes the screen.
        screen.findViewById(R.id.generic_resolution_button).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // Each # appears percent-encoded as %23 in the tel: URI.
        assertEquals("tel:%23%2321%23", call.getDataString());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void messageBlacklistOpensTheSmsApp() throws Exception {
        assistance(Constants.ComponentId.messages).findViewById(R.id.message_blacklist_assistance_item).performClick();
        Intent intent = started();
        // Built from the intent the row started, so the screen gets the same extras as in the app.
        Activity screen = Robolectric.buildActivity(ActivityAssistanceMessageBlacklist.class, intent).setup().get();
        assertEquals(s(R.string.message_blacklist_title), screen.getTitle().toString());
        assertEquals(s(R.string.message_blacklist_main_text), text(screen, R.id.generic_resolution1_textview));
        assertEquals(s(R.string.message_blacklist_button_text), text(screen, R.id.generic_resolution_button));
        screen.findViewById(R.id.generic_resolution_button).performClick(); // no default SMS app: any that writes to a number
        Intent sms = started();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:", sms.getDataString());

        ComponentName smsApp = new ComponentName("com.example.sms", "com.example.sms.Conversations");
        // Once a default SMS app with a launcher activity is installed, the button starts that
        // exact component instead of the plain smsto: intent.
        installActivity(smsApp, Intent.ACTION_MAIN, Intent.CATEGORY_LAUNCHER);
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms");
        screen.findViewById(R.id.generic_resolution_button).performClick();
        assertEquals(smsApp, started().getComponent());
    }

    @Test
    public void messageBlacklistWithoutAMessagingApp() throws Exception {
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("com.example.sms"); // a default SMS app with no launch entry
        // Built with no extras, unlike the copy started from a row.
        Activity screen = Robolectric.buildActivity(ActivityAssistanceMessageBlacklist.class).setup().get();
        screen.findViewById(R.id.generic_resolution_button).performClick();
        assertEquals("smsto:", started().getDataString()); // any app that writes to a number
        shadowOf(app).checkActivities(true); // and none on this phone
        screen.findViewById(R.id.generic_resolution_button).performClick();
        // With nothing to resolve the intent, the screen stays open rather than finishing.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void mmsHelpWithoutAMessagingApp() throws Exception {
        shadowOf(app).checkActivities(true); // a data-only tablet: no app writes messages
        Activity screen = Robolectric.buildActivity(ActivityAssistanceMms.class).setup().get();
        screen.findViewById(R.id.generic_resolution_button).performClick();
        // The same for the MMS help: the button finds no app and the screen is not finished.
        assertFalse(screen.isFinishing());
    }

    @Test
    public void apnCheckWalkthroughs() throws Exception {
        wifi();
        // Wi-Fi joined and no preferred APN set, so the check starts from the Wi-Fi base text.
        DgmModel.getInstance(app).updateAllInternetData(app.getSystemService(TelephonyManager.class), app.getSystemService(ConnectivityManager.class));
        Activity internet = assistance(Constants.ComponentId.internet); // no preferred APN
        internet.findViewById(R.id.internet_apn_verification_assistance_item).performClick();
        Activity check = next();
        assertEquals(s(R.string.assistance_internet_apn_verification_title), check.getTitle().toString());
        assertEquals(s(R.string.check_internet_apn_base_wifi), text(check, R.id.no_internet_france_large1_textview));
        assertEquals(s(R.string.check_internet_apn_question), text(check, R.id.no_internet_france_medium2_textview));
        // The first button opens the system APN settings at this step and again after a no.
        check.findViewById(R.id.no_internet_france_1_button).performClick();
        assertEquals(Settings.ACTION_APN_SETTINGS, started().getAction());
        check.findViewById(R.id.no_internet_france_no_button).performClick();
        // Each answer fades to the next step, so settle() lets the fade end before the texts are
        // read.
        settle();
        assertEquals(s(R.string.check_internet_apn_answer_N_base), text(check, R.id.no_internet_france_large1_textview));
        // After a no, the yes/no buttons are hidden while the settings button still works.
        assertEquals(View.GONE, shown(check, R.id.no_internet_france_yesno_layout));
        check.findViewById(R.id.no_internet_france_1_button).performClick();
        assertEquals(Settings.ACTION_APN_SETTINGS, started().getAction());
        check.onBackPressed(); // one answer back
        settle();
        // Back returns to the question, so the yes/no buttons show again.
        assertEquals(View.VISIBLE, shown(check, R.id.no_internet_france_yesno_layout));
        check.findViewById(R.id.no_internet_france_yes_button).performClick();
        settle();
        assertEquals(s(R.string.check_internet_apn_answer_Y), text(check, R.id.no_internet_france_medium1_textview));
        check.findViewById(R.id.no_internet_france_1_button).performClick(); // done
        // On the answer after yes, the first button ends the walkthrough and finishes the screen.
        assertTrue(check.isFinishing());

        Activity messages = assistance(Constants.ComponentId.messages);
        // The MMS APN check uses the same question layout; after a no, its second button composes
        // a message with the same help body as the MMS reception screen.
        messages.findViewById(R.id.mms_apn_verification_assistance_item).performClick();
        check = next();
        assertEquals(s(R.string.assistance_mms_apn_verification_title), check.getTitle().toString());
        assertEquals(s(R.string.check_mms_apn_base), text(check, R.id.no_internet_france_large1_textview));
        check.findViewById(R.id.no_internet_france_no_button).performClick();
        settle();
        assertEquals(s(R.string.check_mms_apn_answer_N_base), text(check, R.id.no_internet_france_large1_textview));
        check.findViewById(R.id.no_internet_france_1_button).performClick();
        assertEquals(Settings.ACTION_APN_SETTINGS, started().getAction());
        check.findViewById(R.id.no_internet_france_2_button).performClick();
        Intent compose = started();
        assertEquals(Intent.ACTION_SENDTO, compose.getAction());
        assertEquals(s(R.string.reception_mms_message_help, s(R.string.app_name)), compose.getStringExtra("sms_body"));
    }
}
