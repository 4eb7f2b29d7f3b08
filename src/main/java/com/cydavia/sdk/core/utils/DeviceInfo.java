package com.cydavia.sdk.core.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class DeviceInfo implements Serializable {

  private static final String TAG = "DevInfo";

  private Context context;

  public DeviceInfo(Context context) {
    this.context = context;
  }

  /**
   * Prefers the Wi-Fi MAC and falls back to ANDROID_ID when the MAC is null, empty or the fixed
   * placeholder Android 6 and later return to apps. The result can still be null if both are
   * missing.
   */
  public final String getDeviceID() {
    WifiManager wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    String deviceId = wifiManager.getConnectionInfo().getMacAddress();
    if (SdkUtils.isEmpty(deviceId) || "02:00:00:00:00:00".equals(deviceId)) {
      deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      SdkUtils.logDebug(TAG, "ANDROID ID=" + deviceId);
    }
    else {
      SdkUtils.logDebug(TAG, "MAC ADDR=" + deviceId);
    }

    return deviceId;
  }

  /**
   * Returns available memory (RAM).
   */
  public final long getAvailMem() {
    ActivityManager activityManager = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
    ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    activityManager.getMemoryInfo(mi);
    // Value in bytes, as reported by ActivityManager.MemoryInfo.
    return mi.availMem;
  }

  public final Map<String, String> getScreenMetrics() {
    WindowManager wm = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
    DisplayMetrics metrics = new DisplayMetrics();
    wm.getDefaultDisplay().getMetrics(metrics);
    Map<String, String> m = new HashMap<String, String>();
    m.put("screen_width_px", "" + metrics.widthPixels);
    m.put("screen_height_px", "" + metrics.heightPixels);

    String density = "";
    // Only these three buckets are named. Any other densityDpi leaves "density" as "".
    switch (metrics.densityDpi) {
      case DisplayMetrics.DENSITY_HIGH:
        density = "high";
        break;
      case DisplayMetrics.DENSITY_MEDIUM:
        density = "medium";
        break;
      case DisplayMetrics.DENSITY_LOW:
        density = "low";
        break;
    }
    m.put("density", density);

    return m;
  }

  public final String getUniqueDeviceID() {
    TelephonyManager telephonyManager = ((TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE));
    // May return null, for example on devices without telephony. The caller stores the result as
    // "cell_id".
    return telephonyManager.getDeviceId();
  }

}
