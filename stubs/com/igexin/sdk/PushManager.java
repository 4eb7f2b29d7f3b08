// Stand-in for GeTui's client API (com.igexin.sdk.PushManager), written from the project's calls: the client id
// is made and kept on this device, push on/off, tags, alias and silent time are kept, and events reach the
// app's receivers as GeTui 2.x broadcasts (action "com.igexin.sdk.action.<package>", bundle int "action":
// 10002 with "clientid", 10001 with byte[] "payload").
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

    static final int ACTION_PAYLOAD = 10001;
    static final int ACTION_CLIENTID = 10002;

    private static final String PREFS = "getui_standin";
    private static final String VERSION = "2.0.0-standin";

    private static PushManager instance;

    public static synchronized PushManager getInstance() {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    /** Starts push: makes the client id once, keeps it, and hands it to the app's receivers. */
    public void initialize(Context context) {
        SharedPreferences sp = prefs(context);
        String clientId = sp.getString("clientId", null);
        if (clientId == null) {
            clientId = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("clientId", clientId).putBoolean("turnedOn", true).commit();
        }
        Intent intent = appIntent(context, ACTION_CLIENTID);
        intent.putExtra("clientid", clientId);
        context.sendBroadcast(intent);
    }

    public String getVersion(Context context) {
        // A fixed string here; GeTui's SDK reports its real version.
        return VERSION;
    }

    public String getClientid(Context context) {
        return prefs(context).getString("clientId", null);
    }

    /** Keeps the tags; 0 = success. */
    public int setTag(Context context, Tag[] tags) {
        Set<String> names = new HashSet<String>();
        for (Tag tag : tags) {
            names.add(tag.getName());
        }
        prefs(context).edit().putStringSet("tags", names).commit();
        // Always 0 here; GeTui's SDK returns error codes when it refuses the tags, for example too
        // many or too frequent.
        return 0;
    }

    public boolean setSilentTime(Context context, int beginHour, int duration) {
        if (beginHour < 0 || beginHour > 23 || duration < 0 || duration > 23) {
            return false;
        }
        prefs(context).edit().putInt("silentBegin", beginHour).putInt("silentDuration", duration).commit();
        return true;
    }

    public void stopService(Context context) {
        turnOffPush(context);
    }

    public boolean isPushTurnedOn(Context context) {
        return prefs(context).getBoolean("turnedOn", false);
    }

    public void turnOnPush(Context context) {
        prefs(context).edit().putBoolean("turnedOn", true).commit();
    }

    public void turnOffPush(Context context) {
        prefs(context).edit().putBoolean("turnedOn", false).commit();
    }

    /** Records the feedback for a delivered message. */
    public boolean sendFeedbackMessage(Context context, String taskId, String messageId, int actionId) {
        if (taskId == null || messageId == null) {
            return false;
        }
        // Only kept in preferences; GeTui's SDK sends the feedback to its server.
        prefs(context).edit().putString("feedback." + taskId + "." + messageId, String.valueOf(actionId)).commit();
        return true;
    }

    public boolean bindAlias(Context context, String alias) {
        if (getClientid(context) == null || alias == null) {
            return false;
        }
        prefs(context).edit().putString("alias", alias).commit();
        return true;
    }

    public boolean unBindAlias(Context context, String alias, boolean isSelf) {
        if (alias == null || !alias.equals(prefs(context).getString("alias", null))) {
            return false;
        }
        prefs(context).edit().remove("alias").commit();
        return true;
    }

    /** Hands a message payload that arrived for this device to the app's receivers; nothing while push is off. */
    public boolean receivePayload(Context context, byte[] payload) {
        if (getClientid(context) == null || !isPushTurnedOn(context)) {
            return false;
        }
        Intent intent = appIntent(context, ACTION_PAYLOAD);
        intent.putExtra("payload", payload);
        context.sendBroadcast(intent);
        return true;
    }

    private static Intent appIntent(Context context, int action) {
        Intent intent = new Intent("com.igexin.sdk.action." + context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("action", action);
        return intent;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
