/*
 * Builds a help menu with three service rows and a device group, then routes taps on those rows to
 * the next screen. onCreate fills each row's title, subtitle and themed icon, and binds clicks to
 * handlers named as strings. A string resource decides whether the device group shows one combined
 * row or three separate rows. The activity observes the shared model. onResume and update both
 * call updateView, which toggles the progress spinner and dims each disabled group.
 */
package com.orange.labs.diagmobile.main;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityOrientationAssistance extends ModelObserverActivity {
	private static final String TAG = "DGM_" + ActivityOrientationAssistance.class.getSimpleName();

	MyAQuery mAq;
	Constants.ComponentId mComponentId;
	
	/**
	 * When true, separate hardware, battery and performance rows are shown. When false, only the
	 * hardware row stays, relabelled as a whole-device entry. Set once in onCreate.
	 */
	private boolean mSplitDevicePart = false;
	
	private Context mContext;

	public ActivityOrientationAssistance() {
		mContext = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		// requestWindowFeature must run before setContentView, otherwise Android throws. This
		// feature enables the spinner that updateView toggles.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);
		mAq = new MyAQuery(this);
		
		// Only the text "true", in any letter case, enables the split, so a value such as "yes"
		// leaves it false. Locale.ENGLISH keeps the lowercasing independent of the device
		// language.
		mSplitDevicePart = getString(R.string.split_device_in_assistance).toLowerCase(java.util.Locale.ENGLISH).equals("true");
		
		// The mAq lookups below resolve ids against this layout, so it must be set first.
		setContentView(R.layout.activity_orientation_assistance);
		
		String resourceId;
		String resourceSuffix;
		int iconResId;
		
		// GUI elements existing whatever the operator
		resourceSuffix = getString(R.string.theme_suffix);
		mAq.id(R.id.orientation_assistance_text1_textview).text(R.string.orientation_assistance_text1);
		
		// 		Service part
		// Voice service
		mAq.find(R.id.voice_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.voice_assistance_item_title);
		mAq.find(R.id.voice_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.voice_assistance_item_subtitle);
		resourceId = "category_voice" + resourceSuffix;
		// The icon name is a category plus the theme suffix, so a suffix "_x" gives
		// "category_voice_x". getIdentifier returns 0 when no drawable has that name, and the next
		// line then hides the image view.
		iconResId = getResources().getIdentifier(resourceId, "drawable", getPackageName());
		mAq.find(R.id.voice_assistance_item).id(R.id.component_list_item_imageview).visible(iconResId > 0).image(iconResId);
		// The handler is named by a string here, so renaming dispatchServiceAssistance must be
		// mirrored in each clicked call.
		mAq.id(R.id.voice_assistance_item).clicked(this, "dispatchServiceAssistance");
		
		// Messages service
		mAq.find(R.id.messages_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.messages_assistance_item_title);
		mAq.find(R.id.messages_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.messages_assistance_item_subtitle);
		resourceId = "category_messages" + resourceSuffix;
		iconResId = getResources().getIdentifier(resourceId, "drawable", getPackageName());
		mAq.find(R.id.messages_assistance_item).id(R.id.component_list_item_imageview).visible(iconResId > 0).image(iconResId);
		mAq.id(R.id.messages_assistance_item).clicked(this, "dispatchServiceAssistance");

			
		// Internet service
		mAq.find(R.id.internet_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.internet_assistance_item_title);
		mAq.find(R.id.internet_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.internet_assistance_item_subtitle);
		resourceId = "category_internet" + resourceSuffix;
		iconResId = getResources().getIdentifier(resourceId, "drawable", getPackageName());
		mAq.find(R.id.internet_assistance_item).id(R.id.component_list_item_imageview).visible(iconResId > 0).image(iconResId);
		mAq.id(R.id.internet_assistance_item).clicked(this, "dispatchServiceAssistance");

		//		Device part		
		// Hardware
		if (mSplitDevicePart) {
			mAq.find(R.id.hard_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.hard_assistance_item_title);
			mAq.find(R.id.hard_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.hard_assistance_item_subtitle);
		} else {
			// Without the split, this one row stands for the whole device and gets the device-wide
			// wording.
			mAq.find(R.id.hard_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.device_assistance_item_title);
			mAq.find(R.id.hard_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.device_assistance_item_subtitle);
		}
		resourceId = "category_hard" + resourceSuffix;
		iconResId = getResources().getIdentifier(resourceId, "drawable", getPackageName());
		mAq.find(R.id.hard_assistance_item).id(R.id.component_list_item_imageview).visible(iconResId > 0).image(iconResId);
		// The hardware, battery and performance rows all share one handler, so a tap on any of
		// them takes the same path.
		mAq.id(R.id.hard_assistance_item).clicked(this, "dispatchDeviceAssistance"); 
		
		// Battery
		mAq.find(R.id.battery_assistance_item).visible(mSplitDevicePart);
		mAq.find(R.id.battery_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.battery_assistance_item_title);
		mAq.find(R.id.battery_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.battery_assistance_item_subtitle);
		resourceId = "category_battery" + resourceSuffix;
		iconResId = getResources().getIdentifier(resourceId, "drawable", getPackageName());
		mAq.find(R.id.battery_assistance_item).id(R.id.component_list_item_imageview).visible(iconResId > 0).image(iconResId);
		mAq.id(R.id.battery_assistance_item).clicked(this, "dispatchDeviceAssistance"); 
		
		// Performance
		mAq.find(R.id.performance_assistance_item).visible(mSplitDevicePart);
		mAq.find(R.id.performance_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.performance_assistance_item_title);
		mAq.find(R.id.performance_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.performance_assistance_item_subtitle);
		resourceId = "category_performance" + resourceSuffix;
		iconResId = getResources().getIdentifier(resourceId, "drawable", getPackageName());
		mAq.find(R.id.performance_assistance_item).id(R.id.component_list_item_imageview).visible(iconResId > 0).image(iconResId);
		mAq.id(R.id.performance_assistance_item).clicked(this, "dispatchDeviceAssistance");
	}

	/**
	 * Finds the tapped row by comparing the view with each service row. A view matching none of
	 * them returns without logging or navigating. If the service part is enabled, the tap is
	 * logged and launchAssistanceActivity runs; otherwise it is logged with false and
	 * launchDisabledPartActivity runs.
	 */
	public void dispatchServiceAssistance(View view) {
		Constants.ComponentId componentId;
		if (view.equals(mAq.id(R.id.voice_assistance_item).getView())) {
			componentId = Constants.ComponentId.voice;
		} else if (view.equals(mAq.id(R.id.messages_assistance_item).getView())) {
			componentId = Constants.ComponentId.messages;
		} else if (view.equals(mAq.id(R.id.internet_assistance_item).getView())) {
			componentId = Constants.ComponentId.internet;
		} else {
			return;
		}
		
		if (mModel.isServicePartEnabled()) {
			mStatLogUtil.logClickComponentSpecificAssistance(componentId);
			launchAssistanceActivity(view, componentId);
		} else {
			mStatLogUtil.logClickComponentSpecificAssistance(componentId, false);
			launchDisabledPartActivity(view, componentId);
		}
	}
	
	/**
	 * Every device row logs with false and goes to launchDisabledPartActivity with the device id.
	 * isDevicePartEnabled is not consulted here, only in updateView for dimming.
	 */
	public void dispatchDeviceAssistance(View view) {
		mStatLogUtil.logClickComponentSpecificAssistance(Constants.ComponentId.device, false);
		launchDisabledPartActivity(view, Constants.ComponentId.device);		
	}
	
	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Runs each time the screen returns to the front, so the dimming and spinner match the
		// current model.
		displayBackButtonInActionBar();
		updateView();
	}

	@Override
	public void update(Observable observable, Object data) {
		// Observable notifies on the caller's thread, which is why updateView posts its work to
		// the UI thread.
		updateView();
	}

	@Override
	protected void updateView() {
		Log.i(TAG, "updateView()");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The spinner shows while tests run or while someHiddenProblem is true, and hides
				// only when both are false.
				setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());

				LinearLayout serviceAssistanceLayout = (LinearLayout) mAq.id(R.id.service_assistance_layout).getView();
				// Enabled groups are fully opaque and disabled ones drop to 0.6. Dimmed rows still
				// take taps, and the dispatch methods choose where they lead.
				DisplayUtil.setAlpha(serviceAssistanceLayout, mModel.isServicePartEnabled() ? 1f : 0.6f);
				
				LinearLayout deviceAssistanceLayout = (LinearLayout) mAq.id(R.id.device_assistance_layout).getView();
				DisplayUtil.setAlpha(deviceAssistanceLayout, mModel.isDevicePartEnabled() ? 1.0f : 0.6f);
		}});
	}
}
