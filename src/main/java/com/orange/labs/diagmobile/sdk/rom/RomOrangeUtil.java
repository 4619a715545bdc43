/*
 * Sends this device's ROM build details to a ROM web service and asks that service whether a newer
 * ROM exists for the device. Each request is an HTTP form POST run in an AsyncTask, which is
 * started from the main looper through a Handler. Each outcome goes to a RomOrangeApi.RomCallback,
 * and failures are also sent through BroadcastReceiverUtil. The Sync variants wrap the same tasks
 * in a SyncRomCallback and block until the callback fires. Default shared preferences remember the
 * fingerprint and build properties last posted, and a lazily cached static flag, cleared after
 * each successful post, says whether a new post is due.
 */
package com.orange.labs.diagmobile.sdk.rom;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orange.labs.diagmobile.sdk.rom.utils.BroadcastReceiverUtil;
import com.orange.labs.diagmobile.sdk.rom.utils.HttpUtil;
import com.orange.labs.diagmobile.sdk.rom.utils.RomLog;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper with only static members; the methods that touch the device, preferences or server take
 * the caller's Context.
 */
class RomOrangeUtil {
    static final String TAG = "DGM_SDK_" + RomOrangeUtil.class.getSimpleName();
    /**
     * Connect and read timeouts in milliseconds, 5 seconds each, applied to both tasks'
     * HttpURLConnection; a server that does not connect or answer within them surfaces as an
     * IOException and a request_exception error.
     */
    private final static int TIMEOUT_CONNECTION = 5000;
    private final static int TIMEOUT_SOCKET = 5000;

    /**
     * Cached result of isPostRomInfoNecessary: null means not yet computed, so the next
     * getIsPostRomInfoNecessary call reads the preferences; a successful post sets it back to
     * null.
     */
    static Boolean mIsPostRomInfoNecessary = null;

    /**
     * Form field names for both requests, plus the response field names read by
     * getRomOrangeFromJson. BUILD_PROP_INFO drives both the property values sent in
     * build_prop_info and the already-posted check, so adding a name makes isPostRomInfoNecessary
     * return true until a post that includes it succeeds.
     */
    static class Constants {
		// sync keys sent to the Orange ROM webservice
        private static final String KEY_DEVICE_IMEI = "IMEI";
        private static final String KEY_ROM_VERSION_RELEASE = "Build_VERSION_RELEASE";
        private static final String KEY_ROM_VERSION_INCREMENTAL = "Build_VERSION_INCREMENTAL";
        private static final String KEY_ROM_VERSION_SDK = "Build_VERSION_SDK";
        private static final String KEY_ROM_VERSION_SDK_INT = "Build_VERSION_SDK_INT";
        private static final String KEY_ROM_VERSION_CODENAME = "Build_VERSION_CODENAME";
        private static final String KEY_ROM_BOARD = "Build_BOARD";
        private static final String KEY_ROM_BOOTLOADER = "Build_BOOTLOADER";
        private static final String KEY_ROM_BRAND = "Build_BRAND";
        private static final String KEY_ROM_DEVICE = "Build_DEVICE";
        private static final String KEY_ROM_DISPLAY = "Build_DISPLAY";
        private static final String KEY_ROM_FINGERPRINT = "Build_FINGERPRINT";
        private static final String KEY_ROM_HARDWARE = "Build_HARDWARE";
        private static final String KEY_ROM_HOST = "Build_HOST";
        private static final String KEY_ROM_MANUFACTURER = "Build_MANUFACTURER";
        private static final String KEY_ROM_MODEL = "Build_MODEL";
        private static final String KEY_ROM_PRODUCT = "Build_PRODUCT";
        private static final String KEY_ROM_RADIO = "Build_RADIO";
        private static final String KEY_ROM_SERIAL = "Build_SERIAL";
        private static final String KEY_ROM_TAGS = "Build_TAGS";
        private static final String KEY_ROM_TIME = "Build_TIME";
        private static final String KEY_ROM_TYPE = "Build_TYPE";
        private static final String KEY_ROM_UNKNOWN = "Build_UNKNOWN";
        private static final String KEY_ROM_USER = "Build_USER";
        private static final String KEY_ROM_OS_VERSION = "os_version";
        private static final String KEY_ROM_OS_ARCH = "os_arch";
        private static final String KEY_ROM_RADIO_VERSION = "Build_getRadioVersion";

        private static final String KEY_ROM_PROPERTIES = "build_prop_info";
        private static final String KEY_MD5_CODE = "Build_DIAG";

        // key read from the Orange ROM webservice response
        private static final String KEY_ROM_VALID_STATE = "valid";

		// List of Build properties we need to keep track of
		private static final ArrayList<String> BUILD_PROP_INFO = new ArrayList(Arrays.asList(
				"ro.def.software.version",
				"ro.build.description",
				"ro.lge.swversion_short",
				"ro.build.baseband_version",
				"ro.product.version"
		));
    }

    /**
     * Returns the telephony device id, falling back to the Settings.Secure ANDROID_ID; the result
     * is sent as the IMEI field and is also part of the MD5 input.
     */
    private static String getDeviceImei(Context pContext){
        TelephonyManager tm = (TelephonyManager) pContext.getSystemService(Context.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        // An empty id counts as missing too, so the ANDROID_ID fallback is used whenever telephony
        // yields nothing usable.
        if (imei == null || imei.length() == 0){
            imei = Settings.Secure.getString(pContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        return imei;
    }

	/**
	 * Runs the getprop shell command for ro.product.brand1 and returns the first line it prints,
	 * or null when the command prints nothing or any Throwable is raised.
	 */
	protected static String getProductBrand1(Context pContext){
		String brand1 = null;
		Process p = null;
		try {
			final String cmd = "getprop ro.product.brand1";
			p = Runtime.getRuntime().exec(cmd);
			BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
			// readLine returns null if the process closes its output without printing a line, and
			// that null is what the method returns.
			brand1 = in.readLine();
		} catch (Throwable t) {
			RomLog.e(TAG, "getProductBrand1() : getting brand1 exception = " + t);
		} finally {
			// Ends the child process and closes its streams, the reader's included.
			if (p != null)
				p.destroy();
		}
		return brand1;
	}

	/**
	 * Scans every installed application and returns true at the first one that carries FLAG_SYSTEM
	 * and whose package name, lower-cased, starts with com.orange.; user-installed apps with that
	 * prefix do not count.
	 */
	protected static boolean systemOrangePackageFound(Context pContext){
         boolean result = false;

        final PackageManager pm = pContext.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo applicationInfo : packages) {
            if (isSystemPackage(applicationInfo)){
                // Locale.ENGLISH keeps the lower-casing independent of the device language, so a
                // name such as COM.ORANGE.X still matches.
                if (applicationInfo.packageName.toLowerCase(Locale.ENGLISH).startsWith("com.orange.")){
                    RomLog.d(TAG, "* case 3 : Orange app found = " + applicationInfo.sourceDir + ", " + applicationInfo.packageName);
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * FLAG_SYSTEM is one bit in the flags mask, so the test isolates that bit instead of comparing
     * the whole value.
     */
    private static boolean isSystemPackage(ApplicationInfo pApplicationInfo) {
        return ((pApplicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0);
    }

    /**
     * Computes the answer once and then returns the cached Boolean until it is reset. For example,
     * after a successful post resetIsPostRomInfoNecessary clears the cache, so the next call
     * re-reads the values just stored.
     */
    protected static boolean getIsPostRomInfoNecessary(final Context pContext) {
        if (mIsPostRomInfoNecessary == null) {
            mIsPostRomInfoNecessary = isPostRomInfoNecessary(pContext);
        }
        return mIsPostRomInfoNecessary;
    }

	/**
	 * Decides whether the stored record of the last successful post no longer matches this device.
	 * It returns true when any name in BUILD_PROP_INFO is missing from the stored property array,
	 * or when the stored fingerprint is absent or differs from Build.FINGERPRINT. Only property
	 * names are compared, so a changed property value alone does not trigger a post.
	 */
	private static boolean isPostRomInfoNecessary(Context pContext){
        RomLog.i(TAG, "isPostRomInfoNecessary(...)");

		/////////////////////////////////
		//ROM build properties
		boolean isRomPropertiesAlreadyPosted = true;

		try {
			// A null array means the stored string could not be parsed, while nothing stored gives
			// an empty array; both end as not posted because the loop below finds the first name
			// missing.
			JSONArray buildPropsJsArray = getPostedBuildPropertiesInfo(pContext);
			ArrayList<String> postedProps = new ArrayList<String>();
			if (buildPropsJsArray != null) {
				for (int i = 0; i < buildPropsJsArray.length(); i++) {
					JSONObject jsObj = buildPropsJsArray.getJSONObject(i);
					String propName = jsObj.getString("name");
					postedProps.add(propName);
				}
			} else
				isRomPropertiesAlreadyPosted = false;
			// Each required name must be present, and the loop stops at the first absent one.
			// Example: if the stored names are only the first four entries, ro.product.version is
			// missing and the flag ends false.
			for (String buildProp : Constants.BUILD_PROP_INFO) {
				if (postedProps.contains(buildProp)) {
					// this property has already been posted
					isRomPropertiesAlreadyPosted = true;
				} else {
					isRomPropertiesAlreadyPosted = false;
					break;
				}
			}
		} catch (JSONException e) {
			// A stored entry that is not an object or has no name field lands here and is treated
			// as not posted, so a post is requested.
			isRomPropertiesAlreadyPosted = false;
			RomLog.e(TAG,"isPostRomInfoNecessary(...) : An error occurred while checking build prop info");
		}

		/////////////////////////////////
		//ROM Fingerprint
		String alreadySavedFingerprint = getPostedBuildFingerprintInfo(pContext);
		boolean isFingerprintPosted = false;
		// A null stored fingerprint means no successful post has been recorded on this install.
		if ((alreadySavedFingerprint == null) || !alreadySavedFingerprint.equals(Build.FINGERPRINT))
			isFingerprintPosted = false;
		else
			isFingerprintPosted = true;

		RomLog.d(TAG, "* ROM FINGERPRINT posted ? " + isFingerprintPosted + ", ROM properties posted ? " + isRomPropertiesAlreadyPosted);
		// Either check failing is enough: a system update changes Build.FINGERPRINT, so the stored
		// value no longer matches and a post is due even if all properties were recorded.
		if (!isRomPropertiesAlreadyPosted || !isFingerprintPosted)
			return true;
		else
			return false;
	}

	/**
	 * Clears only the in-memory cache; the stored fingerprint and properties stay as they are.
	 */
	private static void resetIsPostRomInfoNecessary(){
        mIsPostRomInfoNecessary = null;
    }

    /////////////////////////////////////////////////////////////////////////
	/* Asynchronously posting current ROM info */
    /////////////////////////////////////////////////////////////////////////
	protected static void postRomOrangeInfoAsync(final Context pContext, final RomOrangeApi.RomCallback pCallback) {
        final Context context = pContext;
        final RomOrangeApi.RomCallback callback = pCallback;

        // The task is created and executed from a Runnable on the main looper because AsyncTask is
        // meant to be started from the main thread. The method returns at once, and the callback
        // later receives the outcome from the task's background thread.
        Handler handler = new Handler(pContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                new TaskPostRomOrangeInfoAsync(context, callback).execute();
            }
        });
    }

    /**
     * Synchronously updates current ROM info
     * Synchronous version of {@link #postRomOrangeInfoAsync(Context, RomOrangeApi.RomCallback)}
     */
	protected static RomOrangeResultVO postRomOrangeInfoSync(Context pContext) {
        RomLog.i(TAG, "postRomOrangeInfoSync(...)");
        // Label for log lines, taken from a frame of the current thread's stack trace; it only
        // names log messages.
        String testName = Thread.currentThread().getStackTrace()[2].getMethodName() + "(...)";

        // The overrides turn the callback outcome into a result object: success carries the posted
        // marker VO with message rom_orange_posted, and an error carries the error string with a
        // null VO.
        SyncRomCallback postInfoSyncCallback = new SyncRomCallback(testName) {
            @Override
            protected void onSyncTestFinished(RomOrangeVO result) {
                RomOrangeResultVO postResult = new RomOrangeResultVO(true, "rom_orange_posted", result);
                setResult(postResult);
            }

            @Override
            protected void onSyncTestError(String pError) {
                RomOrangeResultVO postResult = new RomOrangeResultVO(false, pError, null);
                setResult(postResult);
            }
        };

        // The calling thread must not be the main thread: the Runnable that starts the task runs
        // on the main looper, and getResult below blocks the caller until the task reports.
        postRomOrangeInfoAsync(pContext, postInfoSyncCallback);

        return postInfoSyncCallback.getResult();
    }

    /**
     * Gets current build properties in prop and values
     * The list needs to be adapted to manufacturers
     *
     * @param pContext
     */
    protected static JSONArray getCurrentBuildProperties(Context pContext)
    {
        RomLog.i(TAG, "getCurrentBuildProperties()");

        // Builds one object per entry in BUILD_PROP_INFO, in list order, each holding name and
        // value. When getprop fails the value is null, and org.json's put with a null value
        // removes the key, so that entry carries only its name.
        JSONArray buildPropInfo = null;
        buildPropInfo = new JSONArray();
        JSONObject jsObj;
        try {
            for (String propInfo : Constants.BUILD_PROP_INFO)
            {
                jsObj = new JSONObject();
                jsObj.put("name", propInfo);
                jsObj.put("value", getBuildInfoProperty(pContext, propInfo));
                buildPropInfo.put(jsObj);
            }
        } catch (JSONException e) {
            // On a JSON error the array built so far is returned, which may hold fewer entries
            // than the list.
            RomLog.e(TAG, "getCurrentBuildProperties() : An error occurred while creating JSONArray of build property value = " + e);
        }
        return buildPropInfo;
    }
    /**
     * Runs getprop for the given property name and returns its first output line, or null when
     * there is no output or any Throwable occurs; the name is appended to the command string
     * unquoted.
     */
    private static String getBuildInfoProperty(Context pContext, String pInfo){
        String buildPropertyValue = null;
        Process p = null;
        try {
            final String cmd = "getprop " + pInfo;
            p = Runtime.getRuntime().exec(cmd);
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            buildPropertyValue = in.readLine();
        } catch (Throwable t) {
            RomLog.e(TAG, "getBuildInfoProperty(...) : Exception getting build_property [" + pInfo + "] = " + t);
        } finally {
            // Ends the child process and closes its streams, the reader's included.
            if (p != null)
                p.destroy();
        }
        return buildPropertyValue;
    }

    /////////////////////////////////////////////////////////////////////////////
	/* Asynchronously getting latest ROM version */
    /////////////////////////////////////////////////////////////////////////////
	protected static void getRomOrangeNewVersionAsync(final Context pContext, final RomOrangeApi.RomCallback pCallback) {
        // Uses the same main-looper start as postRomOrangeInfoAsync, here for the task that asks
        // the server for a newer ROM.
        Handler handler = new Handler(pContext.getMainLooper());

        final Context context = pContext;
        final RomOrangeApi.RomCallback callback = pCallback;

        handler.post(new Runnable() {
            public void run() {
                new TaskGetRomOrangeNewVersionAsync(context, callback).execute();
            }
        });
    }

    /**
     * Maps the server's JSON object to a RomOrangeVO, and any missing or unconvertible field
     * raises a JSONException that the caller reports as json_error_exception. Time is read as a
     * long so it can be compared with Build.TIME. valid is true only when the field's string form
     * is exactly 1, so a JSON true gives false.
     */
    private static RomOrangeVO getRomOrangeFromJson(JSONObject pJsObj) throws JSONException {
        RomOrangeVO rom = null;

        try {
            String manufacturer = pJsObj.getString(Constants.KEY_ROM_MANUFACTURER);
            String model = pJsObj.getString(Constants.KEY_ROM_MODEL);
            String fingerprint = pJsObj.getString(Constants.KEY_ROM_FINGERPRINT);
            String version_incremental = pJsObj.getString(Constants.KEY_ROM_VERSION_INCREMENTAL);
            long time = pJsObj.getLong(Constants.KEY_ROM_TIME);

            String version_sdk_int = pJsObj.getString(Constants.KEY_ROM_VERSION_SDK_INT);
            String version_release = pJsObj.getString(Constants.KEY_ROM_VERSION_RELEASE);

            boolean valid = pJsObj.getString(Constants.KEY_ROM_VALID_STATE).equals("1");

            rom = new RomOrangeVO(manufacturer, model, fingerprint, version_incremental, time, version_sdk_int, version_release, valid);

        } catch (JSONException ex) {
            throw ex;
        }

        return rom;
    }

	/**
     * Synchronously gets latest ROM version
     * Synchronous version of {@link #getRomOrangeNewVersionAsync(Context, RomOrangeApi.RomCallback)}
     */
	protected static RomOrangeResultVO getRomOrangeNewVersionSync(Context pContext) {
        RomLog.i(TAG, "getRomOrangeNewVersionSync(...)");
        String testName = Thread.currentThread().getStackTrace()[2].getMethodName() + "(...)";

        // Both outcomes of the query count as success: a non-null VO gives new_rom_found, and a
        // null VO, meaning nothing newer or an empty body, gives no_new_rom_found. Only errors
        // produce a false result.
        SyncRomCallback getInfoSyncCallback = new SyncRomCallback(testName) {
            @Override
            protected void onSyncTestFinished(RomOrangeVO result) {
                if (result != null) {
                    RomOrangeResultVO requestResult = new RomOrangeResultVO(true, "new_rom_found", result);
                    setResult(requestResult);
                } else {
                    RomOrangeResultVO requestResult = new RomOrangeResultVO(true, "no_new_rom_found", null);
                    setResult(requestResult);
                }
            }

            @Override
            protected void onSyncTestError(String pError) {
                RomOrangeResultVO requestResult = new RomOrangeResultVO(false, pError, null);
                setResult(requestResult);
            }
        };

        // As with the post, the caller blocks in getResult, so this must run off the main thread.
        RomOrangeUtil.getRomOrangeNewVersionAsync(pContext, getInfoSyncCallback);
        return getInfoSyncCallback.getResult();
    }

    /**
     * Records the current Build.FINGERPRINT as posted, and is called only after the server answers
     * 200. commit writes synchronously, so a recomputation of isPostRomInfoNecessary right
     * afterwards sees the new value.
     */
    private static void setPostedBuildFingerprintInfo(Context pContext){
        RomLog.i(TAG, "setPostedBuildFingerprintInfo(...)");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(pContext.getString(R.string.dgm_sdk_key_posted_build_fingerprint), Build.FINGERPRINT);
        editor.commit();
        RomLog.d(TAG, "* just posted FINGERPRINT : " + getPostedBuildFingerprintInfo(pContext));
    }
    /**
     * Returns null when nothing has been recorded yet, which isPostRomInfoNecessary treats as not
     * posted.
     */
    protected static String getPostedBuildFingerprintInfo(Context pContext){
        RomLog.i(TAG, "getPostedBuildFingerprintInfo(...)");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        return sharedPref.getString(pContext.getString(R.string.dgm_sdk_key_posted_build_fingerprint), null);
    }
    /**
     * Stores the exact array that was sent, serialised as a JSON string, under its own preference
     * key.
     */
    private static void setPostedBuildPropertiesInfo(Context pContext, JSONArray pPostedValues){
        RomLog.i(TAG, "setPostedBuildPropertiesInfo(...)");

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(pContext.getString(R.string.dgm_sdk_key_posted_build_properties), pPostedValues.toString());
        editor.commit();
    }
    protected static JSONArray getPostedBuildPropertiesInfo(Context pContext){
        RomLog.i(TAG, "getPostedBuildPropertiesInfo(...)");

        // Starts as an empty array, so a missing or empty stored string yields an empty array
        // rather than null.
        JSONArray buildPropertiesJsArray = new JSONArray();
        try {
            SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(pContext);
            String buildPropertiesJsArrayString = sharedPref.getString(pContext.getString(R.string.dgm_sdk_key_posted_build_properties), null);
            if (!TextUtils.isEmpty(buildPropertiesJsArrayString))
                buildPropertiesJsArray = new JSONArray(buildPropertiesJsArrayString);
        } catch (JSONException e) {
            RomLog.e(TAG, "getPostedBuildPropertiesInfo(...) : An error occurred while parsing JSON Array");
            // Null here signals an unparseable stored value, as distinct from the empty array
            // returned when nothing is stored.
            return null;
        }
        return buildPropertiesJsArray;
    }

    /////////////////////////////////////////////////////////////////////////
	/* SyncRomCallback */
    /////////////////////////////////////////////////////////////////////////
    private static abstract class SyncRomCallback implements RomOrangeApi.RomCallback
    {
        /**
         * Monitor shared by getResult and testCompleted; mCompleted is written and read only while
         * holding it.
         */
        private Object mSyncObject = new Object();
        private String mTestName;

        private SyncRomCallback(String pTestName) {
            mTestName = pTestName;
        }

        /**
         * Set by the subclass hooks before testCompleted runs; the later synchronized block in
         * testCompleted makes the value visible to the thread leaving wait in getResult.
         */
        private RomOrangeResultVO mResult = null;
        /**
         * Latches to true and is never reset, so each instance serves a single request.
         */
        private boolean mCompleted = false;

        public RomOrangeResultVO getResult() {
            synchronized (mSyncObject) {
                try {
                    // Waits until testCompleted has run, also when it ran before this wait began.
                    // If interrupted, it returns whatever mResult holds at that moment, possibly null.
                    while (!mCompleted)
                        mSyncObject.wait();
                } catch (InterruptedException e) {
                    RomLog.e(TAG, mTestName + " - getResult() : InterruptedException while waiting result : " + e);
                }
            }

            return mResult;
        }

        protected void setResult(RomOrangeResultVO pResult) {
            mResult = pResult;
        }

        @Override
        public void onTestFinished(RomOrangeVO pResult) {
            RomLog.i(TAG, mTestName + " - onTestFinished(...) : " + ((pResult != null) ? pResult.toString() : "no ROM found"));
            // The order matters: the hook stores the result before testCompleted releases the
            // waiter, otherwise getResult could return before mResult is set.
            onSyncTestFinished(pResult);
            testCompleted();
        }

        @Override
        public void onTestError(String pError) {
            RomLog.i(TAG, mTestName + " - onTestError(...) : " + pError);
            // Follows the same order as onTestFinished: store the error result first, then release
            // the waiter.
            onSyncTestError(pError);
            testCompleted();
        }

        private void testCompleted() {
            RomLog.i(TAG, mTestName + " - testCompleted()");
            synchronized (mSyncObject) {
                mCompleted = true;
                // notify wakes a single waiter; in the sync methods here only the caller of
                // getResult waits on this monitor.
                mSyncObject.notify();
            }
        }

        /**
         * Hooks that run on the task's thread and turn the outcome into a RomOrangeResultVO
         * through setResult.
         */
        protected abstract void onSyncTestError(String pError);

        protected abstract void onSyncTestFinished(RomOrangeVO pResult);
    }

    /////////////////////////////////////////////////////////////////////////
    /* Task that asynchronously  we get ROM version */
    /////////////////////////////////////////////////////////////////////////
    public static class TaskGetRomOrangeNewVersionAsync extends AsyncTask<String, Void, Void> {
        /**
         * Context used for the server URL lookup and error broadcasts; the callback may be null,
         * and every report is guarded.
         */
        private Context mContext;
        private RomOrangeApi.RomCallback mCallback;

        public TaskGetRomOrangeNewVersionAsync(Context context, RomOrangeApi.RomCallback callback) {
            mContext = context;
            mCallback = callback;
        }

        /**
         * Sends manufacturer, model and build time as a URL-encoded form body, then reads the
         * answer. Every error path broadcasts the error through BroadcastReceiverUtil and calls
         * onTestError. Success calls onTestFinished with the newer ROM, or with null when there is
         * none.
         */
        @Override
        protected Void doInBackground(String... params) {
            StringBuilder paramsUrl = null;

            // Method label passed along with error broadcasts.
            final String apiMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();

            try {
                paramsUrl = new StringBuilder();
                paramsUrl.append(RomOrangeUtil.Constants.KEY_ROM_MANUFACTURER
                        + "=");
                // Each value is URL-encoded in UTF-8 so spaces or ampersands cannot break the
                // form; for example a model My Phone is sent as My+Phone.
                paramsUrl.append(URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_MODEL
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.MODEL, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_TIME
                        + "=");
                // Build.TIME is the build timestamp in milliseconds, sent as its decimal string
                // and compared later with the server's value.
                paramsUrl.append(URLEncoder.encode(String.valueOf(Build.TIME), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                RomLog.e(TAG, "getRomOrangeNewVersionAsync(...) : UnsupportedEncodingException = " + e);
                // The exception text is appended in parentheses, the same format used by the other
                // error strings.
                String error = "rom_build_info_problem" + " (" + e + ")";

                BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                if (mCallback != null)
                    mCallback.onTestError(error);
                return null;
            }

            HttpURLConnection urlConnection = null;
            try {
                // The query goes to the same configured URL as the post, looked up for this
                // Context.
                URL url = new URL(RomOrangeApiConfig.getRomOrangeApiConfig(mContext).getRomServerUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(RomOrangeUtil.TIMEOUT_CONNECTION);
                urlConnection.setReadTimeout(RomOrangeUtil.TIMEOUT_SOCKET);
                if (paramsUrl != null) {
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(paramsUrl.toString());
                    writer.flush();
                }
                // getResponseCode sends the request and waits for the status line, within the read
                // timeout.
                int statusCode = urlConnection.getResponseCode();
                // Only 200 counts as success; any other status, including other 2xx codes, is
                // reported with its code, for example request_error (500).
                if (statusCode == 200) {
                    InputStream in = new BufferedInputStream(urlConnection.getInputStream());
					String response = HttpUtil.readStream(in);
                    RomLog.i(TAG, "getRomOrangeNewVersionAsync(...) - onResponse(...) : Success, response = " + response);
                    // An empty body is taken to mean no newer ROM and is reported through
                    // onTestFinished with null, not as an error.
                    if (!TextUtils.isEmpty(response)) {
                        try {
                            JSONObject buildJson = new JSONObject(response);
                            if (buildJson != null) {
                                // Newer means a strictly later build time: server time
                                // 1500000001000 against Build.TIME 1500000000000 reports the ROM,
                                // while equal times report null so the running build is not
                                // offered again.
                                RomOrangeVO newRomOrange = getRomOrangeFromJson(buildJson);
                                // we check if new ROM build is strictly more recent than the current one
                                if (newRomOrange.mTime > Build.TIME) {
                                    if (mCallback != null)
                                        mCallback.onTestFinished(newRomOrange);
                                } else {
                                    if (mCallback != null)
                                        mCallback.onTestFinished(null);
                                }
                            } else {
                                RomLog.e(TAG, "getRomOrangeNewVersionAsync(...) : JSONObject is null ");
                                String error = "json_error_null_object";

                                BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                                if (mCallback != null)
                                    mCallback.onTestError(error);
                            }
                        } catch (JSONException ex) {
                            // Malformed JSON, or a missing field raised by getRomOrangeFromJson,
                            // ends here.
                            RomLog.e(TAG, "getRomOrangeNewVersionAsync(...) : JSONException = " + ex);
                            String error = "json_error_exception" + " (" + ex + ")";
                            BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                            if (mCallback != null)
                                mCallback.onTestError(error);
                        }
                    } else {
                        if (mCallback != null)
                            mCallback.onTestFinished(null);
                    }
                } else {
                    RomLog.e(TAG, "getRomOrangeNewVersionAsync(...) - onResponse(...) : Error = " + statusCode);
                    String error = "request_error" + " (" + statusCode + ")";

                    BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                    if (mCallback != null)
                        mCallback.onTestError(error);
                }
            } catch (IOException e) {
                // Covers connection failures, timeouts and stream errors, reported as
                // request_exception with the exception text.
                RomLog.e(TAG, "getRomOrangeNewVersionAsync(...) : IOException = " + e);
                String error = "request_exception" + " (" + e + ")";

                BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                if (mCallback != null)
                    mCallback.onTestError(error);
            } finally {
                if (urlConnection != null){
                    // Releases the connection on every path, success or failure.
                    urlConnection.disconnect();
                }

            }
            return null;
        }
    }

    /////////////////////////////////////////////////////////////////////////
    /* Task that asynchronously posts current ROM info */
    /////////////////////////////////////////////////////////////////////////
    public static class TaskPostRomOrangeInfoAsync extends AsyncTask<String, Void, Void> {

        /**
         * Context used for preferences and error broadcasts
         */
        private Context mContext;

        /**
         * May be null; every report below checks it first.
         */
        private RomOrangeApi.RomCallback mCallback;

        /**
         * Class constructor, inits the context and interface.
         */
        public TaskPostRomOrangeInfoAsync(Context pContext, RomOrangeApi.RomCallback pCallback) {

            mContext = pContext;
            mCallback = pCallback;
        }

        /**
         * Called when the task is run, puts the needed HTTP calls.
         */
        @Override
        protected Void doInBackground(String... pParams) {
            StringBuilder paramsUrl = null;
            // Collected before the body is built so the same array is both sent as build_prop_info
            // and, after a 200 answer, stored as the posted properties.
            JSONArray buildPropInfo = getCurrentBuildProperties(mContext);
			final String apiMethodName = Thread.currentThread().getStackTrace()[2].getMethodName();

            try {
                // Sent as the IMEI field and also hashed into Build_DIAG below.
                String imei = getDeviceImei(mContext);

                paramsUrl = new StringBuilder();
                paramsUrl.append(RomOrangeUtil.Constants.KEY_DEVICE_IMEI
                        + "=");
                paramsUrl.append(URLEncoder.encode(imei, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_VERSION_RELEASE
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.VERSION.RELEASE, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_VERSION_INCREMENTAL
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.VERSION.INCREMENTAL, "UTF-8"));

                // Optional fields are each wrapped in their own try, so a failure there sends a
                // placeholder value instead of aborting the whole post; here the Build.VERSION.SDK
                // string falls back to <EXCEPTION>.
                try {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_VERSION_SDK
                            + "=");
                    paramsUrl.append(URLEncoder.encode(String.valueOf(Build.VERSION.SDK), "UTF-8"));
                } catch (Exception e) {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_VERSION_SDK
                            + "=");
                    paramsUrl.append(URLEncoder.encode("<EXCEPTION>", "UTF-8"));
                }

                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_VERSION_SDK_INT
                        + "=");
                paramsUrl.append(URLEncoder.encode(String.valueOf(Build.VERSION.SDK_INT), "UTF-8"));

                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_VERSION_CODENAME
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.VERSION.CODENAME, "UTF-8"));

                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_BOARD
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.BOARD, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_BOOTLOADER
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.BOOTLOADER, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_BRAND
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.BRAND, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_DEVICE
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.DEVICE, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_DISPLAY
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.DISPLAY, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_FINGERPRINT
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.FINGERPRINT, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_HARDWARE
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.HARDWARE, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_HOST
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.HOST, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_MANUFACTURER
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_MODEL
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.MODEL, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_PRODUCT
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.PRODUCT, "UTF-8"));

                int sdkVersion;
                try {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_RADIO
                            + "=");
                    sdkVersion = Build.VERSION.SDK_INT;
                    // getRadioVersion is used above API 13 (HONEYCOMB_MR2), and the static
                    // Build.RADIO field on older releases.
                    if (sdkVersion > Build.VERSION_CODES.HONEYCOMB_MR2) {
                        paramsUrl.append(URLEncoder.encode(Build.getRadioVersion(), "UTF-8"));
                    } else {
                        paramsUrl.append(URLEncoder.encode(Build.RADIO, "UTF-8"));
                    }
                } catch (Exception e) {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_RADIO
                            + "=");
                    paramsUrl.append(URLEncoder.encode("<EXCEPTION>", "UTF-8"));
                }

                try {
                    sdkVersion = Build.VERSION.SDK_INT;
                    // Build.SERIAL exists from API 9 (GINGERBREAD); older releases send the
                    // placeholder <NoSuchField>.
                    if (sdkVersion >= Build.VERSION_CODES.GINGERBREAD) {
                        paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_SERIAL
                                + "=");
                        paramsUrl.append(URLEncoder.encode(Build.SERIAL, "UTF-8"));
                    } else {
                        paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_SERIAL
                                + "=");
                        paramsUrl.append(URLEncoder.encode("<NoSuchField>", "UTF-8"));
                    }
                } catch (Exception e) {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_SERIAL
                            + "=");
                    paramsUrl.append(URLEncoder.encode("<EXCEPTION>", "UTF-8"));
                }

                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_TAGS
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.TAGS, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_TIME
                        + "=");
                paramsUrl.append(URLEncoder.encode(String.valueOf(Build.TIME), "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_TYPE
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.TYPE, "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_UNKNOWN
                        + "=");
                // The Build_UNKNOWN field always carries the literal text unknown.
                paramsUrl.append(URLEncoder.encode("unknown", "UTF-8"));
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_USER
                        + "=");
                paramsUrl.append(URLEncoder.encode(Build.USER, "UTF-8"));

                try {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_OS_VERSION
                            + "=");
                    // Kernel version and CPU architecture come from Java system properties, with
                    // UNKNOWN sent if reading or encoding them fails.
                    paramsUrl.append(URLEncoder.encode(System.getProperty("os.version"), "UTF-8"));
                } catch (Exception e) {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_OS_VERSION
                            + "=");
                    paramsUrl.append(URLEncoder.encode("UNKNOWN", "UTF-8"));
                }
                try {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_OS_ARCH
                            + "=");
                    paramsUrl.append(URLEncoder.encode(System.getProperty("os.arch"), "UTF-8"));
                } catch (Exception e) {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_OS_ARCH
                            + "=");
                    paramsUrl.append(URLEncoder.encode("UNKNOWN", "UTF-8"));
                }

                // Build_getRadioVersion sends the radio version again from API 14
                // (ICE_CREAM_SANDWICH) up, and UNKNOWN below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_RADIO_VERSION
                            + "=");
                    paramsUrl.append(URLEncoder.encode(Build.getRadioVersion(), "UTF-8"));
                } else {
                    paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_RADIO_VERSION
                            + "=");
                    paramsUrl.append(URLEncoder.encode("UNKNOWN", "UTF-8"));
                }


                //new additionnal important info
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_ROM_PROPERTIES
                        + "=");
                // The whole JSON array text is URL-encoded as one field value, brackets and quotes
                // included.
                paramsUrl.append(URLEncoder.encode(buildPropInfo.toString(), "UTF-8"));

                // MD5 hash of the device id and build info
                String md5Code = HttpUtil.encodeMd5(imei + Build.MODEL + Build.MANUFACTURER + Build.TIME);
                // The hash input is a plain concatenation without separators; for example IMEI
                // 123, model X, manufacturer Y and time 1000 give the string 123XY1000 to
                // encodeMd5.
                paramsUrl.append("&" + RomOrangeUtil.Constants.KEY_MD5_CODE
                        + "=");
                paramsUrl.append(URLEncoder.encode(md5Code, "UTF-8"));

            } catch (UnsupportedEncodingException e) {
                RomLog.e(TAG, "postRomOrangeInfoAsync(...) : UnsupportedEncodingException = " + e);
                String error = "rom_build_info_problem" + " (" + e + ")";

                BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                if (mCallback != null)
                    mCallback.onTestError(error);
                return null;
            }


            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(RomOrangeApiConfig.getRomOrangeApiConfig(mContext).getRomServerUrl());
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("POST");
                urlConnection.setConnectTimeout(RomOrangeUtil.TIMEOUT_CONNECTION);
                urlConnection.setReadTimeout(RomOrangeUtil.TIMEOUT_SOCKET);
                if (paramsUrl != null) {
                    urlConnection.setDoOutput(true);
                    OutputStreamWriter writer = new OutputStreamWriter(urlConnection.getOutputStream());
                    writer.write(paramsUrl.toString());
                    writer.flush();
                }
                int statusCode = urlConnection.getResponseCode();
                // On success the stored fingerprint and properties are updated before the cache is
                // reset, so the next getIsPostRomInfoNecessary recomputes from what was just sent.
                if (statusCode == 200) {
					RomLog.i(TAG, "postRomOrangeInfoAsync(...) - onResponse(...) : Success = " + statusCode);
                    //save the posted fingerprint
					setPostedBuildFingerprintInfo(mContext);
                    setPostedBuildPropertiesInfo(mContext, buildPropInfo);
                    // reset IsPostRomInfoNecessary as we just posted successfully ROM info
					resetIsPostRomInfoNecessary();

                    if (mCallback != null) {
						// The reported VO is a marker built from true rather than data from the
						// server, since the response body of this request is not read.
						RomOrangeVO currentRomOrange = new RomOrangeVO(true);
						mCallback.onTestFinished(currentRomOrange);
					}

				} else {
					RomLog.e(TAG, "postRomOrangeInfoAsync(...) - onResponse(...) : Error = " + statusCode);
                    String error = "request_error" + " (" + statusCode + ")";

                    // Failures are reported the same way as in the query, broadcast first and then
                    // onTestError. The stored record and the cache are left untouched, so a post
                    // stays due.
                    BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                    if (mCallback != null)
                        mCallback.onTestError(error);
                }
            } catch (IOException e) {
				RomLog.e(TAG, "postRomOrangeInfoAsync(...) : IOException = " + e);
                String error = "request_exception" + " (" + e + ")";

                BroadcastReceiverUtil.onRomApiError(mContext, error,apiMethodName);
                if (mCallback != null)
                    mCallback.onTestError(error);
            } finally {
                if (urlConnection != null){
                    // Releases the connection whether the post succeeded, failed with a status or
                    // threw.
                    urlConnection.disconnect();
                }
            }
            return null;
        }
    }

}
