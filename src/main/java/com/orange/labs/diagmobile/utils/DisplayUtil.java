package com.orange.labs.diagmobile.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.orange.d4m.widget.dialog.CustomDialog;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.main.ActivityGenericResolution;
import com.orange.labs.diagmobile.main.ActivityNoInternetFrance;
import com.orange.labs.diagmobile.main.ActivityNoInternetRoaming;
import com.orange.labs.diagmobile.main.ActivityNoSim;
import com.orange.labs.diagmobile.main.ActivityNoTelephonyService;
import com.orange.labs.diagmobile.main.ActivityWiFiUnstable;
import com.orange.labs.diagmobile.main.ModelObserverActivity;
import com.orange.labs.diagmobile.main.ResolutionActivity;
import com.orange.labs.diagmobile.model.BatteryStateVO;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Static helpers for choosing a problem screen, looking up battery and state drawables by name,
 * animating a display change, and formatting durations, storage sizes and temperatures.
 */
public class DisplayUtil {

    static final String TAG = "DGM_DisplayUtil";

    /**
     * Kept while it shows, so repeated calls show one dialog instead of stacking copies. Once
     * closed, the next call makes it anew on its own context, as the screen of the last one may be
     * gone. Its handlers go home using the context of the call that created it.
     */
    private static Dialog mNonOrangeDialog = null;

    /**
     * Posts to the main looper so it can be called from any thread, because the dialog must be
     * created and shown on the UI thread. Nothing happens if the dialog is already visible.
     */
    public static void showPopupExitNonOrange(final Context context) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // createPopupExitNonOrange assigns mNonOrangeDialog, so it is non-null by the next
                // check.
                if (mNonOrangeDialog == null || !mNonOrangeDialog.isShowing())
                    createPopupExitNonOrange(context);
                if (!mNonOrangeDialog.isShowing())
                    mNonOrangeDialog.show();
            }
        });
    }

    /**
     * Builds the dialog without showing it. Both the OK button and the back key send the user to
     * the home screen.
     */
    private static void createPopupExitNonOrange(final Context context) {
        CustomDialog.Builder builder = new CustomDialog.Builder(context);
        builder.setTitle(R.string.not_orange_ejection_title);
        builder.setMessage(R.string.not_orange_ejection_message);
        builder.setPositiveButton(context.getString(R.string.orange_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goHome(context);
                    }
                });
        mNonOrangeDialog = builder.create();
        // Returning true for every key consumes them all, so the default back handling never
        // dismisses the dialog. Back acts only on ACTION_UP, so one press calls goHome once rather
        // than on both down and up.
        mNonOrangeDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                Log.i(TAG, "* dialog action = " + event.getAction() + " keyCode = " + keyCode);
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    goHome(context);
                }
                return true;
            }
        });
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is required because the context may not be an Activity.
     */
    public static void goHome(Context context) {
        Log.i(TAG, "goHome()");
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(homeIntent);
    }


    /**
     * Before Honeycomb, View.setAlpha does not exist. A zero-length AlphaAnimation with fillAfter
     * holds the alpha instead, and that alpha is lost if another animation is later started on the
     * view.
     */
    public static void setAlpha(View view, float alpha) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            final AlphaAnimation animation1 = new AlphaAnimation(alpha, alpha);
            animation1.setDuration(0);
            animation1.setFillAfter(true);
            view.startAnimation(animation1);
        } else {
            view.setAlpha(alpha);
        }
    }

    /**
     * Must return null if no targeted activity exists
     */
    @SuppressWarnings("unchecked")
    private static Class<? extends ResolutionActivity> getActivityFor(String problemId) {
        Class<? extends ResolutionActivity> clazz;
        // Null is returned only for a null or empty id. Any other id that matches no case falls
        // back to ActivityGenericResolution.
        if (TextUtils.isEmpty(problemId)) {
            clazz = null;
        } else if (problemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_SIM)) {
            clazz = ActivityNoSim.class;
        } else if (problemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_AUTO) ||
                problemId.equals("TEL_" + DgmConstants.TelephonyProblem.NO_NETWORK_MANUAL) ||
                problemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_AUTO) ||
                problemId.equals("TEL_" + DgmConstants.TelephonyProblem.EMERGENCY_MANUAL)) {
            clazz = ActivityNoTelephonyService.class;
        } else if (problemId.equals("INTERNET_" + DgmConstants.InternetProblem.NO_CONNECTION_ROAMING) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.I16) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.I17) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.I18) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.POOR_DATA_CONNECTION_ROAMING)) {
            clazz = ActivityNoInternetRoaming.class;
        } else if (problemId.equals("INTERNET_" + DgmConstants.InternetProblem.POOR_DATA_CONNECTION) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.I10) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.I11) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.I13) ||
                problemId.equals("INTERNET_" + DgmConstants.InternetProblem.I14)) {
            clazz = ActivityNoInternetFrance.class;
        } else if (problemId.equals("INTERNET_" + DgmConstants.InternetProblem.POOR_WIFI_CONNECTION)) {
            clazz = ActivityWiFiUnstable.class;
        } else {
            clazz = ActivityGenericResolution.class;
        }
        return clazz;
    }

    public static void startProblemActivity(Context context, String problemId) {
        // The id is passed to the screen as the "problem_id" extra. NEW_TASK allows starting from
        // a non-Activity context, and the screen is kept out of recents.
        Class<? extends ModelObserverActivity> clazz = getActivityFor(problemId);
        if (clazz != null) {
            Intent intent = new Intent(context, clazz);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            Bundle b = new Bundle();
            b.putString("problem_id", problemId);
            intent.putExtras(b);
            Log.i(TAG, "start of activity for : " + problemId);
            context.startActivity(intent);
        } else {
            Log.e(TAG, "error during creation of activity for problemId = " + (problemId != null ? problemId : "<NULL>"));
        }
    }

    /**
     * Loaded once from the first activity passed in and shared by every later call.
     */
    private static Animation defaultInAnim = null;
    private static Animation defaultOutAnim = null;

    /**
     * Animate new display method when a new one is immediately desired :<br>
     * - Start a fade out animation<br>
     * - At the end of the animation, invoke the new display method<br>
     * When done, start a fade in animation<br>
     *
     * @param newDisplayActivityClass the activity class
     * @param activity                the activity
     * @param newDisplayMethodName    the desired new display method name
     * @return boolean : true if new display was set otherwise false
     */
    public static boolean animateNewDisplayMethod(Class<? extends ModelObserverActivity> newDisplayActivityClass, Activity activity, String newDisplayMethodName) {
        boolean res = false;
        // Both animations are reloaded if either is missing, so a failed load is retried on the
        // next call.
        if (defaultInAnim == null || defaultOutAnim == null) {
            try {
                defaultInAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_in);
                defaultOutAnim = AnimationUtils.loadAnimation(activity, android.R.anim.fade_out);
            } catch (Exception e) {
                Log.i(TAG, "animation init failed : " + e);
                return res; // res is false
            }
        }

        Method newDisplayMethod = null;
        try {
            // getMethod is given no parameter types, so only a public method taking no arguments
            // matches, including an inherited one.
            newDisplayMethod = newDisplayActivityClass.getMethod(newDisplayMethodName);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "NoSuchMethodException while retrieve getMethod " + newDisplayMethodName + " : " + e);
        } catch (Exception e) {
            Log.e(TAG, "Exception while retrieve getMethod : " + e);
        }

        if (newDisplayMethod != null) {
            // Copies for the listener, because an anonymous class may only capture effectively
            // final locals.
            Method newDisplayMethodInner = newDisplayMethod;
            final View mainView = activity.findViewById(android.R.id.content);
            final Activity invokeObject = activity;
            Animation.AnimationListener outListener = new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The display is swapped while the content is fully faded out and then faded
                    // back in, so the change is never seen mid-animation.
                    invokeMethod(invokeObject, newDisplayMethodInner);
                    mainView.startAnimation(defaultInAnim);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            };

            // Only one transition can be pending at a time. The listener is stored on the shared
            // animation, and a later call replaces it before the earlier method is invoked.
            defaultOutAnim.setAnimationListener(outListener);
            mainView.startAnimation(defaultOutAnim);
            res = true;
        }

        return res;
    }


    /**
     * Invoke a method for an object, returns only if the invocation succeeded
     *
     * @param object the object to invoke method on
     * @param method the method to invoke
     * @return true if invoke succeeded otherwise false
     */
    private static boolean invokeMethod(Object object, Method method) {
        boolean res = false;

        try {
            method.invoke(object);
            res = true;
        } catch (IllegalAccessException e) {
        } catch (IllegalArgumentException e) {
        } catch (InvocationTargetException e) {
        }

        return res;
    }

    public enum BatteryIconType {
        FLAT_SMALL,
        SOL_SMALL,
        SOL_LARGE
    }

    /**
     * Get the floor level (10 interval) of a integer level (0 to 100 range interval)
     */
    public static int getFloorLevelFromPercentage(int level) {
        if (level < 0) level = 0;
        int percentage = ((level + 4) / 10) * 10;
        if (percentage < 10) percentage = 10;
        if (percentage > 100) percentage = 100;
        return percentage;
    }

    /**
     * Get the drawable code corresponding to the battery request
     * NB: if no low level drawable exists, the one without low level is used
     *
     * @param context         the context method is called
     * @param percentageLevel the percent level of the battery
     * @param charging        if it is charging
     * @param lowlevel        if it is a low level
     * @return the drawable code corresponding to the battery request
     */
    public static int getBatteryIdentifierIconCode(Context context, int percentageLevel, boolean charging, boolean lowlevel) {
        return getBatteryIdentifierIconCode(context, percentageLevel, charging, lowlevel, false);
    }

    /**
     * Get the drawable code corresponding to the battery request
     * NB: if no low level drawable exists, the one without low level is used
     *
     * @param context         the context method is called
     * @param percentageLevel the percent level of the battery
     * @param charging        if it is charging
     * @param lowlevel        if it is a low level
     * @param isDashboard     if the dashboard drawables are wanted
     * @return the drawable code corresponding to the battery request
     */
    public static int getBatteryIdentifierIconCode(Context context, int percentageLevel, boolean charging, boolean lowlevel, boolean isDashboard) {
        int imageId = -1;

        String imageName;
        // A negative level skips the lookup and yields dashboard_battery_none. Levels above 100
        // are clamped to 100.
        if (percentageLevel >= 0) {
            percentageLevel = getFloorLevelFromPercentage(percentageLevel);
            // we get something like "battery_c_20" / "battery_l_20" / "battery_50"
            imageName = !isDashboard ? "battery_" : "dashboard_battery_";
            if (charging)
                imageName += "c_";
            else if (lowlevel)
                imageName += "l_";
            imageName += percentageLevel;
            // The theme suffix goes after the level, e.g. "battery_l_20" plus the suffix.
            // getIdentifier returns 0 when no drawable has that name.
            imageName += context.getString(R.string.theme_suffix);
            imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            if (imageId <= 0) {
                // Only the low-level marker is dropped for the retry. A missing charging icon
                // falls straight to the default.
                imageName = imageName.replace("_l_", "_");
                imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            }
        }

        if (imageId <= 0) {
            imageId = R.drawable.dashboard_battery_none;
        }

        return imageId;
    }

    /**
     * The input is always Fahrenheit. The display_temp_in_celsius resource string, compared
     * case-insensitively with "true", selects the unit. Celsius shows one decimal and Fahrenheit
     * none, so 98.6 gives "37.0 °C" or "99 °F". String.format uses the default locale for the
     * decimal separator.
     */
    public static String getTemperatureToDisplay(Context context, double tempInF) {
        double tempToDisplay = tempInF;
        String unit;
        boolean isCelsius = context.getString(R.string.display_temp_in_celsius).toLowerCase(Locale.ENGLISH).equals("true");
        if (isCelsius) {
            tempToDisplay = (tempToDisplay - 32) * 5 / 9d;
            unit = "°C";
        } else {
            unit = "°F";
        }
        String format = isCelsius ? "%.1f "+ unit : "%.0f "+ unit;
        return String.format(format, tempToDisplay);
    }

    public static String getDurationToDisplay(Context context, long durationInMs) {
        return getDurationToDisplay(context, durationInMs, false);
    }

    /**
     * Uses the largest unit that divides the duration exactly. For example: 1500 → 1500 ms, 90000
     * → 90 s, 120000 → 2 min, 7200000 → 2 h. Zero and negative values give "0" with no unit.
     */
    public static String getDurationToDisplay(Context context, long durationInMs, boolean canUseAbbreviation) {
        String val;
        if (durationInMs <= 0) {
            val = "0";
        } else if (durationInMs % 1000 > 0) {
            val = context.getString(R.string.duration_ms, durationInMs);
        } else {
            long durationInS = TimeUnit.MILLISECONDS.toSeconds(durationInMs);
            if (durationInS % 60 > 0) {
                if (durationInS == 1) val = canUseAbbreviation ? context.getString(R.string.duration_one_s_abbreviated) : context.getString(R.string.duration_one_s);
                else val = canUseAbbreviation ? context.getString(R.string.duration_s_abbreviated, durationInS) : context.getString(R.string.duration_s, durationInS);
            } else {
                long durationInMin = durationInS / 60;
                if (durationInMin % 60 > 0) {
                    if (durationInMin == 1) val = canUseAbbreviation ? context.getString(R.string.duration_one_min_abbreviated) : context.getString(R.string.duration_one_min);
                    else val = canUseAbbreviation ? context.getString(R.string.duration_min_abbreviated, durationInMin) : context.getString(R.string.duration_min, durationInMin);
                } else {
                    // Reached only when the minutes are a multiple of 60, so the hours are exact.
                    // There is no larger unit, so 86400000 shows as 24 h.
                    long durationInH = durationInS / 3600;
                    if (durationInH == 1) val = canUseAbbreviation ? context.getString(R.string.duration_one_h_abbreviated) : context.getString(R.string.duration_one_h);
                    else val = canUseAbbreviation ? context.getString(R.string.duration_hour_abbreviated, durationInH) : context.getString(R.string.duration_hour, durationInH);
                }
            }
        }
        return val;
    }

    /**
     * Divides by 1024 per step but moves to the next unit once the value reaches 1000, so 1000
     * shows as 1000/1024 ≈ 0.98 of the next unit. In the two middle units, values of 100 or more
     * use the no-decimal strings. The last unit has no upper bound. Negative sizes stay in the
     * first branch.
     */
    public static String getStorageSizeToDisplay(Context context, long sizeInO) {
        long thresholdToSummarize = 1000;

        String sizeToDisplay;
        if (sizeInO < thresholdToSummarize) {
            // Size in O
            sizeToDisplay = context.getString(R.string.storage_size_o, (double) sizeInO);
        } else {
            double sizeInKo = sizeInO / 1024d;
            if (sizeInKo < thresholdToSummarize) {
                // Size in Ko
                sizeToDisplay = sizeInKo >= 100 ? context.getString(R.string.storage_size_ko_no_decimal,  sizeInKo) : context.getString(R.string.storage_size_ko,  sizeInKo);
            } else {
                double sizeInMo = sizeInKo / 1024d;
                if (sizeInMo < thresholdToSummarize) {
                    // Size in Mo
                    sizeToDisplay = sizeInMo >= 100 ? context.getString(R.string.storage_size_mo_no_decimal,  sizeInMo) : context.getString(R.string.storage_size_mo, sizeInMo);
                } else {
                    // Size in Go
                    double sizeInGo = sizeInMo / 1024d;
                    sizeToDisplay = context.getString(R.string.storage_size_go, sizeInGo);
                }
            }
        }

        return sizeToDisplay;
    }

    /**
     * Return a percent information based on value vs a reference.
     * If reference is > 0 and value is > 0, return the ratio value/reference as a percent value
     * Otherwise return 0
     *
     * @param value     the value
     * @param reference the value used as reference
     * @return the ratio value/reference as a percent value
     */
    public static int getPercent(long value, long reference) {
        int percent = 0;
        if (reference > 0 && value > 0) percent = (int) (100 * value / reference);
        return percent;
    }

    public enum GuaranteeType {
        BREAKDOWN_MOBILE,
        BREAKDOWN_ACCESSORY
    }


    /**
     * Method to get battery image id
     *
     * @param iconType       (FLAT SMALL, SOL SMALL, SOL LARGE)
     */
    public static int getBatteryImageId(Context context, BatteryStateVO batteryStateVO, BatteryIconType iconType) {
        int imageId;
        boolean isCharging = batteryStateVO.isCharging();
        String plugged = batteryStateVO.getPlugged();
        boolean isPlugged = !TextUtils.isEmpty(plugged) && (plugged.equals("USB") || plugged.equals("AC"));
        if (isPlugged) {
            imageId = getBatteryStateIconId(context, plugged, isCharging, iconType);
        } else {
            int percentDisplay = batteryStateVO.getPercent();
            boolean isLowLevelAndNotCharging = batteryStateVO.isLowLevelAndNotCharging();
            imageId = getBatteryWithLevelIconId(context, percentDisplay, isCharging, isLowLevelAndNotCharging, iconType);
        }
        return imageId;
    }

    /**
     * Method to get battery information status text id
     */
    public static int getBatteryTextId(BatteryStateVO batteryStateVO) {
        int textId;
        boolean isCharging = batteryStateVO.isCharging();
        String plugged = batteryStateVO.getPlugged();
        boolean isPlugged = !TextUtils.isEmpty(plugged) && (plugged.equals("USB") || plugged.equals("AC"));

        //Set battery info status message
        if (plugged.equals("USB") && isCharging) {
            textId = R.string.info_battery_state_connect_plugged_usb;
        } else if (plugged.equals("AC") && isCharging) {
            textId = R.string.info_battery_state_connect_plugged_ac;
        } else if (!isPlugged) {
            textId = R.string.info_battery_state_connect_unplugged;
        } else if (plugged.equals("AC") && !isCharging) {
            textId = R.string.info_battery_state_connect_not_plugged_ac;
        } else if (plugged.equals("USB") && !isCharging) {
            textId = R.string.info_battery_state_connect_not_plugged_usb;
        } else {
            textId = R.string.info_battery_state_connect_unknown;
        }
        return textId;
    }

    /**
     * Get the drawable code corresponding to the battery request
     * NB: if no low level drawable exists, the one without low level is used
     *
     * @param context         the context method is called
     * @param percentageLevel the percent level of the battery
     * @param charging        if it is charging
     * @param lowlevel        if it is a low level
     * @return the drawable code corresponding to the battery request
     */
    public static int getBatteryWithLevelIconId(Context context, int percentageLevel, boolean charging, boolean lowlevel) {
        return getBatteryWithLevelIconId(context, percentageLevel, charging, lowlevel, BatteryIconType.FLAT_SMALL);
    }

    /**
     * Levels outside 0..100 go straight to the unknown icon. The name is a prefix by icon type, an
     * optional "c_" (charging wins) or "l_", the floored level and the theme suffix, e.g.
     * "battery_large_c_40" plus the suffix.
     */
    private static int getBatteryWithLevelIconId(Context context, int percentageLevel, boolean charging, boolean lowlevel, BatteryIconType iconType) {
        int imageId = -1;

        String imageName;
        if (percentageLevel >= 0 && percentageLevel <= 100) {
            imageName = null;

            // Every BatteryIconType needs a case here. Otherwise imageName stays null and the
            // concatenation below builds names starting with "null".
            switch (iconType) {
                case FLAT_SMALL:
                    imageName = "dashboard_battery_";
                    break;
                case SOL_SMALL:
                    imageName = "battery_";
                    break;
                case SOL_LARGE:
                    imageName = "battery_large_";
                    break;
            }

            if (charging) imageName += "c_";
            else if (lowlevel) imageName += "l_";

            imageName += getFloorLevelFromPercentage(percentageLevel);
            imageName += context.getString(R.string.theme_suffix);
            imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            if (imageId <= 0) {

                // Only the low-level marker is dropped for the retry. A missing charging icon goes
                // to the unknown icon.
                imageName = imageName.replace("_l_", "_");
                imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
            }
        }

        if (imageId <= 0) {
            // The SOL types try a themed unknown icon, and battery_unknown is used if that lookup
            // fails. FLAT_SMALL uses dashboard_battery_unknown directly.
            switch (iconType) {
                case SOL_SMALL:
                    imageId = context.getResources().getIdentifier(("battery_unknown" + context.getString(R.string.theme_suffix)), "drawable", context.getPackageName());
                    break;
                case SOL_LARGE:
                    imageId = context.getResources().getIdentifier(("battery_large_unknown" + context.getString(R.string.theme_suffix)), "drawable", context.getPackageName());
                    break;
                default:
                    imageId = R.drawable.dashboard_battery_unknown;
                    break;
            }
            imageId = imageId > 0 ? imageId : R.drawable.battery_unknown;
        }

        return imageId;
    }

    /**
     * Builds "state_ok" or "state_error" by charging state, adds "_large" for SOL_LARGE, then the
     * plug suffix and the theme suffix, e.g. "state_error_large_charging_usb". Other plug values
     * get no plug suffix. A missing drawable falls back to state_unknown.
     */
    private static int getBatteryStateIconId(Context context, String plugged, boolean charging, BatteryIconType iconType) {
        int imageId;
        String imageName = "state_unknown";

        if (!TextUtils.isEmpty(plugged)) {
            imageName = charging ? "state_ok" : "state_error";
            if (iconType.equals(BatteryIconType.SOL_LARGE)) imageName += "_large";
            if (plugged.equals("AC")) imageName += "_charging_ac";
            else if (plugged.equals("USB")) imageName += "_charging_usb";
        }
        imageName += context.getString(R.string.theme_suffix);

        imageId = context.getResources().getIdentifier(imageName, "drawable", context.getPackageName());
        if (imageId <= 0) imageId = R.drawable.state_unknown;

        return imageId;
    }

    /**
     * Accepts an optional sign, digits and an optional fraction with at least one digit, e.g.
     * "12", "-3.5", ".5". Because \d* allows no digits, "" and a lone "+" or "-" also match. str
     * must not be null.
     */
    public static boolean isNumeric(String str) {
        return str.matches("[+-]?\\d*(\\.\\d+)?");
    }
}
