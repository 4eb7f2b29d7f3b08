package belletec.frame.http.async;

import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asynchronous HTTP request: create(mode).url(..), optionally download(path) to write the body to a
 * file, setCallback(..), execute(). Results reach the BelletecHttpAsyncCallback on the UI thread.
 */
public class BelletecHttpTask extends AsyncTask<Void, Long, Void> {

	/** Download progress: bytes written so far and the total (-1 when unknown). */
	public interface ProgressListener {
		void onProgress(long done, long total);
	}

	private final BelletecHttpAsyncMode mode;
	private String url;
	private String downloadPath;
	private ProgressListener progress;
	private BelletecHttpAsyncCallback callback;

	private int code = -1;
	private String message;
	private String content;
	private File file;

	private BelletecHttpTask(BelletecHttpAsyncMode mode) {
		this.mode = mode;
	}

	public static BelletecHttpTask create(BelletecHttpAsyncMode mode) {
		return new BelletecHttpTask(mode);
	}

	public BelletecHttpTask url(String url) {
		this.url = url;
		return this;
	}

	public BelletecHttpTask download(String path) {
		this.downloadPath = path;
		return this;
	}

	public BelletecHttpTask responseProgress(ProgressListener listener) {
		this.progress = listener;
		return this;
	}

	public void setCallback(BelletecHttpAsyncCallback callback) {
		this.callback = callback;
	}

	public void execute() {
		super.execute();
	}

	@Override
	protected void onPreExecute() {
		if (callback != null) {
			callback.onPreHttp();
		}
	}

	@Override
	protected Void doInBackground(Void... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestMethod(mode.name());
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			code = conn.getResponseCode();
			if (code != 200) {
				message = conn.getResponseMessage();
				return null;
			}
			InputStream in = conn.getInputStream();
			long total = conn.getContentLength();
			OutputStream out;
			if (downloadPath != null) {
				file = new File(downloadPath);
				if (file.getParentFile() != null) {
					file.getParentFile().mkdirs();
				}
				out = new FileOutputStream(file);
			} else {
				out = new ByteArrayOutputStream();
			}
			byte[] buf = new byte[8192];
			long done = 0;
			int n;
			while ((n = in.read(buf)) != -1 && !isCancelled()) {
				out.write(buf, 0, n);
				done += n;
				publishProgress(done, total);
			}
			in.close();
			out.close();
			if (downloadPath == null) {
				content = ((ByteArrayOutputStream) out).toString("UTF-8");
			}
		} catch (Exception e) {
			code = -1;
			message = e.getMessage();
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Long... values) {
		if (progress != null) {
			progress.onProgress(values[0], values[1]);
		}
	}

	@Override
	protected void onPostExecute(Void result) {
		if (callback != null) {
			callback.onPostHttp();
			callback.onCallback(code, message, content, file);
		}
	}

	@Override
	protected void onCancelled() {
		if (callback != null) {
			callback.onCancelHttp();
		}
	}
}
