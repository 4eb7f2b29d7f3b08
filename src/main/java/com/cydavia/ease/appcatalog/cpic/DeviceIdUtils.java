/*
 * Builds a device identifier: the telephony device id when a TelephonyManager exists and returns a
 * non-empty value, otherwise the secure ANDROID_ID setting, trimmed. The result is never null. An
 * empty string comes back when there is no telephony service or when neither source yields a
 * value.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.cydavia.ease.appcatalog.utils.CpicLog;

public class DeviceIdUtils {

    public static int pendingCount = 0;
    public static int failureCount = 0;

    private static final String className = DeviceIdUtils.class.getSimpleName();

    /**
     * 设备标识
     * @return
     */
    public static String getDeviceId(Context context) {
        String deviceId = "";
        CpicLog.logError("Build.MODEL--Build.MODEL====================" + Build.MODEL);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            deviceId = tm.getDeviceId();
            if (AppLaunchHelper.isEmpty(deviceId)) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId == null ? "" : deviceId.trim();
    }

}
