/*
 * Forwards the `onEvent` action's two string arguments, event id then event label, to
 * `BaiduTJ.onEvent` and replies with success. Any failure, including a missing argument, is sent
 * back as an error; other actions return false.
 */
package belletec.plugins.m.cordova.baidu;

import belletec.libraries.baidu.tj.BaiduTJ;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.LOG;
import org.json.JSONException;

public class MBDTongji extends CordovaPlugin {	
	
	private static final String TAG = MBDTongji.class.getSimpleName();

	@Override
	public boolean execute(String action, CordovaArgs data, final CallbackContext callbackContext) throws JSONException {
		
		boolean result = true;

		// 自定义数据统计
		if (action.equals("onEvent")) {
			
			try {
				
				// Missing or non-string arguments throw here and are reported through the catch
				// below.
				String eventId = data.getString(0);
				String event = data.getString(1);
				BaiduTJ.onEvent(cordova.getActivity(), eventId, event);
				callbackContext.success();
				
			} catch (Exception e) {
				LOG.e(TAG, "onEvent Exception : ", e.getMessage() + " : " + e.getLocalizedMessage());
				callbackContext.error(e.getMessage() + " : " + e.getLocalizedMessage());
			}
		} else {
			result = false;
		}
		
		return result;
	}
}
