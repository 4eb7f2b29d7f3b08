// Stands in for Apache Cordova's CordovaArgs (customised 3.x engine): the page's argument array,
// read by index.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONException;

public class CordovaArgs {

	private final JSONArray baseArgs;

	public CordovaArgs(JSONArray args) {
		this.baseArgs = args;
	}

	public String getString(int index) throws JSONException {
		return baseArgs.getString(index);
	}

	public String optString(int index) {
		return baseArgs.optString(index);
	}

	public int optInt(int index) {
		return baseArgs.optInt(index);
	}
}
