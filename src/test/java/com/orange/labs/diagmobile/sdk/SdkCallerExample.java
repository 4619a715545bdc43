/*
 * Drives the SDK's public calls the way an outside caller would, on a phone set up as an operator
 * phone with an Orange build. It points the SDK config at the ROM server and SMS platform number
 * from resources. It then runs the ROM check, posts the ROM report (first post, refused repeat,
 * forced repeat), runs the ROM test and runs the SMS test. Synchronous calls go through
 * offMainThread, while asynchronous ones write their callback outcome into an AtomicReference that
 * waitFor polls. The steps depend on their order: the repeat post is refused only because the
 * first one succeeded, and the final report count of 2 counts the first and the forced post.
 */
package com.orange.labs.diagmobile.sdk;

import static com.orange.labs.diagmobile.SdkStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.orange.labs.diagmobile.SdkStandIns;
import com.orange.labs.diagmobile.sdk.model.DgmProblemVO;
import com.orange.labs.diagmobile.sdk.model.DgmRomTestResultVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeApi;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeResultVO;
import com.orange.labs.diagmobile.sdk.rom.RomOrangeVO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicReference;

/**
 * An example of a caller of the SDK's public calls that the app does not make, on a phone with an
 * Orange ROM, against the stand-ins (ROM server, SMS network). Run: mvn -B test -Dtest=SdkCallerExample
 */
@RunWith(RobolectricTestRunner.class)
public class SdkCallerExample {

    @Test
    public void callTheSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Reuses SdkChecksTest.operatorPhone, which also asserts that the internet APN fix
        // succeeded, so a failure there stops the example before any SDK call.
        ShadowTelephonyManager phone = SdkChecksTest.operatorPhone(app);
        phone.setDeviceId("358240051111110");
        ShadowBuild.setBrand("Orange");
        ShadowBuild.setManufacturer("Orange");
        ShadowBuild.setModel("OD-20");
        ShadowBuild.setRadioVersion("M8994F-2.6.36");
        // Both SMS permissions are granted before the SDK is touched, because the SMS test at the
        // end sends an SMS and expects the platform's SMS back.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.RECEIVE_SMS);

        final DgmApi sdk = DgmApi.getDgmApi(app);
        // The config is filled in before the first call that reaches the ROM server or the SMS
        // platform.
        DgmApiConfig config = DgmApiConfig.getDgmApiConfig(app);
        config.setRomServerUrl(app.getString(R.string.dgm_sdk_rom_server_url));
        config.setAppOperatorMccMnc("20801");
        config.setSmsPlatformNumber(app.getString(R.string.dgm_sdk_sms_platform_number));

        System.out.println("SDK version: " + sdk.getSdkFullVersionName());
        System.out.println("Orange ROM: " + sdk.isRomOrangeSync());
        // The brand, manufacturer, model and radio version set above are expected to make this
        // phone count as an Orange ROM; the example stops here if the SDK sees otherwise.
        assertTrue(sdk.isRomOrangeSync());

        // The synchronous calls wait for the network: the caller makes them off its main thread.
        RomOrangeResultVO posted = offMainThread(sdk::postRomOrangeInfoSync);
        System.out.println("ROM info posted: " + posted.getMessage() + ", reports on the ROM server: " + SdkStandIns.sRom.reports().size());
        assertEquals("rom_orange_posted", posted.getMessage());
        // Passing false does not force a post, so after the successful first post the answer is
        // rom_already_posted and the server's report count is not raised.
        assertEquals("rom_already_posted", offMainThread(() -> sdk.postRomOrangeInfoSync(false)).getMessage());

        final AtomicReference<String> forced = new AtomicReference<>();
        // Passing true forces a new post; both callbacks write to forced, so the wait ends on
        // success or on error, and the count assertion below tells which one happened.
        sdk.postRomOrangeInfoAsync(true, new RomOrangeApi.RomCallback() {
            @Override
            public void onTestFinished(RomOrangeVO result) {
                forced.set("posted again");
            }

            @Override
            public void onTestError(String message) {
                forced.set(message);
            }
        });
        waitFor(() -> forced.get() != null, 5000);
        System.out.println("ROM info forced: " + forced.get() + ", reports on the ROM server: " + SdkStandIns.sRom.reports().size());
        assertEquals(2, SdkStandIns.sRom.reports().size());

        DgmRomTestResultVO romTest = offMainThread(sdk::doRomOrangeTestSync);
        System.out.println("ROM test: " + romTest.getMessage() + ", " + romTest.getRomProblem().getProblemId() + ", newer build "
                + romTest.getResult());
        // Model OD-20 gives the MAYBE variant; SdkCheckRulesTest shows the same model pointing at
        // a newer build 310.
        assertEquals("ROM_NOT_LAST_ROM_MAYBE", romTest.getRomProblem().getProblemId());

        final AtomicReference<String> sms = new AtomicReference<>();
        sdk.doSmsTestAsync(new DgmApi.SmsTestCallback() {
            @Override
            public void onTestFinished(DgmProblemVO problem) {
                // A null problem means the SMS round trip passed, so a fixed string stands in for
                // it and the wait sees a non-null value.
                sms.set(problem == null ? "the platform's SMS came back" : problem.getProblemId());
            }

            @Override
            public void onTestError(String error) {
                sms.set(error);
            }
        });
        waitFor(() -> sms.get() != null, 8000);
        System.out.println("SMS test: " + sms.get());
        assertEquals("the platform's SMS came back", sms.get());
    }

    /** Runs the call on a thread of its own while the main looper goes on. */
    static <T> T offMainThread(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        new Thread(task).start();
        // waitFor is used rather than a blocking task.get(), because the call may need the main
        // looper, which a blocked test thread would stall.
        waitFor(task::isDone, 8000);
        // Once isDone holds, get does not block; an exception thrown by the call comes out here
        // wrapped in ExecutionException.
        return task.get();
    }
}
