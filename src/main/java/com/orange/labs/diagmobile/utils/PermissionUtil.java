/*
 * Checks five runtime permissions (phone state, calling, sending and receiving SMS, coarse
 * location) and, when any is missing, either asks the system for the missing ones or, once the
 * persisted attempt count passes two, shows a dialog that sends the user to this app's system
 * settings page. One shared instance keeps whichever context was last passed to getInstance, and
 * every check, dialog and intent uses it. The attempt count lives in the application's shared
 * preferences, so it keeps growing across calls rather than per screen. Requesting casts the
 * context to Activity, so callers must pass an Activity whenever a prompt may follow.
 */
package com.orange.labs.diagmobile.utils;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.WindowManager;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.app.DiagMobileApp;
import com.orange.labs.diagmobile.main.ActivityMain;
import com.orange.labs.diagmobile.main.ActivityPermissionSettings;
import com.orange.labs.diagmobile.main.ActivitySplash;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {

    private static final String KEY_NUMBER_PERMISSION_REQUEST = "key_number_permission_request";

    private static PermissionUtil instance;
    private List<String> permissionsNeeded;
    private Context mContext;

    public static PermissionUtil getInstance(Context ctx) {

        // Created lazily on first use; later calls swap in the caller's context so dialogs attach
        // to the current screen.
        if (instance == null) {
            instance = new PermissionUtil(ctx);
        } else {
            instance.mContext = ctx;
        }
        return instance;
    }

    public PermissionUtil(Context ctx) {
        mContext = ctx;
    }

    /**
     * Returns true only when all five permissions are granted; otherwise it starts the prompt flow
     * as a side effect and returns false at once, without waiting for the user's answer.
     */
    public boolean checkPermissions() {

        boolean allPermis;
        if ((ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.SEND_SMS) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.RECEIVE_SMS) == PackageManager.PERMISSION_GRANTED)
                && (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)){
            allPermis = true;
        } else {

            displayPermissions();
            allPermis =  false;
        }
        return allPermis;
    }

    private void displayPermissions(){

        displayInSinglePopup();
    }

    private void displayInSinglePopup() {

        // The counter is raised before deciding: starting from 0, the first and second failed
        // checks store 1 and 2 and request permissions, and the third stores 3 and shows the
        // settings dialog instead.
        int numberPopupRequest = getNumberOfRequestPermission() + 1;
        setNumberOfRequestPermission(numberPopupRequest);

        // Rebuilt on each call so only permissions still missing right now are requested.
        permissionsNeeded = new ArrayList<String>();
        addPermission(android.Manifest.permission.READ_PHONE_STATE);
        addPermission(android.Manifest.permission.CALL_PHONE);
        addPermission(android.Manifest.permission.SEND_SMS);
        addPermission(android.Manifest.permission.RECEIVE_SMS);
        addPermission(Manifest.permission.ACCESS_COARSE_LOCATION);

        if (permissionsNeeded.size() > 0) {

            // Greater than 2 means from the third attempt onward, when the system prompt may no
            // longer be shown to the user.
            if(getNumberOfRequestPermission() > 2){
                showAlertDialogPermissionRequest();
            }
            else {
                // 124 is the request code for this multiple permissions request
                ActivityCompat.requestPermissions((Activity) mContext,
                        permissionsNeeded.toArray(new String[permissionsNeeded.size()]),
                        124);
            }
        }
    }

    /**
     * Adds the permission to permissionsNeeded only if it is not currently granted.
     */
    private void addPermission(String permission) {

        if (ActivityCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED) {
            permissionsNeeded.add(permission);
        }
    }

    /**
     * Not cancelable and has only a positive button, so the user's only way out is to go to the
     * settings page.
     */
    private void showAlertDialogPermissionRequest(){

        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCancelable(false);

        String titleText = String.format(mContext.getResources().getString(R.string.permission_dialog_title), mContext.getResources().getString(R.string.app_name));

        alertDialog.setTitle(titleText);
        alertDialog.setMessage(String.format(mContext.getResources().getString(R.string.permission_request_msg), mContext.getResources().getString(R.string.app_name)));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.orange_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToSettings();
                        dialog.dismiss();
                    }
                });

        alertDialog.show();

        // Window attributes are changed after show(); a dimAmount of 1.0 darkens everything behind
        // the dialog fully.
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 1.0f;
        alertDialog.getWindow().setAttributes(lp);


    }

    /**
     * Outside the splash and main screens, the main activity is started as a new task; on those
     * two screens the current activity is finished instead. Both intents are started from the
     * application context, which requires FLAG_ACTIVITY_NEW_TASK.
     */
    private void goToSettings() {

        if ((!(mContext instanceof ActivitySplash)) && (!(mContext instanceof ActivityMain))) {

            Intent intent = new Intent(mContext, ActivityMain.class);
            intent.addCategory(Intent.CATEGORY_HOME);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.getApplicationContext().startActivity(intent);
        } else
            ((Activity) mContext).finish();

        Intent myAppSettingsIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The package: URI selects this app's own details page in system settings.
        myAppSettingsIntent.setData(Uri.parse("package:" + mContext.getPackageName()));
        myAppSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.getApplicationContext().startActivity(myAppSettingsIntent);

    }

    /**
     * Falls back to 0 when no count has been stored yet.
     */
    private int getNumberOfRequestPermission() {

        return DiagMobileApp.getInstance().getSharedPreferences().getInt(KEY_NUMBER_PERMISSION_REQUEST, 0);
    }

    private void setNumberOfRequestPermission(int number){

        // Stored through the application's editor and committed so that the next check reads the
        // raised count.
        DiagMobileApp.getInstance().getEditor().putInt(KEY_NUMBER_PERMISSION_REQUEST, number);
        DiagMobileApp.getInstance().getEditor().commit();

    }



    private void displayPermissionsInActivity(){

        displayPermissionActivity();
    }

    /**
     * Builds a non-cancelable dialog that either opens ActivityPermissionSettings or quits.
     */
    private void displayPermissionActivity() {

        AlertDialog alertDialog = new AlertDialog.Builder(mContext).create();
        alertDialog.setCancelable(false);

        String titleText = String.format(mContext.getResources().getString(R.string.permission_dialog_title), mContext.getResources().getString(R.string.app_name));


        alertDialog.setTitle(titleText);
        alertDialog.setMessage(mContext.getResources().getString(R.string.permission_dialog_message));

        alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, mContext.getResources().getString(R.string.orange_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        mContext.startActivity(new Intent(mContext, ActivityPermissionSettings.class));
                        dialog.dismiss();
                    }
                });

        alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                mContext.getResources().getString(R.string.menu_quit), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Same screen test as goToSettings, but this branch uses
                        // FLAG_ACTIVITY_CLEAR_TOP rather than FLAG_ACTIVITY_NEW_TASK.
                        if ((!(mContext instanceof ActivitySplash)) && (!(mContext instanceof ActivityMain))) {

                            Intent intent = new Intent(mContext, ActivityMain.class);
                            intent.addCategory(Intent.CATEGORY_HOME);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            mContext.getApplicationContext().startActivity(intent);
                        } else
                            ((Activity) mContext).finish();

                        dialog.dismiss();
                    }
                });

        alertDialog.show();


        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 1.0f;
        alertDialog.getWindow().setAttributes(lp);

    }
}
