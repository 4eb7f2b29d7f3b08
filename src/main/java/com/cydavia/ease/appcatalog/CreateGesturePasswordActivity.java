/*
 * Lets the user record a new unlock pattern by drawing it twice on the LockPatternView. The
 * listener drives a small state machine held in stage. A first drawing of at least four cells is
 * copied into chosenPattern and moves to NeedToConfirm. A matching second drawing goes to
 * savePattern, while a short or mismatched drawing turns the view to its wrong mode and schedules
 * hidePatternTask to clear it one second later. setStage is the one place that updates the header,
 * the reset link, input and the 3x3 preview, and savePattern writes the shared
 * AppUtils.patternStore and opens the next screen chosen by the "type" extra.
 */
package com.cydavia.ease.appcatalog;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cydavia.ease.appcatalog.cpic.SettingsStore;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.LockPatternView;
import com.cpic.appstore.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.LocalDataStore;

/**
 * 使用手势密码界面
 */
public class CreateGesturePasswordActivity extends ActivityBase {
    /**
     * Shows the current Stage's header string, in red for the wrong and too-short stages and in
     * white otherwise.
     */
    protected TextView headerText;
    /**
     * The "type" extra of the launching intent, possibly null; "Login" makes savePattern open the
     * app list, any other value opens DialogActivity.
     */
    private String sourceType;
    private LockPatternView lockPatternView;
    private SettingsStore preferenceStore;
    private TextView resetView;
    private TextView backView;
    /**
     * Small preview views indexed [row][column] that mirror chosenPattern; the cell indices of a
     * pattern must stay within 0..2.
     */
    private View[][] previewGrid = new View[3][3];

    /**
     * 密码的状态
     */
    protected static enum Stage {
        // 还在输入
        Introduction(R.string.lockpattern_recording_intro_header, -1, true),
        // 验证提示
        NeedToConfirm(R.string.lockpattern_need_to_confirm, -1, true),
        // 密码不一致
        ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong, -1, true),
        // 密码长度不足
        GeustureAtleastFour(R.string.lockpattern_recording_incorrect_too_short, -1, true);

        /**
         * View初始化构造器
         *
         * @param headerMessage
         *            顶部显示状态
         * @param footerMessage
         *            底部显示状态
         * @param patternEnabled
         *            从这个状态是否能输入密码
         */
        Stage(int headerMessage, int footerMessage, boolean patternEnabled) {
            this.headerMessage = headerMessage;
            this.footerMessage = footerMessage;
            this.patternEnabled = patternEnabled;
        }

        final int headerMessage;
        final int footerMessage;
        final boolean patternEnabled;
    }

    // 初始状态
    private Stage stage = Stage.Introduction;

    // 用于验证的密码
    protected List<LockPatternView.Cell> chosenPattern = null;

    /**
     * Receives the drawing callbacks from lockPatternView; only onPatternDetected changes the
     * stage.
     */
    protected LockPatternView.PatternListener patternListener = new LockPatternView.PatternListener() {
        private void handlePatternStart() {
        }

        @Override
        public void onPatternStart() {
            // Cancels a pending clear, so that a new drawing begun within a second of a wrong one
            // is not wiped while being drawn.
            lockPatternView.removeCallbacks(hidePatternTask);
            handlePatternStart();
        }

        @Override
        public void onPatternCleared() {
            lockPatternView.removeCallbacks(hidePatternTask);
        }

        @Override
        public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
        }

        @Override
        public void onPatternDetected(List<LockPatternView.Cell> pattern) {
            // A null pattern is ignored and the stage stays as it was.
            if (pattern == null) {
                return;
            }
            // A drawing of three cells or fewer is rejected; setStage then puts stage back to
            // Introduction, so even during confirmation the next drawing is taken as a new first
            // entry.
            if (pattern.size() < 4) {
                setStage(Stage.GeustureAtleastFour);
            } else {
                if (stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong) {
                    if (chosenPattern == null) {
                        // Cannot happen through this listener, because NeedToConfirm is only set
                        // right after chosenPattern is filled.
                        throw new IllegalStateException("null chosen pattern in stage 'need to confirm");
                    }
                    // List.equals compares the elements in order, so the same cells drawn in
                    // another order count as a mismatch.
                    if (chosenPattern.equals(pattern)) {
                        savePattern(chosenPattern);
                    } else {
                        // chosenPattern is kept, so every further drawing is compared with the
                        // same first entry until one matches or reset is tapped.
                        setStage(Stage.ConfirmWrong);
                    }
                } else if (stage == Stage.Introduction) {
                    // 保存要验证的密码
                    chosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
                    // Copied into a new list, so later changes to the list passed in don't alter
                    // the stored first entry.
                    setStage(Stage.NeedToConfirm);
                } else {
                    // Not reached as the code stands, because setStage never leaves stage at
                    // GeustureAtleastFour.
                    throw new IllegalStateException("Unexpected stage " + stage + " when "
                            + "entering the pattern.");
                }
            }
        }

    };
    /**
     * Clears the drawn lines; scheduleHidePattern posts it, and a new start or clear cancels it.
     */
    private Runnable hidePatternTask = new Runnable() {
        @Override
        public void run() {
            lockPatternView.clearPattern();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gesturepassword_create);

        sourceType = this.getIntent().getStringExtra("type");
        // Uses the same store name, "GESTURE", that GestureManagementActivity uses, so both
        // screens persist the same patternStore.
        preferenceStore = new SettingsStore(this, "GESTURE");

        AppUtils.defaultValue = "1";

        // When the trajectory setting is stored as "0", which is how GestureManagementActivity
        // writes "off", the shared stealthFlag is set to "0" as well.
        if ("0".equals(AppUtils.patternStore.getGestureLocus())) {
            AppUtils.stealthFlag = "0";

        }

        lockPatternView = (LockPatternView) this.findViewById(R.id.gesturepwd_create_lockview);
        headerText = (TextView) this.findViewById(R.id.gesturepwd_create_text);
        resetView = (TextView) this.findViewById(R.id.reset_gestures_tv);
        // Reset returns to Introduction; chosenPattern is not cleared, only shown as normal in the
        // preview, and the next drawing replaces it.
        resetView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setStage(Stage.Introduction);
            }
        });
        backView = (TextView) this.findViewById(R.id.gesture_create_back);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if ("GestureManagementActivity".equals(sourceType)) {
                    finish();
                }
                finish();
            }
        });
        // The listener and the preview grid must be set up before the first setStage, which clears
        // the view and walks previewGrid.
        lockPatternView.setOnPatternListener(patternListener);
        lockPatternView.setTactileFeedbackEnabled(true);
        initPreviewGrid();
        setStage(Stage.Introduction);
    }

    /*
     * 保存密码
     */
    private void savePattern(List<LockPatternView.Cell> pattern) {
        // Shared by reference, so when GestureManagementActivity later clears
        // AppUtils.patternCells, this same list is emptied too.
        AppUtils.patternCells = pattern;
        AppUtils.patternStore.setGesture(AppUtils.joinPatternCodes());
        // Marks the pattern as enabled; GestureManagementActivity reads this "1" in onResume to
        // show its switch as on.
        AppUtils.patternStore.setGesturePassword("1");
        if ("Login".equals(sourceType)) {
            Intent intent = new Intent(CreateGesturePasswordActivity.this, ActivityAppList.class);
            // The app list gets the stored user name and the password from the saved login.
            intent.putExtra("username", AppUtils.patternStore.getUserName());
            intent.putExtra("password", LocalDataStore.getSavedLogin(this).get("password"));
            startActivity(intent);
        } else {
            Intent intent = new Intent(CreateGesturePasswordActivity.this, DialogActivity.class);
            startActivity(intent);
        }
        // The store is written after the next screen is started but before this one finishes.
        preferenceStore.saveGesture(AppUtils.patternStore);

        finish();
    }

    /**
     * 初始化预览方格
     */
    private void initPreviewGrid() {
        // Row-major mapping: the view for (row, column) is preview_(row*3+column), so cell (1,2)
        // is preview_5.
        previewGrid = new View[3][3];
        previewGrid[0][0] = findViewById(R.id.gesturepwd_setting_preview_0);
        previewGrid[0][1] = findViewById(R.id.gesturepwd_setting_preview_1);
        previewGrid[0][2] = findViewById(R.id.gesturepwd_setting_preview_2);
        previewGrid[1][0] = findViewById(R.id.gesturepwd_setting_preview_3);
        previewGrid[1][1] = findViewById(R.id.gesturepwd_setting_preview_4);
        previewGrid[1][2] = findViewById(R.id.gesturepwd_setting_preview_5);
        previewGrid[2][0] = findViewById(R.id.gesturepwd_setting_preview_6);
        previewGrid[2][1] = findViewById(R.id.gesturepwd_setting_preview_7);
        previewGrid[2][2] = findViewById(R.id.gesturepwd_setting_preview_8);
    }

    /**
     * 更新当前状态
     */
    private void setStage(Stage newStage) {
        stage = newStage;
        // The mismatch and too-short stages both show the reset link and a red header.
        if (newStage.headerMessage == R.string.lockpattern_need_to_unlock_wrong) {
            resetView.setVisibility(View.VISIBLE);
            headerText.setTextColor(Color.RED);
        } else if (newStage.headerMessage == R.string.lockpattern_recording_incorrect_too_short) {
            resetView.setVisibility(View.VISIBLE);
            headerText.setTextColor(Color.RED);
        } else {
            resetView.setVisibility(View.INVISIBLE);
            headerText.setTextColor(Color.WHITE);
        }
        // 更新提示文字
        headerText.setText(newStage.headerMessage);

        // 是否能输入密码
        if (newStage.patternEnabled) {
            lockPatternView.enableInput();
        } else {
            lockPatternView.disableInput();
        }
        // Correct mode is set first so that only the two error stages below switch to Wrong.
        lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        switch (stage) {
            case Introduction:
                // Introduction clears the drawing and resets the preview cells of an earlier
                // choice to normal.
                lockPatternView.clearPattern();
                markChosenNormal();
                break;
            case NeedToConfirm:
                // The drawing is cleared for the second entry while the preview keeps the chosen
                // cells highlighted.
                lockPatternView.clearPattern();
                markChosenSelected();
                break;
            case ConfirmWrong:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                // The wrong drawing stays visible for one second before hidePatternTask clears it.
                scheduleHidePattern();
                break;
            case GeustureAtleastFour:
                lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                scheduleHidePattern();
                // The header still shows the too-short text, but the state itself falls back to
                // Introduction.
                stage = Stage.Introduction;
                break;
        }
    }

    /*
     * 将 {@link #hidePatternTask} 加到Looper
     */
    private void scheduleHidePattern() {
        // The old callback is removed before posting, so only one clear is pending at a time.
        lockPatternView.removeCallbacks(hidePatternTask);
        lockPatternView.postDelayed(hidePatternTask, 1000);
    }

    /**
     * 更新UI预览格子
     */
    private void markChosenNormal() {
        // Skipped when no pattern has been chosen yet, for example on the first setStage from
        // onCreate.
        if (chosenPattern != null) {
            for (LockPatternView.Cell cell : chosenPattern) {
                previewGrid[cell.getRow()][cell.getColumn()]
                        .setBackgroundResource(R.mipmap.little_circle_normal);
            }
        }
    }

    private void markChosenSelected() {
        if (chosenPattern != null) {
            for (LockPatternView.Cell cell : chosenPattern) {
                previewGrid[cell.getRow()][cell.getColumn()]
                        .setBackgroundResource(R.mipmap.gesture_create_grid_selected);
            }
        }
    }
}
