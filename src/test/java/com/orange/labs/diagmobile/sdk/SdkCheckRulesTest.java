/*
 * Pins down which problem ids, and with what visibility, the SDK records for each telephony state,
 * internet answer, Wi-Fi portal, SMS outcome, APN row and ROM server answer. It reads DgmModel's
 * problem list through problems, filtered by id prefix. Each test starts from operatorPhone's
 * healthy phone and changes one input per step, so every assertion depends on all the changes made
 * before it in the same test; reordering steps changes what is expected. Asynchronous results are
 * awaited with waitFor on the model rather than with fixed sleeps. The last tests cover threading
 * and ownership: a sync call made on the main thread, a one-shot SMS test chained from another,
 * receivers bound to their context, and readers blocked by the problems lock.
 */
package com.orange.labs.diagmobile.sdk;

import static com.orange.labs.diagmobile.SdkStandIns.preferApn;
import static com.orange.labs.diagmobile.SdkStandIns.serviceState;
import static com.orange.labs.diagmobile.SdkStandIns.waitFor;
import static com.orange.labs.diagmobile.sdk.SdkChecksTest.signal;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;

import com.orange.labs.diagmobile.SdkStandIns;

import com.orange.labs.diagmobile.sdk.broadcast.DgmBroadcastManager;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeVO;
import com.orange.labs.diagmobile.sdk.rom.utils.RunOnMainThreadException;
import com.orange.labs.diagmobile.sdk.utils.DgmApnManager;
import com.orange.labs.diagmobile.stubs.SmsNetwork;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSubscriptionManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;

/** The rules the SDK's checks rest on: each phone state or server answer to its problem. */
@RunWith(RobolectricTestRunner.class)
public class SdkCheckRulesTest {

    Application app;
    ShadowTelephonyManager phone;
    /**
     * All three are rebuilt in setUp, so api and the problems read back belong to the same
     * application.
     */
    DgmApi api;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // operatorPhone also calls SdkStandIns.start and asserts the internet APN fix, so each
        // test begins with no TEL_ problem (the first assertion of
        // telephonyStatesGiveTheirProblems).
        phone = SdkChecksTest.operatorPhone(app);
        api = DgmApi.getDgmApi(app);
    }

    /** The problems of that prefix, each with whether it is shown yet (delayed ones are not). */
    Map<String, Boolean> problems(String prefix) {
        // A TreeMap makes equality with shown() independent of the model's list order; if an id
        // were listed twice, the later entry's visibility would win.
        Map<String, Boolean> problems = new TreeMap<>();
        for (DgmProblemVO problem : DgmModel.getInstance(app).getProblems()) {
            if (problem.getProblemId().startsWith(prefix)) problems.put(problem.getProblemId(), problem.isVisible());
        }
        return problems;
    }

    /**
     * Takes alternating id and visibility arguments; for example, shown("TEL_NO_SIM", true) gives
     * {TEL_NO_SIM=true}, and no arguments gives the empty map, which means no problem with that
     * prefix. An odd argument count throws ArrayIndexOutOfBoundsException.
     */
    static Map<String, Boolean> shown(Object... idThenShown) {
        Map<String, Boolean> problems = new TreeMap<>();
        for (int i = 0; i < idThenShown.length; i += 2) problems.put((String) idThenShown[i], (Boolean) idThenShown[i + 1]);
        return problems;
    }

    /**
     * Sets the SIM state and operator together, broadcasts the SIM change, then idles the main
     * looper so the receiver has run before the caller asserts.
     */
    void simChanged(int simState, String operator) {
        phone.setSimState(simState);
        phone.setSimOperator(operator);
        app.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void telephonyStatesGiveTheirProblems() throws Exception {
        // The SIM and airplane changes below are expected to update the problems only once this
        // registration has happened.
        api.registerForTelephonyTest();
        assertEquals(shown(), problems("TEL_"));
        simChanged(TelephonyManager.SIM_STATE_ABSENT, "");
        assertEquals(shown("TEL_NO_SIM", true), problems("TEL_"));
        simChanged(TelephonyManager.SIM_STATE_PIN_REQUIRED, "");
        // Apart from TEL_NO_SIM and airplane mode, the telephony problems in this test appear with
        // false: they are recorded but not shown yet.
        assertEquals(shown("TEL_SIM_CODE_NEEDED", false), problems("TEL_"));
        simChanged(TelephonyManager.SIM_STATE_READY, "");
        // READY with an empty operator still counts as an unreadable SIM; only a real operator
        // (next step) clears it.
        assertEquals(shown("TEL_SIM_UNREADABLE", false), problems("TEL_"));
        simChanged(TelephonyManager.SIM_STATE_READY, "20801");
        assertEquals(shown(), problems("TEL_"));

        ShadowSettings.setAirplaneMode(true);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown("TEL_AIRPLANE_MODE_ON", true), problems("TEL_"));
        ShadowSettings.setAirplaneMode(false);
        // No broadcast or looper idle follows; the assertion right after expects the service state
        // change alone to switch the problem.
        phone.setServiceState(serviceState(ServiceState.STATE_POWER_OFF, false));
        assertEquals(shown("TEL_RADIO_OFF", false), problems("TEL_"));
        phone.setServiceState(null);
        assertEquals(shown("TEL_UNKNOWN", false), problems("TEL_"));

        phone.setServiceState(serviceState(ServiceState.STATE_OUT_OF_SERVICE, false));
        assertEquals(shown("TEL_NO_NETWORK_AUTO", false), problems("TEL_"));
        phone.setServiceState(serviceState(ServiceState.STATE_OUT_OF_SERVICE, true));
        assertEquals(shown("TEL_NO_NETWORK_MANUAL", false), problems("TEL_"));
        // signal(phone, 20) reports an RSSI of 2 * 20 - 113 = -73; with a signal present, out of
        // service in manual selection becomes the emergency-only problem.
        signal(phone, 20);
        assertEquals(shown("TEL_EMERGENCY_MANUAL", false), problems("TEL_"));
        phone.setServiceState(serviceState(ServiceState.STATE_EMERGENCY_ONLY, false));
        assertEquals(shown("TEL_EMERGENCY_AUTO", false), problems("TEL_"));

        // SIM_STATE_UNKNOWN with a real operator gives TEL_SIM_UNREADABLE and takes precedence
        // over the emergency state; powering the radio off then takes precedence over the SIM.
        simChanged(TelephonyManager.SIM_STATE_UNKNOWN, "20801");
        assertEquals(shown("TEL_SIM_UNREADABLE", false), problems("TEL_"));
        phone.setServiceState(serviceState(ServiceState.STATE_POWER_OFF, false));
        assertEquals(shown("TEL_RADIO_OFF", false), problems("TEL_"));
    }

    /** Runs the internet test again and waits for these problems (and only these). */
    void internetTestGives(String... ids) throws Exception {
        // This reruns every test, not only the internet one; the wait below filters on INTERNET_
        // ids.
        api.refreshAllTests();
        Set<String> expected = new TreeSet<>(Arrays.asList(ids));
        // The wait needs an exact id set and no internet test in progress, so it cannot end on a
        // set that only matches mid-run.
        waitFor(() -> problems("INTERNET_").keySet().equals(expected) && !DgmModel.getInstance(app).isInternetTestInProgress(), 6000);
    }

    void bothTestPagesAnswer(int status, String location, String body) throws Exception {
        // Both test pages get the same answer, so whichever one the internet test fetches, the
        // result is the same.
        for (int url : new int[]{R.string.dgm_sdk_internet_web_test_url, R.string.dgm_sdk_internet_web_test_secondary_url}) {
            // Answers are registered by path alone, taken from each resource URL.
            SdkStandIns.sWeb.answer(new URL(app.getString(url)).getPath(), status, location, body);
        }
    }

    @Test
    public void internetStatesAndAnswersGiveTheirProblems() throws Exception {
        api.registerForTelephonyTest();
        api.registerForInternetTest();
        // The first internet test must pass before anything changes, so every later problem comes
        // from the changes made here.
        waitFor(() -> DgmModel.getInstance(app).isInternetOk(), 5000);
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_EDGE);
        internetTestGives("INTERNET_NETWORK_2G");
        phone.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
        // A 500 from both pages on LTE is a poor connection; turning roaming on next gives the
        // _ROAMING variant of the same problem, and a 302 redirect does the same for the redirect
        // problem.
        bothTestPagesAnswer(500, null, "");
        internetTestGives("INTERNET_POOR_DATA_CONNECTION");
        phone.setIsNetworkRoaming(true);
        internetTestGives("INTERNET_POOR_DATA_CONNECTION_ROAMING");
        bothTestPagesAnswer(302, "http://portal.example/", "");
        internetTestGives("INTERNET_ORANGE_REDIRECT_ROAMING");
        phone.setIsNetworkRoaming(false);
        internetTestGives("INTERNET_ORANGE_REDIRECT");

        // From here the data connection is down, so the page answers no longer matter and the
        // problems follow the data settings and APN instead.
        phone.setDataState(TelephonyManager.DATA_DISCONNECTED);
        internetTestGives("INTERNET_I10");
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2); // mobile data setting unreadable
        internetTestGives("INTERNET_I11");
        // With -1 as the preferred APN, checkPreferredAPN answers null (see
        // apnRowsMatchTheSettings); that gives I14 while the data setting is unreadable and I13
        // once subscription 1 makes it readable again.
        preferApn(app, -1);
        internetTestGives("INTERNET_I14");
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(1);
        internetTestGives("INTERNET_I13");
        ContentValues other = new ContentValues();
        other.put("apn", "other.example");
        other.put("type", "default");
        // Inserts a default-type row with another APN name and makes its new row id, parsed from
        // the returned URI, the preferred APN, so the preferred APN can be read but is the wrong
        // one.
        preferApn(app, Long.parseLong(app.getContentResolver().insert(Uri.parse("content://telephony/carriers"), other).getLastPathSegment()));
        internetTestGives("INTERNET_INTERNET_APN_KO");
        // Data turned off takes precedence over the wrong APN.
        phone.setDataEnabled(false);
        internetTestGives("INTERNET_DATA_DISABLED");
        phone.setIsNetworkRoaming(true);
        // Data roaming off only shows while roaming with data disabled; turning it back on returns
        // to INTERNET_DATA_DISABLED.
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DATA_ROAMING, 0);
        internetTestGives("INTERNET_DATA_ROAMING_DISABLED");
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.DATA_ROAMING, 1);
        internetTestGives("INTERNET_DATA_DISABLED");
        // Data on, still disconnected and roaming gives the roaming no-connection problem;
        // switching to subscription 2 then gives I16 in its place.
        phone.setDataEnabled(true);
        internetTestGives("INTERNET_NO_CONNECTION_ROAMING");
        ShadowSubscriptionManager.setDefaultDataSubscriptionId(2);
        internetTestGives("INTERNET_I16");
        phone.setDataState(TelephonyManager.DATA_CONNECTING);
        // CONNECTING is the only state here that yields two problems at once, alongside I16.
        internetTestGives("INTERNET_DATA_CONNECTING", "INTERNET_I16");
        phone.setDataState(TelephonyManager.DATA_SUSPENDED);
        internetTestGives("INTERNET_DATA_SUSPENDED");
        // When the phone is out of service, the internet test is expected to record no INTERNET_
        // problem at all.
        phone.setServiceState(serviceState(ServiceState.STATE_OUT_OF_SERVICE, false));
        internetTestGives();
    }

    @Test
    public void wifiPortalGivesItsProblemUntilItLetsThrough() throws Exception {
        // An open network (capabilities only "[ESS]") whose pages answer 200 with a sign-in body
        // is expected to give the Wi-Fi authentication problem.
        SdkStandIns.onWifi(app, "Cafe");
        WifiManager wm = app.getSystemService(WifiManager.class);
        ScanResult cafe = new ScanResult();
        cafe.SSID = "Cafe";
        cafe.capabilities = "[ESS]";
        shadowOf(wm).setScanResults(Collections.singletonList(cafe));
        bothTestPagesAnswer(200, null, "<html>Sign in to use the Wi-Fi</html>");
        api.registerForTelephonyTest();
        api.registerForInternetTest();
        // waitFor is called directly rather than internetTestGives, because registering runs the
        // first test on its own.
        waitFor(() -> problems("INTERNET_").keySet().equals(Collections.singleton("INTERNET_WIFI_AUTH")), 5000);
        // The same network, now secured with WPA2, turns the portal into the secure redirect
        // problem; with no scan result at all it becomes the plain redirect.
        cafe.capabilities = "[WPA2-PSK-CCMP][ESS]";
        internetTestGives("INTERNET_WIFI_SECURE_REDIRECT");
        shadowOf(wm).setScanResults(Collections.<ScanResult>emptyList());
        internetTestGives("INTERNET_WIFI_REDIRECT");
        bothTestPagesAnswer(500, null, "");
        internetTestGives("INTERNET_WIFI_REDIRECT"); // no answer just after a redirect on the same Wi-Fi

        SdkStandIns.sWeb.reset(); // the portal lets the phone through: the pages come back
        // No refreshAllTests call is made here: the SDK is expected to retest on its own within
        // the wait and clear the problem.
        waitFor(() -> problems("INTERNET_").isEmpty(), 7000);
    }

    void smsTestGives(Map<String, Boolean> expected) throws Exception {
        api.refreshAllTests(); // the next SMS test comes once the minimum interval after a real send is over
        waitFor(() -> problems("SMS_").equals(expected), 6000);
    }

    @Test
    public void smsResultsGiveTheirProblems() throws Exception {
        // Without these permissions the SMS test cannot send or receive, and none of the
        // expectations below would hold.
        shadowOf(app).grantPermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS);
        api.registerForMessagesTest();
        waitFor(() -> problems("SMS_").isEmpty(), 3000); // sent, then the platform's SMS back
        // SmsNetwork's static fields keep their values across steps until reset, so each step
        // builds on the one before it.
        SmsNetwork.simServiceCentre = "+33999999999";
        smsTestGives(shown("SMS_INCORRECT_SMSC", true)); // sent only through the operator's service centre
        SmsNetwork.serviceCentreUp = false;
        smsTestGives(shown("SMS_SENT_FAILED", true)); // the SIM's, then the operator's service centre, twice
        // reset restores the service centres before the next step turns off only the platform's
        // answer.
        SmsNetwork.reset();
        SmsNetwork.platformAnswers = false;
        // The reception failure is recorded hidden first and is expected to turn visible within
        // 3000 with no further refresh.
        smsTestGives(shown("SMS_RECEPTION_FAILED", false));
        waitFor(() -> problems("SMS_").equals(shown("SMS_RECEPTION_FAILED", true)), 3000);
        assertEquals(shown("MMS_MMS_APN_KO", true), problems("MMS_")); // no MMS APN in the phone's table
    }

    /**
     * Inserts a carriers row with the given apn, type, mcc, mmsc and MMS proxy, taking mnc and MMS
     * port from resources, and returns the new row id parsed from the last segment of the returned
     * URI; null mmsc or proxy values are stored as given.
     */
    long apnRow(String apn, String type, String mcc, String mmsc, String proxy) {
        ContentValues row = new ContentValues();
        row.put("apn", apn);
        row.put("type", type);
        row.put("mcc", mcc);
        row.put("mnc", app.getString(R.string.dgm_sdk_apn_mms_mnc));
        row.put("mmsc", mmsc);
        row.put("mmsproxy", proxy);
        row.put("mmsport", app.getString(R.string.dgm_sdk_apn_mms_port));
        return Long.parseLong(app.getContentResolver().insert(Uri.parse("content://telephony/carriers"), row).getLastPathSegment());
    }

    @Test
    public void apnRowsMatchTheSettings() throws Exception {
        assertEquals(Boolean.TRUE, DgmApnManager.checkPreferredAPN(app)); // the one the app's APNManager set
        String second = app.getString(R.string.dgm_sdk_apn_internet_apn_second);
        // A type list with spaces around the commas still counts as default.
        preferApn(app, apnRow(second, " default , supl ", "208", null, null));
        assertEquals(Boolean.TRUE, DgmApnManager.checkPreferredAPN(app));
        // Each FALSE below changes one field away from the settings: the type is mms only, then
        // the APN name is another one, then the mcc is 209.
        preferApn(app, apnRow(second, "mms", "208", null, null));
        assertEquals(Boolean.FALSE, DgmApnManager.checkPreferredAPN(app));
        preferApn(app, apnRow("other.example", "default", "208", null, null));
        assertEquals(Boolean.FALSE, DgmApnManager.checkPreferredAPN(app));
        preferApn(app, apnRow(second, "default", "209", null, null));
        assertEquals(Boolean.FALSE, DgmApnManager.checkPreferredAPN(app));
        preferApn(app, -1);
        assertNull(DgmApnManager.checkPreferredAPN(app));

        String mmsApn = app.getString(R.string.dgm_sdk_apn_mms_apn);
        // checkMmsAPN needs no preferApn: it finds the inserted rows on its own. It is FALSE with
        // no MMS row and still FALSE with the right APN but another proxy, then TRUE with the
        // second mmsc and second proxy, even though that row's type is default,mms.
        assertEquals(Boolean.FALSE, DgmApnManager.checkMmsAPN(app));
        apnRow(mmsApn, "mms", "208", app.getString(R.string.dgm_sdk_apn_mms_mmsc_second), "198.51.100.9");
        assertEquals(Boolean.FALSE, DgmApnManager.checkMmsAPN(app));
        apnRow(mmsApn, "default,mms", "208", app.getString(R.string.dgm_sdk_apn_mms_mmsc_second),
                app.getString(R.string.dgm_sdk_apn_mms_proxy_second));
        assertEquals(Boolean.TRUE, DgmApnManager.checkMmsAPN(app));
        DgmApiConfig.getDgmApiConfig(app).setApnMmsApn("mms\"2"); // a double quote in the APN looked for
        apnRow("mms\"2", "mms", "208", app.getString(R.string.dgm_sdk_apn_mms_mmsc_second),
                app.getString(R.string.dgm_sdk_apn_mms_proxy_second));
        // The row stores the quote as is, and TRUE shows the lookup matches it exactly rather than
        // failing on it.
        assertEquals(Boolean.TRUE, DgmApnManager.checkMmsAPN(app));
    }

    /** The ROM test of a phone with an Orange ROM of that model: the problem it gives, and the newer build's description. */
    String[] romTest(String model) throws Exception {
        // The model is the only field changed between calls, so brand and manufacturer must
        // already be set by the caller.
        ShadowBuild.setModel(model);
        AtomicReference<String[]> result = new AtomicReference<>();
        api.doRomOrangeTestAsync(new DgmApi.DgmRomTestCallback() {
            @Override
            public void onTestFinished(DgmProblemVO problem, RomOrangeVO rom) {
                // String.valueOf gives "null" for a missing rom, so element 1 is null only after
                // an error, when element 0 holds the error text.
                result.set(new String[]{problem == null ? null : problem.getProblemId(), String.valueOf(rom)});
            }

            @Override
            public void onTestError(String error) {
                result.set(new String[]{error, null});
            }
        });
        waitFor(() -> result.get() != null, 5000);
        return result.get();
    }

    @Test
    public void romServerAnswersGiveTheirProblems() throws Exception {
        ShadowBuild.setBrand("Orange");
        ShadowBuild.setManufacturer("Orange");
        // OD-10 gives ROM_NOT_LAST_ROM with newer build "210", OD-20 gives the MAYBE variant with
        // "310", and OD-99 gives no problem; the quotes in the checks match the value as it
        // appears in the RomOrangeVO's string form.
        String[] newer = romTest("OD-10");
        assertEquals("ROM_NOT_LAST_ROM", newer[0]);
        assertTrue(newer[1], newer[1].contains("\"210\""));
        newer = romTest("OD-20");
        assertEquals("ROM_NOT_LAST_ROM_MAYBE", newer[0]);
        assertTrue(newer[1], newer[1].contains("\"310\""));
        assertEquals(null, romTest("OD-99")[0]);
    }

    @Test
    public void romTestAfterASyncCallOnTheMainThread() throws Exception {
        ShadowBuild.setBrand("Orange");
        ShadowBuild.setManufacturer("Orange");
        assertThrows(RunOnMainThreadException.class, api::doRomOrangeTestSync); // the caller's mistake, told to it
        // The async test run right after the refused sync call is expected to work as usual, so
        // the thrown call must not leave the ROM test stuck.
        assertEquals("ROM_NOT_LAST_ROM", romTest("OD-10")[0]);
    }

    @Test
    public void smsOneShotStartedByTheLastOnesEnd() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.SEND_SMS, android.Manifest.permission.RECEIVE_SMS);
        // CopyOnWriteArrayList lets the callbacks add from another thread while waitFor reads the
        // size.
        List<String> results = new CopyOnWriteArrayList<>();
        api.doSmsTestAsync(new DgmApi.SmsTestCallback() {
            @Override
            public void onTestFinished(DgmProblemVO problem) {
                results.add(String.valueOf(problem));
                // The size guard limits the chain to one follow-up, and passing this makes the
                // second result land in the same list.
                if (results.size() == 1) api.doSmsTestAsync(this); // the next one-shot, from this one's end
            }

            @Override
            public void onTestError(String error) {
                results.add(error);
            }
        });
        waitFor(() -> results.size() == 2, 8000);
        // String.valueOf(null) is "null", so two "null" entries mean two passing tests.
        assertEquals(Arrays.asList("null", "null"), results); // the platform's SMS came back, twice
    }

    /** A context as a phone has it: it unregisters only the receivers registered through it. */
    ContextWrapper ownContext() {
        // The set is held per wrapper, so unregistering a receiver through a wrapper other than
        // the one that registered it throws.
        Set<BroadcastReceiver> registered = new HashSet<>();
        return new ContextWrapper(app) {
            @Override
            public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
                registered.add(receiver);
                return super.registerReceiver(receiver, filter);
            }

            @Override
            public void unregisterReceiver(BroadcastReceiver receiver) {
                if (!registered.remove(receiver)) throw new IllegalArgumentException("Receiver not registered: " + receiver);
                super.unregisterReceiver(receiver);
            }
        };
    }

    @Test
    public void aCategoryIsUnregisteredThroughTheContextItWasRegisteredWith() {
        // The counts on the application match only if every receiver registered through the first
        // wrapper came off. Unregistering through the second wrapper would throw, because that
        // wrapper registered nothing.
        int receivers = shadowOf(app).getRegisteredReceivers().size();
        DgmBroadcastManager.getInstance(ownContext()).registerTelephonyBroadcastCategory();
        DgmBroadcastManager.getInstance(ownContext()).unregisterTelephonyBroadcastCategory();
        assertEquals(receivers, shadowOf(app).getRegisteredReceivers().size());
    }

    @Test
    public void problemsAreReadOnceAnUpdateUnderWayIsDone() throws Exception {
        DgmModel model = DgmModel.getInstance(app);
        // Reflection reaches the private mProblemsLock so this thread can hold it as an updater
        // would; the field name must match DgmModel's.
        Field field = DgmModel.class.getDeclaredField("mProblemsLock");
        field.setAccessible(true);
        Lock lock = (Lock) field.get(model);
        lock.lock(); // this thread updates the problems
        FutureTask<List<DgmProblemVO>> read = new FutureTask<>(model::getProblems);
        new Thread(read).start();
        model.setTelephonyProblems(new HashMap<>(Collections.singletonMap("TEL_NO_SIM", 0L)));
        // The reader is still expected to wait 200 later; after unlock it must see the TEL_NO_SIM
        // problem written while the lock was held.
        Thread.sleep(200);
        assertFalse(read.isDone());
        lock.unlock();
        assertEquals("TEL_NO_SIM", read.get(2, TimeUnit.SECONDS).get(0).getProblemId());
    }
}
