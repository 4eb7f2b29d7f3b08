/*
 * Tests gesture creation, gesture login and gesture management through the real activities.
 * Patterns are drawn as touch events over a LockPatternView's 3×3 cells, and results are read from
 * on-screen text, started intents and the UserInfo stored under "GESTURE". Setup comes from either
 * a first password login, which leads to creation, or a prewritten saved login and gesture record,
 * which makes the launcher open gesture login. Each test ends by checking what the stored gesture
 * now makes the launcher open.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cpic.appstore.R;
import com.cydavia.ease.appcatalog.cpic.SettingsStore;
import com.cydavia.ease.appcatalog.cpic.UserInfo;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.ease.appcatalog.utils.LockPatternView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.LocalDataStore;

/** Creating a gesture, gesture login and gesture management, from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	private static final String USER = "wangwu";
	private static final String PASSWORD = "Wang@2024";
	/** Top row then middle right; CreateGesture saves it as column+row codes. */
	private static final int[] A = {0, 1, 2, 5};
	private static final String A_CODE = "00-10-20-21-";
	/** Left column then bottom middle. */
	private static final int[] B = {0, 3, 6, 7};
	/**
	 * Cells 0, 3, 6, 7 are (0,0), (0,1), (0,2), (1,2), giving 00-01-02-12-.
	 */
	private static final String B_CODE = "00-01-02-12-";

	/** Drags a finger over the cells (0-8, row by row) of the activity's laid-out pattern view. */
	private static void draw(Activity activity, int id, int... cells) {
		// The view must already be laid out; with zero width and height every touch lands at the
		// origin.
		LockPatternView view = (LockPatternView) activity.findViewById(id);
		float w = view.getWidth() / 3f;
		float h = view.getHeight() / 3f;
		// All events of one stroke share this down time, as a single finger gesture does.
		long down = SystemClock.uptimeMillis();
		float x = 0;
		float y = 0;
		for (int i = 0; i < cells.length; i++) {
			// Touches the centre of each cell: in a 300×300 view, cell 5 is column 2, row 1, so x
			// = 2.5×100 = 250 and y = 1.5×100 = 150.
			x = (cells[i] % 3 + 0.5f) * w;
			y = (cells[i] / 3 + 0.5f) * h;
			touch(view, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// Lifts at the last point to end the pattern, and the idle runs work posted in response,
		// such as text updates and activity starts.
		touch(view, down, MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View view, long down, int action, float x, float y) {
		// Meta state 0: no modifier keys held.
		MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	private static Activity launcher() {
		Application app = RuntimeEnvironment.getApplication();
		return Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** A first password login: the app opens gesture creation. */
	private static Activity createAfterLogin() {
		Screens.server();
		Login login = SignInTest.openLogin();
		SignInTest.signIn(login, USER, PASSWORD);
		// After the first password login the app opens gesture creation, so the test waits for
		// that start before taking the next screen.
		assertTrue(Screens.await(() -> shadowOf(login).peekNextStartedActivity() != null));
		Activity create = Screens.next(login);
		assertEquals(CreateGesturePasswordActivity.class, create.getClass());
		return create;
	}

	/** The state Login and CreateGesture leave behind, then the launcher: it opens gesture login. */
	private static Activity gestureLogin() {
		Screens.server();
		Application app = RuntimeEnvironment.getApplication();
		// Writes the state that login and creation leave behind: saved credentials, and a gesture
		// record holding A with gesture password "1" (on) and locus "1".
		LocalDataStore.saveLogin(app, USER, PASSWORD, false);
		UserInfo saved = new UserInfo();
		saved.setUserName(USER);
		saved.setGesture(A_CODE);
		saved.setGesturePassword("1");
		saved.setGestureLocus("1");
		new SettingsStore(app, "GESTURE").saveGesture(saved);
		Activity gesture = Screens.next(launcher());
		assertEquals(LoginGesturePasswordActivity.class, gesture.getClass());
		return gesture;
	}

	private static UserInfo savedGesture() {
		return new SettingsStore(RuntimeEnvironment.getApplication(), "GESTURE").loadGesture();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** A dialog button's listener runs from the main looper. */
	private static void press(AlertDialog dialog, int which) {
		// The button listener's work is posted, so the looper is idled before the test reads its
		// effects.
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Intent started(Activity activity, Class<?> cls) {
		// Takes the intent off the queue, so a second call sees the next start, not the same one.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	@Test
	public void drawnAndConfirmedGestureIsSavedAndOpensAppList() {
		Activity create = createAfterLogin();
		draw(create, R.id.gesturepwd_create_lockview, A);
		// The first valid drawing is only remembered; the screen asks for it again instead of
		// saving.
		assertEquals("请再次绘制手势密码", text(create, R.id.gesturepwd_create_text));
		draw(create, R.id.gesturepwd_create_lockview, A);
		Intent list = started(create, ActivityAppList.class);
		assertEquals(USER, list.getStringExtra("username"));
		assertEquals(PASSWORD, list.getStringExtra("password"));
		UserInfo saved = savedGesture();
		assertEquals(A_CODE, saved.getGesture());
		assertEquals("1", saved.getGesturePassword());
		assertEquals(USER, saved.getUserName());
		// With the gesture saved, the launcher now routes to gesture login.
		assertEquals(LoginGesturePasswordActivity.class, Screens.next(launcher()).getClass());
	}

	@Test
	public void tooShortAndMismatchedPatternsAreRefused() {
		Activity create = createAfterLogin();
		// Three cells are below the four-point minimum and are refused without being remembered.
		draw(create, R.id.gesturepwd_create_lockview, 0, 1, 2);
		assertEquals("至少连接4个点，请重新绘制", text(create, R.id.gesturepwd_create_text));
		draw(create, R.id.gesturepwd_create_lockview, A);
		// A mismatch starts nothing and saves nothing; A stays the first drawing, so one more A
		// completes creation.
		draw(create, R.id.gesturepwd_create_lockview, B);
		assertEquals("与上次绘制不一致，请重新绘制", text(create, R.id.gesturepwd_create_text));
		assertNull(shadowOf(create).getNextStartedActivity());
		assertEquals("", savedGesture().getGesture());
		draw(create, R.id.gesturepwd_create_lockview, A);
		started(create, ActivityAppList.class);
		assertEquals(A_CODE, savedGesture().getGesture());
	}

	/** The forced update by the gesture route: the version check runs there too; a forced update's button starts it. */
	@Test
	public void gestureRouteShowsForcedUpdate() {
		// Restored in finally so a failing assertion doesn't leave later tests facing the forced
		// update.
		Screens.server().setLatestVersion("1.1", true);
		try {
			gestureLogin();
			SignInTest.acceptForcedUpdate();
		} finally {
			Screens.server().setLatestVersion("1.1", false);
		}
	}

	@Test
	public void savedGestureSignsInAndOpensAppList() {
		Activity gesture = gestureLogin();
		assertEquals(USER, text(gesture, R.id.gesture_username_tv));
		draw(gesture, R.id.gesturepwd_login_lockview, A);
		assertTrue(Screens.await(() -> shadowOf(gesture).peekNextStartedActivity() != null));
		Intent list = started(gesture, ActivityAppList.class);
		assertEquals(USER, list.getStringExtra("username"));
		assertEquals(PASSWORD, list.getStringExtra("password"));
		String token = LocalDataStore.getLoginValue(gesture, "sessionToken");
		// The session token the app stored must be one the server issued to this user.
		assertEquals(USER, Screens.server().sessions().get(token));
	}

	@Test
	public void fiveWrongPatternsTurnGestureOffAndOpenLogin() {
		Activity gesture = gestureLogin();
		for (int i = 1; i <= 4; i++) {
			draw(gesture, R.id.gesturepwd_login_lockview, B);
			// Each wrong try shows the attempts left, 5 - i: four after the first, one after the
			// fourth.
			assertEquals("密码错误，还可以再输入" + (5 - i) + "次", text(gesture, R.id.gesturepwd_login_text));
		}
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		draw(gesture, R.id.gesturepwd_login_lockview, B);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The fifth failure must open a new dialog, not leave the one from before.
		assertNotSame(before, dialog);
		assertEquals("你已连续5次输错手势，手势解锁已关闭，请重新登录!", shadowOf(dialog).getMessage().toString());
		press(dialog, DialogInterface.BUTTON_POSITIVE);
		// Confirming starts Login with "5", clears the gesture password, and makes the launcher
		// open Login from now on.
		assertEquals("5", started(gesture, Login.class).getStringExtra("login"));
		assertEquals("", savedGesture().getGesturePassword());
		assertEquals(Login.class, Screens.next(launcher()).getClass());
	}

	@Test
	public void otherLoginOpensPasswordLogin() {
		Activity gesture = gestureLogin();
		gesture.findViewById(R.id.login_other_tv).performClick();
		// Choosing other login starts Login with "3" and finishes the gesture screen.
		assertEquals("3", started(gesture, Login.class).getStringExtra("login"));
		assertTrue(gesture.isFinishing());
	}

	/** Gesture login → gesture management (its link) → modify after the password check → saved. */
	@Test
	public void modifyGestureAfterPasswordCheckSavesNewGesture() {
		Activity gesture = gestureLogin();
		gesture.findViewById(R.id.gesture_management_tv).performClick();
		Activity manage = Screens.next(gesture);
		assertEquals(GestureManagementActivity.class, manage.getClass());
		manage.findViewById(R.id.gesture_layout).performClick();
		AlertDialog check = ShadowAlertDialog.getLatestAlertDialog();
		EditText input = (EditText) check.findViewById(R.id.input_gesture_ed);
		input.setText("wrong");
		// The password dialog confirms with its negative button; a wrong password shows a toast
		// and opens nothing.
		press(check, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("登录密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(manage).getNextStartedActivity());
		manage.findViewById(R.id.gesture_layout).performClick();
		input.setText(PASSWORD);
		press(check, DialogInterface.BUTTON_NEGATIVE);
		// The right password opens creation with type UpdateGestureManagement; there, drawing B
		// twice ends in DialogActivity rather than the list.
		Intent update = shadowOf(manage).peekNextStartedActivity();
		assertEquals("UpdateGestureManagement", update.getStringExtra("type"));
		Activity create = Screens.next(manage);
		draw(create, R.id.gesturepwd_create_lockview, B);
		draw(create, R.id.gesturepwd_create_lockview, B);
		Activity done = Screens.next(create);
		assertEquals(DialogActivity.class, done.getClass());
		done.findViewById(R.id.gesture_saved_ok).performClick();
		assertTrue(done.isFinishing());
		assertEquals(B_CODE, savedGesture().getGesture());
		assertEquals("1", savedGesture().getGesturePassword());
	}

	@Test
	public void trajectoryAndForgetGestureAreSaved() {
		Activity gesture = gestureLogin();
		gesture.findViewById(R.id.gesture_management_tv).performClick();
		Activity manage = Screens.next(gesture);
		manage.findViewById(R.id.gesture_trajectory_sb).performClick();
		// Toggling the trajectory switch saves locus "0"; the next launcher start turns that into
		// AppUtils.stealthFlag "1".
		assertEquals("0", savedGesture().getGestureLocus());
		Screens.next(launcher());
		assertEquals("1", AppUtils.stealthFlag);
		manage.findViewById(R.id.forget_gesture_layout).performClick();
		// Confirming forget gesture starts Login with "3" and clears the stored gesture, so the
		// launcher then opens Login.
		press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("3", started(manage, Login.class).getStringExtra("login"));
		assertEquals("", savedGesture().getGesture());
		assertEquals(Login.class, Screens.next(launcher()).getClass());
	}

	/** From the settings screen: switching gesture unlock off is saved; on opens gesture creation. */
	@Test
	public void gestureSwitchOffIsSavedAndOnOpensCreation() {
		gestureLogin();
		Intent settings = new Intent(RuntimeEnvironment.getApplication(), GestureManagementActivity.class)
				.putExtra("type", "SettingActivity");
		Activity manage = Screens.start(settings);
		// Switching off stores gesture password "0" with an empty gesture and hides the modify
		// row; switching on starts creation with type "GestureManagementActivity".
		manage.findViewById(R.id.signal_code_sb).performClick();
		UserInfo saved = savedGesture();
		assertEquals("0", saved.getGesturePassword());
		assertEquals("", saved.getGesture());
		assertEquals(View.INVISIBLE, manage.findViewById(R.id.gesture_layout).getVisibility());
		manage.findViewById(R.id.signal_code_sb).performClick();
		Intent create = started(manage, CreateGesturePasswordActivity.class);
		assertEquals("GestureManagementActivity", create.getStringExtra("type"));
	}
}
