// Stand-in for the Blueware (OneAPM) APM wrapper of org.json.JSONObject: plain delegation.
package com.blueware.agent.android.instrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class JSONObjectInstrumentation {

	public static JSONObject init(String json) throws JSONException {
		return new JSONObject(json);
	}

	public static String toString(JSONObject json) {
		return json.toString();
	}
}
