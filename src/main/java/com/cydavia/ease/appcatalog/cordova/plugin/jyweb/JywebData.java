/*
 * Stores and reads string key/value pairs for the web layer through a Cordova plugin, backed by
 * one private SharedPreferences file named jywebdata. execute picks a branch by action name:
 * saveJywebData writes a pair after checking that both parts are non-empty, and getJywebData looks
 * up a key and returns its stored string. The callback context of each call is kept in a field and
 * answered once per call.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.jyweb;

import android.content.Context;
import android.util.Log;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.AppUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONArray;
import org.json.JSONException;

public class JywebData extends CordovaPlugin {

    private final String TAG = JywebData.class.getSimpleName();

    private CordovaInterface cordova;
    private CallbackContext mCallbackContext;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

        this.cordova = cordova;
    }

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) {
        boolean result = false;

        // Kept in a field so every branch below answers the same caller; each call overwrites it,
        // so only the latest request's context is held.
        this.mCallbackContext = callbackContext;

        try {
            if ("saveJywebData".equals(action)) {
                // optString gives an empty string for a missing first argument, so a missing key
                // lands in the empty-key error; getString on index 1 throws JSONException when the
                // value is absent, and the catch turns that into an error callback.
                String key = args.optString(0);
                String value = args.getString(1);

                if (AppUtils.isEmpty(key)) {
                    mCallbackContext.error("key is empty!");
                } else if (AppUtils.isEmpty(value)) {
                    mCallbackContext.error("value is empty!");
                } else {

                    saveData(key,value);
                    mCallbackContext.success();
                    result = true;
                }
            } else if ("getJywebData".equals(action)) {
                String key = args.optString(0);

                if (AppUtils.isEmpty(key)) {
                    callbackContext.error("key is empty!");
                } else {
                    mCallbackContext.success(getData(key));
                    result = true;
                }
            }
        } catch (JSONException e) {
            CpicLog.logErrorWithTag(TAG, Log.getStackTraceString(e));
            mCallbackContext.error(e.getMessage());
        }

        // Unknown actions, empty arguments and JSON failures return false; only a completed save
        // or read returns true.
        return result;
    }


    private void saveData(String key, String value) {
        // commit writes synchronously, so the value is stored before success is sent to the
        // caller.
        cordova.getActivity().getSharedPreferences("jywebdata", Context.MODE_PRIVATE)
                .edit()
                .putString(key,value)
                .commit();
    }

    /**
     * A key that was never saved yields an empty string rather than an error.
     */
    private String getData(String key){
        return cordova.getActivity().getSharedPreferences("jywebdata", Context.MODE_PRIVATE)
                .getString(key, "");
    }

}
