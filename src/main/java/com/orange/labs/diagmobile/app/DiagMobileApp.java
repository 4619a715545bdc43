/*
 * Stores the process-wide Application object in a static field when onCreate runs. It opens the
 * default SharedPreferences once and hands out that same preferences object and one shared Editor.
 */
package com.orange.labs.diagmobile.app;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class DiagMobileApp extends Application {

    private static DiagMobileApp sInstance;

    private SharedPreferences mPref;
    private SharedPreferences.Editor mEditor;

    public static DiagMobileApp getInstance() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before initialization; getInstance returns null until this line has run.
        sInstance = this;
        sInstance.initializeInstance();

        onAppCreated();
    }

    private void initializeInstance() {
        mPref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mEditor = mPref.edit();
    }

    private void onAppCreated() {
    }

    public SharedPreferences getSharedPreferences() {
        return mPref;
    }

    public SharedPreferences.Editor getEditor() {
        return mEditor;
    }

}
