/*
 * Action that starts a fixed Intent from the stored Context when its button is clicked, and gives
 * a fixed drawable for the button. A missing activity comes back from performAction as a plain
 * Exception, which BottomBar's onClick catches.
 */
package com.orange.d4m.actionbar;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orange.d4m.actionbar.BarInterface.ActionInterface;
import com.orange.d4m.actionbar.BarInterface.GenericAction;

public class IntentAction implements GenericAction, ActionInterface {
	
	private Context mContext;
	private Intent mIntent;
	private int mDrawable;
	
	public IntentAction(Context context, Intent intent, int resDrawable){
		this.mContext=context;
		this.mIntent=intent;
		this.mDrawable=resDrawable;
	}

	@Override
	public void performAction(int id, View view) throws Exception {
		try {
			// Only ActivityNotFoundException is converted; other runtime exceptions from
			// startActivity pass through unchanged.
			mContext.startActivity(mIntent);
		}catch (ActivityNotFoundException e){
			throw (new Exception("Activity not found"));
		}
	}

	@Override
	public int getId() {
		// No id associated with this action
		return 0;
	}

	@Override
	public int getDrawable() {
		return mDrawable;
	}

}
