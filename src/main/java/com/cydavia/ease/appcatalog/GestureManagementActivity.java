/*
 * Settings screen for the unlock pattern, whose state is held in the shared AppUtils.patternStore
 * and written back through a SettingsStore named "GESTURE" after each change. signalSwitch turns
 * the pattern on by opening CreateGesturePasswordActivity, or off by clearing the stored cells and
 * code. trajectorySwitch stores the locus flag. Two managed dialogs let the user either confirm
 * the login password before drawing a new pattern, or drop the pattern and log in again. onResume
 * re-reads the enabled flag, so the switch and rows catch up after a pattern is created. The
 * "type" extra, kept in sourceType, decides where back and disabling lead.
 */
package com.cydavia.ease.appcatalog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydavia.ease.appcatalog.cpic.SettingsStore;
import com.cydavia.ease.appcatalog.shared.utils.LogPaths;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.SwitchView;
import com.cpic.appstore.R;
import com.welretor.tools.WelretorTools;

/**
 * 手势管理器
 */
public class GestureManagementActivity extends ActivityBase {
    /**
     * Read from the private "login_info" preferences in onCreate; the user name is shown in the
     * password dialog, and the password is decrypted only to compare it with what the user types.
     */
    private String savedUsername;
    private String savedPassword;
    private SettingsStore preferenceStore;
    // 手势密码轨迹开关
    private SwitchView trajectorySwitch;
    // 手势解锁开关
    private SwitchView signalSwitch;
    private LinearLayout trajectoryLayout;
    private RelativeLayout gestureLayout;
    private RelativeLayout forgetGestureLayout;
    private TextView backView;

    /**
     * onCreate overwrites this with the "type" extra, which may be null; every comparison calls
     * equals on the constant, so null simply matches nothing.
     */
    private String sourceType = "";

    /**
     * 监听返回键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // From the login-pattern screen, back reopens that screen; from SettingActivity it just
        // finishes; from any other source the screen stays open. The method returns false for
        // every key and never calls super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ("LoginGesturePasswordActivity".equals(sourceType)) {
                Intent intent = new Intent(this, LoginGesturePasswordActivity.class);
                startActivity(intent);
                finish();
            }else if ("SettingActivity".equals(sourceType)){
                finish();
            }
        }
        return false;
    }

    /**
     * 初始化手势管理界面
     *
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesture_management_layout);

        this.sourceType = this.getIntent().getStringExtra("type");

        this.preferenceStore = new SettingsStore(this, "GESTURE");

        this.trajectoryLayout = (LinearLayout) findViewById(R.id.trajectory_layout);
        this.gestureLayout = (RelativeLayout) findViewById(R.id.gesture_layout);
        this.forgetGestureLayout = (RelativeLayout) findViewById(R.id.forget_gesture_layout);

        this.signalSwitch = (SwitchView) this.findViewById(R.id.signal_code_sb);

        SharedPreferences sharedPreferences = getSharedPreferences("login_info",
                MODE_PRIVATE); // 私有数据
        this.savedUsername = sharedPreferences.getString("user", null);
        this.savedPassword = sharedPreferences.getString(LogPaths.passwordKey, null);

        // Enabled shows the switch on, and when reached from SettingActivity the forget row is
        // hidden; disabled hides all three rows.
        if ("1".equals(AppUtils.patternStore.getGesturePassword())) {
            this.signalSwitch.setSwitchStatus(true);
            if ("SettingActivity".equals(sourceType)) {
                forgetGestureLayout.setVisibility(View.INVISIBLE);
            }
        } else {
            this.signalSwitch.setSwitchStatus(false);
            this.trajectoryLayout.setVisibility(View.INVISIBLE);
            this.gestureLayout.setVisibility(View.INVISIBLE);
            this.forgetGestureLayout.setVisibility(View.INVISIBLE);
        }

        this.signalSwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {
                // Turning on only opens the creation screen; if no pattern is saved there,
                // onResume reads "0" again and turns the switch back off.
                if (status) {
                    Intent i = new Intent(GestureManagementActivity.this,
                            CreateGesturePasswordActivity.class);
                    i.putExtra("type", "GestureManagementActivity");
                    startActivity(i);
                } else {
                    // Turning off resets the enabled flag, the shared cell list and the stored
                    // code, then persists them at once.
                    AppUtils.patternStore.setGesturePassword("0");
                    AppUtils.patternCells.clear();
                    AppUtils.patternStore.setGesture("");

                    preferenceStore.saveGesture(AppUtils.patternStore);

                    trajectoryLayout.setVisibility(View.INVISIBLE);
                    gestureLayout.setVisibility(View.INVISIBLE);
                    forgetGestureLayout.setVisibility(View.INVISIBLE);

                    // When reached from the login-pattern screen, disabling also leads to Login
                    // with "login" set to "4" and closes this screen.
                    if ("LoginGesturePasswordActivity".equals(sourceType)) {
                        Intent intent = new Intent(GestureManagementActivity.this, Login.class);
                        intent.putExtra("login", "4");
                        startActivity(intent);
                        finish();
                    }
                }
            }
        });


        this.trajectorySwitch = (SwitchView) this.findViewById(R.id.gesture_trajectory_sb);
        // The locus flag is stored as "1" for on and anything else for off.
        if ("1".equals(AppUtils.patternStore.getGestureLocus())) {
            this.trajectorySwitch.setSwitchStatus(true);
        } else {
            this.trajectorySwitch.setSwitchStatus(false);
        }
        this.trajectorySwitch.setOnSwitchChangeListener(new SwitchView.OnSwitchChangeListener() {
            @Override
            public void onSwitchChanged(boolean status) {

                if (status) {
                    AppUtils.patternStore.setGestureLocus("1");
                } else {
                    AppUtils.patternStore.setGestureLocus("0");
                }
                // Each toggle is persisted at once, so the flag survives even if the screen is
                // left by another path.
                preferenceStore.saveGesture(AppUtils.patternStore);
            }
        });


        this.backView = (TextView) this.findViewById(R.id.gesture_manager_back);
        this.backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if ("LoginGesturePasswordActivity".equals(sourceType)) {
                    Intent intent = new Intent(GestureManagementActivity.this, LoginGesturePasswordActivity.class);
                    startActivity(intent);
                    finish();
                } else if ("SettingActivity".equals(sourceType)) {
                    finish();
                }
            }
        });

        this.gestureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showDialog keeps each dialog per id once created, so onCreateDialog runs only
                // the first time for each id on this activity instance.
                showDialog(DIALOG_LOGIN);


            }
        });

        this.forgetGestureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDialog(DIALOG_FORGET_GESTURE);
            }
        });

        // Sets the shared AppUtils.onValue to "0" each time the screen is created.
        AppUtils.onValue = "0";
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Unlike onCreate, this also makes the rows visible again, which is needed after returning
        // from CreateGesturePasswordActivity with the flag newly set to "1".
        if ("1".equals(AppUtils.patternStore.getGesturePassword())) {
            this.signalSwitch.setSwitchStatus(true);
            this.trajectoryLayout.setVisibility(View.VISIBLE);
            this.gestureLayout.setVisibility(View.VISIBLE);
            if ("SettingActivity".equals(sourceType)) {
                forgetGestureLayout.setVisibility(View.INVISIBLE);
            } else {
                forgetGestureLayout.setVisibility(View.VISIBLE);
            }
        } else {
            this.signalSwitch.setSwitchStatus(false);
            this.trajectoryLayout.setVisibility(View.INVISIBLE);
            this.gestureLayout.setVisibility(View.INVISIBLE);
            this.forgetGestureLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        CpicLog.logInfoWithTag("KKKKK", "GestureManagementActivity_onDestroy");

        super.onDestroy();
    }

    /**
     * Ids passed to showDialog and matched in onCreateDialog; any other id yields an empty dialog.
     */
    private static int DIALOG_FORGET_GESTURE = 1;
    private static int DIALOG_LOGIN = 2;

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder mDialog = new AlertDialog.Builder(this);

        if (id == DIALOG_FORGET_GESTURE) {
            // The negative button, labelled to log in again, clears the pattern code and cells but
            // leaves the enabled flag as it was, then opens Login with "login" set to "3".
            mDialog.setMessage("忘记手势密码，需重新登录").setNegativeButton("重新登录", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    AppUtils.patternStore.setGesture("");
                    AppUtils.patternCells.clear();
                    preferenceStore.saveGesture(AppUtils.patternStore);

                    Intent intent = new Intent(GestureManagementActivity.this, Login.class);
                    intent.putExtra("login", "3");

                    startActivity(intent);
                    finish();

                    dialog.dismiss();
                }
            }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        } else if (id == DIALOG_LOGIN) {
            // Neither the back key nor a touch outside closes this dialog, so the user must pick
            // one of its two buttons.
            mDialog.setCancelable(false);
            mDialog.setTitle("请输入登录密码");

            LayoutInflater inflater = LayoutInflater.from(this);
            View gesturesLayout = inflater.inflate(R.layout.update_gesture_dialog_layout, null);
            mDialog.setView(gesturesLayout);

            final TextView username = (TextView) gesturesLayout.findViewById(R.id.update_gesture_username);
            username.setText(this.savedUsername);
            final EditText inputEdit = (EditText) gesturesLayout.findViewById(R.id.input_gesture_ed);

            mDialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    try {
                        // The stored encrypted password is decrypted through WelretorTools with a
                        // fixed key and compared exactly with the typed text.
                        String decryptPass = WelretorTools.decrypt(savedPassword, "ENCRYPTION_KEY_PLACEHOLDER");
                        if (decryptPass.equals(inputEdit.getText().toString())) {
                            // The text field is cleared because the same managed dialog, with this
                            // field, is shown again next time.
                            inputEdit.setText("");
                            // 修改手势密码页面
                            Intent intent = new Intent(GestureManagementActivity.this,
                                    CreateGesturePasswordActivity.class);
                            // Passes "UpdateGestureManagement", which is not "Login", so
                            // CreateGesturePasswordActivity opens DialogActivity after saving.
                            intent.putExtra("type", "UpdateGestureManagement");
                            startActivity(intent);

                            dialog.dismiss();
                        } else {
                            // On a mismatch only a toast is shown, and the dialog does not open
                            // the creation screen.
                            Toast.makeText(GestureManagementActivity.this, "登录密码错误",
                                    Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {

                    }
                }
            });
            mDialog.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

        }
        Dialog dialog = mDialog.create();
        dialog.setCanceledOnTouchOutside(false);// 点击外部不关闭
        return dialog;
    }

}
