/*
 * Looks up the device's commercial manufacturer and model name by posting the build manufacturer
 * and model as a form body to a server URL taken from resources. getDeviceCommercialInfo posts to
 * the main looper, so the AsyncTask is created and executed on the main thread from any calling
 * thread. doInBackground performs the HTTP POST off the main thread and returns the response body,
 * or null on any non-200 code or I/O error. onPostExecute then parses the JSON on the main thread
 * and notifies the controller.
 */
package com.orange.labs.diagmobile.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.orange.labs.diagmobile.R;
import com.orange.labs.diagmobile.controller.Controller;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtil {
	private static final String TAG = "DGM_HttpUtil";

	
	public static void getDeviceCommercialInfo(final Context context) {
		Handler handler = new Handler(context.getMainLooper());
		handler.post(new Runnable() {
			@Override
			public void run() {
				TaskGetDeviceCommercialInfo task = new TaskGetDeviceCommercialInfo(context);  
				task.execute();
			}
		});
	}
	
	public static class TaskGetDeviceCommercialInfo extends AsyncTask<Void, Void, String> {

		private Context mContext;

		public TaskGetDeviceCommercialInfo(Context context) {
			mContext = context;
		}

		protected String doInBackground(Void... urls) {
			URL url;
			HttpURLConnection urlConnection = null;

			StringBuilder params = null;
			try {
				params = new StringBuilder();
				params.append("Build_MANUFACTURER").append("=").append(URLEncoder.encode(Build.MANUFACTURER, "UTF-8"));
				params.append("&").append("Build_MODEL").append("=").append(URLEncoder.encode(Build.MODEL, "UTF-8"));
				params.append("&").append("ASK_MODEL_NAME").append("=").append(URLEncoder.encode("1", "UTF-8"));
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, "getDeviceCommercialInfo(...)-doInBackground(...) : Error = " + e);
			}

			try {
				url = new URL(mContext.getString(R.string.commercial_info_server_url));
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setRequestMethod("POST");
				urlConnection.setDoOutput(true);
				if (params != null) {
					OutputStreamWriter osw = new OutputStreamWriter(urlConnection.getOutputStream ());
					osw.write(params.toString());
					osw.flush();
				}
				// Reading the response code sends the request; only a 200 response has its body
				// read, and any other code yields null like a failure.
				int responseCode = urlConnection.getResponseCode();
				if(responseCode == HttpURLConnection.HTTP_OK) {
					BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
					return com.orange.labs.diagmobile.sdk.rom.utils.HttpUtil.readStream(in);
				}
				return null;
			} catch (IOException e) {
				Log.e(TAG, "getDeviceCommercialInfo(...)-doInBackground(...) : IOException = " + e);
			} finally {
				if (urlConnection != null)
					urlConnection.disconnect();
			}

			return null;
		}

		protected void onPostExecute(String result) {
			// A null or empty result, from any failure above, is only logged.
			if (result != null && result.length() > 0) {
				try {
					JSONObject jsonResult = new JSONObject(result);
					if (jsonResult != null) {
						// isNull is true for a missing key as well as a JSON null, so an absent
						// field becomes null instead of throwing.
						String commercialManufacturer = jsonResult.isNull("commercialManufacturer") ? null : jsonResult.getString("commercialManufacturer");
						String commercialModel = jsonResult.isNull("commercialModel") ? null : jsonResult.getString("commercialModel");
						// The controller is called only when both names are non-empty; a partial
						// answer is ignored.
						if (!TextUtils.isEmpty(commercialManufacturer) && !TextUtils.isEmpty(commercialModel)) {
							Controller.getInstance(mContext).onDeviceCommercialInfoFound(commercialManufacturer,commercialModel);
						}
					}
				} catch (JSONException e) {
					Log.e(TAG, "getDeviceCommercialInfo(...)-onPostExecute(...) : JSONException = " + e);
				}
			} else {
				Log.e(TAG, "getDeviceCommercialInfo(...)-onPostExecute(...) : Error");
			}
		}
	}
}
