/*
 * Changes an account password from a form holding the user name, old password, new password and
 * its confirmation. submitChangePassword checks these locally and stops at the first failure with
 * a toast; it then shows a progress dialog and runs ChangePasswordTask with the user name, old
 * password and new password. resultCallback dismisses the dialog and passes the server code to
 * handleResultCode, which shows a toast and closes the screen only on success. The intent's
 * "username" extra prefills the name, and "channel" either locks that field (1) or restricts which
 * names may be changed (2).
 */
package com.cydavia.ease.appcatalog;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavia.ease.appcatalog.cpic.DialogUtils;
import com.cydavia.ease.appcatalog.cpic.SessionAwareCallback;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.StatusCode;
import com.cpic.appstore.R;

import java.util.Locale;
import java.util.regex.Pattern;

import unnamed.ChangePasswordTask;

public class P13PasswordActivity extends ActivityBase implements View.OnClickListener {

    private ChangePasswordTask changeTask;

    private EditText userNameInput;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private Button nextButton;
    private TextView backButton;

    /**
     * Read from the intent with a default of 1: 1 locks the name field, 2 requires a "d_" prefix,
     * and any other value does neither.
     */
    private int channel;//频道值

    private ProgressDialog progressDialog;
    private final String tag = P13PasswordActivity.class.getSimpleName();

    SessionAwareCallback<StatusCode> resultCallback = new SessionAwareCallback<StatusCode>(this,
            this) {
        @Override
        public void onSuccess(StatusCode code) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (code != null) {
                handleResultCode(code.getCode());
            } else {
                // A null response is handled like code -101, the data-parsing error.
                handleResultCode(-101);
            }
        }

        @Override
        public void onError(Throwable err) {
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            // On a failed request the form keeps its input so the user can retry.
            showLongToast(getString(R.string.p13_password_interface_error), Toast.LENGTH_LONG);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hide the title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.p13_password_input);

        // Views must be found before the listeners and initial data can use them.
        bindViews();
        bindListeners();
        initData();
    }

    private void initData() {
        String username = getIntent().getStringExtra("username");
        channel = getIntent().getIntExtra("channel", 1);
        userNameInput.setText(username == null ? "" : username);

        if (channel == 1) {
            // Without focus the prefilled name cannot be edited.
            userNameInput.setFocusable(false);
            userNameInput.setFocusableInTouchMode(false);
        }
    }

    private void bindListeners() {
        nextButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    private void bindViews() {
        backButton = (TextView) findViewById(R.id.p13_password_back);
        userNameInput = (EditText) findViewById(R.id.p13_input_name);
        oldPasswordInput = (EditText) findViewById(R.id.p13_old_password);
        newPasswordInput = (EditText) findViewById(R.id.p13_new_password);
        confirmPasswordInput = (EditText) findViewById(R.id.p13_new_password_again);
        nextButton = (Button) findViewById(R.id.p13_password_next);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.p13_password_back:
                goBack();
                break;
            case R.id.p13_password_next:
                submitChangePassword();
                break;
            default:
                break;
        }

    }

    //返回
    private void goBack() {
        this.finish();
    }

    //提交修改
    private void submitChangePassword() {
        // Check order: name, old password, new password, confirmation, match, strength rules,
        // channel permission.
        if (userNameInput.getText().toString() == null || "".equals(userNameInput.getText().toString())) {
            showToast(getResources().getString(R.string.p13_user_is_null));
            return;
        }
        if (oldPasswordInput.getText().toString() == null || "".equals(oldPasswordInput.getText().toString())) {
            showToast(getResources().getString(R.string.p13_old_password_is_null));
            return;
        }
        if (newPasswordInput.getText().toString() == null || "".equals(newPasswordInput.getText().toString())) {
            showToast(getResources().getString(R.string.p13_new_password_is_null));
            return;
        }
         if (confirmPasswordInput.getText().toString() == null || "".equals(confirmPasswordInput.getText().toString())) {
            showToast(getResources().getString(R.string.p13_again_password_is_null));
            return;
        }
        // The comparison is exact and case-sensitive.
        if (!newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString())) {
            showToast(getResources().getString(R.string.p13_two_password_not_match));
            return;
        }
        // validatePasswords returns true when the password is rejected and has already shown its
        // toast.
        if (validatePasswords(userNameInput.getText().toString(), oldPasswordInput.getText().toString(),
                newPasswordInput.getText().toString())) {
            return;
        }

        // Example: with channel 2, "D_abc" passes because it is lower-cased first, while "abc" is
        // refused.
        if (channel == 2
                && !userNameInput.getText().toString().toLowerCase(Locale.getDefault()).startsWith("d_")) {
            Toast.makeText(getApplicationContext(), "您无权修改此密码", Toast.LENGTH_LONG).show();
            return;
        }

        //停止网络请求
        if (changeTask != null && !changeTask.isCancelled()) {
            changeTask.cancel(true);
        }

        if (progressDialog == null) {
            // Created once and reused; Back can cancel it, but a touch outside cannot.
            progressDialog = DialogUtils.showProgressDialog(this, "", getString(R.string.load_text), true);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
        progressDialog.show();

        //开始网络请求
        changeTask = new ChangePasswordTask(this, this, resultCallback, AppUtils.viewIdMap);
        changeTask.execute(userNameInput.getText().toString(),
                oldPasswordInput.getText().toString(), newPasswordInput
                        .getText().toString());
    }

    /**
     * 校验密码是否符合规则
     * @param userName 用户名
     * @param oldPassword 原始密码
     * @param newPassword 新密码
     * @return 校验结果
     */
    private boolean validatePasswords(String userName, String oldPassword, String newPassword) {
        // The space check runs first so that it gets its own message; only then is strength
        // tested.
        boolean result = false;
        if (containsSpace(newPassword)) {
            result = true;
            showToast(getString(R.string.p13_newpwd_space_error));
        } else if (!isPasswordStrong(newPassword)) {
            result = true;
            showToast(getString(R.string.p13_other_error));
        }
        return result;
    }

    /**
     * 判断新密码是否符合复杂度规则
     * @param newPassword 新密码
     * @return true：符合 false：不符合
     */
    private boolean isPasswordStrong(String newPassword) {
        // Allows 8 to 16 characters; each lookahead rejects a string built from just two of the
        // four classes (upper, lower, digit, symbol), so at least three are needed. Example:
        // "abcd1234" fails, "Abcd1234" passes.
        String regex = "^(?![a-zA-Z]+$)(?![A-Z0-9]+$)(?![A-Z\\W_]+$)(?![a-z0-9]+$)(?![a-z\\W_]+$)(?![0-9\\W_]+$)[a-zA-Z0-9\\W_]{8,16}$";
        return Pattern.compile(regex).matcher(newPassword).matches();
    }

    /**
     * 判断是否含有空格
     * @return true：含有 false：不含有
     */
    private boolean containsSpace(String newPassword) {
        // Only the ASCII space character is detected; other whitespace is left to the strength
        // check.
        int length = newPassword.length();
        boolean result = false;
        for (int i = 0; i < length; i++) {
            if (newPassword.charAt(i) == ' ') {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * 显示长时提示
     * @param message  提示消息
     * @param duration 未使用
     */
    private void showLongToast(String message, int duration) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG)
                .show();
    }

    /**
     * 显示提示框
     * @param message 提示消息
     */
    private void showToast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
                .show();
    }

    private void handleResultCode(int resultCode) {
        // Each code logs and shows the same message; 0 also closes the screen, and any code not
        // listed falls back to the generic error.
        switch (resultCode) {
            case -1:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_user_empty));
                showToast(getString(R.string.p13_user_empty));
                break;
            case -2:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_oldpwd_empty));
                showToast(getString(R.string.p13_oldpwd_empty));
                break;
            case -3:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_newpwd_empty));
                showToast(getString(R.string.p13_newpwd_empty));
                break;
            case -4:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_user_not_exsit));
                showToast(getString(R.string.p13_user_not_exsit));
                break;
            case -5:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_oldpwd_error));
                showToast(getString(R.string.p13_oldpwd_error));
                break;
            case -6:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_change_timeout));
                showToast(getString(R.string.p13_change_timeout));
                break;
            case -7:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_other_error));
                showToast(getString(R.string.p13_other_error));
                break;
            case -101:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_data_parser_exception));
                showToast(getString(R.string.p13_data_parser_exception));
                break;
            case 0:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_change_pwd_success));
                showToast(getString(R.string.p13_change_pwd_success));
                this.finish();
                break;
            default:
                CpicLog.logInfoWithTag(tag, getString(R.string.p13_other_error));
                showToast(getString(R.string.p13_other_error));
                break;
        }
    }

}
