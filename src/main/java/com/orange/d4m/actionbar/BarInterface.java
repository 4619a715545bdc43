package com.orange.d4m.actionbar;

import android.view.View;

/****************************************************************************************
 * The Class BarInterface define all interface useful to create actionbar and action item.
 *
 */

public class BarInterface {
	
	/**
	 * The listener interface to receive action events on action bar item.
	 */
	public static interface ActionInterface {
		
		/**
		 * Perform action on action item.
		 * 
		 * @param id the id of action item
		 * @param view the view of action item
		 * @throws Exception 
		 */
		void performAction(int id, View view) throws Exception;
	}
	
	/**
	 * The interface GenericAction.
	 * Generic action have an id and drawable resource to create item on actionbar /bottombar.
	 */
	public static interface GenericAction {
		
		/**
		 * Gets the drawable id of action.
		 * 
		 * @return the drawable
		 */
		int getDrawable();
		
		/**
		 * Gets the id of action.
		 * 
		 * @return the id
		 */
		int getId();
	}

}
