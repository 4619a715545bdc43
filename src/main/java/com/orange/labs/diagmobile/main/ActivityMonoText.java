/*
 * Shows a single text and a title whose string resource ids come from the launching intent's
 * text_id and title_text_id extras, so one layout serves many text-only screens. The extras are
 * read once in onCreate. updateView, run from onResume and on model notifications, only drives the
 * progress indicator from the model.
 */
package com.orange.labs.diagmobile.main;

import android.os.Bundle;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Observable;

public class ActivityMonoText extends ModelObserverActivity {

    /////////////////////////////////////////////////////////////
    //               CONSTANTS
    /////////////////////////////////////////////////////////////

    private static final String TAG = "DGM_ActivityMonoText";
    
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
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mAq = new MyAQuery(this);
        setContentView(R.layout.activity_generic_resolution);
        
        Bundle b = getIntent().getExtras();
        if (b != null) {
            // Bundle.getInt returns 0 for a missing key and resource ids are positive, so a value
            // above 0 means an id was supplied; with no text_id the text view stays as the layout
            // defines it.
            int textId = b.getInt("text_id");
            if (textId > 0) {
                mAq.id(R.id.generic_resolution1_textview).text(textId);
                // The text view is made visible only once it has text.
                mAq.id(R.id.generic_resolution1_textview).visible(true);
            }
            int titleTextId = b.getInt("title_text_id");
            // A missing title_text_id likewise keeps the default title.
            if (titleTextId > 0) {
                setTitle(titleTextId);
            }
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
    public void update(Observable observable, Object data) {
        updateView();
    }

    @Override
    protected void updateView() {
        Log.i(TAG, "updateView()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
            }
        });
    }

}
