package belletec.plugins;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import java.io.File;

public class Plugins {
	/**
	 * APP Context
	 */
	public static Context context = null;

	/**
	 * Environment
	 */
	public static String environment = "";

	/**
	 * SharedPreferences
	 */
	public static SharedPreferences systemSP = null;

	/**
	 * screen size
	 */
	public static int SCREEN_WIDTH = 0;
	public static int SCREEN_HEIGHT = 0;

	/**
	 * 是否使用默认路径
	 */
	private static boolean usesDefaultPath = true;
	/**
	 * 路径
	 */
	private static String rootPath = null;
	private static String cachePath = null;
	private static String imagePath = null;
	private static String docPath = null;

	/**
	 * initialize
	 * 
	 * @param con
	 */
	public static void initApplication(Context con) {
		context = con;
		// RES is initialized here, so resource lookups work only after this call.
		RES.init(context);
	}

	/**
	 * initialize environment
	 * 
	 * @param env
	 */
	public static void initEnvironment(String env) {
		environment = env;
	}

	/**
	 * initialize SharedPreferences
	 * 
	 * @param sp
	 */
	public static void initSharedPreferences(SharedPreferences sp) {
		systemSP = sp;
	}

	/**
	 * initialize screen according spec
	 * 
	 * @param width
	 * @param height
	 */
	public static void initScreen(int width, int height) {
		SCREEN_WIDTH = width;
		SCREEN_HEIGHT = height;
	}

	/**
	 * initialize path, default: sdcard
	 * 
	 * @param ctx
	 */
	public static void initPath(Context ctx) {
		// Chooses the app's folder on external storage when it is mounted. Otherwise it uses the
		// parent of the internal cache directory.
		usesDefaultPath = true;
		if (isSdcardExist()) {
			rootPath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ "/Android/data/"
					+ ctx.getPackageName()
					+ "/";
		} else {
			rootPath = ctx.getCacheDir().getParentFile().getPath() + "/";
		}
		// Subfolders hang off rootPath, which always ends with "/" in this method.
		cachePath = rootPath + "cache/";
		imagePath = rootPath + "image/";
		docPath = rootPath + "doc/";
	}

	/**
	 * initialize path, custom
	 * 
	 * @param rootPath
	 * @param cachePath
	 * @param imagePath
	 * @param docPath
	 */
	public static void initPath(String rootPath, String cachePath,
			String imagePath, String docPath) {
		// Custom paths are stored exactly as given. No separator is added, and no subfolder is
		// derived from rootPath.
		usesDefaultPath = false;
		Plugins.rootPath = rootPath;
		Plugins.cachePath = cachePath;
		Plugins.imagePath = imagePath;
		Plugins.docPath = docPath;
	}

	/**
	 * check whether uses default path
	 */
	public static boolean isUsesDefaultPath() {
		return usesDefaultPath;
	}

	/**
	 * check if sdcard exists
	 */
	public static boolean isSdcardExist() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * create the directory if missing
	 * 
	 * @param path
	 */
	private static String checkDir(String path) {
		// Runs on every getter call. A path must have been set by initPath first, since new
		// File(null) throws NullPointerException.
		File f = new File(path);
		f.mkdirs();
		return path;
	}

	/**
	 * get root path
	 */
	public static String getRootPath() {
		return checkDir(rootPath);
	}

	/**
	 * get cache path
	 */
	public static String getCachePath() {
		return checkDir(cachePath);
	}

	/**
	 * get image path
	 */
	public static String getImagePath() {
		return checkDir(imagePath);
	}

	/**
	 * get doc path
	 */
	public static String getDocPath() {
		return checkDir(docPath);
	}
}
