/*
 * Static wrapper around JPushInterface for setup, stopping and resuming push, notification styles
 * and tags. setTag does not call the SDK directly: it posts the tag set to mHandler, and mHandler
 * calls setAliasAndTags with Plugins.context. The result then comes back to mTagsCallback, which
 * only logs it. So Plugins.context must be set before tags are applied.
 */
package belletec.libraries.jpush;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import belletec.libraries.D;
import belletec.libraries.R;
import belletec.plugins.Plugins;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.CustomPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

public class JPush {

	private static final String TAG = "JPush";
	
	/**
	 * The what code that mHandler recognizes for tag updates.
	 */
	private static final int MSG_SET_TAGS = 1001;

	public static void initJpush(Context context, Boolean debugMode) {
		D.d(TAG, "initJpush--------ok");

	    // When debugMode is true, the SDK writes debug logs.
	    JPushInterface.setDebugMode(debugMode); 	// 设置开启日志,发布时请关闭日志
	    JPushInterface.init(context);     			// 初始化 JPush
	}
	
	public static void stopPush(Context context) {
		JPushInterface.stopPush(context);
	}
	
	public static void resumePush(Context context) {
		JPushInterface.resumePush(context);
	}

	public static boolean isPushStopped(Context context){
		return JPushInterface.isPushStopped(context);
	}

	/**
	 * 上传推送通知栏打开用户行为统计
	 *
	 */
	public static void reportNotificationOpened(Context context, String msgId){
		JPushInterface.reportNotificationOpened(context, msgId);
	}
	
	/**
	 * 设置基础样式
	 *
	 */
	public static void setStyleBasic(Context context, int smallIcon){  
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);  
		builder.statusBarDrawable = smallIcon;
		builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;  
		builder.notificationDefaults = Notification.DEFAULT_SOUND;
		// Registers the builder under id 1; a pushed notification that names builder id 1 is drawn
		// with this style.
		JPushInterface.setPushNotificationBuilder(1, builder);  
	}
	
	/*
	 * 添加自定义样式
	 */
	public static void setStyleCustom(Context context){  
		CustomPushNotificationBuilder builder = new CustomPushNotificationBuilder(context,  
				R.layout.customer_notitfication_layout,  
				R.id.icon,  
				R.id.title,  
				R.id.text);  


		builder.statusBarDrawable = R.drawable.ic_launcher; 
		builder.layoutIconDrawable = R.drawable.ic_launcher; 
		// Registers the custom-layout builder under id 2, separate from the basic style's id 1.
		JPushInterface.setPushNotificationBuilder(2, builder);   
	}
	
	/**
	 * 获取regId
	 *
	 */
	public static String getRegistrationID(Context context){
		return JPushInterface.getRegistrationID(context);
	}
	
	/**
	 * 设置标签
	 *
	 */
	public static void setTag(String tags) {
		if (!TextUtils.isEmpty(tags)) {
			// The tags are split on commas without trimming: "a, b" gives "a" and " b". The
			// LinkedHashSet drops duplicates and keeps the first order, so "a,b,a" becomes [a, b].
			String[] tagArray = tags.split(",");
            Set<String> tagSet = new LinkedHashSet<String>();
            for (String tag : tagArray) {
                tagSet.add(tag);
            }
            // Sent through the Handler, so the SDK call runs on the Handler's looper thread rather
            // than the caller's.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
		}
	}
	
    /**
     * Only logs the outcome. Code 0 is success and 6002 is a timeout; any other code is logged as
     * an error, and nothing retries here.
     */
    private static final TagAliasCallback mTagsCallback = new TagAliasCallback() {
        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
            switch (code) {
            case 0:
                D.i(TAG, "Set tag and alias success");
                break;
            case 6002:
                D.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                break;
            default:
                D.e(TAG, "Failed with errorCode = " + code);
            }
        }
    };
	    
    /**
     * Created with no Looper argument, so it binds to the looper of the thread that first loads
     * JPush.
     */
    private static final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case MSG_SET_TAGS:
				D.d(TAG, "Set alias in handler.");
				// Passes null as the alias, so only the tag set is supplied in this call.
				JPushInterface.setAliasAndTags(Plugins.context, null, (Set<String>) msg.obj, mTagsCallback);
				break;
			default:
				D.i(TAG, "Unhandled msg - " + msg.what);
			}
		}
	};
}
