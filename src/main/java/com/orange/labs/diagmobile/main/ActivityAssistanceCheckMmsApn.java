/*
 * Guides the user through a short yes/no troubleshooting tree about the MMS access point, using
 * the same generic layout and navigation as the internet check. mCurrentPoint holds the answers
 * given so far as two-character "_Y" or "_N" pieces. onClick appends a piece and onBackPressed
 * removes one, and both then call animateView, which ends in a redraw. updateView resets every
 * optional view and then fills in the current step. The "no" branch also offers a button that
 * opens a messaging app with a prefilled help text.
 */
package com.orange.labs.diagmobile.main;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.SettingsDisplayUtil;

import java.util.Observable;

public class ActivityAssistanceCheckMmsApn extends ModelObserverActivity implements OnClickListener {
  private static final String TAG = "DGM_ActivityAssistanceCheckMmsApn";
  
  /**
   * An empty value is the first question. Every answer adds exactly two characters, so the back
   * handler can undo one answer by dropping two.
   */
  private String mCurrentPoint = "";
  
  MyAQuery mAq;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.i(TAG, "onCreate(...)");
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    // The progress feature has to be requested before setContentView, or the spinner used in
    // updateView cannot appear.
    mAq = new MyAQuery(this);
    setContentView(R.layout.activity_no_internet_france);
    
    setTitle(R.string.assistance_mms_apn_verification_title);
    mAq.id(R.id.no_internet_france_no_button).getView().setOnClickListener(this);
    // The yes/no pair reports to this activity's onClick, while the numbered buttons are wired per
    // step inside updateView.
    mAq.id(R.id.no_internet_france_yes_button).getView().setOnClickListener(this);
  }
  
  @Override
  protected void onResume() {
    Log.i(TAG, "onResume()");
    super.onResume();
    updateView();
    displayBackButtonInActionBar();
  }
  
  @Override
  public void update(Observable observable, Object data) {
    Log.i(TAG, "update(...)");
    updateView();
  }
  
  public void openApnSettings(View view) {
    SettingsDisplayUtil.openApnSettings(view.getContext(), null);
  }
  
  @Override
  public void onClick(View view) {
    Log.i(TAG, "onClick(...)");
    // Both answer buttons are locked until updateView unlocks them at its end, which stops a fast
    // double tap from recording two answers for one step.
    view.setEnabled(false);
    mAq.id(R.id.no_internet_france_no_button).enabled(false);
    mAq.id(R.id.no_internet_france_yes_button).enabled(false);
    
    // A click from any other view adds nothing, but the screen is still redrawn.
    if (view.equals(mAq.id(R.id.no_internet_france_no_button).getView())) {
      mCurrentPoint += "_N";
    } else if (view.equals(mAq.id(R.id.no_internet_france_yes_button).getView())) {
      mCurrentPoint += "_Y";
    }
    animateView();
  }
  
  @Override
  public void onBackPressed() {
    Log.i(TAG, "onBackPressed()");
    // With no answers recorded, Back closes the activity. Otherwise it removes the last answer, so
    // "_Y" goes back to "" and the first question returns.
    if (TextUtils.isEmpty(mCurrentPoint)) {
      super.onBackPressed();
    }
    else {
      mCurrentPoint = mCurrentPoint.substring(0, mCurrentPoint.length()-2);
      animateView();
    }
  }
  
  private void animateView() {
    // If the animation helper returns false, the redraw is called directly so the step still
    // changes.
    if (!DisplayUtil.animateNewDisplayMethod(ActivityAssistanceCheckMmsApn.class, this, "updateViewWithScrollToTop"))
      updateViewWithScrollToTop();
  }
  
  @Override
  protected void updateView() {
    Log.i(TAG, "updateView() : mCurrentPoint = " + mCurrentPoint);
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        ActivityAssistanceCheckMmsApn.this.setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
        
        mAq.id(R.id.no_internet_france_problem_solved_layout).visible(false);
        mAq.id(R.id.no_internet_france_problem_not_solved_layout).visible(true);
        
        // ctx is the context of the activity's views, which is the target of the string-named
        // openApnSettings handler bound below.
        Context ctx = mAq.id(R.id.no_internet_france_medium1_textview).getContext();
        mAq.id(R.id.no_internet_france_medium1_textview).visible(false);
        mAq.id(R.id.no_internet_france_medium2_textview).visible(false);
        mAq.id(R.id.no_internet_france_medium3_textview).visible(false);
        mAq.id(R.id.no_internet_france_large1_textview).visible(false);
        mAq.id(R.id.no_internet_france_large2_textview).visible(false);
        mAq.id(R.id.no_internet_france_yesno_layout).visible(false);
        mAq.id(R.id.no_internet_france_1_button).visible(false);
        mAq.id(R.id.no_internet_france_2_button).visible(false);
        mAq.id(R.id.no_internet_france_3_button).visible(false);
        mAq.id(R.id.no_internet_france_icm_component).visible(false);
        // Everything optional is hidden before each redraw so views from a previous step do not
        // stay on screen. Any path other than the three below leaves them all hidden.
        mAq.id(R.id.no_internet_france_contact_after_reboot_resolution).visible(false);
        
        // MAIN CASE
        if (mCurrentPoint.equals("")) {
          mAq.id(R.id.no_internet_france_large1_textview).visible(true);
          mAq.id(R.id.no_internet_france_large1_textview).text(R.string.check_mms_apn_base);
          mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.check_mms_apn_answer1);
          mAq.id(R.id.no_internet_france_1_button).visible(true);
          mAq.id(R.id.no_internet_france_1_button).text(R.string.check_mms_apn_button1);
          mAq.id(R.id.no_internet_france_1_button).clicked(ctx, "openApnSettings");
          
          mAq.id(R.id.no_internet_france_medium2_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium2_textview).text(R.string.check_mms_apn_question);
          // The yes/no row, and with it any new answer, is offered only on the first question.
          mAq.id(R.id.no_internet_france_yesno_layout).visible(true);
        }
        
        // YES CASE
        else if (mCurrentPoint.equals("_Y")) {
          mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.check_mms_apn_answer_Y);
          mAq.id(R.id.no_internet_france_1_button).visible(true);
          mAq.id(R.id.no_internet_france_1_button).text(R.string.check_mms_apn_button_Y);
          mAq.id(R.id.no_internet_france_1_button).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // Emptying the path before calling onBackPressed sends it into the branch that
              // closes the activity, rather than back to the first question.
              mCurrentPoint = "";
              onBackPressed();
            }
          });
        }
          
        // NO CASE
        else if (mCurrentPoint.equals("_N")) {
          mAq.id(R.id.no_internet_france_large1_textview).visible(true);
          mAq.id(R.id.no_internet_france_large1_textview).text(R.string.check_mms_apn_answer_N_base);
          mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.check_mms_apn_answer1_N);
          mAq.id(R.id.no_internet_france_1_button).visible(true);
          mAq.id(R.id.no_internet_france_1_button).text(R.string.check_mms_apn_button1_N);
          mAq.id(R.id.no_internet_france_1_button).clicked(ctx, "openApnSettings");
          
          mAq.id(R.id.no_internet_france_medium2_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium2_textview).text(R.string.check_mms_apn_answer2_N);
          mAq.id(R.id.no_internet_france_2_button).visible(true);
          mAq.id(R.id.no_internet_france_2_button).text(R.string.check_mms_apn_button2_N);
          // This handler is created anew on every redraw of the "no" step and replaces the
          // previous one on the same button.
          mAq.id(R.id.no_internet_france_2_button).clicked(new OnClickListener() {
            
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
              // The help text is a formatted string resource with the app name inserted into it.
              String smsBody = v.getContext().getString(R.string.reception_mms_message_help, getString(R.string.app_name));
              Intent intent;
              // From KitKat on, a send-to intent is used and narrowed to the default SMS app when
              // one is set. Older releases get a typed view intent, and both carry the text in the
              // "sms_body" extra.
              if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(v.getContext());
          
                intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));  // This ensures only SMS apps respond
                intent.putExtra("sms_body", smsBody); 
                // When no default SMS package is reported, the intent is left open so any matching
                // SMS app can handle it.
                if (defaultSmsPackageName != null) {
                  intent.setPackage(defaultSmsPackageName);
                }
              } else {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.setType("vnd.android-dir/mms-sms");
                intent.putExtra("sms_body",smsBody);
              }
              try {
                startActivity(intent);
              } catch (ActivityNotFoundException e) {
                // No messaging app on this device: there is nothing to open.
                Log.e(TAG, e+"");
              }
            }
          });
        }
        
        // Unlocks the answer buttons that onClick disabled, once the new step is drawn.
        mAq.id(R.id.no_internet_france_no_button).enabled(true);
        mAq.id(R.id.no_internet_france_yes_button).enabled(true);
      }
    });
  }
}
