package belletec.libraries.jpush;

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

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Same notification path as the Getui version, with one difference: every notification shares
 * NOTIFICATION_ID and is told apart by its msgId tag, while requestCode keeps increasing for each
 * PendingIntent.
 */
public class JPushNotificatiion {
	/*
	 * Notification ID
	 */
	private static final int NOTIFICATION_ID = 0x4777;
	/*
	 * PendingIntent request code, one per message so each notification keeps its own target and extras
	 */
	private static int requestCode = NOTIFICATION_ID;
	
	/**
	 * 显示通知Notification
	 * @param context
	 * @param message
	 */
    public static void notif(Context context, JPushMessage message) {        
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// Post-increment: the first notification uses 0x4777 and the next 0x4778. The counter
		// restarts in each new process.
		Notification notification = createNotification(context, requestCode++, message);
		// Notifications are keyed by tag and id together. Messages with different msgIds show side
		// by side, and a repeated msgId replaces the earlier one.
		notificationManager.notify(message.msgId, NOTIFICATION_ID, notification);
    } 
    
	/**
	 * 创建Notification
	 * @param context
	 * @param requestCode
	 * @param message
	 * @return
	 */
    @SuppressLint("NewApi")
	public static Notification createNotification(Context context, int requestCode, JPushMessage message) {
		Notification notification;
		
		Notification.Builder notificationBuilder = new Notification.Builder(context);
		
		notificationBuilder.setSmallIcon(context.getApplicationContext().getApplicationInfo().icon);

		// Title fallback: a non-empty pushed title wins; otherwise the app's plain label is used,
		// or its label resource.
		if (message.title != null && !message.title.equals("")) {
			notificationBuilder.setContentTitle(message.title);
		} else if (context.getApplicationContext().getApplicationInfo().nonLocalizedLabel == null) {
			notificationBuilder.setContentTitle(context.getString(context.getApplicationContext().getApplicationInfo().labelRes));
		} else {
			notificationBuilder.setContentTitle(context.getApplicationContext().getApplicationInfo().nonLocalizedLabel);
		}
		
        notificationBuilder.setAutoCancel(true);

		notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
		
		notificationBuilder.setContentText(message.message);

		// BigTextStyle and build() exist only from Jelly Bean on; older releases use
		// getNotification.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notificationBuilder.setStyle(new Notification.BigTextStyle().bigText(message.message));
			
			notification = notificationBuilder.build();
		} else {
			notification = notificationBuilder.getNotification();
		}
		
		// Can be null when the default intent is not available, leaving a notification that opens
		// nothing when tapped.
		notification.contentIntent = createPendingIntent(context, requestCode, message);

		return notification;
	}
	
	/**
	 * 创建PendingIntent
	 * @param context
	 * @param requestCode
	 * @param message
	 * @return
	 */
	private static PendingIntent createPendingIntent(Context context, int requestCode, JPushMessage message) {
		PendingIntent pendingIntent = null;

		// type defaults to "" and getString never gives null, so these equals calls cannot see
		// null. Unknown or empty types use the default branch.
		if (message.type.equals("1")) {
			pendingIntent = PendingIntent.getActivity(context, requestCode, createIntent1(context, message.action, message.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (message.type.equals("2")) {
			pendingIntent = PendingIntent.getActivity(context, requestCode, createIntent2(context, message.action, message.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (message.type.equals("3")) {
			pendingIntent = PendingIntent.getActivity(context, requestCode, createIntent3(context, message.action, message.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else if (message.type.equals("4")) {
			pendingIntent = PendingIntent.getService(context, requestCode, createIntent4(context, message.action, message.params), PendingIntent.FLAG_UPDATE_CURRENT);
		} else {
			// Gives null until Lib.context and Lib.firstActivityName are set.
			Intent intent = createIntentDefault();
			if (intent != null) {
				pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			}
		}

		return pendingIntent;
	}
	
	/**
	 * Type "1": action is the class name of an activity in this package, started with launcher
	 * flags so the existing task is brought forward.
	 */
	public static Intent createIntent1(Context context, String action, String params) {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setComponent(new ComponentName(context, action));
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		
		putParams(intent, params);

		return intent;
	}
	
	/**
	 * Type "2": action is an intent action string; CLEAR_TOP with SINGLE_TOP reuses a matching
	 * activity already on the stack.
	 */
	public static Intent createIntent2(Context context, String action, String params) {
		Intent intent = new Intent(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		putParams(intent, params);
		
		return intent;
	}	
	
	/**
	 * Type "3": action is parsed as a URI and opened with ACTION_VIEW.
	 */
	public static Intent createIntent3(Context context, String action, String params) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(action));		
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		putParams(intent, params);

		return intent;
	}
	
	/**
	 * Type "4": action names the service that the PendingIntent starts.
	 */
	public static Intent createIntent4(Context context, String action, String params) {
		Intent intent = new Intent(action);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		
		putParams(intent, params);

		return intent;
	}

	/**
	 * Each key in the params JSON object becomes a string extra, so {"id":7} becomes id="7". A
	 * parse error keeps the extras added so far and skips the rest.
	 */
	private static Intent putParams(Intent intent, String params) {
		if (params != null && !params.equals("")) {
			try {
				JSONObject json = JSONObjectInstrumentation.init(params);
				
				Iterator<String> iterator = json.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					String value = json.getString(key);

					intent.putExtra(key, value);
				}
			} catch (Exception e) {
			}
		}
		
		return intent;
	}
	
	/**
	 * Launches the first activity with isNotificationClicked=true. NEW_TASK lets both the
	 * PendingIntent and JPushMessageReceiver start it from outside an activity.
	 */
	public static Intent createIntentDefault() {
		Intent intent = null;
		
		if (Lib.context != null && Lib.firstActivityName != null) {
			intent = new Intent(Intent.ACTION_MAIN);
			intent.putExtra("isNotificationClicked", true);
			intent.setComponent(new ComponentName(Lib.context, Lib.firstActivityName));
			
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		}

		return intent;
	}
}
