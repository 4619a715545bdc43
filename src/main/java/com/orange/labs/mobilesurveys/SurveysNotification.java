package com.orange.labs.mobilesurveys;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

/**
 * This class manages the display of a notification.
 * <p>
 * It is a descendant of the BroadcastReceiver class, built to receive
 * intent from the AlarmManager. The notification's information
 * is read from the persistent storage.
 */
public class SurveysNotification extends BroadcastReceiver implements OnSurveyReadyListener {

    /**
     * Set in onReceive and read in onSurveyReady after the background request completes. The
     * callback therefore uses the context of the latest onReceive.
     */
    Context mContext;
    /*
	 * Identifier of the survey notification, used first to delete the previous notification,
	 * then to display the next one.
	 */
    static final int NOTIFICATION_ID = 546088832;

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        String surveyURL = SurveysUtil.retrieveString(context, "SURVEY_URL", "");
        // Passes this receiver as listener. An empty stored URL fails the length check, so no
        // request and no notification follow.
        SurveysInternalAPI.retrieveAndStoreSurveyInfoFromServer(context, surveyURL, this);
    }

    @Override
    public void onSurveyReady() {
        Notification notif = createNotification(mContext,
                SurveysUtil.retrieveString(mContext, "NOTIFICATION_TITLE", ""),
                SurveysUtil.retrieveString(mContext, "NOTIFICATION_DESCRIPTION", ""),
                SurveysUtil.retrieveInt(mContext, "NOTIFICATION_ICON", 0),
                SurveysInfoAPI.getOptionDisplayMode(mContext) == SurveysMainAPI.DisplayMode.TABLET
                );
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id replaces any survey notification already shown.
        mNotificationManager.notify(NOTIFICATION_ID, notif);

        // last step: inform the Engine that the user has been prompted to answer surveys
        SurveysInternalAPI.UserPrompted(mContext);
    }

    /**
     * This method returns the Notification object associated to the current
     * Notification parameters.
     * <p>
     * Any present Notification is deleted before the new one is prepared.
     *
     * @param context
     * @param notificationTitle
     * @param notificationDescription
     * @param resourceId
     * @param useTablet
     * @return
     */
    protected Notification createNotification(Context context,
                                              String notificationTitle,
                                              String notificationDescription,
                                              int resourceId,
                                              boolean useTablet) {

        // Cancelling first keeps at most one survey notification visible.
        cancelNotification(context);

        // builds and return a new Notification object
        /**
         * Because getStartSurveyIntent() will return the Intent associated to the current survey's settings,
         * we do not need to know which survey's layout is defined to properly build the Intent.
         */
        final Intent intentSurvey = SurveysInternalAPI.getStartSurveyIntent(context);
        // CLEAR_TOP with SINGLE_TOP reuses a survey activity already on top instead of stacking
        // another. EXCLUDE_FROM_RECENTS keeps it out of the recent-tasks list.
        intentSurvey.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels the previous PendingIntent, so only the
        // newest notification's tap works.
        PendingIntent pendingIntentSurvey = PendingIntent.getActivity(context, 0, intentSurvey, PendingIntent.FLAG_CANCEL_CURRENT);
        // resourceId is 0 when no icon was stored.
        Notification notification = new Notification(resourceId, notificationTitle, System.currentTimeMillis());
        // DEFAULT_ALL plays the default sound, vibration and lights.
        notification.defaults = Notification.DEFAULT_ALL;
        notification.setLatestEventInfo(context, notificationTitle, notificationDescription, pendingIntentSurvey);

        return notification;
    }

    /**
     * This method removes the survey notification currently displayed.
     */
    public static void cancelNotification(Context context) {
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    /**
     * The surveyURL and icon are saved in the persistent storage.
     * <p>
     * This method sets up an alarm to display a notification after X number of seconds.
     * This notification will include a specific surveyURL + will specific content (this will be loaded later).
     *
     * @param context
     * @param surveyURL
     * @param numSecondsFromNow
     * @param iconResource
     */
    public static void scheduleSurveyNotification(Context context, String surveyURL, int numSecondsFromNow, int iconResource) {
        // Update the storage so the Notification receiver will get the correct info later.
        SurveysUtil.store(context, "SURVEY_URL", surveyURL);
        // Stored before the alarm is set, so onReceive and rescheduleNotification read these
        // values later.
        SurveysUtil.store(context, "NOTIFICATION_ICON", iconResource);

        // schedule an alarm to inform the BroadCastReceiver that there is something to notify
        Intent alarmIntent = new Intent(context, SurveysNotification.class);
        // The same Intent and request code 0 are used on every call, so a new schedule replaces
        // the pending alarm instead of adding a second one.
        PendingIntent pendingAlarmIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_ONE_SHOT);

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // For example, numSecondsFromNow = 3600 fires one hour from now. A negative value yields a
        // time in the past.
        calendar.add(Calendar.SECOND, numSecondsFromNow);

        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingAlarmIntent);
    }
}
