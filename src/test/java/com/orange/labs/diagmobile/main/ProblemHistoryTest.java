/*
 * Drives the app under Robolectric through the life of one problem, the missing SIM. Each test
 * changes the shadowed SIM state and sends SIM_STATE_CHANGED through sim, then lets background
 * loaders and the main looper catch up with settle. It then checks two things: the stored
 * occurrences read back through DgmApi.queryProblemHistory, and what the history list and detail
 * screens draw. The start method launches the home screen before wiping the history, so every test
 * begins with that screen running and no rows stored. Occurrences come back as {date, date_resol}
 * pairs, where a date_resol of -1 marks an occurrence not yet resolved.
 */
package com.orange.labs.diagmobile.main;

import static android.os.Looper.getMainLooper;
import static com.orange.labs.diagmobile.Screens.menu;
import static com.orange.labs.diagmobile.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.diagmobile.AppStart;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.sdk.DgmApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The problem history from the start: a missing SIM card (TelephonyManager shadow and the system's
 * SIM_STATE_CHANGED broadcast) makes TEL_NO_SIM appear on the home screen and clear again.
 */
@RunWith(RobolectricTestRunner.class)
public class ProblemHistoryTest {

    /**
     * The problem id as stored in the history and as carried by the detail screen's problem_id
     * extra.
     */
    private static final String NO_SIM = "TEL_NO_SIM";

    private Application mApp;
    /**
     * The home screen, whose menu refreshes the tests and opens the history, and whose own menu
     * keeps the delete item hidden.
     */
    private Activity mMain;

    @Before
    public void start() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The history is wiped only after this launch, so any row recorded while the home screen
        // starts is cleared as well.
        mMain = AppStart.launch(null);
        // the history's database outlives a test in this JVM: start each one from an empty history
        DgmApi.getDgmApi(mApp).deleteHistory();
    }

    @Test
    public void aProblemIsRecordedOnceWithItsDateAndResolvedWhenItClears() throws Exception {
        // Read before the SIM is removed, so the stored date must fall between this reading and
        // the clock read in the assert below.
        long before = System.currentTimeMillis();
        sim(TelephonyManager.SIM_STATE_ABSENT);
        // The refresh runs the tests on other threads; the real sleep gives them time before
        // settle drains the main looper.
        shadowOf(mMain).clickMenuItem(R.id.menu_refresh_tests); // tested and drawn again
        Thread.sleep(300);
        settle();
        // Both the broadcast and the refresh saw the missing SIM, yet exactly one occurrence is
        // stored, and -1 in its second column says it is still open.
        long[][] rows = occurrences(NO_SIM);
        assertEquals(1, rows.length);
        assertTrue(rows[0][0] >= before && rows[0][0] <= System.currentTimeMillis());
        assertEquals(-1, rows[0][1]);

        // Clearing the problem closes the same row rather than adding a second one, and its
        // resolution date is never earlier than its start.
        sim(TelephonyManager.SIM_STATE_READY);
        rows = occurrences(NO_SIM);
        assertEquals(1, rows.length);
        assertTrue(rows[0][1] >= rows[0][0]);
    }

    @Test
    public void theHistoryListsEachProblemOnceWithNowAndItsCountAndOpensTheDetail() throws Exception {
        // Absent, ready, absent stores two occurrences, the second still open; the list merges
        // them into one row dated Now and titled with the count, as "Now|<title> (2)".
        sim(TelephonyManager.SIM_STATE_ABSENT);
        sim(TelephonyManager.SIM_STATE_READY);
        sim(TelephonyManager.SIM_STATE_ABSENT);
        Activity history = openHistory();
        ListView list = history.findViewById(android.R.id.list);
        String title = mApp.getString(R.string.dgm_sdk_problem_title_TEL_NO_SIM) + " (2)";
        assertEquals("[Now|" + title + "]", rows(list).toString());

        // cleared while the list is shown: the same row now shows its date
        sim(TelephonyManager.SIM_STATE_READY);
        // The row is redrawn in place once the open occurrence closes: still one row, still the
        // same title, but a date instead of Now.
        List<String> rows = rows(list);
        assertEquals(1, rows.size());
        assertFalse(rows.get(0).startsWith("Now"));
        assertTrue(rows.get(0).endsWith("|" + title));

        // Clicking the row starts the detail screen for this problem id, checked here only through
        // the intent it queued.
        list.getChildAt(0).performClick();
        Intent detail = shadowOf(mApp).getNextStartedActivity();
        assertEquals(ActivityProblemHistoryDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(NO_SIM, detail.getStringExtra("problem_id"));
    }

    @Test
    public void theDetailShowsThreePastDatesOrAllAndTheCodeOnlyOnceSolved() throws Exception {
        // Five absent/ready pairs leave five closed occurrences, so the detail says the problem is
        // not visible and quotes the count 5.
        for (int i = 0; i < 5; i++) {
            sim(TelephonyManager.SIM_STATE_ABSENT);
            sim(TelephonyManager.SIM_STATE_READY);
        }
        Activity detail = openDetail();
        assertEquals(mApp.getString(R.string.history_problem_not_visible, 5), text(detail, R.id.history_main_textview));
        // Only three of the five dates are listed at first, one per line; the code layout is shown
        // because no occurrence is open.
        assertEquals(3, text(detail, R.id.history_date_list_textview).split("\n").length);
        TextView more = detail.findViewById(R.id.history_date_list_view_more_button);
        assertEquals(View.VISIBLE, more.getVisibility());
        assertEquals(mApp.getString(R.string.history_see_more), more.getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.history_diag_code_layout).getVisibility());
        assertEquals(mApp.getString(R.string.code_diagT02), text(detail, R.id.history_diag_code_textview));

        // The button toggles to all five dates and to the see-less label; idling the looper lets
        // the redraw happen before the asserts.
        more.performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(5, text(detail, R.id.history_date_list_textview).split("\n").length);
        assertEquals(mApp.getString(R.string.history_see_less), more.getText().toString());

        // the problem is back: the current occurrence leaves the past ones, and the code is hidden
        sim(TelephonyManager.SIM_STATE_ABSENT);
        assertEquals(mApp.getString(R.string.history_problem_visible_1) + "\n"
                + mApp.getString(R.string.history_problem_visible_2, 5), text(detail, R.id.history_main_textview));
        // The diagnosis code layout is hidden again as soon as one occurrence is open.
        assertEquals(View.GONE, detail.findViewById(R.id.history_diag_code_layout).getVisibility());
    }

    @Test
    public void deleteHistoryAsksThenKeepsOnlyTheProblemVisibleNow() throws Exception {
        // Two occurrences, the second still open, so deletion has something to drop and something
        // to keep.
        sim(TelephonyManager.SIM_STATE_ABSENT);
        sim(TelephonyManager.SIM_STATE_READY);
        sim(TelephonyManager.SIM_STATE_ABSENT);
        // The delete item appears only in the history screen's menu, not on the home screen.
        assertFalse(menu(mMain).findItem(R.id.menu_delete_history).isVisible());
        Activity history = openHistory();
        assertTrue(menu(history).findItem(R.id.menu_delete_history).isVisible());

        shadowOf(history).clickMenuItem(R.id.menu_delete_history);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals(mApp.getString(R.string.delete_history_popup_text),
                ((TextView) confirm.findViewById(com.orange.d4m.widget.R.id.message)).getText().toString());
        // The negative button dismisses the confirmation and deletes nothing: both occurrences
        // remain.
        confirm.findViewById(com.orange.d4m.widget.R.id.negativeButton).performClick();
        assertEquals(2, occurrences(NO_SIM).length);

        shadowOf(history).clickMenuItem(R.id.menu_delete_history);
        ShadowDialog.getLatestDialog().findViewById(com.orange.d4m.widget.R.id.positiveButton).performClick();
        settle();
        // Confirming keeps only the open occurrence, whose resolution date is still -1; with one
        // occurrence the list title carries no "(n)" suffix.
        assertEquals(1, occurrences(NO_SIM).length);
        assertEquals(-1, occurrences(NO_SIM)[0][1]);
        assertEquals("[Now|" + mApp.getString(R.string.dgm_sdk_problem_title_TEL_NO_SIM) + "]",
                rows((ListView) history.findViewById(android.R.id.list)).toString());
    }

    /** The SIM state as the phone reports it, then the screens catch up. */
    private void sim(int state) throws Exception {
        // The shadow's state is set before the broadcast, so whatever reacts to the broadcast
        // reads the new state.
        shadowOf((TelephonyManager) mApp.getSystemService(Context.TELEPHONY_SERVICE)).setSimState(state);
        mApp.sendBroadcast(new Intent("android.intent.action.SIM_STATE_CHANGED"));
        settle();
    }

    /** Lets the loaders' threads finish and the main looper (and its frames) run. */
    private static void settle() throws Exception {
        // Eight rounds of 40 ms real sleep plus 20 ms of looper time: about 320 ms of wall time
        // for worker threads and 160 ms of virtual time for posted and delayed main-thread work.
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** From the home screen's menu item "history". */
    private Activity openHistory() throws Exception {
        shadowOf(mMain).clickMenuItem(R.id.menu_history);
        // The intent the menu click queued is used to build the screen, so the history activity
        // gets exactly the extras the home screen gave it.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        // setup takes the activity through create, start and resume; settle then lets its loader
        // fill the list.
        Activity history = Robolectric.buildActivity(ActivityProblemHistory.class, intent).setup().get();
        settle();
        return history;
    }

    /** The first row of the history list. */
    private Activity openDetail() throws Exception {
        ((ListView) openHistory().findViewById(android.R.id.list)).getChildAt(0).performClick();
        // The detail is built from the intent the row click queued, which carries the problem_id
        // extra.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        Activity detail = Robolectric.buildActivity(ActivityProblemHistoryDetail.class, intent).setup().get();
        shadowOf(getMainLooper()).idle();
        return detail;
    }

    /** date|title of each row shown. */
    private static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<>();
        // Reads the list's laid-out child views, one per visible row, each as date|title, e.g.
        // "Now|<title> (2)".
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.problem_date)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.problem_title)).getText());
        }
        return rows;
    }

    /** {date, date_resol} of each occurrence stored for the problem. */
    private long[][] occurrences(String problemId) {
        try (Cursor c = DgmApi.getDgmApi(mApp).queryProblemHistory(problemId)) {
            // Sized from the cursor count and filled at each cursor position; column 0 is the date
            // and column 1 the resolution date. The try block closes the cursor.
            long[][] rows = new long[c.getCount()][];
            while (c.moveToNext()) {
                rows[c.getPosition()] = new long[] {c.getLong(0), c.getLong(1)};
            }
            return rows;
        }
    }
}
