/*
 * Shows a guarantee menu with two tappable items, one for the mobile and one for its accessories,
 * and opens the matching detail screen when either is tapped. The whole screen is filled once in
 * onCreate from string resources and the model's battery answer. update and updateView do nothing,
 * so later model changes do not refresh it. Taps on both items come back through onClick.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityGuarantee extends ModelObserverActivity implements View.OnClickListener {

    /////////////////////////////////////////////////////////////
    //               CONSTANTS
    /////////////////////////////////////////////////////////////

    private static final String TAG = "DGM_ActivityGuarantee";

    /////////////////////////////////////////////////////////////
    //               ATTRIBUTS
    /////////////////////////////////////////////////////////////

    MyAQuery mAq;

    /////////////////////////////////////////////////////////////
    //               METHODS
    /////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        // Window features must be requested before content is added, which is why this comes ahead
        // of super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mAq = new MyAQuery(this);
        setContentView(R.layout.activity_guarantee);

        setTitle(getString(R.string.title_activity_guarantee));

        mAq.id(R.id.guarantee_item_title).text(R.string.guarantee_title);
        // Both list items reuse the same child view ids, so each lookup goes through the item's
        // container first to reach the title or subtitle inside it.
        mAq.find(R.id.guarantee_mobile_item).id(R.id.component_list_item_title_textview).text(R.string.guarantee_breakdown_mobile_item_title).selected(true);
        // The model answer has three values: null gives the not-supported subtitle, true the
        // removable one and false the not-removable one. It stays a boxed Boolean so that null is
        // tested before the inner if unboxes it.
        Boolean isRemovableBattery = mModel.isRemovableBattery();
        if (isRemovableBattery == null) {
            mAq.find(R.id.guarantee_mobile_item).id(R.id.component_list_item_subtitle_textview).text(R.string.guarantee_breakdown_mobile_item_subtitle_not_supported).selected(true);
        } else {
            if (isRemovableBattery) {
                mAq.find(R.id.guarantee_mobile_item).id(R.id.component_list_item_subtitle_textview).text(R.string.guarantee_breakdown_mobile_item_subtitle_removable).selected(true);
            } else {
                mAq.find(R.id.guarantee_mobile_item).id(R.id.component_list_item_subtitle_textview).text(R.string.guarantee_breakdown_mobile_item_subtitle_not_removable).selected(true);
            }
        }
        mAq.id(R.id.guarantee_mobile_item).clicked(this);
        mAq.find(R.id.guarantee_accessory_item).id(R.id.component_list_item_title_textview).text(R.string.guarantee_breakdown_accessory_item_title).selected(true);
        mAq.find(R.id.guarantee_accessory_item).id(R.id.component_list_item_subtitle_textview).text(R.string.guarantee_breakdown_accessory_item_subtitle_not_supported).selected(true);
        mAq.id(R.id.guarantee_accessory_item).clicked(this);
        
        // Placed in onCreate, so the event is logged each time the activity is created, including
        // recreation by the system, and not on every return to the screen.
        mStatLogUtil.logClickGuarantee();
    }

    @Override
    protected void onResume() {
        Log.i(TAG, "onResume()");
        super.onResume();
        displayBackButtonInActionBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Nothing to do.
    }
    
    @Override
    protected void updateView() {
        // Nothing to do.
    }

    @Override
    public void onClick(View view) {
        // The tapped item is disabled while its handler logs the event and launches the detail
        // screen, then enabled again before returning.
        view.setEnabled(false);
        // Views are matched by identity against the two item containers; a view that is neither is
        // only switched off and on again.
        if (view == mAq.id(R.id.guarantee_mobile_item).getView()) {
            mStatLogUtil.logClickGuaranteeDevice();
            launchGuaranteeDetailActivity(DisplayUtil.GuaranteeType.BREAKDOWN_MOBILE);

        } else if (view == mAq.id(R.id.guarantee_accessory_item).getView()) {
            mStatLogUtil.logClickGuaranteeAccessories();
            launchGuaranteeDetailActivity(DisplayUtil.GuaranteeType.BREAKDOWN_ACCESSORY);
        }
        view.setEnabled(true);
    }

}
