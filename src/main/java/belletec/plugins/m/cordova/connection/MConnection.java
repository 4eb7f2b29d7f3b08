/*
 * Relays one HTTP GET or POST request from JavaScript and returns its status code, message and
 * body as a JSON object. execute reads the positional arguments into fields, checks the URL scheme
 * and method, and turns the data string into a parameter map. doGet or doPost then runs the
 * request on Cordova's thread pool. A Handler shows a spinner before the request and hides it
 * after the reply, and onPause also hides it. Each request answers through the callback context
 * passed to its own execute call.
 */
package belletec.plugins.m.cordova.connection;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;

import belletec.frame.http.BelletecHttp;
import belletec.frame.http.BelletecResponse;
import belletec.libraries.log.LogFile;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主动连接服务器-网络访问
 * cayte框架自带插件
 *
 */
@SuppressLint("HandlerLeak")
public class MConnection extends CordovaPlugin {

	/**
	 * Tag used for every LogFile entry written by this class.
	 */
	private static final String LOGNAME = "MConnection";
	/**
	 * Overwritten by each execute call. The request methods take the call's own context as a
	 * parameter rather than reading this field.
	 */
	private CallbackContext callbackContext = null;
	


	private String url;
	private String mode;
	private String data;
	/**
	 * Comes from argument 6, where "1" suppresses the spinner. It is reset to false at the start
	 * of every execute call.
	 */
	private boolean noDialog;
	private ProgressDialog dialogLoading = null;

	/**
	 * Message 1 shows the dialog unless noDialog is set, -1 dismisses it, and any other value is
	 * ignored. Exceptions from show or dismiss are swallowed, so a failing dialog never reaches
	 * the caller.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				try {
					if (dialogLoading != null) {
						if(!noDialog){
							dialogLoading.show();
						}
					}
				} catch (Exception e) {
				}
			}else if(msg.what == -1){
				try {
					if (dialogLoading != null) {
						dialogLoading.dismiss();
					}
				} catch (Exception e) {
				}
			}
		}
	};
	/**
	 * optInt yields 0 for a missing argument, so an omitted timeout keeps the library default.
	 */
	private int connectTimeout = 0;
	private int writeTimeout = 0;
	private int readTimeout = 0;
	/**
	 * Built by initParams from data, and cleared to null at the start of each connection call.
	 */
	private Map<String,Object> params = null;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		super.initialize(cordova, webView);
		// Created once and bound to the activity. It cannot be cancelled, so only a dismiss
		// message removes it.
		dialogLoading = new ProgressDialog(cordova.getActivity());
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setIndeterminate(false);
		dialogLoading.setCanceledOnTouchOutside(false);
		dialogLoading.setCancelable(false);
		dialogLoading.setMessage("正在加载...");
		
	}
	
	@Override
    public void onPause(boolean multitasking) {
		super.onPause(multitasking);
		try {
			if (dialogLoading != null) {
				dialogLoading.dismiss();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public boolean execute(String action, CordovaArgs args,
			CallbackContext callbackContext) throws JSONException {
		// Returning false tells Cordova the action is unknown. The connection action returns true
		// even when it reports failure through the error callback.
		boolean ok = true;
		this.callbackContext = callbackContext;
		noDialog = false;
		if (action.equals("connection")) {
			//参数
			url = args.optString(0);
			mode = args.optString(1);
			data = args.optString(2);
			connectTimeout = args.optInt(3);
			writeTimeout = args.optInt(4);
			readTimeout = args.optInt(5);
			noDialog = args.optString(6).equals("1");
			//log
			if(isLogFile){
				LogFile.log(LOGNAME, "url", url);
				LogFile.log(LOGNAME, "mode", mode);
				LogFile.log(LOGNAME, "data", data);
				LogFile.log(LOGNAME, "Timeout", "connectTimeout:"+connectTimeout+" writeTimeout:"+writeTimeout+" readTimeout:"+readTimeout);
			}
			//异步访问
			params = null;
			if(!url.startsWith("http")){
				failCallback("url is not http or https",callbackContext);
			}else{
				// Makes the method case-insensitive, so "post" becomes "POST".
				mode = mode.toUpperCase(Locale.getDefault());
				// An empty data argument becomes an empty JSON object, which gives an empty
				// parameter map.
				if(data.equals("")){
					data = "{}";
				}
				try{
					initParams();
				}catch(Exception ex){
					failCallback("data is wrong",callbackContext);
					return ok;
				}
				if(mode.equals("GET")){
					doGet(callbackContext);
				}else if(mode.equals("POST")){
					doPost(callbackContext);
				}else{
					failCallback("mode is not GET or POST",callbackContext);
				}
			}
		} else {
			ok = false;
		}
		return ok;
	}
	/**
	 * Flattens the top-level keys of data into a map, reading each value with getString. Malformed
	 * JSON throws here, and execute reports that as "data is wrong".
	 */
	private void initParams() throws Exception{
		params = new HashMap<String ,Object>();
		JSONObject jo = JSONObjectInstrumentation.init(data);
		Iterator<String> it = jo.keys();
		while(it.hasNext()){
			String key = it.next();
			params.put(key, jo.getString(key));
		}
	}
	/**
	 * The worker thread never touches the dialog itself. The handler applies the change on the
	 * thread that created it.
	 */
	private void showLoadingDialog(){
		handler.sendEmptyMessage(1);
	}
	private void dismissLoadingDialog(){
		handler.sendEmptyMessage(-1);
	}
	
	
	/**
	 * url, the timeouts and params are copied before the worker starts, so each request keeps the
	 * values of its own execute call.
	 */
	private void doGet(final CallbackContext callbackContext){
		showLoadingDialog();
		final String url = this.url;
		final int connectTimeout = this.connectTimeout, writeTimeout = this.writeTimeout, readTimeout = this.readTimeout;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				BelletecHttp http = BelletecHttp.create().url(url);
				// Only positive values are applied. 0 or a negative value leaves the BelletecHttp
				// default.
				if(connectTimeout > 0){
					http.connectTimeout(connectTimeout);
				}
				if(writeTimeout > 0){
					http.writeTimeout(writeTimeout);
				}
				if(readTimeout > 0){
					http.readTimeout(readTimeout);
				}
				// Blocks the pool thread until the response arrives.
				BelletecResponse response  = http.get().response();
				// Every response, whatever its status code, goes to success, so JavaScript must
				// inspect code itself.
				successCallback(response,callbackContext);
				dismissLoadingDialog();
			}
		});
		
	}
	private void doPost(final CallbackContext callbackContext){
		showLoadingDialog();
		final String url = this.url;
		final int connectTimeout = this.connectTimeout, writeTimeout = this.writeTimeout, readTimeout = this.readTimeout;
		// The map is captured together with the other values, so a later execute call cannot swap
		// it.
		final Map<String,Object> params = this.params;
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				BelletecHttp http = BelletecHttp.create().url(url);
				if(connectTimeout > 0){
					http.connectTimeout(connectTimeout);
				}
				if(writeTimeout > 0){
					http.writeTimeout(writeTimeout);
				}
				if(readTimeout > 0){
					http.readTimeout(readTimeout);
				}
				BelletecResponse response  = http.set(params).post().response();
				successCallback(response,callbackContext);
				dismissLoadingDialog();
			}
		});
		
	}
	/**
	 * Builds {code, message, content} for the JavaScript caller. If logging or building the object
	 * throws, the exception message is sent to the error callback instead.
	 */
	private void successCallback(BelletecResponse response,CallbackContext callbackContext){
		try {
			if(isLogFile){
				LogFile.log(LOGNAME, "Response", "code:"+response.code()+" message:"+response.message());
				if(response.content() != null){
					LogFile.log(LOGNAME,"Response",response.content());
				}
			}
			JSONObject jo = new JSONObject();
			jo.put("code", response.code());
			jo.put("message", response.message());
			// With org.json, putting a null value removes the key, so a null content leaves
			// "content" out of the reply.
			jo.put("content", response.content());
			callbackContext.success(jo);
		} catch (Exception e) {
			failCallback(e.getMessage(),callbackContext);
		}
	}
	/**
	 * Single place where error replies are sent for this plugin.
	 */
	private void failCallback(String message, CallbackContext callbackContext) {
		callbackContext.error(message);
	}
	/**开启Log*/
	public static boolean isLogFile = false;
}
