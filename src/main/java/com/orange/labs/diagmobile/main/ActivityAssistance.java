/*
 * Builds a list of assistance options tailored to the component (voice, internet or messages) and
 * the problem id passed as intent extras. onCreate reads the extras once and sets the title.
 * updateView, run on each resume and on each model notification, decides again which rows are
 * visible from those two fields and from APN validity in the inherited model. Clicks are bound by
 * method name to the public launch methods below, which log a statistic and then open a screen
 * through inherited helpers or DisplayUtil. Rows that are never explicitly hidden keep their
 * layout visibility; only the two APN rows are ever switched back to visible.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.sdk.model.DgmConstants;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityAssistance extends ModelObserverActivity {

    // Log
    private static final String TAG = "DGM_ActivityAssistance";

    // Data
    Constants.ComponentId mComponentId;
    /**
     * Holds a problem id such as SMS_ followed by a problem constant. When it is null, the bill
     * row shows and the blacklist row is hidden unless the component is messages.
     */
    String mProblemId;

    // Ui
    MyAQuery mAq;

    /*****************************************************************
     * Lifecycle
     ****************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assistance);
        mAq = new MyAQuery(this);
        // Initialize data
        Bundle extras = getIntent().getExtras();
        // Without extras both fields are null, so only the restart, network info, track usage,
        // bill and subscription rows stay visible, and the activity keeps its default title.
        if (extras != null) {
            mComponentId = (Constants.ComponentId) extras.getSerializable("component_id");
            // The problem id was put as a Serializable extra, so it is read with getSerializable
            // and cast rather than with getString.
            mProblemId = (String) extras.getSerializable("problem_id");
            // Any other component id leaves the default title in place.
            if (mComponentId == Constants.ComponentId.voice) {
                setTitle(R.string.title_activity_voice);
            } else if (mComponentId == Constants.ComponentId.internet) {
                setTitle(R.string.title_activity_internet);
            } else if (mComponentId == Constants.ComponentId.messages) {
                setTitle(R.string.title_activity_messages);
            }
        } else {
            mComponentId = null;
            mProblemId = null;
        }
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        displayBackButtonInActionBar();
        updateView();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        updateView();
    }

    @Override
    protected void updateView() {
        Log.i(TAG, "updateView()");
        // Inside the Runnable, this would refer to the Runnable, so the activity is captured here
        // for the clicked bindings.
        final ActivityAssistance assistance =this;
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
                // MMS APN
                if (mComponentId == Constants.ComponentId.messages) {
                    // Validity has three states: TRUE hides the row, FALSE shows it with the v2
                    // subtitle, and null shows it with the v1 subtitle. Comparing through
                    // Boolean.TRUE.equals avoids unboxing a null.
                    Boolean isValid = mDgmModel.mobileStateVO.getIsMmsApnValid();
                    if (Boolean.TRUE.equals(isValid)) {
                        mAq.id(R.id.mms_apn_verification_assistance_item).visible(false);
                    } else {
                        // Visibility is set back to true explicitly because an earlier update may
                        // have hidden the row and validity can change between updates.
                        mAq.id(R.id.mms_apn_verification_assistance_item).visible(true);
                        mAq.find(R.id.mms_apn_verification_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_mms_apn_verification_title);
                        if (Boolean.FALSE.equals(isValid)) {
                            mAq.find(R.id.mms_apn_verification_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_mms_apn_verification_subtitle_v2);
                        } else {
                            mAq.find(R.id.mms_apn_verification_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_mms_apn_verification_subtitle_v1);
                        }
                        // The binding uses the captured activity and a method name that must match
                        // the public listener below.
                        mAq.id(R.id.mms_apn_verification_assistance_item).clicked(assistance, "launchMmsApnVerificationActivity");
                    }
                } else {
                    mAq.id(R.id.mms_apn_verification_assistance_item).visible(false);
                }
                // SMSC
                if (mComponentId == Constants.ComponentId.messages) {
                    mAq.find(R.id.smsc_verification_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_smsc_verification_title);
                    mAq.find(R.id.smsc_verification_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_smsc_verification_subtitle);
                    mAq.id(R.id.smsc_verification_assistance_item).clicked(assistance, "launchSmscVerificationActivity");
                } else {
                    mAq.id(R.id.smsc_verification_assistance_item).visible(false);
                }
                // Internet APN
                if (mComponentId == Constants.ComponentId.internet) {
                    Boolean isValid = mDgmModel.mobileStateVO.getIsInternetApnValid();
                    if (Boolean.TRUE.equals(isValid)) {
                        mAq.id(R.id.internet_apn_verification_assistance_item).visible(false);
                    }
                    else if (isValid == null && !mDgmModel.mobileStateVO.isWifiConnected()
                            && mDgmModel.isTestCategoryOk(DgmConstants.TestCategoryId.internet)) {
                        mAq.id(R.id.internet_apn_verification_assistance_item).visible(false);
                    }
                    else {
                        mAq.id(R.id.internet_apn_verification_assistance_item).visible(true);
                        mAq.find(R.id.internet_apn_verification_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_internet_apn_verification_title);
                        if (Boolean.FALSE.equals(isValid)) {
                            mAq.find(R.id.internet_apn_verification_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_internet_apn_verification_subtitle_v2);
                        } else {
                            mAq.find(R.id.internet_apn_verification_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_internet_apn_verification_subtitle_v1);
                        }
                        mAq.id(R.id.internet_apn_verification_assistance_item).clicked(assistance, "launchInternetApnVerificationActivity");
                    }
                } else {
                    mAq.id(R.id.internet_apn_verification_assistance_item).visible(false);
                }
                // Restart
                mAq.find(R.id.restart_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_restart_title);
                mAq.find(R.id.restart_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_restart_subtitle);
                mAq.id(R.id.restart_assistance_item).clicked(assistance, "launchRestartAdviceActivity");
                // Network info
                mAq.find(R.id.network_info_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_network_info_title);
                mAq.find(R.id.network_info_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_network_info_subtitle);
                mAq.id(R.id.network_info_assistance_item).clicked(assistance, "launchNetworkInfoActivity");
                // Track usage
                mAq.find(R.id.track_usage_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_track_usage_title);
                mAq.find(R.id.track_usage_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_track_usage_subtitle);
                mAq.id(R.id.track_usage_assistance_item).clicked(assistance, "launchTrackUsageActivity");
                // Call transfer
                if (mComponentId == Constants.ComponentId.voice) {
                    mAq.find(R.id.call_transfer_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_call_transfer_title);
                    mAq.find(R.id.call_transfer_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_call_transfer_subtitle);
                    mAq.id(R.id.call_transfer_assistance_item).clicked(assistance, "launchCallTransferAdviceActivity");
                } else {
                    mAq.id(R.id.call_transfer_assistance_item).visible(false);
                }
                // Message blacklist
                if (displayBlacklistItem()) {
                    mAq.find(R.id.message_blacklist_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_message_blacklist_title);
                    mAq.find(R.id.message_blacklist_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_message_blacklist_subtitle);
                    mAq.id(R.id.message_blacklist_assistance_item).clicked(assistance, "launchMessageBlacklistAdviceActivity");
                } else {
                    mAq.id(R.id.message_blacklist_assistance_item).visible(false);
                }
                // MMS reception
                if (mComponentId == Constants.ComponentId.messages) {
                    mAq.find(R.id.mms_reception_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_mms_reception_title);
                    mAq.find(R.id.mms_reception_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_mms_reception_subtitle);
                    mAq.id(R.id.mms_reception_assistance_item).clicked(assistance, "launchMmsReceptionActivity");
                } else {
                    mAq.id(R.id.mms_reception_assistance_item).visible(false);
                }
                // Bill
                if (displayBillItem()) {
                    mAq.find(R.id.bill_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_bill_title);
                    mAq.find(R.id.bill_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_bill_subtitle);
                    mAq.id(R.id.bill_assistance_item).clicked(assistance, "launchBillActivity");
                } else {
                    mAq.id(R.id.bill_assistance_item).visible(false);
                }
                // Subscription
                mAq.find(R.id.subscription_assistance_item).id(R.id.component_list_item_title_textview).text(R.string.assistance_subscription_title);
                mAq.find(R.id.subscription_assistance_item).id(R.id.component_list_item_subtitle_textview).text(R.string.assistance_subscription_subtitle);
                mAq.id(R.id.subscription_assistance_item).clicked(assistance, "launchSubscriptionActivity");
            }
        });
    }

    /**
     * True for the messages component, or for any component when the problem id equals SMS_ joined
     * with the SENT_FAILED constant's string form; e.g. voice with that id still shows the row.
     */
    private boolean displayBlacklistItem() {
        return (mComponentId == Constants.ComponentId.messages
                || (mProblemId != null && mProblemId.equals("SMS_" + DgmConstants.SmsProblem.SENT_FAILED)));
    }

    private boolean displayBillItem() {
        // Hides the bill row only for the SMS reception-failed problem id; a null id or any other
        // id shows it.
        return (mProblemId == null || !mProblemId.equals("SMS_" + DgmConstants.SmsProblem.RECEPTION_FAILED));
    }

   /*****************************************************************
     * Listeners
     ****************************************************************/

    public void launchRestartAdviceActivity(View view) {
        mStatLogUtil.logClickAssistanceItemReboot();
        launchRebootAssistanceActivity();
    }

    public void launchNetworkInfoActivity(View view)  {
        mStatLogUtil.logClickAssistanceItemNetworkInfo();
        String activityType = "network_info";
        String appPackageName = "com.orange.wifiorange";
        String appMinimumVersion = "4.0.0";
        int appIconResId = R.drawable.logo_mon_reseau;
        // The component name is passed null-safely because the extras may be absent; this call
        // also passes a minimum app version and a trailing true, unlike the track-usage call.
        launchTextAndAppActivity(activityType, mComponentId != null?mComponentId.name():null, appPackageName, appIconResId, appMinimumVersion, true);
    }

    public void launchTrackUsageActivity(View view)  {
        mStatLogUtil.logClickAssistanceItemTrackUsage();
        String activityType = "track_usage";
        String appPackageName =  "com.orange.orangeetmoi";
        int appIconResId = R.drawable.logo_orange_et_moi;
        // Track usage passes no minimum version and uses the five-argument overload.
        launchTextAndAppActivity(activityType, mComponentId != null?mComponentId.name():null, appPackageName, appIconResId, null);
    }

    public void launchCallTransferAdviceActivity(View view) {
        mStatLogUtil.logClickAssistanceItemCallTransfer();
        launchCallTransferAssistanceActivity();
    }

    public void launchMessageBlacklistAdviceActivity(View view) {
        mStatLogUtil.logClickAssistanceItemMessageBlacklist();
        launchMessageBlacklistAssistanceActivity();
    }

    public void launchMmsReceptionActivity(View view) {
        mStatLogUtil.logClickAssistanceItemMmsReception();
        launchMmsAssistanceActivity();
    }

    public void launchBillActivity(View view) {
        mStatLogUtil.logClickAssistanceItemBill();
        launchBillAssistanceActivity();
    }

    public void launchSubscriptionActivity(View view) {
        mStatLogUtil.logClickAssistanceItemSubcription();
        // The subscription and SMSC items share a single-text screen fed by a title resource and a
        // body resource.
        launchMonoTextActivity(R.string.subscription_title, R.string.subscription_main_text);
    }

    public void launchInternetApnVerificationActivity(View view) {
        mStatLogUtil.logClickAssistanceItemInternetApnVerification();
        // Validity is read again at click time because it may have changed since the row was
        // drawn. FALSE opens the problem screen for the APN-KO problem, while TRUE or null opens
        // the verification assistant.
        if (Boolean.FALSE.equals(mDgmModel.mobileStateVO.getIsInternetApnValid())) {
            // The problem id is built with the same prefix-plus-constant scheme used for the SMS
            // problem ids above.
            DisplayUtil.startProblemActivity(this, "INTERNET_" + DgmConstants.InternetProblem.INTERNET_APN_KO);
        } else {
            launchInternetApnVerificationAssistanceActivity();
        }
    }

    public void launchMmsApnVerificationActivity(View view) {
        mStatLogUtil.logClickAssistanceItemMmsApnVerification();
        // Follows the same rule as the internet APN click, using the MMS APN state and the MMS
        // problem id.
        if (Boolean.FALSE.equals(mDgmModel.mobileStateVO.getIsMmsApnValid())) {
            DisplayUtil.startProblemActivity(this, "MMS_" + DgmConstants.MmsProblem.MMS_APN_KO);
        } else {
            launchMmsApnVerificationAssistanceActivity();
        }
    }

    public void launchSmscVerificationActivity(View view) {
        mStatLogUtil.logClickAssistanceItemSmscVerification();
        launchMonoTextActivity(R.string.check_smsc_title, R.string.check_smsc_main_text);
    }
}
