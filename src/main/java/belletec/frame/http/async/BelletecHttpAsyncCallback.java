package belletec.frame.http.async;

import java.io.File;

/**
 * Hooks of a BelletecHttpTask, called on the UI thread: before, after (then onCallback) or on
 * cancel. onCallback gets code (200 = success), message (null on success), body text and, for a
 * download, the written file.
 */
public interface BelletecHttpAsyncCallback {

	void onPreHttp();

	void onPostHttp();

	void onCancelHttp();

	void onCallback(int code, String message, String content, File file);
}
