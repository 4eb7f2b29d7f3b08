package belletec.libraries;

import android.content.Context;

/**
 * The library's globals: the app context and the class name of the first activity (opened when a
 * notification is tapped); the Application sets them.
 */
public class Lib {

	public static Context context = null;

	public static String firstActivityName = null;
}
