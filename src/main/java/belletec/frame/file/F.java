package belletec.frame.file;

import belletec.frame.init.C;

import java.io.File;

/**
 * File helpers of the frame: app folders under the app's files directory, folder creation and
 * recursive delete.
 */
public class F {

	/** The folder sub under the app's files directory, created when missing. */
	public static String getPath(String sub) {
		File dir = new File(C.context.getFilesDir(), sub);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}

	public static void checkFolder(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/** Deletes a file, or a folder with everything in it. */
	public static void deleteFile(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
