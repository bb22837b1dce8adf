/*
 * Fetches text responses over HTTP. getJSONFromUrl posts an empty request with 30-second connect
 * and read timeouts. It returns the body, or an error string starting with SERVER_TIMEOUT when no
 * body could be read. getJSONFromUrlParams turns its name/value pairs into a map and hands the
 * call to the service returned by RestClient.getLocationApiService.
 */
package com.valneto.partner.utils;

import android.content.Context;

import com.valneto.partner.api.RestClient;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpRequester {

	static int TIMEOUT_SOCKET = 30000;
	static int TIMEOUT_CONNECTION = 30000;
	static int RETRY_COUNT;
	static int SLEEP_BETWEEN_RETRY;
	/**
	 * Prefix of the error string that getJSONFromUrl returns; the constructor resets it to the
	 * same value.
	 */
	public static String SERVER_TIMEOUT = "SERVER_TIMEOUT";


	/**
	 * Constructor of the class
	 */
	public HttpRequester() {
		SERVER_TIMEOUT = "SERVER_TIMEOUT";
	}

	/**
	 * Sends a POST request to the URL provided and returns the response body,
	 * or SERVER_TIMEOUT followed by the error if no response could be read.
	 */
	public String getJSONFromUrl(String url) {

		InputStream is = null;
		String result = "";
		HttpResponse response = null;

		try {
			HttpParams httpParameters = new BasicHttpParams();

			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					TIMEOUT_CONNECTION);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

			HttpClient httpClient = new DefaultHttpClient(httpParameters);

			// The POST carries no parameters or body, and the status code is never checked, so a
			// body sent with an error status is returned as is.
			HttpPost httppost = new HttpPost(url);
			response = httpClient.execute(httppost);
			HttpEntity entity = response.getEntity();
			is = entity.getContent();

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// Network failures above are only printed and leave is null; this block turns that case
		// into the error result.
		try {
			if (is != null) {
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(is, "UTF-8"), 8);
				StringBuilder sb = new StringBuilder();
				String line = null;
				while ((line = reader.readLine()) != null) {
					// Each line gets a newline appended, so a non-empty result always ends with
					// one.
					sb.append(line + "\n");
				}
				result = sb.toString();
				is.close();
			} else {
				throw new Exception();
			}

		} catch (Exception e) {
			android.util.Log.e("Buffer Error", "Error converting result " + e.toString());

			// Example: when no stream was opened, the result reads "SERVER_TIMEOUT
			// java.lang.Exception".
			result = SERVER_TIMEOUT + " " + e;
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return result;
	}


	public String getJSONFromUrlParams(String url, ArrayList<NameValuePair> params, Context context) {

		Map<String,String> requestMap=new HashMap<String,String>();
		for (NameValuePair nameValuePair : params) {
			// A repeated name keeps only its last value because HashMap.put overwrites the earlier
			// one; a null list throws here.
			requestMap.put(nameValuePair.getName(),nameValuePair.getValue());
		}


		return RestClient.getLocationApiService(context).syncCall(url,requestMap);
	
	}
	
	

		
}
