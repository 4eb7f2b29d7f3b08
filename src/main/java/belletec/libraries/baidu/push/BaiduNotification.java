/*
 * Turns a BaiduMessage into a posted system notification. notif takes a new id from a counter,
 * builds the notification with createNotification and posts it under that id, which is also the
 * PendingIntent request code. createPendingIntent picks the tap target from the message type: "1"
 * opens an Activity named by action, "2" sends an in-app intent action, "3" views a URI, "4"
 * starts an in-app service, and any other type opens the app's first Activity through
 * createIntentDefault. Each target receives params, parsed as a JSON object, as string extras.
 */
package belletec.libraries.baidu.push;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import belletec.libraries.Lib;
import belletec.libraries.baidu.db.BaiduMessage;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * 消息提示
 * 
 */
public class BaiduNotification {

	/**
	 * The counter is static and per process, so ids start again from this value whenever the
	 * process is recreated; successive messages get 18296, then 18297, and so on.
	 */
	private static int nextNotifyId = 18296; // 随机数

	private static int getMsgId() {
		// Post-increment returns the current value and advances the counter for the next message.
		return nextNotifyId++;
	}
	
	public static void notif(Context context, BaiduMessage baiduMessage) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		// A distinct id per message keeps earlier notifications on screen instead of replacing
		// them. It also gives each PendingIntent its own request code, so FLAG_UPDATE_CURRENT does
		// not overwrite another message's extras.
		int notifyId = getMsgId();

		// 构建通知
		Notification notification = createNotification(context, notifyId, baiduMessage);

		// 发送通知
		notificationManager.notify(notifyId, notification);
	}
	
	/**
	 * 创建通知
	 */
	@SuppressLint("NewApi")
	public static Notification createNotification(Context context, int notifyId, BaiduMessage baiduMessage) {
		Notification.Builder builder = new Notification.Builder(context);

		// 设置图标
		builder.setSmallIcon(context.getApplicationContext().getApplicationInfo().icon);

		// 设置标题
		if (baiduMessage.title != null && !baiduMessage.title.equals("")) {
			builder.setContentTitle(baiduMessage.title);
		} else {
			// Without a message title the app's label is used: the label resource when no literal
			// label is set, otherwise the literal label.
			if (context.getApplicationContext().getApplicationInfo().nonLocalizedLabel == null) {
				builder.setContentTitle(context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
			} else {
				builder.setContentTitle(context.getApplicationContext().getApplicationInfo().nonLocalizedLabel);
			}
		}

		// 设置为自动取消
		builder.setAutoCancel(true);

		// 设置声音和震动
		builder.setDefaults(Notification.DEFAULT_ALL);

		// 设置主题内容
		builder.setContentText(baiduMessage.message);

		// 新版本问题处理
		Notification notification = null;
		// On Jelly Bean and later, the expanded view shows the whole message text; older releases
		// build through getNotification.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			builder.setStyle(new Notification.BigTextStyle().bigText(baiduMessage.message));
			notification = builder.build();
		} else {
			notification = builder.getNotification();
		}

		// 启动的内容
		notification.contentIntent = createPendingIntent(context, notifyId, baiduMessage);

		return notification;
	}

	private static PendingIntent createPendingIntent(Context context, int notifyId, BaiduMessage baiduMessage) {
		PendingIntent pendingIntent = null;

		// A message whose custom content was missing keeps type empty, and that falls through to
		// the default branch.
		if (baiduMessage.type.equals("1")) {
			pendingIntent = PendingIntent.getActivity(context, notifyId,
					createIntent1(context, baiduMessage.action, baiduMessage.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (baiduMessage.type.equals("2")) {
			pendingIntent = PendingIntent.getActivity(context, notifyId,
					createIntent2(context, baiduMessage.action, baiduMessage.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (baiduMessage.type.equals("3")) {
			pendingIntent = PendingIntent.getActivity(context, notifyId,
					createIntent3(context, baiduMessage.action, baiduMessage.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (baiduMessage.type.equals("4")) {
			// Type "4" targets a service, so a tap starts that service instead of opening a
			// screen.
			pendingIntent = PendingIntent.getService(context, notifyId,
					createIntent4(context, baiduMessage.action, baiduMessage.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			Intent intent = createIntentDefault();
			// When createIntentDefault returns null, pendingIntent stays null and the notification
			// has no tap action.
			if (intent != null) {
				pendingIntent = PendingIntent.getActivity(context, notifyId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}

		return pendingIntent;
	}

	/**
	 * 缺省的动作
	 */
	public static Intent createIntentDefault() {
		Intent intent = null;

		if (Lib.context != null && Lib.firstActivityName != null) {
			intent = new Intent(Intent.ACTION_MAIN);
			// Marks the launch as coming from a notification tap, for the receiving Activity to
			// check.
			intent.putExtra("isNotificationClicked", true);
			intent.setComponent(new ComponentName(Lib.context, Lib.firstActivityName));
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK lets the Activity start from a non-Activity context; RESET_TASK_IF_NEEDED
			// brings an existing task forward the way a launcher tap would.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}

		return intent;
	}

	/**
	 * 参数中指定Activity名的动作
	 */
	private static Intent createIntent1(Context context, String value, String keyvalues) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		// action holds a class name, resolved against this context's package.
		intent.setComponent(new ComponentName(context, value));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		putParams(intent, keyvalues);

		return intent;
	}

	/**
	 * 指定APP内部的Action
	 */
	private static Intent createIntent2(Context context, String value, String keyvalues) {
		Intent intent = new Intent(value); // ACTION
		// Restricting the intent to this package keeps the action from resolving to other apps'
		// components.
		intent.setPackage(context.getPackageName());
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		putParams(intent, keyvalues);

		return intent;
	}

	/**
	 * 指定URI的动作
	 */
	private static Intent createIntent3(Context context, String value, String keyvalues) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(value)); // URI
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		putParams(intent, keyvalues);

		return intent;
	}
	
	/**
	 * 指定APP内部的StartService
	 */
	private static Intent createIntent4(Context context, String value, String keyvalues) {
		final Intent intent = new Intent(value);
		intent.setPackage(context.getPackageName());

		// 调用方自己控制Intent参数
		putParams(intent, keyvalues);

		return intent;
	}

	private static Intent putParams(Intent intent, String keyvalues) {
		// Null or empty params add no extras.
		if (keyvalues != null && !keyvalues.equals("")) {
			try {
				JSONObject jsonObject = JSONObjectInstrumentation.init(keyvalues);
				for (Iterator<String> iterator = jsonObject.keys(); iterator.hasNext();) {
					String key = iterator.next();
					// Every value is read as a string, so numbers and booleans arrive as text; a
					// parse failure stops copying but keeps the extras already added.
					intent.putExtra(key, jsonObject.getString(key));
				}
			} catch (Exception e) {
			}
		}

		return intent;
	}
	
}
