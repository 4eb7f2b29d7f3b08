package belletec.plugins;

import android.content.Context;

/**
 * Looks up resource ids by name, for code that cannot reference R fields directly.
 */
public class RES {

	/**
	 * Application Context
	 */
	private static Context context = null;

	/**
	 * Application package name
	 */
	private static String packageName = null;

	/**
	 * initialize
	 * 
	 * @param c
	 */
	public static void init(Context c) {
		// Keeps the application context rather than the passed one, so a short-lived context is
		// not held statically.
		context = c.getApplicationContext();
		packageName = c.getApplicationContext().getPackageName();
	}

	/**
	 * get LAYOUT
	 * 
	 * @param name
	 */
	public static int layout(String name) {
		return getIdentifier(name, "layout");
	}

	/**
	 * get ID
	 * 
	 * @param name
	 */
	public static int id(String name) {
		return getIdentifier(name, "id");
	}

	/**
	 * get STRING
	 * 
	 * @param name
	 */
	public static int string(String name) {
		return getIdentifier(name, "string");
	}

	/**
	 * get DRAWABLE
	 * 
	 * @param name
	 */
	public static int drawable(String name) {
		return getIdentifier(name, "drawable");
	}

	/**
	 * get ANIM
	 * 
	 * @param name
	 */
	public static int anim(String name) {
		return getIdentifier(name, "anim");
	}

	/**
	 * get COLOR
	 * 
	 * @param name
	 */
	public static int color(String name) {
		return getIdentifier(name, "color");
	}

	/**
	 * get RAW
	 * 
	 * @param name
	 */
	public static int raw(String name) {
		return getIdentifier(name, "raw");
	}

	/**
	 * get identifier
	 * 
	 * @param name
	 * @param defType
	 */
	public static int getIdentifier(String name, String defType) {
		// Returns 0 when no resource of that name and type exists. Fails if init has not been
		// called.
		return context.getResources().getIdentifier(name, defType, packageName);
	}
}
