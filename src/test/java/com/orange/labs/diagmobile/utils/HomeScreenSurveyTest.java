/*
 * Drives Controller's launch counter and prompt check on a Robolectric activity and reads the
 * prompt back through its view ids. The launch, title and click helpers idle the main looper, so
 * posted dialog work has run before anything is checked. The first test depends on the order of
 * many launches. It backdates the app rater's first-launch date in default shared preferences
 * instead of waiting real days.
 */
package com.orange.labs.diagmobile.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.SpannableString;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.SdkStandIns;
import com.orange.labs.diagmobile.component.ThreeButtonCustomDialog;
import com.orange.labs.diagmobile.controller.Controller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The launch counting behind the survey prompt and, once the survey is refused, the app rater's. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenSurveyTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    /** One launch as ActivityMain makes it: counted, then the prompt checked; returns the prompt shown, or null. */
    private Dialog launch() {
        // Clears the dialogs Robolectric recorded, so a prompt from an earlier launch is never
        // taken for this one's.
        ShadowDialog.reset();
        Controller.getInstance(activity).incrementAppLaunches();
        Controller.getInstance(activity).checkSurveyRatePopupDisplay(activity);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that was built but no longer shows counts as no prompt.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static String title(Dialog dialog) {
        // The title is read from the dialog_title view, so the prompt must use a layout holding
        // that id.
        return ((TextView) dialog.findViewById(R.id.dialog_title)).getText().toString();
    }

    private static void click(Dialog dialog, int buttonId) {
        View button = dialog.findViewById(buttonId);
        button.performClick();
        // Idles so that whatever the click posts has run before the next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void surveyFromTheSecondLaunchThenAppRaterAfterThreeLaunchesAndSevenDays() throws Exception {
        SdkStandIns.newProcess(app);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Gives the activity the app theme before any dialog is built from it.
        activity.setTheme(R.style.AppTheme);
        String name = app.getString(R.string.app_name);

        // The first launch shows nothing. The second brings the survey.
        assertNull(launch());
        Dialog survey = launch();
        assertEquals(app.getString(R.string.survey_dialog_title, name), title(survey));
        click(survey, R.id.neutralButton); // later: one more launch brings it back
        assertEquals(app.getString(R.string.survey_dialog_title, name), title(launch()));
        click(ShadowDialog.getLatestDialog(), R.id.negativeButton); // no: never again

        // the app rater takes over: 3 launches since the refusal, but only 7 days after its first launch
        for (int i = 0; i < 3; i++) assertNull(launch());
        // Writes the first-launch date 8 days back: 8 × 24 × 3600 × 1000 = 691,200,000 ms,
        // computed as long through 8L. commit writes it before the next launch reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(app.getString(R.string.apprater_key_first_launch_date),
                System.currentTimeMillis() - 8L * 24 * 3600 * 1000).commit();
        // The fourth launch since the refusal now shows the app rater.
        Dialog rater = launch();
        assertEquals(app.getString(R.string.app_rater_dialog_title, name), title(rater));
        click(rater, R.id.positiveButton);
        // Rating starts a market view intent for this package.
        Intent market = shadowOf(app).getNextStartedActivity();
        assertEquals("market://details?id=" + app.getPackageName(), market.getDataString());
        // After rating, a launch shows neither prompt.
        assertNull(launch());
    }

    @Test
    public void aStyledTitleIsShown() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(R.style.AppTheme);
        // A title passed as a SpannableString is shown as its plain text.
        assertEquals("Survey", title(new ThreeButtonCustomDialog.Builder(activity).setTitle(new SpannableString("Survey")).create()));
    }
}
