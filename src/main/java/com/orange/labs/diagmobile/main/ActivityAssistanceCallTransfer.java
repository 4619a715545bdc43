/*
 * Shows one explanatory screen whose single button dials a fixed string through the Controller and
 * then closes the screen. The action-bar progress spinner follows the shared model. onCreate fills
 * the layout once, and onResume and every model notification go through updateView, which only
 * switches that spinner.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityAssistanceCallTransfer extends ModelObserverActivity {
  private static final String TAG = "DGM_ActivityAssistanceCallTransfer";
  
  MyAQuery mAq;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    Log.i(TAG, "onCreate(...)");
    // Window features have to be requested before setContentView runs below, otherwise the
    // indeterminate spinner cannot appear later.
    requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
    super.onCreate(savedInstanceState);
    mAq = new MyAQuery(this);
    
    setContentView(R.layout.activity_generic_resolution);
    setTitle(R.string.call_transfer_title);
    
    mAq.id(R.id.generic_resolution1_textview).text(R.string.call_transfer_main_text);
    mAq.id(R.id.generic_resolution1_textview).visible(true);
    mAq.id(R.id.generic_resolution_button).text(R.string.call_transfer_button_text);
    mAq.id(R.id.generic_resolution_button).visible(true);
    // The click handler is referenced only by this string, so clearCallTransferClick has to keep
    // this name and stay public with a single View parameter.
    mAq.id(R.id.generic_resolution_button).clicked(this, "clearCallTransferClick");
  }
  
  public void clearCallTransferClick(View v) {
    Controller.getInstance(v.getContext()).generatePhoneCall("##21#");
    // Leaving right after the dial request takes the user back to the previous screen once the
    // call has been started.
    onBackPressed();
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
    updateView();
  }

  @Override
  protected void updateView() {
    Log.i(TAG, "updateView()");
    // update() can arrive on whichever thread notified the Observable, so the spinner change is
    // posted to the UI thread.
    runOnUiThread(new Runnable()
    {
      public void run()
      {
        // The spinner stays visible while either model condition holds, and it is hidden only when
        // both are false.
        ActivityAssistanceCallTransfer.this.setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
      }
    });
  }
}
