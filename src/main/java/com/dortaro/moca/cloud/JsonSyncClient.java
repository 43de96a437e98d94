/*
 * Runs a prepared connection and turns its response into a JSONObject in two ways: a throwing
 * variant that returns the object, and a variant that reports through an AsyncTaskListener. Both
 * read the body only for 2xx, treat 304 as carrying no data, and otherwise read and log the error
 * stream and classify the failure as server (5xx), client (4xx) or generic. Both disconnect in a
 * finally block whatever the outcome.
 */
package com.dortaro.moca.cloud;

import com.dortaro.moca.MOCAException;
import com.dortaro.moca.common.AsyncTaskListener;
import com.dortaro.moca.utils.Strings;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonSyncClient {

	/**
	 * Returns null for a null connection or a 304, so callers must handle null; other non-2xx
	 * codes throw MOCAException, for example 503 as HTTPServerError, 404 as HTTPClientError and
	 * 302 as HTTPError.
	 */
	public static JSONObject sync(HttpURLConnection urlConn) throws JSONException, IOException {
		JSONObject result = null;
		if (urlConn == null) {
			MLog.e("Can't get a JSON Resource with a null connection");
			return result;
		}
		try {
			urlConn.connect();
			int responseCode = urlConn.getResponseCode();
			if (responseCode >= 200 && responseCode <= 299) {
				// get the data
				String data = Strings.getAndClose(urlConn.getInputStream());
				return new JSONObject(data);
			}
			else if(responseCode == 304) {
				// Not modified
				// ignore this response
			}
			else {
				String data = Strings.getAndClose(urlConn.getErrorStream());
				MLog.e(data);
				if(responseCode >= 500) {
					throw new MOCAException(MOCAException.ErrorCode.HTTPServerError, data);
				}
				else if(responseCode >= 400 && responseCode <= 499) {
					throw new MOCAException(MOCAException.ErrorCode.HTTPClientError, data);
				}
				throw new MOCAException(MOCAException.ErrorCode.HTTPError, data);
			}
		}
		finally {
			// Errors from disconnect are swallowed so they cannot replace the result or exception
			// already on its way out.
			try {
				urlConn.disconnect();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * Reports 2xx as success with the parsed object and 304 as success with null, so listeners
	 * must accept null. A JSON parse error becomes an InvalidJSON failure; any other exception,
	 * such as the NullPointerException a null connection causes at connect, becomes an Unknown
	 * failure.
	 */
	public static void sync(AsyncTaskListener<JSONObject, MOCAException> listener, HttpURLConnection urlConn) {
		try {
			urlConn.connect();
			final int responseCode = urlConn.getResponseCode();
			String data;
			if (responseCode >= 200 && responseCode <= 299) {
				// get the data
				data = Strings.getAndClose(urlConn.getInputStream());
				JSONObject jObjj = new JSONObject(data);
				listener.success(jObjj);
			}
			else if(responseCode == 304) {
				// Not modified
				listener.success(null);
			}
			else {
				data = Strings.getAndClose(urlConn.getErrorStream());
				MLog.e(data);
				if(responseCode >= 500) {
					listener.failure(new MOCAException(MOCAException.ErrorCode.HTTPServerError, data));
				}
				else if(responseCode >= 400 && responseCode <= 499) {
					listener.failure(new MOCAException(MOCAException.ErrorCode.HTTPClientError, data));
				}
				else {
					listener.failure(new MOCAException(MOCAException.ErrorCode.HTTPError, data));
				}
			}
		}
		catch(JSONException e) {
			MLog.e("Error processing data from json sync");
			listener.failure(new MOCAException(MOCAException.ErrorCode.InvalidJSON, e.getMessage()));
			e.printStackTrace();
		}
		catch (Exception e) {
			MLog.e("Something went wrong during the json sync call");
			listener.failure(new MOCAException(MOCAException.ErrorCode.Unknown, e.getMessage()));
		}
		finally {
			try {
				urlConn.disconnect();
			}
			catch(Exception ig) {}
		}
	}
}
