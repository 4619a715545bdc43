/*
 * Plays one user's path through the Mobile Surveys library against a local server and turns each
 * step into a line of text. Caller holds the shared state: one activity, the server URL, the
 * shadowed alarm manager, the notification manager and the log. Its static helpers idle, open and
 * callFromPage are also imported by MobileSurveysTest. Every step that starts library work is
 * followed by an idle of the main looper. With the executor override the request runs at once, and
 * only its result waits on the looper.
 */
package com.orange.labs.mobilesurveys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.orange.labs.diagmobile.R;
import com.orange.labs.mobilesurveys.server.SurveyServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * A caller of the Mobile Surveys library: an app that counts its uses and asks for a survey by
 * notification, then by popup, from the survey server at its URL setting (the stand-in SurveyServer).
 * The user opens the notification, the survey page answers through the "Survey" bridge, then the
 * popups are answered "Later" and "No"; what the library keeps is printed after each step.
 * Run: mvn -B test -Dtest=SurveysExample
 */
@RunWith(RobolectricTestRunner.class)
public class SurveysExample {

    /**
     * The server is stopped in finally so its port is freed even when a step fails; each logged
     * step is then printed indented.
     */
    @Test
    public void run() throws Exception {
        Caller caller = new Caller();
        try {
            caller.goThrough();
        } finally {
            caller.server.stop();
        }
        for (String event : caller.log) System.out.println("   " + event);
    }

    static class Caller {
        /**
         * One line per step, in order. MobileSurveysTest compares it whole.
         */
        final List<String> log = new ArrayList<>();
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        /**
         * The same URL goes to the server and to every library call.
         */
        final String url = activity.getString(R.string.mobilesurveys_server_url);
        final SurveyServer server;
        final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        /**
         * The real manager; its shadow is taken wherever notifications are read.
         */
        final NotificationManager notifications = activity.getSystemService(NotificationManager.class);

        Caller() throws Exception {
            // Started before any library call can send a request to it.
            server = SurveyServer.start(url);
            // the library's request runs at once, its answer comes on the next idle
            ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        }

        void goThrough() throws Exception {
            // First use, plus a journey marker that the page reads back later through the bridge.
            SurveysMainAPI.applicationUsed(activity);
            SurveysMainAPI.setJourneyMarker(activity, "screen", "home");
            SurveysMainAPI.startSurveyViaNotification(activity, url, 60, android.R.drawable.ic_dialog_info);
            // Seconds between the alarm's trigger time and now, rounded, so a delay of 60 logs as
            // 60.
            log.add("alarm in " + Math.round((alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis()) / 1000.0) + " s");
            Notification notification = alarmFires();
            // Title and text are read from the notification's extras.
            log.add("notification \"" + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + "\" \""
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + "\"; " + kept());

            Activity survey = open(notification);
            // The page is the first child of the content view.
            WebView page = (WebView) ((ViewGroup) survey.findViewById(android.R.id.content)).getChildAt(0);
            log.add("page " + shadowOf(page).getLastLoadedUrl() + " reads screen=" + callFromPage(page, "getJourneyMarker", "screen")
                    + ", has systemInfo=" + callFromPage(page, "hasJourneyId", "systemInfo"));
            // Quit from the page. The log then shows whether the activity finishes and whether the
            // notification is still there.
            callFromPage(page, "quit");
            log.add("answered: page closed=" + survey.isFinishing() + ", notification="
                    + shadowOf(notifications).getNotification(SurveysNotification.NOTIFICATION_ID) + "; " + kept());

            // Four more uses make five before the popups.
            for (int i = 0; i < 4; i++) SurveysMainAPI.applicationUsed(activity);
            // Later, then No, thanks.
            popup(DialogInterface.BUTTON_NEUTRAL);
            popup(DialogInterface.BUTTON_NEGATIVE);
            // A further popup request after the refusal, checked for a dialog and for the
            // next-request delay in rounded hours.
            SurveysMainAPI.startSurveyViaPopup(activity, url);
            idle();
            // True if no dialog was ever recorded or the last one is not showing.
            log.add("no popup=" + (ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing())
                    + ", next request in " + Math.round((SurveysInfoAPI.getMinTimeBeforeNextServerRequest(activity) - System.currentTimeMillis()) / 3600000.0) + " h");
        }

        /** The alarm the library set goes off: the library asks the server and raises its notification. */
        Notification alarmFires() {
            // Fires the earliest scheduled alarm and idles. Gives null if no notification with
            // that id was raised.
            alarms.fireAlarm(alarms.peekNextScheduledAlarm());
            idle();
            return shadowOf(notifications).getNotification(SurveysNotification.NOTIFICATION_ID);
        }

        /** The user taps the notification. */
        static Activity open(Notification notification) throws Exception {
            // Sends the notification's PendingIntent as a tap would, then builds the activity it
            // started.
            notification.contentIntent.send();
            idle();
            return startedActivity();
        }

        /** Asks by popup and answers it with the given button. */
        void popup(int button) {
            SurveysMainAPI.startSurveyViaPopup(activity, url);
            idle();
            // The popup is the latest AlertDialog. Its title, message and its positive, negative
            // and neutral labels are logged in that order.
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ShadowAlertDialog shown = shadowOf(dialog);
            log.add("popup \"" + shown.getTitle() + "\" \"" + shown.getMessage() + "\" [" + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText()
                    + "] [" + dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText() + "] [" + dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText() + "]");
            // Clicks the chosen button. Its label is read again afterwards from the same dialog
            // object.
            dialog.getButton(button).performClick();
            idle();
            log.add("answered " + dialog.getButton(button).getText() + "; " + kept());
        }

        String kept() {
            // The three values the library keeps between steps.
            return "uses " + SurveysInfoAPI.getNumApplicationUsed(activity) + ", solicitations " + SurveysInfoAPI.getNumberOfUserSolicitations(activity)
                    + ", last campaign \"" + SurveysInfoAPI.getLastRespondedCampaignId(activity) + "\"";
        }

        /** The activity the library started, as the system would start it. */
        static Activity startedActivity() throws Exception {
            // Takes the next activity the app started. It is built from the intent's class name
            // with that same intent, so it sees the intent's extras, and setup runs its lifecycle
            // up to visible.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        }

        static void idle() {
            // Runs everything queued on the main looper, including AsyncTask results, which the
            // inline executor leaves there.
            shadowOf(Looper.getMainLooper()).idle();
        }

        /** A page's call on the bridge: as a WebView does, only methods marked @JavascriptInterface are reached. */
        static Object callFromPage(WebView page, String name, Object... args) throws Exception {
            // The object added to the WebView under the name Survey.
            Object bridge = shadowOf(page).getJavascriptInterface("Survey");
            // getMethods lists public methods, inherited ones included. The first with this name
            // and the annotation is invoked with args as given, so their types must fit its
            // parameters.
            for (Method method : bridge.getClass().getMethods()) {
                if (method.getName().equals(name) && method.isAnnotationPresent(JavascriptInterface.class)) {
                    return method.invoke(bridge, args);
                }
            }
            // A method that is missing or not annotated fails the test here.
            throw new AssertionError("the page cannot call Survey." + name);
        }
    }
}
