/*
 * Static helpers that keep the survey library's settings in two private SharedPreferences files.
 * The default file holds survey, display and counter values, and a separate file maps journey
 * names to ids. Every store method opens the file, puts one value and commits before it returns.
 * Every retrieve method falls back to the caller's default when the read fails. The key constants
 * name the entries that other classes read and write through these helpers, while the last helpers
 * turn device details and stored entries into text and send debug output to the log.
 */
package com.orange.labs.mobilesurveys;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Map;

public class SurveysUtil {

	// toast feedback helper for debug
	public static boolean toastForDebug = false;
	/**
	 * Tag that debug uses for every log message.
	 */
	public static final String TAG = "MobileSurveys";
	
	
		//**** SHARED PREFERENCES KEYS
		public static final String LAST_RESPONDED_SURVEY_CAMPAIGN = "LAST_RESPONDED_SURVEY_CAMPAIGN";
		public static final String SHARED_PREFERENCES_NAME_DEFAULT = "libsurveys";
		/**
		 * Journey entries live in their own file, so getJourneyIds can list every key in it
		 * without picking up the values kept in the default file.
		 */
		public static final String SHARED_PREFERENCES_NAME_JOURNEYS = "libsurvey_journey_markers";
		public static final String TIME_FIRST_USED = "TIME_FIRST_USED";
		public static final String DISPLAY_MODE = "DISPLAY_MODE";

		public static final String SHOW_IN_BROWSER = "SHOW_IN_BROWSER";
		public static final String WEB_VIEW_URL = "WEB_VIEW_URL";

		public static final String HOME_BUTTON_YES = "HOME_BUTTON_YES";
		public static final String HOME_BUTTON_NO = "HOME_BUTTON_NO";
		public static final String HOME_BUTTON_LATER = "HOME_BUTTON_LATER";

		public static final String SURVEY_CAMPAIGN = "SURVEY_CAMPAIGN";
		public static final String SURVEY_URL = "SURVEY_URL";
		public static final String NOTIFICATION_TITLE = "NOTIFICATION_TITLE";
		public static final String NOTIFICATION_DESCRIPTION = "NOTIFICATION_DESCRIPTION";
		public static final String NOTIFICATION_ICON = "NOTIFICATION_ICON";

		public static final String NUM_SOLICITATIONS = "NUM_SOLICITATIONS"; // number of times the user has been presented with a solicitations
		public static final String NUM_APP_USED = "NUM_APP_USED"; // number of times that this app been used
		
		public static final String MIN_TIME_BEFORE_NEXT_SERVER_REQUEST = "MIN_TIME_BEFORE_NEXT_SERVER_REQUEST";
		
		/**
		 * Writes only into the journeys file and replaces any id already stored under the same
		 * journey name; commit writes synchronously before returning.
		 */
		public static void storeJourneyId(Context context, String journey, String id) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_JOURNEYS, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(journey, id);
			editor.commit();
		}	
		
		
		/**
		 * Returns defaultValue when the journey is absent, and also when its entry is not a
		 * String: getString then throws ClassCastException, which is caught and reported through
		 * debug.
		 */
		public static String retrieveJourneyId(Context context, String journey, String defaultValue) {
			String val = defaultValue;

			try {
				SharedPreferences settings = context.getSharedPreferences(
						SHARED_PREFERENCES_NAME_JOURNEYS, Context.MODE_PRIVATE);
				val = settings.getString(journey, defaultValue);
			} catch (Exception e) {
				debug(context, "Exception while retrieving " + journey
						+ " as String. Was it stored with the right type ?");
			}

			return val;
		}
		
		/**
		 * Every key in the journeys file becomes one element, in no defined order; an empty file
		 * gives an empty list.
		 */
		public static ArrayList<String> getJourneyIds(Context context) {
			SharedPreferences settings = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_JOURNEYS, Context.MODE_PRIVATE);
			return  new ArrayList<String>(settings.getAll().keySet());
		}

	
		public static void clearJourneyIds(Context context) {
			SharedPreferences settings = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_JOURNEYS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}

		
		/**
		 * The four store overloads differ only in the typed put they call, so a key written with
		 * one type must be read back with the matching retrieve method.
		 */
		public static void store(Context context, String key, String val) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putString(key, val);
			editor.commit();
		}

		
		public static void store(Context context, String key, Boolean val) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putBoolean(key, val);
			editor.commit();
		}

		
		public static void store(Context context, String key, int val) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putInt(key, val);
			editor.commit();
		}

		
		public static void store(Context context, String key, long val) {
			SharedPreferences sharedPreferences = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharedPreferences.edit();
			editor.putLong(key, val);
			editor.commit();
		}

		
		
		public static String retrieveString(Context context, String key, String defaultValue) {
			String val = defaultValue;

			try {
				SharedPreferences settings = context.getSharedPreferences(
						SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);
				val = settings.getString(key, defaultValue);
			} catch (Exception e) {
				debug(context, "Exception while retrieving " + key
						+ " as String. Was it stored with the right type ?");
			}

			return val;
		}

		
		/**
		 * Same fallback as retrieveString: a missing key, or one stored with another type, yields
		 * defValue.
		 */
		public static int retrieveInt(Context context, String key, int defValue) {
			int val = defValue;
			try {
				SharedPreferences settings = context.getSharedPreferences(
						SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);
				val = settings.getInt(key, defValue);
			} catch (Exception e) {
				debug(context, "Exception while retrieving " + key
						+ " as int. Was it stored with the right type ?");
			}
			return val;
		}

		
		public static long retrieveLong(Context context, String key, long defValue) {
			long val = defValue;
			try {
				SharedPreferences settings = context.getSharedPreferences(
						SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);
				val = settings.getLong(key, defValue);
			} catch (Exception e) {
				debug(context, "Exception while retrieving " + key
						+ " as long. Was it stored with the right type ?");
			}
			return val;
		}

		
		public static boolean retrieveBoolean(Context context, String key, boolean defValue) {
			boolean val = defValue;
			try {
				SharedPreferences settings = context.getSharedPreferences(
						SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);
				val = settings.getBoolean(key, defValue);
			} catch (Exception e) {
				debug(context, "Exception while retrieving " + key
						+ " as boolean. Was it stored with the right type ?");
			}
			return val;
		}

		
		/**
		 * Read then write on the default file: a missing key counts as 0, so the first call stores
		 * 1; if the key holds a non-int, retrieveInt returns 0 and the entry is replaced by the
		 * int 1.
		 */
		public static void increment(Context context, String key) {
			store(context, key, retrieveInt(context, key, 0) + 1);
		}

		
		/**
		 * Mirror of increment with no lower bound, so a missing key becomes -1.
		 */
		public static void decrement(Context context, String key) {
			store(context, key, retrieveInt(context, key, 0) - 1);
		}

		
		/**
		 * Checks only the default file, never the journeys file.
		 */
		public static boolean hasKey(Context context, String keyword) {
			SharedPreferences settings = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);
			return settings.contains(keyword);
		}

		
		/**
		 * Empties only the default file; journey ids survive, and clearAllStored clears both.
		 */
		public static void clear(Context context) {
			SharedPreferences settings = context.getSharedPreferences(
					SHARED_PREFERENCES_NAME_DEFAULT, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = settings.edit();
			editor.clear();
			editor.commit();
		}

		
		/**
		 * Returns the longer screen side divided by density, so the result is the same in portrait
		 * and landscape; for example 1080x1920 pixels at density 3.0 gives 1920 / 3.0 = 640, and
		 * the int cast drops any fraction.
		 */
		public static int deviceWidthInDIP(Activity activity) {
			@SuppressWarnings("deprecation")
			Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			DisplayMetrics metrics = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);


			float w;
			@SuppressWarnings("deprecation")
			int width=display.getWidth();
			@SuppressWarnings("deprecation")
			int height=display.getHeight();
			w = (Math.max(width, height) / metrics.density);

			return (int)w;
		}


		
		
		/**
		 * Builds a list of label:value strings and returns the list's toString form, which wraps
		 * the entries in square brackets and separates them with a comma and a space.
		 */
		public static String getSystemInfo(Activity context) {
			ArrayList<String> sysInfo = new ArrayList<String>();
			sysInfo.add("surveyLibVersion:" + SurveysInfoAPI.LIB_VERSION);
			
			// Stays -1 if the package lookup throws, since the exception is swallowed.
			int appVCode = -1;
			try {appVCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			} catch (Exception e) {}
			
			sysInfo.add("appVersionCode:"+appVCode);
			
			// Stays "unknown" if the package lookup throws.
			String versionNameFromManifest="unknown";
			try {versionNameFromManifest = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {}
			
			sysInfo.add("appVersionName:"+versionNameFromManifest);
			
			sysInfo.add("androidSdkInt:"+ android.os.Build.VERSION.SDK_INT);
			
			sysInfo.add("manufacturer:"+ android.os.Build.MANUFACTURER);
			
			// The operator entry falls back to "unknown" when no telephony service is returned.
			TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			sysInfo.add("operator:"+((telephonyManager == null) ? "unknown" : telephonyManager.getNetworkOperatorName()));
		
			sysInfo.add("model:"+ android.os.Build.MODEL);

			@SuppressWarnings("deprecation")
			Display display = context.getWindow().getWindowManager().getDefaultDisplay(); 
			// Raw pixel size in the current orientation, unlike deviceWidthInDIP, which gives the
			// same value in either orientation.
			sysInfo.add("screen:"+display.getWidth()+"x"+display.getHeight());		

			sysInfo.add("deviceWidthInDIP:"+deviceWidthInDIP(context));
			
			return sysInfo.toString();
		}

		
		/**
		 * Reads the journeys file when getJourneysInfo is true and the default file otherwise,
		 * returning all of its entries.
		 */
		public static Map<String, ?> getAll(Context context, boolean getJourneysInfo){
			String SPName;
			if (getJourneysInfo){
				SPName = SHARED_PREFERENCES_NAME_JOURNEYS;
			}else {
				SPName = SHARED_PREFERENCES_NAME_DEFAULT;
			}
			SharedPreferences settings = context.getSharedPreferences(SPName, Context.MODE_PRIVATE);
			return settings.getAll();
		}
		
		/**
		 * Default-file entries come first, then journey entries, one "key : value" line each; the
		 * result is an empty string when both files are empty.
		 */
		public static String getAllStored(Context context) {
			String res="";
			// Collect all stored SharedPreferences entries as text
			Map<String,?> items = getAll(context, false);
	        for(String key : items.keySet()){
	        	res += key + " : " +  items.get(key) + "\n";
	        }
	        items = getAll(context, true);
	        for(String key : items.keySet()){
	        	res += key + " : " +  items.get(key) + "\n";
	        }
			return res;
		}
		
		/**
		 * Clears the journeys file first, then the default file.
		 */
		public static void clearAllStored(Context context) {
			clearJourneyIds(context);
			clear(context);
		}

		/**
		 * Always logs at debug level; the long toast appears only while toastForDebug is true, so
		 * context must be able to show a toast in that case.
		 */
		public static void debug(Context context, String message) {
			if (toastForDebug) {
				Toast.makeText(context, message, Toast.LENGTH_LONG).show();
			}
			Log.d(TAG, message);
		}

}
