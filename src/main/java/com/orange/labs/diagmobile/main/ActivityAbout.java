/*
 * Shows a static About screen: onCreate fills the version line and sets up five list rows, and
 * updateView only toggles the action-bar spinner. The terms, legal and more-apps rows appear only
 * when their URL string resource is non-empty, and the improvement-program row only when a flag
 * resource reads true. Each row's click is bound by method name, so the public listener methods
 * below must keep those exact names. onResume and model notifications both reach updateView, which
 * reads state from the inherited model.
 */
package com.orange.labs.diagmobile.main;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.util.Locale;
import java.util.Observable;

public class ActivityAbout extends ModelObserverActivity {

    // Log
    private static final String TAG = "DGM_ActivityAbout";

    MyAQuery mAq;

    /*****************************************************************
     * Lifecycle
     ****************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        // Window features must be requested before any content is set, so this runs ahead of
        // setContentView; it enables the indeterminate spinner that updateView toggles.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        mAq = new MyAQuery(this);
        // Initialize view
        mAq.id(R.id.about_version_textview).text(getString(R.string.about_version, getString(R.string.app_versionName)));
        // An empty URL resource hides the row, so a build can drop the entry by blanking the
        // string; the legal-info and more-apps rows use the same test.
        boolean displayTermOfUseItem = !"".equals(getString(R.string.about_terms_of_use_url));
        mAq.id(R.id.terms_of_use_item).visible(displayTermOfUseItem);
        // Every row reuses the same child title id, so each text lookup goes through find on the
        // row first.
        mAq.find(R.id.terms_of_use_item).id(R.id.component_list_item_title_textview).text(R.string.about_terms_of_use).selected(true);
        mAq.id(R.id.terms_of_use_item).clicked(this, "onTermsOfUseClick");
        boolean displayLegalItem = !"".equals(getString(R.string.about_legal_info_url));
        mAq.id(R.id.legal_info_item).visible(displayLegalItem);
        mAq.find(R.id.legal_info_item).id(R.id.component_list_item_title_textview).text(R.string.about_legal_info).selected(true);
        mAq.id(R.id.legal_info_item).clicked(this, "onLegalInfoClick");
        // Lowercasing with an English locale makes the flag match in any letter case, e.g. TRUE or
        // True, whatever the device language.
        boolean displayImprovementProgramItem = getString(R.string.comScore_activated).toLowerCase(Locale.ENGLISH).equals("true");
        mAq.id(R.id.improvement_pgr_item).visible(displayImprovementProgramItem);
        mAq.find(R.id.improvement_pgr_item).id(R.id.component_list_item_title_textview).text(R.string.about_improvement_program).selected(true);
        mAq.id(R.id.improvement_pgr_item).clicked(this, "onImprovementProgramClick");
        boolean displayMoreAppsItem = !"".equals(getString(R.string.about_more_apps_url));
        mAq.find(R.id.more_apps_item).visible(displayMoreAppsItem);
        mAq.find(R.id.more_apps_item).id(R.id.component_list_item_title_textview).text(R.string.about_more_apps).selected(true);
        mAq.id(R.id.more_apps_item).clicked(this, "onMoreAppsClick");
        mAq.find(R.id.contact_us_item).id(R.id.component_list_item_title_textview).text(R.string.about_contact_us);
        mAq.find(R.id.contact_us_item).id(R.id.component_list_item_subtitle_textview).text(getString(R.string.about_contact_us_subtitle, getString(R.string.app_name))).selected(true);
        mAq.id(R.id.contact_us_item).clicked(this, "onContactUsClick");
    }

    @Override
    protected void onResume() {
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
        runOnUiThread(new Runnable(){
            @Override
            public void run() {
                // The spinner shows while tests run or while the model reports a hidden problem;
                // the work is posted to the UI thread because an Observable notifies observers on
                // the caller's thread.
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
            }
        });
    }

   /*****************************************************************
     * Listeners
     ****************************************************************/

    public void onTermsOfUseClick(View view) {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("url", getString(R.string.about_terms_of_use_url));
        intent.putExtra("title", getString(R.string.about_terms_of_use));
        startActivity(intent);
    }

    public void onLegalInfoClick(View view) {
        Intent intent = new Intent(this, ActivityWebView.class);
        intent.putExtra("url", getString(R.string.about_legal_info_url));
        intent.putExtra("title", getString(R.string.about_legal_info));
        startActivity(intent);
    }

    public void onImprovementProgramClick(View view) {
        Intent intent = new Intent(this, ActivityImprovementProgram.class);
        startActivity(intent);
    }

    public void onMoreAppsClick(View view) {
        String url = getString(R.string.about_more_apps_url);
        // Opens the URL with whatever app handles ACTION_VIEW for it.
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        startActivity(i);
    }

    public void onContactUsClick(View view) {
        // The subject format receives four arguments in this order: app name, version name, device
        // model and OS release, so the string resource must accept them in that order.
        String mailSubject = getString(R.string.about_contact_us_mail_subject, getString(R.string.app_name), getString(R.string.app_versionName), Build.MODEL, Build.VERSION.RELEASE);
        Intent i = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type steers the chooser toward mail clients; EXTRA_EMAIL expects a
        // String array even for a single address.
        i.setType("message/rfc822");
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{getString(R.string.mailto_mail)});
        i.putExtra(Intent.EXTRA_SUBJECT, mailSubject);

        // Wrapping the intent in a chooser with an empty title lets the user pick the mail app
        // each time instead of using a default.
        startActivity(Intent.createChooser(i, ""));
    }
}
