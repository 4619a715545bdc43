/*
 * Helpers that read and drive the app's screens under Robolectric: string lookups by id or by
 * resource name, text and visibility reads, a depth-first walk of the visible text views, taps
 * that climb to the nearest clickable ancestor, and the menu as an action bar would build it.
 * Starting a screen goes through the main looper: started() drains it and takes the next recorded
 * intent, build() turns an intent into a resumed activity, and screenFor and problemScreen chain
 * the two for problem screens. Every helper uses RuntimeEnvironment's application, so it must run
 * inside a Robolectric test.
 */
package com.orange.labs.diagmobile;

import static com.orange.labs.diagmobile.SdkStandIns.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.orange.labs.diagmobile.utils.DisplayUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** What the tests read on the app's screens and do there as a user, and how they start the screens the app asks for. */
public final class Screens {

    private Screens() {
    }

    /**
     * Formats the resource with the arguments, as in s(R.string.no_problem_title,
     * s(R.string.app_name)); with no arguments it is the plain string.
     */
    public static String s(int id, Object... args) {
        return RuntimeEnvironment.getApplication().getString(id, args);
    }

    /** The string resource of that name. */
    static String string(String name) {
        Application app = RuntimeEnvironment.getApplication();
        // getIdentifier gives 0 for a name not in the app's package, and getString(0) then throws
        // Resources.NotFoundException, so a misspelt name fails the test at once.
        return app.getString(app.getResources().getIdentifier(name, "string", app.getPackageName()));
    }

    public static String problemTitle(String problemId) {
        // For the problem id SMS_SENT_FAILED this reads the string named
        // dgm_sdk_problem_title_SMS_SENT_FAILED.
        return string("dgm_sdk_problem_title_" + problemId);
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String subtitle(Activity activity, int rowId) {
        // The row is found first and the subtitle view is searched only inside it, since every
        // list row uses the same subtitle id.
        return ((TextView) activity.findViewById(rowId).findViewById(R.id.component_list_item_subtitle_textview)).getText().toString();
    }

    public static int shown(Activity activity, int id) {
        // Returns VISIBLE, INVISIBLE or GONE as set on that view alone; a hidden parent is not
        // taken into account.
        return activity.findViewById(id).getVisibility();
    }

    /** The texts shown on the screen. */
    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so texts under a GONE or
        // INVISIBLE container never appear; the rest come in depth-first layout order.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }

    /** The text view under the view showing the text, or null. */
    public static View find(View view, String text) {
        // Only an exact match of the whole text counts, and the first match in depth-first order
        // wins, hidden views included.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the view showing the text (or the clickable view holding it). */
    public static void tap(View root, String text) {
        // From the text view the loop below climbs to the first ancestor with a click listener; if
        // no view shows the text, find returns null and the climb fails with a
        // NullPointerException.
        View view = find(root, text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /** The menu as the action bar makes it: created, then prepared by the screen. */
    public static Menu menu(Activity activity) {
        Menu menu = new RoboMenu(activity);
        // Create runs before prepare, as the framework orders them, so a screen that hides or
        // enables items in onPrepareOptionsMenu finds them already inflated.
        activity.onCreateOptionsMenu(menu);
        activity.onPrepareOptionsMenu(menu);
        return menu;
    }

    /** Lets DisplayUtil's fade to a screen's next step end. */
    public static void settle() {
        // Advances the main looper's clock by two seconds and runs every task due in that time,
        // delayed ones included.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
    }

    /** The intent of the screen the app started last. */
    public static Intent started() {
        // What clicks have posted runs first, since a screen may start the next activity from a
        // posted task; getNextStartedActivity then takes the oldest recorded intent off the queue,
        // so each call sees a new one.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("nothing started", intent);
        return intent;
    }

    /** Builds the activity the app started last, from the intent it used. */
    public static Activity next() throws Exception {
        return build(started()).get();
    }

    /** Creates, starts and resumes the screen the intent names. */
    public static ActivityController<? extends Activity> build(Intent intent) throws Exception {
        // The activity class comes from the intent's component name, and setup() creates, starts,
        // resumes and shows it, with this intent as its getIntent().
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
    }

    /** The problem's screen, started as the home screen starts it (DisplayUtil). */
    public static Activity screenFor(String problemId) throws Exception {
        DisplayUtil.startProblemActivity(RuntimeEnvironment.getApplication(), problemId);
        return next();
    }

    /**
     * Waits for the problem's row in its list on the home screen (the warnings: ROM problems and 2G), clicks
     * it and starts the screen it opens, titled after the problem.
     */
    public static Activity problemScreen(Activity home, String problemId, long timeoutMs) throws Exception {
        // Chooses the list: ROM_ ids and INTERNET_NETWORK_2G sit in the warnings container, while
        // an id such as SMS_SENT_FAILED is looked for in the problems container.
        boolean warning = problemId.startsWith("ROM_") || problemId.equals("INTERNET_NETWORK_2G");
        View list = home.findViewById(warning ? R.id.warnings_container_layout : R.id.problems_container_layout);
        String title = problemTitle(problemId);
        // The row may appear only once the SDK's tests have run, so the main looper is driven
        // until the list is shown and holds the title.
        waitFor(() -> list.isShown() && texts(list).contains(title), timeoutMs);
        tap(list, title);
        // Taken without idling the looper, so the row's click must start the screen directly; a
        // null here fails on the next line.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(problemId, next.getStringExtra("problem_id"));
        Activity screen = build(next).get();
        assertEquals(string("problem_activity_title_" + problemId), screen.getTitle().toString());
        return screen;
    }

    /** The phone gets an activity that answers the action (in that category, if one is given). */
    public static void installActivity(ComponentName component, String action, String category) {
        Application app = RuntimeEnvironment.getApplication();
        // The component is registered before its filter so that intent resolution finds it; a null
        // category leaves the filter matching on the action alone.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        if (category != null) filter.addCategory(category);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }
}
