/*
 * Exercises the Mobile Surveys library through SurveysExample.Caller, which gives a fresh
 * activity, the survey server at the app's URL setting, shadowed alarms and notifications, and the
 * idle and bridge helpers. One test replays Caller's whole journey and compares its log line by
 * line. The others each check one rule: when a ready answer is kept and how its delay holds back
 * the next request, how Later reschedules, how the browser option redirects, how a cancelled
 * JavaScript confirm ends, and that a campaign id with a space still gets an answer.
 */
package com.orange.labs.mobilesurveys;

import static com.orange.labs.mobilesurveys.SurveysExample.Caller.callFromPage;
import static com.orange.labs.mobilesurveys.SurveysExample.Caller.idle;
import static com.orange.labs.mobilesurveys.SurveysExample.Caller.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MobileSurveysTest {

    private final SurveysExample.Caller caller;
    private final Activity activity;
    /**
     * Set only by the callback that check passes to checkIfSurveyReady, and only ever to true, so
     * a test resets it by hand before checking again.
     */
    private boolean ready;

    /**
     * JUnit makes a new instance for each test method, so each test gets its own Caller and
     * server, and stopServer releases that server afterwards.
     */
    public MobileSurveysTest() throws Exception {
        caller = new SurveysExample.Caller();
        activity = caller.activity;
    }

    @After
    public void stopServer() {
        caller.server.stop();
    }

    @Test
    public void surveyFoundIsNotifiedOpenedAndAnswered() throws Exception {
        caller.goThrough();
        // The expected log runs as follows. The alarm comes after the 60 s delay, and the
        // notification after one use. The page loads with the campaign and reads the journey
        // marker. Quitting closes the page, clears the notification, zeroes solicitations and
        // records the campaign. At five uses the popup shows. Later leaves the values as they
        // were, and No records "regular". After that no popup shows, and the next request is about
        // 12 h away.
        assertEquals(Arrays.asList(
                "alarm in 60 s",
                "notification \"Your first days with the app\" \"Tell us in two minutes how they went\"; uses 1, solicitations 1, last campaign \"\"",
                "page http://127.0.0.1:18084/surveys/page?campaign=welcome reads screen=home, has systemInfo=true",
                "answered: page closed=true, notification=null; uses 1, solicitations 0, last campaign \"welcome\"",
                "popup \"How is the app doing?\" \"A few questions now that you know it well\" [Take the survey] [No, thanks] [Later]",
                "answered Later; uses 5, solicitations 0, last campaign \"welcome\"",
                "popup \"How is the app doing?\" \"A few questions now that you know it well\" [Take the survey] [No, thanks] [Later]",
                "answered No, thanks; uses 5, solicitations 0, last campaign \"regular\"",
                "no popup=true, next request in 12 h"), caller.log);
    }

    @Test
    public void answersAreKeptOnlyWhenCompleteAndTheirDelayHoldsBackTheNextRequest() {
        // With an unusable URL there is no ready callback, and the next-request time stays 0, so a
        // failed request sets no delay.
        check("http:/");
        assertFalse(ready);
        assertEquals(0, SurveysInfoAPI.getMinTimeBeforeNextServerRequest(activity));

        // After one use in tablet mode, the server's campaign is welcome-tablet, and both the
        // campaign and the page URL to open are stored.
        SurveysMainAPI.applicationUsed(activity);
        SurveysMainAPI.setOptionDisplayMode(activity, SurveysMainAPI.DisplayMode.TABLET);
        check(caller.url);
        assertTrue(ready);
        assertEquals("welcome-tablet", SurveysUtil.retrieveString(activity, SurveysUtil.SURVEY_CAMPAIGN, ""));
        assertEquals(caller.url + "/page?campaign=welcome-tablet", SurveysUtil.retrieveString(activity, SurveysUtil.WEB_VIEW_URL, ""));

        // After three prompts the next check is not ready, and the next request is pushed about 7
        // days ahead: (next − now) / 3,600,000 rounds to 168 hours.
        for (int i = 0; i < 3; i++) SurveysInternalAPI.UserPrompted(activity);
        ready = false;
        check(caller.url);
        assertFalse(ready);
        long next = SurveysInfoAPI.getMinTimeBeforeNextServerRequest(activity);
        assertEquals(7 * 24, Math.round((next - System.currentTimeMillis()) / 3600000.0));

        // Back in smartphone mode with solicitations reset to 0, the check is still not ready and
        // the stored time is unchanged, so that delay alone holds the request back.
        SurveysMainAPI.setOptionDisplayMode(activity, SurveysMainAPI.DisplayMode.SMARTPHONE);
        SurveysUtil.store(activity, SurveysUtil.NUM_SOLICITATIONS, 0);
        check(caller.url);
        assertFalse(ready);
        assertEquals(next, SurveysInfoAPI.getMinTimeBeforeNextServerRequest(activity));
    }

    @Test
    public void laterBringsTheNotificationBackAndTheBrowserOptionOpensTheBrowser() throws Exception {
        SurveysMainAPI.applicationUsed(activity);
        // Asks for a notification 60 s later, then fires its alarm at once instead of waiting.
        SurveysMainAPI.startSurveyViaNotification(activity, caller.url, 60, android.R.drawable.ic_dialog_info);
        Activity survey = open(caller.alarmFires());
        // Later from the page: rescheduleNotification with 3600 seconds. The page closes, the
        // notification goes, neither counter moves, and a new alarm is set about 3600 s ahead.
        callFromPage((WebView) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0), "rescheduleNotification", 3600);
        assertTrue(survey.isFinishing());
        assertNull(shadowOf(caller.notifications).getNotification(SurveysNotification.NOTIFICATION_ID));
        assertEquals(0, SurveysInfoAPI.getNumberOfUserSolicitations(activity));
        assertEquals("", SurveysInfoAPI.getLastRespondedCampaignId(activity));
        assertEquals(3600, Math.round((caller.alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000.0));

        // With the browser option, tapping the next notification starts
        // SurveysExternalBrowserActivity. That activity hands the page URL to an ACTION_VIEW
        // intent, and the campaign then counts as responded.
        SurveysMainAPI.setOptionShowInBrowser(activity, true);
        Activity browser = open(caller.alarmFires());
        assertTrue(browser instanceof SurveysExternalBrowserActivity);
        Intent view = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(caller.url + "/page?campaign=welcome", view.getDataString());
        assertEquals("welcome", SurveysInfoAPI.getLastRespondedCampaignId(activity));
    }

    @Test
    public void pageConfirmLeftWithTheBackKeyIsCancelled() {
        // The library's page is the first child of the activity's content view.
        WebView page = (WebView) ((ViewGroup) Robolectric.buildActivity(SurveysWebViewActivity.class).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        // Built with a null receiver. Robolectric's shadow still records whether it was confirmed
        // or cancelled.
        JsResult result = new JsResult(null);
        shadowOf(page).getWebChromeClient().onJsConfirm(page, caller.url, "Leave the survey?", result);
        // Cancelling the dialog is what the back key does. After idling, the JavaScript result
        // must be cancelled, not left unanswered.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        idle();
        assertTrue(shadowOf(result).wasCancelled());
    }

    @Test
    public void campaignIdWithASpaceIsSentEncoded() {
        SurveysMainAPI.applicationUsed(activity);
        // A stored last campaign with a space goes into the request. Reaching ready shows that
        // this request still got a survey back.
        SurveysUtil.store(activity, SurveysUtil.LAST_RESPONDED_SURVEY_CAMPAIGN, "spring 2014");
        check(caller.url);
        assertTrue(ready);
    }

    private void check(String url) {
        // Idles so the answer, delivered on the main looper, reaches the callback before ready is
        // read.
        SurveysMainAPI.checkIfSurveyReady(activity, url, () -> ready = true);
        idle();
    }
}
