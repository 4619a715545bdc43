/*
 * Shows the splash screen with a custom font and an accessibility description, then opens the main
 * activity. On Android M and later, a one-time, non-cancelable notice appears first. Until it is
 * accepted, onResume skips the permission check. After the notice has been accepted, or on older
 * versions, checkPermissions runs on every resume. When it passes, a background thread waits 1.2
 * s, starts ActivityMain and finishes the splash. Whether the notice was accepted is kept in the
 * app's shared preferences.
 */
package com.orange.labs.diagmobile.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.app.DiagMobileApp;
import com.orange.labs.diagmobile.utils.PermissionUtil;

/**
 * Splash screen
 */
public class ActivitySplash extends SherlockActivity {

	/**
	 * A preference flag that becomes true once the user taps OK on the permission notice.
	 */
	private static String KEY_POPUP_PERMISSION ="key_popup_permission";

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.activity_splash);

		TextView title = (TextView) findViewById(R.id.splash_screen_title);
		TextView subTitle = (TextView) findViewById(R.id.splash_screen_from);
		TextView subTitle2 = (TextView) findViewById(R.id.splash_screen_ol);
		LinearLayout textsLayout = (LinearLayout) findViewById(R.id.splash_layout);

		String contentDesc = getString(R.string.splash_content_description_full,getString(R.string.app_name));
		textsLayout.setContentDescription(contentDesc);
		Typeface font = Typeface.createFromAsset(getAssets(), "fonts/HelvNeue55_roman.ttf");
		title.setTypeface(font);
		subTitle.setTypeface(font);
		subTitle2.setTypeface(font);
		// Before the flag is set, the notice is shown and onResume does not call checkPermissions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !getSharedPopupPermission(this)) {
			displayPopupPermission();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || getSharedPopupPermission(this)) {
			checkPermissions();
		}
	}

	@Override
	public void onBackPressed() {
		// disable the back button
	}

	private void checkPermissions() {
		// When PermissionUtil reports false, nothing happens and the splash stays on screen until
		// a later resume.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtil.getInstance(this).checkPermissions())) {
			// redirect to main activity after 1.2 s
			final Thread timer = new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						Thread.sleep(1200);
						Intent dgm = new Intent(getApplicationContext(), ActivityMain.class);
						startActivity(dgm);
						finish();
					} catch (InterruptedException e) {
						// Restores the interrupt flag and closes the splash without opening the
						// main screen.
						Thread.currentThread().interrupt();
						finish();
					}
				}
			});
			timer.start();
		}
	}

	private void displayPopupPermission() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(String.format(getResources().getString(R.string.permission_dialog_title), getResources().getString(R.string.app_name)))
				.setMessage(String.format(getResources().getString(R.string.permission_dialog_first_message), getResources().getString(R.string.app_name)))
				.setCancelable(false)
				.setPositiveButton(R.string.orange_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						// The flag is saved before checking, so later resumes go straight to
						// checkPermissions.
						setSharedPopupPermission(ActivitySplash.this, true);
						checkPermissions();
						dialog.dismiss();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

	private static boolean getSharedPopupPermission(final Context context) {
		// A missing key reads as false, so a fresh install shows the notice.
		return DiagMobileApp.getInstance().getSharedPreferences().getBoolean(KEY_POPUP_PERMISSION, false);
	}

	private static void setSharedPopupPermission(final Context context, final boolean isPopupAlreadySeen) {
		DiagMobileApp.getInstance().getEditor().putBoolean(KEY_POPUP_PERMISSION, isPopupAlreadySeen);
		DiagMobileApp.getInstance().getEditor().commit();
	}
}
