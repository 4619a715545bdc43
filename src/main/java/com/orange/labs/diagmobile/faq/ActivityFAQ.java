/*
 * Shows one level of a help tree stored as XML assets named faq/<identifier>.xml, with the
 * identifier passed in the "faq_identifier" extra. ReadXMLTask reads the file off the main thread
 * through readXML, keeping only the entries the controller reports as visible. For a branch, each
 * child identifier becomes a clickable row, and its title comes from string resources. Tapping a
 * row either reloads this screen for a leaf or hands the identifier to launchFAQItemActivity. A
 * leaf instead hands its first resource filename to launchFAQWebViewActivity or launchFAQActivity.
 * The progress spinner in the action bar follows the model's state.
 */
package com.orange.labs.diagmobile.faq;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.main.ModelObserverActivity;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;
import com.orange.labs.diagmobile.utils.XmlUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Observable;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ActivityFAQ extends ModelObserverActivity implements View.OnClickListener {

    private static final String TAG          = "DGM_ActivityFAQ";

    private static final String KEY_NODE     = "node";
    private static final String KEY_RESOURCE = "resource";

    /**
     * Chooses which asset file is read and whether it is treated as a leaf; onClick overwrites it
     * before starting a new ReadXMLTask, which reads it in the background.
     */
    private String              mFAQIdentifier = null;
    MyAQuery mAq;
    
    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        // Window features have to be requested before any content is added, which is why this
        // comes before super.onCreate and setContentView.
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        mAq = new MyAQuery(this);
        setContentView(R.layout.activity_generic_faq);
        setTitle(getString(R.string.title_activity_faq));
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mFAQIdentifier = b.getString("faq_identifier");
        }
        // With no identifier no asset is opened, and the screen only shows the no-FAQ message.
        if (!TextUtils.isEmpty(mFAQIdentifier)) {
            new ReadXMLTask().execute();
        } else {
            mAq.find(R.id.generic_faq_textview).text(R.string.assistance_no_faq);
        }
    }

    /**
     * Opens faq/<identifier>.xml and collects the text of every element with the given tag name,
     * in document order. For example, "faq_wifi" opens faq/faq_wifi.xml. On an IOException the
     * list collected so far is returned, which is empty if the file could not be opened, so
     * onPostExecute falls back to the no-FAQ text.
     */
    private ArrayList<String> readXML(String identifier, String key) {
        ArrayList<String> listFAQIdentifier = new ArrayList<String>();
        XmlUtils parser = new XmlUtils();
        InputStream stream = null;
        try {
            stream = getAssets().open("faq/" + identifier + ".xml");
            Document doc = parser.getDocument(stream);
            NodeList nodes = doc.getElementsByTagName(key);
            for (int i = 0; i < nodes.getLength(); i++) {
                Element nameElement = (Element) nodes.item(i);
                // Takes the text of the element's first child node as the entry's value.
                String valueElement = nameElement.getChildNodes().item(0).getNodeValue();
                // Entries the controller hides are left out, so a branch can end up with fewer
                // rows than the XML lists.
                if (mController.isFaqVisible(valueElement)) {
                	listFAQIdentifier.add(valueElement);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return listFAQIdentifier;
    }

    /**
     * Looks up the row title as node_title_<id>, then faq_item_title_<id>, then a visible
     * placeholder; getIdentifier returns 0 when no such string exists.
     */
    private String getNodeItemTitle(String identifierId) {
        int resId = getResources().getIdentifier("node_title_" + identifierId, "string", getPackageName());
        return resId > 0 ? getString(resId) : getFaqItemTitle(identifierId);
    }

    private String getFaqItemTitle(String identifierId) {
        int resId = getResources().getIdentifier("faq_item_title_" + identifierId, "string", getPackageName());
        return resId > 0 ? getString(resId) : "!! NO TITLE - NODE : " + identifierId;
    }
    
    @SuppressWarnings("unused")
	private String getFaqNumber(String identifierId) {
        int resId = getResources().getIdentifier("faq_item_num_" + identifierId, "string", getPackageName());
        return resId > 0 ? getString(resId) + " - " : "";
    }
    
    private String getFaqActivityTitle(String identifierId) {
        int resId = getResources().getIdentifier("faq_activity_title_" + identifierId, "string", getPackageName());
        return resId > 0 ? getString(resId) : "";
    }

    /**
     * Removes every ".java" occurrence from the name, so "help.java" becomes "help" while
     * "help.html" stays unchanged.
     */
    private String cleanResourceFile(String filename) {
        return filename.replace(".java", "");
    }

    /**
     * Any identifier starting with "faq" is a leaf, so "faq12" is a leaf and anything else is a
     * branch; this decides both which XML tag is read and what a click does.
     */
    private boolean isLeaf(String identifierId) {
        return identifierId.startsWith("faq");
    }
    
    private String getTextNode(String identifierId) {
        int resId = getResources().getIdentifier("node_text_" + identifierId, "string", getPackageName());
        return resId > 0 ? getString(resId) : null;
    }
    
    private boolean isHtmlFile(String identifierId) {
        return (identifierId.endsWith(".html"));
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
        Log.i(TAG, "update(...)");
        updateView();
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed()");
        super.onBackPressed();
        overridePendingTransition(R.anim.nothing, R.anim.nothing);
    }

    @Override
    protected void updateView() {
        Log.i(TAG, "updateView()");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // runOnUiThread lets updateView be called from any thread. The spinner shows while
                // the model reports a hidden problem or tests in progress.
                setSupportProgressBarIndeterminateVisibility(mModel.someHiddenProblem() || mModel.areTestsInProgress());
            }
        });
    }

    @Override
    public void onClick(View view) {
        // The view is disabled while the click is handled and re-enabled right afterwards; its tag
        // holds the identifier set when the row was built.
        view.setEnabled(false);
        if (isLeaf(view.getTag().toString()))
        {
        	mFAQIdentifier = view.getTag().toString();
            new ReadXMLTask().execute();
        }
        else
        {
        	launchFAQItemActivity(view.getTag().toString());
        }
        view.setEnabled(true);
    }

    private class ReadXMLTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // A leaf reads its "resource" elements and a branch reads its "node" elements, both
            // from the same faq/<identifier>.xml file.
            return isLeaf(mFAQIdentifier) ? readXML(mFAQIdentifier, KEY_RESOURCE) : readXML(mFAQIdentifier, KEY_NODE);
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if ((result != null) && (result.size() > 0))
            {
            	if (isLeaf(mFAQIdentifier))
                {
            		// get filename ( => result.get(0) )
            		String filename = cleanResourceFile(result.get(0));
            		// Only a name ending in ".html" goes to the web view. Any other name,
            		// including one that cleanResourceFile emptied, goes to launchFAQActivity.
            		if ((filename != null) && (filename.length() > 0) && isHtmlFile(filename))
            		{
            			launchFAQWebViewActivity(getFaqActivityTitle(mFAQIdentifier), filename);
            		}
            		else
            		{
            			launchFAQActivity(getFaqActivityTitle(mFAQIdentifier), filename);
            		}
                }
            	else
            	{
                	// A branch may have intro text in node_text_<identifier>; without one the text
                	// view is cleared.
                	String messageIntro = getTextNode(mFAQIdentifier);
                	if (!TextUtils.isEmpty(messageIntro)) {
                		mAq.find(R.id.generic_faq_textview).text(messageIntro);
                	} else {
                		mAq.find(R.id.generic_faq_textview).text("");
                	}
	                // Each visible child gets a row, tagged and described by its identifier so
	                // that onClick and accessibility can read it back, and appended to layout_faq.
	                for (final String id : result) {
	                    final View view = ((LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_list_item_faq, null);
	                    view.setTag(id);
	                    view.setOnClickListener(ActivityFAQ.this);
	                    MyAQuery aq = new MyAQuery(view);
	                    view.setContentDescription(id);
	                    String nodeTitle = getNodeItemTitle(id);
	                    aq.id(R.id.component_list_item_title_textview).text(nodeTitle).selected(true);
	                    ((LinearLayout) mAq.id(R.id.layout_faq).getView()).addView(view);
	                }
            	}
            }
            else		// "result" is null or empty
            {
            	mAq.find(R.id.generic_faq_textview).text(R.string.assistance_no_faq);
            }
		}
    }
}
