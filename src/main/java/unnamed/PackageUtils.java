/*
 * Looks up other packages through the PackageManager, treating a null or empty id the same way as
 * a package that is not installed.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import com.cydavia.sdk.core.utils.SdkUtils;

public final class PackageUtils {

    /**
     * Returns false without querying when packageId is empty; a NameNotFoundException also yields
     * false.
     */
    public static boolean isPackageInstalled(Context context, String packageId) {
        boolean installed = false;
        if (!SdkUtils.isEmpty(packageId)) {
            PackageManager pm = context.getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageId, PackageManager.GET_META_DATA);
                if (info != null) {
                    installed = true;
                }
            } catch (NameNotFoundException e) {
                // The package is not installed.
            }
        }
        return installed;
    }
    
    /**
     * Returns null both for an empty id and for a package that is not installed, so callers must
     * check for null before reading version fields.
     */
    public static PackageInfo getPackageInfo(Context context, String packageId) {
    	PackageInfo pkgInfo = null ;
        if (!SdkUtils.isEmpty(packageId)) {
            PackageManager pm = context.getPackageManager();
            try {
            	pkgInfo = pm.getPackageInfo(packageId, PackageManager.GET_META_DATA);
            } catch (NameNotFoundException e) {
                // The package is not installed.
            }
        }
        return pkgInfo;
    }    
}
