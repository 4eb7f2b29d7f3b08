/*
 * Uploads an image to a recognition URL given by JavaScript and returns the server's reply. In
 * mode 0, execute takes the image as a file name under the plugin image directory. In mode 1, it
 * takes a Base64 string, decodes it and saves it as a JPEG in the cache directory. It then checks
 * that the file exists and calls doOCR. doOCR captures url, path and the callback context, then
 * sends the file as a multipart field on Cordova's thread pool, with the Handler showing a spinner
 * around the request.
 */
package belletec.plugins.m.cordova.ocr;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecResponse;
import belletec.plugins.Plugins;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 将图片文件上传到识别服务并返回结果
 * cayte框架自带插件
 * 需要先安装cayte框架插件：Plugins
 *
 */
@SuppressLint("HandlerLeak")
public class MOcr extends CordovaPlugin {

	/**
	 * Set by each execute call. failCallback reads it, so validation errors go to the most recent
	 * call.
	 */
	private CallbackContext callbackContext = null;
	private ProgressDialog dialogLoading = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		dialogLoading = new ProgressDialog(cordova.getActivity());
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setIndeterminate(false);
		dialogLoading.setCanceledOnTouchOutside(false);
		dialogLoading.setCancelable(false);
		dialogLoading.setMessage("正在加载...");
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		boolean ok = true;
		this.callbackContext = callbackContext;
		if (action.equals("ocr")) {
			// getString throws a JSONException when the url argument is missing, and that
			// exception leaves execute.
			url = args.getString(0);
			// optInt gives 0 for a missing mode, so file mode is the default.
			int mode = args.optInt(1);
			if(mode == 0){
				path = Plugins.getImagePath()+args.getString(2);
				// Rejects names such as "../x" that resolve outside the image directory, before
				// the file is used.
				if(!isInDir(Plugins.getImagePath(), path)){
					failCallback("file is not exists");
					return ok;
				}
			}else if(mode == 1){
				// Every Base64 upload writes the same cache file, replacing the previous image.
				path = Plugins.getCachePath()+"/ocr.jpg";
				// A string that cannot be decoded gives a null bitmap. saveBitmap then throws,
				// catches the exception and deletes the file, so the existence check below reports
				// "file is not exists".
				Bitmap bitmap = stringtoBitmap(args.getString(2));
				saveBitmap(path,bitmap);
			}else{
				failCallback("mode is not 0 or 1");
				return ok;
			}
			File file = new File(path);
			// Catches a missing file in mode 0, and a failed decode or save in mode 1.
			if(!file.exists() || !file.isFile()){
				failCallback("file is not exists");
			}else{
				doOCR();
			}
		} else {
			ok = false;
		}
		return ok;
	}
	
	/**
	 * Canonical paths resolve ".." and symbolic links before the prefix test. The separator added
	 * to base stops "/a/img2/x" from matching the directory "/a/img". Any IOException counts as
	 * outside.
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
	 * Deletes any old file, then writes a JPEG at quality 100. On any failure, including a null
	 * bitmap, the partial file is removed so execute treats it as missing.
	 */
	private void saveBitmap(String path,Bitmap bitmap){
		File f = new File(path);  
	      if (f.exists()) {  
	          f.delete();  
	      }  
	      try {  
	          FileOutputStream out = new FileOutputStream(f);  
	          bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);  
	          out.flush();  
	          out.close();   
	      } catch (Exception e) { f.delete(); }  
	}
	private Bitmap stringtoBitmap(String string){  
		 Bitmap bitmap = null;  
		 try {  
		     byte[] bitmapArray= null;  
		     // Illegal Base64 throws IllegalArgumentException, which is caught below, and the
		     // method returns null.
		     bitmapArray = Base64.decode(string,Base64.NO_WRAP);
		     bitmap = BitmapFactoryInstrumentation.decodeByteArray(bitmapArray, 0, bitmapArray.length);  
		    } catch (Exception e) { }  
		 return bitmap;  
	} 


	private void failCallback(String message) {
		this.callbackContext.error(message);
	}

	/**
	 * Set by each call; doOCR copies them for its worker, so a second call cannot replace them first.
	 */
	private String url = "";
	private String path = "";

	/**
	 * Message 1 shows the spinner and -1 dismisses it, on the thread that created the handler
	 * rather than the pool worker.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (dialogLoading != null) {
					dialogLoading.show();
				}
			}else if(msg.what == -1){
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
			}
		}
	};

	
	private void showLoadingDialog(){
		handler.sendEmptyMessage(1);
	}
	private void dismissLoadingDialog(){
		handler.sendEmptyMessage(-1);
	}
	
	
	private void doOCR(){
		showLoadingDialog();
		final String url = this.url, path = this.path;
		final CallbackContext callbackContext = this.callbackContext;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				File file = new File(path);
				// Sends the file under the form field "upfile" as a multipart request, blocking
				// the worker until the reply.
				BelletecResponse response  = BelletecHttp.create().url(url).add("upfile", file).multipart().response();
				successCallback(response,callbackContext);
				dismissLoadingDialog();
			}
		});
		
	}
	
	/**
	 * Any response, whatever its code, is passed to success as {code, message, content}.
	 */
	private void successCallback(BelletecResponse response,CallbackContext callbackContext){
		try {
			JSONObject jo = new JSONObject();
			jo.put("code", response.code());
			jo.put("message", response.message());
			jo.put("content", response.content());
			callbackContext.success(jo);
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}
}
