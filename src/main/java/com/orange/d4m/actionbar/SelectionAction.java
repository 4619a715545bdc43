/*
 * Keeps a changeable text title beside the listener and id that Action holds, for an action drawn
 * as text.
 */
package com.orange.d4m.actionbar;

import com.orange.d4m.actionbar.BarInterface.ActionInterface;

/****************************************************************************************
 * The Class SelectionAction define a text action shown on the action bar in selection mode.
 *
 */

public class SelectionAction extends Action {

	/** Title of action. */
	private String mTitle;

	public SelectionAction(ActionInterface listener, int id, String title) {
		// Passes -1 in the drawable-resource slot that other Actions fill with an icon.
		super(listener, id, -1);
		mTitle = title;
	}

	public String getTitle() { return mTitle; }

	public void setTitle(String p_Title) {
		mTitle = p_Title;
	}
}
