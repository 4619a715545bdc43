package com.orange.d4m.actionbar;

import android.view.View;

import com.orange.d4m.actionbar.BarInterface.ActionInterface;
import com.orange.d4m.actionbar.BarInterface.GenericAction;

/****************************************************************************************
 * The Class Action define an action to do on action bar( Action item ).
 *
 */

public class Action implements GenericAction, ActionInterface {
	
	/** Instance of Listener Interface. */
	private ActionInterface mListener = null;
	/** Id of action. */
	private int mId;
	/** Resource of drawable icon of action. */
	private int mDrawable;
	
	
	/**
	 * Constructor of action.
	 * 
	 * @param listener the listener
	 * @param id the id
	 * @param drawableId the drawable id
	 */
	public Action(ActionInterface listener, int id, int drawableId) {
		// A null listener is allowed; performAction then does nothing.
		mListener = listener;
		mId = id;
		mDrawable = drawableId;
	}

	@Override
	public void performAction(int id, View view) throws Exception{
		// With no listener this returns quietly; anything the listener throws goes to the caller.
		if(mListener!=null) mListener.performAction(id, view);
	}
	
	@Override
	public int getId() { return mId; }

	@Override
	public int getDrawable() { return mDrawable; }

}
