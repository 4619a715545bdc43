/*
 * Shows the title, description and link for one guarantee type, chosen by the guarantee_identifier
 * extra of the launching intent. onCreate reads that extra into mTypeGuarantee and sets the title.
 * updateView fills the body on the UI thread and runs from onResume and from every model
 * notification through update. For the accessory type the body depends on the model's
 * removable-battery answer, so it is refreshed when the model changes.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Window;
import android.widget.TextView;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityGuaranteeDetail extends ModelObserverActivity {

    /////////////////////////////////////////////////////////////
    //               CONSTANTS
    /////////////////////////////////////////////////////////////

    private static final String TAG = "DGM_ActivityGuaranteeDetail";

    /////////////////////////////////////////////////////////////
    //               ATTRIBUTS
    /////////////////////////////////////////////////////////////

    MyAQuery mAq;
    /**
     * Holds the GuaranteeType string from the intent; onCreate and updateView both compare it
     * against GuaranteeType values.
     */
    private String mTypeGuarantee;

    /////////////////////////////////////////////////////////////
    //               METHODS
    /////////////////////////////////////////////////////////////

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mAq = new MyAQuery(this);
        setContentView(R.layout.activity_guarantee_detail);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            mTypeGuarantee = b.getString("guarantee_identifier");
        }
        // Only the accessory type gets the accessory title; any other value, including the mobile
        // type, falls through to the mobile title.
        if (mTypeGuarantee.equals(DisplayUtil.GuaranteeType.BREAKDOWN_ACCESSORY.toString())) {
            setTitle(getString(R.string.guarantee_breakdown_accessory_item_title));
        } else {
            setTitle(getString(R.string.guarantee_breakdown_mobile_item_title));
        }
        ((TextView) mAq.id(R.id.guarantee_item_url).getView()).setMovementMethod(LinkMovementMethod.getInstance());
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
        // update can be called on whichever thread notifies the model, so view changes are posted
        // to the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTypeGuarantee.equals(DisplayUtil.GuaranteeType.BREAKDOWN_ACCESSORY.toString())) {
                    // Read on every refresh, so the texts track the model: null selects the
                    // not-supported texts, true the removable ones and false the not-removable
                    // ones.
                    Boolean isRemovableBattery = mModel.isRemovableBattery();
                    if (isRemovableBattery == null) {
                        mAq.id(R.id.guarantee_item_title).text(R.string.guarantee_breakdown_accessory_title_not_supported);
                        mAq.id(R.id.guarantee_item_description).text(R.string.guarantee_breakdown_accessory_description_not_supported);
                    } else {
                        if (isRemovableBattery) {
                            mAq.id(R.id.guarantee_item_title).text(R.string.guarantee_breakdown_accessory_title_removable);
                            mAq.id(R.id.guarantee_item_description).text(R.string.guarantee_breakdown_accessory_description_removable);
                        } else {
                            mAq.id(R.id.guarantee_item_title).text(R.string.guarantee_breakdown_accessory_title_not_removable);
                            mAq.id(R.id.guarantee_item_description).text(R.string.guarantee_breakdown_accessory_description_not_removable);
                        }
                    }
                    // The URL string resource is parsed as HTML, and the LinkMovementMethod set on
                    // this view in onCreate makes its links respond to taps.
                    mAq.id(R.id.guarantee_item_url).text(Html.fromHtml(getString(R.string.guarantee_breakdown_accessory_url)));
                }else if (mTypeGuarantee.equals(DisplayUtil.GuaranteeType.BREAKDOWN_MOBILE.toString())) {
                    mAq.id(R.id.guarantee_item_title).text(R.string.guarantee_breakdown_mobile_title);
                    mAq.id(R.id.guarantee_item_description).text(R.string.guarantee_breakdown_mobile_description);
                    mAq.id(R.id.guarantee_item_url).text(Html.fromHtml(getString(R.string.guarantee_breakdown_mobile_url)));
                }
            }
        });
    }

}
