/*
 * Receives the result of an OkHttp request and streams the response body into the file at path. It
 * reports back to the Cordova caller through the CallbackContext taken from the MOffice instance.
 * A connection failure, a non-success status or any read/write error calls error and dismisses the
 * office progress dialog. Success is handed to a DownloadSuccessRunnable on the UI thread.
 */
package belletec.plugins.m.cordova.office;

import android.util.Log;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.CallbackContext;

class DownloadCallback implements Callback{
	final MOffice office;
	final String path;
	final CallbackContext callbackContext;
	DownloadCallback(MOffice office, String path){
		this.office = office;
		this.path = path;
		// Captured at construction, so a later reassignment of office.mCallbackContext does not
		// redirect this download's result.
		this.callbackContext = office.mCallbackContext;
	}
	@Override
	public void onFailure(Request request, IOException e) {
		callbackContext.error("connet fail!");
		office.progressDialog.dismiss();
	}

	@Override
	public void onResponse(Response response) {
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			is = response.body().byteStream();
			if (!response.isSuccessful())
				throw new IOException(response.code() + " " + response.message());
			File file = new File(path);
			fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int len = 0;
			while ((len = is.read(buf)) != -1) {
				fos.write(buf, 0, len);
			}
		} catch (IOException e) {
			CpicLog.logErrorIfEnabled(office.TAG, Log.getStackTraceString(e));
			callbackContext.error(e.getMessage());
			office.progressDialog.dismiss();
			// Returning here skips the success runnable below; the finally block still closes both
			// streams first.
			return;
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					CpicLog.logErrorIfEnabled(office.TAG, Log.getStackTraceString(e));
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					CpicLog.logErrorIfEnabled(office.TAG, Log.getStackTraceString(e));
				}
			}
		}
		office.cordova.getActivity().runOnUiThread(new DownloadSuccessRunnable(this));

	}
}
