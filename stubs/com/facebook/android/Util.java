// Stands in for the Facebook Android SDK's Util (not served): the JSON parsing the app calls.
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {

	private Util() {
	}

	/** Parses a Graph answer; a Graph error object is thrown as an exception with its message. */
	public static JSONObject parseJson(String response) throws JSONException {
		JSONObject json = new JSONObject(response);
		if (json.has("error")) {
			// Thrown here as a JSONException, unlike the SDK, which throws a FacebookError for
			// Graph error objects.
			throw new JSONException(json.getJSONObject("error").getString("message"));
		}
		return json;
	}
}
