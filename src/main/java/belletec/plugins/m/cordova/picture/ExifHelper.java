package belletec.plugins.m.cordova.picture;

import android.media.ExifInterface;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Reads a JPEG's EXIF orientation (in degrees) so a picture can be turned upright.
 */
public class ExifHelper {

	private ExifInterface inFile = null;
	private int orientation = ExifInterface.ORIENTATION_NORMAL;

	public void createInFile(String filePath) throws IOException {
		if (!new File(filePath).isFile()) {
			throw new FileNotFoundException(filePath);
		}
		inFile = new ExifInterface(filePath);
	}

	public void readExifData() throws IOException {
		orientation = inFile.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
	}

	public int getOrientation() {
		if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
			return 90;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
			return 180;
		} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
			return 270;
		}
		return 0;
	}

	public void resetOrientation() {
		orientation = ExifInterface.ORIENTATION_NORMAL;
	}
}
