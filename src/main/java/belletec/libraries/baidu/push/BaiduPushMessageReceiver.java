/*
 * Handles Baidu push callbacks. A bind with either id stores the channel id and user id together
 * with the device id in Plugins.systemSP, and hands the channel id to PushService. A pass-through
 * message is parsed into a BaiduMessage and shown as a notification by BaiduNotification. A
 * notification click opens the app's default launch intent, while the tag callbacks and unbind do
 * nothing.
 */
package belletec.libraries.baidu.push;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import belletec.libraries.baidu.db.BaiduMessage;
import belletec.plugins.Plugins;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.example.mysdk.PushService;

import java.util.List;

/**
 * 推送消息的响应类，提供以下回调方法：<br>
 * onBind ：注册Push 服务<br>
 * onDelTags ：删除Tag<br>
 * onListTags ：列出所有的tag<br>
 * onMessage ：透传消息回调<br>
 * onNotificationArrived ：接收到Push通知时触发回调<br>
 * onNotificationClicked ：点击某条Push通知触发回调<br>
 * onSetTags ：设定Tag<br>
 * onUnbind ：取消绑定<br>
 */
public class BaiduPushMessageReceiver extends FrontiaPushMessageReceiver {

	public static final String TAG = BaiduPushMessageReceiver.class.getSimpleName();
	
	@Override
	/**
	 * 此方法用来接收服务器端的反馈信息，如绑定是否成功信息，用户当前的appId、appKey、及用户标识，以及其他信息等。<BR>
	 */
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		// Runs when either id is present, whatever errorCode is, so a null id can be saved
		// alongside one that is present.
		if (userId != null || channelId != null) {
			// saveId reads Plugins.context rather than the context passed in, so Plugins.context
			// must already be set when a bind arrives.
			saveId(channelId, userId);
			// The push service binds on the Baidu channel with this channel id.
			PushService.baiduRegId = channelId;
		}
	}

	protected void saveId(String channelId, String userId) {
		TelephonyManager tm = (TelephonyManager) Plugins.context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();
		// commit writes synchronously, and its result is not checked.
		Plugins.systemSP.edit().putString("channelId", channelId).putString("userId", userId).putString("deviceId", deviceId).commit();
	}
	
	@Override
	public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
	}

	@Override
	/**
	 * 接收透传消息的函数。
	 *
	 * @param context
	 *            上下文
	 * @param message
	 *            推送的消息，JSON格式数据，含title和description
	 * @param customContent
	 *            自定义内容，JSON格式数据
	 */
	public void onMessage(Context context, String message, String customContent) {
		// Malformed JSON still produces a notification, with the fields that parsed and empty
		// strings for the rest.
		BaiduMessage baiduMessage = new BaiduMessage(message, customContent);
		BaiduNotification.notif(context, baiduMessage);
	}

	public void onNotificationArrived(Context context, String title, String description, String customContent) {
	}

	@Override
	/**
	 * 接收通知点击的函数。<BR>
	 * 
	 * @param context 上下文
	 * @param title 推送的通知的标题
	 * @param description 推送的通知的描述
	 * @param customContent 自定义内容，为空或者json字符串
	 */
	public void onNotificationClicked(Context context, String title, String description, String customContent) {
		// Every click opens the same default target, ignoring title, description and
		// customContent; nothing opens when createIntentDefault returns null.
		Intent intent = BaiduNotification.createIntentDefault();
		if (intent != null) {
			context.startActivity(intent);
		}
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
	}
	
}
