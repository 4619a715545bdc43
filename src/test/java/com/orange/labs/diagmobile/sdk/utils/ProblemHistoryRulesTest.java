/*
 * Runs DgmHistoryUtil and DgmApi on Robolectric's application and reads their cursors back as text
 * to pin down the history rules. A duplicate insert is refused. The summary has one row per
 * problem with its latest date and its count. Open problems come first until all are resolved.
 * resetHistorization keeps only the problems the model shows at that moment. The rows helper turns
 * each cursor into one string, so a whole result is compared at once.
 */
package com.orange.labs.diagmobile.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ProblemHistoryRulesTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void oneRowPerProblemUnresolvedFirstWithItsLatestDateAndCountUntilAllAreResolved() {
        DgmHistoryUtil history = DgmHistoryUtil.getInstance(mContext);
        // Empties the table first, so the expected rows below come only from these inserts.
        history.deleteHistory();
        // A occurs at 100 and is resolved at 110, then occurs again at 300 and stays open. B
        // occurs at 400 and is resolved at 410. C occurs at 200 and stays open.
        history.insert("A", 100);
        history.markResolved("A", 100, 110);
        history.insert("A", 300);
        history.insert("B", 400);
        history.markResolved("B", 400, 410);
        history.insert("C", 200);
        // The same problem at the same date a second time returns -1 and adds no row, so C keeps a
        // count of 1.
        assertEquals(-1, history.insert("C", 200));

        // Each row is id, latest date, count. A has two occurrences, 300 the latest. The open
        // problems A and C come before the resolved B, even though B's date, 400, is the highest.
        assertEquals("[A 300 2, C 200 1, B 400 1]", rows(history.queryHistory()));
        // One row per occurrence, newest first, as date then resolution date, with -1 while the
        // occurrence is still open.
        assertEquals("[300 -1, 100 110]", rows(history.queryProblemHistory("A")));

        // 4 is every row in the table, the two already resolved included, so the returned count is
        // not only the open rows.
        assertEquals(4, history.markAllResolved());
        // With nothing open, the order follows the latest date alone: 400, 300, 200.
        assertEquals("[B 400 1, A 300 2, C 200 1]", rows(history.queryHistory()));
        assertFalse(rows(history.queryProblemHistory("A")).contains("-1"));
    }

    @Test
    public void resetKeepsOnlyTheProblemsVisibleNow() {
        DgmApi api = DgmApi.getDgmApi(mContext);
        DgmModel model = DgmModel.getInstance(mContext);
        model.setRomProblems(new HashMap<String, Long>());
        // The ROM problem is set in the model but never historized. The MMS problem is both shown
        // now and historized below.
        model.setRomProblems(problem("ROM_NOT_LAST_ROM", 60000));
        model.setMmsProblems(problem("MMS_MMS_APN_KO", 0));
        // The MMS problem is historized once from the model's problem object and once by id at
        // date 50. PAST is historized and resolved, so three problems exist before the reset.
        api.historizeProblem(model.getProblem("MMS_MMS_APN_KO"));
        api.historizeProblem("MMS_MMS_APN_KO", 50);
        api.historizeProblem("PAST", 100);
        api.historizeResolvedProblem("PAST", 100, 200);

        api.resetHistorization();
        String rows = rows(api.queryHistory());
        // After the reset the MMS problem is there once with a count of 1, whatever date it gets.
        assertTrue(rows, rows.matches(".*MMS_MMS_APN_KO \\d+ 1\\b.*"));
        // The resolved PAST row is dropped, and no ROM row appears even though a ROM problem is
        // set in the model.
        assertFalse(rows, rows.contains("PAST") || rows.contains("ROM_"));

        // The model comes from getInstance, so the maps filled above are emptied again rather than
        // left behind.
        model.setMmsProblems(new HashMap<String, Long>());
        model.setRomProblems(new HashMap<String, Long>());
    }

    /**
     * One-entry map from a problem id to the Long value the setters take, here called delay.
     */
    private static HashMap<String, Long> problem(String id, long delay) {
        HashMap<String, Long> problems = new HashMap<>();
        problems.put(id, delay);
        return problems;
    }

    /** Each row's columns, separated by spaces. */
    private static String rows(Cursor c) {
        // Rows are listed as List.toString prints them, for example "[A 300 2, C 200 1]", with
        // each row's column strings joined by single spaces.
        List<String> rows = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                StringBuilder row = new StringBuilder();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // _id is left out because its values depend on insertion order, not on the
                    // rules under test.
                    if (c.getColumnName(i).equals("_id")) continue;
                    row.append(row.length() > 0 ? " " : "").append(c.getString(i));
                }
                rows.add(row.toString());
            }
        } finally {
            // The cursor is closed even when reading it throws.
            c.close();
        }
        return rows.toString();
    }
}
