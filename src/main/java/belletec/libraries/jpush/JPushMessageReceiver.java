/*
 * Receives JPush broadcasts and dispatches them by intent action. Registration saves the id and
 * then calls onBind. A custom message is shown as a notification and then passed to onMessage. An
 * opened notification is reported to JPush and then brings up the default activity. Received
 * notifications are ignored.
 */
package belletec.libraries.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import belletec.libraries.D;
import belletec.plugins.Plugins;

import cn.jpush.android.api.JPushInterface;

public abstract class JPushMessageReceiver extends BroadcastReceiver{
	private static final String TAG = "JPush";

	@Override
	public void onReceive(Context context, Intent intent) {
		D.d(TAG, "Jpush——onRecevice");
		
		Bundle bundle = intent.getExtras();
		
		this.getPushMessage(context, bundle, intent.getAction());
	}
	
	private void getPushMessage(Context context, Bundle bundle, String action)
	{
		// Each branch saves or shows the data first and calls the subclass hook after it.
		if (JPushInterface.ACTION_REGISTRATION_ID.equals(action)) {
			
			saveRegId(bundle);
			onBind(context, bundle);
			
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(action)) {
        	
			saveMessage(context, bundle);
			onMessage(context, bundle);
			
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
        	
        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
        	//打开通知栏
        	onNotificationOpen(context, bundle);
        }
	}
	
	public void saveRegId(Bundle bundle) {
		String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
		D.d(TAG, "regId = " + regId);
		if(regId != null) {
			// Uses Plugins.context rather than the receiver's context. getDeviceId needs the
			// phone-state permission and throws SecurityException without it.
			TelephonyManager tm = (TelephonyManager) Plugins.context.getSystemService(Context.TELEPHONY_SERVICE);
			String deviceId = tm.getDeviceId();
			// regId and deviceId are written together in one synchronous commit, only when a
			// registration id is present.
			Plugins.systemSP.edit().putString("regId", regId).putString("deviceId", deviceId).commit();
		}
	}
	
	public void saveMessage(Context context, Bundle bundle) {
		String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		String title = bundle.getString(JPushInterface.EXTRA_TITLE);
		String message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
		String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
		
		// A custom message is not shown by JPush itself, so it is turned into a local notification
		// here.
		JPushNotificatiion.notif(context, new JPushMessage(msgId, title, message, extra));
	}

	protected abstract void onNotification(Context context, Bundle bundle);
	
	//接收透传消息后调用
	protected abstract void onMessage(Context context, Bundle bundle);
	
	protected abstract void onBind(Context context, Bundle bundle);
	
	public void onNotificationOpen(Context context, Bundle bundle) {
		//上传统计
		String msgId = bundle.getString(JPushInterface.EXTRA_MSG_ID);
		// The open is reported before the app is launched, using the message id from the bundle,
		// which may be null.
		JPush.reportNotificationOpened(context, msgId);
		
		//点击启动Activity
		Intent intent = JPushNotificatiion.createIntentDefault();
		// createIntentDefault sets NEW_TASK, which startActivity needs when called from a receiver
		// context.
		if (intent != null) {
			context.startActivity(intent);
		}
	}
}
