/*
 * A RelativeLayout that inflates one bar layout and shows or hides its parts: the home item, menu
 * button, icon actions, drop-down actions, search field, title, progress bar and a selection
 * strip. Each public show or hide call changes a part's visibility and records the request in a
 * saved-state flag. Selection mode and search mode then overwrite visibility freely, and leaving
 * either mode restores the parts from those flags. Items carry their action object as the view
 * tag, and one shared onClick reads that tag to open a drop-down list or call the action's
 * listener. setOnTextChangeListener must run before any call that touches the search field.
 */
package com.orange.d4m.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.d4m.actionbar.BarInterface.ActionInterface;
import com.orange.d4m.actionbar.BarInterface.GenericAction;
import com.orange.d4m.d4m_search_view.OnTextChangeListener;
import com.orange.d4m.d4m_search_view.ResetableEditText;

import java.util.LinkedList;

/**
 * ****************************************************************************************
 * The Class ActionBar.
 */

public class ActionBar extends RelativeLayout implements View.OnClickListener {

    // Internal
    private LayoutInflater mInflater = null;
    /**
     * Root of the inflated bar; the constructor looks up every sub-view inside it.
     */
    private RelativeLayout mBarView = null;

    /**
     * Outer home container whose visibility the modes toggle; the inner mHomeLayoutReal below
     * holds the click listener and the action tag.
     */
    private RelativeLayout mHomeLayout = null;
    private RelativeLayout mHomeLayoutReal = null;
    private TextView mHomeTitle = null;
    private ImageView mBackIndicatorIco = null;
    private RelativeLayout mMenuLayout = null;
    private ImageButton mMenuBtn = null;
    private LinearLayout mActionsView = null;
    private LinearLayout mActionsDropDownView = null;
    private LinearLayout mActionsEditTextView = null;
    private ResetableEditText searchField;
    private ProgressBar mProgress = null;
    private RelativeLayout mTitleLayout = null;
    private TextView mTitleView = null;

    private RelativeLayout mSelectionView = null;
    private TextView mSelectionCount = null;
    private ImageButton mSelectBtn = null;
    private LinearLayout mSelectionActionsView = null;

    /**
     * These flags hold the last visibility the caller asked for, not what is on screen now.
     * Selection and search modes hide parts without touching them, so that exitSelectionMode and
     * setEditTextShow(false) can put the parts back.
     */
    private Boolean bSaveStateBackIndicatorEnabled = false;
    private Boolean bSaveStateHomeActionVisible = false;
    private Boolean bSaveStateMenuVisible = false;
    private Boolean bSaveStateActionDropDownVisible = false;
    private Boolean bSaveStateEditTextVisible = false;
    private Boolean bSaveStateTitleVisible = false;
    private Boolean bSaveStateActionsVisible = false;

    /**
     * True only between a positive count in setSelectItemsCount and the next exitSelectionMode.
     */
    private Boolean mModeSelectEnabled = false;

    // Attribute
    private TypedValue mAttrActionBarSeparatorColor = null;
    /**
     * Both values are filled from the context's theme in the constructor.
     */
    private TypedValue mAttrBottomBarSeparatorColor = null;

    /**
     * Constructor of Action Bar view.
     *
     * @param context the context
     * @param attrs   the attribute set
     */
    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Save layout inflater
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflate action bar view
        mBarView = (RelativeLayout) mInflater.inflate(R.layout.actionbar, null);
        // The bar is inflated without a parent and then added, so it is the only child this layout
        // creates.
        addView(mBarView);

        // -- Get sub-component view
        mHomeLayout = (RelativeLayout) mBarView.findViewById(R.id.actionbar_home_bg);
        mHomeLayoutReal = (RelativeLayout) mBarView.findViewById(R.id.actionbar_home_bg_reel);
        mHomeTitle = (TextView) mBarView.findViewById(R.id.actionbar_home_btn);
        mBackIndicatorIco = (ImageView) mBarView.findViewById(R.id.actionbar_home_is_back);
        mMenuLayout = (RelativeLayout) mBarView.findViewById(R.id.actionbar_menu_bg);
        mMenuBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_menu_btn);

        mActionsView = (LinearLayout) mBarView.findViewById(R.id.actionbar_actions);
        mActionsDropDownView = (LinearLayout) mBarView.findViewById(R.id.actionbar_dropdown_actions);
        mActionsEditTextView = (LinearLayout) mBarView.findViewById(R.id.actionbar_search_edittext_bg);

        mProgress = (ProgressBar) mBarView.findViewById(R.id.actionbar_progress);
        mTitleLayout = (RelativeLayout) mBarView.findViewById(R.id.actionbar_title_bg);
        mTitleView = (TextView) mBarView.findViewById(R.id.actionbar_title);
        // Only the title flag starts true, so leaving a mode shows the title unless
        // setDisplayTitleShow(false) was called; the other parts come back only after their own
        // setter has run.
        bSaveStateTitleVisible = true;

        mSelectionView = (RelativeLayout) mBarView.findViewById(R.id.actionbar_selection);
        mSelectionCount = (TextView) mBarView.findViewById(R.id.actionbar_selection_count);
        mSelectBtn = (ImageButton) mBarView.findViewById(R.id.actionbar_selection_check);
        mSelectionActionsView = (LinearLayout) mBarView.findViewById(R.id.actionbar_selection_actions);
        // -- Get sub-component view

        // -- Theme attributes
        mAttrActionBarSeparatorColor = new TypedValue();
        // With resolveRefs set to true, a theme reference is followed to its final value. If the
        // attribute is absent, the TypedValue stays unfilled.
        context.getTheme().resolveAttribute(R.attr.d4m_actionbar_separator_color,
                mAttrActionBarSeparatorColor, true);

        mAttrBottomBarSeparatorColor = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.d4m_bottombar_separator_color,
                mAttrBottomBarSeparatorColor, true);
        // -- Theme attributes
    }

    /**
     * Uses formatting, so text is a pattern: "%d selected" with 3 shows "3 selected".
     */
    public void setSelectItemsCount(String text, int itemsCount) {
        setSelectItemsCount(text, itemsCount, true);
    }

    /**
     * Restores every part from the saved flags; while the search field is open, the parts it hides
     * stay hidden and the home part shows, as setEditTextShow(true) leaves them. The progress bar
     * and back indicator are left as they are.
     */
    public void exitSelectionMode() {
        mModeSelectEnabled = false;
        // -- Show or hide visibility of sub-component
        mSelectionView.setVisibility(GONE);
        mHomeLayout.setVisibility(bSaveStateHomeActionVisible || bSaveStateEditTextVisible ? VISIBLE : GONE);
        mMenuLayout.setVisibility(bSaveStateMenuVisible && !bSaveStateEditTextVisible ? VISIBLE : GONE);
        mActionsView.setVisibility(bSaveStateActionsVisible && !bSaveStateEditTextVisible ? VISIBLE : GONE);
        mActionsDropDownView.setVisibility(bSaveStateActionDropDownVisible && !bSaveStateEditTextVisible ? VISIBLE : GONE);
        mActionsEditTextView.setVisibility(bSaveStateEditTextVisible ? VISIBLE : GONE);
        mTitleLayout.setVisibility(bSaveStateTitleVisible && !bSaveStateEditTextVisible ? VISIBLE : GONE);
    }

    /**
     * A count above zero enters selection mode and hides every other part; zero or a negative
     * count leaves it. Calling again with another positive count only updates the text. The saved
     * flags are not changed here, which is what lets exitSelectionMode restore the earlier layout.
     */
    public void setSelectItemsCount(String text, int itemsCount, boolean format) {
        // -- Show or hide visibility of sub-component

        if (itemsCount > 0) {
            mModeSelectEnabled = true;
            mSelectionView.setVisibility(VISIBLE);
            mHomeLayout.setVisibility(GONE);
            mMenuLayout.setVisibility(GONE);
            mActionsView.setVisibility(GONE);
            mActionsDropDownView.setVisibility(GONE);
            mActionsEditTextView.setVisibility(GONE);
            mTitleLayout.setVisibility(GONE);

            if (format) {
                // The count is the only format argument, e.g. "%d items" with 2 gives "2 items"; a
                // pattern with no placeholder ignores it.
                mSelectionCount.setText(String.format(text, itemsCount));
            } else {
                mSelectionCount.setText(text);
            }
        } else {
            exitSelectionMode();
        }
    }

    public boolean isSelectMode() {
        return mModeSelectEnabled;
    }

    /**
     * Set the home action item, with empty title.
     *
     * @param action the action to perform
     */
    public void setHomeAction(GenericAction action) {
        setHomeAction(action, null);
    }

    /**
     * Set the home action item, with title.
     *
     * @param action        the action to perform
     * @param title         the title of home action
     */
    public void setHomeAction(GenericAction action, String title) {
        // -- Set action
        if (action.getDrawable() != -1) {
            // A drawable id of -1 means no icon. The transparent resource replaces any icon left
            // by an earlier home action.
            mHomeTitle.setCompoundDrawablesWithIntrinsicBounds(action.getDrawable(), 0, 0, 0);
        } else {
            // Reset compound drawables
            mHomeTitle.setCompoundDrawablesWithIntrinsicBounds(android.R.color.transparent, 0, 0, 0);
        }
        // A null title, as passed by the one-argument overload, leaves the home text empty.
        mHomeTitle.setText(title);
        // Listener and tag go on the inner layout; onClick and doHomeAction both read the action
        // back from this tag.
        mHomeLayoutReal.setOnClickListener(this);
        mHomeLayoutReal.setTag(action);
        mHomeLayout.setVisibility(VISIBLE);
        bSaveStateHomeActionVisible = true;
    }

    public void hideHomeAction() {
        mHomeLayout.setVisibility(GONE);
        bSaveStateHomeActionVisible = false;
    }

    /**
     * Set the menu action item.
     *
     * @param action the action to perform
     */
    public void setMenuAction(GenericAction action) {
        // Like the home item, the button sends clicks to onClick, which finds the action through
        // the tag.
        mMenuBtn.setOnClickListener(this);
        mMenuBtn.setTag(action);
        // The drawable id is used as given; unlike the home and item actions, -1 is not checked
        // here.
        mMenuBtn.setImageResource(action.getDrawable());
        mMenuLayout.setVisibility(VISIBLE);
        bSaveStateMenuVisible = true;
    }

    /**
     * Visibility is left alone because this button sits inside the selection strip, which appears
     * only in selection mode.
     */
    public void setSelectAction(GenericAction action) {
        mSelectBtn.setOnClickListener(this);
        mSelectBtn.setTag(action);
    }

    public void hideMenuAction() {
        mMenuLayout.setVisibility(GONE);
        bSaveStateMenuVisible = false;
    }

    public void setDisplayHomeAsUpEnabled(boolean enabled) {
        bSaveStateBackIndicatorEnabled = enabled;
        // The flag is stored first so that setDisplayHomeShow can apply the same setting again
        // later.
        setBackIndicatorShow();
    }

    private void setBackIndicatorShow() {
        if (bSaveStateBackIndicatorEnabled) {
            mBackIndicatorIco.setVisibility(VISIBLE);
        } else {
            mBackIndicatorIco.setVisibility(GONE);
        }
    }

    /**
     * After changing the home part, the back indicator is re-applied from its stored flag.
     */
    public void setDisplayHomeShow(boolean show) {
        mHomeLayout.setVisibility(show ? VISIBLE : GONE);
        bSaveStateHomeActionVisible = show;
        setBackIndicatorShow();
    }

    public void setDisplayMenuShow(boolean show) {
        mMenuLayout.setVisibility(show ? VISIBLE : GONE);
        bSaveStateMenuVisible = show;
    }

    public void setDisplayActionsShow(boolean show) {
        mActionsView.setVisibility(show ? VISIBLE : GONE);
        bSaveStateActionsVisible = show;
    }

    /**
     * Reads what is on screen, not the flag: while the search field is open, a menu whose flag is
     * true still reports false.
     */
    public boolean isDisplayMenuShow() {
        return mMenuLayout.getVisibility() == VISIBLE;
    }

    public void setActionDropDownShow(boolean show) {
        mActionsDropDownView.setVisibility(show ? VISIBLE : GONE);
        bSaveStateActionDropDownVisible = show;
    }

    public boolean isDisplayActionDropDownShow() {
        return mActionsDropDownView.getVisibility() == VISIBLE;
    }

    /**
     * Opening the field hides the other parts, shows home and focuses the field. Closing it
     * restores the parts from the saved flags. This needs searchField, which is assigned only in
     * setOnTextChangeListener. Returns true only when closing with reset and clearContent reports
     * that it cleared something; otherwise false.
     */
    public boolean setEditTextShow(boolean show, boolean reset) {
        boolean haveReseted = false;
        if (show) {
            mSelectionView.setVisibility(GONE);
            mHomeLayout.setVisibility(VISIBLE);
            mMenuLayout.setVisibility(GONE);
            mActionsView.setVisibility(GONE);
            mActionsDropDownView.setVisibility(GONE);
            mActionsEditTextView.setVisibility(VISIBLE);
            mTitleLayout.setVisibility(GONE);
            searchField.requestFocus();
        } else {
            // Content is cleared before the parts are restored, and the result of clearContent
            // becomes this method's return value.
            if (reset) haveReseted = searchField.clearContent();

            mSelectionView.setVisibility(GONE);
            mHomeLayout.setVisibility(bSaveStateHomeActionVisible ? VISIBLE : GONE);
            mMenuLayout.setVisibility(bSaveStateMenuVisible ? VISIBLE : GONE);
            mActionsView.setVisibility(bSaveStateActionsVisible ? VISIBLE : GONE);
            mActionsDropDownView.setVisibility(bSaveStateActionDropDownVisible ? VISIBLE : GONE);
            mActionsEditTextView.setVisibility(GONE);
            mTitleLayout.setVisibility(bSaveStateTitleVisible ? VISIBLE : GONE);
        }

        // Set in both branches, because exitSelectionMode reads this flag to decide whether to
        // return to the search layout.
        bSaveStateEditTextVisible = show;
        return haveReseted;
    }

    public boolean isDisplayEditTextShow() {
        return mActionsEditTextView.getVisibility() == VISIBLE;
    }

    public void setDisplayTitleShow(boolean show) {
        mTitleLayout.setVisibility(show ? VISIBLE : GONE);
        bSaveStateTitleVisible = show;
    }

    public boolean isDisplayTitleShow() {
        return mTitleLayout.getVisibility() == VISIBLE;
    }

    public void setTitle(CharSequence ch) {
        mTitleView.setText(ch);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    /**
     * No saved flag covers the progress bar, so the modes never change it.
     */
    public void setProgressBarShow(boolean isShow) {
        mProgress.setVisibility(isShow ? VISIBLE : GONE);
    }

    public boolean isProgressBarShow() {
        return mProgress.getVisibility() == VISIBLE;
    }

    public void setOnTitleClickListener(OnClickListener listener) {
        mTitleView.setOnClickListener(listener);
    }

    /**
     * Only views whose tag is a GenericAction react. A drop-down action opens its list under the
     * clicked view. Any other action has its listener called with its own id and the clicked view.
     */
    @Override
    public void onClick(View v) {
        Object object = v.getTag();
        if (object != null && object instanceof GenericAction) {
                GenericAction action = (GenericAction) object;

            // Any Exception from the cast or from the listener is caught here, so a click never
            // throws out of this method.
            try {
                if (action instanceof ActionDropDown) {
                    ActionDropDown mDpAction = (ActionDropDown) object;
                    if (mDpAction.getDropDownList() != null) {
                        Rect mViewRectItem = new Rect();
                        // The rect is the clicked view's visible area in window coordinates. For
                        // example, left 100, bottom 80 and width 60 open the list at x 100, y 80
                        // with width 60.
                        v.getGlobalVisibleRect(mViewRectItem);
                        mDpAction.getDropDownList().showList(mViewRectItem.left, mViewRectItem.bottom, mViewRectItem.width());
                        }
                } else {
                        ((ActionInterface) action).performAction(action.getId(), v);

                    }

            } catch (Exception e) {
                }

            }
        }

    /**
     * Do home action if exists.
     * This method simulate the click on home action item.
     */
    public boolean doHomeAction() {
        // Reads the same tag that setHomeAction stored, so this runs the exact action a home click
        // would.
        Object object = mHomeLayoutReal.getTag();
        if (object != null && object instanceof GenericAction) {
            GenericAction action = (GenericAction) object;

            // Checks the flag rather than the on-screen visibility. After hideHomeAction or
            // setDisplayHomeShow(false) the result is false, even when a home action is set.
            if (bSaveStateHomeActionVisible) {
                try {
                    ((ActionInterface) action).performAction(action.getId(), mHomeLayout);
                    // True only when the listener returned without throwing; false when there is
                    // no action, the home part is flagged hidden, or the listener threw.
                    return true;
                } catch (Exception e) {
                }
            }

        }
        return false;
    }

    /**
     * Each action is appended, so the bar keeps the list's order after any actions already
     * present.
     */
    public void addActions(LinkedList<GenericAction> p_List) {
        for (int index = 0, count = p_List.size(); index < count; index++) {
            addAction(p_List.get(index));
        }
    }

    public void addSelectionAction(SelectionAction action, boolean showDivider) {
        int count = mSelectionActionsView.getChildCount();
        // Appends at the end of the selection strip; showDivider decides whether this item's
        // divider is shown.
        mSelectionActionsView.addView(inflateSelectionAction(action, showDivider), count);
    }

    public void setDisplaySelectionActionsShow(boolean show) {
        if (mSelectionActionsView != null) {
            mSelectionActionsView.setVisibility(show ? VISIBLE : GONE);
        }
    }

    public boolean isSelectionActionShow() {
        return (mSelectionActionsView != null && mSelectionActionsView.getVisibility() == VISIBLE);
    }

    /**
     * Changes the title stored in the action and shown on its button. Nothing happens unless a
     * view tagged with that action is somewhere in this bar.
     */
    public void setSelectionActionTitle(SelectionAction action, String title) {
        if (action != null) {
            // findViewWithTag matches tags with equals and searches the whole bar depth-first. It
            // therefore finds the item's root view, tagged in inflateSelectionAction, before the
            // inner button.
            View subView = findViewWithTag(action);
            if (subView != null) {
                action.setTitle(title);
                Button actionView = (Button) subView
                        .findViewById(R.id.actionbar_selection_action_item);
                actionView.setText(action.getTitle());
                subView.setTag(action);
            }
        }
    }

    public void addAction(GenericAction action) {
        // Using the current child count as the index appends the new item after the existing ones.
        int count = mActionsView.getChildCount();
        addAction(action, count);
    }

    public void addActionDropDown(GenericAction action) {
        int count = mActionsDropDownView.getChildCount();
        addActionDropDown(action, count);
    }

    public void addAction(GenericAction action, int index) {
        // The index must lie between 0 and the child count; addView throws
        // IndexOutOfBoundsException beyond that, and -1 appends.
        mActionsView.addView(inflateAction(action), index);
    }

    public void addActionDropDown(GenericAction action, int index) {
        mActionsDropDownView.addView(inflateActionDropDown(action), index);
    }

    public void removeAllActions() {
        mActionsView.removeAllViews();
    }

    public void removeActionAt(int index) {
        mActionsView.removeViewAt(index);
    }

    /**
     * Every icon-action child whose tag equals the action is removed, so duplicates all go.
     * Drop-down items are not touched.
     */
    public void removeAction(GenericAction action) {
        final int count = mActionsView.getChildCount();
        View subView = null;
        // From the last child down, so a removal does not shift the next child past the index.
        for (int i = count - 1; i >= 0; i--) {
            subView = mActionsView.getChildAt(i);
            if (subView != null) {
                Object tag = subView.getTag();
                if (tag instanceof GenericAction && tag.equals(action)) {
                    mActionsView.removeView(subView);
                }
            }
        }
    }

    public int getActionCount() {
        return mActionsView.getChildCount();
    }

    public void removeAllActionsDropDown() {
        mActionsDropDownView.removeAllViews();
    }

    public void removeActionDropDownAt(int index) {
        mActionsDropDownView.removeViewAt(index);
    }

    public void removeActionDropDown(GenericAction action) {
        final int count = mActionsDropDownView.getChildCount();
        View subView = null;
        // From the last child down, so a removal does not shift the next child past the index.
        for (int i = count - 1; i >= 0; i--) {
            subView = mActionsDropDownView.getChildAt(i);
            if (subView != null) {
                Object tag = subView.getTag();
                if (tag instanceof GenericAction && tag.equals(action)) {
                    mActionsDropDownView.removeView(subView);
                }
            }
        }
    }

    public boolean isActionDropDownExists(ActionDropDown dropAction) {
        // The search covers the whole bar, not only the drop-down container, and it matches by
        // equals.
        return findViewWithTag(dropAction) != null;
    }

    public int getActionDropDownCount() {
        return mActionsDropDownView.getChildCount();
    }

    /**
     * The action's title is changed only if a view tagged with it is found, then the row's title
     * view shows the new value.
     */
    public void setDropDownTitle(ActionDropDown action, String title) {
        if (action != null) {
            View subView = findViewWithTag(action);
            if (subView != null) {
                action.setDropDownTitle(title);
                TextView actionTitleView = (TextView) subView.findViewById(R.id.dropdown_item_title);
                actionTitleView.setText(action.getTitle());
                subView.setTag(action);
            }
        }
    }

    /**
     * The action's drawable is updated only when both the row and its icon view exist. A value of
     * -1 shows the empty drop placeholder, as in inflateActionDropDown.
     */
    public void setDropDownIco(ActionDropDown action, int drawableResId) {
        if (action != null) {
            View rowView = findViewWithTag(action);
            if (rowView != null) {
                ImageView actionIcoView = (ImageView) rowView.findViewById(R.id.dropdown_item_ico);
                if (actionIcoView != null) {
                    action.setDrawable(drawableResId);
                    if (drawableResId != -1) {
                        actionIcoView.setImageResource(drawableResId);
                    } else {
                        actionIcoView.setImageResource(R.drawable.ic_actionbar_drop_empty);
                    }
                    rowView.setTag(action);
                }
            }
        }
    }

    private View inflateAction(GenericAction action) {
        // Inflating with the container as parent but without attaching gives the item that
        // container's layout params; addAction then adds it at the chosen index.
        View view = mInflater.inflate(R.layout.actionbar_item, mActionsView, false);

        ImageButton labelView = (ImageButton) view
                .findViewById(R.id.actionbar_item);

        // With -1, the button keeps whatever image the item layout defines.
        if (action.getDrawable() != -1) {
        labelView.setImageResource(action.getDrawable());
        }

        view.setTag(action);
        view.setOnClickListener(ActionBar.this);
        return view;
    }

    private View inflateSelectionAction(SelectionAction action, boolean showDivider) {
        // The selection strip takes views from here, so this is the only inflate that uses a
        // parent other than the one the view is added to.
        View view = mInflater.inflate(R.layout.actionbar_selection_action_item, mActionsView, false);

        ImageView divider = (ImageView) view
                .findViewById(R.id.actionbar_selection_action_item_divider);

        Button labelView = (Button) view
                .findViewById(R.id.actionbar_selection_action_item);

        // A null or empty title leaves the button with the layout's own text.
        if (!TextUtils.isEmpty(action.getTitle())) {
            labelView.setText(action.getTitle());
        }

        if (divider != null) {
            divider.setVisibility(showDivider ? VISIBLE : GONE);
        }

        // The root tag lets setSelectionActionTitle find the row. The button gets both the tag and
        // the listener because it is the view that receives the click.
        view.setTag(action);
        labelView.setOnClickListener(ActionBar.this);
        labelView.setTag(action);
        return view;
    }

    private View inflateActionDropDown(GenericAction action) {
        // The cast requires an ActionDropDown; any other GenericAction makes it throw
        // ClassCastException.
        ActionDropDown mDpAction = (ActionDropDown) action;
        View view = mInflater.inflate(R.layout.actionbar_dropdown_item, mActionsDropDownView, false);

        // Action ico
        ImageView dropDownIco = (ImageView) view.findViewById(R.id.dropdown_item_ico);
        if (mDpAction.getDrawable() != -1) {
            dropDownIco.setImageResource(mDpAction.getDrawable());
        } else {
            dropDownIco.setImageResource(R.drawable.ic_actionbar_drop_empty);
        }

        // Action title
        TextView dropDownTitle = (TextView) view.findViewById(R.id.dropdown_item_title);
        dropDownTitle.setText(mDpAction.getTitle());

        // The tag lets onClick open this action's list and lets findViewWithTag find the row for
        // the title and icon setters.
        view.setTag(mDpAction);
        view.setOnClickListener(ActionBar.this);

        return view;
    }

    public void setOnTextChangeListener(OnTextChangeListener searchListener) {
        // searchField is assigned only here, so setEditTextShow and getSearchFieldContent depend
        // on this call having run first.
        searchField = (ResetableEditText) findViewById(R.id.actionbar_search_edittext);
        searchField.setOnTextChangeListener(searchListener);
    }


    public String getSearchFieldContent() {
        return searchField.getText();
    }
}
