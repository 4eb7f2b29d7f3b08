/*
 * Exercises push registration, binding and message handling through the app's PushService and the
 * JPush, Baidu and GeTui receivers under Robolectric. The Application starts push as it is
 * created, so most tests first wait for the JPush registration id, and pushInitDone waits for it
 * again afterwards so a late answer does not spill into the next test. The local await idles the
 * main looper in 500 ms steps, so delayed retries and posted work run between polls. Message tests
 * feed payloads in through each library's receive calls, idle the main looper, then inspect
 * notifications, vibration, speech, started services and logs.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Vibrator;
import android.speech.tts.TextToSpeech;
import android.view.KeyEvent;
import android.widget.EditText;

import belletec.libraries.getui.GeTui;
import belletec.libraries.getui.GeTuiPushMessageReceiver;
import belletec.libraries.jpush.JPush;
import belletec.libraries.jpush.JPushMessageReceiver;
import belletec.plugins.Plugins;

import cn.jpush.android.api.JPushInterface;

import com.cpic.appstore.R;
import com.cpic.standin.StandInServer;
import com.example.mysdk.PushService;
import com.example.mysdk.aes.AesDecryptor;
import com.example.mysdk.service.ReceiptService;
import com.google.gson.JsonObject;

import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;

import unnamed.DeviceIdSet;
import unnamed.AppFacade;

/** Push registration, messages and notifications from their starts against the stand-in push server and push stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class PushLibsTest {

	/**
	 * The account key under which the server records d_zhangsan's bind, and which the unbind event
	 * names.
	 */
	private static final String ACCOUNT = "ORG01|L0001";

	/** The push server must answer the Application's init, so it starts before the first test's app. */
	@BeforeClass
	public static void server() {
		Screens.server();
	}

	/** The app's start posts the push init; its answer must land in this test, not in the next test's set-up. */
	@After
	public void pushInitDone() {
		Application app = RuntimeEnvironment.getApplication();
		Screens.await(() -> JPushInterface.getRegistrationID(app).length() > 0);
	}

	@Test
	public void pushInitAtStartBindAfterLoginUnbindAtExit() {
		Application app = RuntimeEnvironment.getApplication();
		StandInServer server = Screens.server();
		// A registration id means the Application's own push init has completed.
		assertTrue(await(() -> JPushInterface.getRegistrationID(app).length() > 0));
		Login login = openLogin();
		// Signing in posts the bind, which the server keeps under ACCOUNT.
		signIn(login, "d_zhangsan", "Pass@2024");
		assertTrue(await(() -> server.pushBinds().containsKey(ACCOUNT)));
		JsonObject bind = server.pushBinds().get(ACCOUNT);
		System.out.println("push bind: " + bind);
		assertEquals("appstore", bind.get("appCode").getAsString());
		assertEquals(JPushInterface.getRegistrationID(app), bind.get("registId").getAsString());
		assertTrue(bind.get("tagArray").toString().contains("00000000000000"));

		// System.exit is blocked from here until the finally block, so the exit path cannot end
		// the JVM running the tests.
		List<String> exits = stopExit();
		try {
			// The exit path reached by the back presses ends in System.exit; the recorded exit
			// shows it was reached.
			login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(await(() -> !exits.isEmpty()));
		} finally {
			// Restored at once so later code can exit normally. The listener is cleared too,
			// because PushService.getInstance hands back an instance that outlives this test.
			System.setSecurityManager(null);
			PushService.getInstance(app).setListener(null);
		}
		System.out.println("push events: " + server.pushEvents());
		// A late status of the login's bind may end the app first; the unbind still reaches the server.
		assertTrue(await(() -> server.pushEvents().contains("unbind " + ACCOUNT) && !server.pushBinds().containsKey(ACCOUNT)));
		// Exiting also stops JPush and signs the user out.
		assertTrue(JPushInterface.isPushStopped(app));
		assertFalse(AppFacade.getInstance().isLoggedIn());
	}

	/** On the Baidu channel (the push init answers 2) the bind after login sends Baidu's channel id. */
	@Test
	public void baiduChannelBindsWithTheBaiduChannelId() {
		Application app = RuntimeEnvironment.getApplication();
		StandInServer server = Screens.server();
		assertTrue(await(() -> JPushInterface.getRegistrationID(app).length() > 0));
		// Channel 2 makes the push init select Baidu, so the next initPush stores a Baidu channel
		// id in systemSP.
		server.setPushChannel(2);
		try {
			PushService.getInstance(app).initPush();
			assertTrue(await(() -> Plugins.systemSP.getString("channelId", null) != null));
			String channelId = Plugins.systemSP.getString("channelId", null);
			signIn(openLogin(), "d_zhangsan", "Pass@2024");
			assertTrue(await(() -> server.pushBinds().containsKey(ACCOUNT)
					&& channelId.equals(server.pushBinds().get(ACCOUNT).get("registId").getAsString())));
		} finally {
			// Whatever the outcome, this unbinds, restores channel 1 and initialises again, so
			// JPush is running for pushInitDone and for later tests.
			PushService.getInstance(app).unbind();
			assertTrue(await(() -> !server.pushBinds().containsKey(ACCOUNT)));
			server.setPushChannel(1);
			PushService.getInstance(app).initPush();
			assertTrue(await(() -> !JPushInterface.isPushStopped(app)));
		}
	}

	@Test
	public void messageIsDecryptedReceiptedVibratedAndSpoken() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(await(() -> JPushInterface.getRegistrationID(app).length() > 0));
		// The receiver logs onCpicBind once its bind status arrives; messages are sent only after
		// that.
		assertTrue(logged("JPushReceiver", "onCpicBind"));
		// the speech engine fails to start for the first message: the next one starts it again
		JPushInterface.receiveMessage(app, "m0", "", "{\"encryptFlag\":0,\"msgContent\":\"首条\",\"receiptFlag\":0}", null);
		shadowOf(Looper.getMainLooper()).idle();
		TextToSpeech failed = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// Reports an init failure to the first engine, so the next message must create a new one.
		shadowOf(failed).getOnInitListener().onInit(TextToSpeech.ERROR);
		// encryptFlag 1 marks msgContent as Base64 AES text; receiptFlag 1 with a receiptId asks
		// for a receipt.
		String payload = "{\"encryptFlag\":1,\"msgContent\":\"" + encrypt("您有一条新的理赔任务") + "\",\"receiptFlag\":1,\"receiptId\":\"r-task\"}";
		assertTrue(JPushInterface.receiveMessage(app, "m1", "", payload, null));
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		assertTrue(tts != failed);
		// The new engine is told of success only after the message has arrived, so the text must
		// be held until init and spoken then.
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("您有一条新的理赔任务", shadowOf(tts).getLastSpokenText());

		Intent receipt = shadowOf(app).getNextStartedService();
		assertEquals(ReceiptService.class.getName(), receipt.getComponent().getClassName());
		// Robolectric only records the started service, so the service is built and its command
		// run here to send the receipt.
		Robolectric.buildService(ReceiptService.class, receipt).create().startCommand(0, 1);
		assertTrue(await(() -> Screens.server().pushEvents().contains("receipt r-task")));

		// Opening a notification makes the JPush receiver log the click.
		assertTrue(JPushInterface.receiveNotification(app, "m2", 7, "通知", "请查看", true));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(logged("JPushReceiver", "onCpicClickNotiication"));
	}

	/** Base64 text wrapped by its encoder ends in a line break after the padding; it decrypts the same. */
	@Test
	public void wrappedMessageTextIsDecrypted() throws Exception {
		assertEquals("您有一条新的理赔任务", AesDecryptor.decrypt(encrypt("您有一条新的理赔任务") + "\n", "YOUR_AES_KEY", 0));
		assertEquals("您有一条新的理赔任务", AesDecryptor.decrypt(encrypt("您有一条新的理赔任务") + "\r\n", "YOUR_AES_KEY", 0));
	}

	@Test
	public void baiduPushSavesIdsShowsMessageAndOpensAppOnClick() {
		Application app = RuntimeEnvironment.getApplication();
		// the app's own push start stops Baidu push (the server picked JPush): start Baidu after it
		assertTrue(await(() -> JPushInterface.getRegistrationID(app).length() > 0));
		com.baidu.android.pushservice.PushManager.startWork(app, 0, "appstore");
		shadowOf(Looper.getMainLooper()).idle();
		assertNotNull(Plugins.systemSP.getString("channelId", null));
		assertNotNull(Plugins.systemSP.getString("userId", null));

		// Type 3 carries a url in action: the notification opens it with ACTION_VIEW, and params
		// become intent extras.
		assertTrue(com.baidu.android.pushservice.PushManager.receiveMessage(app, "{\"title\":\"公告\",\"description\":\"系统今晚升级\"}",
				"{\"id\":\"1\",\"type\":\"3\",\"action\":\"http://127.0.0.1:18080/notice/index.html\",\"params\":\"{\\\"from\\\":\\\"push\\\"}\"}"));
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = lastNotification(app);
		assertEquals("公告", shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("系统今晚升级", shown.extras.getString(Notification.EXTRA_TEXT));
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("http://127.0.0.1:18080/notice/index.html", open.getDataString());
		assertEquals("push", open.getStringExtra("from"));
		// An empty title falls back to the app name; this message has no custom content.
		com.baidu.android.pushservice.PushManager.receiveMessage(app, "{\"title\":\"\",\"description\":\"无标题\"}", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.app_name), lastNotification(app).extras.getString(Notification.EXTRA_TITLE));

		// Clicking the notification starts the splash screen with isNotificationClicked set.
		com.baidu.android.pushservice.PushManager.receiveNotification(app, "公告", "系统今晚升级", null, true);
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityCpicSplash.class.getName(), started.getComponent().getClassName());
		assertTrue(started.getBooleanExtra("isNotificationClicked", false));
	}

	// ---- rules binding and messages rest on ----

	/** Three failed binds end in the reset broadcast, which the JPush receiver takes as a bind failure. */
	@Test
	public void bindFailingThreeTimesReachesReceiverAsBindFailure() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> statuses = Collections.synchronizedList(new ArrayList<String>());
		PushService push = PushService.getInstance(app);
		// Collects every status the push service reports during the bind.
		push.setListener(statuses::add);
		try {
			// An empty user name makes every bind attempt fail.
			push.bind(new DeviceIdSet(), "");
			assertTrue(await(() -> statuses.contains("绑定失败:用户名不能为空")));
		} finally {
			push.setListener(null);
		}
		System.out.println("bind failure: " + statuses);
		// Two tryAgain statuses before the failure mean three attempts in all. The retries are
		// delayed, and the looper-idling await is what lets them run.
		assertEquals(2, Collections.frequency(statuses, "bind..tryAgain"));
		assertTrue(await(() -> logged("JPushReceiver", "onCpicFailure")));
	}

	/** Muted message play ("baiduMessagePlay" = "0"): no vibration, nothing spoken; a plain message still gets its receipt. */
	@Test
	public void mutedMessageNeitherVibratesNorSpeaks() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(await(() -> JPushInterface.getRegistrationID(app).length() > 0));
		// The receiver reads this preference; "0" turns off both vibration and speech.
		app.getSharedPreferences("baiduMessagePlay", Context.MODE_PRIVATE).edit().putString("baiduMessagePlay", "0").commit();
		JPushInterface.receiveMessage(app, "m3", "", "{\"encryptFlag\":0,\"msgContent\":\"静音消息\",\"receiptFlag\":1,\"receiptId\":\"r-mute\"}", null);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// The receipt service is still started, carrying the message's receiptId.
		assertEquals("r-mute", shadowOf(app).getNextStartedService().getStringExtra("receiptId"));
	}

	// ---- rules notifications rest on: the belletec JPush and GeTui receivers (apps subclass them) ----

	@Test
	public void jpushReceiverSavesRegIdAndNotifiesWithTheMessagesAction() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(await(() -> JPushInterface.getRegistrationID(app).length() > 0));
		// the app's own JPush receiver gets these broadcasts too: keep it from speaking
		app.getSharedPreferences("baiduMessagePlay", Context.MODE_PRIVATE).edit().putString("baiduMessagePlay", "0").commit();
		List<String> calls = new ArrayList<String>();
		IntentFilter filter = new IntentFilter();
		filter.addAction(JPushInterface.ACTION_REGISTRATION_ID);
		filter.addAction(JPushInterface.ACTION_MESSAGE_RECEIVED);
		filter.addAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
		// The actions and package category match what JPush broadcasts, so this receiver gets the
		// same intents as the app's own.
		filter.addCategory(app.getPackageName());
		app.registerReceiver(new JPushMessageReceiver() {
			protected void onNotification(Context context, Bundle bundle) {
			}

			protected void onMessage(Context context, Bundle bundle) {
				calls.add("message " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
			}

			protected void onBind(Context context, Bundle bundle) {
				calls.add("bind");
			}
		}, filter);
		// Initialising broadcasts the registration id, which the receiver saves as regId in
		// systemSP before calling onBind.
		JPush.initJpush(app, true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(JPushInterface.getRegistrationID(app), Plugins.systemSP.getString("regId", null));

		// Type 1 carries a class name in action: the notification targets that activity and
		// unpacks params into extras.
		JPushInterface.receiveMessage(app, "m4", "任务", "新任务",
				"{\"id\":\"4\",\"type\":\"1\",\"action\":\"" + Login.class.getName() + "\",\"params\":\"{\\\"task\\\":\\\"42\\\"}\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = lastNotification(app);
		assertEquals("任务", shown.extras.getString(Notification.EXTRA_TITLE));
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(Login.class.getName(), open.getComponent().getClassName());
		assertEquals("42", open.getStringExtra("task"));
		assertEquals("[bind, message 新任务]", calls.toString());
		// a second message to the same screen, without title: the app's name, and each notification keeps its own params
		JPushInterface.receiveMessage(app, "m5", "", "又一任务",
				"{\"id\":\"5\",\"type\":\"1\",\"action\":\"" + Login.class.getName() + "\",\"params\":\"{\\\"task\\\":\\\"43\\\"}\"}");
		shadowOf(Looper.getMainLooper()).idle();
		Notification second = lastNotification(app);
		assertEquals(app.getString(R.string.app_name), second.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("43", shadowOf(second.contentIntent).getSavedIntent().getStringExtra("task"));
		// The first notification still carries 42, so the second one did not overwrite its pending
		// intent's extras.
		assertEquals("42", shadowOf(shown.contentIntent).getSavedIntent().getStringExtra("task"));

		// Opening a notification starts the splash screen rather than the message's own target.
		JPushInterface.receiveNotification(app, "m4", 1, "任务", "新任务", true);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityCpicSplash.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void getuiReceiverSavesClientIdAndShowsPayload() {
		Application app = RuntimeEnvironment.getApplication();
		List<String> calls = new ArrayList<String>();
		app.registerReceiver(new GeTuiPushMessageReceiver() {
			protected void onBind(Context context, Bundle bundle) {
				calls.add("bind");
			}

			protected void onMessage(Context context, Bundle bundle) {
				calls.add("message");
			}
		}, new IntentFilter("com.igexin.sdk.action." + app.getPackageName()));
		GeTui.initialize(app);
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver saves the client id as clientId in systemSP.
		assertEquals(GeTui.getClientId(app), Plugins.systemSP.getString("clientId", null));

		// A raw payload becomes the notification text under the app's name, and the notification
		// opens the splash screen.
		com.igexin.sdk.PushManager.getInstance().receivePayload(app, "明早九点开会".getBytes());
		shadowOf(Looper.getMainLooper()).idle();
		Notification shown = lastNotification(app);
		assertEquals("明早九点开会", shown.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(ActivityCpicSplash.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals("[bind, message]", calls.toString());
	}

	// ---- helpers ----

	private static Login openLogin() {
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent starts the first screen, and Screens.next follows it to the login
		// screen. The loading dialog must close before the fields are filled.
		Login login = (Login) Screens.next(Screens.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())));
		assertTrue(Screens.await(() -> !ShadowDialog.getLatestDialog().isShowing()));
		return login;
	}

	private static void signIn(Login login, String user, String password) {
		((EditText) login.findViewById(R.id.email)).setText(user);
		EditText field = (EditText) login.findViewById(R.id.password);
		field.setText(password);
		// The password field gets focus before the click, as it would when a user types into it.
		shadowOf(login).setCurrentFocus(field);
		login.findViewById(R.id.cpic_login_btn).performClick();
	}

	/** Screens.await that also lets the main looper's clock run on, for the push service's delayed retries. */
	private static boolean await(BooleanSupplier condition) {
		return Screens.await(() -> {
			// Each poll advances the main looper's clock by 500 ms, so a retry posted with a delay
			// runs after a few polls.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			return condition.getAsBoolean();
		});
	}

	private static boolean logged(String tag, String text) {
		// Matches a substring of any message logged under the tag.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			if (item.msg.contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static Notification lastNotification(Application app) {
		List<Notification> all = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		// The most recently posted notification. With none posted, get(-1) throws and the test
		// fails.
		return all.get(all.size() - 1);
	}

	/** The push server's AES: ECB, key padded with "0" to 16, Base64 (what CpicJPushRecevier decrypts). */
	private static String encrypt(String text) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		// The key text is 16 ASCII bytes, which makes an AES-128 key. The basic Base64 encoder
		// never wraps lines, so any line break must be added by the caller, as
		// wrappedMessageTextIsDecrypted does.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("YOUR_AES_KEY0000".getBytes("ASCII"), "AES"));
		return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes("utf-8")));
	}

	/** Stops System.exit (the exit paths call it), recording each attempt. */
	private static List<String> stopExit() {
		List<String> exits = Collections.synchronizedList(new ArrayList<String>());
		// Every check except exit is allowed, so only System.exit is affected.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			public void checkPermission(Permission perm, Object context) {
			}

			public void checkExit(int status) {
				exits.add("exit " + status);
				// Throwing makes System.exit return to its caller instead of stopping the JVM; the
				// status is recorded first.
				throw new SecurityException("exit stopped by test");
			}
		});
		return exits;
	}
}
