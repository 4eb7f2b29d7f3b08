package belletec.plugins.m.cordova.picture;

import java.io.File;

import belletec.plugins.Plugins;

/**
 * Maps the page's relative picture paths to files under the plugins' image folder and back.
 */
public class PictureFileHelper {

	private String dir = "";
	private File file = null;

	public void clear() {
		dir = "";
		file = null;
	}

	/**
	 * The output file: dir (relative, "" or ending "/") and name under the root; its folder is made.
	 */
	public void initPath(String dir, String name) {
		this.dir = dir == null ? "" : dir;
		file = new File(getCompleteDir(), name);
		file.getParentFile().mkdirs();
	}

	public void initFile(File file) {
		this.file = file;
	}

	public String getRoot() {
		return Plugins.getImagePath();
	}

	public String getCompletePath(String relative) {
		return getRoot() + relative;
	}

	public String getCompleteDir() {
		String path = getCompletePath(dir);
		new File(path).mkdirs();
		return path;
	}

	public File getFile() {
		return file;
	}

	/**
	 * The file's path under the root, as the page passes it back; a file elsewhere keeps its full path.
	 */
	public String getRelativePath() {
		String path = file.getAbsolutePath();
		String root = new File(getRoot()).getAbsolutePath() + File.separator;
		return path.startsWith(root) ? path.substring(root.length()) : path;
	}

	public String getName() {
		return file.getName();
	}

	public long getFileSize() {
		return file.length();
	}
}
