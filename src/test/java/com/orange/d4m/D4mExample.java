/*
 * Builds every widget in code around one Caller that implements the three listener interfaces, and
 * stacks them in a vertical LinearLayout as the activity's content. It then clicks through them,
 * turning each callback into one line of a log. The run test prints that log, and
 * D4mWidgetsTest.callerGetsTheEventsOfEveryWidget compares it line by line, so adding, dropping or
 * reordering a step in tapThrough changes the list expected there. Every tap goes through tap(),
 * which finds a view by its action tag and drains the main looper so that posted work runs before
 * the next step.
 */
package com.orange.d4m;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.d4m.actionbar.Action;
import com.orange.d4m.actionbar.ActionBar;
import com.orange.d4m.actionbar.ActionDropDown;
import com.orange.d4m.actionbar.BarInterface.ActionInterface;
import com.orange.d4m.actionbar.BottomBar;
import com.orange.d4m.actionbar.IntentAction;
import com.orange.d4m.actionbar.SelectionAction;
import com.orange.d4m.actionbar.dropdown.DropDownList;
import com.orange.d4m.actionbar.dropdown.DropDownListInterface;
import com.orange.d4m.d4m_search_view.OnTextChangeListener;
import com.orange.d4m.d4m_search_view.ResetableEditText;
import com.orange.d4m.widget.dialog.CustomDialog;
import com.orange.d4m.widget.spinner.CustomSelectableSpinner;
import com.orange.d4m.widget.spinner.CustomSpinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * A caller of the d4m widgets: a plain activity of its own hosting an ActionBar (title, home action,
 * icon actions, a drop-down action, selection mode, search field), a BottomBar, both spinners, and a
 * CustomDialog; a user taps through them and each event the caller receives is printed.
 * Run: mvn -B test -Dtest=D4mExample
 */
@RunWith(RobolectricTestRunner.class)
public class D4mExample {

    /**
     * These ids come back through performAction as "action N"; settings has none because an
     * IntentAction starts its intent instead.
     */
    static final int HOME = 1, REFRESH = 2, SORT = 3, DELETE = 4, SELECT_ALL = 5, NEW = 6, SHARE = 7;

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so the Caller's
        // setContentView lands on a live window.
        Caller caller = new Caller(Robolectric.buildActivity(Activity.class).setup().get());
        caller.tapThrough();
        for (String event : caller.log) System.out.println("   " + event);
    }

    /** The caller: builds the widgets in code and receives their events. */
    static class Caller implements ActionInterface, DropDownListInterface, OnTextChangeListener {
        final List<String> log = new ArrayList<>();
        final Activity activity;
        final ActionBar bar;
        final BottomBar bottomBar;
        final DropDownList sortList;
        /**
         * Field initializers run before the constructor body, so these actions already exist when
         * the bars receive them.
         */
        final Action home = new Action(this, HOME, android.R.drawable.ic_menu_revert);
        final Action refresh = new Action(this, REFRESH, android.R.drawable.ic_menu_rotate);
        final IntentAction settings;
        final ActionDropDown sort;
        final SelectionAction delete = new SelectionAction(this, DELETE, "Delete");
        final Action selectAll = new Action(this, SELECT_ALL, -1);
        final Action create = new Action(this, NEW, android.R.drawable.ic_menu_add);
        final Action share = new Action(this, SHARE, android.R.drawable.ic_menu_share);
        final CustomSpinner spinner;
        final CustomSelectableSpinner selectableSpinner;

        Caller(Activity activity) {
            this.activity = activity;
            bar = new ActionBar(activity, null);
            bar.setTitle("Messages");
            bar.setHomeAction(home, "Home");
            bar.setDisplayHomeAsUpEnabled(true);
            bar.addAction(refresh);
            settings = new IntentAction(activity, new Intent(Settings.ACTION_SETTINGS), android.R.drawable.ic_menu_manage);
            bar.addAction(settings);
            bar.setDisplayActionsShow(true);
            sortList = new DropDownList(activity, this);
            // Rows show in descending id order, as the drop-down test in D4mWidgetsTest shows, so
            // here the order is 30, 20, 10 and the click on position 0 in tapThrough reports 30.
            sortList.addDropDownListItem(10, android.R.string.copy, -1);
            sortList.addDropDownListItem(30, android.R.string.cut, android.R.drawable.ic_menu_edit);
            sortList.addDropDownListItem(20, android.R.string.paste, -1);
            sort = new ActionDropDown(this, SORT, -1, "Sort", sortList);
            bar.addActionDropDown(sort);
            bar.setActionDropDownShow(true);
            bar.addSelectionAction(delete, true);
            bar.setSelectAction(selectAll);
            bar.setOnTextChangeListener(this);

            bottomBar = new BottomBar(activity, null);
            bottomBar.addActionNormal(create);
            bottomBar.addActionSelect(share);
            spinner = new CustomSpinner(activity, null);
            selectableSpinner = new CustomSelectableSpinner(activity, null);

            LinearLayout root = new LinearLayout(activity);
            root.setOrientation(LinearLayout.VERTICAL);
            root.addView(bar);
            root.addView(spinner);
            root.addView(selectableSpinner);
            root.addView(bottomBar);
            activity.setContentView(root);
        }

        @Override
        public void performAction(int id, View view) {
            log.add("action " + id);
        }

        @Override
        public void onDropDownListItemSelected(int itemId) {
            log.add("drop-down row " + itemId);
            // Row 30 sets the title to the cut string, "Cut" in the expected log; any other row
            // sets the copy string.
            bar.setDropDownTitle(sort, activity.getString(itemId == 30 ? android.R.string.cut : android.R.string.copy));
        }

        @Override
        public void onTextChanged() {
            log.add("search \"" + bar.getSearchFieldContent() + "\"");
        }

        /** What a user does: each tap goes to the view the library tagged with the action. */
        void tapThrough() {
            // Reads the title and the home label back from the views, and checks that both spinner
            // constructors set a background.
            log.add("bar " + text(bar, com.orange.d4m.actionbar.R.id.actionbar_title) + ", home "
                    + text(bar, com.orange.d4m.actionbar.R.id.actionbar_home_btn) + ", spinners styled "
                    + (spinner.getBackground() != null && selectableSpinner.getBackground() != null));
            tap(home);
            tap(refresh);
            tap(settings);
            // getNextStartedActivity consumes the intent that the settings tap started, so the
            // check sees Settings.ACTION_SETTINGS.
            log.add("started " + shadowOf(activity).getNextStartedActivity().getAction());
            tap(sort);
            ListView rows = (ListView) sortList.findViewById(com.orange.d4m.actionbar.R.id.actionbar_dropdown_listview);
            log.add("drop-down shows " + rows.getCount() + " rows, showing=" + sortList.isShowing());
            // Clicks the first row, so onDropDownListItemSelected logs 30 and the list closes, as
            // showing=false below records.
            rows.performItemClick(null, 0, 0);
            log.add("drop-down title " + text(bar.findViewWithTag(sort), com.orange.d4m.actionbar.R.id.dropdown_item_title)
                    + ", showing=" + sortList.isShowing());

            // "%d selected" with 2 reads back as "2 selected".
            bar.setSelectItemsCount("%d selected", 2);
            bar.setSelectionActionTitle(delete, "Delete 2");
            log.add("selection " + text(bar, com.orange.d4m.actionbar.R.id.actionbar_selection_count) + " ["
                    + text(bar.findViewWithTag(delete), com.orange.d4m.actionbar.R.id.actionbar_selection_action_item) + "]");
            // The click goes to the tagged view's second child, not to the tagged view itself.
            tap(((ViewGroup) bar.findViewWithTag(delete)).getChildAt(1));
            tap(selectAll);
            bar.exitSelectionMode();

            bar.setEditTextShow(true, false);
            ResetableEditText search = (ResetableEditText) bar.findViewById(com.orange.d4m.actionbar.R.id.actionbar_search_edittext);
            search.setText("abc");
            // setText above reports "abc"; the delete button then empties the field, so
            // onTextChanged next reports an empty string.
            tap(search.findViewById(com.orange.d4m.d4m_search_view.R.id.delete));
            bar.setEditTextShow(false, true);

            tap(create);
            // share was added with addActionSelect, so it is tapped after the bottom bar switches
            // to select mode.
            bottomBar.setSelectModeShow();
            tap(share);

            // Button texts come back capitalised: "delete" shows as Delete and "cancel" as Cancel.
            new CustomDialog.Builder(activity).setTitle("Delete 2 messages?").setMessage("They cannot be restored.")
                    .setPositiveButton("delete", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { log.add("dialog positive"); }
                    })
                    .setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) { log.add("dialog negative"); }
                    }).create().show();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View shown = dialog.getWindow().getDecorView();
            log.add("dialog " + text(shown, com.orange.d4m.widget.R.id.dialog_title) + " ["
                    + text(shown, com.orange.d4m.widget.R.id.negativeButton) + "] ["
                    + text(shown, com.orange.d4m.widget.R.id.positiveButton) + "]");
            // The positive listener logs its line, and the dialog then closes, as showing=false
            // records.
            tap(dialog.findViewById(com.orange.d4m.widget.R.id.positiveButton));
            log.add("dialog showing=" + dialog.isShowing());
        }

        static String text(View parent, int id) {
            // Expects a TextView with that id under parent; a missing view throws
            // NullPointerException.
            return ((TextView) parent.findViewById(id)).getText().toString();
        }

        void tap(Object actionOrView) {
            // A View is clicked as given; anything else is looked up by tag, first in the top bar
            // and then in the bottom bar.
            View view = actionOrView instanceof View ? (View) actionOrView : bar.findViewWithTag(actionOrView);
            if (view == null) view = bottomBar.findViewWithTag(actionOrView);
            view.performClick();
            // Drains the main looper so that work posted by the click runs before the next step
            // reads the log.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
