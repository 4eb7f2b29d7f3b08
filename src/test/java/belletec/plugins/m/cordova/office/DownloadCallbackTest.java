/*
 * Robolectric tests that open a Cordova page against the local stub server and attach an MOffice
 * plugin. They enqueue real OkHttp calls with a DownloadCallback. Each check waits through
 * Screens.await for the native-to-page answer the bridge sends. It then inspects the written file,
 * the progress dialog and the latest toast.
 */
package belletec.plugins.m.cordova.office;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.cydavia.ease.appcatalog.Screens;
import com.cydavia.ease.appcatalog.webview.MAMCordovaActivity;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import java.io.File;
import java.nio.file.Files;

import org.apache.cordova.CallbackContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The office plugin's OkHttp download callback, handed a download the page waits for. */
@RunWith(RobolectricTestRunner.class)
public class DownloadCallbackTest {

	private MAMCordovaActivity page;
	private MOffice office;

	@Before
	public void openPageWithOffice() {
		// The stub server must be up before the page loads its URL and before any download is
		// requested.
		Screens.server();
		page = (MAMCordovaActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(),
				MAMCordovaActivity.class).putExtra("url", "http://127.0.0.1:18080/web/notice/index.html"));
		office = new MOffice();
		office.initialize(page, page.appView);
	}

	/** Starts a download as downloadFile does: the call's context stored, the dialog shown, the request queued. */
	private void download(String callbackId, String url, String path) {
		// Each call gets its own callback id so its answer can be picked out among everything the
		// bridge has sent.
		office.mCallbackContext = new CallbackContext(callbackId, page.appView);
		// Shown first so the test can check that the callback dismisses it.
		office.progressDialog.show();
		Request request = new Request.Builder().url(url).build();
		new OkHttpClient().newCall(request).enqueue(new DownloadCallback(office, path));
	}

	@Test
	public void downloadIsWrittenToThePathAndAnsweredToThePage() throws Exception {
		File file = new File(page.getFilesDir(), "notice.html");
		download("MOffice1", "http://127.0.0.1:18080/web/notice/index.html", file.getPath());

		// Status 1 is Cordova's OK result, the file path is quoted as JSON, and the final false
		// means the callback is not kept.
		String answer = "cordova.callbackFromNative(\"MOffice1\",true,1,[" + JSONObject.quote(file.getPath()) + "],false);";
		assertTrue(Screens.await(() -> page.appView.getBridge().sent.contains(answer)));
		// Compares byte for byte with the file the stub server serves for that URL.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/web/notice/index.html").toPath()), Files.readAllBytes(file.toPath()));
		assertFalse(office.progressDialog.isShowing());
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void failedDownloadsAreAnsweredAsErrors() throws Exception {
		File missing = new File(page.getFilesDir(), "none.doc");
		File unwritable = new File(page.getFilesDir(), "none/notice.html");
		// Three failures: a 404 answered with its status line, a refused connection on port 1
		// answered with the callback's fixed text, and a path whose folder does not exist answered
		// with the file error.
		String[][] downloads = { // url, file, answer
				{ "http://127.0.0.1:18080/web/none.doc", missing.getPath(), "404 Not Found" },
				{ "http://127.0.0.1:1/none.doc", missing.getPath(), "connet fail!" },
				{ "http://127.0.0.1:18080/web/notice/index.html", unwritable.getPath(),
						unwritable.getPath() + " (No such file or directory)" } };
		for (int i = 0; i < downloads.length; i++) {
			download("MOfficeFail" + i, downloads[i][0], downloads[i][1]);

			// Status 9 is Cordova's ERROR result.
			String answer = "cordova.callbackFromNative(\"MOfficeFail" + i + "\",false,9,[" + JSONObject.quote(downloads[i][2]) + "],false);";
			// Waits for both conditions, so a case passes only once the callback has answered and
			// dismissed the dialog.
			assertTrue(answer, Screens.await(() -> page.appView.getBridge().sent.contains(answer) && !office.progressDialog.isShowing()));
			// No failure may leave a file behind at the missing path.
			assertFalse(missing.exists());
		}
		// No failure shows a toast. Each test starts fresh, so no success toast is present either.
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
