/*
 * Checks three SDK request behaviours under Robolectric. The first is how the device id is chosen
 * when Wi-Fi only reports the platform's placeholder MAC. The second is that a request run with a
 * callback reports one failure when the connection cannot be made. The third is that a read
 * stopped from another thread returns what it had read so far.
 */
package com.cydavia.sdk.core.ws;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.cydavia.sdk.core.ConnectionManager;
import com.cydavia.sdk.core.RequestCallback;
import com.cydavia.sdk.core.utils.SdkUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SDK requests: the device id each request carries, asynchronous failures, a cancelled read. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

	/** The platform gives apps one placeholder MAC; the device is then told apart by its ANDROID_ID. */
	@Test
	public void udidFallsBackToTheAndroidIdForThePlaceholderMac() {
		Application app = RuntimeEnvironment.getApplication();
		// The ANDROID_ID is set first so the id chosen below can be compared with it.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "8af3c2d1e4b5a697");
		WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
		assertEquals("02:00:00:00:00:00", wifi.getConnectionInfo().getMacAddress());
		// Constructed only for its effect before getUdid is read.
		new ConnectionManager(app);
		assertEquals("8af3c2d1e4b5a697", SdkUtils.getUdid());
	}

	/** A request run with a callback tells it a failure once. */
	@Test
	public void runTellsTheCallbackAFailureOnce() {
		List<String> told = new ArrayList<String>();
		BaseRequest<Object> request = new BaseRequest<Object>();
		// Port 1 on the loopback address normally has no listener, so the connection fails.
		HttpDataReader reader = new HttpDataReader("http://127.0.0.1:1/");
		reader.setRequestMethod(RequestMethod.GET);
		request.setReader(reader);
		request.callback = new RequestCallback<Object>() {
			public void onSuccess(Object result) {
				told.add("success");
			}

			public void onFailure(Throwable error) {
				told.add("failure");
			}
		};
		request.run();
		// Exactly one entry: a failure reported twice, or a success, would change the list.
		assertEquals("[failure]", told.toString());
	}

	/** A read cancelled from another thread gives the bytes read so far, with no status. */
	@Test
	public void cancelledReadGivesItsPartialData() throws Exception {
		RemoteReader reader = new RemoteReader();
		URL url = new URL(null, "http://127.0.0.1/slow", new URLStreamHandler() {
			protected URLConnection openConnection(URL u) {
				return new HttpURLConnection(u) {
					public InputStream getInputStream() {
						return new ByteArrayInputStream("partial data".getBytes()) {
							// Serves one byte per read, so pos is exactly 7 right after the seven
							// bytes of partial have been read.
							public synchronized int read(byte[] b, int off, int len) {
								if (pos == 7) {
									// Disconnecting on another thread and joining it makes the
									// cancel complete before the next byte is served.
									Thread cancel = new Thread(reader::disconnect);
									cancel.start();
									try {
										cancel.join();
									} catch (InterruptedException e) {
										throw new IllegalStateException(e);
									}
								}
								return super.read(b, off, Math.min(len, 1));
							}
						};
					}

					public int getResponseCode() {
						return 200;
					}

					public void connect() {
					}

					public void disconnect() {
					}

					public boolean usingProxy() {
						return false;
					}
				};
			}
		});
		assertEquals("partial", reader.readFromUrl(url).toString());
		// The cancelled read reports -1 as its status, although the connection would answer 200.
		assertEquals(-1, reader.getStatusCode());
	}
}
