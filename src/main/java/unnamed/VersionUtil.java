/*
 * Compares the device's running API level with a requested one.
 */
package unnamed;

import android.os.Build;

public class VersionUtil {
	
	/**
	 * 检查手机SDK版本是否大于等于指定版本
	 */
	public static boolean isApiLevelAtLeast(int requestVersion){
		return Build.VERSION.SDK_INT >= requestVersion;
	}

}
