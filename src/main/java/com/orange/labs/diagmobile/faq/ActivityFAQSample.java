package com.orange.labs.diagmobile.faq;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.main.ModelObserverActivity;
import com.orange.labs.diagmobile.utils.Log;

import java.util.Observable;

/**
 * Plain screen that shows the static activity_faq_sample layout under the title given in the
 * "faq_title" extra, or the generic FAQ title when that extra is missing. It shows the action bar
 * back button on resume, and keeps the progress spinner in line with the model.
 */
public class ActivityFAQSample extends ModelObserverActivity {

    private static final String TAG = "DGM_ActivityFAQSample";

    private String mFAQTitle;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        // Requested before super.onCreate and setContentView, because window features cannot be
        // added once content exists.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq_sample);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mFAQTitle = b.getString("faq_title");
        }
        if (mFAQTitle != null) {
            setTitle(mFAQTitle);
        } else {
            setTitle(getString(R.string.title_activity_faq));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        displayBackButtonInActionBar();
        updateView();
    }

    @Override
    public void update(Observable observable, Object data) {
        // Called on model changes and forwarded to updateView, which moves the spinner change onto
        // the UI thread.
        updateView();
    }

    @Override
    protected void updateView() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
