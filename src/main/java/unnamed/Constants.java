/*
 * Holds the catalog key, read once from AppUtils.appConfig when the class is initialised.
 */
package unnamed;

import com.cydavia.ease.appcatalog.utils.AppUtils;

public class Constants {
	public static final String catalogKey = AppUtils.appConfig.get("dbmamcx");
}
