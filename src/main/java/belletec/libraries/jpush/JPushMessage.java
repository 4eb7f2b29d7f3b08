/*
 * Holds one JPush custom message for JPushNotificatiion. The four-argument constructor keeps
 * msgId, title and text, then reads id, type, action and params from the extra JSON.
 */
package belletec.libraries.jpush;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

public class JPushMessage {
	public String msgId = "";
	public String title = "";
	public String message = "";
	public String id = ""; 
	public String type = "";
	public String action = "";
	public String params = "";
	
	public JPushMessage() {}
	
	public JPushMessage(String msgId, String title, String message, String extra){
		this.msgId = msgId;
		this.title = title;
		this.message = message;
		
		// Any exception is caught, so a missing key stops the reading and fields read before it
		// keep their values. title and message may stay null when the bundle lacks them.
		if (extra != null && !"".equals(extra)) {
			try {
				JSONObject json = JSONObjectInstrumentation.init(extra);
				
				this.id = json.getString("id");
				this.type = json.getString("type");
				this.action = json.getString("action");
				this.params = json.getString("params");
			} catch (Exception e) {
			}
		}
	}
}
