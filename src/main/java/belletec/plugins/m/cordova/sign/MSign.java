/*
 * Bridges JavaScript calls from a Cordova web view to a handwriting-signature SDK held in one
 * static SignatureAPI instance. execute sends each action name to a handler. initCA must run first
 * to build and commit a session, or to restore a saved one by session id. While the instance is
 * null, every handler except isInitCA and closeCA replies "must init first". Signing opens either
 * MSignActivity or an SDK input dialog. The SDK then reports back through the listener methods,
 * which encode the bitmap as Base64 PNG, answer the stored callback and finish MSignActivity.
 */
package belletec.plugins.m.cordova.sign;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.bjca.xinshoushu.Interface.OnSignatureResultListener;
import com.bjca.xinshoushu.SignatureAPI;
import com.bjca.xinshoushu.beans.DataObj;
import com.bjca.xinshoushu.beans.SignatureObj;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("UseSparseArrays")
public class MSign extends CordovaPlugin implements OnSignatureResultListener {

	private static final String	TAG			= MSign.class.getSimpleName();
	/**
	 * Static, so one SDK instance is shared by every plugin instance in the process; null means
	 * not initialized, and it is set or cleared only by initCA and closeCA.
	 */
	public static SignatureAPI	api;
	/**
	 * Display size in pixels and density, filled by initScreen during initialize.
	 */
	int	SCREEN_HEIGHT;
	int	SCREEN_WIDTH;
	float	scale;
	/**
	 * Replaced on every execute call, so SDK listener callbacks, which arrive later, answer
	 * whichever JavaScript call was made last.
	 */
	private CallbackContext callbackContext;

	@Override
	public void initialize(final CordovaInterface cordova, final CordovaWebView webView) {
		super.initialize(cordova, webView);
		initScreen();
		// sskey is the device's ANDROID_ID, or the package name if that lookup throws, and is
		// passed with ssid whenever a business session is set or restored.
		sskey = getUuid();
	}

	@Override
	public boolean execute(final String action, final CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
		this.callbackContext = callbackContext;
		if (action.equals("initCA")) {
			try {
				initCA(args);
			}
			catch (Exception e) {
				// Any exception from a handler is logged and sent back as an error, so the call
				// still gets a reply.
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("isInitCA")) {
			try {
				isInitCA();
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("sign")) {
			try {
				signCA(args);
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("getSign")) {
			try {
				getSignCA(args);
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("getSignList")) {
			try {
				getSignListCA(args);
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("getEncrypt")) {
			try {
				getEncryptCA(args);
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("hasSession")) {
			try {
				hasSessionCA(args);
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("deleteSession")) {
			try {
				deleteSessionCA(args);
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("deleteSignByPolicy")) {
			try {
				deleteSignByPolicy(args);
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else if (action.equals("closeCA")) {
			try {
				closeCA();
			}
			catch (Exception e) {
				LOG.e(TAG, "Exception>>>", e);
				this.callbackContext.error("Exception>>>" + e.getLocalizedMessage());
			}
		}
		else {
			// Returning false lets Cordova report the action as unknown; every known action
			// returns true, even when its handler reported an error.
			return false;
		}

		return true;
	}

	/**
	 * Succeeds whenever the static instance is non-null; it does not check whether commit ran.
	 */
	private void isInitCA() throws Exception {
		if (api != null) {
			callbackContext.success();
		}
		else {
			callbackContext.error("NO");
		}
		return;
	}

	private void closeCA() throws Exception {
		LOG.d(TAG, "closeCA");
		if (api != null) {
			api.reset();
		}
		// Cleared after reset so later calls fail with "must init first" until initCA runs again.
		api = null;
		ssid = null;
		callbackContext.success();
		return;
	}

	/**
	 * ssid is the business session id from the last initCA, which deleteSessionCA uses; sskey is
	 * set once in initialize.
	 */
	private String	ssid;
	private String	sskey;

	private void initCA(final CordovaArgs args) throws Exception {

		LOG.d(TAG, "initCA start");

		// Any previous instance is reset and discarded so a new session starts from an empty SDK
		// state.
		if (api != null) {
			api.reset();
		}
		api = null;
		ssid = null;
		api = new SignatureAPI(cordova.getActivity(), null);
		api.reset();

		// Arguments are comma-separated lists by position: ids, x positions, y positions, types
		// and necessary flags, then tid and the session id. For example, ids "1,2", xs "100", ys
		// "50" and types "20,30" give a positional object for id 1 at (100,50) and a
		// non-positional one for id 2.
		String idsStr = args.optString(0);
		String xsStr = args.optString(1);
		String ysStr = args.optString(2);
		final String[] typesStr = args.optString(3).split(",");
		String necessaryStr = args.optString(4);// 是否必须签字
		String tid = args.optString(5);
		ssid = args.optString(6);

		LOG.e(TAG, "ssid = " + ssid + "  tid = " + tid);

		if (!TextUtils.isEmpty(ssid)) {

			// 根据SSID恢复Business

			LOG.d(TAG, "initCA setBusinessSessionID : " + ssid);
			api.setBusinessSessionID(ssid, sskey);
			// When a saved business for this ssid and sskey is restored, its stored state is
			// reused: the listener is attached and the method returns without rebuilding or
			// committing.
			if (api.restoreBusiness(ssid, sskey)) {
				LOG.d(TAG, "initCA restoreBusiness ok");
				api.setBusinessSessionID(ssid, sskey);
				api.setTID(tid);
				api.setOnSignatureResultListener(this);
				callbackContext.success();
				return;
			}
			else {
				LOG.d(TAG, "initCA restoreBusiness null");
				// A failed restore resets the SDK and falls through to build a new session, which
				// is still committed under the same ssid below.
				api.reset();
				api.setTID(tid);
			}
		}
		else {
			LOG.d(TAG, "initCA ssid null");
			api.setTID(tid);
		}

		final String[] ids = idsStr.split(",");
		final String[] xs = xsStr.split(",");
		final String[] ys = ysStr.split(",");
		final String[] necessaryArray = necessaryStr.split(",");
		try {
			// The types list drives the loop. Missing x or y entries default to 0, and a missing
			// necessary flag means true. ids must have at least as many entries as types. A
			// non-numeric or empty entry, as from an empty string split to [""], throws and is
			// caught below, which drops the session uncommitted.
			for (int i = 0; i < typesStr.length; i++) {
				int type = Integer.parseInt(typesStr[i]);
				final int x = i < xs.length ? Integer.parseInt(xs[i]) : 0;
				final int y = i < ys.length ? Integer.parseInt(ys[i]) : 0;

				boolean necessary = true;
				if (i < necessaryArray.length)
					necessary = !(necessaryArray[i].equals("false"));

				SignatureObj signObj = null;
				// The leading digit of the type's decimal form picks the constructor: types
				// starting with 2 get an id plus x,y coordinates, types starting with 3 only an
				// id, and any other type is skipped.
				if (String.valueOf(type).startsWith("2")) {
					signObj = new SignatureObj(type, ids[i], x, y);
					signObj.nessesary = necessary;
				}
				else if (String.valueOf(type).startsWith("3")) {
					signObj = new SignatureObj(type, ids[i]);
					signObj.nessesary = necessary;
				}
				if (signObj != null) api.addSignatureObj(signObj);
			}
			api.setOnSignatureResultListener(this);
		}
		catch (final Exception e) {
			LOG.e(TAG, "initCA Exception : ", e);
			// On a parse failure the instance is dropped, so the plugin reports uninitialized
			// until initCA succeeds.
			callbackContext.error(e.getMessage());
			api = null;
			return;
		}
		// Adds the three data slots that getEncryptCA later fills with account, id card and name
		// before it asks for the upload datagram.
		api.addDataObj(new DataObj(13));
		api.addDataObj(new DataObj(14));
		api.addDataObj(new DataObj(16));

		if (!TextUtils.isEmpty(ssid)) {
			api.setBusinessSessionID(ssid, sskey);
		}
		// commit runs only after the signature objects, data slots and session id are all set.
		api.commit();
		LOG.d(TAG, "initCA commit");
		callbackContext.success();
	}

	@Override
	public void onSignatureResult(final int signObjID, final Bitmap signatureBitmap) {
		try {
			final String base64Img = bitmapToBase64(signatureBitmap);
			LOG.d(TAG, "onSignatureResult ok");
			callbackContext.success(makeResultForOptions(base64Img, "1"));

		}
		catch (final JSONException e) {
			LOG.e(TAG, "onSignatureResult Exception : ", e);
			callbackContext.error("get result Exception : " + e.getMessage());
		}
		// Runs even when the reply failed, so the SDK context and MSignActivity are restored in
		// both cases.
		api.setContext(cordova.getActivity());
		if (MSignActivity.act != null) MSignActivity.act.finish();
		MSignActivity.act = null;
	}

	@Override
	public void onDialogCancel(final int signObjID) {
		LOG.d(TAG, "onDialogCancel");
		// Cancel rejects the pending call with "cancel"; dismiss below sends no reply.
		callbackContext.error("cancel");
		api.setContext(cordova.getActivity());
		if (MSignActivity.act != null) MSignActivity.act.finish();
		MSignActivity.act = null;
	}

	@Override
	public void onDialogDismiss(final int signObjID) {
		LOG.d(TAG, "onDialogDismiss");
		api.setContext(cordova.getActivity());
		if (MSignActivity.act != null) MSignActivity.act.finish();
		MSignActivity.act = null;
	}

	@Override
	public void onBufferSaved(final boolean autoDeleted) {
		LOG.d(TAG, "onBufferSaved");
	}

	@Override
	public void onDataDeleted(final boolean commitOccured) {
		LOG.d(TAG, "onDataDeleted");
	}

	/**
	 * An empty session id skips the SDK lookup and answers "no"; both outcomes are sent as
	 * success, with "yes" or "no".
	 */
	private void hasSessionCA(final CordovaArgs args) {
		if (api == null) {
			callbackContext.error("must init first");
			return;
		}
		LOG.d(TAG, "hasSessionCA");

		final String sessionId = args.optString(0);

		boolean hasRecord = false;
		if (!TextUtils.isEmpty(sessionId)) {
			LOG.d(TAG, "hasSessionCA sessionId : " + sessionId);
			hasRecord = api.hasBufferedRecord(sessionId);
		}
		if (hasRecord) {
			callbackContext.success("yes");
		}
		else {
			callbackContext.success("no");
		}

	}

	private void deleteSessionCA(final CordovaArgs args) throws Exception {
		if (api == null) {
			callbackContext.error("must init first");
			return;
		}
		// Deletes the session id stored by initCA, not one passed in; with no stored id it still
		// reports success.
		if (!TextUtils.isEmpty(ssid)) {
			LOG.d(TAG, "deleteSessionCA delete : " + ssid);
			api.deleteBusinessSession(ssid);
		}
		callbackContext.success();
	}

	private void deleteSignByPolicy(final CordovaArgs args) throws Exception {
		if (api == null) {
			callbackContext.error("must init first");
			return;
		}
		LOG.d(TAG, "deleteSignByPolicy");

		final String account = args.optString(0);
		final String activityName = args.optString(1);

		// Nothing is deleted unless the account has a buffered record. With no activity name, the
		// account and its sub-sessions are deleted. Otherwise only the session named by joining
		// the two strings is deleted, e.g. "u1" and "A" give "u1A".
		if (api.hasBufferedRecord(account)) {
			if (TextUtils.isEmpty(activityName))
				api.deleteBusinessSessionWithSub(account);
			else {
				final String sessionId = account + "" + activityName;
				api.deleteBusinessSession(sessionId);
			}
		}
		callbackContext.success();
	}

	private void signCA(final CordovaArgs args) throws Exception {
		if (api == null) {
			callbackContext.error("must init first");
			return;
		}
		// optInt yields 0 for a missing or non-numeric argument, which matches neither branch and
		// is rejected.
		final int type = args.optInt(0);
		LOG.d(TAG, "signCA : " + type);
		// Types starting with 2 open MSignActivity with the type as an extra; types starting with
		// 3 show the SDK's input dialog on the Cordova activity. The result arrives later through
		// the listener methods.
		if (String.valueOf(type).startsWith("2")) {
			final Intent intent = new Intent(cordova.getActivity(), MSignActivity.class);
			intent.putExtra("type", type);
			cordova.getActivity().startActivity(intent);
		}
		else if (String.valueOf(type).startsWith("3")) {
			api.setContext(cordova.getActivity());
			api.showMassInputDialog(type);
		}
		else {
			callbackContext.error("type is not include [20,40)");
		}

	}

	private void getSignCA(final CordovaArgs args) throws Exception {

		if (api == null) {
			callbackContext.error("must init first");
			return;
		}
		final int signId = args.optInt(0);
		LOG.d(TAG, "getSignCA : " + signId);
		Bitmap signatureBitmap;
		// If the SDK returns null here, bitmapToBase64 yields an empty base64Img instead of an
		// error.
		signatureBitmap = api.getSignatureBitmap(signId);
		try {
			final String base64Img = bitmapToBase64(signatureBitmap);
			callbackContext.success(makeResultForOptions(base64Img, "1"));
		}
		catch (final JSONException e) {
			LOG.e(TAG, "getSignCA Exception : ", e);
			callbackContext.error("get result Exception : " + e.getMessage());
		}
	}

	private void getSignListCA(final CordovaArgs args) throws Exception {

		if (api == null) {
			callbackContext.error("must init first");
			return;
		}
		String idStr = args.optString(0);
		// Each id becomes one result object in input order; a non-numeric id throws, the outer
		// catch handles it, and the whole call fails.
		String[] ids = idStr.split(",");
		LOG.d(TAG, "getSignListCA : " + ids.toString());
		try {
			JSONArray resultArray = new JSONArray();

			for (int i = 0; i < ids.length; i++) {
				int id = Integer.parseInt(ids[i]);
				Bitmap signatureBitmap;
				signatureBitmap = api.getSignatureBitmap(id);
				try {
					resultArray.put(makeResultForOptions(bitmapToBase64(signatureBitmap), "1"));

				}
				catch (final JSONException e) {
					// A JSON failure for one entry only drops that entry from the array.
					LOG.e(TAG, "getSignListCA JSONException : ", e);
				}
			}

			callbackContext.success(resultArray);

		}
		catch (Exception e) {
			LOG.e(TAG, "getSignListCA Exception : ", e);
			callbackContext.error("get result Exception : " + e.getMessage());
		}
	}

	private void getEncryptCA(final CordovaArgs args) throws Exception {

		if (api == null) {
			callbackContext.error("must init first");
			return;
		}
		LOG.d(TAG, "getEncryptCA");

		final String account = args.optString(0);
		final String idcard = args.optString(1);
		final String name = args.optString(2);
		final String tid = args.optString(3);
		// A non-empty tid replaces the one set by initCA.
		if (!TextUtils.isEmpty(tid)) api.setTID(tid);

		api.setData(13, account);
		api.setData(14, idcard);
		api.setData(16, name);

		String datagram = null;
		// Any exception from getUploadDataGram is ignored and treated like a null datagram, which
		// is reported as not ready.
		try {
			datagram = api.getUploadDataGram();
		}
		catch (Exception e) {}

		if (datagram != null) {

			LOG.d(TAG, "isReadyToUpload true");

			try {
				// The result fields are reused here: base64Img carries "0" and data carries the
				// datagram.
				callbackContext.success(makeResultForOptions("0", datagram));
			}
			catch (final Exception e) {
				LOG.e(TAG, "getEncryptCA Exception : ", e);
				callbackContext.error("get result Exception : " + e.getMessage());
			}
		}
		else {
			LOG.d(TAG, "isReadyToUpload false");
			callbackContext.error("is not ready to upload");
		}
	}

	@SuppressLint("SimpleDateFormat")
	private JSONObject makeResultForOptions(final String base64, final String data) throws JSONException {
		// Stamps each result with the current local time in the form yyyy-MM-dd HH:mm:ss.
		final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String dateString = sdf.format(new Date(System.currentTimeMillis()));

		final JSONObject results = new JSONObject();
		results.put("base64Img", base64);
		results.put("data", data);
		results.put("dateString", dateString);
		return results;
	}

	private String bitmapToBase64(final Bitmap bitmap) {
		// Returns an empty string for a null bitmap or a failed write. Otherwise it returns the
		// PNG bytes, written at quality 100 and encoded with Base64.DEFAULT, which inserts line
		// breaks.
		String result = "";
		ByteArrayOutputStream baos = null;
		try {
			if (bitmap != null) {
				baos = new ByteArrayOutputStream();
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);

				baos.flush();
				baos.close();

				final byte[] bitmapBytes = baos.toByteArray();
				result = Base64.encodeToString(bitmapBytes, Base64.DEFAULT);

			}
		}
		catch (final IOException e) {

		}
		finally {
			// Closing again here has no effect on a ByteArrayOutputStream, so the earlier close in
			// the try block does no harm.
			try {
				if (baos != null) {
					baos.flush();
					baos.close();
				}
			}
			catch (final IOException e) {

			}
		}
		return result;
	}

	private String getUuid() {
		String uuid = null;
		try {
			uuid = Settings.Secure.getString(cordova.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		catch (Exception e) {
			uuid = cordova.getActivity().getPackageName();
		}
		return uuid;
	}

	void initScreen() {
		DisplayMetrics dm = new DisplayMetrics();
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		SCREEN_WIDTH = dm.widthPixels;
		SCREEN_HEIGHT = dm.heightPixels;
		scale = dm.density;
	}

	int px2dip(final float pxValue, final float scale) {
		// Adds 0.5 before truncating to round to the nearest integer, e.g. 301 px at scale 2.0
		// gives 150.5 + 0.5 = 151.
		return (int) (pxValue / scale + 0.5f);
	}

}
