/*
 * Runs one blocking HTTP GET on a URL and sums up the reply as a status code, a redirect target
 * and whether the body matches an expected string. checkUrl fetches through
 * getNewHttpURLConnection, which packs the status, the Location header and the body into a private
 * HttpResponse; the CheckUrlResult constructor then copies those fields and does the comparison.
 * CheckUrlResultRunnable wraps checkUrl so the request can run on another thread and be read back
 * afterwards. Redirects are not followed, so a 3xx reply shows up as its own status and Location,
 * not as the target page.
 */
package com.orange.labs.diagmobile.sdk.utils;

import android.content.Context;

import com.orange.labs.diagmobile.sdk.rom.utils.HttpUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DgmHttpUtil {

    static final String TAG = "DGM_SDK_" + DgmHttpUtil.class.getSimpleName();


    /**
     * Android forbids network I/O on the main thread, so call this from a worker thread, for
     * example through CheckUrlResultRunnable. It can block for about 10 s while connecting plus up
     * to 10 s on each read. If the request fails, the result keeps its defaults: status -1, no
     * content, no redirection and isExpectedContent false.
     */
    public static CheckUrlResult checkUrl(Context p_ctx, String p_strUrl, String p_strExpectedContent)
    {
        // get the http response and extract the information (10s timeouts)
        HttpResponse httpResponse = getNewHttpURLConnection(p_ctx, p_strUrl, 10000, 10000);

        return new CheckUrlResult(p_ctx, httpResponse, p_strExpectedContent);
    }


    /**
     * Returns null when the URL is malformed or any I/O step throws. A status of 400 or more, where
     * getInputStream would throw before the body is read, is returned with no content.
     */
    private static HttpResponse getNewHttpURLConnection(Context ctx, String strUrl, int iConnectionTimeout, int iSocketTimeout)
    {
        // Stays null unless every step up to building the response succeeds; the constructor of
        // CheckUrlResult treats null as a failed check.
        HttpResponse httpResponse = null;



        HttpURLConnection urlConnection = null;
        URL url;


        try {
            url = new URL(strUrl);
            urlConnection = (HttpURLConnection) url.openConnection();

            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(iConnectionTimeout);

            urlConnection.setReadTimeout(iSocketTimeout);


            // Turning this off exposes the redirect itself: the caller gets the 3xx status and its
            // Location header instead of the page it points to.
            urlConnection.setInstanceFollowRedirects(false);


            // This call sends the request and waits for the reply, so both timeouts must already
            // be set before it.
            int statusCode = urlConnection.getResponseCode();
            String location = urlConnection.getHeaderField("Location");
            // Bodies below 400 are read in full, 3xx included. A 302 reply, for example, yields
            // both a Location value and whatever body it carries.
            String response = (statusCode >= 400) ? null : HttpUtil.readStream(new BufferedInputStream(urlConnection.getInputStream()));

            httpResponse = new HttpResponse(location, statusCode, response);


        } catch (MalformedURLException e) {
            DgmLog.e(TAG, "checkUrl MalformedURLException : " + e);

        } catch (IOException e) {
            DgmLog.e(TAG, "checkUrl IOException : " + e);

        } finally {

            // Runs on success and on failure alike, so the connection is released even when
            // reading throws.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

        }


        return httpResponse;
    }


    private static class HttpResponse
    {
        public String httpHeaderLocation;
        public int httpStatus;
        public String httpResponse;

        public HttpResponse(String httpHeaderLocation, int httpStatus, String httpResponse)
        {
            this.httpHeaderLocation = httpHeaderLocation;
            this.httpStatus = httpStatus;
            this.httpResponse = httpResponse;
        }
    }


    public static class CheckUrlResult
    {
        /**
         * These defaults stand for "no reply" and survive only when the fetch returned null.
         */
        public String redirection = null;
        public int httpStatus = -1;
        public boolean isExpectedContent = false;
        public String content = null;

        private CheckUrlResult(Context p_ctx, HttpResponse p_httpResponse, String p_strExpectedContent)
        {
            if(p_httpResponse != null)
            {
                this.httpStatus = p_httpResponse.httpStatus;
                DgmLog.i(TAG, "CheckUrlResult(...) : http status code : "+httpStatus);
                this.content = p_httpResponse.httpResponse;
                if(this.content != null)
                {
                    // Exact, case-sensitive comparison; a null expected string always gives false,
                    // as does any difference in whitespace or line endings.
                    this.isExpectedContent = this.content.equals(p_strExpectedContent);
                    DgmLog.i(TAG, "CheckUrlResult(...) : content ("+isExpectedContent+") : "+this.content);
                }

                this.redirection = p_httpResponse.httpHeaderLocation;
                // An empty Location is still stored; it is only kept out of the log.
                if((this.redirection != null)&&(this.redirection.length() > 0))
                {
                    DgmLog.i(TAG, "CheckUrlResult(...) : redirection : "+this.redirection);
                }
            }
        }

        /**
         * Only the status and the match flag take part, so two 200 replies that both match are
         * equal even with different bodies or redirections.
         */
        @Override
        public boolean equals(Object p_other) {

            boolean resultat = false;

            if ((p_other != null) && (p_other instanceof CheckUrlResult)){

                CheckUrlResult other = (CheckUrlResult) p_other;
                resultat = ((other.isExpectedContent == this.isExpectedContent)
                        &&(other.httpStatus == this.httpStatus));

            }

            return resultat;
        }


    }
    
    /**
     * getUrlResult returns null until run has finished; read it only after the running thread has
     * ended, for example after Thread.join, which also makes the stored result visible to the
     * caller.
     */
    public static class CheckUrlResultRunnable implements Runnable {

        String mUrl = null;
        String mExpectedContent = null;
        Context mContext = null;
        CheckUrlResult mUrlResult = null;


        public CheckUrlResultRunnable(Context ctx, String url, String expectedContent) {
            mContext = ctx;
            mUrl = url;
            mExpectedContent = expectedContent;
        }

        @Override
        public void run() {

            mUrlResult = DgmHttpUtil.checkUrl(mContext, mUrl, mExpectedContent);

        }

        public CheckUrlResult getUrlResult() {
            return mUrlResult;
        }
    }
    
}
