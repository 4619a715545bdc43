/*
 * Loads the FAQ page named by the "faq_html" extra from the faq asset folder into a WebView, with
 * the stylesheet for the current theme inlined. The title comes from the "faq_title" extra,
 * falling back to the generic FAQ title when it is empty. Loading happens once in onCreate through
 * updateWebView. onResume and update only refresh the progress spinner from the model.
 */
package com.orange.labs.diagmobile.faq;

import android.annotation.SuppressLint;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.webkit.WebView;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.main.ModelObserverActivity;
import com.orange.labs.diagmobile.utils.Log;
import com.orange.labs.diagmobile.utils.MyAQuery;

import java.io.IOException;
import java.io.InputStream;
import java.util.Observable;

public class ActivityFAQWebView extends ModelObserverActivity {

    private static final String TAG = "DGM_ActivityFAQWebView";

    private String mFAQTitle;
    private String mFAQHtml;
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "onCreate(...)");
        requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        Bundle b = getIntent().getExtras();
        if (b != null) {
            mFAQTitle = b.getString("faq_title");
            mFAQHtml = b.getString("faq_html");
        }
        // TextUtils.isEmpty treats both null and "" as missing, so an empty title extra also falls
        // back to the default.
        if (!TextUtils.isEmpty(mFAQTitle)) {
            setTitle(mFAQTitle);
        } else {
            setTitle(getString(R.string.title_activity_faq));
        }

        // Without a page name the WebView is left empty.
        if (!TextUtils.isEmpty(mFAQHtml)) {
            updateWebView();
        }
    }

    private void updateWebView() {
        WebView webView = (WebView) new MyAQuery(this).id(R.id.webView).getView();
        // A transparent background lets the activity's own background show through the page.
        webView.setBackgroundColor(Color.TRANSPARENT);

        String fileStr = null;
        String cssStr = null;
        AssetManager assManager = getApplicationContext().getAssets();
        InputStream is;
        int size;
        byte[] buffer;
        try {
            is = assManager.open("faq/" + mFAQHtml);
            size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            fileStr = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
            // If the page cannot be read, nothing is loaded and the stylesheet is not opened.
            return;
        }
        try {
            is = assManager.open("faq/styles_faq" + getString(R.string.theme_suffix) + ".css");
            size = is.available();
            buffer = new byte[size];
            is.read(buffer);
            is.close();
            // new String(buffer) decodes the bytes with the platform default charset.
            cssStr = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The stylesheet is inlined in place of the page's empty style block
        if (fileStr != null && cssStr != null) {
            fileStr = fileStr.replace("<style></style>", cssStr);
            // The page is passed as a string with an empty history URL, so assets it refers to by
            // relative path resolve against the given base URL rather than the faq folder.
            webView.loadDataWithBaseURL("blarg://ignored", fileStr, "text/html", "UTF-8", "");
            // JavaScript is switched on after the load call; the setting belongs to the WebView
            // itself.
            webView.getSettings().setJavaScriptEnabled(true);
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
