package com.orange.d4m.actionbar;

import android.view.View;

import com.orange.d4m.actionbar.BarInterface.ActionInterface;
import com.orange.d4m.actionbar.BarInterface.GenericAction;
import com.orange.d4m.actionbar.dropdown.DropDownList;

/****************************************************************************************
 * The Class ActionDropDown define an action drop down to do on action bar( Action item ).
 *
 */

public class ActionDropDown implements GenericAction, ActionInterface {
	
	/** Instance of Listener Interface. */
	private ActionInterface mListener = null;
	/** Id of action. */
	private int mId;
	/** Resource of drawable icon of action. */
	private int mDrawable;
	/** Title of action. */
	private String mTitle;
	/** Drop down list to show. */
	private DropDownList mDropList;
	
	/**
	 * Instantiates a new action.
	 * 
	 * @param listener the listener
	 * @param id the id
	 * @param drawableId the drawable id
	 */
	public ActionDropDown(ActionInterface listener, int id, int drawableId, String title,
			DropDownList p_DropDownList) {
		mListener = listener;
		mId = id;
		mDrawable = drawableId;
		mTitle = title;
		// The drop-down list may be null; a click on this action then does nothing.
		mDropList = p_DropDownList;
	}

	@Override
	public void performAction(int id, View view) throws Exception{
		// A null listener is allowed; the action then does nothing. Anything the listener throws
		// goes to the caller.
		if(mListener!=null) mListener.performAction(id, view);
	}
	
	@Override
	public int getId() { return mId; }

	@Override
	public int getDrawable() { return mDrawable; }

	public String getTitle() { return mTitle; }

	public DropDownList getDropDownList() {
		return mDropList;
	}

	public void setDropDownTitle(String p_Title) {
		// Changes only the stored title; ActionBar.setDropDownTitle also updates the row already
		// shown.
		mTitle = p_Title;
	}

	public void setDrawable(int p_Drawable) {
		// -1 means no icon, and the bar shows its empty placeholder.
		mDrawable = p_Drawable;
	}
}
