/*
 * Once the base download task has fetched a file, unpacks a .zip into the assets folder on
 * external storage, or hands any other file to the system package installer after a device binding
 * check. doInBackground first reads the file name, package name and psk code from params, then
 * delegates the download itself to the base class. Unzipping runs on a worker thread behind a
 * non-cancelable spinner. It reports back through messageHandler, which is created with the task
 * and so posts its toasts on that thread.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.cydavia.ease.appcatalog.ActivityAppList;
import com.cydavia.ease.appcatalog.shared.utils.ApkInstallHelper;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.ZipUtils;

import java.io.File;
import java.util.Map;

public class ApkDownloadTask extends BaseDownloadTask {
	private String packageName;
	private int pskCode;

	private String assetsDir = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/appcatalog/assets";
	// 解压文件完成后的消息处理
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 2:
				Toast.makeText(context,
						"解压遇到未知异常,错误码:" + msg.arg1, Toast.LENGTH_LONG).show();
				break;
			case 3:
				Toast.makeText(context, "亲，好声音资源包解压好咯!",
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public ApkDownloadTask(Context context, Activity activity, Map<String, Integer> stringIds) {
		super(context, activity, stringIds);
		
	}
	public ApkDownloadTask(Context context, Activity activity,
			Map<String, Integer> stringIds, String updateAppId) {
		super(context, activity, stringIds, updateAppId);
	}

	@Override
	protected File doInBackground(String... params) {
		fileName = params[1];
		packageName = params[2];
		String pskText = params[3];
		try {
			// A non-numeric params[3] sets pskCode to -1 instead of failing the download.
			pskCode = Integer.valueOf(pskText);
		} catch(NumberFormatException e) {
			pskCode = -1;
		}
		
		return super.doInBackground(params);
	}

	@Override
	protected void onPostExecute(final File file) {
		super.onPostExecute(file);

		ActivityAppList.downloadingApp = "";
		// After a forced stop the flag is only reset, so neither unzip nor install runs for this
		// result.
		if ("forceStop".equals(stopState))
			stopState = "";
		else {
			if (file != null) {
				CpicLog.logDebug("文件下载路径为:=====>>>" + file.toString());

				if (file.getName().endsWith(".zip")) {
					final ProgressDialog progressDialog = new ProgressDialog(
							context);
					progressDialog
							.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					progressDialog.setMessage("正在解压.....");
					progressDialog.setTitle("解压窗口");
					progressDialog.setCancelable(false);
					progressDialog.show();
					new Thread(new Runnable() {
						// Starts at -1, so a failure message sent from the catch block before
						// unzipFile returns carries no real status.
						int unzipStatus = -1;

						@Override
						public void run() {
							try {
								CpicLog.logVerbose("info--解压路径为:" + assetsDir);
								unzipStatus = ZipUtils.unzipFile(file.getAbsolutePath(), assetsDir);
								CpicLog.logVerbose("info--解压状态码为( 输入解压文件路径为空(0), 解压文件不存在(1),输入的解压路径已经存在(2),操作成功(3),输入的压缩文件已经存在于t该路径中(4), 操作失败(5)):====>>" + unzipStatus);
								// Per the codes listed in the log line, 3 is success. The archive
								// is deleted and success reported only if the assets folder then
								// exists; any other code is reported as a failure.
								if (unzipStatus == 3) {
									progressDialog.dismiss();
									//检查文件是否存在
									if (new File(assetsDir).exists()) {
										//删除压缩包文件
										try {
											file.delete();
										} catch(Exception e) {
											
										}
										messageHandler.sendEmptyMessage(3);
										CpicLog.logVerbose("info===========好声音资源包解压成功!============");
									}
								} else {
									progressDialog.dismiss();
									Message msg = new Message();
									msg.what = 2;
									msg.arg1 = unzipStatus;
									messageHandler.sendMessage(msg);
								}
							} catch (Exception e) {
								progressDialog.dismiss();
								Message msg = new Message();
								msg.what = 2;
								msg.arg1 = unzipStatus;
								messageHandler.sendMessage(msg);
								CpicLog.logVerbose("info--解压遇到未知的异常:" + e.getCause());
							}
						}
					}).start();

				} else {

					try {
						// 壳程序设备绑定校验
						ApkInstallHelper.checkDeviceBinding(context, packageName, pskCode);

						Intent intent = new Intent("android.intent.action.VIEW");
						intent.setDataAndType(Uri.fromFile(file),
								"application/vnd.android.package-archive");
						// Required because context need not be an Activity, and starting an
						// activity from another kind of context needs a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					} catch (Exception e) {
						Toast.makeText(
								context,
								String.valueOf("解析异常，请重新下载！！"),
								Toast.LENGTH_SHORT).show();
					}
				}

			} else {
				CpicLog.logError("AppInstall--Download failed");
			}
		}
	}

}
