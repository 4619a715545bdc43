/*
 * Base for screens that observe the shared Model and navigate to the app's other activities.
 * onCreate fetches the Model, DgmModel and Controller singletons, plus StatLogUtil when
 * READ_PHONE_STATE is granted. onResume adds the activity as a Model observer and tells the
 * Controller; onPause undoes both, so update only fires while the screen is in the foreground.
 * Subclasses draw themselves in updateView, which updateViewWithScrollToTop calls after scrolling
 * the first ScrollView back to the top. The options menu is tuned per concrete class, and most
 * launch helpers build a Bundle of extras and start the target through launchActivityClass with
 * one shared set of intent flags.
 */
package com.orange.labs.diagmobile.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.controller.Controller;
import com.orange.labs.diagmobile.faq.ActivityFAQ;
import com.orange.labs.diagmobile.faq.ActivityFAQWebView;
import com.orange.labs.diagmobile.model.Constants;
import com.orange.labs.diagmobile.model.Model;
import com.orange.labs.diagmobile.model.ProblemVO;
import com.orange.labs.diagmobile.sdk.model.DgmModel;
import com.orange.labs.diagmobile.utils.DisplayUtil;
import com.orange.labs.diagmobile.utils.StatLogUtil;
import com.orange.labs.diagmobile.utils.UtilsComScore;

import java.util.Observable;
import java.util.Observer;

public abstract class ModelObserverActivity extends ActivityBase implements Observer
{
	protected Model mModel;
	protected DgmModel mDgmModel;
	protected Controller mController;
	/**
	 * Left null when READ_PHONE_STATE is not granted at creation time.
	 */
	protected StatLogUtil mStatLogUtil;

	/**
	 * Filled by onCreateOptionsMenu and read by onPrepareOptionsMenu, which relies on that order.
	 */
	protected MenuItem mRefreshTestsMenuItem;
	protected MenuItem mHistoryMenuItem;
	protected MenuItem mDeleteHistoryMenuItem;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		mModel = Model.getInstance(this);
		mDgmModel = DgmModel.getInstance(this);
		mController = Controller.getInstance(this);
		if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
			mStatLogUtil = StatLogUtil.getInstance(this);
		}
		
		// The screen is reported under its concrete class's simple name, e.g.
		// "ActivityWiFiUnstable".
		UtilsComScore.getInstance(this).view(getClass().getSimpleName());
	}
	
	protected abstract void updateView();

	@Override
	protected void onResume()
	{
		super.onResume();
		// Observation starts here and stops in onPause, so a paused screen receives no update
		// calls.
		mModel.addObserver(this);
		mController.onActivityResume(getClass().getSimpleName());
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		mModel.deleteObserver(this);
		mController.onActivityPause(getClass().getSimpleName());
	}

	@SuppressWarnings("deprecation")
	protected void displayBackButtonInActionBar()
	{
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setIcon(R.drawable.d4m_ic_actionbar_homeasup);
	}

	/**
	 * Empty by default; subclasses that must redraw on model changes override it.
	 */
	@Override
	public void update(Observable observable, Object data)
	{
	}
	
	/**
	 * Depth-first search in child order that returns the first ScrollView it meets, or null when
	 * there is none; a ScrollView root is returned without looking inside it. For content ->
	 * LinearLayout(TextView, ScrollView A, ScrollView B), it returns A.
	 */
	private ScrollView searchFirstScrollView(ViewGroup currentViewGroup)
	{
		ScrollView curScroll = null;
		if (currentViewGroup instanceof ScrollView) {
			curScroll = (ScrollView)currentViewGroup;
		} 
		else {
			for (int i = 0; i < currentViewGroup.getChildCount(); i++) {
				View curChild = currentViewGroup.getChildAt(i);
				// Leaf views are skipped, since only groups can hold a ScrollView.
				if (curChild != null && curChild instanceof ViewGroup) {
					curScroll = searchFirstScrollView((ViewGroup)curChild);
					if (curScroll != null) {
						break;
					}
				}
			}
		}
		return curScroll;
	}
	
	public void updateViewWithScrollToTop() {

		// android.R.id.content is the parent of the layout set by setContentView, so the search
		// covers the whole screen layout.
		View androidMainView = findViewById(android.R.id.content);
		ScrollView mainScroll = null;
		if (androidMainView != null && androidMainView instanceof ViewGroup) {
			mainScroll = searchFirstScrollView((ViewGroup)androidMainView);
		}
		if (mainScroll != null) {
			// Scrolling happens before updateView, so the redrawn content starts from the top.
			mainScroll.scrollTo(0, 0);
		}
		updateView();
	}

	/** Create the menu. */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
    	getSupportMenuInflater().inflate(R.menu.main, menu);
 
    	// Items are kept so onPrepareOptionsMenu can toggle them without looking them up again.
    	mRefreshTestsMenuItem = menu.findItem(R.id.menu_refresh_tests);
    	mHistoryMenuItem = menu.findItem(R.id.menu_history);
    	mDeleteHistoryMenuItem = menu.findItem(R.id.menu_delete_history);
        
        return true;
    }

    /** Sets up the visibility of the menu items for the current activity. */
    @Override
    public boolean onPrepareOptionsMenu (Menu menu)
    {
        // These are exact class comparisons, so a subclass of any listed activity falls into the
        // default branches.
        if (this.getClass() == ActivityMain.class)
        {
        	mRefreshTestsMenuItem.setVisible(true);
        }
        else
        {
        	mRefreshTestsMenuItem.setVisible(false);
        }
        
        // History is hidden on the history screens themselves, and deletion is offered only on the
        // list screen.
        if (this.getClass() == ActivityProblemHistory.class)
        {
        	mHistoryMenuItem.setVisible(false);
        	mDeleteHistoryMenuItem.setVisible(true);
        }
        else if (this.getClass() == ActivityProblemHistoryDetail.class)
        {
        	mHistoryMenuItem.setVisible(false);
        	mDeleteHistoryMenuItem.setVisible(false);
        }
        else
        {
        	mHistoryMenuItem.setVisible(true);
        	mDeleteHistoryMenuItem.setVisible(false);
        }
        
        if (this.getClass() == ActivityAbout.class ||
        		this.getClass() == ActivityImprovementProgram.class ||
        		this.getClass() == ActivityWebView.class)
        {
        	// The info item opens ActivityAbout, so it is removed on that screen and on the two
        	// others listed.
        	menu.removeItem(R.id.menu_info);
        }
        
        return true;
    }
    
	/** When a menu item is selected. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
        switch (item.getItemId())
        {
		case android.R.id.home:
			// Sending the up button through onBackPressed lets subclasses that override back, such
			// as stepping back through a resolution path, handle it the same way.
			onBackPressed();
			break;
		case R.id.menu_history:
        	Intent problemHistoryIntent = new Intent(this, ActivityProblemHistory.class);
			startActivity(problemHistoryIntent);
			break;
		case R.id.menu_info:
        	Intent infoIntent = new Intent(this, ActivityAbout.class);
			startActivity(infoIntent);
			break;
		case R.id.menu_quit:
			// Quitting goes through ActivityMain with the QUIT_REQUESTED extra set to true, rather
			// than finishing only this screen.
			Intent mainIntent = new Intent(getApplicationContext(), ActivityMain.class);
			mainIntent.putExtra(ActivityMain.QUIT_REQUESTED, true);
			startActivity(mainIntent);
			break;
        }

		// The superclass is called after every case, and its return value is what the caller
		// receives.
		return super.onOptionsItemSelected(item);
	}

	public void returnToHome(View view)
	{
    	Intent mainIntent = new Intent(this, ActivityMain.class);
    	startActivity(mainIntent);
		// finish removes this screen from the back stack once the home screen is started.
		finish();
	}
	
	public void launchContactActivity(View view)
	{
		Bundle extras = new Bundle();

		String problemDevCode = null;
        Context context = view.getContext();
		// The code comes from the activity that owns the view: a ResolutionActivity's dev code is
		// converted to a diagnosis code, otherwise the model's prioritized problem is used.
		if (context instanceof ResolutionActivity) {
			problemDevCode = ((ResolutionActivity)context).getProblemDevCode();
		}

        String problemDiagCode;
		if (problemDevCode == null) {
            problemDiagCode = mModel.getPrioritizedProblemDiagCode();
        }
        else {
            problemDiagCode = ProblemVO.getDiagCodeFromDevCode(this, problemDevCode);
        }

        // A null code leaves the "problem_code" extra out entirely.
        if(problemDiagCode != null)	{
            extras.putString("problem_code", problemDiagCode);
        }


		launchActivityClass(ActivityContact.class, extras);
	}

	public void launchContactActivity(View view, String problemDiagCode)
	{
		Bundle extras = new Bundle();

    	if (problemDiagCode != null)
    	{
    		extras.putString("problem_code", problemDiagCode);
    	}

		launchActivityClass(ActivityContact.class, extras);
	}
	
	public void launchIcmActivity(View view)
	{
		
		launchActivityClass(ActivityIcm.class);
	}

	public void launchTlmActivity(View view, Constants.TlmItem tlmItem) {
		// Defaults modelAvailable to true.
		launchTlmActivity(view, tlmItem, true);
	}

	public void launchTlmActivity(View view, Constants.TlmItem tlmItem, boolean modelAvailable)
	{
		Bundle extras = new Bundle();
		// ajout de parametres supplementaires
		extras.putSerializable("touslesmobiles_item", tlmItem);
		extras.putBoolean("model_available", modelAvailable);
		// lancement de l'activité
		launchActivityClass(ActivityTlm.class, extras);
	}

	public void launchRoamingCostActivity(View view) {
		startActivity(getRoamingCostActivityIntent());
	}
	
	public void launchTextAndAppActivity(String activityType, String componentName, String packageName, int applicationIcon, String versionMin)
	{
		// Same as the six-argument version with displayICM false.
		this.launchTextAndAppActivity(activityType, componentName, packageName, applicationIcon, versionMin, false);
	}

	/**
	 * Lance l'activité ActivityTextAndApp
	 *
	 * @param activityType         type de l'activité
	 * @param componentName        nom du composant
	 * @param packageName          nom du package de l'application
	 * @param applicationIcon      ressource de l'icône de l'application
	 * @param versionMin           version minimale de l'application
	 * @param displayICM           affiche l'ICM
	 */
	public void launchTextAndAppActivity(String activityType, String componentName, String packageName, int applicationIcon, String versionMin, boolean displayICM)
	{
		Bundle extras = new Bundle();
		extras.putString("activity_type", activityType);
		extras.putString("component_name", componentName);
		extras.putString("package_name", packageName);
		extras.putInt("app_icon_id", applicationIcon);
		extras.putString("version_minimum", versionMin);
		extras.putBoolean("icm_visible", displayICM);

		this.launchActivityClass(ActivityTextAndApp.class, extras);
	}
	
	public void launchRebootAssistanceActivity()
	{
		this.launchActivityClass(ActivityAssistanceReboot.class);
	}

	public void launchBillAssistanceActivity()
	{
		this.launchActivityClass(ActivityAssistanceBill.class);
	}

	public void launchMonoTextActivity(int titleTextId, int mainTextId)
	{
		Bundle extras = new Bundle();
		extras.putInt("text_id", mainTextId);
		extras.putInt("title_text_id", titleTextId);

		this.launchActivityClass(ActivityMonoText.class, extras);
	}
	
	public void launchMmsAssistanceActivity()
	{
		this.launchActivityClass(ActivityAssistanceMms.class);
	}

	public void launchCallTransferAssistanceActivity()
	{
		this.launchActivityClass(ActivityAssistanceCallTransfer.class);
	}

	public void launchMessageBlacklistAssistanceActivity()
	{
		this.launchActivityClass(ActivityAssistanceMessageBlacklist.class);
	}

	public void launchInternetApnVerificationAssistanceActivity()
	{
		this.launchActivityClass(ActivityAssistanceCheckInternetApn.class);
	}

	public void launchMmsApnVerificationAssistanceActivity()
	{
		this.launchActivityClass(ActivityAssistanceCheckMmsApn.class);
	}

	/**
	 * Builds the same extras as launchMonoTextActivity with the roaming cost title and text, and
	 * returns the intent instead of starting it.
	 */
	public Intent getRoamingCostActivityIntent() {
		Bundle extras = new Bundle();
		extras.putInt("text_id",
				R.string.no_internet_roaming_cost_activity_main_text);
		extras.putInt("title_text_id",
				R.string.no_internet_roaming_cost_activity_title);

		return getActivityLaunchIntent(ActivityMonoText.class, extras);
	}
	
	public void launchAssistanceActivity(View view, Constants.ComponentId componentId)
	{
    	Bundle extras = new Bundle();
		extras.putSerializable("component_id", componentId);
    	
		this.launchActivityClass(ActivityAssistance.class, extras);
	}

	
	public void launchAssistanceActivityFromProblem(View view, String problemId)
	{
    	Bundle extras = new Bundle();
		// The problem id String is stored under "problem_id", whereas launchAssistanceActivity
		// stores a ComponentId under "component_id".
		extras.putSerializable("problem_id", problemId);
    	
		this.launchActivityClass(ActivityAssistance.class, extras);
	}
	
	public void launchDisabledPartActivity(View view, Constants.ComponentId componentId)
	{
    	Bundle extras = new Bundle();
		extras.putSerializable("component_id", componentId);
    	
		this.launchActivityClass(ActivityDisabledPart.class, extras);
	}
	
	public void launchFAQItemActivity(String faqKey)
	{
		Bundle extras = new Bundle();		
		extras.putString("faq_identifier", faqKey);

		// The FAQ item screen gets the plain intent without the shared flags, and the transition
		// is overridden with the nothing animation in both directions.
		startActivity(getFAQActivityLaunchIntent(ActivityFAQ.class, extras));
		overridePendingTransition(R.anim.nothing, R.anim.nothing);
	}
	
	public void launchFAQWebViewActivity(String faqTitle, String faqHtml)
	{
		Bundle extras = new Bundle();
		extras.putString("faq_html", faqHtml);
		extras.putString("faq_title", faqTitle);

		this.launchActivityClass(ActivityFAQWebView.class, extras);
	}
	
	public void launchFAQActivity(String faqTitle, String faqClassName)
	{
		Class<?> faqClass = null;
		if( faqClassName != null) {
			try {
				// The class is looked up by name inside the app package's faq subpackage, so a
				// name passed as "X" resolves to <package>.faq.X.
				faqClass = Class.forName(this.getPackageName() + ".faq." + faqClassName);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		
		Bundle extras = new Bundle();
		extras.putString("faq_title", faqTitle);

		// When the name is null or the class is missing, the web view screen opens with only the
		// title extra and no html.
		if(faqClass != null) {
			this.launchActivityClass(faqClass, extras);
		} else {
			this.launchActivityClass(ActivityFAQWebView.class, extras);
		}
	}
	
	public void launchGuaranteeActivity(View view)
	{
		this.launchActivityClass(ActivityGuarantee.class);
	}
	
	public void launchGuaranteeDetailActivity(DisplayUtil.GuaranteeType guarantee)
	{
		Bundle extras = new Bundle();
		// The enum constant's toString is the key; a null guarantee throws before anything is
		// started.
		extras.putString("guarantee_identifier", guarantee.toString());

		this.launchActivityClass(ActivityGuaranteeDetail.class, extras);
	}
	
	/**
	 * Unlike getActivityLaunchIntent, no flags are added.
	 */
	private Intent getFAQActivityLaunchIntent(Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(this, activityClass);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}

	private Intent getActivityLaunchIntent(Class<?> activityClass, Bundle extras) {
		Intent intent = new Intent(this, activityClass);
		// Every launch through launchActivityClass and getRoamingCostActivityIntent shares these
		// flags, so changing them changes all of those navigations.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return intent;
	}
	
	private void launchActivityClass(Class<?> activityClass)
	{
		// A null bundle adds no extras.
		this.launchActivityClass(activityClass, null);
	}
	
	private void launchActivityClass(Class<?> activityClass, Bundle extras)
	{
		startActivity(getActivityLaunchIntent(activityClass, extras));
	}
}
