/*
 * Drives a handwriting-signature session through `SignatureAPI` for Cordova. `initCA` must run
 * first: it rebuilds the session from a JSON option string and commits it. `signCA` then opens an
 * input dialog, and the registered listener returns the drawn image as Base64 PNG. `getEncryptCA`
 * fills the data slots set up by `initCA` and returns the upload datagram. The `api` and
 * `callbackContext` fields are shared by all these steps, and screen metrics read at
 * initialization size the signature dialogs.
 */
package belletec.plugins.m.cordova.bjca;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.bjca.xinshoushu.Interface.OnSignatureResultListener;
import com.bjca.xinshoushu.SignatureAPI;
import com.bjca.xinshoushu.beans.DataObj;
import com.bjca.xinshoushu.beans.SignatureObj;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MBjca extends CordovaPlugin {

	/**
	 * Null until an `initCA` succeeds; set back to null when building the session throws, so later
	 * actions report that init is needed.
	 */
	private SignatureAPI api;

	/**
	 * Replaced on every `execute`; the signature listener reads this field, so the drawn image
	 * answers the `sign` call that opened the dialog.
	 */
	private CallbackContext callbackContext;
	
	private int SCREEN_WIDTH;
	
	private int SCREEN_HEIGHT;
	
	private float scale;

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// The screen metrics must be read here, before any `initCA`, because dialog sizes are
		// computed from them.
		super.initialize(cordova, webView);
		
		// 初始化设备参数
		initScreen();
	}

	@Override
	public boolean execute(String action, JSONArray data, CallbackContext callbackContext)
			throws JSONException {

		boolean result = true;
		this.callbackContext = callbackContext;
		
		// 获取密文
		if (action.equals("getEncrypt")) {

			try {
				getEncryptCA(data.getString(0));
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("Exception : " + e.getMessage());
			}
		}
		// 签名
		else if (action.equals("sign")) {

			try {
				signCA(data.getString(0));
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("Exception : " + e.getMessage());
			}

		}
		// 认证
		else if (action.equals("initCA")) {

			try {
				initCA(data.getString(0));
			} catch (Exception e) {
				e.printStackTrace();
				callbackContext.error("Exception : " + e.getMessage());
			}

		} else {
			result = false;
		}
		
		return result;
	}

	/**
	 * Returns null after already sending an error, so callers just stop when the result is null.
	 */
	private JSONObject checkJSON(String json) {

		JSONObject parsed = null;
		if (json != null) {
			try {
				parsed = JSONObjectInstrumentation.init(json);
			} catch (JSONException e) {
				callbackContext.error("parse json Exception : " + e.getMessage());
			}
		} else {
			callbackContext.error("json is null");
		}

		return parsed;
	}

	/**
	 * 初始化认证参数
	 * 
	 * @param json
	 */
	private void initCA(String json) throws Exception {

		JSONObject options = checkJSON(json);
		if (options != null) {

			// Any previous session is reset and discarded before a new one is built.
			if (api != null) {
				api.reset();
			}
			api = null;

			// 重新初始化SDK.
			api = new SignatureAPI(cordova.getActivity(), null);
			api.reset();

			// tid
			String tid = options.optString("tid");
			// title
			String[] title = options.optString("title").split("[,]");
			// titleSpanFromOffset，0...n
			String[] from = options.optString("titleSpanFromOffset").split("[,]");
			// titleSpanToOffset，0...n
			String[] to = options.optString("titleSpanToOffset").split("[,]");
			// type
			String[] type = options.optString("type").split("[,]");
			// nessesary，true OR false
			String[] nessesary = options.optString("nessesary").split("[,]");

			// Each list is split on commas. A missing key yields one empty entry, so a missing
			// "type" makes `parseInt` throw and ends in the catch below.
			api.setTID(tid);
			// These data slot ids are the ones `getEncryptCA` later fills with formData, signer
			// and channelId.
			api.addDataObj(new DataObj(13));
			api.addDataObj(new DataObj(14));
			api.addDataObj(new DataObj(16));

			try {

				// The comma lists are parallel by index. A missing offset defaults to 0 and a
				// missing nessesary to true. title needs at least as many entries as type, or the
				// exception below ends the loop and drops the session uncommitted.
				for (int i = 0; i < type.length; i++) {

					// Example: type "1,31", title "A,B", from "0", to "2". Item 0 gets type 1 with
					// offsets 0..2; item 1 gets type 31, defaults both offsets to 0, and takes the
					// two-argument constructor.
					int signType = Integer.parseInt(type[i]);

					int titleFrom = 0;
					if (i < from.length) {
						titleFrom = Integer.parseInt(from[i]);
					}

					int titleTo = 0;
					if (i < to.length) {
						titleTo = Integer.parseInt(to[i]);
					}
					
					boolean necessary = true;
					if(i < nessesary.length) {
						// Only the exact string "false" clears the flag; anything else, including
						// "", keeps it true.
						if(nessesary[i].equals("false")) {
							necessary = false;
						} else {
							necessary = true;
						}
					}

					// user signature
					if (signType < 30) {
						
						SignatureObj sigObj = new SignatureObj(signType, title[i], titleFrom, titleTo);
						sigObj.nessesary = necessary;
						// Dialog size is converted from pixels to density units. For example,
						// height 1920 at density 3 gives 1536/3 = 512, and width 1080 gives 360.
						sigObj.single_dialog_height = px2dip(SCREEN_HEIGHT*0.8f,scale);
						sigObj.single_dialog_width = px2dip(SCREEN_WIDTH*1.0f,scale);
						api.addSignatureObj(sigObj);

					} else {
						// single signature
						SignatureObj sigObj = new SignatureObj(signType, title[i]);
						sigObj.nessesary = necessary;
						api.addSignatureObj(sigObj);
					}

				}

				// 签名结果回调
				api.setOnSignatureResultListener(new OnSignatureResultListener() {

					/**
					 * 签名成功返回的手写图片
					 * 
					 * @param signObjId
					 * @param bitmap
					 */
					@Override
					public void onSignatureResult(int signObjId, Bitmap bitmap) {

						try {

							// A null bitmap becomes a null "base64Img" value. The data field is
							// the fixed string "1".
							String base64 = bitmapToBase64(bitmap);
							callbackContext.success(makeResultForOptions(base64, "1"));

						} catch (Exception e) {
							e.printStackTrace();
							callbackContext.error("get result Exception : " + e.getMessage());
						}
					}

					/**
					 * 签章界面取消时回调
					 * 
					 * @param signObjId
					 */
					@Override
					public void onDialogCancel(int signObjId) {
						// Cancelling the dialog answers the pending call with the error "cancel".
						callbackContext.error("cancel");
					}

					/**
					 * 签章界面关闭时回调
					 * 
					 * @param signObjId
					 */
					@Override
					public void onDialogDismiss(int signObjId) {
					}

					@Override
					public void onBufferSaved(boolean isSaved) {
					}

					@Override
					public void onDataDeleted(boolean isDeleted) {
					}
				});
			} catch (Exception e) {
				// The session is dropped without commit and no success is sent.
				callbackContext.error(e.getMessage());
				api = null;
				return;
			}

			// Success is sent only after the session is committed.
			api.commit();
			
			callbackContext.success();
		}
	}

	/**
	 * 签名
	 * 
	 * @param json
	 */
	private void signCA(String json) throws Exception {

		JSONObject options = checkJSON(json);
		if (options != null) {

			if (api == null) {
				callbackContext.error("should init first");
			} else {
				// `optString` gives "" for a missing type, so `parseInt` throws and `execute`
				// reports it as an error.
				int type = Integer.parseInt(options.optString("type"));

				if (type < 30) { // user signature image
					api.showSingleInputDialog(type);
				} else { // single signature image
					api.showMassInputDialog(type);
				}
			}
		}
	}

	/**
	 * 获取密文
	 * 
	 * @param json
	 * @throws Exception
	 */
	private void getEncryptCA(String json) throws Exception {

		JSONObject options = checkJSON(json);
		if (options != null) {

			if (api == null) {
				callbackContext.error("must init first");
			} else {
				// formData
				String sigData = options.optString("formData");
				// signer
				String userName = options.optString("signer");
				// channelId
				String channelId = options.optString("channelId");
				// tid
				String tid = options.optString("tid");

				// The tid from this call overrides the one set at init.
				api.setTID(tid);
				api.setData(14, userName);
				api.setData(13, sigData);
				api.setData(16, channelId);

				// If the SDK is not ready, the error is returned and no datagram is produced.
				if (api.isReadyToUpload()) {
					try {
						String dataGram = api.getUploadDataGram();
						callbackContext.success(makeResultForOptions("0", dataGram));
					} catch (Exception e) {
						callbackContext.error("get result Exception : " + e.getMessage());
					}
				} else {
					callbackContext.error("is not ready to upload");
				}
			}
		}
	}

	@SuppressLint("SimpleDateFormat")
	private JSONObject makeResultForOptions(String base64, String dataGram) throws JSONException {

		// Produces e.g. "2024-01-31 14:05:09" in the device's default time zone. Callers use the
		// two fields differently: the signature path puts the image in base64Img, while the
		// encrypt path puts "0" there and the datagram in data.
		Date date = new Date();
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		JSONObject result = new JSONObject();
		result.put("base64Img", base64);
		result.put("data", dataGram);
		result.put("dateString", df.format(date));

		return result;
	}

	private String bitmapToBase64(Bitmap bitmap) {

		// Stays null for a null bitmap or an IOException.
		String result = null;
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality value 100 has no effect.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				baos.flush();
				baos.close();

				byte[] bitmapBytes = baos.toByteArray();
				// DEFAULT encoding inserts line breaks in long output.
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);
			}
		} catch (IOException e) {
		} finally {
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			} catch (IOException e) {
			}
		}
		
		return result;
	}
	
	private void initScreen() {
		
	    // Values are physical pixels plus the density factor that `px2dip` divides by.
	    DisplayMetrics dm = new DisplayMetrics();   
	    cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    SCREEN_WIDTH = dm.widthPixels;   
	    SCREEN_HEIGHT = dm.heightPixels; 
	    scale = dm.density;
	}

	private int px2dip(float pxValue, float scale) {  
        // Adding 0.5 before truncating rounds positive values to the nearest integer, e.g. 360.6
        // becomes 361.
        return (int) (pxValue / scale + 0.5f);  
	}
}
