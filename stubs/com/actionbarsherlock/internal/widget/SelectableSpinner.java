package com.actionbarsherlock.internal.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for an ActionBarSherlock internal class that ActionBarSherlock 4.4.0 does not ship:
 * the spinner base of the d4m CustomSelectableSpinner, here ActionBarSherlock's IcsSpinner.
 */
public class SelectableSpinner extends IcsSpinner {

    public SelectableSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
