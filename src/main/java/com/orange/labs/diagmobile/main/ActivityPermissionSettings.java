package com.orange.labs.diagmobile.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.view.View;

import com.actionbarsherlock.app.SherlockActivity;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.app.DiagMobileApp;
import com.orange.labs.diagmobile.utils.MyAQuery;

/**
 * Shows one row per permission group that is still missing, and closes itself as soon as every
 * group is granted.
 */
public class ActivityPermissionSettings extends SherlockActivity {

	private MyAQuery mAq;

	/**
	 * Request codes are distinct per group so results can be told apart. 99 tags the settings
	 * screen launch.
	 */
	private static final int REQUEST_APP_SETTINGS = 99;
	private static final int REQUEST_PHONE = 4;
	private static final int REQUEST_SMS = 3;
	private static final int REQUEST_STORAGE = 2;
	private static final int REQUEST_LOCATION = 6;

	private static String[] PERMISSIONS_PHONE = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.CALL_PHONE
	};

	private static String[] PERMISSIONS_SMS = {
			Manifest.permission.SEND_SMS,
			Manifest.permission.RECEIVE_SMS
	};

	private static String[] PERMISSIONS_LOCATION = {
			Manifest.permission.ACCESS_FINE_LOCATION,
	};

	private static String[] PERMISSIONS_STORAGE = {
			Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE
	};

	/**
	 * Preference keys holding, per group, how many system prompts have been raised.
	 */
	private static String KEY_NUMBER_REQUEST_PHONE = "key_number_request_phone";
	private static String KEY_NUMBER_REQUEST_SMS = "key_number_request_sms";
	private static String KEY_NUMBER_REQUEST_LOCATION = "key_number_request_location";
	private static String KEY_NUMBER_REQUEST_STORAGE = "key_number_request_storage";

	private int numberPopupRequest = -1;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_permission_settings);
		mAq = new MyAQuery(this);
		displayPermissionNotGranted();
	}

	@Override
	protected void onResume() {
		super.onResume();
		displayPermissionNotGranted();
	}

	/**
	 * Click handler for the phone row. A false rationale means either a first ask or "don't ask
	 * again", and the stored count tells these apart. Example: first tap, count 0, system prompt,
	 * count 1. After a denial, rationale is true, so the prompt shows again and the count becomes
	 * 2. After "don't ask again", rationale is false with count 2, so the settings dialog opens.
	 */
	public void showPhone(View v) {
		if (checkPhonePermissionNotGranted()) {
			// Permission is not granted
			// No rationale to show: first request or request blocked by the user
			if (!requestPhonePermission()) {
				// If number of ask is superior to 1 and permission not granted,
				// the second time we'll go to app settings
				if (getNumberOfRequestPermissionPhone() > 1) {
					showMessagePermissionSettings(getString(R.string.permission_phone_dialog_msg));
				} else {
					// Normal request
					numberOfPopupRequestByPermission(REQUEST_PHONE);
				}

			} else {
				// Normal request
				numberOfPopupRequestByPermission(REQUEST_PHONE);
			}
		} else {
			// Already granted, e.g. a second tap after the prompt was accepted: refresh the rows
			displayPermissionNotGranted();
		}
	}

	/**
	 * Same flow as showPhone, using the SMS count and dialog text.
	 */
	public void showSMS(View v) {
		if (checkSMSPermissionNotGranted()) {
			// Permission is not granted
			// No rationale to show: first request or request blocked by the user
			if (!requestSMSPermission()) {
				// If number of ask is superior to 1 and permission not granted,
				// the second time we'll go to app settings
				if (getNumberOfRequestPermissionSMS() > 1) {
					showMessagePermissionSettings(getString(R.string.permission_sms_dialog_msg));
				} else {
					// Normal request
					numberOfPopupRequestByPermission(REQUEST_SMS);
				}

			} else {
				// Normal request
				numberOfPopupRequestByPermission(REQUEST_SMS);
			}
		} else {
			// Already granted, e.g. a second tap after the prompt was accepted: refresh the rows
			displayPermissionNotGranted();
		}
	}

	/**
	 * Same flow as showPhone, using the location count and dialog text.
	 */
	public void showLocation(View v) {
		if (checkLocationPermissionNotGranted()) {
			// Permission is not granted
			// No rationale to show: first request or request blocked by the user
			if (!requestLocationPermission()) {
				// If number of ask is superior to 1 and permission not granted,
				// the second time we'll go to app settings
				if (getNumberOfRequestPermissionLocation() > 1) {
					showMessagePermissionSettings(getString(R.string.permission_location_dialog_msg));
				} else {
					// Normal request
					numberOfPopupRequestByPermission(REQUEST_LOCATION);
				}

			} else {
				// Normal request
				numberOfPopupRequestByPermission(REQUEST_LOCATION);
			}
		} else {
			// Already granted, e.g. a second tap after the prompt was accepted: refresh the rows
			displayPermissionNotGranted();
		}
	}

	/**
	 * Same flow as showPhone, using the storage count and dialog text.
	 */
	public void showStorage(View v) {
		if (checkStoragePermissionNotGranted()) {
			// Permission is not granted
			// No rationale to show: first request or request blocked by the user
			if (!requestStoragePermission()) {
				// If number of ask is superior to 1 and permission not granted,
				// the second time we'll go to app settings
				if (getNumberOfRequestPermissionStorage() > 1) {
					showMessagePermissionSettings(getString(R.string.permission_storage_dialog_msg));
				} else {
					// Normal request
					numberOfPopupRequestByPermission(REQUEST_STORAGE);
				}

			} else {
				// Normal request
				numberOfPopupRequestByPermission(REQUEST_STORAGE);
			}
		} else {
			// Already granted, e.g. a second tap after the prompt was accepted: refresh the rows
			displayPermissionNotGranted();
		}
	}

	/**
	 * Runs from onCreate and onResume, so returning from the system settings screen re-checks
	 * every group.
	 */
	private void displayPermissionNotGranted() {
		boolean permissionPhoneGranted = true;
		if (checkPhonePermissionNotGranted()) {
			permissionPhoneGranted = false;
			mAq.id(R.id.permission_phone_layout).visible(true);
		} else {
			mAq.id(R.id.permission_phone_layout).visible(false);
		}

		boolean permissionSMSGranted = true;
		if (checkSMSPermissionNotGranted()) {
			permissionSMSGranted = false;
			mAq.id(R.id.permission_sms_layout).visible(true);
		} else {
			mAq.id(R.id.permission_sms_layout).visible(false);
		}

		boolean permissionLocationGranted = true;
		if (checkLocationPermissionNotGranted()) {
			permissionLocationGranted = false;
			mAq.id(R.id.permission_location_layout).visible(true);
		} else {
			mAq.id(R.id.permission_location_layout).visible(false);
		}

		boolean permissionStorageGranted = true;
		if (checkStoragePermissionNotGranted()) {
			permissionStorageGranted = false;
			mAq.id(R.id.permission_storage_layout).visible(true);
		} else {
			mAq.id(R.id.permission_storage_layout).visible(false);
		}

		// All permissions granted: close this screen
		if (permissionLocationGranted && permissionSMSGranted && permissionPhoneGranted && permissionStorageGranted) {
			finish();
		}
	}

	/**
	 * A group counts as missing if either of its two permissions is not granted.
	 */
	private boolean checkPhonePermissionNotGranted() {
		return ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(this,
							Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * Despite the name, this only asks whether a rationale should be shown. It is true if either
	 * permission of the pair needs one.
	 */
	private boolean requestPhonePermission() {
		return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_PHONE_STATE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE);
	}

	private boolean checkSMSPermissionNotGranted() {
		return ActivityCompat.checkSelfPermission(this,
				Manifest.permission.RECEIVE_SMS) != PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(this,
							Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED;
	}

	private boolean requestSMSPermission() {
		return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.RECEIVE_SMS)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.SEND_SMS);
	}

	private boolean checkLocationPermissionNotGranted() {
		return ActivityCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED;
	}

	private boolean requestLocationPermission() {
		return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
	}

	private boolean checkStoragePermissionNotGranted() {
		return ActivityCompat.checkSelfPermission(this,
				Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
					ActivityCompat.checkSelfPermission(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
	}

	private boolean requestStoragePermission() {
		return ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
				|| ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
	}

	/**
	 * The count is incremented and stored before the system prompt is raised, so it counts prompts
	 * attempted, not answers. An unknown code does nothing.
	 */
	private void numberOfPopupRequestByPermission(int permissionGroup) {
		switch (permissionGroup) {
			case REQUEST_PHONE:
				numberPopupRequest = getNumberOfRequestPermissionPhone() + 1;
				setNumberOfRequestPermissionPhone(numberPopupRequest);
				ActivityCompat.requestPermissions(this, PERMISSIONS_PHONE, REQUEST_PHONE);
				break;
			case REQUEST_SMS:
				numberPopupRequest = getNumberOfRequestPermissionSMS() + 1;
				setNumberOfRequestPermissionSMS(numberPopupRequest);
				ActivityCompat.requestPermissions(this, PERMISSIONS_SMS, REQUEST_SMS);
				break;
			case REQUEST_LOCATION:
				numberPopupRequest = getNumberOfRequestPermissionLocation() + 1;
				setNumberOfRequestPermissionLocation(numberPopupRequest);
				ActivityCompat.requestPermissions(this, PERMISSIONS_LOCATION, REQUEST_LOCATION);
				break;
			case REQUEST_STORAGE:
				numberPopupRequest = getNumberOfRequestPermissionStorage() + 1;
				setNumberOfRequestPermissionStorage(numberPopupRequest);
				ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, REQUEST_STORAGE);
				break;
		}
	}

	/**
	 * The title resource is used as a format string with the app name as its argument. Cancel just
	 * dismisses the dialog.
	 */
	private void showMessagePermissionSettings(String message) {
		new AlertDialog.Builder(this)
				.setTitle(
						String.format(
								getResources().getString(R.string.permission_dialog_title),
								getResources().getString(R.string.app_name)
						))
				.setMessage(message)
				.setPositiveButton(R.string.orange_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						goToSettings();
					}
				})
				.setNegativeButton(R.string.orange_cancel, null)
				.create()
				.show();
	}

	private void goToSettings() {
		// The package: URI opens this app's own details page in the system settings.
		Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri
				.parse("package:" + getPackageName()));
		myAppSettings.addCategory(Intent.CATEGORY_DEFAULT);
		myAppSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivityForResult(myAppSettings, REQUEST_APP_SETTINGS);
	}

	private int getNumberOfRequestPermissionPhone() {
		// A missing key reads as 0, so a fresh install starts with no prompts counted.
		return DiagMobileApp.getInstance().getSharedPreferences()
				.getInt(KEY_NUMBER_REQUEST_PHONE, 0);
	}
	private void setNumberOfRequestPermissionPhone(int number) {
		DiagMobileApp.getInstance().getEditor()
				.putInt(KEY_NUMBER_REQUEST_PHONE, number);
		// commit() writes synchronously, so the new count is stored before the permission prompt
		// appears.
		DiagMobileApp.getInstance().getEditor().commit();
	}

	private int getNumberOfRequestPermissionSMS() {
		return DiagMobileApp.getInstance().getSharedPreferences()
				.getInt(KEY_NUMBER_REQUEST_SMS, 0);
	}
	private void setNumberOfRequestPermissionSMS(int number) {
		DiagMobileApp.getInstance().getEditor()
				.putInt(KEY_NUMBER_REQUEST_SMS, number);
		DiagMobileApp.getInstance().getEditor().commit();
	}

	private int getNumberOfRequestPermissionLocation() {
		return DiagMobileApp.getInstance().getSharedPreferences()
				.getInt(KEY_NUMBER_REQUEST_LOCATION, 0);
	}
	private void setNumberOfRequestPermissionLocation(int number) {
		DiagMobileApp.getInstance().getEditor()
				.putInt(KEY_NUMBER_REQUEST_LOCATION, number);
		DiagMobileApp.getInstance().getEditor().commit();
	}

	private int getNumberOfRequestPermissionStorage() {
		return DiagMobileApp.getInstance().getSharedPreferences()
				.getInt(KEY_NUMBER_REQUEST_STORAGE, 0);
	}
	private void setNumberOfRequestPermissionStorage(int number) {
		DiagMobileApp.getInstance().getEditor()
				.putInt(KEY_NUMBER_REQUEST_STORAGE, number);
		DiagMobileApp.getInstance().getEditor().commit();
	}
}
