// Stands in for Apache Cordova's CordovaResourceApi (customised 3.x engine): tells URI kinds apart,
// opens http(s) connections and opens file, asset and content URIs for reading. No plugin remaps URIs.
package org.apache.cordova;

import android.content.ContentResolver;
import android.content.Context;
import android.content.res.AssetManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CordovaResourceApi {

	public static final int URI_TYPE_FILE = 0;
	public static final int URI_TYPE_ASSET = 1;
	public static final int URI_TYPE_CONTENT = 2;
	public static final int URI_TYPE_HTTP = 5;
	public static final int URI_TYPE_HTTPS = 6;
	public static final int URI_TYPE_UNKNOWN = -1;

	private static final String ASSET_PREFIX = "/android_asset/";

	private final AssetManager assetManager;
	private final ContentResolver contentResolver;

	public CordovaResourceApi(Context context) {
		this.assetManager = context.getAssets();
		this.contentResolver = context.getContentResolver();
	}

	public Uri remapUri(Uri uri) {
		return uri;
	}

	public static int getUriType(Uri uri) {
		String scheme = uri.getScheme();
		// A URI with no scheme counts as a file path here, unlike Cordova, which throws
		// IllegalArgumentException for relative URIs.
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			String path = uri.getPath();
			return path != null && path.startsWith(ASSET_PREFIX) ? URI_TYPE_ASSET : URI_TYPE_FILE;
		}
		if ("content".equalsIgnoreCase(scheme)) {
			return URI_TYPE_CONTENT;
		}
		if ("http".equalsIgnoreCase(scheme)) {
			return URI_TYPE_HTTP;
		}
		if ("https".equalsIgnoreCase(scheme)) {
			return URI_TYPE_HTTPS;
		}
		// data: and android.resource: URIs come out unknown here, so openForRead refuses them,
		// while Cordova gives them their own types and reads both.
		return URI_TYPE_UNKNOWN;
	}

	public HttpURLConnection createHttpConnection(Uri uri) throws IOException {
		return (HttpURLConnection) new URL(uri.toString()).openConnection();
	}

	public OpenForReadResult openForRead(Uri uri) throws IOException {
		switch (getUriType(uri)) {
		case URI_TYPE_FILE:
			File file = new File(uri.getPath());
			return new OpenForReadResult(uri, new FileInputStream(file), file.length());
		case URI_TYPE_ASSET:
			return new OpenForReadResult(uri, assetManager.open(uri.getPath().substring(ASSET_PREFIX.length())), -1);
		case URI_TYPE_CONTENT:
			InputStream in = contentResolver.openInputStream(uri);
			if (in == null) {
				throw new IOException("Unable to open " + uri);
			}
			return new OpenForReadResult(uri, in, -1);
		case URI_TYPE_HTTP:
		case URI_TYPE_HTTPS:
			HttpURLConnection conn = createHttpConnection(uri);
			return new OpenForReadResult(uri, conn.getInputStream(), conn.getContentLength());
		default:
			throw new IOException("URI not supported by openForRead: " + uri);
		}
	}

	public static final class OpenForReadResult {
		public final Uri uri;
		public final InputStream inputStream;
		public final long length;

		public OpenForReadResult(Uri uri, InputStream inputStream, long length) {
			this.uri = uri;
			this.inputStream = inputStream;
			this.length = length;
		}
	}
}
