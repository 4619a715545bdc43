/*
 * Bottom toolbar view holding two rows of image buttons, a normal group and a select group;
 * setSelectModeShow and setNormalModeShow switch which group is visible. The constructor inflates
 * the bar layout and finds both group containers, and every add, remove, count and enable method
 * then works on their children by index. Each button is inflated from an item layout, tagged with
 * its GenericAction and given this view as click listener, so onClick reads the tag back and runs
 * the action. Lookup and removal match buttons by equals on that tag.
 */
package com.orange.d4m.actionbar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.orange.d4m.actionbar.BarInterface.ActionInterface;
import com.orange.d4m.actionbar.BarInterface.GenericAction;

public class BottomBar extends RelativeLayout implements View.OnClickListener {
	private LayoutInflater mInflater;
	private RelativeLayout mBarView;
	private LinearLayout mActionsNormalView;
	private LinearLayout mActionsSelectView;

	public BottomBar(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The inflater is kept because inflateAction uses it for every button added later.
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Inflated without a parent, then added as this layout's child; both group ids must exist
		// in the bar layout, or the later calls that use the groups fail with a
		// NullPointerException.
		mBarView = (RelativeLayout) mInflater.inflate(R.layout.bottombar, null);
		addView(mBarView);
		mActionsNormalView = (LinearLayout) mBarView.findViewById(R.id.bottombar_actions_normal);
		mActionsSelectView  = (LinearLayout) mBarView.findViewById(R.id.bottombar_actions_select);
	}

	@Override
	public void onClick(View view) {
		Object tag= view.getTag();
		// The tag is the action set in inflateAction, and views with any other tag are ignored.
		// The action is cast to ActionInterface, as IntentAction implements both types; an
		// exception from the cast or from performAction is caught and dropped, so it does not
		// propagate out of the click.
		if (tag instanceof BarInterface.GenericAction) {
			BarInterface.GenericAction action = (BarInterface.GenericAction) tag;
			try {
				((ActionInterface) action).performAction(action.getId(), view);
			} catch (Exception e) {

			}
		}
	}

	public void setSelectModeShow()
	{
		mActionsNormalView.setVisibility(GONE);
		mActionsSelectView.setVisibility(VISIBLE);
	}

	public boolean isSelectModeShow()
	{
		// Only the select group is checked, so a bar where both groups are visible reports select
		// mode.
		return (mActionsSelectView.getVisibility()==VISIBLE);
	}

	public void setNormalModeShow()
	{
		mActionsNormalView.setVisibility(VISIBLE);
		mActionsSelectView.setVisibility(GONE);
	}

	/** add an action at the end of a group **/
	private void addAction(GenericAction action,LinearLayout v, int layoutRes) {
		// Appending uses the current child count as the index: with 3 buttons, the new one goes to
		// index 3.
		int index = v.getChildCount();
		addAction(action, index, v, layoutRes);
	}

	/** add an action to the normal group **/
	public void addActionNormal(GenericAction action) {
		addAction(action, mActionsNormalView, R.layout.bottombar_item_normal);
	}
	
	/** add an action to the select group **/
	public void addActionSelect(GenericAction action) {
		addAction(action, mActionsSelectView, R.layout.bottombar_item_select);
	}

	/* add an action at specific index */
	private void addAction(GenericAction action, int index, LinearLayout v, int layoutRes) {
		// The index must be between 0 and the child count, or ViewGroup.addView throws.
		v.addView(inflateAction(action, v, layoutRes), index);
	}

	/* add an action at specific index */
	public void addActionNormal(GenericAction action, int index) {
		addAction(action, index, mActionsNormalView, R.layout.bottombar_item_normal);
	}

	/* add an action at specific index */
	public void addActionSelect(GenericAction action, int index) {
		addAction(action, index, mActionsSelectView, R.layout.bottombar_item_select);
	}

	private void removeAllActions(LinearLayout v) {
		v.removeAllViews();
	}

	public void removeAllActionsNormal() {
		removeAllActions(mActionsNormalView);
	}

	public void removeAllActionsSelect() {
		removeAllActions(mActionsSelectView);
	}


	private void removeActionAt(int index, LinearLayout v) {
		// Unlike setEnableActionSelectAt, this does no bounds check before calling removeViewAt.
		v.removeViewAt(index);
	}

	public void removeActionNormalAt(int index) {
		removeActionAt(index, mActionsNormalView);
	}

	public void removeActionSelectAt(int index) {
		removeActionAt(index, mActionsSelectView);
	}

	public void setEnableActionSelectAt(int index, boolean enable) {
        // Cant be -1
		if (index != -1 && index<mActionsSelectView.getChildCount()) {
			mActionsSelectView.getChildAt(index).setEnabled(enable);
		}
	}

	public boolean isSelectActionExists(GenericAction action)
	{
		boolean ret = false;
		
		// Linear scan that returns on the first tag equal to the action; an empty group or no
		// match returns false.
		int childCount =  mActionsSelectView.getChildCount();

		for (int i=0; i < childCount; i++) {
			View view = mActionsSelectView.getChildAt(i);
			if (view != null) {
				Object tag = view.getTag();
				if (tag instanceof BarInterface.GenericAction
				) {
					if (tag.equals(action))
						return true; 
				}
			}
		}
		
		return ret;
	}
	
	private void removeAction(GenericAction action, LinearLayout ll){
		// The loop does not stop at a match, so every button whose tag equals the action is
		// removed.
		int childCount =  ll.getChildCount();

		// From the last child down, so a removal does not shift the next child past the index.
		for (int i=childCount-1; i>=0; i--){
			View view = ll.getChildAt(i);
			if (view !=null){
				Object tag= view.getTag();
				if (tag instanceof GenericAction){
					if (tag.equals(action))
						ll.removeView(view);
				}
			}
		}
	}
	
	public void removeActionNormal(GenericAction action) {
		removeAction(action, mActionsNormalView);
	}

	public void removeActionSelect(GenericAction action, LinearLayout ll) {
		removeAction(action, mActionsSelectView);
	}


	private int getActionCount(LinearLayout ll) {
		return ll.getChildCount();
	}

	public int getActionNormalCount() {
		return getActionCount(mActionsNormalView);
	}

	public int getActionSelectCount() {
		return getActionCount(mActionsSelectView);
	}

	private View inflateAction(GenericAction action, LinearLayout parent, int IdRes) {
		// Inflated against the group without attaching, so the item's layout params come from the
		// group, and addAction attaches it at the chosen index.
		View view = mInflater.inflate(IdRes, parent, false);

		// The item layout must contain an ImageButton with id bottombar_item; the layout params
		// below go on this inner button, not on the inflated root.
		ImageButton labelView = (ImageButton) view.findViewById(R.id.bottombar_item);
		labelView.setImageResource(action.getDrawable());
		labelView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		// MATCH_PARENT in both directions with weight 1, so buttons share the group's width
		// evenly.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT,1);
		labelView.setLayoutParams(lp);

		// The tag goes on the root view, which is the view onClick, isSelectActionExists and
		// removeAction read it from.
		view.setTag(action);
		view.setOnClickListener(this);

		return view;
	}

}
