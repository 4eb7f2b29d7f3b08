/*
 * Holds a request's inputs in final fields and its outcome in fields that execute fills on the
 * calling thread. HttpTask runs execute in the background and hands the same object back, so the
 * getters are meaningful only after that. Any exception, from a bad URL to a read failure, becomes
 * statusCode 0 with its message.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP exchange run by HttpTask: method, URL, headers and body to send; status code, status
 * message and content once it has run (code 0 and the failure's message when it could not).
 */
public class HttpRequest {

	private final String method;
	private final String url;
	private final Map<String, String> headers;
	private final byte[] body;
	private int statusCode;
	private String statusMessage;
	private byte[] content;

	public HttpRequest(String method, String url, Map<String, String> headers, byte[] body) {
		this.method = method;
		this.url = url;
		this.headers = headers;
		this.body = body;
	}

	public int getStatusCode() {
		return statusCode;
	}

	public String getStatusMessage() {
		return statusMessage;
	}

	public byte[] getContent() {
		return content;
	}

	/** Runs the exchange; blocks, so call it off the main thread. */
	void execute() {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(method);
			if (headers != null) {
				for (Map.Entry<String, String> h : headers.entrySet()) {
					conn.setRequestProperty(h.getKey(), h.getValue());
				}
			}
			if (body != null) {
				conn.setDoOutput(true);
				OutputStream out = conn.getOutputStream();
				out.write(body);
				out.close();
			}
			statusCode = conn.getResponseCode();
			statusMessage = conn.getResponseMessage();
			// Codes of 400 and up are read from the error stream, because getInputStream throws
			// for them. getErrorStream may return null, which leaves content empty.
			InputStream in = statusCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buf = new byte[4096];
				// Copies 4096-byte chunks until end of stream, holding the whole body in memory.
				for (int n; (n = in.read(buf)) != -1;) {
					data.write(buf, 0, n);
				}
				in.close();
			}
			// This line is skipped on failure, so content stays as it was: null for a fresh
			// request.
			content = data.toByteArray();
		} catch (Exception e) {
			statusCode = 0;
			// valueOf turns a null message into the text "null".
			statusMessage = String.valueOf(e.getMessage());
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
