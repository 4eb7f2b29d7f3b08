/*
 * Exercises the signature, OCR and video plugins and the video SDK's call handling under
 * Robolectric. Plugin calls go through the Cordova bridge: exec sends an action under a fresh
 * callback id, find scans the JavaScript the bridge has sent for that id's callbackFromNative
 * line, and answer waits until it appears. Signature pads are signed by draw, which traces one
 * stroke on the latest dialog and presses its confirm button. Video tests feed SdkJni callbacks
 * directly and watch which activities and services the application starts. tearDown resets the
 * static SdkJni, audio and camera state that the tests set up.
 */
package com.cydavia.ease.appcatalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import belletec.plugins.Plugins;
import belletec.plugins.m.cordova.sign.MSignActivity;

import com.cpic.standin.StandInServer;
import com.cydavia.ease.appcatalog.webview.TestCordovaActivity;
import com.seldeto.hycsdk.DefaultCallCallBack;
import com.seldeto.hycsdk.HycSdkListeners;
import com.seldeto.hycsdk.SdkJni;
import com.zenbeno.sdk.activity.DummyIncomingCallActivity;
import com.zenbeno.sdk.activity.PluginMainActivity;
import com.zenbeno.sdk.activity.VideoActivity;
import com.zenbeno.sdk.camera.CameraHolder;
import com.zenbeno.sdk.service.SdkService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.cordova.CordovaActivity;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import unnamed.CallNotifier;

/** The signature, OCR and video plugins, video login and video calls. */
@RunWith(RobolectricTestRunner.class)
public class SignVideoTest {

	/**
	 * Static and never reset, so every callback id in the run is distinct and find never matches
	 * an answer left by an earlier call. Because the id is quoted in the prefix, "MSign1" cannot
	 * match "MSign12".
	 */
	private static int seq;
	/**
	 * Taken from Screens.server(); tests read its recorded uploads and its current account
	 * passwords.
	 */
	private StandInServer server;

	@Before
	public void setUp() {
		server = Screens.server();
	}

	@After
	public void tearDown() {
		// The SdkJni singleton, ShadowAudioRecord's source and ShadowCamera's camera info are
		// static and outlive this test instance. They are filled by listen, addLoginListener,
		// microphone() and addCameraInfo, so they are cleared here after every test.
		SdkJni.getinstance().clear();
		ShadowAudioRecord.clearSource();
		ShadowCamera.clearCameraInfo();
	}

	// ---- MSign, MBjca ----

	@Test
	public void msignSignsOnItsPadScreenAndGivesTheDatagram() throws Exception {
		CordovaActivity web = web();
		// Status 1 is Cordova's OK status, and 9 (used below) is ERROR. The seventh argument, the
		// session id, is empty.
		assertEquals(1, call(web, "MSign", "initCA", "[\"21\",\"10\",\"20\",\"21\",\"true\",\"T-11\",\"\"]").status);
		// This uses exec rather than call because the answer comes only after the pad is signed,
		// so waiting for it here would time out.
		String sign = exec(web, "MSign", "sign", "[21]");
		Activity pad = next(web);
		assertTrue(pad instanceof MSignActivity);
		draw();
		Answer signed = answer(web, sign);
		assertEquals(1, signed.status);
		assertTrue(((JSONObject) signed.value).getString("base64Img").length() > 0);
		// The pad screen closes once it has answered the page.
		assertTrue(pad.isFinishing());

		// The arguments are placed in the datagram under "data": the first under key "13" and the
		// third under "16". The fourth is the tid that was passed to initCA.
		JSONObject result = (JSONObject) call(web, "MSign", "getEncrypt", "[\"A001\",\"310101\",\"张三\",\"T-11\"]").value;
		JSONObject gram = new JSONObject(new String(Base64.decode(result.getString("data"), Base64.DEFAULT), "UTF-8"));
		assertEquals("T-11", gram.getString("tid"));
		assertEquals("A001", gram.getJSONObject("data").getString("13"));
		assertEquals("张三", gram.getJSONObject("data").getString("16"));
		// The signature entry carries the type that was signed, 21.
		assertEquals(21, gram.getJSONArray("signatures").getJSONObject(0).getInt("id"));
		assertEquals(1, call(web, "MSign", "closeCA", "[]").status);
		assertEquals("NO", call(web, "MSign", "isInitCA", "[]").value);
	}

	@Test
	public void mbjcaSignsOnTheWebScreenAndGivesTheDatagram() throws Exception {
		CordovaActivity web = web();
		// MBjca takes a single JSON object per action, passed as a quoted string inside the args
		// array.
		assertEquals(1, call(web, "MBjca", "initCA", "[" + JSONObject.quote("{\"tid\":\"T-12\",\"title\":\"本人签名\","
				+ "\"titleSpanFromOffset\":\"0\",\"titleSpanToOffset\":\"2\",\"type\":\"21\",\"nessesary\":\"true\"}") + "]").status);
		String sign = exec(web, "MBjca", "sign", "[" + JSONObject.quote("{\"type\":\"21\"}") + "]");
		// No next() is needed: this pad is a dialog on the web screen itself.
		draw();
		assertEquals(1, answer(web, sign).status);

		JSONObject result = (JSONObject) call(web, "MBjca", "getEncrypt", "[" + JSONObject.quote(
				"{\"formData\":\"F1\",\"signer\":\"李四\",\"channelId\":\"C9\",\"tid\":\"T-12\"}") + "]").value;
		JSONObject gram = new JSONObject(new String(Base64.decode(result.getString("data"), Base64.DEFAULT), "UTF-8"));
		// Unlike MSign, formData goes to "13", signer to "14" and channelId to "16".
		assertEquals("F1", gram.getJSONObject("data").getString("13"));
		assertEquals("李四", gram.getJSONObject("data").getString("14"));
		assertEquals("C9", gram.getJSONObject("data").getString("16"));
		// The MBjca result's base64Img is "0", not the picture.
		assertEquals("0", result.getString("base64Img"));
	}

	/** Before init, before the necessary signatures, an unknown type; a cancelled pad answers "cancel". */
	@Test
	public void signRefusesWhatIsNotReady() throws Exception {
		CordovaActivity web = web();
		// Any open session is closed first, so the two refusals below are checked from the
		// uninitialised state.
		call(web, "MSign", "closeCA", "[]");
		assertEquals("must init first", call(web, "MSign", "getEncrypt", "[\"A\",\"B\",\"C\",\"\"]").value);
		assertEquals("should init first", call(web, "MBjca", "sign", "[" + JSONObject.quote("{\"type\":\"21\"}") + "]").value);

		// Comma lists give one entry per type: 21 is necessary and 31 is not.
		call(web, "MSign", "initCA", "[\"21,31\",\"0\",\"0\",\"21,31\",\"true,false\",\"T\",\"\"]");
		// 21 is necessary and still unsigned, so the upload is refused.
		assertEquals("is not ready to upload", call(web, "MSign", "getEncrypt", "[\"A\",\"B\",\"C\",\"\"]").value);
		// Type 5 falls outside the accepted range 20 to 39.
		assertEquals("type is not include [20,40)", call(web, "MSign", "sign", "[5]").value);

		String sign = exec(web, "MSign", "sign", "[31]");
		// The pad for 31 appears as a dialog; the button labelled 取消 dismisses it without a
		// signature.
		Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		button(ShadowDialog.getLatestDialog(), "取消").performClick();
		Screens.await(() -> false == ShadowDialog.getLatestDialog().isShowing());
		assertEquals("cancel", answer(web, sign).value);
		// 31 is optional: the necessary 21 alone makes the business ready
		exec(web, "MSign", "sign", "[21]");
		next(web);
		draw();
		// MSignActivity.act returns to null once the pad screen has gone, which is the point where
		// the signature counts.
		Screens.await(() -> MSignActivity.act == null);
		assertEquals(1, call(web, "MSign", "getEncrypt", "[\"A\",\"B\",\"C\",\"\"]").status);
	}

	/** A failed initCA leaves no session behind; a cancelled MBjca pad answers "cancel". */
	@Test
	public void signInitFailureLeavesNoSession() throws Exception {
		CordovaActivity web = web();
		// "3x" in the types is not a number, so initCA answers status 9. The session id S-13 must
		// then leave no bjca/S-13.json file.
		Answer failed = call(web, "MSign", "initCA", "[\"21,31\",\"0\",\"0\",\"21,3x\",\"true,true\",\"T\",\"S-13\"]");
		assertEquals(9, failed.status);
		assertEquals("NO", call(web, "MSign", "isInitCA", "[]").value);
		assertEquals("must init first", call(web, "MSign", "sign", "[21]").value);
		assertFalse(new File(web.getFilesDir(), "bjca/S-13.json").exists());

		// Two types and two offset pairs but only one title.
		String init = "{\"tid\":\"T\",\"title\":\"本人签名\",\"titleSpanFromOffset\":\"0,0\",\"titleSpanToOffset\":\"2,2\",\"type\":\"21,31\",\"nessesary\":\"true\"}";
		// The title count does not match the types, so this is refused with status 9 and no
		// session exists afterwards.
		assertEquals(9, call(web, "MBjca", "initCA", "[" + JSONObject.quote(init) + "]").status);
		assertEquals("should init first", call(web, "MBjca", "sign", "[" + JSONObject.quote("{\"type\":\"21\"}") + "]").value);
		// Two titles now match the two types, and the following sign opens its pad.
		call(web, "MBjca", "initCA", "[" + JSONObject.quote(init.replace("本人签名", "本人签名,见证人")) + "]");
		String sign = exec(web, "MBjca", "sign", "[" + JSONObject.quote("{\"type\":\"31\"}") + "]");
		Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		button(ShadowDialog.getLatestDialog(), "取消").performClick();
		assertEquals("cancel", answer(web, sign).value);
	}

	/** A business with a session id survives closeCA: restored by the next initCA, then deleted. */
	@Test
	public void signSessionIsBufferedRestoredAndDeleted() throws Exception {
		CordovaActivity web = web();
		// The non-empty session id S-100 is what makes the signed business outlast closeCA.
		String init = "[\"21\",\"0\",\"0\",\"21\",\"true\",\"T-S\",\"S-100\"]";
		call(web, "MSign", "initCA", init);
		exec(web, "MSign", "sign", "[21]");
		next(web);
		draw();
		Screens.await(() -> MSignActivity.act == null);
		// The signed image is read while the session is open, to compare after the restore.
		String image = ((JSONObject) call(web, "MSign", "getSign", "[21]").value).getString("base64Img");
		call(web, "MSign", "closeCA", "[]");

		// The same init again, with the same session id, brings back what was signed before
		// closeCA.
		call(web, "MSign", "initCA", init);
		assertEquals(image, ((JSONObject) call(web, "MSign", "getSign", "[21]").value).getString("base64Img"));
		// Ready without signing again, because the restored signature of the necessary type 21
		// counts.
		assertEquals(1, call(web, "MSign", "getEncrypt", "[\"A\",\"B\",\"C\",\"\"]").status);
		assertEquals("yes", call(web, "MSign", "hasSession", "[\"S-100\"]").value);
		call(web, "MSign", "deleteSession", "[]");
		assertEquals("no", call(web, "MSign", "hasSession", "[\"S-100\"]").value);
		call(web, "MSign", "closeCA", "[]");
	}

	// ---- MOcr ----

	@Test
	public void ocrUploadsThePictureForRecognition() throws Exception {
		CordovaActivity web = web();
		byte[] jpeg = { (byte) 0xff, (byte) 0xd8, 1, 2, 3, (byte) 0xff, (byte) 0xd9 };
		// Mode 0 reads the named file from Plugins.getImagePath().
		FileOutputStream out = new FileOutputStream(new File(Plugins.getImagePath(), "claim13.jpg"));
		out.write(jpeg);
		out.close();
		// Upload count before the call; only uploads from this index on belong to this test.
		int before = server.uploads().size();
		// The args are the upload URL, the mode (0) and the file name.
		JSONObject result = (JSONObject) call(web, "MOcr", "ocr", "[\"" + server.baseUrl() + "/upload\",0,\"claim13.jpg\"]").value;
		assertEquals(200, result.getInt("code"));
		assertTrue(new JSONObject(result.getString("content")).getBoolean("status"));
		// The first upload after `before` is this call's, and its byte length must equal the 7
		// bytes written.
		StandInServer.Upload up = server.uploads().get(before);
		assertEquals("claim13.jpg", up.fileName);
		assertEquals(jpeg.length, up.data.length);
		// two calls in a row: each sends its own picture and is answered
		new File(Plugins.getImagePath(), "claim13.jpg").renameTo(new File(Plugins.getImagePath(), "b13.jpg"));
		out = new FileOutputStream(new File(Plugins.getImagePath(), "a13.jpg"));
		out.write(jpeg);
		out.close();
		// Both are sent before either is awaited, so the two requests can overlap.
		String a = exec(web, "MOcr", "ocr", "[\"" + server.baseUrl() + "/upload\",0,\"a13.jpg\"]");
		String b = exec(web, "MOcr", "ocr", "[\"" + server.baseUrl() + "/upload\",0,\"b13.jpg\"]");
		assertEquals(1, answer(web, a).status);
		assertEquals(1, answer(web, b).status);
		List<String> sent = new ArrayList<String>();
		// The sublist skips the first upload (before) and keeps the two new ones. The check uses
		// contains because their arrival order is not fixed.
		for (StandInServer.Upload u : server.uploads().subList(before + 1, server.uploads().size())) {
			sent.add(u.fileName);
		}
		assertTrue(sent.toString(), sent.contains("a13.jpg") && sent.contains("b13.jpg"));
	}

	/** Mode 1 sends the base64 picture as ocr.jpg; a name outside the image folder or another mode is refused. */
	@Test
	public void ocrModesAndRefusals() throws Exception {
		CordovaActivity web = web();
		String url = server.baseUrl() + "/upload";
		// A name that climbs out of the image folder gets the same refusal as a missing file.
		assertEquals("file is not exists", call(web, "MOcr", "ocr", "[\"" + url + "\",0,\"../claim13.jpg\"]").value);
		assertEquals("mode is not 0 or 1", call(web, "MOcr", "ocr", "[\"" + url + "\",2,\"x\"]").value);

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		int before = server.uploads().size();
		// NO_WRAP keeps line breaks out of the text placed inside the JSON args.
		String b64 = Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP);
		assertEquals(200, ((JSONObject) call(web, "MOcr", "ocr", "[\"" + url + "\",1,\"" + b64 + "\"]").value).getInt("code"));
		// In mode 1 the decoded bytes are uploaded under the fixed name ocr.jpg, even though they
		// are PNG here.
		assertEquals("ocr.jpg", server.uploads().get(before).fileName);
		// text that is not base64: refused, nothing uploaded
		assertEquals("file is not exists", call(web, "MOcr", "ocr", "[\"" + url + "\",1,\"A\"]").value);
		// Only the one successful mode 1 call has added an upload.
		assertEquals(before + 1, server.uploads().size());
	}

	// ---- HycVideo, video login ----

	@Test
	public void hycVideoLoginAnswersThePageOnceTheVideoServiceIsLoggedIn() throws Exception {
		CordovaActivity web = web();
		// The password is read from the server so it matches whatever the account currently holds.
		String login = exec(web, "HycVideo", "login",
				"[\"C-01\",\"d_zhangsan\",\"" + server.password("d_zhangsan")
						+ "\",\"1\",\"3100100\",\"U01\",\"127.0.0.1:18080\",\"T-01\"]");
		Activity main = next(web);
		assertTrue(main instanceof PluginMainActivity);
		// The page is answered OK, and then the login screen closes.
		assertEquals(1, answer(web, login).status);
		assertTrue(main.isFinishing());
		List<String> services = new ArrayList<String>();
		// getNextStartedService removes each intent as it is read, so this loop drains the queue
		// of every service started so far.
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null;) {
			services.add(i.getComponent().getClassName());
		}
		assertTrue(services.toString(), services.contains(SdkService.class.getName()));
	}

	@Test
	public void videoLoginFetchesTheAccountThenLogsInToTheSdk() {
		// The listener is registered before the login screen opens, so every SDK login stage is
		// recorded.
		List<String> stages = sdkLoginStages();
		List<String> outcome = new ArrayList<String>();
		PluginMainActivity main = loginScreen("wangwu", server.password("wangwu"), "127.0.0.1:18080", outcome);
		Screens.await(() -> !outcome.isEmpty());
		assertEquals("[success]", outcome.toString());
		// A successful login reports the SDK login codes "100" and then "200", in that order.
		assertEquals("[100, 200]", stages.toString());
		assertEquals("视频服务登录成功", ((TextView) main.findViewById(com.zenbeno.sdk.R.id.login_status)).getText().toString());
	}

	/** A right password with characters a URL gives meaning to (#, &, +, %), set through P13 change. */
	@Test
	public void videoLoginSendsThePasswordWhole() {
		String old = server.password("d_zhangsan");
		// The password screen is opened with channel 2 for the change.
		Intent change = new Intent(RuntimeEnvironment.getApplication(), P13PasswordActivity.class).putExtra("channel", 2);
		// The new password is submitted twice: as the new value and as its confirmation.
		SignInTest.submit(Screens.launch(P13PasswordActivity.class, change), "d_zhangsan", old, "Chen#&+%25q", "Chen#&+%25q");
		// The server must hold the new password before the video login is tried with it.
		assertTrue(Screens.await(() -> "Chen#&+%25q".equals(server.password("d_zhangsan"))));
		try {
			List<String> outcome = new ArrayList<String>();
			// Here %25 is part of the password itself. It is the URL escape for %, so one decoding
			// step too many or too few on the way would change the password and the login would
			// fail.
			loginScreen("d_zhangsan", "Chen#&+%25q", "127.0.0.1:18080", outcome);
			Screens.await(() -> !outcome.isEmpty());
			assertEquals("[success]", outcome.toString());
		} finally {
			SignInTest.submit(Screens.launch(P13PasswordActivity.class, change), "d_zhangsan", "Chen#&+%25q", old, old);
			assertTrue(Screens.await(() -> old.equals(server.password("d_zhangsan"))));
		}
	}

	/** Wrong password: appLogin refuses and the SDK is not asked; no server: the failure reaches the page. */
	@Test
	public void videoLoginFailures() {
		List<String> stages = sdkLoginStages();
		List<String> outcome = new ArrayList<String>();
		loginScreen("wangwu", "wrong", "127.0.0.1:18080", outcome);
		Screens.await(() -> !outcome.isEmpty());
		// The server's refusal message reaches the page unchanged.
		assertEquals("[fail 用户名或密码错误]", outcome.toString());
		// A refused appLogin must stop before any SDK login stage.
		assertTrue(stages.isEmpty());

		outcome.clear();
		// Port 1 on this host has no server, so the account fetch itself fails.
		loginScreen("wangwu", server.password("wangwu"), "127.0.0.1:1", outcome);
		Screens.await(() -> !outcome.isEmpty());
		// Only the "fail " prefix is checked, because the connection error text varies.
		assertTrue(outcome.get(0), outcome.get(0).startsWith("fail "));
		assertTrue(stages.isEmpty());
	}

	// ---- incoming call and call screens ----

	@Test
	public void incomingVideoCallRingsIsAnsweredAndHungUp() {
		Application app = RuntimeEnvironment.getApplication();
		// The service must be created and started for incoming calls to be handled.
		ServiceController<SdkService> service = Robolectric.buildService(SdkService.class).create().startCommand(0, 1);
		AtomicInteger reads = microphone();
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// A back camera is registered so CameraHolder has a camera to open when the video screen's
		// surface arrives.
		ShadowCamera.addCameraInfo(0, back);

		// The last argument of onDlgCallBack is false for a new call; true, used in
		// callsEndFromEitherSide, ends it.
		Activity ring = incomingCall(7, "VideoChat");
		assertTrue(ring instanceof DummyIncomingCallActivity);
		String screen = Screens.describe(ring);
		assertTrue(screen, screen.contains("assessor01") && screen.contains("VideoChat"));
		Vibrator vibrator = (Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());

		ring.findViewById(com.zenbeno.sdk.R.id.incoming_accept).performClick();
		assertFalse(shadowOf(vibrator).isVibrating());
		// Accepting starts VideoActivity from another thread, so the test waits for the start.
		Screens.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(7, open.getIntExtra(VideoActivity.EXTRA_DIALOG_ID, -1));
		VideoActivity video = (VideoActivity) Screens.start(open);
		SurfaceView surface = (SurfaceView) video.findViewById(com.zenbeno.sdk.R.id.surface_view);
		// Preview starts only once the surface reports a size, here 640 by 480.
		shadowOf(surface).getFakeSurfaceHolder().emitSurfaceChanged(0, 640, 480);
		assertEquals(CameraHolder.State.PREVIEW, CameraHolder.getInstance().getState());
		// Each microphone read takes 20 ms, so more than 2 reads shows that audio capture is
		// running.
		assertTrue(Screens.await(() -> reads.get() > 2));
		AudioManager audio = (AudioManager) app.getSystemService(Activity.AUDIO_SERVICE);
		assertTrue(audio.isSpeakerphoneOn());

		video.findViewById(com.zenbeno.sdk.R.id.video_hangup).performClick();
		assertTrue(video.isFinishing());
		assertFalse(audio.isSpeakerphoneOn());
		// After the hang-up the read count is noted and 200 ms are waited. A capture still running
		// would add about 10 reads at 20 ms each, but at most one read already under way may
		// finish.
		int read = reads.get();
		long end = System.currentTimeMillis() + 200;
		Screens.await(() -> System.currentTimeMillis() > end);
		assertTrue(reads.get() <= read + 1);
		service.destroy();
	}

	/** The caller gives up (ringing stops, the screen closes); a refused call opens nothing; the assessor hangs up. */
	@Test
	public void callsEndFromEitherSide() {
		Application app = RuntimeEnvironment.getApplication();
		// The service is started for the same reason as in the test above; microphone() keeps
		// audio reads from reaching a real source.
		ServiceController<SdkService> service = Robolectric.buildService(SdkService.class).create().startCommand(0, 1);
		microphone();
		Vibrator vibrator = (Vibrator) app.getSystemService(Activity.VIBRATOR_SERVICE);
		Activity ring = incomingCall(8, "VideoChat");
		// The same dialog 8 with true as the last argument: the caller has given up.
		SdkJni.getinstance().onDlgCallBack(8, "assessor01", "VideoChat", "", true);
		assertTrue(Screens.await(() -> ring.isFinishing()));
		assertFalse(shadowOf(vibrator).isVibrating());

		Activity refused = incomingCall(9, "VideoChat");
		refused.findViewById(com.zenbeno.sdk.R.id.incoming_reject).performClick();
		assertTrue(refused.isFinishing());
		assertFalse(((AudioManager) app.getSystemService(Activity.AUDIO_SERVICE)).isSpeakerphoneOn());
		// After the reject, 200 ms are waited so a late start would be caught; no activity may
		// have been started.
		long end = System.currentTimeMillis() + 200;
		Screens.await(() -> System.currentTimeMillis() > end);
		assertEquals(null, shadowOf(app).peekNextStartedActivity());

		// The group "LiveVideo-1" is a different call group, answered the same way.
		incomingCall(10, "LiveVideo-1").findViewById(com.zenbeno.sdk.R.id.incoming_accept).performClick();
		Screens.await(() -> shadowOf(app).peekNextStartedActivity() != null);
		Activity video = Screens.start(shadowOf(app).getNextStartedActivity());
		// A BYE request from the remote side on dialog 10 must close the video screen.
		SdkJni.getinstance().onDlgStatus(10, "Remote", "<Request><Head>BYE sip:hyc@127.0.0.1 SIP/2.0\nCSeq: 2 BYE</Head></Request>");
		assertTrue(Screens.await(() -> video.isFinishing()));
		service.destroy();
	}

	/** The SDK's dialog messages: answers to an invite (accepted, busy), an INFO answer (ignored), an indented INFO. */
	@Test
	public void dialogMessagesReachTheCallListener() {
		List<String> got = new ArrayList<String>();
		SdkJni sdk = SdkJni.getinstance();
		sdk.listen(recorder("A", got));
		// A 200 answer to the INVITE means accepted.
		sdk.onDlgStatus(5, "Remote", "<Response><Head>SIP/2.0 200 OK\nCSeq: 1 INVITE</Head><Body></Body></Response>");
		// A 486 answer to the INVITE means rejected.
		sdk.onDlgStatus(6, "Remote", "<Response><Head>SIP/2.0 486 Busy\nCSeq: 1 INVITE</Head></Response>");
		// A 200 answer to an INFO must record nothing.
		sdk.onDlgStatus(5, "Remote", "<Response><Head>SIP/2.0 200 OK\nCSeq: 2 INFO</Head></Response>");
		// Newlines and indentation around the tags must not stop the body "photo" from being
		// delivered.
		sdk.onDlgStatus(5, "Remote", "<Request>\n  <Head>INFO sip:hyc@127.0.0.1 SIP/2.0\nCSeq: 3 INFO</Head>\n  <Body>photo</Body>\n</Request>");
		assertEquals("[A accepted 5, A rejected 6, A msg 5 photo]", got.toString());
	}

	/** A screen leaves (unListen from another thread) while the SDK reports to the listeners: the report ends first. */
	@Test
	public void listenerLeavesWhileTheSdkReports() throws Exception {
		// Synchronised because the report and the leaving thread both touch listener state and may
		// add from different threads.
		List<String> got = Collections.synchronizedList(new ArrayList<String>());
		SdkJni sdk = SdkJni.getinstance();
		HycSdkListeners.CallListener last = recorder("C", got);
		Thread[] leave = new Thread[1];
		// Registered first, so it runs before B and C. On a keep-alive failure it asks another
		// thread to remove C and waits up to 300 ms, so the report goes on even if that removal
		// waits for it.
		sdk.listen(new DefaultCallCallBack() {
			@Override
			public void onInvitedKeepLiveFailed(int dialog) {
				leave[0] = new Thread(() -> sdk.unListen(last));
				leave[0].start();
				try {
					leave[0].join(300);
				} catch (InterruptedException e) {
				}
			}
		});
		sdk.listen(recorder("B", got));
		sdk.listen(last);
		// A Local TIMEOUT is reported to listeners as onInvitedKeepLiveFailed(4).
		sdk.onDlgStatus(4, "Local", "TIMEOUT");
		// Once this join returns, C has been removed, so the second report reaches only B.
		leave[0].join();
		sdk.onDlgStatus(4, "Local", "TIMEOUT");
		// C still receives the first report because the removal waits until that report ends. The
		// result is B, C, then B alone.
		assertEquals("[B keepalive 4, C keepalive 4, B keepalive 4]", got.toString());
	}

	/** A tap near the picture's edge: the focus area stays inside the camera's -1000..1000 range. */
	@Test
	public void focusNearTheEdgeStaysInRange() throws Exception {
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		CameraHolder holder = CameraHolder.getInstance();
		Camera camera = holder.openCamera();
		// With one focus area allowed, setFocusArea writes an area into the parameters.
		shadowOf(camera.getParameters()).setMaxNumFocusAreas(1);
		// A fake surface holder lets startPreview run without a real view on screen.
		holder.setSurfaceHolder(shadowOf(new SurfaceView(RuntimeEnvironment.getApplication())).getFakeSurfaceHolder());
		holder.startPreview();
		try {
			holder.setFocusArea(960, 990);
			// A tap at (960, 990) must give an 80-by-80 square pushed back to end at 1000 on both
			// axes, that is 920 to 1000.
			assertEquals(new Rect(920, 920, 1000, 1000), camera.getParameters().getFocusAreas().get(0).rect);
		} finally {
			// The camera is closed even on failure, because CameraHolder is a shared instance.
			holder.closeCamera();
		}
	}

	/** Two calls ring before the first is answered, then ringing stops: no ringtone player is left playing or unreleased. */
	@Test
	public void ringingReleasesItsPlayers() {
		Application app = RuntimeEnvironment.getApplication();
		// The default ringtone is given a 30000 ms duration so the shadow player can prepare and
		// play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
				new ShadowMediaPlayer.MediaInfo(30000, 0));
		List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Every MediaPlayer created from here on is collected, including ones the notifier may
		// keep to itself.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		CallNotifier.getInstance(app).startRinging();
		CallNotifier.getInstance(app).startRinging();
		CallNotifier.getInstance(app).stopRinging();
		// Each startRinging creates its own player.
		assertEquals(2, players.size());
		// END is the MediaPlayer state after release(), so both players, not only the latest, have
		// been released.
		assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
		assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
	}

	// ---- helpers ----

	/** A call listener writing down what it is told. */
	private static DefaultCallCallBack recorder(String name, List<String> got) {
		// Each entry is "name event dialog", so the list's order is the order of the callbacks.
		// Events not overridden here record nothing.
		return new DefaultCallCallBack() {
			@Override
			public void onInvitedMsg(int dialog, String body) {
				got.add(name + " msg " + dialog + " " + body);
			}

			@Override
			public void onInviteAccepted(int dialog) {
				got.add(name + " accepted " + dialog);
			}

			@Override
			public void onInvitRejected(int dialog) {
				got.add(name + " rejected " + dialog);
			}

			@Override
			public void onInvitedFailed(int dialog, String why) {
				got.add(name + " failed " + dialog + " " + why);
			}

			@Override
			public void onInvitedKeepLiveFailed(int dialog) {
				got.add(name + " keepalive " + dialog);
			}
		};
	}

	/** A microphone giving 20 ms of sound a read, as a device does; counts the reads. */
	private static AtomicInteger microphone() {
		AtomicInteger reads = new AtomicInteger();
		// Each read sleeps 20 ms and reports the whole buffer filled, so capture runs at the pace
		// of a device.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] audioData, int offsetInBytes, int sizeInBytes, boolean isBlocking) {
				reads.incrementAndGet();
				try {
					Thread.sleep(20);
				} catch (InterruptedException e) {
				}
				return sizeInBytes;
			}
		});
		return reads;
	}

	/** The SDK reports a call from the assessor; returns the ringing screen the app opens. */
	private static Activity incomingCall(int dialog, String group) {
		// onDlgCallBack is the SDK callback for an incoming call, with dialog id, caller and
		// group.
		SdkJni.getinstance().onDlgCallBack(dialog, "assessor01", group, "", false);
		// The ringing screen is started from another thread, so the test waits for it before
		// starting it.
		assertTrue(Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		return Screens.start(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The screen the app opens next (the bridge opens them from its own thread). */
	private static Activity next(Activity from) {
		assertTrue(Screens.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
		// Screens.next(from) runs once the start has been seen.
		return Screens.next(from);
	}

	private static CordovaActivity web() {
		// TestCordovaActivity is the Cordova screen whose bridge the plugin calls go through.
		return (CordovaActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), TestCordovaActivity.class));
	}

	/**
	 * status is Cordova's result status (1 OK, 9 ERROR); value is the first element of the
	 * answer's argument array.
	 */
	private static class Answer {
		int status;
		Object value;
	}

	private static String exec(CordovaActivity web, String service, String action, String args) {
		// The service name plus the next sequence number, for example "MSign" with seq at 4 gives
		// "MSign5".
		String id = service + (++seq);
		web.appView.getBridge().exec(service, action, id, args);
		return id;
	}

	private static Answer find(CordovaActivity web, String id) {
		// Answer lines are expected to look like
		// cordova.callbackFromNative("id",success,status,[args],false);.
		String prefix = "cordova.callbackFromNative(" + JSONObject.quote(id) + ",";
		// Locks the bridge's sent list, which other threads add to while this scans it.
		synchronized (web.appView.getBridge().sent) {
			for (String js : web.appView.getBridge().sent) {
				if (js.startsWith(prefix)) {
					// Splitting on the first two commas gives the success flag, the status and the
					// rest, which starts with the argument array.
					String[] rest = js.substring(prefix.length()).split(",", 3);
					Answer a = new Answer();
					a.status = Integer.parseInt(rest[1]);
					try {
						// The array is cut just after its closing bracket, found by searching back
						// for "],false);". A line sent with keepCallback true ends differently, so
						// parsing fails and the AssertionError carries the line.
						a.value = new JSONArray(rest[2].substring(0, rest[2].lastIndexOf("],false);") + 1)).get(0);
					} catch (Exception e) {
						throw new AssertionError(js, e);
					}
					return a;
				}
			}
		}
		// Null means no answer yet; answer() keeps polling until it comes.
		return null;
	}

	private static Answer answer(CordovaActivity web, String id) {
		assertTrue("no answer to " + id, Screens.await(() -> find(web, id) != null));
		return find(web, id);
	}

	private static Answer call(CordovaActivity web, String service, String action, String args) {
		// For actions that answer straight away; pad-driven actions use exec and answer
		// separately.
		return answer(web, exec(web, service, action, args));
	}

	/** Signs on the latest signature pad: one stroke, then OK. */
	private static void draw() {
		// The pad dialog is opened from another thread, so the test waits until it is showing.
		assertTrue(Screens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		View pad = pad(dialog.getWindow().getDecorView());
		// One stroke: down at (10, 10), move to (60, 40), up at (90, 30), with event times 0, 10
		// and 20 ms.
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 60, 40, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 90, 30, 0));
		// The button labelled 确定 confirms the signature.
		button(dialog, "确定").performClick();
		// The dialog has to close before the answer is sent to the page.
		Screens.await(() -> !dialog.isShowing());
	}

	/**
	 * Depth-first search for the first leaf view that is not a TextView. Buttons are TextViews, so
	 * the dialog's buttons are passed over and the drawing view is found.
	 */
	private static View pad(View v) {
		if (!(v instanceof ViewGroup)) {
			return v instanceof TextView ? null : v;
		}
		for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
			View found = pad(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static Button button(Dialog dialog, String text) {
		ArrayList<View> out = new ArrayList<View>();
		// Collects views whose text contains the given string. The first match is taken, and it
		// must be a Button.
		dialog.getWindow().getDecorView().findViewsWithText(out, text, View.FIND_VIEWS_WITH_TEXT);
		return (Button) out.get(0);
	}

	private static List<String> sdkLoginStages() {
		// Synchronised because onLogin may be called from the SDK's own thread.
		List<String> stages = Collections.synchronizedList(new ArrayList<String>());
		SdkJni.getinstance().addLoginListener(new HycSdkListeners.LoginListener() {
			@Override
			public void onLogin(String code, String info, int type) {
				stages.add(code);
			}
		});
		return stages;
	}

	private static PluginMainActivity loginScreen(String user, String pwd, String serviceIp, List<String> outcome) {
		// The listener is set before the screen is launched, so the login outcome is reported into
		// the outcome list.
		PluginMainActivity.setLoginListener(new PluginMainActivity.LoginListener() {
			@Override
			public void onLoginFail(String message) {
				outcome.add("fail " + message);
			}

			@Override
			public void onLoginSuccess() {
				outcome.add("success");
			}
		});
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PluginMainActivity.class);
		// The activity reads the address, user name and password from these extras.
		intent.putExtra("serviceIp", serviceIp);
		intent.putExtra("username", user);
		intent.putExtra("pwd", pwd);
		return Screens.launch(PluginMainActivity.class, intent);
	}
}
