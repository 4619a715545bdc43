/*
 * Guides the user through a short yes/no troubleshooting tree about the internet access point,
 * reusing a generic resolution layout. The position in the tree is held in mCurrentPoint as a
 * chain of two-character answers, "_Y" or "_N". onClick appends to that chain and onBackPressed
 * trims it, and both then call animateView, which ends in a redraw. updateView hides every
 * optional view and then shows only the texts and buttons for the current position, so onResume
 * and model notifications can rerun it any number of times.
 */
package com.orange.labs.diagmobile.main;

import android.content.Context;
import android.os.Bundle;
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

public class ActivityAssistanceCheckInternetApn extends ModelObserverActivity implements OnClickListener {
  private static final String TAG = "DGM_ActivityAssistanceCheckInternetApn";
  
  /**
   * An empty value means the first question. Each answer adds exactly two characters, which
   * onBackPressed relies on when it cuts the last two off.
   */
  private String mCurrentPoint = "";
  
  MyAQuery mAq;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.i(TAG, "onCreate(...)");
    super.onCreate(savedInstanceState);
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    mAq = new MyAQuery(this);
    setContentView(R.layout.activity_no_internet_france);
    
    setTitle(R.string.assistance_internet_apn_verification_title);
    // Only the yes/no pair is routed to this activity's onClick. The numbered buttons get their
    // handlers inside updateView, one set per step.
    mAq.id(R.id.no_internet_france_no_button).getView().setOnClickListener(this);
    mAq.id(R.id.no_internet_france_yes_button).getView().setOnClickListener(this);
  }
  
  @Override
  protected void onResume() {
    Log.i(TAG, "onResume()");
    super.onResume();
    displayBackButtonInActionBar();
    updateView();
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
    // Both answer buttons stay disabled until updateView re-enables them at its end, so a quick
    // double tap cannot append two answers before the new step is drawn.
    view.setEnabled(false);
    mAq.id(R.id.no_internet_france_no_button).enabled(false);
    mAq.id(R.id.no_internet_france_yes_button).enabled(false);
    
    // A click coming from any other view leaves the path unchanged but still triggers a redraw.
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
    // At the first question Back leaves the activity. Deeper in the tree it steps back one answer
    // instead, for example "_N" becomes "" and the first question is shown again.
    if (TextUtils.isEmpty(mCurrentPoint)) {
      super.onBackPressed();
    }
    else {
      mCurrentPoint = mCurrentPoint.substring(0, mCurrentPoint.length()-2);
      animateView();
    }
  }
  
  private void animateView() {
    // When the animation helper returns false, the redraw runs directly so the new step is still
    // displayed.
    if (!DisplayUtil.animateNewDisplayMethod(ActivityAssistanceCheckInternetApn.class, this, "updateViewWithScrollToTop"))
      updateViewWithScrollToTop();
  }
 
  @Override
  protected void updateView() {
    Log.i(TAG, "updateView() : mCurrentPoint = " + mCurrentPoint);
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        ActivityAssistanceCheckInternetApn.this.setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
        
        mAq.id(R.id.no_internet_france_problem_solved_layout).visible(false);
        mAq.id(R.id.no_internet_france_problem_not_solved_layout).visible(true);
        
        // ctx is the context of the activity's views, and the string-named openApnSettings handler
        // below is bound against it.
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
        // All optional views are hidden first so nothing shown for an earlier step lingers. A path
        // other than the three handled below therefore leaves them all hidden.
        mAq.id(R.id.no_internet_france_contact_after_reboot_resolution).visible(false);
        
        // MAIN CASE
        if (mCurrentPoint.equals("")) {
          mAq.id(R.id.no_internet_france_large1_textview).visible(true);
          // The opening text is chosen from the model's Wi-Fi state at redraw time, so a later
          // notification can swap it.
          if (mDgmModel.mobileStateVO.isWifiConnected())
            mAq.id(R.id.no_internet_france_large1_textview).text(R.string.check_internet_apn_base_wifi);
          else
            mAq.id(R.id.no_internet_france_large1_textview).text(R.string.check_internet_apn_base_mobile);
          mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.check_internet_apn_answer1);
          mAq.id(R.id.no_internet_france_1_button).visible(true);
          mAq.id(R.id.no_internet_france_1_button).text(R.string.check_internet_apn_button1);
          mAq.id(R.id.no_internet_france_1_button).clicked(ctx, "openApnSettings");
          
          mAq.id(R.id.no_internet_france_medium2_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium2_textview).text(R.string.check_internet_apn_question);
          // Only the first question shows the yes/no row that feeds onClick.
          mAq.id(R.id.no_internet_france_yesno_layout).visible(true);
        }
        
        // YES CASE
        else if (mCurrentPoint.equals("_Y")) {
          mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.check_internet_apn_answer_Y);
          mAq.id(R.id.no_internet_france_1_button).visible(true);
          mAq.id(R.id.no_internet_france_1_button).text(R.string.check_internet_apn_button_Y);
          mAq.id(R.id.no_internet_france_1_button).clicked(new OnClickListener() {
            @Override
            public void onClick(View v) {
              // Clearing the path first makes the following onBackPressed take its empty branch
              // and close the activity, instead of only returning to the first question.
              mCurrentPoint = "";
              onBackPressed();
            }
          });
        }
          
        // NO CASE
        else if (mCurrentPoint.equals("_N")) {
          mAq.id(R.id.no_internet_france_large1_textview).visible(true);
          mAq.id(R.id.no_internet_france_large1_textview).text(R.string.check_internet_apn_answer_N_base);
          mAq.id(R.id.no_internet_france_medium1_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium1_textview).text(R.string.check_internet_apn_answer1_N);
          mAq.id(R.id.no_internet_france_1_button).visible(true);
          mAq.id(R.id.no_internet_france_1_button).text(R.string.check_internet_apn_button1_N);
          mAq.id(R.id.no_internet_france_1_button).clicked(ctx, "openApnSettings");
          mAq.id(R.id.no_internet_france_medium2_textview).visible(true);
          mAq.id(R.id.no_internet_france_medium2_textview).text(R.string.check_internet_apn_answer2_N);
        }
        
        // Re-enables the answer buttons that onClick disabled, now that the new step is on screen.
        mAq.id(R.id.no_internet_france_no_button).enabled(true);
        mAq.id(R.id.no_internet_france_yes_button).enabled(true);
      }
    });
  }
}
