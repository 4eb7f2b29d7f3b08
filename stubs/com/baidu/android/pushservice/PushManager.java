// Stand-in for Baidu push's client API (com.baidu.android.pushservice.PushManager), written from the project's
// calls: the channel and user ids are made and kept on this device, the stop/resume state is kept, and events
// reach the app's PushMessageReceiver subclasses as broadcasts.
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.UUID;

public class PushManager {

    static final String ACTION_RECEIVE = "com.baidu.android.pushservice.action.RECEIVE";
    static final String ACTION_MESSAGE = "com.baidu.android.pushservice.action.MESSAGE";
    static final String ACTION_NOTIFICATION_ARRIVED = "com.baidu.android.pushservice.action.notification.ARRIVED";
    static final String ACTION_NOTIFICATION_CLICK = "com.baidu.android.pushservice.action.notification.CLICK";

    /** Error code of a bind without an api key. */
    static final int ERROR_NO_API_KEY = 30602;

    private static final String PREFS = "baidu_push_standin";

    /** Starts push for this app (loginType 0 = api key) and reports the bind to the app's receivers. */
    public static void startWork(Context context, int loginType, String apiKey) {
        SharedPreferences sp = prefs(context);
        String userId = sp.getString("userId", null);
        String channelId = sp.getString("channelId", null);
        if (userId == null) {
            userId = String.valueOf(Math.abs(UUID.randomUUID().getMostSignificantBits()));
            channelId = String.valueOf(Math.abs(UUID.randomUUID().getLeastSignificantBits()));
            sp.edit().putString("userId", userId).putString("channelId", channelId).commit();
        }
        sp.edit().putBoolean("stopped", false).commit();

        Intent intent = appIntent(context, ACTION_RECEIVE);
        intent.putExtra("method", "bind");
        if (TextUtils.isEmpty(apiKey)) {
            intent.putExtra("errorCode", ERROR_NO_API_KEY);
        } else {
            intent.putExtra("errorCode", 0);
            intent.putExtra("appid", apiKey);
            intent.putExtra("userId", userId);
            intent.putExtra("channelId", channelId);
        }
        intent.putExtra("requestId", UUID.randomUUID().toString());
        context.sendBroadcast(intent);
    }

    /**
     * Only records the stopped flag and sends no broadcast, unlike Baidu push, whose receivers get
     * an onStopWork callback.
     */
    public static void stopWork(Context context) {
        prefs(context).edit().putBoolean("stopped", true).commit();
    }

    public static void resumeWork(Context context) {
        prefs(context).edit().putBoolean("stopped", false).commit();
    }

    /** Hands a message that arrived for this device to the app's receivers; nothing before startWork or while stopped. */
    public static boolean receiveMessage(Context context, String message, String customContent) {
        if (!prefs(context).contains("userId") || prefs(context).getBoolean("stopped", false)) {
            return false;
        }
        Intent intent = appIntent(context, ACTION_MESSAGE);
        intent.putExtra("message", message);
        intent.putExtra("customContent", customContent);
        context.sendBroadcast(intent);
        return true;
    }

    /** Hands a notification to the app's receivers: arrived, or clicked by the user. */
    public static boolean receiveNotification(Context context, String title, String description, String customContent, boolean clicked) {
        if (!prefs(context).contains("userId") || (!clicked && prefs(context).getBoolean("stopped", false))) {
            return false;
        }
        Intent intent = appIntent(context, clicked ? ACTION_NOTIFICATION_CLICK : ACTION_NOTIFICATION_ARRIVED);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("customContent", customContent);
        context.sendBroadcast(intent);
        return true;
    }

    private static Intent appIntent(Context context, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
