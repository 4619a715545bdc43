/*
 * Lists every HTML file found directly in the faq asset folder as one row in a scrolling list
 * built in code rather than from a layout file. ReadXMLTask lists the folder off the main thread
 * through getListAssetFiles, then builds the rows in onPostExecute. Tapping a row passes the raw
 * filename and a title derived from it to launchFAQWebViewActivity, skipping the XML tree used by
 * the normal FAQ screen.
 */
package com.orange.labs.diagmobile.faq;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.main.ModelObserverActivity;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityFAQDebug extends ModelObserverActivity {

    private static final String TAG = "DGM_ActivityFAQDebug";

    /**
     * The vertical container inside the ScrollView that receives one row per file; it is created
     * in onCreate before the task starts.
     */
    private LinearLayout        listFAQLayout;

    protected void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);

        ScrollView scroll = new ScrollView(this);
        scroll.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        listFAQLayout = new LinearLayout(this);
        listFAQLayout.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(listFAQLayout);
        setContentView(scroll);

        new ReadXMLTask().execute();
    }

    @Override
    protected void updateView() {
    }
    
    /**
     * @param name asset folder to list
     * @return names of the HTML files in the folder, or null if it cannot be read
     */
    private ArrayList<String> getListAssetFiles(String name) {
    	ArrayList<String> result = new ArrayList<String>();
    	try {
    		// AssetManager.list returns only the entry names, not the full paths. It gives an
    		// empty array for a plain file or a missing folder, in which case the result stays
    		// empty.
    		String[] list = getAssets().list(name);
    		if(list.length > 0) {
    			// This is a folder
                for (String filePath : list) {
                	if (filePath.endsWith(".html")) {
                		result.add(filePath);
                	}
                }
    		}
    	} catch (IOException e) {
    		// A null result makes onPostExecute add no rows at all.
    		result = null;
    	}
        return result;
    }

    /**
     * Derives the title key from the filename. For example, "3_wifi.html" has its first "_" at 1
     * and ".html" at 6, so substring(2, 6) gives "wifi" and the key faq_activity_title_faq_wifi.
     * Without an underscore, indexOf gives -1 and the whole name before ".html" is used. An
     * unknown key yields an empty title.
     */
    private String getFaqActivityTitle(String identifierId) {
    	// Identifier is "{index}_{identifierId}.html"
    	int firstIndex = identifierId.indexOf("_");
        int lastIndex = identifierId.indexOf(".html");
    	String faqIdentifier = identifierId.substring(firstIndex+1, lastIndex);
    	
        int resId = getResources().getIdentifier("faq_activity_title_faq_" + faqIdentifier, "string", getPackageName());
        return resId > 0 ? getString(resId) : "";
    }

    private class ReadXMLTask extends AsyncTask<Void, Void, ArrayList<String>> {

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            return getListAssetFiles("faq");
        }

        @Override
        protected void onPostExecute(ArrayList<String> result) {
            if ((result != null) && (result.size() > 0)) {
                for (final String id : result) {
                	final String identifier = id;
                    final View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.component_list_item_no_subtitle,
                            null);
                    view.setTag(id);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        	// Both the title and the asset name come from the filename captured
                        	// for this row.
                        	launchFAQWebViewActivity(getFaqActivityTitle(identifier), identifier);
                        }
                    });

                    MyAQuery aq = new MyAQuery(view);
                    view.setContentDescription(id);
                    
                    // The row shows the raw filename rather than a resource title.
                    aq.id(R.id.component_list_item_title_textview).text(identifier).selected(true);
                    listFAQLayout.addView(view);
                }
            }
        }
    }
}
