/*
 * Holds one push message for GeTuiNotificatiion. The two-argument constructor keeps the text and
 * reads id, type, action and params from the extra JSON.
 */
package belletec.libraries.getui;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiMessage {
	public String id = "";
	public String type = "";
	public String action = "";
	
	public String title = "";
	public String message = "";
	public String params = "";
	
	public GeTuiMessage() {
	}
	
	public GeTuiMessage(String message, String extra) {
		this.message = message;

		// A null or empty extra leaves every field at "". A missing key throws JSONException,
		// which is swallowed, so fields read before it keep their values: with no "action" key,
		// action and params stay "".
		if (extra != null && !"".equals(extra)) {
			try {
				JSONObject json = JSONObjectInstrumentation.init(extra);
				
				this.id = json.getString("id");
				this.type = json.getString("type");
				this.action = json.getString("action");
				this.params = json.getString("params");
				
			} catch (JSONException e) {
			}
		}
	}

}
