/*
 * A thin static facade over the Getui PushManager singleton. Every push call forwards the caller's
 * Context and arguments unchanged and returns the SDK's result as is, so this class keeps no state
 * of its own. It also has getters and setters for the names of the Tag objects passed to setTag,
 * and a connectivity check that does not depend on the SDK.
 */
package belletec.libraries.getui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;

public class GeTui {

	/**
	 * Gives access to the shared PushManager for SDK calls that this class does not wrap.
	 */
	public static PushManager getInstance() {
		return PushManager.getInstance();
	}

	public static void initialize(Context context) {
		PushManager.getInstance().initialize(context);			
	}
	
	public static String getVersion(Context context) {
		return PushManager.getInstance().getVersion(context);	
	}
	
	/**
	 * The int returned is the SDK's own status code, passed back unchanged.
	 */
	public static int setTag(Context context, Tag[] tags) {
		return PushManager.getInstance().setTag(context, tags);
	}
	
	public static String getClientId(Context context) {
		return PushManager.getInstance().getClientid(context);
	}
	
	public static boolean setSilentTime(Context context, int beginHour, int duration) {
		return PushManager.getInstance().setSilentTime(context, beginHour, duration);
	}
	
	public static void stopService(Context context) {
		PushManager.getInstance().stopService(context);		
	}
	
	public static boolean isPushTurnedOn(Context context) {
		return PushManager.getInstance().isPushTurnedOn(context);
	}
	
	public static void turnOnPush(Context context) {
		PushManager.getInstance().turnOnPush(context);	
	}

	public static void turnOffPush(Context context) {
		PushManager.getInstance().turnOffPush(context);
	}
	
    public static boolean sendFeedbackMessage(Context context,String taskId,String messageId,int actionId){
    	return PushManager.getInstance().sendFeedbackMessage(context, taskId, messageId, actionId);
    }
    
    /**
     * With setName, lets callers fill in the Tag objects for setTag without calling the Tag API
     * directly.
     */
    public static String getName(Tag tag) {
    	return tag.getName();
    }
    
    public static void setName(Tag tag, String name) {
    	tag.setName(name);
    }

    /**
     * 请参考此方法来绑定别名
     *   
     * @param context
     * @param uid 用户帐号
     */
    public static boolean bindAlias(Context context,String uid) {
    	// The uid becomes the device's alias; the boolean is the SDK's answer, not a check made
    	// here.
    	return PushManager.getInstance().bindAlias(context, uid);
    }
    
    /**
     * isSelf is forwarded untouched; this class gives it no meaning of its own.
     */
    public static boolean unBindAlias(Context context,String uid, boolean isSelf){
    	return PushManager.getInstance().unBindAlias(context, uid, isSelf);
    }
	
	/**
	 * Reports whether the active network is available; it does not test whether it is connected.
	 */
	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when there is no active network, which falls through to
		// false.
		if (networkInfo != null)
			return networkInfo.isAvailable();
	
		return false;
	}
}
