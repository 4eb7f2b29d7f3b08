/*
 * Holds one push message as strings that default to empty. The two-argument constructor reads
 * title and message from the notification JSON's title and description keys, and reads id, type,
 * action and params from the custom-content JSON only when that text is non-empty.
 */
package belletec.libraries.baidu.db;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONObject;

/**
 * 推送消息
 * 
 */
public class BaiduMessage {

	public String id = "";
	public String type = "";
	public String action = "";
	public String title = "";
	public String message = "";
	public String params = "";

	public BaiduMessage() {
	}
	
	public BaiduMessage(String notification, String customContent) {
		// A parse failure or missing key stops filling at that point and is swallowed, so fields
		// read earlier keep their values and the rest stay empty.
		try {
			JSONObject notifObj = JSONObjectInstrumentation.init(notification);
			title = notifObj.getString("title");
			message = notifObj.getString("description");

			if (customContent != null && !"".equals(customContent)) {
				JSONObject customObj = JSONObjectInstrumentation.init(customContent);
				id = customObj.getString("id");
				type = customObj.getString("type");
				action = customObj.getString("action");
				params = customObj.getString("params");
			}
		} catch (Exception e) {
		}
	}
	
}
