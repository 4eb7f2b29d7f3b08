package belletec.plugins.m.cordova.picture;

import android.net.Uri;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CordovaInterface;

/**
 * Opens a picture given as a plain path, a file:// URI, an android_asset URI or a content:// URI.
 */
public class FileHelper {

	private static final String ASSET_PREFIX = "file:///android_asset/";

	public static String stripFileProtocol(String uriString) {
		if (uriString.startsWith("file://")) {
			uriString = uriString.substring(7);
		}
		return uriString;
	}

	public static InputStream getInputStreamFromUriString(String uriString, CordovaInterface cordova) throws IOException {
		if (uriString.startsWith("content:")) {
			return cordova.getActivity().getContentResolver().openInputStream(Uri.parse(uriString));
		}
		if (uriString.startsWith(ASSET_PREFIX)) {
			return cordova.getActivity().getAssets().open(uriString.substring(ASSET_PREFIX.length()));
		}
		return new FileInputStream(stripFileProtocol(uriString));
	}
}
