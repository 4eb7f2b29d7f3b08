package belletec.plugins.m.cordova.picture;

import java.io.File;

import belletec.plugins.Plugins;

/**
 * Where a picture's thumbnail lives: the picture's full path mirrored under the plugins' "thumbs"
 * folder, so thumbnails never show up in a picture folder's listing.
 */
public class PictureThumbUtil {

	public static String getThumbsPath(String path) throws Exception {
		return Plugins.getRootPath() + "thumbs" + new File(path).getAbsolutePath();
	}

	public static File getThumbsFile(File file) throws Exception {
		File thumb = new File(getThumbsPath(file.getPath()));
		thumb.getParentFile().mkdirs();
		return thumb;
	}
}
