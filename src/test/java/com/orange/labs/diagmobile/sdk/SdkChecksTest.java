/*
 * Runs each SDK check through the whole app, launched with AppStart, and checks both the home
 * screen's text and the screen opened for a problem id. setUp gives a healthy operator phone, and
 * most tests also fix the MMS APN first, so the only problem on screen is the one the test causes.
 * operatorPhone and signal are reused by the other SDK tests. sent scans every broadcast the
 * application has recorded, and noProblem builds the home screen's no-problem title.
 */
package com.orange.labs.diagmobile.sdk;

import static com.orange.labs.diagmobile.Screens.build;
import static com.orange.labs.diagmobile.Screens.problemScreen;
import static com.orange.labs.diagmobile.Screens.texts;
import static com.orange.labs.diagmobile.SdkStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.CellSignalStrength;
import android.view.View;

import com.orange.labs.diagmobile.AppStart;
import com.orange.labs.diagmobile.SdkStandIns;
import com.orange.labs.diagmobile.apnmanager.APNManager;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.stubs.SmsNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Each SDK check from the app's start: its result on the home screen and on the problem's screen. */
@RunWith(RobolectricTestRunner.class)
public class SdkChecksTest {

    Application app;
    ShadowTelephonyManager phone;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        phone = operatorPhone(app);
    }

    /** A phone in service on the operator's network, with its SIM, mobile data on and the operator's internet APN. */
    static ShadowTelephonyManager operatorPhone(Application app) throws Exception {
        ShadowTelephonyManager phone = SdkStandIns.operatorPhone(app);
        SdkStandIns.start(app);
        // The assertion stops the test here if the APN cannot be set, rather than letting the
        // failure surface later as an unrelated problem.
        assertTrue(APNManager.fixInternetAPN(app));
        return phone;
    }

    /** The radio reports a signal level (phones do so all the time), here at GSM level asu. */
    static void signal(ShadowTelephonyManager phone, int asu) {
        // The RSSI is 2 * asu - 113, so asu 20 gives -73; that GSM strength is the only cell
        // strength in the reported SignalStrength.
        phone.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(2 * asu - 113).build())).build());
    }

    @Test
    public void telephonyCheck() throws Exception {
        // Without the MMS APN fixed, MMS_MMS_APN_KO would appear (see apnTable) and the no-problem
        // title would never show.
        assertTrue(APNManager.fixMmsAPN(app));
        Activity home = AppStart.launch(null);
        waitFor(() -> texts(home).contains(noProblem()) && DgmModel.getInstance(app).isInternetOk(), 5000);

        ShadowSettings.setAirplaneMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        problemScreen(home, "TEL_AIRPLANE_MODE_ON", 3000);
    }

    @Test
    public void internetCheck() throws Exception {
        assertTrue(APNManager.fixMmsAPN(app));
        Activity home = AppStart.launch(null);
        // sent looks at all broadcasts since the launch, so the first run's INTERNET_TEST_OK is
        // enough here.
        waitFor(() -> sent("diagmobile.sdk.intent.action.INTERNET_TEST_OK") && DgmModel.getInstance(app).isInternetOk(), 5000);
        assertTrue(texts(home).contains(noProblem()));

        for (int url : new int[]{R.string.dgm_sdk_internet_web_test_url, R.string.dgm_sdk_internet_web_test_secondary_url}) {
            SdkStandIns.sWeb.answer(new URL(app.getString(url)).getPath(), 302, "http://portal.example/", "");
        }
        ((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
        problemScreen(home, "INTERNET_ORANGE_REDIRECT", 5000);
    }

    @Test
    public void messagesCheck() throws Exception {
        assertTrue(APNManager.fixMmsAPN(app));
        // Set before the launch so the first SMS test already gets no answer.
        SmsNetwork.platformAnswers = false;
        Activity home = AppStart.launch(null);
        problemScreen(home, "SMS_RECEPTION_FAILED", 5000);

        SmsNetwork.platformAnswers = true;
        ((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
        waitFor(() -> texts(home).contains(noProblem()), 5000);
    }

    @Test
    public void apnTable() throws Exception {
        // Here the MMS APN is not fixed first, so its problem is the one expected; the resolution
        // button should fix the table, which the final checkMmsAPN confirms.
        Activity home = AppStart.launch(null);
        Activity screen = problemScreen(home, "MMS_MMS_APN_KO", 5000);
        screen.findViewById(com.orange.labs.diagmobile.R.id.generic_resolution_button).performClick();
        ((SwipeRefreshLayout.OnRefreshListener) home).onRefresh();
        waitFor(() -> texts(home).contains(noProblem()), 5000);
        assertTrue(APNManager.checkMmsAPN(app));
    }

    @Test
    public void romCheck() throws Exception {
        assertTrue(APNManager.fixMmsAPN(app));
        ShadowBuild.setBrand("Orange");
        ShadowBuild.setManufacturer("Orange");
        ShadowBuild.setModel("OD-10");
        ShadowBuild.setRadioVersion("M8994F-2.6.36");
        phone.setDeviceId("358240051111110");
        Activity home = AppStart.launch(null);
        // A signal is reported after the launch, before waiting for the ROM report; the report
        // carries the device id under IMEI and the model under Build_MODEL.
        signal(phone, 20);
        waitFor(() -> SdkStandIns.sRom.reports().size() == 1, 5000);
        Map<String, String> report = SdkStandIns.sRom.reports().get(0);
        assertEquals("358240051111110", report.get("IMEI"));
        assertEquals("OD-10", report.get("Build_MODEL"));
        problemScreen(home, "ROM_NOT_LAST_ROM", 5000);
    }

    @Test
    public void servicePart() throws Exception {
        // With SIM operator 20810 the service part is expected to be disabled, along with the
        // telephony category; a second launch with 20801 is expected to enable it.
        phone.setSimOperator("20810");
        AppStart.launch(null);
        signal(phone, 20);
        waitFor(() -> sent("diagmobile.sdk.intent.action.SERVICE_PART_DISABLED"), 3000);
        DgmModel model = DgmModel.getInstance(app);
        assertFalse(model.isServicePartEnabled());
        assertEquals(DgmConstants.TestCategoryState.DISABLED, model.getTestCategoryState(DgmConstants.TestCategoryId.telephony).state);

        phone.setSimOperator("20801");
        AppStart.launch(null);
        signal(phone, 20);
        waitFor(() -> sent("diagmobile.sdk.intent.action.SERVICE_PART_ENABLED"), 3000);
        assertTrue(DgmModel.getInstance(app).isServicePartEnabled());
    }

    @Test
    public void externalResolution() throws Exception {
        assertTrue(APNManager.fixMmsAPN(app));
        ShadowSettings.setAirplaneMode(true);
        Activity home = AppStart.launch(null);
        Activity screen = problemScreen(home, "TEL_AIRPLANE_MODE_ON", 3000);
        View button = screen.findViewById(com.orange.labs.diagmobile.R.id.generic_resolution_button);
        button.performClick(); // this app may not switch airplane mode: the settings way is offered instead
        // The looper idles for 2 seconds, then the button is re-enabled by hand so that the second
        // click is taken.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        button.setEnabled(true);
        button.performClick();
        assertEquals(Settings.ACTION_AIRPLANE_MODE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        new Instrumentation().callActivityOnPause(screen); // the user is in the settings
        new Instrumentation().callActivityOnPause(home);
        Thread.sleep(500);

        ShadowSettings.setAirplaneMode(false);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // Turning airplane mode off while both screens are paused is expected to broadcast
        // PROBLEM_RESOLVED and start a screen carrying the problem id, which build(back) then
        // creates and shows with the solved text.
        waitFor(() -> sent("diagmobile.sdk.intent.action.PROBLEM_RESOLVED"), 3000);
        Intent back = shadowOf(app).getNextStartedActivity();
        assertEquals("TEL_AIRPLANE_MODE_ON", back.getStringExtra("problem_id"));
        Activity solved = build(back).get();
        waitFor(() -> texts(solved).contains(app.getString(com.orange.labs.diagmobile.R.string.problem_solved_TEL_AIRPLANE_MODE_ON)), 2000);
    }

    String noProblem() {
        // The title resource is formatted with the app name, as the home screen shows it.
        return app.getString(com.orange.labs.diagmobile.R.string.no_problem_title, app.getString(com.orange.labs.diagmobile.R.string.app_name));
    }

    boolean sent(String action) {
        // Matches any broadcast recorded so far with that action; order and count are ignored.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) return true;
        }
        return false;
    }
}
