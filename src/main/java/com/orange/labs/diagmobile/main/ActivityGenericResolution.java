/*
 * Shows the screen for one diagnosed problem, picked by the "problem_id" extra: the prefix before
 * the first underscore names its category (TEL, SMS, INTERNET, MMS, ROM) and the full id keys
 * every text. onCreate builds the page by looking up string resources by name, and parts with no
 * string are hidden, so a problem's page is set mostly by which resources exist. Tapping a
 * resolution button runs genericResolutionFor; if that fails and alternative strings exist,
 * displayAlternative swaps in the alternative texts and buttons, and later taps take the
 * alternative branch. While resumed, the screen listens to the matching test family and updateView
 * switches between the solved and not-solved layouts.
 */
package com.orange.labs.diagmobile.main;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;

import com.actionbarsherlock.view.Window;
import com.orange.d4m.widget.dialog.CustomDialog;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.broadcast.BatteryBroadcastReceiver;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.model.ProblemVO;
import com.orange.labs.diagmobile.sdk.DgmApi;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.SettingsDisplayUtil;

import java.util.Observable;

public class ActivityGenericResolution extends ResolutionActivity implements
		View.OnClickListener {

	private static final String TAG = "DGM_ActivityGenericResolution";

	private BatteryBroadcastReceiver mBatteryBroadcastReceiver;

	/**
	 * Passed as the format argument to every resolution text and button label: the last SSID for
	 * the three WiFi portal problems, otherwise "?". A string without a placeholder ignores it.
	 */
	private String mInfoString = null;
	/**
	 * Set in onCreate when any of problem_alternative_resolution1..3_<id> exists; onClick reads it
	 * to decide whether a failed resolution leads to the alternative view or to the error dialog.
	 */
	private boolean mAlternativeExist = false;
	/**
	 * Set once displayAlternative shows an alternative button; from then on onClick passes
	 * alternative = true, so genericResolutionFor takes its settings-screen branch.
	 */
	private boolean mAlternativeDisplayed = false;

	MyAQuery mAq;

	/**
	 * Problem ids are a category prefix plus "_" plus a constant name, so each check compares
	 * against that built string. Only the WiFi authentication and redirect cases have a useful
	 * value (the SSID) to show.
	 */
	private void retrieveSpecificInfos() {
		if (mProblemId.equals("INTERNET_"
				+ DgmConstants.InternetProblem.WIFI_AUTH)
				|| mProblemId.equals("INTERNET_"
						+ DgmConstants.InternetProblem.WIFI_SECURE_REDIRECT)
				|| mProblemId.equals("INTERNET_"
						+ DgmConstants.InternetProblem.WIFI_REDIRECT)) {
			mInfoString = mDgmModel.getLastSsid();
		} else {
			mInfoString = "?";
		}
	}

	private boolean displayRoamingWarningComponent() {
		return mProblemId.equals("INTERNET_"
				+ DgmConstants.InternetProblem.DATA_ROAMING_DISABLED);
	}

	/**
	 * True for every problem except the four that get the assistance component instead, which is
	 * the same set displayAssistanceComponent selects apart from INCORRECT_SMSC.
	 */
	private boolean displayRebootResolutionIfNoButton() {
		return (!mProblemId.equals("TEL_"
				+ DgmConstants.TelephonyProblem.UNKNOWN)
				&& !mProblemId.equals("SMS_"
						+ DgmConstants.SmsProblem.SENT_FAILED)
				&& !mProblemId.equals("SMS_"
						+ DgmConstants.SmsProblem.INCORRECT_SMSC) && !mProblemId
					.equals("SMS_" + DgmConstants.SmsProblem.RECEPTION_FAILED));
	}

	private boolean displayRebootMessage2() {
		return mProblemId.equals("INTERNET_"
				+ DgmConstants.InternetProblem.DATA_CONNECTING)
				|| mProblemId.equals("INTERNET_"
						+ DgmConstants.InternetProblem.DATA_SUSPENDED);
	}

	private boolean displayContactNoReboot() {
		return false;
	}

	private boolean displayIcmComponent() {
		return false;
	}

	/**
	 * Gives the SMS-centre link only on a ROM the model reports as its own and only for
	 * INCORRECT_SMSC, the one problem getTlmComponentItem maps to an item.
	 */
	private boolean displayTlmComponent(boolean alternative) {
		return (mDgmModel.isRomOrange() && mProblemId.equals("SMS_"
				+ DgmConstants.SmsProblem.INCORRECT_SMSC));
	}

	private Constants.TlmItem getTlmComponentItem() {
		if (mProblemId.equals("SMS_" + DgmConstants.SmsProblem.INCORRECT_SMSC)) {
			return Constants.TlmItem.SET_UP_SMSC;
		} else {
			return null;
		}
	}

	/**
	 * Same ids that dispatchAssistance handles, so the assistance item is shown only where a tap
	 * does something.
	 */
	private boolean displayAssistanceComponent() {
		return mProblemId.equals("TEL_"
				+ DgmConstants.TelephonyProblem.UNKNOWN)
				|| mProblemId.equals("SMS_"
						+ DgmConstants.SmsProblem.SENT_FAILED)
				|| mProblemId.equals("SMS_"
						+ DgmConstants.SmsProblem.RECEPTION_FAILED);
	}

	private boolean displayGuaranteeComponent() {
		return ProblemVO.isInDevicePart(mProblemId);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate(...)");
		// Window features must be requested before the content view is set; updateView relies on
		// this indeterminate progress spinner.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		mAq = new MyAQuery(this);

		setContentView(R.layout.activity_generic_resolution);

		mAq.find(R.id.generic_assistance_component).id(
				R.id.component_list_item_title_textview)
				.text(R.string.assistance_item_title);
		mAq.find(R.id.generic_assistance_component).id(
				R.id.component_list_item_subtitle_textview)
				.text(R.string.assistance_item_subtitle);
		// The handler is bound by method name, so dispatchAssistance must stay public with that
		// exact name and a View parameter.
		mAq.id(R.id.generic_assistance_item).clicked(this, "dispatchAssistance");

		// Intent Extras
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mProblemId = extras.getString("problem_id");

			// Both result layouts start hidden; updateView in onResume shows exactly one of them.
			mAq.id(R.id.generic_problem_solved_layout).visible(false);
			mAq.id(R.id.generic_problem_not_solved_layout).visible(false);

			if (mProblemId != null) {
				retrieveSpecificInfos();

				// Only the first part is used, as a category key for the fallback header; an id
				// made only of underscores splits to an empty array and skips all setup.
				String[] problemIdSplit = mProblemId.split("_");
				if (problemIdSplit.length > 0) {
					String problemPrefix = problemIdSplit[0];

					// getIdentifier returns 0 when no resource has that name. The title first
					// tries problem_activity_title_<id>, then falls back to problem_title_<id>,
					// and keeps the default title if neither exists.
					int textResId = getResources().getIdentifier(
							"problem_activity_title_" + mProblemId, "string",
							getPackageName());
					if (textResId <= 0) {
						textResId = getResources().getIdentifier(
								"problem_title_" + mProblemId, "string",
								getPackageName());
					}
					if (textResId > 0) {
						setTitle(textResId);
					}

					textResId = getResources().getIdentifier(
							"problem_solved_" + mProblemId, "string",
							getPackageName());
					if (textResId > 0) {
						mAq.id(R.id.generic_problem_solved_textview)
								.text(getString(textResId, mInfoString));
					}

					// The header tries a problem-specific string, then a category one, for example
					// problem_generic_header_SMS for any SMS_ id, and hides the view when neither
					// exists.
					textResId = getResources().getIdentifier(
							"problem_header_" + mProblemId, "string",
							getPackageName());
					if (textResId <= 0) {
						textResId = getResources().getIdentifier(
								"problem_generic_header_" + problemPrefix,
								"string", getPackageName());
					}
					if (textResId > 0) {
						mAq.id(R.id.generic_header_textview).visible(true)
								.text(getString(textResId));
					} else {
						mAq.id(R.id.generic_header_textview).visible(false);
					}

					int idTextView, idText;
					// Layout views generic_resolution0_textview to generic_resolution3_textview
					// pair with strings problem_resolution0_<id> to problem_resolution3_<id>; a
					// view missing from the layout is skipped, and a missing string hides its
					// view.
					for (int i = 0; i < 4; i++) {
						idTextView = getResources().getIdentifier(
								"generic_resolution" + i + "_textview", "id",
								getPackageName());
						if (idTextView > 0) {
							idText = getResources().getIdentifier(
									"problem_resolution" + i + "_"
											+ mProblemId, "string",
									getPackageName());
							if (idText > 0) {
								mAq.id(idTextView).visible(true)
										.text(getString(idText, mInfoString));
							} else {
								mAq.id(idTextView).visible(false);
							}
						}
					}

					// The primary button appears only when problem_button_resolution_<id> exists,
					// and its label may embed mInfoString; this activity handles the click in
					// onClick.
					int resolutionButtonId;
					resolutionButtonId = getResources().getIdentifier(
							"problem_button_resolution_" + mProblemId,
							"string", getPackageName());
					if (resolutionButtonId > 0) {
						mAq.id(R.id.generic_resolution_button).visible(true);
						mAq.id(R.id.generic_resolution_button).text(
								getString(resolutionButtonId, mInfoString));
						mAq.id(R.id.generic_resolution_button).getView()
								.setOnClickListener(this);
					} else {
						mAq.id(R.id.generic_resolution_button).visible(false);
					}

					int resolutionBisButtonId;
					resolutionBisButtonId = getResources().getIdentifier(
							"problem_button_resolution_bis_" + mProblemId,
							"string", getPackageName());
					// Same scheme for the second block, but only indices 0 to 2 are looked up
					// here.
					for (int i = 0; i < 3; i++) {
						idTextView = getResources().getIdentifier(
								"generic_resolution" + i + "_bis_textview",
								"id", getPackageName());
						if (idTextView > 0) {
							idText = getResources().getIdentifier(
									"problem_resolution" + i + "_bis_"
											+ mProblemId, "string",
									getPackageName());
							if (idText > 0) {
								mAq.id(idTextView).visible(true)
										.text(getString(idText, mInfoString));
							} else {
								mAq.id(idTextView).visible(false);
							}
						}
					}
					if (resolutionBisButtonId > 0) {
						mAq.id(R.id.generic_resolution_bis_button).visible(true);
						mAq.id(R.id.generic_resolution_bis_button).text(
								getString(resolutionBisButtonId, mInfoString));
						mAq.id(R.id.generic_resolution_bis_button).getView()
								.setOnClickListener(this);
					} else {
						mAq.id(R.id.generic_resolution_bis_button).visible(
								false);
					}

					mAq.id(R.id.generic_icm_component).visible(
							displayIcmComponent());

					mAq.id(R.id.generic_tlm_component).visible(
							displayTlmComponent(false));
					// Non-null only for INCORRECT_SMSC; the link title comes from
					// tlm_link_title_<item name>, for example tlm_link_title_SET_UP_SMSC, and
					// tapping the component opens that item.
					final Constants.TlmItem tlmItemToDisplay = getTlmComponentItem();
					if (tlmItemToDisplay != null) {
						View view = mAq.id(R.id.generic_tlm_component)
								.getView();
						MyAQuery aq = new MyAQuery(view);
						textResId = getResources().getIdentifier(
								"tlm_link_title_" + tlmItemToDisplay.name(),
								"string", getPackageName());
						if (textResId > 0) {
							aq.id(R.id.tlm_link_title).text(textResId);
						}
						view.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								launchTlmActivity(v, tlmItemToDisplay);
							}
						});
					}

					mAq.id(R.id.generic_roaming_warning_component).visible(
							displayRoamingWarningComponent());

					// The contact-after-reboot block is shown only for non-warning problems with
					// no resolution button at all (the sum of the two button ids is zero when
					// neither string was found) and outside the four assistance problems.
					mAq.id(R.id.generic_contact_after_reboot_resolution)
							.visible(
									!ProblemVO.isWarningProblem(mProblemId)
											&& ((resolutionBisButtonId + resolutionButtonId == 0)
													&& displayRebootResolutionIfNoButton()));

					mAq.id(R.id.generic_reboot_textview).text(
							displayRebootMessage2() ? R.string.generic_reboot_text2
									: R.string.generic_reboot_text1);
					// The guarantee component and the contact divider are mutually exclusive in
					// both the reboot and the simple block: device-part problems show the
					// guarantee and hide the divider.
					mAq.id(R.id.generic_reboot_guarantee_component).visible(
							displayGuaranteeComponent());
					mAq.id(R.id.generic_reboot_contact_component_divider)
							.visible(!displayGuaranteeComponent());

					mAq.id(R.id.generic_simple_contact_component).visible(
							displayContactNoReboot());
					mAq.id(R.id.generic_simple_guarantee_component).visible(
							displayGuaranteeComponent());
					mAq.id(R.id.generic_simple_contact_component_divider)
							.visible(!displayGuaranteeComponent());

					mAq.id(R.id.generic_assistance_component).visible(
							displayAssistanceComponent());

					// Scans indices 1 to 3 and stops at the first alternative resolution string
					// found; only existence is recorded here, and the texts are loaded later by
					// displayAlternative.
					int i = 1;
					while (i < 4 && !mAlternativeExist) {
						textResId = getResources().getIdentifier(
								"problem_alternative_resolution" + i + "_"
										+ mProblemId, "string",
								getPackageName());
						if (textResId > 0) {
							mAlternativeExist = true;
						}
						i++;
					}
				}
			}
		}
	}

	@Override
	protected void onResume() {
		Log.i(TAG, "onResume()");
		super.onResume();
		// Re-enables both buttons, because onClick disables the tapped button to block repeated
		// taps while a resolution runs or the user is in another screen.
		mAq.id(R.id.generic_resolution_button).enabled(true);
		mAq.id(R.id.generic_resolution_bis_button).enabled(true);
		displayBackButtonInActionBar();
		// Registration is chosen by prefix and mirrored in onPause; SMS_ and ROM_ problems
		// register for no test.
		if (mProblemId.startsWith("TEL_")) {
			DgmApi.getDgmApi(this).registerForTelephonyTest();
		} else if (mProblemId.startsWith("INTERNET_")) {
			DgmApi.getDgmApi(this).registerForInternetTest();
		} else if (mProblemId.startsWith("MMS_")) {
			DgmApi.getDgmApi(this).registerForMessagesTest();
		}

		// Refreshes right away so the page reflects results that arrived while paused.
		updateView();
	}

	@Override
	protected void onPause() {
		if (mProblemId.startsWith("TEL_")) {
			DgmApi.getDgmApi(this).unregisterForTelephonyTest();
		} else if (mProblemId.startsWith("INTERNET_")) {
			DgmApi.getDgmApi(this).unregisterForInternetTest();
		} else if (mProblemId.startsWith("MMS_")) {
			DgmApi.getDgmApi(this).unregisterForMessagesTest();
		}
		super.onPause();
	}

	@Override
	public void update(Observable observable, Object data) {
		updateView();
	}

	@Override
	protected void updateView() {
		Log.i(TAG, "updateView()");
		// Posted to the UI thread so the view changes run there whichever thread delivers update.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The spinner stays on while any test is running or a hidden problem remains.
				setSupportProgressBarIndeterminateVisibility(mModel
						.someHiddenProblem() || mModel.areTestsInProgress());
				boolean isResolved = mModel.isProblemResolved(mProblemId);
				if (isResolved) {
					// A solved event is logged on each refresh that finds the problem resolved.
					mStatLogUtil.logProblemSolved(getProblemDevCode());
				}
				mAq.id(R.id.generic_problem_solved_layout).visible(isResolved);
				mAq.id(R.id.generic_problem_not_solved_layout).visible(
						!isResolved);
			}
		});
	}

	/**
	 * Replaces the resolution texts and buttons with their problem_alternative_ counterparts,
	 * using the same index and view-id scheme as onCreate; any text or button without an
	 * alternative string is hidden. The buttons are re-enabled here because the tap that led here
	 * disabled one of them.
	 */
	public void displayAlternative() {
		final ActivityGenericResolution resolution = this;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int idTextView, idText;
				for (int i = 0; i < 4; i++) {
					idTextView = getResources().getIdentifier(
							"generic_resolution" + i + "_textview", "id",
							getPackageName());
					if (idTextView > 0) {
						idText = getResources()
								.getIdentifier(
										"problem_alternative_resolution" + i
												+ "_" + mProblemId, "string",
										getPackageName());
						if (idText > 0) {
							mAq.id(idTextView).text(
									getString(idText, mInfoString));
							mAq.id(idTextView).visible(true);
						} else {
							mAq.id(idTextView).visible(false);
						}
					}
				}

				int resolutionButtonId = getResources().getIdentifier(
						"problem_alternative_button_resolution_" + mProblemId,
						"string", getPackageName());
				if (resolutionButtonId > 0) {
					mAq.id(R.id.generic_resolution_button).enabled(true);
					mAq.id(R.id.generic_resolution_button).visible(true);
					mAq.id(R.id.generic_resolution_button).text(
							getString(resolutionButtonId, mInfoString));
					mAq.id(R.id.generic_resolution_button).getView()
							.setOnClickListener(resolution);
					// Marks the alternative as shown only when an alternative button exists, so a
					// page with alternative text but no button keeps later taps on the primary
					// branch.
					mAlternativeDisplayed = true;
				} else {
					mAq.id(R.id.generic_resolution_button).visible(false);
				}

				for (int i = 0; i < 4; i++) {
					idTextView = getResources().getIdentifier(
							"generic_resolution" + i + "_bis_textview", "id",
							getPackageName());
					if (idTextView > 0) {
						idText = getResources().getIdentifier(
								"problem_alternative_resolution" + i
										+ "_bis_" + mProblemId, "string",
										getPackageName());
						if (idText > 0) {
							mAq.id(idTextView).text(
									getString(idText, mInfoString));
							mAq.id(idTextView).visible(true);
						} else {
							mAq.id(idTextView).visible(false);
						}
					}
				}

				int resolutionBisButtonId = getResources().getIdentifier(
						"problem_alternative_button_resolution_bis_"
								+ mProblemId, "string", getPackageName());
				if (resolutionBisButtonId > 0) {
					mAq.id(R.id.generic_resolution_bis_button).enabled(true);
					mAq.id(R.id.generic_resolution_bis_button).visible(true);
					mAq.id(R.id.generic_resolution_bis_button).text(
							getString(resolutionBisButtonId, mInfoString));
					mAq.id(R.id.generic_resolution_bis_button).getView()
							.setOnClickListener(resolution);
					mAlternativeDisplayed = true;
				} else {
					mAq.id(R.id.generic_resolution_bis_button).visible(false);
				}

				mAq.id(R.id.generic_tlm_component).visible(
						displayTlmComponent(true));
			}
		});
	}

	@Override
	public void onClick(View v) {
		Log.i(TAG, "onClick(...)");
		// Both resolution buttons share this listener; comparing the view with the bis button
		// tells genericResolutionFor which of the two was tapped.
		final boolean bis = v.equals(mAq.id(R.id.generic_resolution_bis_button)
				.getView());
		v.setEnabled(false);
		// On success nothing more happens here and the button stays disabled until onResume. On
		// failure the first step is the alternative view, if one exists and is not yet shown;
		// otherwise a dialog reports that resolution is impossible.
		if (!genericResolutionFor(mProblemId, mAlternativeDisplayed, bis)) {
			if (mAlternativeExist && !mAlternativeDisplayed) {
				// Tries the animated switch that calls displayAlternative by name; when that
				// returns false, the method is called directly.
				if (!DisplayUtil.animateNewDisplayMethod(
						ActivityGenericResolution.class, this,
						"displayAlternative")) {
					displayAlternative();
				}
			} else {
				CustomDialog.Builder builder = new CustomDialog.Builder(
						v.getContext());
				builder.setTitle(R.string.resolution_impossible_title);
				builder.setMessage(R.string.resolution_impossible_message);
				builder.setPositiveButton(
						v.getContext().getString(R.string.orange_ok),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						});
				builder.create().show();
			}
		}
	}

	/**
	 * Returns whether the chosen action was started or applied. In alternative mode, four problems
	 * open the matching settings screen. In normal mode, airplane mode, disabled data and the two
	 * APN problems are fixed through the controller and logged as automatic, while other known
	 * problems open settings or a browser. Any other id leaves the result false, which sends
	 * onClick to its fallback.
	 */
	private boolean genericResolutionFor(String problemId,
			boolean alternative, boolean bis) {
		Log.i(TAG, "genericResolutionFor(" + problemId + ")");

		boolean resolutionOk = false;
		boolean cellebriteResolution = false;
		boolean automaticResolution = false;
		String cellebriteTestName = "?";

		if (alternative) {
			if (problemId.equals("TEL_"
					+ DgmConstants.TelephonyProblem.AIRPLANE_MODE_ON)) {
				resolutionOk = SettingsDisplayUtil.openSettingsFor(this,
						problemId);
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.DATA_DISABLED)) {
				resolutionOk = SettingsDisplayUtil.openSettingsFor(this,
						problemId);
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.INTERNET_APN_KO)) {
				resolutionOk = SettingsDisplayUtil.openSettingsFor(this,
						problemId);
			} else if (problemId.equals("MMS_"
					+ DgmConstants.MmsProblem.MMS_APN_KO)) {
				resolutionOk = SettingsDisplayUtil.openSettingsFor(this,
						problemId);
			}
		} else {
			if (problemId.equals("TEL_"
					+ DgmConstants.TelephonyProblem.AIRPLANE_MODE_ON)) {
				resolutionOk = mController.turnAirplaneMode(0);
				automaticResolution = true;
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.DATA_DISABLED)) {
				resolutionOk = mController.turnOnDataConnection();
				automaticResolution = true;
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.DATA_ROAMING_DISABLED)) {
				resolutionOk = SettingsDisplayUtil.openSettingsFor(this,
						problemId);
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.INTERNET_APN_KO)) {
				resolutionOk = mController.fixInternetApn();
				automaticResolution = true;
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.WIFI_AUTH)
					|| problemId.equals("INTERNET_"
							+ DgmConstants.InternetProblem.WIFI_SECURE_REDIRECT)
					|| problemId.equals("INTERNET_"
							+ DgmConstants.InternetProblem.WIFI_REDIRECT)) {
				// For the WiFi portal problems the primary button opens a browser on the default
				// URL and the bis button opens settings.
				if (!bis) {
					// Register for External resolution, before opening a
					// browser
					DgmApi.getDgmApi(this).registerForExternalResolution(
							mProblemId);
					resolutionOk = mController.openUrlInBrowser(this,
							getString(R.string.default_web_url));
				} else {
					resolutionOk = SettingsDisplayUtil.openSettingsFor(this,
							problemId);
				}
			} else if (problemId.equals("MMS_"
					+ DgmConstants.MmsProblem.MMS_APN_KO)) {
				resolutionOk = mController.fixMmsApn();
				automaticResolution = true;
			} else if (problemId.equals("ROM_"
					+ DgmConstants.RomProblem.NOT_LAST_ROM_MAYBE)
					|| problemId.equals("ROM_"
							+ DgmConstants.RomProblem.NOT_LAST_ROM)) {
				resolutionOk = SettingsDisplayUtil.openSettingsFor(this,
						problemId);
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.ORANGE_REDIRECT)) {
				resolutionOk = mController.openUrlInBrowser(this,
						getString(R.string.default_web_url));
			} else if (problemId.equals("INTERNET_"
					+ DgmConstants.InternetProblem.ORANGE_REDIRECT_ROAMING)) {
				resolutionOk = mController.openUrlInBrowser(this,
						getString(R.string.default_web_url));
			}
		}

		if (cellebriteResolution) {
			if (resolutionOk) {
				mStatLogUtil.logCellebriteResolutionSuccess(
						getProblemDevCode(), cellebriteTestName);
			} else {
				mStatLogUtil.logCellebriteResolutionFailed(getProblemDevCode(),
						cellebriteTestName);
			}
		} else if (automaticResolution) {
			if (resolutionOk) {
				mStatLogUtil.logAutomaticResolutionSuccess(getProblemDevCode());
			} else {
				mStatLogUtil.logAutomaticResolutionFailed(getProblemDevCode());
			}
		} else {
			if (resolutionOk) {
				mStatLogUtil.logSemiAutomaticResolution(getProblemDevCode());

			}
		}

		if (!resolutionOk) {
			Log.e(TAG, "generic resolution (alternative = " + alternative
					+ ") failed for " + problemId);
		}

		return resolutionOk;
	}

	/**
	 * Invoked by name from the assistance item. TEL unknown opens assistance for the voice
	 * component; the two SMS failures open assistance for the problem itself. Other ids do
	 * nothing, matching where displayAssistanceComponent shows the item.
	 */
	public void dispatchAssistance(View view) {
		if (mProblemId != null) {
			if (mProblemId.equals("TEL_"
					+ DgmConstants.TelephonyProblem.UNKNOWN)) {
				mStatLogUtil.logClickAssistanceInProblem(getProblemDevCode());
				launchAssistanceActivity(view, Constants.ComponentId.voice);
			}
			if (mProblemId.equals("SMS_"
					+ DgmConstants.SmsProblem.SENT_FAILED)
					|| mProblemId.equals("SMS_"
							+ DgmConstants.SmsProblem.RECEPTION_FAILED)) {
				mStatLogUtil.logClickAssistanceInProblem(getProblemDevCode());
				launchAssistanceActivityFromProblem(view, mProblemId);
			}
		}
	}

}
