/*
 * Static HTTP helpers shared by the cloud clients: parsing URLs, UTF-8 form encoding of parameter
 * maps, mapping status codes to a retry decision, and setting the MOCA request headers on a
 * connection.
 */
package com.dortaro.moca.cloud;

import com.dortaro.moca.MOCA;
import com.dortaro.moca.utils.logger.MLog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public final class HTTPs {

	/**
	 * 15 * 1000 = 15000 ms; the field is public and not final, so any code can reassign it at
	 * runtime.
	 */
	public static int CONNECTION_TIMEOUT_MS = 15 * 1000;
	public static enum StatusCode { Success, ErrorAndRetry, ErrorAndNoRetry, SuccessNotModified }

	/**
	 * Returns null rather than throwing when the string is malformed, so callers must check for
	 * null.
	 */
	public static URL createUrlFromString(String url_string) {
		try {
			return new URL(url_string);
		} catch (MalformedURLException e) {
			MLog.e("Something went wrong while creating the Reco URL. Cannot download Recommendations!");
		}
		return null;
	}

	/**
	 * Produces k=v pairs joined by '&' in the map's iteration order, with each key and value
	 * URL-encoded as UTF-8; the first flag keeps '&' between pairs only, and an empty map yields
	 * an empty string.
	 */
	public static String getEncodedDataFromParamPairs(Map<String, String> params) throws IOException {
		StringBuilder result = new StringBuilder();
		boolean first = true;

		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (first) {
				first = false;
			} else {
				result.append("&");
			}

			result.append(URLEncoder.encode(entry.getKey(), "UTF-8"));
			result.append("=");
			result.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}

		return result.toString();
	}

	/**
	 * The checks run in order, so 408 and 429 are caught before the generic 4xx range and retry
	 * while 404 does not; 0 retries, and a code that matches no branch, such as 302, ends as
	 * ErrorAndNoRetry.
	 */
	public static StatusCode getStatusCode(int code) {
		MLog.v("MOCA HTTP Status=" + code);
		if(code >= 200 && code <= 299) {
			return StatusCode.Success;
		}
		else if(code == 0) {
			return StatusCode.ErrorAndRetry;
		}
		else if(code == 408 || code == 429) {
			// Timeout, Too many requests
			return StatusCode.ErrorAndRetry;
		}
		else if(code == 304) {
			return StatusCode.SuccessNotModified;
		}
		else if(code >= 400 && code <= 499) {
			return StatusCode.ErrorAndNoRetry;
		}
		else if(code >= 500 && code <= 599) {
			return StatusCode.ErrorAndRetry;
		}
		return StatusCode.ErrorAndNoRetry;
	}

	public static void setMOCAHeaders(HttpURLConnection urlConn, String payloadToken) {
		urlConn.setRequestProperty("X-MOCA-Application-Key", MOCA.getAppKey());
		urlConn.setRequestProperty("X-MOCA-Payload-Token", payloadToken);
		// indicate that the codec we're using is message pack
		urlConn.setRequestProperty("X-MOCA-Payload-Codec", "mp");
	}
}
