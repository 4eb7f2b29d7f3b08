/*
 * Runs a cancellable download. onPreExecute shows a progress dialog that can't be dismissed by
 * back or outside taps and has its own cancel button. doInBackground streams the body to external
 * storage in 8 KB blocks and reports progress in kilobytes. onPostExecute closes the dialog and
 * reports failure. stopState is the only link between the cancel button and the worker loop.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.cydavia.ease.appcatalog.ActivityAppList;
import com.cydavia.ease.appcatalog.utils.CpicLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Downloads params[0] over HTTP into the download folder as fileName, with a progress dialog
 * built from the given string ids (title, message, progress_message, couldnt_message).
 */
public class BaseDownloadTask extends AsyncTask<String, Integer, File> {
	protected Context context;
	protected Activity activity;
	/**
	 * doInBackground names the output file from this field, not from its parameters, so it must be
	 * set before the task runs.
	 */
	protected String fileName;
	/**
	 * Set to forceStop by the cancel button on the UI thread and polled by the download loop.
	 */
	protected String stopState = "";
	/**
	 * When set, onPreExecute publishes it as the app being downloaded.
	 */
	protected String updateAppId;
	private Map<String, Integer> stringIds;
	private ProgressDialog progressDialog;

	public BaseDownloadTask(Context context, Activity activity, Map<String, Integer> stringIds) {
		this.context = context;
		this.activity = activity;
		this.stringIds = stringIds;
	}

	public BaseDownloadTask(Context context, Activity activity, Map<String, Integer> stringIds,
			String updateAppId) {
		this(context, activity, stringIds);
		this.updateAppId = updateAppId;
	}

	@Override
	protected void onPreExecute() {
		if (updateAppId != null) {
			ActivityAppList.downloadingApp = updateAppId;
		}
		progressDialog = new ProgressDialog(activity);
		progressDialog.setTitle(stringIds.get("title"));
		progressDialog.setMessage(context.getString(stringIds.get("message")));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setCancelable(false);
		// the download loop stops at its next block and onPostExecute skips the install
		progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, context.getString(android.R.string.cancel),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						stopState = "forceStop";
					}
				});
		progressDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		File dir = new File(Environment.getExternalStorageDirectory(), "appcatalog/download");
		dir.mkdirs();
		File file = new File(dir, fileName);
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(params[0]).openConnection();
			// This is -1 when the server sends no length, which becomes 0 KB after integer
			// division.
			int total = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int done = 0;
			int n;
			// read runs before the stop check, so a block read just as the user cancels is
			// dropped; a cancelled download still returns its partial file.
			while ((n = in.read(buffer)) != -1 && !"forceStop".equals(stopState)) {
				out.write(buffer, 0, n);
				done += n;
				// Progress is reported in whole kilobytes: 2,500,000 bytes done of 2,500,000 gives
				// 2441 of 2441.
				publishProgress(done / 1024, total / 1024);
			}
			out.close();
			in.close();
			conn.disconnect();
			return file;
		} catch (Exception e) {
			CpicLog.logErrorWithTag("BaseDownloadTask", "download failed: " + e);
			// A failed download leaves no partial file behind and returns null.
			file.delete();
			return null;
		}
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// The max is never below the amount done, so an unknown or wrong length still gives a
		// valid bar: a total of 0 with 512 done sets max to 512.
		progressDialog.setMax(Math.max(values[1], values[0]));
		progressDialog.setProgress(values[0]);
		progressDialog.setMessage(context.getString(stringIds.get("progress_message"), values[0], values[1]));
	}

	@Override
	protected void onPostExecute(File file) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		// A user cancel gives no error toast.
		if (file == null && !"forceStop".equals(stopState)) {
			Toast.makeText(context, context.getString(stringIds.get("couldnt_message")), Toast.LENGTH_LONG).show();
		}
	}
}
