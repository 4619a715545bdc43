package com.orange.labs.diagmobile.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.orange.labs.diagmobile.R;

import java.util.HashMap;
import java.util.Locale;

/**
 * Builds comScore tracking maps. Tracking requires both the global resource flag and the user's
 * stored choice.
 */
public class UtilsComScore {

    private static UtilsComScore instance = null;
    public static final String COMSCORE_NS_SITE_KEY = "ns_site";
    public static final String COMSCORE_NS_SITE_VALUE = "ofr-app-service-olpz";
    public static final String COMSCORE_ACTIVATION = "comScoreActivation";
    public static final String COMSCORE_PREFS = "comScorePreferences";
    public static final String TAG = "DGM_UtilsComScore";
    private boolean mComScoreGlobalActivated = false;
    private boolean mTrackingActivated = false;
    
    
    Context mContext;

    /**
     * static call for the singleton
     * 
     * @param context Context
     * @return the singleton instance
     */
    public static UtilsComScore getInstance(Context context) {
        // Only the first context is kept. Later calls ignore their context argument.
        if (instance == null) {
            instance = new UtilsComScore(context);
        }
        return instance;
    }
    
    /**
     * simply the constructor
     * 
     * @param context Context
     */
    private UtilsComScore(Context context) {
        mContext = context;
        // The global switch is read once, at construction. Changing the resource needs a new
        // process to take effect.
        mComScoreGlobalActivated = mContext.getString(R.string.comScore_activated).toLowerCase(Locale.ENGLISH).equals("true");
        mTrackingActivated = getActivation();
    }

    /**
     * reads the tracking activation from the preferences, with the configured default value
     * 
     * @return is the comScore tracking activated
     */
    public boolean getActivation() {
        // When the user has never chosen, the default comes from a string resource. Only "true",
        // in any letter case, counts as enabled.
        boolean defaultActivationValue = mContext.getString(R.string.comScore_activated_by_default).toLowerCase(Locale.ENGLISH).equals("true");
        // This is a separate file from the default shared preferences.
        SharedPreferences settings = mContext.getSharedPreferences(COMSCORE_PREFS, Context.MODE_PRIVATE);
        return settings.getBoolean(COMSCORE_ACTIVATION, defaultActivationValue);
    }

    /**
     * will be called mostly from the settings screen
     * 
     * @param value activation status
     */
    public void setActivation(boolean value) {
        // The cached flag is updated as well, so start, view and hidden follow the change without
        // reading the preferences again.
        mTrackingActivated = value;
        SharedPreferences settings = mContext.getSharedPreferences(COMSCORE_PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(COMSCORE_ACTIVATION, value);
        // we enforce here a blocking commit
        editor.commit();
    }

    /**
     * will be called anytime it is necessary to consider if a comScore event has to be started (e. g.
     * app launch)
     * 
     * @param labels list of labels of comScore
     */
    protected void start(String ... labels) {
        if (mTrackingActivated && mComScoreGlobalActivated) {
            HashMap<String, String> trackingMap = new HashMap<String, String>();
            trackingMap.put(COMSCORE_NS_SITE_KEY, COMSCORE_NS_SITE_VALUE);
            trackingMap.put("name", "start");
            trackingMap.put("ns_ap_ver", mContext.getResources().getString(R.string.app_versionName));
            trackingMap.put("country", "OFR");
            trackingMap.put("phase", "prod");
            
            trackingMap.put("or_manufacturer", Build.MANUFACTURER);
            trackingMap.put("or_model", Build.MODEL);

            // labels are given as key/value pairs
            for (int i = 0; i < labels.length - 1; i += 2) {
                trackingMap.put(labels[i], labels[i + 1]);
            }
        }
    }
    
    /**
     * will be called anytime it is necessary to warn comScore that a new page is being displayed 
     * 
     * @param pageName name of the page
     * @param labels list of labels of ComScore
     */
    public void view(String pageName, String ... labels) {
        if (mTrackingActivated && mComScoreGlobalActivated) {
            HashMap<String, String> trackingMap = new HashMap<String, String>();
            trackingMap.put("ns_site", "ofr-app-service-olpz");
            trackingMap.put("name", pageName);

            for (int i = 0; i < labels.length - 1; i += 2) {
                trackingMap.put(labels[i], labels[i + 1]);
            }
        }
    }
    
    
    /**
     * will be called anytime it is necessary to report to comScore that a hidden variable has changed
     * 
     * @param pageName name of the page
     * @param labels list of labels of ComScore
     */
    public void hidden(String pageName, String ... labels) {
        if (mTrackingActivated && mComScoreGlobalActivated) {
            HashMap<String, String> trackingMap = new HashMap<String, String>();
            trackingMap.put("ns_site", "ofr-app-service-olpz");
            trackingMap.put("name", pageName);

            for (int i = 0; i < labels.length - 1; i += 2) {
                trackingMap.put(labels[i], labels[i + 1]);
            }
        }
    }
    
}
