/*
 * Runs the login screen, in two stages. On creation it shows a connecting dialog and starts a
 * version check. Its callback either shows a forced-update dialog or sends message 3 to the
 * handler, which dismisses the dialogs and cancels the check. The login button checks the input,
 * locks the form and runs LoginTask with this activity as listener. onResult then stores the
 * encrypted credentials and opens gesture-password creation or the app list, or shows an error
 * dialog. Dialogs are built through onCreateDialog by id, and the error ones read errorMessage
 * when built, so removeDialog has to come before showDialog.
 */
package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import belletec.libraries.log.LogFile;

import com.cydavia.ease.appcatalog.cpic.DeviceIdUtils;
import com.cydavia.ease.appcatalog.cpic.AppLaunchHelper;
import com.cydavia.ease.appcatalog.cpic.DialogUtils;
import com.cydavia.ease.appcatalog.cpic.ModelLoadTask;
import com.cydavia.ease.appcatalog.cpic.SessionAwareCallback;
import com.cydavia.ease.appcatalog.cpic.SettingsStore;
import com.cydavia.ease.appcatalog.cpic.UserInfo;
import com.cydavia.ease.appcatalog.shared.utils.ApkInstallHelper;
import com.cydavia.ease.appcatalog.shared.utils.LogPaths;
import com.cydavia.ease.appcatalog.utils.AppSessionManager;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.LogUploader;
import com.cydavia.sdk.appcatalog.model.AppDetailInfo;
import com.cpic.appstore.R;
import com.example.mysdk.PushService;
import com.welretor.time.RecordTime;
import com.welretor.tools.WelretorTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import unnamed.AppFacade;
import unnamed.Constants;
import unnamed.DeviceIdSet;
import unnamed.LocalDataStore;
import unnamed.LoginTask;
import unnamed.ResultCallback;
import unnamed.LoginResultListener;
import unnamed.UserDbManager;

// 登录界面
public class Login extends ActivityBase implements OnClickListener,
		LoginResultListener {

	/**
	 * Dialog ids for showDialog and onCreateDialog. DIALOG_LOGIN_ERROR is also the key looked up
	 * in LoginTask.getErrorCodes() to find the one error that leads to the password page.
	 */
	private static final int DIALOG_LOGIN_ERROR = -2;
	private static final int DIALOG_ERROR = 1;
	private static final int DIALOG_UPDATE = 5;
	private static final int DIALOG_CONNECTTING = 11;

	/**
	 * Public and static; the only thing this class does with it is reset it to null in onRestart.
	 */
	public static String pendingUser = null;
	/**
	 * The credentials are static, so they outlive a single Login instance. initViews fills them
	 * from preferences, doLogin overwrites them, and clearCredentials sets them back to null.
	 */
	private static String username = null;
	private static String password = null;
	/**
	 * Static double-press flag for the back key. Only the second press resets it, and there is no
	 * timeout, so that press can come at any later time.
	 */
	private static Boolean backPressed = false;

	private EditText emailInput;
	private EditText passwordInput;
	private TextView changePasswordView; // 修改密码
	private Button loginButton; // 登陆按钮
	private ProgressDialog connectDialog;
	ModelLoadTask connectTask;
	SettingsStore settingsStore;

	private ProgressDialog loadingDialog;
	private CheckBox rememberMe;
	private LinearLayout progressLayout;

	private Map<String, String> config;
	private SharedPreferences loginPrefs;
	private String loginMode;
	private InputMethodManager inputManager;

	/**
	 * Set when the field is initialised, so it is this activity; registerDeviceIds hands it to
	 * PushService.
	 */
	private Context context = Login.this;

	/**
	 * versionCallback fills these two before it shows DIALOG_UPDATE. errorMessage must be non-null
	 * before either error dialog is built, because both call startsWith on it.
	 */
	private String updateUrl = "";
	private String updateMessage = "";
	private String errorMessage = null;

	private TextView versionView;

	protected void onCreate(Bundle savedInstanceState) {

		// FLAG_SECURE is added before the content is set, so the window is protected from its
		// first frame.
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
		super.onCreate(savedInstanceState);

		// Stores the display width and height in static DeviceIdUtils fields, for other code to
		// read.
		DeviceIdUtils.pendingCount = getWindowManager().getDefaultDisplay()
				.getWidth();
		DeviceIdUtils.failureCount = getWindowManager().getDefaultDisplay()
				.getHeight();

		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.phone_login);
		settingsStore = new SettingsStore(this);

		// The "login" extra selects a mode: "2" fills in the saved password, and "3" makes
		// onResult always send the user to gesture creation.
		this.loginMode = getIntent().getStringExtra("login");
		initViews();
		// The flag is inverted, so false turns the controls back on after initViews turned them
		// off.
		setInputsEnabled(false);

		bindLogoLongClick();

		// The connecting dialog stays up until the version callback fails, shows the update
		// dialog, or triggers handler message 3.
		showDialog(DIALOG_CONNECTTING);
		connectTask = new ModelLoadTask(this, this, versionCallback, AppUtils.viewIdMap);
		connectTask.execute(DeviceIdUtils.getDeviceId(getApplicationContext()), getAppVersion());
	}

	/**
	 * Returns the manifest versionName, or "" when the package lookup fails.
	 */
	private String getAppVersion() {
		PackageManager pm = this.getPackageManager();
		String version = "";
		try {
			version = String.valueOf(pm.getPackageInfo(this.getPackageName(),
					0).versionName);
		} catch (NameNotFoundException e) {
		}
		return version;
	}

	private void bindLogoLongClick() {
		findViewById(R.id.logo_tb).setOnLongClickListener(
				new OnLongClickListener() {
					// Returning true consumes the long press, so the logo gets no click as well.
					public boolean onLongClick(View v) {
						new LogUploader(Login.this).upload();
						return true;
					}
				});
	}

	private void initViews() {
		emailInput = (EditText) findViewById(R.id.email);
		passwordInput = (EditText) findViewById(R.id.password);
		changePasswordView = (TextView) findViewById(R.id.change_p13_password);
		loginButton = (Button) findViewById(R.id.cpic_login_btn);
		rememberMe = (CheckBox) findViewById(R.id.remember_me);
		progressLayout = (LinearLayout) findViewById(R.id.ll_pro);
		versionView = (TextView) findViewById(R.id.version);
		setInputsEnabled(true);

		versionView.setText("版本信息 : v" + getAppVersion());

		loginButton.setOnClickListener(this);
		changePasswordView.setOnClickListener(this);

		// loginDialog is created here, so initViews must run before showLoginProgress or onResult
		// use it.
		loginDialog = new ProgressDialog(this);

		// Uses the shared AppUtils.appConfig when it is set, and otherwise loads app.conf from
		// assets; doLogin reads its exit_broatcast entry.
		config = AppUtils.appConfig;
		if (config == null) {
			config = LocalDataStore
					.loadAssetProperties(this, "app.conf");
		}

		loginPrefs = getSharedPreferences("login_info", Context.MODE_PRIVATE);
		// The default "" keeps setSelection(username.length()) valid on first launch.
		username = loginPrefs.getString("user", "");
		try {
			password = WelretorTools.decrypt(
					loginPrefs.getString(LogPaths.passwordKey, ""),
					"ENCRYPTION_KEY_PLACEHOLDER");
		} catch (Exception e) {
			// If decryption throws, password keeps whatever static value it already had.
			CpicLog.logErrorIfEnabled("Login",
					Log.getStackTraceString(e));
		}
		emailInput.setText(username);
		emailInput.setSelection(username.length());
		// Only mode "2" fills in the password and ticks remember-me; in the other modes the
		// password field is left empty.
		if ("2".equals(loginMode) && username != null && password != null) {
			passwordInput.setText(password);
			rememberMe.setChecked(true);
		}
	}

	/**
	 * 设置输入框是否可编辑
	 *
	 */
	public void setInputsEnabled(boolean enabled) {
		// The argument is inverted: true disables both fields, remember-me and the button, while
		// false enables them. Each call changes focusability in touch mode for the two text fields
		// only.
		emailInput.setFocusableInTouchMode(!enabled);
		passwordInput.setFocusableInTouchMode(!enabled);
		emailInput.setEnabled(!enabled);
		passwordInput.setEnabled(!enabled);
		rememberMe.setEnabled(!enabled);
		loginButton.setEnabled(!enabled);
	}

	/**
	 * 点击事件监听
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.change_p13_password: // 点击修改密码按钮
			openChangePassword();
			break;
		case R.id.cpic_login_btn: // 点击登陆按钮
			doLogin();
			break;
		default:
			break;
		}
	}

	/**
	 * 打开修改密码页面
	 *
	 */
	private void openChangePassword() {
		Intent intent = new Intent(); // 意图跳转
		intent.setClass(this, P13PasswordActivity.class); // 从哪个页面跳转到哪个页面
		// Channel 2 marks this path. The login-error dialog opens the same page with channel 1 and
		// the username.
		intent.putExtra("channel", 2); // 传入参数 类型int
		startActivity(intent); // 跳转页面
	}

	/**
	 * 验证用户名 invoke by onClick
	 */
	public void doLogin() {
		inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		// While loggingIn is true, onKeyDown skips the back-key handling; onResult clears it.
		loggingIn = true;

		// The username is trimmed but the password is not, so spaces in a password are sent as
		// typed.
		username = ((EditText) findViewById(R.id.email)).getText().toString()
				.trim();

		password = ((EditText) findViewById(R.id.password)).getText()
				.toString();

		// The error dialog builds its text from errorMessage at creation time, so it is removed
		// before a new error is shown.
		removeDialog(DIALOG_ERROR);
		if (AppUtils.isEmpty(username)) { // 判断用户名不能为空
			// The "ERR:" prefix tells the error dialogs to show the text after its four
			// characters.
			errorMessage = "ERR:用户名不能为空";
			showDialog(DIALOG_ERROR);
		} else if (Character.isWhitespace(username.charAt(0))) { // 判断用户名是否是空白字符，比如空格、制表符、回车等
			errorMessage = "ERR:用户名输入有误！";
			showDialog(DIALOG_ERROR);
		} else if (AppUtils.isEmpty(password)) { // 判断密码不能为空
			errorMessage = "ERR:密码不能为空";
			showDialog(DIALOG_ERROR);
		} else {// 进入加载登陆动画
			showLoginProgress();
			emailInput.setFocusableInTouchMode(false);
			passwordInput.setFocusableInTouchMode(false);
			emailInput.setEnabled(false);
			passwordInput.setEnabled(false);
			// Unlike setInputsEnabled, this lock also removes touch focus from remember-me.
			rememberMe.setFocusableInTouchMode(false);
			rememberMe.setEnabled(false);
			loginButton.setEnabled(false);

			// The facade cache is cleared before a new login starts.
			AppFacade.getInstance().clearCache();

			// Broadcasts the exit action named in the config before logging in.
			String exitAction = this.config.get("exit_broatcast");
			Intent i = new Intent();
			i.setAction(exitAction);
			sendBroadcast(i);
			// currVerCode holds the package name; currVerName stays null if the lookup fails.
			String currVerCode = getPackageName();
			String currVerName = null;
			try {
				PackageInfo info = getPackageManager().getPackageInfo(
						currVerCode, 0);
				currVerName = info.versionName;
			} catch (NameNotFoundException e) {
			}

			LogFile.log("登陆接口", "触发","时间戳:"+System.currentTimeMillis());
			// The task calls back onResult on this activity with either credentials or an error
			// string.
			LoginTask login = new LoginTask(this, this);
			// The eight positional arguments are username, password, an empty string, remember-me,
			// device id, package name, version name and signature. Keep this order when editing.
			login.execute(new String[] { username, password, "",
					String.valueOf(rememberMe.isChecked()),
					DeviceIdUtils.getDeviceId(this.getApplicationContext()),
					currVerCode, currVerName, buildSignature() });
			CpicLog.logDebugWithTag("Login",
					currVerCode + currVerName);

		}
	}

	protected void onResume() {
		super.onResume();
	}

	private Boolean loggingIn = false;
	ProgressDialog loginDialog = null;
	private boolean messageShown = false;

	Dialog errorDialog = null;

	/**
	 * The dialog cannot be cancelled, so only onResult's dismiss closes it.
	 */
	public void showLoginProgress() {
		loginDialog.setMessage("登录中...");
		loginDialog.setCancelable(false);
		loginDialog.show();
	}

	/**
	 * Hashes the device id, the static username, the literal "password" and the current time in
	 * milliseconds, so every call gives a different value. It returns "" if anything throws.
	 */
	protected String buildSignature() {
		String signatureStr = "";
		try {
			String userAgent = DeviceIdUtils
					.getDeviceId(getApplicationContext())
					+ username
					+ "password"
					+ System.currentTimeMillis();
			signatureStr = ApkInstallHelper.hashString(userAgent);
		} catch (Exception e) {
		}
		return signatureStr;
	}

	@Override
	public void onResult(String userName, String passWord, String error) {
		// Re-enables the form (the flag is inverted), clears loggingIn and closes the progress
		// dialog.
		setInputsEnabled(false);
		loggingIn = false;
		loginDialog.dismiss();

		try {

			if (error == null) {

				// Only users whose stored is_p13_user flag is set get their device ids bound to
				// the push service.
				boolean isP13User = LocalDataStore.getLoginFlag(this,
						"is_p13_user");

				if (isP13User) {
					registerDeviceIds();
				}

				// Both values are encrypted before they go into the user database row, along with
				// the time as a millisecond string, an empty partchannel and permiss "false".
				String sqliteUserName = WelretorTools.encrypt(userName,
						"ENCRYPTION_KEY_PLACEHOLDER");
				String sqlitePassWord = WelretorTools.encrypt(passWord,
						"ENCRYPTION_KEY_PLACEHOLDER");
				{
					Map<String, Object> values = new HashMap<String, Object>();
					values.put("username", sqliteUserName);
					values.put(Constants.catalogKey, sqlitePassWord);
					values.put("time", System.currentTimeMillis()
							+ "");
					values.put("partchannel", "");
					values.put("permiss", String.valueOf(false));

					if (UserDbManager.getInstance(this).saveUser(values)) {
						RecordTime.getSaveTime(userName, "用户信息保存成功!");
					}
				}
				LocalDataStore.saveLogin(this, userName, passWord, false);

				Intent homeIntent;
				// Routing examples: an empty stored pattern user, or mode "3", leads to gesture
				// creation. The same user with gesture-password flag "1" and an empty gesture also
				// creates one. A different user with flag "1" creates one whatever the gesture is.
				// Every other case opens the app list with the username and password as extras.
				UserInfo patternStore = AppUtils.patternStore;

				if ("".equals(patternStore.getUserName())
						|| "3".equals(loginMode)) {
					// 首次登录。创建手势密码
					CpicLog.logDebugWithTag("hfhf", "第一次登录");
					patternStore.setUserName(userName);
					homeIntent = new Intent(Login.this,
							CreateGesturePasswordActivity.class);
					homeIntent.putExtra("type", "Login");
				} else {
					// 不是首次登录
					if (userName.equals(patternStore.getUserName())) {
						CpicLog.logDebugWithTag("hfhf", "非第一次登录 与保存用户相同");
						// 与首次登录用户名相同,
						if ("1".equals(patternStore.getGesturePassword())
								&& "".equals(patternStore.getGesture())) {
							// 未设置手势密码 重新设置
							patternStore.setUserName(userName);
							homeIntent = new Intent(Login.this,
									CreateGesturePasswordActivity.class);
							homeIntent.putExtra("type", "Login");
						} else {
							// 忽略重新设置手势密码
							homeIntent = new Intent(Login.this,
									ActivityAppList.class);
							homeIntent.putExtra("username", userName);
							homeIntent.putExtra("password", passWord);
						}
					} else {
						// 与首次登录用户名不同
						CpicLog.logDebugWithTag("hfhf", "非第一次登录 与保存用户不同");
						if ("1".equals(patternStore.getGesturePassword())) {
							// 未设置手势密码 重新设置
							patternStore.setUserName(userName);
							homeIntent = new Intent(Login.this,
									CreateGesturePasswordActivity.class);
							homeIntent.putExtra("type", "Login");
						} else {
							// 忽略重新设置手势密码
							homeIntent = new Intent(Login.this,
									ActivityAppList.class);
							homeIntent.putExtra("username", userName);
							homeIntent.putExtra("password", passWord);
						}

					}
				}

				// The static credentials are cleared before leaving, and finish() takes Login off
				// the back stack.
				clearCredentials(userName, passWord);
				startActivity(homeIntent);
				finish();

			} else {
				if (getWindow() != null) {
					errorMessage = error;
					removeDialog(DIALOG_ERROR);
					// An error equal to the code stored under DIALOG_LOGIN_ERROR gets the dialog
					// that leads to the password page; any other error gets the generic one.
					if (errorMessage.equals(LoginTask.getErrorCodes().get(
							DIALOG_LOGIN_ERROR))) {
						showDialog(DIALOG_LOGIN_ERROR);
					} else {
						showDialog(DIALOG_ERROR);
					}
					loginButton.setEnabled(true);
				}

			}
		} catch (Throwable e) {
			// Any failure in the success path clears the static credentials and shows the generic
			// login error, so the user can try again.
			clearCredentials(userName, passWord);
			// String.valueOf(e) has no "ERR:" prefix, so createErrorDialog usually falls back to
			// its resource messages.
			errorMessage = String.valueOf(e);
			removeDialog(DIALOG_ERROR);
			showDialog(DIALOG_ERROR);
		}
	}

	private void clearCredentials(String username, String password) {
		// The fields are qualified with the class name because the parameters shadow them; the
		// parameters themselves are not used.
		Login.username = null;
		Login.password = null;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}

	private void registerDeviceIds() {
		DeviceIdSet deviceIdSet = new DeviceIdSet();

		// A HashSet, so an id that appears in several fields is bound only once.
		Set<String> deviceIdList = new HashSet<String>();

		// p13info is read from the application context and split into positional fields.
		String p13info = LocalDataStore.getLoginValue(AppCatalog.appContext,
				"p13info");

		String[] p13Fields = AppUtils.splitDecodedFields(p13info);

		// Fields 20 and 19 are joined as "f19|f18". With exactly 19 fields this is "" + "|" +
		// p13Fields[18]; with fewer it is just "|".
		String userIds = (p13Fields.length >= 20 ? p13Fields[19] : "") + "|"
				+ (p13Fields.length >= 19 ? p13Fields[18] : "");

		// This fixed id is always in the set, even when p13info yields no usable fields.
		deviceIdList.add("00000000000000");

		// Fields missing from a short p13info are skipped like empty ones. Dashes are stripped, and
		// the HashSet drops duplicate ids.
		if (p13Fields.length > 4 && !AppUtils.isEmpty(p13Fields[4]))
			deviceIdList.add(p13Fields[4].replace("-", ""));
		if (p13Fields.length > 6 && !AppUtils.isEmpty(p13Fields[6]))
			deviceIdList.add(p13Fields[6].replace("-", ""));
		if (p13Fields.length > 8 && !AppUtils.isEmpty(p13Fields[8]))
			deviceIdList.add(p13Fields[8].replace("-", ""));
		if (p13Fields.length >= 19 && !AppUtils.isEmpty(p13Fields[18]))
			deviceIdList.add(p13Fields[18].replace("-", ""));

		deviceIdSet.setIds(deviceIdList);

		// Binds the collected ids together with the userIds string built above.
		PushService.getInstance(context).bind(deviceIdSet, userIds);
	}

	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// messageShown is saved here, but nothing in this class reads it back.
		outState.putBoolean("message_shown", messageShown);
	}

	protected void onRestart() {
		super.onRestart();
		// Each time the activity restarts, pendingUser is reset.
		pendingUser = null;
	}

	public Dialog createUpdateDialog() {
		String msg = "请立即更新！";
		// Falls back to a fixed prompt when the server sends no message.
		if (updateMessage != null && !"".equals(updateMessage)) {
			msg = updateMessage;
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("发现新版本");
		builder.setMessage(msg)
				.setPositiveButton("马上体验",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Starts the update from updateUrl, which versionCallback set
								// before showing this dialog.
								AppLaunchHelper.startUpdate(
										Login.this, Login.this, updateUrl,
										"appcatalog", getPackageName(), 888,
										false, true, AppUtils.configMap,
										"示例企业版");
							}
						});

		// The dialog cannot be cancelled and has only this one button, so the update cannot be
		// declined.
		builder.setCancelable(false);
		return builder.show();
	}

	// 重写 按键事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled only while no login is running. The first press shows a toast; the
		// second sets a status listener and then unbinds.
		if (!loggingIn) {
			if (keyCode == KeyEvent.KEYCODE_BACK) {

				if (!backPressed) {
					backPressed = true;
					Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				} else {
					backPressed = false;

					PushService.getInstance(this).setListener(
							new com.example.mysdk.StatusListener() {

								// The app exits inside this callback: it broadcasts the kill
								// action, finishes the app list, clears the session and calls
								// System.exit.
								public void onStatus(String userIds) {
									Intent i = new Intent();
									i.setAction("CpicAppstore.AppKillProcesses");
									sendBroadcast(i);
									if (ActivityAppList.instance != null) {
										ActivityAppList.instance.finish();
									}

									AppSessionManager.getInstance(Login.this)
											.clearSession();
									AppUtils.exitApp(Login.this);
									System.exit(0);

								}
							});

					PushService.getInstance(this).unbind();

				}
				// Both paths return false for the back key as well as for other keys.
				return false;
			}
		}
		return false;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DIALOG_LOGIN_ERROR:
			return createLoginErrorDialog();
		case DIALOG_ERROR:
			return createErrorDialog();
		case DIALOG_UPDATE:
			return createUpdateDialog();
		case DIALOG_CONNECTTING:
			// The connecting dialog is built once and reused for later showDialog calls.
			if (connectDialog == null) {
				connectDialog = DialogUtils.showCancellableProgressDialog(this,
						null, getString(R.string.cpic_msg_connecting), true,
						true);
				connectDialog.setCancelable(false);
				connectDialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								finish();
								System.exit(0);
							}

						});
			}
			CpicLog.logDebug("Login" + connectDialog.hashCode());
			return connectDialog;
		default:
			break;
		}
		// Unknown ids return null.
		return null;
	}

	private Dialog createLoginErrorDialog() {
		String message = getResources().getString(R.string.login_err_message);
		// With errorMessage "ERR:x", substring(4) shows "x"; without the prefix the resource text
		// is used.
		if (errorMessage.startsWith("ERR:")) {
			message = errorMessage.substring(4);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setTitle(R.string.login_error)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// Re-enables the fields and button but not remember-me, then opens
								// the password page with channel 1 and the static username.
								emailInput.setFocusableInTouchMode(true);
								passwordInput.setFocusableInTouchMode(true);
								emailInput.setEnabled(true);
								passwordInput.setEnabled(true);
								loginButton.setEnabled(true);

								dialog.dismiss();
								Intent intent = new Intent(); // 意图跳转
								intent.setClass(Login.this,
										P13PasswordActivity.class); // 从哪个页面跳转到哪个页面
								intent.putExtra("username", username);
								intent.putExtra("channel", 1);
								startActivity(intent); // 跳转页面
							}
						});

		errorDialog = builder.create();
		errorDialog.setCanceledOnTouchOutside(false);
		return errorDialog;
	}

	private Dialog createErrorDialog() {
		String message = getResources().getString(R.string.login_err_message);
		// Checked in this order: the "ERR:" prefix, an exact account_error match, an
		// internet_error prefix, and finally the generic message.
		if (errorMessage.startsWith("ERR:")) {
			message = errorMessage.substring(4);
		} else if (getResources().getString(R.string.account_error).equals(
				errorMessage)) {
			message = getResources().getString(R.string.account_error_message);
		} else if (errorMessage.startsWith(getResources().getString(
				R.string.internet_error))) {
			message = getResources().getString(
					R.string.internet_error_message);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setCancelable(false)
				.setTitle(R.string.login_error)
				.setPositiveButton(R.string.ok,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								emailInput.setFocusableInTouchMode(true);
								passwordInput.setFocusableInTouchMode(true);
								emailInput.setEnabled(true);
								passwordInput.setEnabled(true);
								loginButton.setEnabled(true);

								dialog.dismiss();
							}
						});

		errorDialog = builder.create();
		errorDialog.setCanceledOnTouchOutside(false);
		return errorDialog;
	}

	private ResultCallback<com.cydavia.sdk.appcatalog.model.AppDetailInfo> versionCallback = new SessionAwareCallback<com.cydavia.sdk.appcatalog.model.AppDetailInfo>(
					this, this) {
				@Override
				public void onSuccess(com.cydavia.sdk.appcatalog.model.AppDetailInfo o) {
					// Enables the form and hides the progress bar as soon as the version result
					// arrives.
					setInputsEnabled(false);
					progressLayout.setVisibility(View.GONE);
					try {
						if (o != null) {
							String updateurl = o.getSummary();
							String updateType = o.getSubtitle();

							CpicLog.logDebugWithTag("hfhf", "uptadeType:   " + updateType);

							// A subtitle of "true" forces an update; the summary is then the
							// download URL and detailUrl is the message shown.
							if ("true".equals(updateType)) {
								if (connectDialog != null) {
									dismissDialog(DIALOG_CONNECTTING);
								}
								updateUrl = updateurl;
								updateMessage = o.getDetailUrl();
								showDialog(DIALOG_UPDATE);
							} else {
								// Message 3 asks the handler to dismiss the dialogs and cancel the
								// check. If o is null, no branch runs.
								Message msg = Message.obtain();
								msg.what = 3;
								handler.sendMessage(msg);
							}
						}
					} catch (Exception e) {
						// Any exception while handling the result only shows a toast.
						Toast.makeText(Login.this, "SN号不存在！", Toast.LENGTH_LONG)
								.show();
					}
				}

				@Override
				public void onError(Throwable t) {
					String message = null != t.getCause() ? "服务器请求错误。"
							: "服务器请求错误。";
					if (AppUtils.isEmpty(message)) {
						message = Login.this
								.getString(R.string.msg_session_expired);
					}
					if (connectDialog != null) {
						dismissDialog(DIALOG_CONNECTTING);
					}

					// The alert cannot be cancelled, and its only button ends the process.
					new AlertDialog.Builder(Login.this)
							.setTitle("提示")
							.setMessage("版本检测失败，退出应用！\n" + message)
							.setCancelable(false)
							.setPositiveButton("确定",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialogInterface,
												int i) {
											finish();
											System.exit(0);
										}
									}).show();
				}
			};

	/**
	 * A Handler built with no arguments uses the looper of the thread that creates it, which is
	 * the UI thread here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				if (connectDialog != null) {
					dismissDialog(DIALOG_CONNECTTING);
				}
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				if (connectTask != null) {
					// Cancelling with true interrupts the version check if it is still running.
					connectTask.cancel(true);
				}
				break;
			case 4:
				// Message 4 only shows a toast; nothing in this class sends it.
				Toast.makeText(Login.this, "数据库备份完毕", Toast.LENGTH_SHORT)
						.show();
				break;
			}
		};
	};

}
