/*
 * Runs on the UI thread after a completed download: it dismisses the progress dialog, passes the
 * saved file path to the Cordova success callback and shows a short "download succeeded" toast.
 */
package belletec.plugins.m.cordova.office;

import android.widget.Toast;

class DownloadSuccessRunnable implements Runnable{

	final DownloadCallback callback;
	DownloadSuccessRunnable(DownloadCallback callback){
		this.callback = callback;
	}

	public void run() {
		callback.office.progressDialog.dismiss();
		callback.callbackContext.success(callback.path);
		Toast.makeText(callback.office.cordova.getActivity(), "下载成功", Toast.LENGTH_SHORT).show();
	}

}
