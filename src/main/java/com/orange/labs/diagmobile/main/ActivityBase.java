package com.orange.labs.diagmobile.main;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Base of the application's screens. It leaves the window decor alone in onCreate, so that the
 * screens may request their window features after super.onCreate.
 */
public abstract class ActivityBase extends SherlockActivity {
}
