package com.orange.labs.diagmobile.main;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.SystemUtil;
import com.orange.labs.diagmobile.utils.Version;

import java.util.Observable;

/**
 * Shows texts and an app shortcut chosen by the "activity_type" extra. String resources are found
 * by name, as "<type>_title" or "<type>_large_text".
 */
public class ActivityTextAndApp extends ModelObserverActivity implements View.OnClickListener {
	private static final String TAG = "DGM_ActivityTextAndApp";
	
	MyAQuery mAq;
	
	// Activity type
	String mActivityType = "";
	// Package name of the app
	String mPackageName = null;
	// Minimum version of the app needed
	String mMinimumVersionStr = null;
	// Icon of the app to install
	int mAppIconId = 0;
	
	// App name to install
	String mAppToInstallName = "";
	// App installation status
	boolean mAppInstalled = false; // false = "app is not installed"
	boolean mAppNeedAnUpdate = false; // true = "app need to be updated"
	boolean mAppDisabled = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		
		// Window features must be requested before any content is set, so this stays ahead of
		// setContentView().
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		
		mAq = new MyAQuery(this);
		
		setContentView(R.layout.activity_text_and_app);
		
		Bundle b = getIntent().getExtras();
		
		if (b != null) {
			// Retrieve activity type
			mActivityType = b.getString("activity_type");
			mPackageName = b.getString("package_name");
			mMinimumVersionStr = b.getString("version_minimum");
			mAppIconId = b.getInt("app_icon_id");
	
			
			// Without an activity type, no title or text lookups are made, and the layout's
			// defaults stay as they are.
			if (mActivityType != null) {
				// Activity title
				int titleId = getResources().getIdentifier(mActivityType + "_title", "string", getPackageName());
				// getIdentifier() returns 0 when no resource has that name, so only positive ids
				// are applied.
				if (titleId > 0) {
					setTitle(titleId);
				}
				
				// Intro text
				String componentName = b.getString("component_name");
				int largeTextId = 0;
				// A text specific to the component is tried first, as
				// "<type>_<component>_large_text". If there is none, or no component name was
				// given, the generic "<type>_large_text" is used.
				if (componentName != null && !TextUtils.isEmpty(componentName)) {
					largeTextId = getResources().getIdentifier(mActivityType + "_" + componentName + "_large_text", "string", getPackageName());
				}
				if (largeTextId <= 0) {
					largeTextId = getResources().getIdentifier(mActivityType + "_large_text", "string", getPackageName());
				}
				if (largeTextId > 0) {
					mAq.id(R.id.large_textview).text(largeTextId);
					mAq.id(R.id.large_textview).visible(true);
				}
				
					
				// Detailed text
				int mediumTextId = 0;
				// Same fallback as the intro text: the component-specific medium text first, then
				// the generic one.
				if (componentName != null && !TextUtils.isEmpty(componentName)) {
					mediumTextId = getResources().getIdentifier(mActivityType + "_" + componentName + "_medium_text", "string", getPackageName());
				}
				if (mediumTextId <= 0) {
					mediumTextId = getResources().getIdentifier(mActivityType + "_medium_text", "string", getPackageName());
				}
				if (mediumTextId > 0) {
					mAq.id(R.id.medium_textview).text(mediumTextId);
					mAq.id(R.id.medium_textview).visible(true);
				}
				
				// Bottom text
				int infoTextId = getResources().getIdentifier(mActivityType + "_info", "string", getPackageName());
				if (infoTextId > 0) {
					mAq.id(R.id.info_textview).text(infoTextId);
					mAq.id(R.id.info_textview).visible(true);
				}
			}
			
			// Name of the app to install. Without a type or its app-name string, it stays empty.
			int appNameId = getResources().getIdentifier(mActivityType + "_app_name", "string", getPackageName());
			if (appNameId > 0) {
				mAppToInstallName = getString(appNameId);
			}
			
			// When the app is clicked
			mAq.id(R.id.app_imageview).clicked(this);
			
			// ICM part is visible ?
			mAq.id(R.id.generic_icm_component).visible(b.getBoolean("icm_visible"));
			
		}
		
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		
		super.onResume();
		
		displayBackButtonInActionBar();
		updateViewAndAppPart();
	}
	
	
	@Override
	public void update(Observable observable, Object data) {
		updateView();		
	}

	/**
	 * Runs on every resume, so the shortcut reflects an install, update or disable done while the
	 * user was away.
	 */
	private void updateViewAndAppPart() {
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Set the progress indicator visibility
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
				
				// Do we know the package name of the app to install ?
				if (mPackageName != null) {
					// Check if the app is installed
					Drawable appInstalledIcon = null;
					String appInstalledName = "";
					String appInstalledVersionStr;
					// The flags are reset before each check so an earlier result does not carry
					// over.
					mAppInstalled = false;
					mAppNeedAnUpdate = false;
					try {
						PackageInfo pack = getPackageManager().getPackageInfo(mPackageName, 0);
						mAppInstalled = true;
						
						if (pack != null && pack.applicationInfo != null) {
							appInstalledIcon = pack.applicationInfo.loadIcon(getPackageManager());
							appInstalledName = pack.applicationInfo.loadLabel(getPackageManager()).toString();
							mAppDisabled = !pack.applicationInfo.enabled;
							appInstalledVersionStr = pack.versionName;
						
							// App need an update ?
							if (mMinimumVersionStr != null) {
								// If either version string cannot be parsed, the error is logged
								// and the app counts as up to date.
								try{
									// Build versions object
									Version appInstalledVersion = new Version(appInstalledVersionStr);
									Version appMinimumVersion = new Version(mMinimumVersionStr);
									
									// Compare versions
									if (appInstalledVersion.compareTo(appMinimumVersion) < 0) {
										mAppNeedAnUpdate = true;
									}
								} catch (IllegalArgumentException e) {
									Log.e(TAG, e+"");
								}
							}
						}
						
						Log.d(TAG, "* " + mPackageName + " installed, need update ? " + mAppNeedAnUpdate);
						
					} catch (PackageManager.NameNotFoundException e) {
						// An unknown package name means the app is not installed, and the install
						// text is shown.
						mAppInstalled = false;
						Log.d(TAG, "* " + mPackageName + " NOT installed");
					}
					
					// Hide text by default
					mAq.id(R.id.app_textview).visible(false);
					
					// Display app part of the view
					if (mAppInstalled && !mAppNeedAnUpdate) {
						// The app is installed and has the needed version, display installed app text
						int appLaunchTextId;
						if (!mAppDisabled) {
							appLaunchTextId = getResources().getIdentifier(mActivityType + "_app_text_launch", "string", getPackageName());
						} else {
							appLaunchTextId = getResources().getIdentifier(mActivityType + "_app_text_disabled", "string", getPackageName());
						}
						
						if (appLaunchTextId > 0) {
							// The launch or disabled text receives the installed app's label as
							// its format argument.
							mAq.id(R.id.app_textview).text(getString(appLaunchTextId, appInstalledName));
							mAq.id(R.id.app_textview).visible(true);
						}
						
						if (appInstalledIcon != null) {
							mAq.id(R.id.app_imageview).image(appInstalledIcon);
						}
					} else {
						// The app is not installed or needs an update, display install or update text
						int appNewTextId;
						// Picks the update text when an old version is installed, otherwise the
						// install text. Both are formatted with the configured app name.
						if (!mAppNeedAnUpdate) {
							appNewTextId = getResources().getIdentifier(mActivityType + "_app_text_install", "string", getPackageName());
						} else {
							appNewTextId = getResources().getIdentifier(mActivityType + "_app_text_update", "string", getPackageName());
						}
						 
						if(appNewTextId > 0) {
							mAq.id(R.id.app_textview).text(getString(appNewTextId, mAppToInstallName));
							mAq.id(R.id.app_textview).visible(true);
						}
						
						// Without an "app_icon_id" extra, getInt() gives 0, and the layout's own
						// image is kept.
						if (mAppIconId > 0) {
							mAq.id(R.id.app_imageview).image(getResources().getDrawable(mAppIconId));
						}
					}
				}
				
				
			}
		});
		
		
	}

	@Override
	protected void updateView() {
		// Called by update(), runs on the UI thread
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Set the progress indicator visibility
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
			}
		});
		
		
	}

	@Override
	public void onClick(View v) {
		// Order matters: launch when installed and enabled, open the system app details when
		// disabled, and otherwise open the store page.
		if (mAppInstalled && !mAppDisabled) {
			// The application is installed, launch it
			startActivity(getPackageManager().getLaunchIntentForPackage(mPackageName));
		} else if (mAppInstalled) {
			// The application is installed, but has been disabled, take the user on the application page
			SystemUtil.showInstalledAppDetails(this, mPackageName);
		} else {
			// The application is not installed, redirect to Play Store
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
					   	  Uri.parse("market://details?id=" + mPackageName)));
		}
		
	}

}
