/*
 * Checks the d4m widgets under Robolectric, each test on a fresh activity because JUnit builds a
 * new instance for every test. It covers the full event log of D4mExample.Caller and the ordering,
 * hiding, disabling, closing and placement of the drop-down list. It also covers the menu inflater
 * factory's fallback, dialog button texts, which context a drop-down list keeps, and the sizing of
 * the search hint icon.
 */
package com.orange.d4m;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.d4m.actionbar.dropdown.DropDownList;
import com.orange.d4m.actionbar.dropdown.DropDownListRow;
import com.orange.d4m.d4m_search_view.ResetableEditText;
import com.orange.d4m.theme.MenuCustomInflaterFactory;
import com.orange.d4m.widget.dialog.CustomDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class D4mWidgetsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void callerGetsTheEventsOfEveryWidget() {
        D4mExample.Caller caller = new D4mExample.Caller(activity);
        caller.tapThrough();
        // The expected lines follow tapThrough's steps in order.
        assertEquals(Arrays.asList(
                "bar Messages, home Home, spinners styled true",
                "action 1", "action 2", "started android.settings.SETTINGS",
                "drop-down shows 3 rows, showing=true", "drop-down row 30", "drop-down title Cut, showing=false",
                "selection 2 selected [Delete 2]", "action 4", "action 5",
                "search \"abc\"", "search \"\"", "action 6", "action 7",
                "dialog Delete 2 messages? [Cancel] [Delete]", "dialog positive", "dialog showing=false"), caller.log);
    }

    @Test
    public void dropDownListShowsVisibleRowsSortedAndReportsTheRowId() {
        final List<Integer> picked = new ArrayList<>();
        // picked::add serves as the listener, so each selected row id is recorded in order.
        DropDownList list = new DropDownList(activity, picked::add);
        list.addDropDownListItem(1, android.R.string.copy, -1);
        list.addDropDownListItem(3, android.R.string.cut, -1);
        list.addDropDownListItem(2, android.R.string.paste, -1);
        list.hideItem(3);
        list.disableItem(2);
        list.showList(0, 0, 200);
        ListView rows = (ListView) list.findViewById(com.orange.d4m.actionbar.R.id.actionbar_dropdown_listview);
        // Ids 1, 3, 2 with 3 hidden show as 2, 1: hidden rows are left out and the rest are sorted
        // high to low.
        assertEquals(Arrays.asList(2, 1), ids(rows));
        // Disabled id 2 still takes a row, but its view is disabled.
        assertFalse(rows.getAdapter().getView(0, null, rows).isEnabled());

        // Position 1 holds id 1, so the listener gets 1 and the list closes.
        rows.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList(1), picked);
        assertFalse(list.isShowing());

        list.showItem(3);
        list.reverseSorting();
        list.showList();
        // After showItem(3) and reverseSorting, all three rows show low to high in the same
        // ListView.
        assertEquals(Arrays.asList(1, 2, 3), ids(rows));
    }

    @Test
    public void menuItemThatCannotBeMadeIsLeftToTheInflater() {
        // A filter that refuses every class leaves the factory unable to make the view, so it must
        // return null and let the inflater go on.
        LayoutInflater.from(activity.getApplicationContext()).setFilter(viewClass -> false);
        assertNull(new MenuCustomInflaterFactory().onCreateView("com.android.internal.view.menu.IconMenuItemView", activity,
                Robolectric.buildAttributeSet().build()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dialogWithAnEmptyNegativeButtonText() {
        CustomDialog dialog = new CustomDialog.Builder(activity).setMessage("Sure?").setPositiveButton("ok", null).setNegativeButton("", null).create();
        // "ok" comes back as Ok, while an empty text stays empty rather than failing.
        assertEquals("Ok", ((Button) dialog.findViewById(com.orange.d4m.widget.R.id.positiveButton)).getText().toString());
        assertEquals("", ((Button) dialog.findViewById(com.orange.d4m.widget.R.id.negativeButton)).getText().toString());
    }

    @Test
    public void eachDropDownListKeepsItsOwnContext() {
        DropDownList list = new DropDownList(activity, null);
        // A second list built on another activity must not change the context of the first.
        new DropDownList(Robolectric.buildActivity(Activity.class).setup().get(), null);
        list.showList();
        assertSame(activity, ((ArrayAdapter<?>) ((ListView) list.findViewById(com.orange.d4m.actionbar.R.id.actionbar_dropdown_listview)).getAdapter()).getContext());
    }

    @Test
    public void dropDownListOverTheAnchorCountsOnlyVisibleRows() {
        DropDownList list = new DropDownList(activity, null);
        for (int id = 1; id <= 4; id++) list.addDropDownListItem(id, android.R.string.copy, -1);
        list.hideItem(4);
        list.showListOver(0, 600, 200);
        int row = activity.getResources().getDimensionPixelSize(com.orange.d4m.actionbar.R.dimen.actionbar_item_height);
        // Three rows stay visible after hiding id 4, so the window is placed three row heights
        // above 600; with a 100 px row that is y=300.
        assertEquals(600 - 3 * row, list.getWindow().getAttributes().y);
    }

    @Test
    public void searchHintIconLoadedFromResourcesIsSized() {
        ResetableEditText search = new ResetableEditText(activity, null);
        search.setHintLeftImage(activity.getDrawable(com.orange.d4m.d4m_search_view.R.drawable.ic_search_hint_ico));
        TextView hint = search.findViewById(com.orange.d4m.d4m_search_view.R.id.searchHint);
        // A drawable loaded from resources has empty bounds until they are set, so non-empty
        // bounds show that setHintLeftImage sized it.
        assertFalse(hint.getCompoundDrawables()[0].getBounds().isEmpty());
    }

    private static List<Integer> ids(ListView rows) {
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < rows.getCount(); i++) ids.add(((DropDownListRow) rows.getItemAtPosition(i)).getId());
        return ids;
    }
}
