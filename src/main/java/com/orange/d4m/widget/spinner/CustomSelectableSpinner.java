/*
 * Spinner subclass that changes only how it is styled: when no style is given, it falls back to
 * the d4m_custom_spinner theme attribute.
 */
package com.orange.d4m.widget.spinner;

import android.content.Context;
import android.util.AttributeSet;

import com.actionbarsherlock.internal.widget.SelectableSpinner;
import com.orange.d4m.widget.R;

public class CustomSelectableSpinner extends SelectableSpinner {

	public CustomSelectableSpinner(Context context, AttributeSet attrs) {
		// Layout inflation from XML calls this two-argument constructor, so inflated views get
		// this default.
		super(context, attrs, R.attr.d4m_custom_spinner);
	}

	public CustomSelectableSpinner(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

}
