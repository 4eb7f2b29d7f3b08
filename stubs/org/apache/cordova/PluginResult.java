// Stands in for Apache Cordova's PluginResult (customised 3.x engine): a status and a message
// already encoded as JSON for the page.
package org.apache.cordova;

import org.json.JSONArray;
import org.json.JSONObject;

public class PluginResult {

	public enum Status {
		OK(1), CLASS_NOT_FOUND_EXCEPTION(2), IO_EXCEPTION(6), INVALID_ACTION(7), JSON_EXCEPTION(8), ERROR(9);

		final int code;

		Status(int code) {
			this.code = code;
		}
	}

	private final Status status;
	private final String encodedMessage;

	public PluginResult(Status status) {
		// The message is the enum name, such as JSON_EXCEPTION, unlike Cordova, which uses its own
		// text such as "JSON error".
		this(status, status.name());
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.encodedMessage = JSONObject.quote(message);
	}

	public PluginResult(Status status, int i) {
		this.status = status;
		this.encodedMessage = String.valueOf(i);
	}

	public PluginResult(Status status, JSONObject message) {
		this.status = status;
		this.encodedMessage = message.toString();
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.encodedMessage = message.toString();
	}

	public int getStatus() {
		return status.code;
	}

	public String getMessage() {
		return encodedMessage;
	}
}
