/*
 * Drives the picture, OCR and file plugins the way a web page does. Each test sends a Cordova
 * bridge call from a fresh TestCordovaActivity, catches the screen the plugin starts, feeds it a
 * result, and reads the answer the plugin scripts back to the page. call() sends an action under a
 * unique callback id, and started() takes the next activity started for a result. ok() or error()
 * wait for the answer to that id and unwrap its message. Pictures are real JPEGs written under
 * Plugins.getImagePath() and decoded again to check sizes, pixels and files.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import belletec.plugins.Plugins;
import belletec.plugins.m.cordova.picture.MPictureActivity;
import belletec.plugins.m.cordova.picture.MPictureAlbumActivity;
import belletec.plugins.m.cordova.picture.PictureFileHelper;
import belletec.plugins.m.cordova.picture.PictureThumbUtil;

import com.cpic.appstore.R;
import com.cpic.standin.StandInServer;
import com.cydavia.ease.appcatalog.Screens;
import com.google.gson.Gson;
import com.cydavia.ease.appcatalog.webview.TestCordovaActivity;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardRecognizer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The picture plugins called through the Cordova bridge as a page would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicturesTest {
	/**
	 * A new host is started before every test; calls go through its web view's bridge, and answers
	 * are read from that bridge's sent scripts.
	 */
	private TestCordovaActivity host;
	/**
	 * Counts the calls made in this test instance so each callback id is unique; JUnit makes a new
	 * instance per test, so it starts at zero each time.
	 */
	private int calls;

	@Before
	public void openHost() {
		host = (TestCordovaActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), TestCordovaActivity.class));
	}

	@Test
	public void cameraPictureIsSavedResizedWithItsThumbnail() throws Exception {
		// the system scans a file:// camera output before the camera starts (apps targeting < 30)
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		// The answer only comes once the camera result below is delivered, so only the id is kept
		// for now.
		String id = call("CXPicture", "takeCameraPicture", 0, "case7", "car", 1, 200, 100, 80, "", 0, 1, 0, "");
		ShadowActivity.IntentForResult camera = started();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the 400 x 300 shot where the camera was asked to put it; the output Uri is a file
		// Uri, so getPath() gives the file.
		jpeg(new File(output.getPath()), 400, 300, Color.BLUE);
		// Null data is enough because the picture already sits at EXTRA_OUTPUT.
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK, null);

		JSONObject picture = ((JSONArray) ok(id)).getJSONObject(0);
		assertEquals("case7/car.jpg", picture.getString("filePath"));
		Bitmap saved = BitmapFactory.decodeFile(Plugins.getImagePath() + "case7/car.jpg");
		// Expected 133 x 100: the 400 x 300 shot is scaled by 100/300 so it fits within 200 by
		// 100, and 400/3 is about 133.
		assertEquals(133, saved.getWidth());
		assertEquals(100, saved.getHeight());
		byte[] thumb = Base64.decode(picture.getString("thumbBase64"), 0);
		// The thumbnail's width does not follow the 133-pixel saved copy; it is expected at 300.
		assertEquals(300, BitmapFactory.decodeByteArray(thumb, 0, thumb.length).getWidth());
	}

	@Test
	public void jyPictureHandsBackWhatItsCameraTook() throws Exception {
		// The page describes one category that allows two shots, with the picture folder taken
		// from filedir.
		String id = call("JYPicture", "takePicture", "{\"filedir\":\"jy8\",\"list\":[{\"name\":\"身份证\",\"ocrCode\":1,\"maxPhoto\":2}]}");
		ShadowActivity.IntentForResult camera = started();
		assertEquals(JYCameraActivity.class.getName(), camera.intent.getComponent().getClassName());
		// The parsed request is kept in the static JYPicture.jyPictureObj, shared state that a
		// later test sets directly before starting the camera screen.
		assertEquals(2, JYPicture.jyPictureObj.getDetailObj(0).getMaxPhoto());
		PictureFileHelper taken = new PictureFileHelper();
		// Builds the file the camera would have produced, named jy8/a.jpg.
		taken.initPath("jy8/", "a.jpg");
		jpeg(taken.getFile(), 40, 30, Color.RED);
		JYPictureBackObj back = new JYPictureBackObj(taken, false, false);
		back.setOcr(1, "{\"name\":\"张三\"}");
		// The camera screen returns each shot as a JSON string in the Time list.
		shadowOf(host).receiveResult(camera.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("Time", list(back.toJSON().toString())));

		// The answer's message is itself a string holding a JSON array of JSON strings, hence the
		// two parses.
		JSONObject picture = new JSONObject(new JSONArray((String) ok(id)).getString(0));
		assertEquals("jy8/a.jpg", picture.getString("filePath"));
		assertEquals("{\"name\":\"张三\"}", picture.getString("ocrString"));
		// A request that is not JSON is answered with an error.
		assertEquals("data error", error(call("JYPicture", "takePicture", "not json")));
	}

	@Test
	public void jyCameraNamesShotsByCategoryAndStopsAtItsMaximum() throws Exception {
		// Set directly because the camera screen reads its settings from this static field: one
		// category with prefix id_, at most one shot, an 80 by 100 target and a thumbnail.
		JYPicture.jyPictureObj = new Gson().fromJson("{\"filedir\":\"jy8\",\"targetWidth\":80,\"targetHeight\":100,"
				+ "\"thumbnail\":1,\"list\":[{\"name\":\"身份证\",\"filenamePrefix\":\"id_\",\"maxPhoto\":1}]}", JYPictureObj.class);
		JYCameraActivity camera = (JYCameraActivity) Screens.start(new Intent(host, JYCameraActivity.class));
		// Registers camera 0 so that opening the camera from surfaceCreated finds one.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		camera.surfaceCreated(((SurfaceView) camera.findViewById(R.id.camera_preview)).getHolder());
		ByteArrayOutputStream shot = new ByteArrayOutputStream();
		Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, shot);
		// Hands the screen a 640 x 480 JPEG through its picture callback, which uses up the
		// category's single shot.
		camera.onPictureTaken(shot.toByteArray(), Camera.open());
		// With the maximum reached, the shutter only shows the limit toast.
		camera.findViewById(R.id.camera_shutter).performClick();
		assertEquals("身份证最多拍摄1张", ShadowToast.getTextOfLatestToast());

		// Done finishes the screen with the shots in the Time list.
		camera.findViewById(R.id.camera_done).performClick();
		JSONObject taken = new JSONObject(shadowOf(camera).getResultIntent().getStringArrayListExtra("Time").get(0));
		assertTrue(taken.getString("filePath").startsWith("jy8/id_"));
		Bitmap saved = BitmapFactory.decodeFile(Plugins.getImagePath() + taken.getString("filePath"));
		// Expected 100 x 75: the bound's sides are matched to the landscape shot as 100 by 80.
		// 100/640 is the smaller scale, so 640 x 480 becomes 100 x 75.
		assertEquals(100, saved.getWidth());
		assertEquals(75, saved.getHeight());
		assertTrue(taken.getString("thumbBase64").length() > 0);
	}

	@Test
	public void openAndEditHandThePictureToTheirScreens() throws Exception {
		// A plain white 200 x 100 picture, so any stroke drawn on it shows.
		File picture = jpeg(new File(Plugins.getImagePath(), "edit7/p.jpg"), 200, 100, Color.WHITE);
		// openPicture answers OK at once; it only starts a viewer and passes it the absolute path.
		assertEquals("OK", ok(call("CXPicture", "openPicture", "edit7", "p.jpg")));
		Intent viewer = started().intent;
		assertEquals(MPictureActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(picture.getPath(), viewer.getStringExtra("path"));

		String id = call("CXPicture", "editPicture", "edit7", "p.jpg", 0, 0);
		ShadowActivity.IntentForResult edit = started();
		// Robolectric records the editor's intent but does not create the activity, so it is
		// started here by hand.
		Activity editor = Screens.start(edit.intent);
		// Runs posted layout work so the canvas has its size before it is touched.
		shadowOf(Looper.getMainLooper()).idle();
		View canvas = ((ViewGroup) editor.findViewById(R.id.edit_canvas)).getChildAt(0);
		// A horizontal stroke along the middle row, from a quarter to three quarters of the width,
		// crosses the picture's centre.
		float y = canvas.getHeight() / 2f;
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, canvas.getWidth() / 4f, y, 0));
		canvas.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_MOVE, canvas.getWidth() * 3 / 4f, y, 0));
		editor.findViewById(R.id.edit_save).performClick();
		// Relays the editor's own result code and data to the host, as the system would when the
		// editor finishes.
		shadowOf(host).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		assertEquals("edit7/p.jpg", ((JSONArray) ok(id)).getJSONObject(0).getString("filePath"));
		// Pixel (100, 50) is the centre of the 200 x 100 file and lies under the stroke; the check
		// expects strong red there.
		int middle = BitmapFactory.decodeFile(picture.getPath()).getPixel(100, 50);
		assertTrue(Integer.toHexString(middle), Color.red(middle) > 200 && Color.green(middle) < 80);
	}

	@Test
	public void localOcrReadsTheCardTheScannerFound() throws Exception {
		// Mode 1 is expected to open the ID card scanner for the front side.
		String id = call("LocalOcr", "scanocr", "1");
		ShadowActivity.IntentForResult scan = started();
		assertEquals(OcrCardActivity.class.getName(), scan.intent.getComponent().getClassName());
		assertEquals(IDCardRecognizer.Mode.FRONT, scan.intent.getSerializableExtra("com.sensetime.idcard.recognizeMode"));
		IDCard card = new IDCard("张三", "男", "1990-01-02", "上海市黄浦区", "310101199001020031");
		// The scan is delivered with result code 1 and the card under the scanner's result key.
		shadowOf(host).receiveResult(scan.intent, 1, new Intent().putExtra("com.sensetime.card.scanResult", card));

		JSONObject result = (JSONObject) ok(id);
		// The answer is an object whose content is a JSON string of the card's fields, such as
		// id_number.
		assertEquals("200", result.getString("code"));
		assertEquals("310101199001020031", new JSONObject(result.getString("content")).getString("id_number"));

		String bank = call("LocalOcr", "scanocr", "2");
		ShadowActivity.IntentForResult bankScan = started();
		assertEquals(OcrBankActivity.class.getName(), bankScan.intent.getComponent().getClassName());
		// Result code 0 is RESULT_CANCELED with no data, and it is answered with the cancel
		// message.
		shadowOf(host).receiveResult(bankScan.intent, 0, null);
		assertEquals("扫描被取消", error(bank));
	}

	@Test
	public void albumPicturesAreWatermarkedIntoTheFolderAndCopied() throws Exception {
		// The source sits outside the image root, as a picture picked from the album would.
		File source = jpeg(new File(host.getCacheDir(), "DCIM/IMG_1.jpg"), 1000, 750, Color.BLACK);
		// The -1 sizes leave the 1000 x 750 picture at full width, as checked below, and the 3
		// reaches the album as maxdcim.
		String id = call("MPicture", "takeAlbumPicture", 0, "album10", "", 3, -1, -1, 90, "现场 WATERMARK", 0, 0);
		ShadowActivity.IntentForResult album = started();
		assertEquals(MPictureAlbumActivity.class.getName(), album.intent.getComponent().getClassName());
		assertEquals(3, album.intent.getIntExtra("maxdcim", 0));
		shadowOf(host).receiveResult(album.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra("list", list("file://" + source.getPath())));

		JSONObject picture = ((JSONArray) ok(id)).getJSONObject(0);
		// The copy keeps the source's file name inside album10.
		assertEquals("album10/IMG_1.jpg", picture.getString("filePath"));
		Bitmap copy = BitmapFactory.decodeFile(Plugins.getImagePath() + "album10/IMG_1.jpg");
		assertEquals(1000, copy.getWidth());
		// On the black picture, any near-white pixel in x 30 to 399 and rows 700 to 739 is
		// watermark text, while rows 100 to 399 must stay dark.
		assertTrue("watermark text at the bottom left", bright(copy, 30, 700, 400, 740));
		assertFalse("nothing drawn elsewhere", bright(copy, 30, 100, 400, 400));

		// copyFile copies the whole folder and keeps the file names.
		assertEquals("OK", ok(call("MPicture", "copyFile", "album10", "album10copy")));
		assertTrue(new File(Plugins.getImagePath(), "album10copy/IMG_1.jpg").isFile());
	}

	@Test
	public void zipHoldsOnlyTheFolderPicturesAndUploadsToTheServer() throws Exception {
		// The server from Screens.server() records each upload with its file name, form fields and
		// bytes.
		StandInServer server = Screens.server();
		File dir = new File(Plugins.getImagePath(), "zip7");
		jpeg(new File(dir, "a.jpg"), 20, 20, Color.GREEN);
		jpeg(new File(dir, "b.png"), 20, 20, Color.GREEN);
		Files.write(new File(dir, "notes.txt").toPath(), "x".getBytes());
		// zipDir answers with the zip's name, and the file is written at the image root.
		assertEquals("bundle.zip", ok(call("CXPicture", "zipDir", "zip7", "bundle")));
		File zip = new File(Plugins.getImagePath(), "bundle.zip");
		try (ZipFile entries = new ZipFile(zip)) {
			// Only the two pictures are packed; notes.txt is left out.
			assertEquals(2, entries.size());
			assertTrue(entries.getEntry("a.jpg") != null && entries.getEntry("b.png") != null);
		}
		// Naming only a non-picture gives no entries, which is an error.
		assertEquals("zip file is empty", error(call("CXPicture", "zipPictures", "zip7", "none", "notes.txt")));

		// The last argument's JSON fields are sent as form fields alongside the file.
		JSONObject sent = (JSONObject) ok(call("CXPicture", "uploadFile", "bundle.zip", server.baseUrl() + "/upload",
				"application/zip", "{\"caseNo\":\"C7\"}"));
		assertEquals(200, sent.getInt("responseCode"));
		// Takes the latest recorded upload, the one this call made.
		StandInServer.Upload upload = server.uploads().get(server.uploads().size() - 1);
		assertEquals("bundle.zip", upload.fileName);
		assertEquals("C7", upload.fields.get("caseNo"));
		assertArrayEquals(Files.readAllBytes(zip.toPath()), upload.data);
	}

	@Test
	public void zipsOfAMissingFolderOrIntoAMissingFolderAreErrors() throws Exception {
		jpeg(new File(Plugins.getImagePath(), "zip12/a.jpg"), 20, 20, Color.GREEN);
		// Both plugins are held to the same answers.
		for (String plugin : new String[] { "MPicture", "CXPicture" }) {
			// A missing source folder leaves nothing to zip.
			assertEquals("zip file is empty", error(call(plugin, "zipDir", "none12", "bundle")));
			// A target inside a missing folder fails, and the error text starts with the fixed
			// prefix.
			assertTrue(error(call(plugin, "zipDir", "zip12", "none12/bundle")).startsWith("Error zip file : "));
		}
	}

	@Test
	public void aCopyThatCannotBeMadeIsAnError() throws Exception {
		jpeg(new File(Plugins.getImagePath(), "copy44/p.jpg"), 20, 20, Color.GREEN);
		// Copying a file into a folder that does not exist fails, and so does copying a folder
		// that does not exist.
		assertEquals("copy file error", error(call("MPicture", "copyFile", "copy44/p.jpg", "none44/p.jpg")));
		assertEquals("copy file error", error(call("MPicture", "copyFile", "none44", "copy44b")));
		// The failed copy leaves no empty target folder behind.
		assertFalse(new File(Plugins.getImagePath(), "copy44b").exists());
	}

	@Test
	public void numbersLeftEmptyKeepTheirDefaults() throws Exception {
		// A null or empty string given for the numbers must fall back to the defaults seen in the
		// camera intent: -1, -1 and 80.
		call("CXPicture", "takeCXCameraPicture", 0, "cx76", "p", 1, null, "", null);
		Intent camera = started().intent;
		assertEquals(-1, camera.getIntExtra("targetWidth", 0));
		assertEquals(-1, camera.getIntExtra("targetHeight", 0));
		assertEquals(80, camera.getIntExtra("quality", 0));

		// Random noise, unlike a flat colour, compresses to clearly different sizes at different
		// qualities, so equal file sizes show equal quality.
		int[] noise = new int[200 * 150];
		// A fixed seed gives the same picture on every run.
		Random random = new Random(76);
		for (int i = 0; i < noise.length; i++) {
			// Setting the alpha byte keeps each pixel opaque.
			noise[i] = random.nextInt() | 0xff000000;
		}
		File source = new File(host.getCacheDir(), "DCIM/IMG_76.jpg");
		source.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(source)) {
			// Saved at quality 100, so the size of each copy depends on the quality the plugin
			// applies.
			Bitmap.createBitmap(noise, 200, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 100, out);
		}
		// A null quality must give the same bytes as an explicit 80.
		for (Object quality : new Object[] { null, 80 }) {
			String id = call("MPicture", "takeAlbumPicture", 0, "album76_" + quality, "", 1, null, null, quality);
			shadowOf(host).receiveResult(started().intent, Activity.RESULT_OK,
					new Intent().putStringArrayListExtra("list", list("file://" + source.getPath())));
			ok(id);
		}
		assertEquals(new File(Plugins.getImagePath(), "album76_80/IMG_76.jpg").length(),
				new File(Plugins.getImagePath(), "album76_null/IMG_76.jpg").length());
	}

	@Test
	public void aScanOrZipStillRunningAnswersItsOwnCall() throws Exception {
		// Six large pictures make the directory scan slow enough that the next call is sent before
		// it answers.
		for (int i = 0; i < 6; i++) {
			jpeg(new File(Plugins.getImagePath(), "scan50/p" + i + ".jpg"), 1600, 1200, Color.GRAY);
		}
		for (String plugin : new String[] { "MPicture", "CXPicture" }) {
			String scan = call(plugin, "scanPictureDir", 0, "scan50", 1);
			// Sent while the first call is still running; each answer must still reach its own
			// callback id.
			String one = call(plugin, "scanPicture", 1, "scan50", "p0.jpg", 0);
			JSONArray pictures = (JSONArray) ok(scan);
			assertEquals(6, pictures.length());
			// The directory scan gives an empty base64 but a thumbnail for each picture, while the
			// single scan below gives the full base64.
			assertEquals("", pictures.getJSONObject(5).getString("base64"));
			assertTrue(pictures.getJSONObject(5).getString("thumbBase64").length() > 0);
			assertTrue(((JSONArray) ok(one)).getJSONObject(0).getString("base64").length() > 0);

			String zip = call(plugin, "zipDir", "scan50", "a50");
			// A second zip is started while the first is still running; each must answer with its
			// own name.
			String other = call(plugin, "zipPictures", "scan50", "b50", "p1.jpg");
			assertEquals("a50.zip", ok(zip));
			assertEquals("b50.zip", ok(other));
		}
	}

	@Test
	public void deleteRemovesThePictureAndItsThumbnail() throws Exception {
		File picture = jpeg(new File(Plugins.getImagePath(), "del7/p.jpg"), 600, 400, Color.GRAY);
		// This scan leaves a thumbnail file at the path PictureThumbUtil derives from the picture.
		ok(call("MPicture", "scanPicture", 0, "del7", "p.jpg", 1));
		File thumb = new File(PictureThumbUtil.getThumbsPath(picture.getPath()));
		assertTrue(thumb.isFile());

		// deleteFile answers with the relative path of what it removed.
		assertEquals("del7/p.jpg", ok(call("MPicture", "deleteFile", "del7", "p.jpg")));
		assertFalse(picture.exists());
		assertFalse(thumb.exists());
		// A later scan of the removed picture is an error.
		assertEquals("file not exists!", error(call("MPicture", "scanPicture", 0, "del7", "p.jpg", 0)));
	}

	@Test
	public void previewShowsTheTitledPagesAndAnswersOk() throws Exception {
		JSONArray urls = new JSONArray().put(new JSONObject().put("url", "file:///a.jpg"))
				.put(new JSONObject().put("url", "file:///b.jpg"));
		// previewPicture answers OK before its view is shown, so the next line waits for the title
		// view to appear.
		assertEquals("OK", ok(call("CXPicture", "previewPicture", "现场照片", 1, urls)));
		Screens.await(() -> host.findViewById(R.id.preview_zj_pic_tv) != null);
		assertEquals("现场照片", ((TextView) host.findViewById(R.id.preview_zj_pic_tv)).getText().toString());
		// There is one ViewPager page per url.
		assertEquals(2, ((ViewPager) host.findViewById(R.id.vtl_viewpager)).getAdapter().getCount());
		// An empty title is refused.
		assertEquals("title is empty !", error(call("CXPicture", "previewPicture", "", 0, urls)));
	}

	@Test
	public void ocrDialogChecksTheEditedFieldsBeforeHandingThemOn() throws Exception {
		JYOcrDialog dialog = new JYOcrDialog(host);
		// The id number's 17th digit is 3, which is odd and marks a male under the national ID
		// standard. The sex given here, 女, therefore does not match it.
		List<JYOcrItem> items = dialog.toListItems(1,
				"{\"name\":\"张三\",\"sex\":\"女\",\"id_number\":\"310101199001020031\",\"address\":\"上海市\"}",
				new JYPictureDetailObj());
		String[] confirmed = new String[1];
		// The confirm callback stores the edited fields as JSON; it stays null while the check
		// fails.
		dialog.create(dialog.getCodeName(1), items, json -> confirmed[0] = json, null);
		dialog.show();
		Dialog shown = ShadowDialog.getLatestDialog();
		shown.findViewById(R.id.ok).performClick();
		assertEquals("性别与证件号码不符", ShadowToast.getTextOfLatestToast());
		assertNull(confirmed[0]);

		ViewGroup rows = (ViewGroup) shown.findViewById(R.id.listLayout);
		((EditText) rows.getChildAt(1).findViewById(R.id.value)).setText("男");
		shown.findViewById(R.id.ok).performClick();
		assertEquals("男", new JSONObject(confirmed[0]).getString("sex"));
		// A passing check hands the JSON on and closes the dialog.
		assertFalse(shown.isShowing());
	}

	/** The device's media provider, as far as starting the camera needs it: a scanned file is its own item. */
	public static class MediaScanner extends ContentProvider {
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		/**
		 * Returning true lets the provider be registered.
		 */
		public boolean onCreate() {
			return true;
		}

		/**
		 * Only call is used; the other operations answer nothing.
		 */
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Calls a plugin action as a page would; returns the callback id. */
	private String call(String service, String action, Object... args) {
		// Service, action and the counter make up the id, so repeated calls of one action stay
		// apart.
		String id = service + action + (++calls);
		// Arguments are sent as the JSON array text a page would pass, so a null argument arrives
		// as a JSON null.
		host.appView.getBridge().exec(service, action, id, new JSONArray(Arrays.asList(args)).toString());
		return id;
	}

	/** The answer sent back for a call: [callbackId, ok, status, [message], keep]. */
	private JSONArray answer(String id) throws Exception {
		// The closing quote and the comma tie the match to this exact id, so an id ending in 1
		// never matches the script for one ending in 10.
		String prefix = "cordova.callbackFromNative(" + JSONObject.quote(id) + ",";
		String[] script = new String[1];
		assertTrue("answer to " + id, Screens.await(() -> {
			// The list is read under its own lock, because scripts may be added from other threads
			// while it is scanned.
			synchronized (host.appView.getBridge().sent) {
				for (String s : host.appView.getBridge().sent) {
					if (s.startsWith(prefix)) {
						// Keeps the last match, so a call answered more than once is read by its
						// latest answer.
						script[0] = s;
					}
				}
			}
			return script[0] != null;
		}));
		String s = script[0];
		// Drops the function name and its opening bracket, and the last two characters, expected
		// to be the closing bracket and semicolon. The remaining arguments are wrapped in brackets
		// and parsed as one array.
		return new JSONArray("[" + s.substring("cordova.callbackFromNative(".length(), s.length() - 2) + "]");
	}

	private Object ok(String id) throws Exception {
		JSONArray a = answer(id);
		// Status 1 is Cordova's OK; if it differs, the whole answer is shown in the failure.
		assertEquals(a.toString(), 1, a.getInt(2));
		// The message is the first element of the message array.
		return a.getJSONArray(3).get(0);
	}

	private String error(String id) throws Exception {
		JSONArray a = answer(id);
		// Status 9 is Cordova's ERROR.
		assertEquals(a.toString(), 9, a.getInt(2));
		return a.getJSONArray(3).getString(0);
	}

	/** The screen the plugin started for a result (the camera, album or scanner). */
	private ShadowActivity.IntentForResult started() {
		ShadowActivity.IntentForResult[] next = new ShadowActivity.IntentForResult[1];
		// Polls until the plugin starts a screen; each take removes that screen, so the next call
		// gets the next one started.
		assertTrue(Screens.await(() -> (next[0] = shadowOf(host).getNextStartedActivityForResult()) != null));
		return next[0];
	}

	private static ArrayList<String> list(String... items) {
		return new ArrayList<String>(Arrays.asList(items));
	}

	private static File jpeg(File file, int width, int height, int color) throws IOException {
		// Creates missing folders so a picture can be placed at any path.
		file.getParentFile().mkdirs();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}

	/** Whether some pixel in the box is near white. */
	private static boolean bright(Bitmap bitmap, int left, int top, int right, int bottom) {
		for (int y = top; y < bottom; y++) {
			for (int x = left; x < right; x++) {
				// Only red and green are checked, so blue does not matter.
				if (Color.red(bitmap.getPixel(x, y)) > 200 && Color.green(bitmap.getPixel(x, y)) > 200) {
					return true;
				}
			}
		}
		return false;
	}
}
