package com.orange.labs.diagmobile.sdk.utils;

import android.content.Context;
import android.content.Intent;

import com.orange.labs.diagmobile.sdk.model.DgmConstants;

/**
 * Sends broadcast events to other application components
 */
public class DgmBroadcastUtil {
    static final String TAG = "DGM_SDK_" + DgmBroadcastUtil.class.getSimpleName();

    /**
     * Broadcast action: informs of the completion of an Internet test
     */
    private static final String ACTION_INTERNET_TEST_OK = "diagmobile.sdk.intent.action.INTERNET_TEST_OK";

    /**
     * Broadcast action: informs that the DgmModel was changed (entire model or part of it)
     */
    private static final String ACTION_MODEL_CHANGED = "diagmobile.sdk.intent.action.MODEL_CHANGED";

    /**
     * Broadcast action: informs that the DgmModel's data were changed
     */
    private static final String ACTION_DATA_CHANGED = "diagmobile.sdk.intent.action.DATA_CHANGED";

    /**
     * Broadcast action: informs that the DgmModel's problems were changed
     */
    private static final String ACTION_PROBLEMS_CHANGED = "diagmobile.sdk.intent.action.PROBLEMS_CHANGED";

    /**
     * Broadcast action: informs that the DgmModel's progress was changed
     */
    private static final String ACTION_PROGRESS_CHANGED = "diagmobile.sdk.intent.action.PROGRESS_CHANGED";

    /**
     * Broadcast action: informs that a problem has been resolved
     */
    private static final String ACTION_PROBLEM_RESOLVED = "diagmobile.sdk.intent.action.PROBLEM_RESOLVED";

    /**
     * Broadcast action: informs that a service part has been disabled
     */
    private static final String ACTION_SERVICE_PART_DISABLED = "diagmobile.sdk.intent.action.SERVICE_PART_DISABLED";

    /**
     * Broadcast action: informs that a service part has been enabled
     */
    private static final String ACTION_SERVICE_PART_ENABLED = "diagmobile.sdk.intent.action.SERVICE_PART_ENABLED";

    /**
     * Sends model changed event.
     *
     * @param context
     */
    public static void onModelChanged(Context context) {
        // The package restriction keeps these intents from reaching receivers in other apps.
        Intent iModelChanged = new Intent(ACTION_MODEL_CHANGED);
        iModelChanged.setPackage(context.getPackageName());
        context.sendBroadcast(iModelChanged);
    }

    /**
     * Sends model changed event.
     *
     * @param context
     * @param dataType Data type that was changed (data, problems or progress have their own event, any other type sends the model changed event).
     */
    public static void onModelChanged(Context context, DgmConstants.ModelChangedType dataType) {
        Intent iModelChanged;

        // Data, problems and progress each have their own action. Any other type falls back to the
        // generic model-changed action, which listeners registered only for a specific action will
        // not receive. A null dataType throws NullPointerException at the switch.
        switch (dataType) {
            case DATA_CHANGED:
                iModelChanged = new Intent(ACTION_DATA_CHANGED);
                break;
            case PROBLEMS_CHANGED:
                iModelChanged = new Intent(ACTION_PROBLEMS_CHANGED);
                break;
            case PROGRESS_CHANGED:
                iModelChanged = new Intent(ACTION_PROGRESS_CHANGED);
                break;
            default:
                iModelChanged = new Intent(ACTION_MODEL_CHANGED);
                break;
        }

        iModelChanged.setPackage(context.getPackageName());
        context.sendBroadcast(iModelChanged);
    }

    /**
     * Sends a internet test ok event.
     *
     * @param context
     */
    public static void onInternetTestOk(Context context) {
        Intent iInternetTestOk = new Intent(ACTION_INTERNET_TEST_OK);
        iInternetTestOk.setPackage(context.getPackageName());
        context.sendBroadcast(iInternetTestOk);
    }

    /**
     * Sends a problem resolved event.
     *
     * @param context context
     * @param problemId ID of the resolved problem
     */
    public static void onProblemResolved(Context context, String problemId) {
        Intent iProblemResolved = new Intent(ACTION_PROBLEM_RESOLVED);
        iProblemResolved.setPackage(context.getPackageName());
        // Receivers read the ID under the "problem_id" key, so the key must stay in step with
        // them.
        iProblemResolved.putExtra("problem_id", problemId);
        context.sendBroadcast(iProblemResolved);
    }

    /**
     * Sends a service part disabled or enabled event.
     *
     * @param context context
     * @param disabled true if the service part is disabled
     */
    public static void onServicePartChanged(Context context, boolean disabled) {
        // Disabled and enabled are two separate actions rather than one action with a boolean
        // extra. A receiver registers only for the action it needs.
        Intent iServicePartChanged;
        if (disabled) {
            iServicePartChanged = new Intent(ACTION_SERVICE_PART_DISABLED);
        }
        else {
            iServicePartChanged = new Intent(ACTION_SERVICE_PART_ENABLED);
        }
        iServicePartChanged.setPackage(context.getPackageName());
        context.sendBroadcast(iServicePartChanged);
    }
}
