/*
 * Runs one login attempt from onCreate: it initialises the SDK, starts SdkService, builds a
 * LoginManager from the intent extras and shows progress in the status text. Success is reported
 * only at stage two, and every failure path goes through fail, which tells the static listener and
 * closes the screen. onDestroy releases the LoginManager.
 */
package com.zenbeno.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.seldeto.hycsdk.SdkJni;
import com.zenbeno.sdk.LoginManager;
import com.zenbeno.sdk.R;
import com.zenbeno.sdk.service.SdkService;

import unnamed.LoginCallback;

/**
 * Video service login started by the HycVideo plugin: starts SdkService (incoming calls), logs in
 * through LoginManager (appLogin, then the SDK's two login stages) showing the stage, reports the
 * outcome to the plugin's listener and closes.
 */
public class PluginMainActivity extends Activity {

    public interface LoginListener {
        void onLoginFail(String message);

        void onLoginSuccess();
    }

    /**
     * Static, so it outlives any one activity and must be set before the activity starts; nothing
     * here clears it.
     */
    private static LoginListener loginListener;
    private LoginManager loginManager;
    private TextView status;

    public static void setLoginListener(LoginListener listener) {
        loginListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.hyc_plugin_main);
        status = (TextView) findViewById(R.id.login_status);
        status.setText(R.string.hyc_login_start);
        String pwd = getIntent().getStringExtra("pwd");

        // The SDK is initialised before the service and the login that use it.
        SdkJni.getinstance().initSDK(this);
        startService(new Intent(this, SdkService.class));
        // the page hands over one password: it opens appLogin and the SDK account alike
        loginManager = new LoginManager(this, getIntent().getStringExtra("serviceIp"), null,
                getIntent().getStringExtra("username"), pwd, pwd);
        loginManager.setListener(new LoginCallback() {
            @Override
            public void onLoginResult(boolean success, int code, String info) {
                if (success) {
                    // A successful first result only shows progress; the screen stays open until
                    // stage two or an error.
                    status.setText(R.string.hyc_login_connecting);
                } else {
                    fail(info);
                }
            }

            @Override
            public void onLoginStageOne() {
                status.setText(R.string.hyc_login_stage_one);
            }

            @Override
            public void onLoginStageTwo() {
                // Stage two is the only success path: it reports onLoginSuccess and closes the
                // screen.
                status.setText(R.string.hyc_login_success);
                if (loginListener != null) {
                    loginListener.onLoginSuccess();
                }
                finish();
            }

            @Override
            public void onLoginError(String message) {
                fail(message);
            }
        });
        loginManager.login();
    }

    /**
     * Shared by a failed login result and by onLoginError, so both report to the listener the same
     * way.
     */
    private void fail(String message) {
        status.setText(message);
        if (loginListener != null) {
            loginListener.onLoginFail(message);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        loginManager.release();
    }
}
