// Stand-in for JPush's custom-layout notification style (cn.jpush.android.api.CustomPushNotificationBuilder).
package cn.jpush.android.api;

import android.content.Context;

public class CustomPushNotificationBuilder extends BasicPushNotificationBuilder {

    public int layoutIconDrawable;

    public int layout;
    public int iconId;
    public int titleId;
    public int textId;

    /**
     * Ids are only stored; JPush builds its notifications from this layout, but this stub never
     * does.
     */
    public CustomPushNotificationBuilder(Context context, int layout, int iconId, int titleId, int textId) {
        super(context);
        this.layout = layout;
        this.iconId = iconId;
        this.titleId = titleId;
        this.textId = textId;
    }
}
