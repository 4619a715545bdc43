/*
 * Drives the FAQ screens as another app would: start() resolves an action from the manifest, the
 * screen loads its rows on a background task, and faqRows polls the main looper until the intro
 * text is set before reading the row tags. A tap then yields the next intent, either another
 * ActivityFAQ node, an ActivityFAQWebView page or the sample screen. The Model's removable battery
 * and storage flags choose which leaves a node shows.
 */
package com.orange.labs.diagmobile.faq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.Screens;
import com.orange.labs.diagmobile.model.Model;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FaqTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Starts the activity that the manifest declares for this action, as another app would. */
    private Activity start(String action, String... extras) throws Exception {
        // The action is the package prefix plus the given name, and setPackage limits resolution
        // to this app's own activities.
        Intent intent = new Intent("com.orange.labs.diagmobile." + action).setPackage(app.getPackageName());
        // Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
        // the missing value.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
        // resolveActivity gives null when the manifest has no matching filter, which fails here;
        // the resolved class is set on the intent so build() can load it by name.
        return start(intent.setClassName(app, info.activityInfo.name));
    }

    private Activity start(Intent intent) throws Exception {
        return Screens.build(intent).get();
    }

    private static void idle() throws Exception {
        // The short sleep gives the background task time to finish its work before the main looper
        // runs what it has posted.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> tags(ViewGroup list) {
        List<String> tags = new ArrayList<String>();
        // Each row is expected to carry a String tag; a tag of another type fails with
        // ClassCastException.
        for (int i = 0; i < list.getChildCount(); i++) tags.add((String) list.getChildAt(i).getTag());
        return tags;
    }

    /** Lets ActivityFAQ's AsyncTask finish (it always sets the intro text) and returns its rows' tags. */
    private List<String> faqRows(Activity faq) throws Exception {
        // Polls up to 100 times, at least two seconds in all; if the intro never appears the rows
        // are read anyway and the assertions report what is there.
        for (int i = 0; i < 100 && intro(faq).isEmpty(); i++) idle();
        return tags((ViewGroup) faq.findViewById(R.id.layout_faq));
    }

    /** Taps the row and returns the intent it started. */
    private Intent tap(Activity activity, String tag) throws Exception {
        // The first view with that tag anywhere in the window is clicked, so tags must be unique
        // on the screen.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        Intent next = null;
        // Polls until an intent was started, up to 100 rounds; null comes back if the row starts
        // nothing.
        for (int i = 0; i < 100 && next == null; i++) {
            idle();
            next = shadowOf(app).getNextStartedActivity();
        }
        return next;
    }

    private String intro(Activity faq) {
        return ((TextView) faq.findViewById(R.id.generic_faq_textview)).getText().toString();
    }

    @Test
    public void faqRootListsItsNodesANodeOpensItsChildrenALeafOpensItsPage() throws Exception {
        Activity root = start("ActivityFAQ", "faq_identifier", "root_faq");
        assertEquals(Arrays.asList("restart_help", "storage_help", "faq_sample"), faqRows(root));
        assertEquals("Choose a topic.", intro(root));
        View restart = root.findViewById(R.id.layout_faq).findViewWithTag("restart_help");
        assertEquals("Restart and reset", ((TextView) restart.findViewById(R.id.component_list_item_title_textview)).getText().toString());

        Intent node = tap(root, "restart_help");
        // A node opens ActivityFAQ again with its own identifier, so the tree is walked one screen
        // per level.
        assertEquals(ActivityFAQ.class.getName(), node.getComponent().getClassName());
        assertEquals("restart_help", node.getStringExtra("faq_identifier"));
        Activity restartHelp = start(node);
        // Nothing is known of the battery or the storage: the generic leaves show.
        assertEquals(Arrays.asList("faq_reinit", "faq_hard_reset"), faqRows(restartHelp));

        Intent leaf = tap(restartHelp, "faq_reinit");
        assertEquals(ActivityFAQWebView.class.getName(), leaf.getComponent().getClassName());
        assertEquals("1_reinit.html", leaf.getStringExtra("faq_html"));
        assertEquals("Restart", leaf.getStringExtra("faq_title"));
    }

    @Test
    public void webViewShowsThePageWithTheStylesheetInlined() throws Exception {
        Activity page = start("ActivityFAQWebView", "faq_html", "3_hard_reset.html", "faq_title", "Reset");
        assertEquals("Reset", page.getTitle().toString());
        // The page is read from what the WebView was last given through loadDataWithBaseURL.
        String html = shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadDataWithBaseURL().data;
        assertTrue(html.contains("<h1>Reset your phone</h1>"));
        // The heading shows the page body was loaded; a CSS rule present and no empty style
        // element show the stylesheet text was put in place.
        assertTrue(html.contains("h1 { font-size"));
        assertFalse(html.contains("<style></style>"));
    }

    @Test
    public void sampleLeafOpensTheSampleScreen() throws Exception {
        Activity root = start("ActivityFAQ", "faq_identifier", "root_faq");
        faqRows(root);
        Intent sample = tap(root, "faq_sample");
        assertEquals(ActivityFAQSample.class.getName(), sample.getComponent().getClassName());
        Activity screen = start(sample);
        assertEquals("Sample", screen.getTitle().toString());
        assertTrue(((ViewGroup) screen.findViewById(android.R.id.content)).getChildCount() > 0);
    }

    @Test
    public void debugListsEveryPageAndOpensTheOneTapped() throws Exception {
        Activity debug = start("ActivityFAQDebug");
        // The list is the first child of the first child of the content view, so this depends on
        // that layout nesting as it is.
        ViewGroup list = (ViewGroup) ((ViewGroup) ((ViewGroup) debug.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Waits until the list holds nine rows, polling as faqRows does.
        for (int i = 0; i < 100 && list.getChildCount() < 9; i++) idle();
        List<String> pages = tags(list);
        assertEquals(9, pages.size());
        assertTrue(pages.contains("1_reinit.html"));

        Intent page = tap(debug, "7_transfer_data_memory_card.html");
        assertEquals(ActivityFAQWebView.class.getName(), page.getComponent().getClassName());
        assertEquals("7_transfer_data_memory_card.html", page.getStringExtra("faq_html"));
        assertEquals("Move data", page.getStringExtra("faq_title"));
    }

    @Test
    public void treeRulesFilterByBatteryAndStorageAndAMissingFileShowsNoFaq() throws Exception {
        // An identifier with no file gives no rows and the no-FAQ intro.
        Activity missing = start("ActivityFAQ", "faq_identifier", "no_such_node");
        assertEquals(0, faqRows(missing).size());
        assertEquals(app.getString(R.string.assistance_no_faq), intro(missing));

        Model model = Model.getInstance(app);
        // The Model singleton outlives this test, so the finally puts both flags back to null, the
        // state in which the generic leaves show.
        try {
            // Removable battery, removable storage with no card in it.
            model.updateRemovableBatteryData(true);
            model.updateRemovableStorageData(true);
            assertEquals(Arrays.asList("faq_reinit_removable", "faq_hard_reset_no_card"),
                    faqRows(start("ActivityFAQ", "faq_identifier", "restart_help")));
            assertEquals(Arrays.asList("faq_transfer_data_memory_card_no_card"),
                    faqRows(start("ActivityFAQ", "faq_identifier", "storage_help")));

            // Neither removable: only the no-slot reset is left, and the storage node is empty.
            model.updateRemovableBatteryData(false);
            model.updateRemovableStorageData(false);
            assertEquals(Arrays.asList("faq_hard_reset_no_slot"),
                    faqRows(start("ActivityFAQ", "faq_identifier", "restart_help")));
            Activity storage = start("ActivityFAQ", "faq_identifier", "storage_help");
            assertEquals(0, faqRows(storage).size());
            assertEquals(app.getString(R.string.assistance_no_faq), intro(storage));
        } finally {
            model.updateRemovableBatteryData(null);
            model.updateRemovableStorageData(null);
        }
    }
}
