/*
 * Unlocks a remembered account with a drawn pattern instead of typed credentials. onCreate takes
 * the stored pattern from AppUtils.patternCells, wires the lock view and shows spinner dialog 3
 * while ModelLoadTask checks the app version; versionCallback closes it and may raise the
 * forced-update dialog 2. A matching pattern, with a network connection, runs login(), which reads
 * the saved user and decrypted password from the "login_info" preferences and starts LoginTask.
 * onResult then either stores the user and opens ActivityAppList, or re-arms the pattern view and
 * shows error dialog 1. Wrong patterns raise errorCount, and the fifth failure opens dialog 4,
 * which wipes the gesture and sends the user to Login.
 */
package com.cydavia.ease.appcatalog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import belletec.frame.log.D;
import belletec.libraries.log.LogFile;

import com.cydavia.ease.appcatalog.cpic.AppLaunchHelper;
import com.cydavia.ease.appcatalog.cpic.DeviceIdUtils;
import com.cydavia.ease.appcatalog.cpic.DialogUtils;
import com.cydavia.ease.appcatalog.cpic.ModelLoadTask;
import com.cydavia.ease.appcatalog.cpic.SessionAwareCallback;
import com.cydavia.ease.appcatalog.cpic.SettingsStore;
import com.cydavia.ease.appcatalog.shared.utils.ApkInstallHelper;
import com.cydavia.ease.appcatalog.shared.utils.LogPaths;
import com.cydavia.ease.appcatalog.utils.AppSessionManager;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.LockPatternView;
import com.cydavia.sdk.appcatalog.model.AppDetailInfo;
import com.cpic.appstore.R;
import com.example.mysdk.PushService;
import com.welretor.time.RecordTime;
import com.welretor.tools.WelretorTools;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import unnamed.Constants;
import unnamed.DeviceIdSet;
import unnamed.LocalDataStore;
import unnamed.LoginResultListener;
import unnamed.LoginTask;
import unnamed.ResultCallback;
import unnamed.UserDbManager;

public class LoginGesturePasswordActivity extends ActivityBase implements LoginResultListener {
    private LockPatternView lockView;
    protected TextView messageText;
    private TextView usernameText;
    private TextView gestureManagementText;
    private TextView otherLoginText;
    private Context context = this;
    /**
     * Holds the same List object as AppUtils.patternCells rather than a copy, so clearing that
     * shared list also empties this pattern.
     */
    protected List<LockPatternView.Cell> chosenPattern = null;
    /**
     * Counts wrong patterns from 0 up to 4; it is only incremented while below 4, so the fifth
     * wrong pattern opens dialog 4 instead of counting further.
     */
    private int errorCount = 0;
    /**
     * Status text from the last failed login; dialog 1 builds its message from it.
     */
    private String errorMessage = null;
    private String username;
    private String password;

    ProgressDialog loginProgress = null;
    /**
     * Set from the version answer's summary and passed to AppLaunchHelper.startUpdate.
     */
    private String updateVersion = "";
    /**
     * Set from the version answer's detail URL and used as the update dialog's message text.
     */
    private String updateMessage = "";

    private ProgressDialog updateDialog;
    private SettingsStore gestureStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_login);
        chosenPattern = AppUtils.patternCells;
        // Used here for a debug log and by dialog 4, which persists the cleared gesture through
        // it.
        gestureStore = new SettingsStore(this, "GESTURE");
        D.d("hfhf","gesture loaded  :  " + (gestureStore.loadGesture() != null));
        D.d("hfhf","mChosenPattern set  :  " + (chosenPattern != null));

        AppUtils.defaultValue = "1";
        // stealthFlag is only raised here, never lowered in this class, and only when the stored
        // gesture locus is "0".
        if("0".equals(AppUtils.patternStore.getGestureLocus())){
            AppUtils.stealthFlag = "1";
        }
        lockView = (LockPatternView) findViewById(R.id.gesturepwd_login_lockview);
        messageText = (TextView) findViewById(R.id.gesturepwd_login_text);
        loginProgress = new ProgressDialog(this);
        usernameText = (TextView) findViewById(R.id.gesture_username_tv);
        usernameText.setText(AppUtils.patternStore.getUserName());
        gestureManagementText = (TextView) findViewById(R.id.gesture_management_tv);
        gestureManagementText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(LoginGesturePasswordActivity.this, GestureManagementActivity.class);
                intent.putExtra("type", "LoginGesturePasswordActivity");
                startActivity(intent);
                // finish() takes this lock screen off the back stack, so leaving the management
                // screen does not return here.
                finish();
            }
        });
        otherLoginText = (TextView) findViewById(R.id.login_other_tv);
        otherLoginText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Because chosenPattern is this same list, clearing it drops the cached gesture
                // before switching to password login with extra "3".
                AppUtils.patternCells.clear();
                Intent intent = new Intent(LoginGesturePasswordActivity.this, Login.class);
                intent.putExtra("login","3");
                startActivity(intent);
                finish();
            }
        });
        lockView.setOnPatternListener(patternListener);
        lockView.setTactileFeedbackEnabled(true);
        // errorCount is still 0, so the view starts neutral: empty white message, input enabled,
        // Correct mode.
        showPatternState(errorCount);

        // Dialog 3 is a non-cancellable spinner that covers the screen until versionCallback
        // dismisses it.
        showDialog(3);
        try {
            // Sends the device id and this app's versionName; if getPackageInfo throws, the
            // exception is only logged and no version check runs.
            new ModelLoadTask(this, this, versionCallback, AppUtils.viewIdMap).execute(
                    DeviceIdUtils.getDeviceId(getApplicationContext()),
                    getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        } catch (Exception e) {
            CpicLog.logErrorIfEnabled(LoginGesturePasswordActivity.class.getSimpleName(),
                    Log.getStackTraceString(e));
        }
    }

    /** The version check's answer: a subtitle of "true" is a forced update to the summary's URL. */
    private ResultCallback<AppDetailInfo> versionCallback = new SessionAwareCallback<AppDetailInfo>(this, this) {
        @Override
        public void onSuccess(AppDetailInfo o) {
            // The spinner is dismissed for every answer, including null; only a subtitle equal to
            // "true" opens update dialog 2.
            dismissDialog(3);
            if (o != null && "true".equals(o.getSubtitle())) {
                updateVersion = o.getSummary();
                updateMessage = o.getDetailUrl();
                showDialog(2);
            }
        }
    };

    protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
        @Override
        public void onPatternStart() {
            // Cancels a pending delayed clear from the last wrong attempt, so it cannot wipe the
            // stroke that has just begun.
            lockView.removeCallbacks(clearPatternTask);
            handlePatternStart();
        }

        @Override
        public void onPatternCleared() {
            lockView.removeCallbacks(clearPatternTask);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> selectedPattern) {
            // Example: four wrong patterns move errorCount 0→1→2→3→4, each showing its warning; at
            // 4 a correct pattern still logs in, while a wrong one opens lockout dialog 4.
            if (selectedPattern != null) {
                if (chosenPattern == null) {
                    // Drawing a pattern requires a stored pattern; with none, this screen fails
                    // instead of comparing.
                    throw new IllegalStateException(
                            "null chosen pattern in stage 'need to confirm");
                }
                if (errorCount < 4) {
                    // List.equals compares the cells in order, so the same cells drawn in a
                    // different sequence count as a mismatch.
                    if (chosenPattern.equals(selectedPattern)) {
                        // Login starts only with a connected network; otherwise dialog 5 appears,
                        // and its OK button ends the process.
                        if (LoginGesturePasswordActivity.isNetworkAvailable(LoginGesturePasswordActivity.this)) {
                            login();
                        } else {
                            showDialog(5);
                        }
                    } else {
                        errorCount++;
                        showPatternState(errorCount);
                    }
                } else if (errorCount == 4) {
                    if (chosenPattern.equals(selectedPattern)) {
                        if (LoginGesturePasswordActivity.isNetworkAvailable(LoginGesturePasswordActivity.this)) {
                            login();
                        } else {
                            showDialog(5);
                        }
                    } else {
                        // 手势密码错
                        showDialog(4);
                    }
                } else {
                    showDialog(4);
                }

            }
        }

        private void handlePatternStart() {
        }
    };
    /**
     * Armed by the first Back press; it stays armed, with no timeout, until the next Back press
     * logs the user out.
     */
    private boolean exitArmed = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!exitArmed) {
                exitArmed = true;
                Toast.makeText(LoginGesturePasswordActivity.this, "再按一次注销用户", Toast.LENGTH_SHORT).show();
            } else {
                exitArmed = false;
                // The listener is registered before unbind, so clearing the session, erasing the
                // saved login and exiting only happen once the push service reports a status; the
                // status text itself is ignored.
                PushService.getInstance(LoginGesturePasswordActivity.this).setListener(new com.example.mysdk.StatusListener() {
                    @Override
                    public void onStatus(String status) {
                        AppSessionManager.getInstance(LoginGesturePasswordActivity.this).clearSession();
                        LocalDataStore.clearLoginValue(LoginGesturePasswordActivity.this, LocalDataStore.getUserName(LoginGesturePasswordActivity.this));
                        AppUtils.exitApp(LoginGesturePasswordActivity.this);
                        LoginGesturePasswordActivity.this.finish();
                        System.exit(0);
                    }
                });
                PushService.getInstance(LoginGesturePasswordActivity.this).unbind();
            }
        }

        return false;
    }


    /**
     * True only when there is an active network that also reports itself connected; no active
     * network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            return true;
        }
        return false;
    }

    /**
     * Results arrive asynchronously in onResult, which is the only place the login progress dialog
     * is dismissed.
     */
    public void login() {

        showLoginProgress();
        //----登录请求

        SharedPreferences userInfo = getSharedPreferences("login_info", Context.MODE_PRIVATE);
        username = userInfo.getString("user", null);
        try {
            // The stored password is encrypted; if decryption throws, the error is logged and the
            // task still starts with whatever the field holds.
            password = WelretorTools.decrypt(userInfo.getString(LogPaths.passwordKey, null), "ENCRYPTION_KEY_PLACEHOLDER");
        } catch (Exception e) {
            CpicLog.logErrorIfEnabled(LoginGesturePasswordActivity.class.getSimpleName(),
                    Log.getStackTraceString(e));
        }


        // Detaching the listener stops further strokes from starting a second login while this one
        // runs; onResult re-attaches it on failure.
        lockView.setOnPatternListener(null);
        // Disables haptic feedback for the pattern view
        lockView.setTactileFeedbackEnabled(false);
        lockView.clearPattern();


        // The broadcast's action is read from the "exit_broatcast" entry of the app.conf asset and
        // is sent with no extras.
        String broadcastName =  LocalDataStore.loadAssetProperties(this, "app.conf").get("exit_broatcast");
        Intent intent = new Intent();
        intent.setAction(broadcastName);
        sendBroadcast(intent);


        String packageName = this.getPackageName();
        String versionName = null;
        try {
            versionName = getPackageManager().getPackageInfo(packageName, 0).versionName;
            LogFile.log("登陆接口", "触发", "时间戳:" + System.currentTimeMillis());


            LoginTask loginTask = new LoginTask(this, this);
            // Arguments in order: user, password, empty string, "false", device id, package name,
            // versionName and a fresh token from buildLoginToken.
            loginTask.execute(username, password, "", "false", DeviceIdUtils.getDeviceId(this
                    .getApplicationContext()), packageName, versionName, buildLoginToken());

        } catch (Exception e) {
            // If the version lookup or the task start throws, the request is abandoned and both
            // credential fields are cleared.
            username = null;
            password = null;
        }
        // versionName is still null here when the lookup failed, so the log then shows the package
        // name followed by "null".
        CpicLog.logDebugWithTag(LoginGesturePasswordActivity.class.getSimpleName(),
                packageName + versionName);

    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids: 1 login error, 2 forced update, 3 version-check spinner, 4 gesture lockout, 5
        // network error. Activity caches a dialog per id, which is why onResult removes dialog 1
        // before showing it again.
        Dialog dialog = null;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        switch (id) {
            case 1:
                String errorMessageToDisplay = getResources().getString(R.string.login_err_message);
                // Example: "ERR:Locked" displays "Locked"; a status equal to account_error or
                // starting with internet_error maps to its own text; anything else shows the
                // generic login error.
                if (errorMessage.startsWith("ERR:")) {
                    errorMessageToDisplay = errorMessage.substring(4);
                } else if (getResources().getString(R.string.account_error).equals(errorMessage)) {
                    errorMessageToDisplay = getResources().getString(
                            R.string.account_error_message);
                } else if (errorMessage
                        .startsWith(getResources().getString(R.string.internet_error))) {
                    errorMessageToDisplay = getResources()
                            .getString(R.string.internet_error_message);
                }
                builder.setMessage(errorMessageToDisplay)
                        .setCancelable(false)
                        .setTitle(R.string.login_error)
                        .setPositiveButton(R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                    }
                                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 2:
                // showUpdateDialog already shows the dialog before returning it.
                dialog = showUpdateDialog();
                break;
            case 3:
                // Built once and reused; it is not cancellable, so its cancel listener runs only
                // if the dialog is cancelled from code.
                if (updateDialog == null) {
                    updateDialog = DialogUtils.showCancellableProgressDialog(this, null,
                            getString(R.string.vesion_check2), true, false);
                    updateDialog.setCancelable(false);
                    updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            LoginGesturePasswordActivity.this.finish();
                            System.exit(0);
                        }
                    });
                }
                dialog = updateDialog;
                break;
            case 4:

                builder.setMessage("你已连续5次输错手势，手势解锁已关闭，请重新登录!")
                        .setCancelable(false)
                        .setTitle(R.string.prompt)
                        .setPositiveButton("确定",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        // Erases the stored gesture password and persists the
                                        // change, then empties the cached pattern before opening
                                        // Login with extra "5".
                                        AppUtils.patternStore.setGesturePassword("");
                                        gestureStore.saveGesture(AppUtils.patternStore);
                                        AppUtils.patternCells.clear();
                                        Intent intent = new Intent(LoginGesturePasswordActivity.this, Login.class);
                                        intent.putExtra("login","5");
                                        startActivity(intent);
                                        dialog.dismiss();
                                        finish();
                                    }
                                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                break;
            case 5:
                builder.setMessage("网络异常，请检查您的网络是否正常!")
                        .setCancelable(false)
                        .setTitle("登录错误")
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {
                                        dialog.dismiss();
                                        LoginGesturePasswordActivity.this.finish();
                                        System.exit(0);
                                    }
                                });
                dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
            default:
                break;
        }
        return dialog;
    }

    public Dialog showUpdateDialog() {
        String msg = null;
        // A null or empty detail text falls back to a fixed "update now" message; the dialog
        // cannot be dismissed with Back.
        if (updateMessage == null || "".equals(updateMessage)) {
            msg = "请立即更新！";
        } else
            msg = updateMessage;
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("发现新版本");
        builder.setMessage(msg);
        builder.setPositiveButton("马上体验", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                AppLaunchHelper.startUpdate(
                        LoginGesturePasswordActivity.this,
                        LoginGesturePasswordActivity.this,
                        updateVersion,
                        "appcatalog", getPackageName(),
                        888, false, true, AppUtils.configMap, "示例应用");
            }
        });
        builder.setCancelable(false);
        return builder.show();
    }

    protected String buildLoginToken() {
        String loginToken = "";
        try {
            // Hashes device id, stored user name, the literal "password" and the current
            // millisecond time, so two calls almost never give the same token; an empty string is
            // returned if hashing throws.
            loginToken = ApkInstallHelper.hashString(DeviceIdUtils.getDeviceId(this
                    .getApplicationContext())
                    + AppUtils.patternStore.getUserName() + "password"
                    + System.currentTimeMillis());
        } catch (Exception e) {
        }
        return loginToken;
    }

    /**
     * Update the pattern view for cell selection state
     */
    private void showPatternState(int errorCount) {

        // Counts 1 to 4 each show their own red warning and clear the stroke after one second; a
        // count above 4 keeps the current text and only switches to Wrong mode.
        if (errorCount == 0) {
            messageText.setTextColor(Color.WHITE);
            messageText.setText("");
            lockView.enableInput();
            lockView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            lockView.clearPattern();
        } else if (errorCount == 1) {
            messageText.setTextColor(Color.RED);
            messageText.setText(R.string.deblocking_wrong1);
            lockView.enableInput();
            lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            scheduleClearPattern();
        } else if (errorCount == 2) {
            messageText.setTextColor(Color.RED);
            messageText.setText(R.string.deblocking_wrong2);
            lockView.enableInput();
            lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            scheduleClearPattern();
        } else if (errorCount == 3) {
            messageText.setTextColor(Color.RED);
            messageText.setText(R.string.deblocking_wrong3);
            lockView.enableInput();
            lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            scheduleClearPattern();
        } else if (errorCount == 4) {
            messageText.setTextColor(Color.RED);
            messageText.setText(R.string.deblocking_wrong4);
            lockView.enableInput();
            lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            scheduleClearPattern();
        } else {
            lockView.enableInput();
            lockView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
            scheduleClearPattern();
        }

    }

    /**
     * Schedule the pattern view to cleared.
     */
    private void scheduleClearPattern() {
        // Removing before posting leaves at most one clear pending, so another failure restarts
        // the 1000 ms delay.
        lockView.removeCallbacks(clearPatternTask);
        lockView.postDelayed(clearPatternTask, 1000);
    }

    private Runnable clearPatternTask = new Runnable() {

        public void run() {
            lockView.clearPattern();
        }
    };

    /**
     * Reuses the single non-cancellable dialog created in onCreate.
     */
    public void showLoginProgress() {
        loginProgress.setMessage("登录中...");
        loginProgress.setCancelable(false);
        loginProgress.show();

    }
    
    /*---------------------------------------------------Push--------------------------------------------*/

    private void uploadP13Info() {
        // Builds push IDs from the "p13info" login value split into fields: one constant ID plus
        // fields 4, 6, 8 and 18 with hyphens removed, skipping empty or missing fields; the Set
        // drops duplicates.
        DeviceIdSet deviceIdSet = new DeviceIdSet();
        Set<String> userIdSet = new HashSet();
        String key = "";
        String[] infos = AppUtils.splitDecodedFields(LocalDataStore.getLoginValue(
                AppCatalog.appContext,
                "p13info"));

        // Example: with 19 fields, field 19 is missing, so the key is "|" followed by field 18;
        // with 10 fields it is just "|".
        key = (infos.length >= 20 ? infos[19] : "")
                + "|"
                + (infos.length >= 19 ? infos[18] : "");
        userIdSet.add("00000000000000");
        if(infos.length > 4 && !AppUtils.isEmpty(infos[4])){
            userIdSet.add(infos[4].replace("-", ""));
        }
        if(infos.length > 6 && !AppUtils.isEmpty(infos[6])){
            userIdSet.add(infos[6].replace("-", ""));
        }
        if(infos.length > 8 && !AppUtils.isEmpty(infos[8])){
            userIdSet.add(infos[8].replace("-", ""));
        }
        if (infos.length >= 19) {
            if(!AppUtils.isEmpty(infos[18]) ){
                userIdSet.add(infos[18].replace("-", ""));
            }
        }
        deviceIdSet.setIds(userIdSet);
        PushService.getInstance(context).bind(deviceIdSet, key);
    }

    /**
     * Called when the login task finishes; a null status means success.
     */
    @Override
    public void onResult(String Username, String Password, String status) {
        loginProgress.dismiss();

        // A null status means success; any non-null status, even an empty one, is a failure.
        boolean success = false;

        if (status != null) {
            success = false;
        } else {
            success = true;
        }

        try {
            if (success) {
                // Push binding happens only for accounts whose stored "is_p13_user" flag is set.
                if (LocalDataStore.getLoginFlag(this, "is_p13_user")) {
                    uploadP13Info();
                }

                // Encrypted copies go to the user database, while saveLogin and the next screen's
                // extras receive the plain values.
                final String newUsername = WelretorTools.encrypt(Username, "ENCRYPTION_KEY_PLACEHOLDER");
                final String newPassword = WelretorTools.encrypt(Password, "ENCRYPTION_KEY_PLACEHOLDER");

                HashMap<String, String> map = new HashMap<String, String>();
                map.put("username", newUsername);
                map.put(Constants.catalogKey, newPassword);
                map.put("time", System.currentTimeMillis() + "");
                map.put("partchannel", "");
                map.put("permiss", "false");
                boolean saveUser = UserDbManager.getInstance(this).saveUser(map);
                if(saveUser){
                    RecordTime.getSaveTime(Username,"用户信息保存成功!");
                }

                LocalDataStore.saveLogin(this, Username, Password, false);
                Intent intent = new Intent(this, ActivityAppList.class);
                intent.putExtra("username", Username);
                intent.putExtra("password", Password);

                startActivity(intent);
                // Clears the credential fields before this screen finishes.
                clearCredentials(Username, Password);
                this.finish();
            } else {
                clearCredentials(Username, Password);

                // The view is re-armed only while the window exists, restoring the listener and
                // haptics that login() turned off; removing dialog 1 forces it to be rebuilt with
                // the new errorMessage.
                if (getWindow() != null) {
                    lockView.setOnPatternListener(patternListener);
                    lockView.setTactileFeedbackEnabled(true);
                    errorMessage = status;
                    removeDialog(1);
                    showDialog(1);
                }
            }
        } catch (Throwable t) {
            // Any failure during success handling, such as encryption, clears the credential
            // fields and leaves the user on this screen.
            clearCredentials(Username, Password);
        }
    }

    /**
     * Clears only the two fields; the parameters are not read.
     */
    private void clearCredentials(String Username, String Password) {
        username = null;
        password = null;
    }
}
