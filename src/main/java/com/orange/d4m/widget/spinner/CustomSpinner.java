/*
 * IcsSpinner subclass whose two-argument constructor sets its default style to the
 * d4m_custom_spinner theme attribute.
 */
package com.orange.d4m.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.internal.widget.IcsSpinner;
import com.orange.d4m.widget.R;

public class CustomSpinner extends IcsSpinner {

	public CustomSpinner(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.d4m_custom_spinner);
	}

	/**
	 * An explicit defStyle replaces that attribute instead of being combined with it.
	 */
	public CustomSpinner(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

}
