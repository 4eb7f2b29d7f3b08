/*
 * A Cordova plugin that starts a third-party SDK login screen and reports its result back to page
 * script. The "login" action reads eight string arguments and passes them as intent extras to
 * PluginMainActivity. Before that activity starts, a listener is registered on it that later calls
 * the stored callback with success or error. The callback sits in a static field that every
 * execute call overwrites, so only the most recent call's callback gets the login outcome.
 * SDKListener is an empty Parcelable that holds no state.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.hyc;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.zenbeno.sdk.activity.PluginMainActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;

public class HycVideo extends CordovaPlugin {
    
    private final String TAG = HycVideo.class.getSimpleName();
    /**
     * Static, so it is shared by all plugin instances and always holds the callback from the
     * latest execute call.
     */
    private static CallbackContext gCallbackContext;
    
    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        
        // Stored before the action is checked, so even an unknown action replaces the pending
        // login callback.
        gCallbackContext = callbackContext;
        
        if ("login".equals(action)) {
            try {
                
                // Expected argument order is claim id, user name, password, case type, branch
                // code, survey unit code, server IP and task serial number; any missing entry
                // throws and is reported through error.
                String claimId = args.getString(0);
                String userName = args.getString(1);
                String userPwd = args.getString(2);
                String caseType = args.getString(3);
                String branchCode = args.getString(4);
                String surveyUnitCode = args.getString(5);
                String serverIp = args.getString(6);
                String taskSerialNo = args.getString(7);
                login(serverIp, userName, userPwd, claimId, caseType, branchCode, surveyUnitCode, taskSerialNo);
            } catch (JSONException e) {
                CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
                gCallbackContext.error(e.getLocalizedMessage());
            }
        }
        // Returns true for every action, so for an unknown action Cordova reports nothing and the
        // callback is never answered.
        return true;
    }
    
    
    public void login(String serverIp, String userName, String userPwd, String claimId, 
            String caseType, String branchCode, String surveyUnitCode, String taskSerialNo) {
        
        // Registered statically before the activity starts, so the listener is in place when the
        // SDK reports its result.
        PluginMainActivity.setLoginListener(sdkListener);
        Intent intent = new Intent(cordova.getActivity(), PluginMainActivity.class);
        
        intent.putExtra("serviceIp", serverIp);
        intent.putExtra("username", userName);
        intent.putExtra("pwd", userPwd);
        intent.putExtra("caseNo", claimId);
        intent.putExtra("caseType", caseType);
        intent.putExtra("branchCode", branchCode);
        intent.putExtra("surveyUnitCode", surveyUnitCode);
        intent.putExtra("taskSerialNo", taskSerialNo);
        
        cordova.getActivity().startActivity(intent);
    }
    
    /**
     * Routes the SDK outcome to whichever callback gCallbackContext holds when the SDK responds.
     */
    private PluginMainActivity.LoginListener sdkListener = new PluginMainActivity.LoginListener() {
        
        @Override
        public void onLoginFail(String message) {
            gCallbackContext.error(message);
        }
        
        @Override
        public void onLoginSuccess() {
            gCallbackContext.success();
        }
    };
    
    /**
     * Nothing is written or read when parcelling, so recreating it from a Parcel yields a fresh
     * instance with no state.
     */
    public static class SDKListener implements Parcelable {
        public void onLogin(){
        }

        protected SDKListener(Parcel in) {
        }
        
        public SDKListener() {
        }

        @Override
        public int describeContents() {
            // Zero means the parcelled form contains no file descriptors.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
        }

        public static final Creator<SDKListener> CREATOR = new Creator<SDKListener>() {
            @Override
            public SDKListener createFromParcel(Parcel in) {
                return new SDKListener(in);
            }

            @Override
            public SDKListener[] newArray(int size) {
                return new SDKListener[size];
            }
        };
    }
}
