/*
 * Settings screen that routes every row through one click switch: back, gesture management, cache
 * cleanup with confirmation, log upload, a web view test entry and logout. The test row is visible
 * only when the env entry of app.conf equals SIT in any case, and a long press on it opens a
 * developer test screen. Cache size is measured once in onCreate and again after each clearing, so
 * the confirmation shows the latest measurement. Logout waits for the push service to report a
 * status before wiping session and login data and ending the process.
 */
package com.cydavia.ease.appcatalog;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cydavia.ease.appcatalog.utils.AppSessionManager;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.CacheUtils;
import com.cydavia.ease.appcatalog.utils.LogUploader;
import com.cydavia.ease.appcatalog.webview.TestCordovaActivity;
import com.cpic.appstore.R;
import com.example.mysdk.PushService;
import com.example.mysdk.StatusListener;

import java.util.Map;

import unnamed.LocalDataStore;

public class SettingActivity extends ActivityBase implements View.OnClickListener {

	private TextView backButton; //返回按钮
	private RelativeLayout  gestureManagerLayout; //手势管理栏
    private RelativeLayout clearCacheLayout; //清理缓存入口
    private RelativeLayout  errorFeedbackLayout; //报错反馈
	private RelativeLayout webviewTestLayout; //webview测试入口
	private TextView exitText;  // 退出 textview
	/**
	 * Text from CacheUtils, shown in the clear-cache prompt; it is not re-measured if the cache
	 * grows while this screen stays open.
	 */
	private String cacheSize=null; // 缓存大小
	private ProgressDialog progressDialog=null;
	/**
	 * Static, so it is shared by all instances and replaced on each onCreate.
	 */
	private static Map<String, String> appConfig=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_layout);
		// Loaded before the env check below, which reads its env entry.
		appConfig = LocalDataStore.loadAssetProperties(this, "app.conf");
		backButton = (TextView)findViewById(R.id.gesture_manager_back);
		backButton.setOnClickListener(this);
		gestureManagerLayout=(RelativeLayout) this.findViewById(R.id.gesture_manager_rl);
		gestureManagerLayout.setOnClickListener(this);
        clearCacheLayout = (RelativeLayout) findViewById(R.id.clearCache);
		clearCacheLayout.setOnClickListener(this);
        cacheSize=CacheUtils.getCacheSize(getApplicationContext());
        errorFeedbackLayout = (RelativeLayout) findViewById(R.id.errorFeedback);
		errorFeedbackLayout.setOnClickListener(this);
        webviewTestLayout=(RelativeLayout) findViewById(R.id.webview_test_rl);
        webviewTestLayout.setOnClickListener(this);
        webviewTestLayout.setOnLongClickListener(new View.OnLongClickListener() { // 长按进入开发测试页
            public boolean onLongClick(View v) {
                startActivity(new Intent(SettingActivity.this, TestActivity.class));
                // Returning true consumes the long press, so the ordinary click that opens
                // TestCordovaActivity does not fire as well.
                return true;
            }
        });
		if (appConfig.get("env").equalsIgnoreCase("SIT")) { // 非生产环境才显示调试入口
			webviewTestLayout.setVisibility(View.VISIBLE);
		}else{
			webviewTestLayout.setVisibility(View.GONE);
		}
		exitText=(TextView) findViewById(R.id.exit_tv);
		exitText.setOnClickListener(this);
		initProgressDialog();
	}
	/**
	 * Builds a spinner that the back key cannot dismiss; it is created fresh on each onCreate.
	 */
	public void initProgressDialog(){
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("正在处理");
		progressDialog.setProgressStyle(progressDialog.STYLE_SPINNER);//设置成旋转的样式
		progressDialog.setIndeterminate(false);//设置进度条是否不明确
		progressDialog.setCancelable(false);//设置旋转进度条是否可以按退回键取消
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		    case R.id.gesture_manager_back:
			    finish();
			    break;
            case R.id.gesture_manager_rl:
                Intent gestureSettingIntent=new Intent(SettingActivity.this,GestureManagementActivity.class);
                // Tags the launch with this screen's name under the type extra.
                gestureSettingIntent.putExtra("type","SettingActivity");
			    startActivity(gestureSettingIntent);
			    break;
	     	case R.id.webview_test_rl: // webview测试
                Intent testcordovaIntent=new Intent(SettingActivity.this,TestCordovaActivity.class);
                startActivity(testcordovaIntent);
			    break;
		    case R.id.clearCache:
                // Only a confirm button is offered; dismissing the dialog any other way leaves the
                // cache untouched.
                new AlertDialog.Builder(SettingActivity.this).setTitle("提示")
                        .setMessage("缓存大小为:"+cacheSize+",确定要清理缓存吗?")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        CacheUtils.clearAppCache(getApplicationContext());
                                        // Re-measured so the next prompt shows the size after
                                        // clearing.
                                        cacheSize=CacheUtils.getCacheSize(getApplicationContext());
                                    }
                                }).show();
			    break;
            case R.id.errorFeedback:
                // A new uploader is created on every tap.
                new LogUploader(SettingActivity.this).upload();
                break;
		    case R.id.exit_tv: // exit
                new AlertDialog.Builder(SettingActivity.this).setTitle("提示")
                        .setMessage("是否退出？")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                exitApp();

                            }
                        }).setNegativeButton("取消", null).show();
			    break;
			default:
			    break;
		}
	}

    private void exitApp(){
		// The listener is in place before unbind is requested, so the status reported by unbinding
		// starts the cleanup; the status value itself is ignored.
		PushService.getInstance(this).setListener(new StatusListener() {
			@Override
			public void onStatus(String status) {
				AppSessionManager.getInstance(SettingActivity.this).clearSession();
				// The user name is read before the stored login is cleared, so the value for the
				// current user is removed.
				LocalDataStore.clearLoginValue(SettingActivity.this, LocalDataStore.getUserName(SettingActivity.this));
				AppUtils.exitApp(SettingActivity.this);
				finish();
				// Ending the process after finish also discards remaining activities and static
				// state such as appConfig.
				System.exit(0);
			}
		});
		PushService.getInstance(this).unbind();
	}

}
