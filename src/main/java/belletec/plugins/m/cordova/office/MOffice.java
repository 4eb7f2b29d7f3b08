/*
 * Manages documents in the plugin's document directory for JavaScript. It reports whether external
 * storage exists, checks whether a named file exists, downloads a URL into the directory, and
 * opens a file in an external app. Each action that takes a file name appends it to docDir and
 * first passes the result through isInDir, which rejects paths resolving outside the directory. A
 * download runs as a BelletecHttpTask whose callback drives a progress dialog and reports the
 * saved path. Only one download at a time may be RUNNING, tracked in downloadAsync. Files are
 * opened from Cordova's thread pool, and the PDF route falls back to the store page when its
 * intent cannot start.
 */
package belletec.plugins.m.cordova.office;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.widget.Toast;

import belletec.frame.http.async.BelletecHttpAsyncCallback;
import belletec.frame.http.async.BelletecHttpAsyncMode;
import belletec.frame.http.async.BelletecHttpTask;
import belletec.opener.BelletecOpener;
import belletec.plugins.Plugins;

import java.io.File;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;

/**
 * 实现一个简单的将文件下载到指定文件夹目录的功能
 * cayte框架自带插件
 * 需要先安装cayte框架插件：Plugins
 *
 */
public class MOffice extends CordovaPlugin {

	static final String TAG = MOffice.class.getSimpleName();

	/**
	 * This is overwritten on every execute call. Replies sent later (the download callback, the
	 * openPdfInSystem worker) go through the context of their own call.
	 */
	CallbackContext mCallbackContext = null; // an output to the webview
	/**
	 * Read once in initialize. Each file argument is appended to it as a plain string.
	 */
	private String docDir;

	/**
	 * The last download task, kept so the next downloadFile call can see whether it is still
	 * RUNNING.
	 */
	private BelletecHttpTask downloadAsync = null;

	// dialog
	ProgressDialog progressDialog = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		docDir = Plugins.getDocPath();
		// Created once. It cannot be cancelled, so it stays until onPostHttp or onCancelHttp
		// dismisses it.
		progressDialog=new ProgressDialog(cordova.getActivity());
		progressDialog.setMessage("正在下载...");
	    progressDialog.setCancelable(false);
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean execute(String action, CordovaArgs args,
			final CallbackContext callbackContext) throws JSONException {
		boolean ok = true;
		mCallbackContext = callbackContext;
		if ("getExternalStorageEnable".equals(action)) {
			// Replies with an empty success or the error "NO", so JavaScript tells the cases apart
			// by which callback fires.
			if (Plugins.isSdcardExist()) {
				mCallbackContext.success();
			} else {
				mCallbackContext.error("NO");
			}
		} else if ("existsFile".equals(action)) {
			String filename = args.getString(0);
			// The filename is appended to the document directory. isInDir rejects names such as
			// "../x" that resolve outside it. A directory inside docDir also counts as existing.
			String filepath = docDir + filename;
			File file = new File(filepath);
			if(isInDir(docDir, filepath) && file.exists()){
				mCallbackContext.success();
			}else {
				mCallbackContext.error("NO");
			}
		} else if ("downloadFile".equals(action)) {
			String filename = args.getString(0);
			String filepath = docDir + filename;
			String url = args.getString(1);
			if(!isInDir(docDir, filepath)){
				mCallbackContext.error("filename is invalid");
			}else if(downloadAsync != null && downloadAsync.getStatus() == AsyncTask.Status.RUNNING){
				mCallbackContext.error("IN DOWNLOADING");
			}else{
				downloadAsync = null;
				// Builds a GET task that saves the response body to filepath.
				downloadAsync = BelletecHttpTask.create(BelletecHttpAsyncMode.GET)
						.url(url).download(filepath);
				downloadAsync.responseProgress(null);
				//执行回调
				downloadAsync.setCallback(new BelletecHttpAsyncCallback() {
					
					@Override
					public void onPreHttp() {
						if(progressDialog!=null)
						progressDialog.show();
					}
					@Override
					public void onPostHttp() {
						if(progressDialog!=null)
						progressDialog.dismiss();
						
						
					}
					@Override
					public void onCancelHttp() {
						if(progressDialog!=null)
						progressDialog.dismiss();
						
						
						
						
					}
					/*回调函数有
					 * code:状态码，200表示访问成功
					 * message:详细信息，访问成功一般为null
					 * content:内容
					 * file:输出文件，如果是下载，一般输出文件保存在file中
					 */
					@Override
					public void onCallback(int code, String message,
							String content, File file) {
					
						if (code == 200) {
							// Uses this call's own final callbackContext, so the saved path
							// reaches the JavaScript call that started the download.
							callbackContext.success(file.getAbsolutePath());
						}else{
							// Replaces a null message so the error callback always receives text.
							if (message == null) {
								message = "unknow";
							}
							
							// The toast only tells a failed request apart from a missing network.
							// JavaScript still receives the message itself.
							if (isNetworkConnected()) {
								Toast.makeText(cordova.getActivity(), "下载失败 ,请重试！", Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(cordova.getActivity(), "网络连接失败,请检查网络设置!", Toast.LENGTH_SHORT).show();
							}
							
							callbackContext.error(message);
						}
					}
				});
				// Starts the task and returns at once. The reply arrives later through onCallback.
				downloadAsync.execute();
			}
		} else if("openFile".equals(action)){
			String filename = args.getString(0);
			final String filepath = docDir + filename;
			if(!isInDir(docDir, filepath)){
				this.mCallbackContext.error("filename is invalid");
				return ok;
			}
			// Success is sent before the opener runs, so it only confirms that the path passed the
			// check.
			this.mCallbackContext.success();
			cordova.getThreadPool().execute(new Runnable() {  
	            public void run() {  
	            	// Opens the file with the package named here, from a pool thread.
	            	BelletecOpener.with(cordova.getActivity()).packageName("cn.wps.moffice_eng")
					.open(filepath);
	            }  
	        });  
			
		} else if("openPdfInSystem".equals(action)){
			String filename = args.getString(0);
			final String viewerApp=args.getString(1);
			final String filepath = docDir + filename;
			if(!isInDir(docDir, filepath)){
				this.mCallbackContext.error("filename is invalid");
				return ok;
			}
			cordova.getThreadPool().execute(new Runnable() {  
	            public void run() {
	            	// Success is reported for any viewerApp value. Values other than "Wps" and
	            	// "Adobe" open nothing.
	            	callbackContext.success();
	            	if(viewerApp.equals("Wps")){
	            		BelletecOpener.with(cordova.getActivity()).packageName("cn.wps.moffice_eng")
	            		.open(filepath);
	            	}else if(viewerApp.equals("Adobe")){
	            		turnToApp("com.adobe.reader",filepath);
	            	}            	
	            	
	            }  
	        });  
			
		} else {
			ok = false;
		}
		return ok;
	}
	/**
	 * Same canonical-path containment test as in MOcr: the resolved target must start with the
	 * resolved directory plus a separator, and an IOException counts as outside.
	 */
	private static boolean isInDir(String dir, String filepath) {
		try {
			String base = new File(dir).getCanonicalPath();
			String target = new File(filepath).getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	/**
	 * True only when there is an active network that reports isAvailable. Any exception counts as
	 * no network.
	 */
	private boolean isNetworkConnected(){
		boolean bRet = false;
		try {
			ConnectivityManager manager =(ConnectivityManager)cordova.getActivity().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = manager.getActiveNetworkInfo(); 
			bRet = (networkInfo != null) ? networkInfo.isAvailable() : false;
		} catch (Exception e) {
			bRet = false;
		}
		return bRet;
	}
	/**
	 * Starts an activity in the package set on the intent, with the file URI and the PDF type. If
	 * starting it throws, for example because no app handles it, the store page for that package
	 * opens instead.
	 */
	private void turnToApp(String packageName, String file) {
		try {
			Intent intent = new Intent();
			intent.setPackage("com.adobe.reader");
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(new File(file)), "application/pdf");
			cordova.getActivity().startActivity(intent);
		} catch (Exception e) {
			toMarket("com.adobe.reader");
		}
	}

	/**
	 * A null or empty name opens the store search page, and any other name opens its details page.
	 * If no app can handle the store intent, a long toast is shown on the UI thread, because this
	 * can be reached from a pool worker.
	 */
	public void toMarket(String packagename) {
		try {
			Intent detailIntent = new Intent(Intent.ACTION_VIEW);
			detailIntent.setData(packagename != null
					&& !packagename.equals("") ? Uri.parse("market://details?id="
					+ packagename) : Uri.parse("market://search"));
			detailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			cordova.getActivity().startActivity(detailIntent);
		} catch (Exception anfe) {
			cordova.getActivity()
					.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(
									cordova.getActivity()
											.getApplicationContext(),
									"无法打开应用市场！请手动下载Adobe Reader软件！",
									Toast.LENGTH_LONG).show();
						}
					});
		}
	}
	
	

}
