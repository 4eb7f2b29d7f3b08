// Stand-in for JPush's notification style (cn.jpush.android.api.BasicPushNotificationBuilder): kept as data.
package cn.jpush.android.api;

import android.content.Context;

public class BasicPushNotificationBuilder {

    public int statusBarDrawable;
    public int notificationFlags;
    public int notificationDefaults;

    protected Context context;

    public BasicPushNotificationBuilder(Context context) {
        this.context = context;
    }
}
