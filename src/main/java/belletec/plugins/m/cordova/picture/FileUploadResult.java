package belletec.plugins.m.cordova.picture;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What an upload sends back to the page: bytes sent, the server's status code and answer.
 */
public class FileUploadResult {

	private long bytesSent = 0;
	private int responseCode = -1;
	private String response = null;

	public void setBytesSent(long bytes) {
		this.bytesSent = bytes;
	}

	public void setResponseCode(int responseCode) {
		this.responseCode = responseCode;
	}

	public void setResponse(String response) {
		this.response = response;
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject o = new JSONObject();
		o.put("bytesSent", bytesSent);
		o.put("responseCode", responseCode);
		o.put("response", response);
		return o;
	}
}
