/*
 * A Cordova plugin that lets the web page take or pick photos, resize, rotate and watermark them,
 * save them as JPEG files, and return JSON descriptions of the saved files. It also zips pictures,
 * uploads a file as a multipart POST, deletes, scans, opens and edits files, and shows a vertical
 * image pager. execute records the action and callback in fields, parses the arguments into the
 * args_* fields, and either answers at once or starts an activity. Activity results come back
 * through onActivityResult, which does heavy bitmap work on Cordova's thread pool. Worker threads
 * change dialogs only by posting codes to the handler. Because later result processing reads the
 * fields left by the most recent execute call, the code expects one picture request at a time.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import belletec.plugins.Plugins;
import belletec.plugins.m.cordova.picture.ExifHelper;
import belletec.plugins.m.cordova.picture.FileHelper;
import belletec.plugins.m.cordova.picture.FileUploadResult;
import belletec.plugins.m.cordova.picture.MPictureActivity;
import belletec.plugins.m.cordova.picture.MPictureEditActivity;
import belletec.plugins.m.cordova.picture.PictureFileHelper;
import belletec.plugins.m.cordova.picture.PictureThumbUtil;

import com.cydavia.ease.appcatalog.adapter.PicPagerAdapter;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.PreviewPicModel;
import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.cpic.appstore.R;

import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.GZIPInputStream;
import java.util.zip.Inflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaResourceApi;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用于选取图片的插件
 */
@SuppressLint("HandlerLeak")
public class CXPicture extends CordovaPlugin {

	@SuppressWarnings("unused")
	private static final String TAG = CXPicture.class.getSimpleName();

	/**
	 * Error codes written into the "code" field of the JSON objects built by
	 * createFileTransferError.
	 */
	public static int FILE_NOT_FOUND_ERR = 1;
	public static int INVALID_URL_ERR = 2;
	public static int CONNECTION_ERR = 3;
	public static int ABORTED_ERR = 4;
	public static int NOT_MODIFIED_ERR = 5;
	/**
	 * Uploads in progress, keyed by the timestamp id made in uploadFile. The map is static, so
	 * every plugin instance shares it; each access is synchronized on the map itself, and the
	 * worker's finally block removes the entry when it ends.
	 */
	private static HashMap<String, RequestContext> activeRequests = new HashMap<String, RequestContext>();

	/**
	 * Multipart pieces: every part opens with LINE_START + BOUNDARY + LINE_END, and the body
	 * closes with LINE_END + LINE_START + BOUNDARY + LINE_START + LINE_END, which is 13 bytes.
	 */
	private static final String BOUNDARY = "+++++";
	private static final String LINE_START = "--";
	private static final String LINE_END = "\r\n";

	/**
	 * Caps both each read from the upload source and the chunk size used in chunked streaming
	 * mode.
	 */
	private static final int MAX_BUFFER_SIZE = 16384;

	/**
	 * Overwritten by every execute call, so dialog buttons, onActivityResult and failCallback
	 * always answer the most recent call.
	 */
	private String action = null;
	private CallbackContext callbackContext = null;
	/**
	 * Set by takePicture to the temporary file the system camera writes to;
	 * processResultFromCamera decodes from this Uri rather than from the returned intent.
	 */
	private Uri imageUri = null;
	private PictureFileHelper mFileHelper = null;
	/**
	 * A value of -1 means no bound. getScaledBitmap may swap the two values, and the out-of-memory
	 * retry loops shrink them in place, so changes persist until the next take* call resets them.
	 */
	private int targetWidth = -1;
	private int targetHeight = -1;
	private int quality = 80;
	/**
	 * Never changed in this class, so an EXIF rotation is always applied when one is found.
	 */
	private boolean correctOrientation = true;
	
	/**
	 * Both dialogs are built once in initialize and shown or hidden only through the handler
	 * codes.
	 */
	private ProgressDialog dialogLoading = null;
	private ProgressDialog dialogProgress = null;
	/**
	 * Suppresses only the loading spinner (code 1). It is reset to false by every execute and set
	 * only by the scanPictureDir argument.
	 */
	private boolean noDialog = false;

	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult.
	 */
	private final static int ALBUM = 1;

	private final static int EDIT_ACT = 2;

	private final static int CAMERA_CX = 3;

	private final static int CAMERA = 0;

	/**
	 * File name of the system camera's output inside Plugins.getCachePath(); takePicture deletes
	 * any existing file before each capture.
	 */
	private static final String TEMP_PIC = "Pic.jpg";

	private Dialog selectPicDialog;

	private Button btn_take_photo;

	private Button btn_pick_photo;

	private Button btn_cancel;

	/**
	 * Overlay container for previews; it is added to the activity once (see isAddToActivity) and
	 * afterwards only shown, hidden and refilled.
	 */
	private RelativeLayout contentView;

	/**
	 * Pager state for the current preview; the back button clears all three.
	 */
	private PicPagerAdapter adapter;

	private List<ImageView> picImage;

	private List<PreviewPicModel> list;

	/**
	 * Becomes true the first time contentView is added to the activity, so a later preview never
	 * adds it again.
	 */
	private boolean isAddToActivity;

	/**
	 * The Handler built without a Looper argument is bound to the looper of the thread that
	 * creates the plugin, and background workers send codes here so every dialog call runs on that
	 * thread. Codes: 1 shows the spinner unless noDialog is set, -1 hides it, 11 shows the
	 * progress bar reset to 0, 12 updates it from arg1 (sent KB) and arg2 (total KB), and 13 hides
	 * it.
	 */
	protected Handler handler = new Handler() {
		public void handleMessage(Message msg) {

			if (msg.what == 1) {// 显示loading
				if (dialogLoading != null && !noDialog) {
					dialogLoading.show();
				}
			} else if (msg.what == -1) {// 关闭loading
				if (dialogLoading != null) {
					dialogLoading.dismiss();
				}
			} else if (msg.what == 11) {// 显示进度条
				if (dialogProgress != null) {
					dialogProgress.setMessage("正在加载...");
					dialogProgress.setProgress(0);
					dialogProgress.show();
				}
			} else if (msg.what == 12) {// 更新进度条
				if (dialogProgress != null && dialogProgress.isShowing()) {
					int uploadkb = msg.arg1;
					int sumkb = msg.arg2;
					dialogProgress.setMessage(uploadkb + " KB / " + sumkb + " KB");

					// 总大小不足1KB或未知时不计算百分比
					int progress = sumkb > 0 ? uploadkb * 100 / sumkb : 0;
					dialogProgress.setProgress(progress);
				}
			} else if (msg.what == 13) {// 关闭进度条
				if (dialogProgress != null) {
					dialogProgress.dismiss();
				}
			}
		}
	};

	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// initialize creates mFileHelper and the dialogs. execute calls mFileHelper.clear() and
		// shows selectPicDialog, so this setup must come first.
		super.initialize(cordova, webView);
		contentView = new RelativeLayout(cordova.getActivity());
		mFileHelper = new PictureFileHelper();

		dialogLoading = new ProgressDialog(cordova.getActivity());
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The spinner cannot be cancelled by touch or the back key, so it stays until a worker
		// posts code -1.
		dialogLoading.setIndeterminate(false);
		dialogLoading.setCanceledOnTouchOutside(false);
		dialogLoading.setCancelable(false);
		dialogLoading.setMessage("正在处理");

		dialogProgress = new ProgressDialog(cordova.getActivity());
		dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogProgress.setCancelable(false);
		dialogProgress.setMessage("正在加载...");
		// Matches the 0–100 percentage computed for code 12.
		dialogProgress.setMax(100);

		// Built here so execute can show the chooser at once for takePicture and takeCXPicture.
		initSelectPicDialog();

	}

	/**
	 * 初始化选择图片对话框
	 */
	private void initSelectPicDialog() {
		// initSelectPicDialog builds a bottom-anchored chooser that is full screen width and one
		// third of the screen height. The take-photo button starts the system camera or the custom
		// camera, depending on the stored action. The pick-photo button opens the album picker.
		// The cancel button reports "cancel".
		LayoutInflater inflater = LayoutInflater.from(cordova.getActivity());
		final View v = inflater.inflate(R.layout.m_picture_select, null);
		btn_take_photo = (Button) v.findViewById(R.id.btn_take_photo);
		btn_pick_photo = (Button) v.findViewById(R.id.btn_pick_photo);
		btn_cancel = (Button) v.findViewById(R.id.btn_cancel);
		selectPicDialog = new Dialog(cordova.getActivity(), android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
		selectPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectPicDialog.setContentView(v);
		DisplayMetrics metrics = new DisplayMetrics();
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int width = metrics.widthPixels;
		int height = metrics.heightPixels;
		// Example: on a 1080 x 1920 display the window becomes 1080 x 640.
		selectPicDialog.getWindow().setLayout(width, height / 3);
		selectPicDialog.getWindow().setBackgroundDrawableResource(R.color.m_picture_select_bg);
		selectPicDialog.setCanceledOnTouchOutside(true);
		// Only a touch outside or the back key reaches this listener; the buttons call dismiss(),
		// which does not fire onCancel, so the cancel button reports the failure itself.
		selectPicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				failCallback("cancel");
			}
		});
		Window window = selectPicDialog.getWindow();
		window.setAttributes(window.getAttributes());
		window.setGravity(Gravity.BOTTOM);

		/* 设置按钮监听 */
		btn_cancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPicDialog.dismiss();
				failCallback("cancel");
			}
		});
		btn_take_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPicDialog.dismiss();
				try {

					// Only takePicture and takeCXPicture show this dialog, so the stored action
					// selects either the system camera or the custom camera.
					if (action.equals("takePicture")) {
						takePicture();
					} else if (action.equals("takeCXPicture")) {
						takeCXPicture();
					}

				} catch (Exception e) {
					failCallback("start up error");

				}
			}
		});
		// Album picking is the same for both chooser actions; the picker's limit comes from
		// args_maxdcim.
		btn_pick_photo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectPicDialog.dismiss();
				try {
					pickPicture();

				} catch (Exception e) {
					failCallback("start up error");

				}
			}
		});

	}

	/**
	 * execute dispatches on the action name and returns false only for unknown actions. Most
	 * branches finish later through callbackContext: from a dialog, an activity result or a
	 * thread-pool worker. failCallback reads the callbackContext field, so the two assignments
	 * below must happen before any branch runs.
	 */
	@Override
	public boolean execute(final String action, final JSONArray args, final CallbackContext callbackContext)
			throws JSONException {
		this.action = action;
		this.callbackContext = callbackContext;
		// Clears the path state left by the previous call; only the take* branches call initPath
		// again.
		mFileHelper.clear();
		noDialog = false;

		boolean bRet = true;
		if (action.equals("takePicture") || action.equals("takeCameraPicture") || action.equals("takeAlbumPicture")
				|| action.equals("takeCXPicture") || action.equals("takeCXCameraPicture")) {
			// Resets the fields first so values from an earlier call cannot leak in. The argument
			// positions are: 0 base64 flag, 1 folder, 2 file name (default timestamp.jpg), 3 album
			// pick limit, 4 and 5 target size, 6 JPEG quality, 7 watermark text, 8 save to the
			// photo album, 9 thumbnail flag, 10 custom camera photo limit, 11 file name prefix.
			args_base64 = 0;
			args_thumbnail = 0;
			args_filedir = "";
			args_filename = "";
			args_maxdcim = 1;
			args_watermarkText = "";
			args_saveToPhotoAlbum = 0;
			args_maxCxPhoto = 0;

			args_base64 = getArgument(args, 0, 0);
			args_filedir = getArgument(args, 1, "");
			args_filename = getArgument(args, 2, System.currentTimeMillis() + ".jpg");
			args_maxdcim = getArgument(args, 3, 1);
			targetWidth = getArgument(args, 4, -1);
			targetHeight = getArgument(args, 5, -1);
			quality = getArgument(args, 6, 80);
			args_watermarkText = getArgument(args, 7, "");
			args_saveToPhotoAlbum = getArgument(args, 8, 0);
			args_thumbnail = getArgument(args, 9, 0);
			args_maxCxPhoto = getArgument(args, 10, 0);
			args_cxfilename_prefix = getArgument(args, 11, "");

			// A limit below 1 is raised to 1, so the album picker always allows at least one
			// photo.
			if (args_maxdcim < 1) {
				args_maxdcim = 1;
			}

			// Clamps quality to 10–100; for example 5 becomes 10 and 120 becomes 100.
			if (quality < 10) {
				quality = 10;
			}
			if (quality > 100) {
				quality = 100;
			}
			// Adds a trailing separator to a non-empty folder, e.g. "photos" becomes "photos/"; an
			// empty folder stays empty.
			if (args_filedir.length() > 0 && !args_filedir.endsWith(File.separator)) {
				args_filedir += File.separator;
			}
			// Any name not ending in .jpg gets the suffix: "a" becomes "a.jpg" and "a.png" becomes
			// "a.png.jpg".
			if (args_filename.length() > 0 && !args_filename.endsWith(".jpg")) {
				args_filename += ".jpg";
			}
			// The prefix goes in front of the final name, e.g. "P_" and "a.jpg" give "P_a.jpg".
			if (!TextUtils.isEmpty(args_cxfilename_prefix)) {
				args_filename = args_cxfilename_prefix + args_filename;
			}

			// initPath must see the final folder and name: processResultFromCamera saves to
			// mFileHelper.getFile(), and processResultFromAlbum saves into
			// mFileHelper.getCompleteDir().
			mFileHelper.initPath(args_filedir, args_filename);

			try {

				// The two chooser actions only show the dialog here; the two direct actions launch
				// their activity at once.
				if (action.equals("takePicture")) {
					selectPicDialog.show();
				} else if (action.equals("takeCameraPicture")) {
					takePicture();
				} else if (action.equals("takeAlbumPicture")) {
					pickPicture();
				} else if (action.equals("takeCXPicture")) {
					selectPicDialog.show();
				} else if (action.equals("takeCXCameraPicture")) {
					takeCXPicture();
				}

			} catch (Exception e) {
				failCallback("start up error");

			}
		} else if (action.equals("zipDir")) {
			// zipDir collects only .jpg and .png files that sit directly in the resolved folder;
			// subfolders are not searched. The zip name defaults to a timestamp plus .zip.
			args_zipname = "";
			args_zippaths = null;
			args_zippaths = new ArrayList<String>();

			String zipdir = getArgument(args, 0, "");
			if (zipdir.equals("")) {
				failCallback("zipdir is empty");
			} else {
				if (!zipdir.endsWith(File.separator)) {
					zipdir += File.separator;
				}
				zipdir = mFileHelper.getCompletePath(zipdir);
				args_zipname = getArgument(args, 1, System.currentTimeMillis() + ".zip");
				if (args_zipname.length() > 0 && !args_zipname.endsWith(".zip")) {
					args_zipname += ".zip";
				}

				File zipfolder = new File(zipdir);
				// list() returns null when the path is not a readable directory; the loop
				// condition handles that, and the empty list then reports "zip file is empty".
				String[] zipfiles = zipfolder.list();
				for (int i = 0; zipfiles != null && i < zipfiles.length; i++) {
					if (zipfiles[i].length() > 0 && (zipfiles[i].endsWith(".jpg") || zipfiles[i].endsWith(".png"))) {
						args_zippaths.add(zipdir + zipfiles[i]);
					}
				}
				if (args_zippaths.size() > 0) {
					zipPicture();
				} else {
					failCallback("zip file is empty");
				}
			}

		} else if (action.equals("zipPictures")) {
			// zipPictures takes argument 2 as comma-separated names relative to the folder. For
			// example, "a.jpg,b.txt,c.png" adds two paths; b.txt is skipped by the extension
			// check.
			args_zipname = "";
			args_zippaths = null;
			args_zippaths = new ArrayList<String>();

			String zipdir = getArgument(args, 0, "");
			if (zipdir.length() > 0 && !zipdir.endsWith(File.separator)) {
				zipdir += File.separator;
			}
			String dir = mFileHelper.getCompletePath(zipdir);
			args_zipname = getArgument(args, 1, System.currentTimeMillis() + ".zip");
			if (args_zipname.length() > 0 && !args_zipname.endsWith(".zip")) {
				args_zipname += ".zip";
			}

			String zipfiles = getArgument(args, 2, "");
			if (zipfiles.equals("")) {
				failCallback("filenames is empty");
			} else {
				String[] zipfilenames = zipfiles.split(",");
				for (int i = 0; i < zipfilenames.length; i++) {
					if (zipfilenames[i].length() > 0 && (zipfilenames[i].endsWith(".jpg") || zipfilenames[i].endsWith(".png"))) {
						args_zippaths.add(dir + zipfilenames[i]);
					}
				}
				if (args_zippaths.size() > 0) {
					zipPicture();
				} else {
					failCallback("zip file is empty");
				}
			}

		} else if (action.equals("uploadFile")) {
			// Argument positions: 0 source path, 1 target URL, 2 MIME type, 3 JSON text of extra
			// form fields. Empty values fail here; a parse error in argument 3 throws out of
			// uploadFile and is reported by the catch below.
			String source = getArgument(args, 0, "");
			String target = getArgument(args, 1, "");
			String mimeType = getArgument(args, 2, "");
			String params = getArgument(args, 3, "");

			if ("".equals(source)) {
				failCallback("source is empty");
			} else if ("".equals(target)) {
				failCallback("target is empty");
			} else if ("".equals(mimeType)) {
				failCallback("mimeType is empty");
			} else {
				try {
					source = mFileHelper.getCompletePath(source);
					uploadFile(source, target, mimeType, params);
				} catch (Exception e) {
					failCallback("Error upload zip : " + e.getMessage());
				}
			}
		} else if (action.equals("deleteFile")) {
			// Either the folder or the name may be empty, but not both. Example: "pics" and
			// "a.jpg" become "pics/a.jpg", which is resolved to a full path.
			String appUrl = getArgument(args, 0, "");
			String file = getArgument(args, 1, "");
			if ("".equals(appUrl) && "".equals(file)) {
				failCallback("file is empty");
			} else {
				if (appUrl.length() > 0 && !appUrl.endsWith(File.separator)) {
					appUrl += File.separator;
				}
				file = appUrl + file;
				String filePath = mFileHelper.getCompletePath(file);
				deleteFile(filePath);
				try {
					// The thumbnail is removed too; any failure in finding or deleting it is
					// ignored.
					deleteFile(PictureThumbUtil.getThumbsPath(filePath));
				} catch (Exception e1) {
				}
				// Success is reported with the combined relative path even when nothing existed to
				// delete.
				callbackContext.success(file);
			}

		} else if (action.equals("scanPicture")) {
			// The argument order differs from the take* actions: 0 base64 flag, 1 folder, 2 file
			// name, 3 thumbnail flag.
			args_base64 = 0;
			args_thumbnail = 0;

			args_base64 = getArgument(args, 0, 0); // args_base64 == 1, 输出base64
			String appUrl = getArgument(args, 1, "");
			String file = getArgument(args, 2, "");
			args_thumbnail = getArgument(args, 3, 0); // 1, 缩略图

			if (appUrl.length() > 0 && !appUrl.endsWith(File.separator)) {
				appUrl += File.separator;
			}
			if ("".equals(file)) {
				failCallback("file is empty");
			} else {
				file = appUrl + file;
				file = mFileHelper.getCompletePath(file);

				File filetmp = new File(file);
				// The thumbnail is rebuilt before PictureObject is made, because its constructor
				// reads the thumbnail file for thumbBase64.
				if (filetmp.exists() && filetmp.isFile() && (filetmp.getName().endsWith(".jpg") || filetmp.getName().endsWith(".png"))) {
					if (args_thumbnail == 1) {
						try {
							saveThumbnail(filetmp);
						} catch (Exception e) {
						}
					}
					successCallback(new PictureObject(filetmp, args_base64 == 1, args_thumbnail == 1));
				} else {
					failCallback("file not exists!");
				}
			}

		} else if (action.equals("scanPictureDir")) {
			args_base64 = 0;
			args_thumbnail = 0;

			args_base64 = getArgument(args, 0, 0); // args_base64 == 1, 输出base64
			String appUrl = getArgument(args, 1, "");
			args_thumbnail = getArgument(args, 2, 0); // 1, 缩略图
			// noDialog is true only when argument 3 reads as the text "1"; a numeric 1 also reads
			// as "1" through optString.
			noDialog = (getArgument(args, 3, "").equals("1")); // 1,不显示等待框

			if ("".equals(appUrl)) {
				failCallback("filedir is empty");
			} else {
				if (!appUrl.endsWith(File.separator)) {
					appUrl += File.separator;
				}
				appUrl = mFileHelper.getCompletePath(appUrl);

				final File dir = new File(appUrl);
				if (dir.exists() && dir.isDirectory()) {
					// An empty folder, a missing path or a non-directory all succeed at once with
					// an empty array and no spinner.
					if (dir.list().length > 0) {
						// The flags are copied into locals, and the callbackContext parameter is
						// captured, so the worker answers this call even if execute runs again
						// meanwhile.
						final int base64 = args_base64, thumbnail = args_thumbnail;
						showLoadingDialog();
						cordova.getThreadPool().execute(new Runnable() {
							public void run() {
								List<PictureObject> list = new ArrayList<PictureObject>();
								File[] all = dir.listFiles();
								for (int i = 0; i < all.length; i++) {
									File filetmp = all[i];
									if (filetmp.getName().endsWith(".jpg") || filetmp.getName().endsWith(".png")) {
										if (thumbnail == 1) {
											try {
												saveThumbnail(filetmp);
											} catch (Exception e) {
											}
										}
										list.add(new PictureObject(filetmp, base64 == 1, thumbnail == 1));
									}
								}
								// The spinner is hidden only after the result has been sent.
								successCallback(list, callbackContext);
								dismissLoadingDialog();
							}
						});
					} else {
						callbackContext.success(new JSONArray());
					}
				} else {
					callbackContext.success(new JSONArray());
				}
			}

		} else if (action.equals("scanPictureDirResult")) {// 从文件夹中读取上一级所有图片和下一级的图片
			args_base64 = 0;
			args_thumbnail = 0;

			args_base64 = getArgument(args, 0, 0); // args_base64 == 1, 输出base64
			String appUrl = getArgument(args, 1, "");
			args_thumbnail = getArgument(args, 2, 0); // 1, 缩略图

			if ("".equals(appUrl)) {
				failCallback("filedir is empty");
			} else {
				if (!appUrl.endsWith(File.separator)) {
					appUrl += File.separator;
				}
				appUrl = mFileHelper.getCompletePath(appUrl);

				final File dir = new File(appUrl);
				if (dir.exists() && dir.isDirectory()) {
					if (dir.list().length > 0) {
						final int base64 = args_base64, thumbnail = args_thumbnail;
						showLoadingDialog();
						cordova.getThreadPool().execute(new Runnable() {
							public void run() {
								List<PictureObject> list = new ArrayList<PictureObject>();
								File[] all = dir.listFiles();
								for (int i = 0; i < all.length; i++) {
									File filetmp = all[i];
									if (filetmp.getName().endsWith(".jpg") || filetmp.getName().endsWith(".png")) {
										if (thumbnail == 1) {
											try {
												saveThumbnail(filetmp);
											} catch (Exception e) {
											}
										}
										list.add(new PictureObject(filetmp, base64 == 1, thumbnail == 1));
									} else {
										// Entries that are neither pictures nor folders are
										// skipped.
										if (filetmp.isDirectory()) {
											File[] images = filetmp.listFiles();
											for (int j = 0; j < images.length; j++) {
												File image = images[j];
												if (image.getName().endsWith(".jpg") || image.getName().endsWith(".png")) {
													if (thumbnail == 1) {
														try {
															saveThumbnail(image);
														} catch (Exception e) {
														}
													}
													list.add(new PictureObject(image, base64 == 1, thumbnail == 1));
												}
											}
										}

									}
								}
								successCallback(list, callbackContext);
								dismissLoadingDialog();
							}
						});
					} else {
						callbackContext.success(new JSONArray());
					}
				} else {
					callbackContext.success(new JSONArray());
				}
			}

		} else if (action.equals("openPicture")) {
			// Argument positions: 0 folder, 1 file name. The file must exist and end in .jpg or
			// .png before the viewer opens.
			String appUrl = getArgument(args, 0, "");
			String file = getArgument(args, 1, "");
			getArgument(args, 2, 0);

			if (appUrl.length() > 0 && !appUrl.endsWith(File.separator)) {
				appUrl += File.separator;
			}
			if ("".equals(file)) {
				failCallback("file is empty");
			} else {
				file = appUrl + file;
				file = mFileHelper.getCompletePath(file);

				File filetmp = new File(file);
				if (filetmp.exists() && filetmp.isFile() && (filetmp.getName().endsWith(".jpg") || filetmp.getName().endsWith(".png"))) {
					// Passing false always opens the in-app MPictureActivity instead of the system
					// viewer.
					openPicture(file, false);
				} else {
					failCallback("file not exists!");
				}
			}

		} else if (action.equals("editPicture")) {
			// The base64 and thumbnail flags are kept in fields because the EDIT_ACT branch of
			// onActivityResult reads them when the editor returns.
			String appUrl = getArgument(args, 0, "");
			String file = getArgument(args, 1, "");
			args_base64 = getArgument(args, 2, 0);
			args_thumbnail = getArgument(args, 3, 0);

			if (appUrl.length() > 0 && !appUrl.endsWith(File.separator)) {
				appUrl += File.separator;
			}
			if ("".equals(file)) {
				failCallback("file is empty");
			} else {
				file = appUrl + file;
				file = mFileHelper.getCompletePath(file);
				editPicture(file);
			}

		} else if ("previewPicture".equals(action)) {
			// Argument positions: 0 title, 1 index of the first page shown, 2 array of objects,
			// each with a "url" field.
			String title = args.optString(0);
			int current = args.optInt(1);
			JSONArray array = args.optJSONArray(2);
			if ("".equals(title)) {
				callbackContext.error("title is empty !");
				return bRet;
			}
			if (array == null || array.length() < 1) {
				callbackContext.error("array is empty !");
				return bRet;
			}

			// Success is sent right after this returns, while the view is still waiting to be
			// attached on the UI thread.
			createImagePagerView(title, current, array);
			callbackContext.success();
		} else {
			bRet = false;
		}
		return bRet;
	}

	/**
	 * createImagePagerView builds one PreviewPicModel and one ImageView per array entry; the
	 * adapter pairs them by index. If an entry has no "url", the JSONException is logged and no
	 * view is attached.
	 */
	private void createImagePagerView(String title, int current, JSONArray array) {
		list = new ArrayList<PreviewPicModel>();
		picImage = new ArrayList<ImageView>();
		final RelativeLayout.LayoutParams clp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		final View view = LayoutInflater.from(cordova.getActivity()).inflate(R.layout.picview_layout, null);
		final VerticalViewPager vtlPager = (VerticalViewPager) view.findViewById(R.id.vtl_viewpager);
		try {
			for (int i = 0; i < array.length(); i++) {
				PreviewPicModel model = new PreviewPicModel();
				JSONObject json = array.getJSONObject(i);
				model.setPath(json.getString("url"));
				list.add(model);
				picImage.add(createImage(vtlPager));
			}
			adapter = new PicPagerAdapter(picImage, cordova.getActivity(), list);
			vtlPager.setAdapter(adapter);
			vtlPager.setCurrentItem(current);
			ImageView back = (ImageView) view.findViewById(R.id.preview_zj_pic_back);
			TextView tv = (TextView) view.findViewById(R.id.preview_zj_pic_tv);
			tv.setText(title);

			// The back button drops the adapter and both lists and removes this page view.
			// contentView stays attached to the activity but is hidden, ready for the next
			// preview.
			back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					vtlPager.setAdapter(null);
					adapter = null;
					list.clear();
					list = null;
					picImage.clear();
					picImage = null;
					contentView.removeView(view);
					contentView.setVisibility(View.GONE);
				}
			});

			// Adding views is posted to the UI thread, since execute is not guaranteed to run
			// there.
			cordova.getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {

					if (contentView != null) {
						contentView.setVisibility(View.VISIBLE);
						contentView.addView(view);
					} else {
						contentView = new RelativeLayout(cordova.getActivity());
						contentView.addView(view);
					}

					// addContentView runs only once per plugin instance; later previews reuse the
					// container already in the activity.
					if (!isAddToActivity) {
						isAddToActivity = true;
						cordova.getActivity().addContentView(contentView, clp);
					}
				}
			});
		} catch (JSONException e) {
			CpicLog.logErrorWithTag(TAG, Log.getStackTraceString(e));
		}

	}

	private ImageView createImage(VerticalViewPager vtlPager) {
		// The pager is passed as parent but not attached, so the layout params fit the pager and
		// the adapter can add the view itself.
		return (ImageView) cordova.getActivity().getLayoutInflater().inflate(R.layout.image_pager_item, vtlPager, false);
	}

	/**
	 * 获取变量
	 */
	private static String getArgument(JSONArray args, int position, String defaultString) {
		// A missing position, an empty string and the text "null" all return the default. The last
		// case covers a JSON null, which optString turns into the text null.
		String arg = defaultString;
		if (args.length() > position) {
			arg = args.optString(position);
			if (arg == null || "".equals(arg) || "null".equals(arg)) {
				arg = defaultString;
			}
		}
		return arg;
	}

	/**
	 * 获取变量
	 */
	private static int getArgument(JSONArray args, int position, int defaultInt) {
		// optInt converts numeric strings such as "3" and returns the default for text like "abc".
		int arg = defaultInt;
		if (args.length() > position) {
			try {
				arg = args.optInt(position, defaultInt);
			} catch (Exception e) {
			}
		}
		return arg;
	}

	/**
	 * 显示等待框
	 */
	private void showLoadingDialog() {
		// The helpers below only post handler codes, so background workers may call them.
		handler.sendEmptyMessage(1);
	}

	/**
	 * 关闭等待框
	 */
	private void dismissLoadingDialog() {
		handler.sendEmptyMessage(-1);
	}

	/**
	 * 显示进度条
	 */
	private void showProgressDialog() {
		handler.sendEmptyMessage(11);
	}

	/**
	 * 显示进度
	 */
	private void setProgressMessage(long uploadByte, long sumByte) {
		Message msg = handler.obtainMessage(12);
		// Bytes are converted to whole KB, e.g. 150000 bytes become 146 KB.
		msg.arg1 = (int) (uploadByte / 1024);
		msg.arg2 = (int) (sumByte / 1024);
		handler.sendMessage(msg);
	}

	/**
	 * 关闭进度条
	 */
	private void dismissProgressDialog() {
		handler.sendEmptyMessage(13);
	}

	/***
	 * 从相册选择照片
	 */
	private void pickPicture() {

		// The picker returns its chosen paths as a string list extra named "list", which
		// processResultFromAlbum reads.
		Intent intent = new Intent(cordova.getActivity(), CXGetPhotoActivity.class);
		intent.putExtra("maxdcim", args_maxdcim);

		if (cordova != null) {
			cordova.startActivityForResult(this, intent, ALBUM);
		}
	}

	/***
	 * 照相机获取图片
	 */
	private void takePicture() {
		// With EXTRA_OUTPUT set, the full-size photo goes to imageUri, and the result is later
		// decoded from that file.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		File tempPic = new File(Plugins.getCachePath(), TEMP_PIC);
		if (tempPic.exists()) {
			tempPic.delete();// 删除以前存在在的原始照片
		}
		// 返回原始照片的URI
		this.imageUri = Uri.fromFile(tempPic);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		if (cordova != null) {
			cordova.startActivityForResult(this, intent, CAMERA);
		}
	}

	private void takeCXPicture() {
		// The custom camera receives every option and saves the photos itself;
		// processResultFromCameraCX only adds thumbnails and base64 to the paths it returns.
		Intent intent = new Intent(cordova.getActivity(), CXCameraActivity.class);
		intent.putExtra("targetWidth", targetWidth);
		intent.putExtra("targetHeight", targetHeight);
		intent.putExtra("quality", quality);
		intent.putExtra("args_filedir", args_filedir);
		intent.putExtra("args_maxdcim", args_maxdcim);
		intent.putExtra("args_watermarkText", args_watermarkText);
		intent.putExtra("args_saveToPhotoAlbum", args_saveToPhotoAlbum);
		intent.putExtra("args_maxCxPhoto", args_maxCxPhoto);
		intent.putExtra("args_cxfilename_prefix", args_cxfilename_prefix);

		if (cordova != null) {
			cordova.startActivityForResult(this, intent, CAMERA_CX);
		}

	}

	/**
	 * Request options filled by execute and read later by the result processors and workers.
	 */
	private int args_base64 = 0; // 1, 输出base64
	private int args_thumbnail = 0; // 1, 生成缩略图

	private String args_filedir = "";
	private String args_filename = "";
	private int args_maxdcim = 1;
	private String args_watermarkText = "";
	private int args_saveToPhotoAlbum = 0;
	private int args_maxCxPhoto = 0;
	private String args_zipname = "";
	private List<String> args_zippaths = null;

	private String args_cxfilename_prefix = "";

	/**
	 * 打包文件
	 */
	private void zipPicture() {
		// The zip options and the callback are copied into finals, so the worker uses this
		// request's values even if execute changes the fields meanwhile.
		final String zipname = args_zipname;
		final List<String> zippaths = args_zippaths;
		final CallbackContext callbackContext = this.callbackContext;
		showLoadingDialog();
		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				try {
					File zipfile = new File(mFileHelper.getRoot(), zipname);
					// The zip is written into mFileHelper.getRoot() and replaces any earlier file
					// with the same name.
					if (zipfile.exists()) {
						zipfile.delete();
					}
					zipfile = zipFiles(zippaths, zipfile);

					PictureFileHelper helper = new PictureFileHelper();
					helper.initFile(zipfile);
					// The reply is the zip's path relative to the helper's root, not its absolute
					// path.
					callbackContext.success(helper.getRelativePath());
				} catch (Exception e) {
					callbackContext.error("Error zip file : " + e.getMessage());
				}
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 打开图片文件
	 */
	private void openPicture(String path, boolean openInSystem) {
		if (openInSystem) {
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri uri = Uri.fromFile(new File(path));
			intent.setDataAndType(uri, "image/*");
			cordova.getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(cordova.getActivity(), MPictureActivity.class);
			intent.putExtra("path", path);
			if (cordova != null) {
				cordova.getActivity().startActivity(intent);
			}
		}
		// Success is sent as soon as the viewer starts, not when it closes.
		callbackContext.success();
	}

	/**
	 * 编辑图片
	 */
	private void editPicture(String path) {
		// The editor returns the edited file's path in the "path" extra, handled by the EDIT_ACT
		// branch.
		Intent intent = new Intent(cordova.getActivity(), MPictureEditActivity.class);
		intent.putExtra("path", path);
		if (cordova != null) {
			cordova.startActivityForResult(this, intent, EDIT_ACT);
		}
	}

	/**
	 * 执行失败返回
	 */
	private void failCallback(String message) {
		// Uses the field, so it answers whichever execute call ran last.
		callbackContext.error(message);
	}

	/***
	 * 通过startActivityForResult启动的Activity执行完并关闭的时候，该函数会被执行
	 */
	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {

		// onActivityResult handles three outcomes for each request code: RESULT_OK,
		// RESULT_CANCELED and any other result code, each with its own error text. For CAMERA,
		// CAMERA_CX and ALBUM, the OK case decodes and saves bitmaps on the thread pool while the
		// spinner shows; an exception there becomes an error message.
		super.onActivityResult(requestCode, resultCode, intent);
		if (requestCode == CAMERA) {// 启动照相机
			// The spinner is hidden after processing, whether it succeeded or failed.
			if (resultCode == Activity.RESULT_OK) {// 操作成功
				showLoadingDialog();
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							processResultFromCamera(intent);
						} catch (Exception e) {
							failCallback("Error capturing image : " + e.getMessage());
						}
						dismissLoadingDialog();
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED) {// 操作被取消
				failCallback("Camera cancelled.");
			} else { // 操作失败
				failCallback("Did not complete!");
			}
		} else if (requestCode == CAMERA_CX) {// 启动照相机
			if (resultCode == Activity.RESULT_OK) {// 操作成功
				showLoadingDialog();
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							processResultFromCameraCX(intent);
						} catch (Exception e) {
							failCallback("Error album image : " + e.getMessage());
						}
						dismissLoadingDialog();
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED) {// 操作被取消
				failCallback("Camera cancelled.");
			} else { // 操作失败
				failCallback("Did not complete!");
			}
		} else if (requestCode == ALBUM) {
			if (resultCode == Activity.RESULT_OK) {
				showLoadingDialog();
				cordova.getThreadPool().execute(new Runnable() {
					public void run() {
						try {
							processResultFromAlbum(intent);
						} catch (Exception e) {
							failCallback("Error album image : " + e.getMessage());
						}
						dismissLoadingDialog();
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED) {// 操作被取消
				failCallback("Album cancelled.");
			} else { // 操作失败
				failCallback("Did not complete!");
			}
		} else if (requestCode == EDIT_ACT) {
			if (resultCode == Activity.RESULT_OK) {
				// The edit result is handled on the calling thread with no spinner; the thumbnail
				// is rebuilt before the result object is made.
				String result = intent.getStringExtra("path");
				File filetmp = new File(result);
				if (filetmp.exists() && filetmp.isFile()) {
					if (args_thumbnail == 1) {
						try {
							saveThumbnail(filetmp);
						} catch (Exception e) {
						}
					}
					successCallback(new PictureObject(filetmp, args_base64 == 1, args_thumbnail == 1));
				} else {
					failCallback("file not exists!");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {// 操作被取消
				failCallback("Edit cancelled.");
			} else { // 操作失败
				failCallback("Did not complete!");
			}
		}
	}

	/**
	 * 从相册 返回
	 */
	private void processResultFromAlbum(Intent intent) throws Exception {

		// processResultFromAlbum handles each picked path in turn: it reads the EXIF orientation,
		// decodes a scaled bitmap, rotates it, adds the watermark, then saves it as JPEG under the
		// helper's folder. If any path fails to decode, it sends one error and returns, and files
		// already saved are left in place without being reported.
		List<String> paths = intent.getStringArrayListExtra("list");

		List<PictureObject> list = new ArrayList<PictureObject>();
		for (String path : paths) {
			// now scale it to save file space
			Bitmap picture = null;
			Bitmap scaledPicture = null;
			// Returned as {height, width}.
			int[] screenSize = getScreenSize(cordova.getActivity());
			while (true) {
				try {
					int rotate = 0; // 旋转角度
					ExifHelper exif = new ExifHelper();
					// An unreadable EXIF block leaves rotate at 0, so the picture is kept
					// unrotated.
					try {
						// Read const file exif (Used to put in new file)
						exif.createInFile(FileHelper.stripFileProtocol(path));
						// Read actual exif taken at capture
						exif.readExifData();
						rotate = exif.getOrientation();
					} catch (IOException e) {
					}
					picture = getScaledBitmap(FileHelper.stripFileProtocol(path));
					if (picture != null) {
						if (rotate != 0 && this.correctOrientation) {
							// 有旋转角度
							picture = getRotatedBitmap(rotate, picture, exif);
						}
						// 添加图片水印
						if (args_watermarkText != null && !args_watermarkText.equals("")) {// 文字水印
							picture = addWatermarkToPicture(cordova.getActivity(), picture, args_watermarkText);
						}
						break;
					} else {
						failCallback("Unable to create bitmap!");
						return;
					}
				} catch (OutOfMemoryError ex) {
					// On out-of-memory, the partly built bitmap is recycled, a collection is
					// requested, and the targets below are shrunk before retrying.
					if (picture != null) {
						picture.recycle();
					}
					System.gc();
					System.runFinalization();
				}
				// Example on a 1080 x 1920 screen with no target height: it becomes 1920 * 2 =
				// 3840, then 3840 * 0.8 = 3072; the next failure gives 2457. The width goes 2160
				// to 1728 the same way. The shrunk values stay for the remaining paths.
				if (targetHeight <= 0) {
					targetHeight = screenSize[0] * 2;
				}
				if (targetHeight > 0) {
					targetHeight = (int) (targetHeight * 0.8);
				}
				if (targetWidth <= 0) {
					targetWidth = screenSize[1] * 2;
				}
				if (targetWidth > 0) {
					targetWidth = (int) (targetWidth * 0.8);
				}
			}
			scaledPicture = picture;

			// 保存图片
			String directory = mFileHelper.getCompleteDir();
			// The saved name keeps the source file name plus any prefix, e.g. "/sdcard/x.jpg" with
			// prefix "P_" is saved as "P_x.jpg" in the helper's folder.
			File savedFile = new File(path);
			String name = savedFile.getName();
			if (!TextUtils.isEmpty(args_cxfilename_prefix)) {
				name = args_cxfilename_prefix + name;
			}
			savedFile = new File(directory, name);
			// Written at the clamped JPEG quality from argument 6.
			saveBitmap(savedFile, scaledPicture, quality);

			// 生成缩略图
			if (args_thumbnail == 1) {
				saveThumbnail(savedFile);
			}

			// The bitmap is recycled before PictureObject is made; PictureObject decodes again
			// from the saved file if base64 is needed.
			if (picture != null) {
				picture.recycle();
			}

			list.add(new PictureObject(savedFile, args_base64 == 1, args_thumbnail == 1));
		}
		// All pictures are reported in one array after the loop ends.
		successCallback(list, callbackContext);
	}

	/***
	 * 从照相机，没有修改的原始图片
	 */
	private void processResultFromCamera(Intent intent) throws Exception {
		// processResultFromCamera decodes the temporary camera file behind imageUri and writes the
		// result to the path execute set in mFileHelper. The incoming intent is not read.
		int rotate = 0; // 旋转角度
		ExifHelper exif = new ExifHelper();
		try {
			// Read const file exif (Used to put in new file)
			exif.createInFile(FileHelper.stripFileProtocol(imageUri.toString()));
			// Read actual exif taken at capture
			exif.readExifData();
			rotate = exif.getOrientation();
		} catch (IOException e) {
		}
		// The destination comes from initPath in execute, that is the folder plus name from
		// arguments 1, 2 and 11.
		Uri uri = Uri.fromFile(mFileHelper.getFile());

		Bitmap picture = null;
		Bitmap scaledPicture;
		int[] screenSize = getScreenSize(cordova.getActivity());
		while (true) {
			picture = null;
			try {
				picture = getScaledBitmap(FileHelper.stripFileProtocol(imageUri.toString()));
				if (picture != null) {
					if (rotate != 0 && this.correctOrientation) {
						// 有旋转角度
						picture = getRotatedBitmap(rotate, picture, exif);
					}
					// 添加图片水印
					if (args_watermarkText != null && !args_watermarkText.equals("")) {// 文字水印
						picture = addWatermarkToPicture(cordova.getActivity(), picture, args_watermarkText);
					}
					break;
				} else {
					failCallback("Unable to create bitmap!");
					return;
				}
			} catch (OutOfMemoryError ex) {
				if (picture != null) {
					picture.recycle();
				}
				System.gc();
				System.runFinalization();
			}
			if (targetHeight <= 0) {
				targetHeight = screenSize[0] * 2;
			}
			if (targetHeight > 0) {
				targetHeight = (int) (targetHeight * 0.8);
			}
			if (targetWidth <= 0) {
				targetWidth = screenSize[1] * 2;
			}
			if (targetWidth > 0) {
				targetWidth = (int) (targetWidth * 0.8);
			}
		}
		scaledPicture = picture;

		// 保存图片
		File file = new File(FileHelper.stripFileProtocol(uri.toString()));
		// Any existing file at the destination is replaced.
		if (file.exists()) {
			file.delete();
		}
		saveBitmap(file, scaledPicture, quality);
		// 生成缩略图
		if (args_thumbnail == 1) {
			saveThumbnail(file);
		}
		// A failure while copying to the photo album is ignored, so the main result is still
		// reported.
		if (args_saveToPhotoAlbum == 1) {
			try {
				saveAlbum(scaledPicture, quality);
			} catch (Exception e) {
			}
		}

		if (picture != null) {
			picture.recycle();
		}
		successCallback(new PictureObject(file, args_base64 == 1, args_thumbnail == 1));
	}

	/***
	 * 从自定义照相机返回的图片
	 */
	private void processResultFromCameraCX(Intent intent) throws Exception {
		// The custom camera has already written scaled files, so only thumbnails and base64 are
		// added here, in the order the paths are returned.
		List<PictureObject> list = new ArrayList<PictureObject>();
		List<String> paths = intent.getStringArrayListExtra("list");
		for (String path : paths) {
			// 生成缩略图
			if (args_thumbnail == 1) {
				saveThumbnail(new File(path));
			}
			// The thumbnail is written first so the PictureObject constructor can read it for
			// thumbBase64.
			list.add(new PictureObject(new File(path), args_base64 == 1, args_thumbnail == 1));

		}

		successCallback(list, callbackContext);
	}

	/**
	 * 保存图片到文件
	 */
	private void saveBitmap(File file, Bitmap picture, int quality) throws Exception {
		// An existing file is deleted first, then the bitmap is written as JPEG at the given
		// quality.
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		fos.close();
	}

	/*
	 * 保存缩略图
	 */
	private void saveThumbnail(File imageFile) throws Exception {
		// The thumbnail goes to the path given by PictureThumbUtil, fits within 300 x 300, and
		// uses quality 70.
		File thumbFile = PictureThumbUtil.getThumbsFile(imageFile);
		Bitmap b = getThumbBitmap(imageFile.getPath());
		saveBitmap(thumbFile, b, 70);
	}

	/**
	 * 保存图片到相册
	 */
	private void saveAlbum(Bitmap picture, int quality) throws Exception {
		// The folder DCIM/MPicture on external storage is created with mkdir, which makes only the
		// last level. The file is named with a timestamp and then registered with MediaStore and
		// the media scanner.
		File directory = new File(Environment.getExternalStorageDirectory(), "DCIM" + File.separator + "MPicture"); // 保存到相册
		directory.mkdir();
		String name = System.currentTimeMillis() + ".jpg";
		File file = new File(directory, name);
		FileOutputStream fos = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, quality, fos);
		fos.flush();
		fos.close();

		// Tell the media scanner about the new file so that it is immediately
		// available to the user.
		MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(), file.getAbsolutePath(), name, null);
		// The scan broadcast makes the new file visible to gallery apps that read the media store.
		cordova.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}

	/**
	 * 获取屏幕像素 return high,width
	 */
	private int[] getScreenSize(Activity act) {
		DisplayMetrics dm = new DisplayMetrics();
		act.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 屏幕宽
		int height = dm.heightPixels; // 屏幕高
		// The order is height first; callers read [0] as height and [1] as width.
		return new int[] { height, width };
	}

	/**
	 * 获取缩略图
	 */
	private Bitmap getThumbBitmap(String imageUrl) throws Exception {
		// getThumbBitmap decodes in two passes: bounds only, then a subsampled decode, then an
		// exact scale into the 300 x 300 box. Example: 4000 x 3000 gives size 300 x 225; the
		// sample size is 4000 / 300 = 13, which the decoder rounds down to 8, so it decodes 500 x
		// 375 and scales that to 300 x 225.
		int TARGET_THUMB_WIDTH = 300;
		int TARGET_THUMB_HEIGHT = 300;
		Bitmap thumb = null;
		// Create the bitmap from file
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;

		// Create input stream from uri string
		InputStream fileStream = FileHelper.getInputStreamFromUriString(imageUrl, cordova);
		// The first stream is used up by the bounds pass, so a second stream is opened for the
		// real decode.
		BitmapFactoryInstrumentation.decodeStream(fileStream, null, options);
		if ((options.outWidth != 0) && (options.outHeight != 0)) {
			int[] size = this.calculateThumbAspectRatio(options.outWidth, options.outHeight);

			// Zero bounds mean the file could not be read as an image, and null is returned.
			options.inJustDecodeBounds = false;
			options.inSampleSize = this.calculateSampleSize(options.outWidth, options.outHeight, TARGET_THUMB_WIDTH, TARGET_THUMB_HEIGHT);

			// Create another inputstream
			InputStream fileStream2 = FileHelper.getInputStreamFromUriString(imageUrl, cordova);
			Bitmap sampled = BitmapFactoryInstrumentation.decodeStream(fileStream2, null, options);
			if (sampled != null) {
				thumb = Bitmap.createScaledBitmap(sampled, size[0], size[1], true);
			}
		}
		return thumb;
	}

	/**
	 * 计算缩略图的大小
	 */
	private int[] calculateThumbAspectRatio(int width, int height) {
		// With both bounds fixed at 300, only the final branch runs: the image fits inside 300 x
		// 300 and keeps its ratio. Example: 1000 x 2000 has ratio 0.5, below 1, so the width
		// becomes 300 * 1000 / 2000 = 150, giving 150 x 300.
		int newWidth = 300;
		int newHeight = 300;

		// If no new width or height were specified return the original bitmap
		if ((newWidth <= 0) && (newHeight <= 0)) {
			newWidth = width;
			newHeight = height;
		}

		// Only the width was specified
		else if ((newWidth > 0) && (newHeight <= 0)) {
			newHeight = (newWidth * height) / width;
		}

		// only the height was specified
		else if ((newWidth <= 0) && (newHeight > 0)) {
			newWidth = (newHeight * width) / height;
		}

		// If the user specified both a positive width and height
		// (potentially different aspect ratio) then the width or height is
		// scaled so that the image fits while maintaining aspect ratio.
		// Alternatively, the specified width and height could have been
		// kept and Bitmap.SCALE_TO_FIT specified when scaling, but this
		// would result in whitespace in the new image.
		else {
			// Equal ratios change neither side, so a square image gives exactly 300 x 300.
			double newRatio = newWidth / (double) newHeight;
			double origRatio = width / (double) height;

			if (origRatio > newRatio) {
				newHeight = (newWidth * height) / width;
			} else if (origRatio < newRatio) {
				newWidth = (newHeight * width) / height;
			}
		}

		int[] retval = new int[2];
		retval[0] = newWidth;
		retval[1] = newHeight;
		return retval;
	}

	/**
	 * Return a scaled bitmap based on the target width and height
	 */
	private Bitmap getScaledBitmap(String imageUrl) throws Exception, OutOfMemoryError {
		// With no targets, the whole image is decoded at full size. Otherwise the bounds pass sets
		// the target orientation, calculateAspectRatio picks the final size, and the subsampled
		// decode is scaled to it.
		InputStream fileStream = null;
		Bitmap image = null; // The newly sized bitmap
		Bitmap sampled;
		if (this.targetWidth <= 0 && this.targetHeight <= 0) {
			fileStream = FileHelper.getInputStreamFromUriString(imageUrl, cordova);
			image = BitmapFactoryInstrumentation.decodeStream(fileStream);
		} else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;

			fileStream = FileHelper.getInputStreamFromUriString(imageUrl, cordova);
			BitmapFactoryInstrumentation.decodeStream(fileStream, null, options);
			if ((options.outWidth != 0) && (options.outHeight != 0)) {
				int mtargetWidth = this.targetWidth;
				int mtargetHeight = this.targetHeight;
				// The larger target goes on the image's longer side, and the result is written
				// back to the fields. Example: targets 800 x 600 on a 3000 x 4000 portrait image
				// become 600 x 800. With only one bound given, that bound becomes the long side.
				if (options.outWidth > options.outHeight) {
					this.targetWidth = Math.max(mtargetWidth, mtargetHeight);
					this.targetHeight = Math.min(mtargetWidth, mtargetHeight);
				} else {
					this.targetWidth = Math.min(mtargetWidth, mtargetHeight);
					this.targetHeight = Math.max(mtargetWidth, mtargetHeight);
				}
				// Create the bitmap from file
				int[] size = this.calculateAspectRatio(options.outWidth, options.outHeight);

				// Example for 3000 x 4000 with targets 600 x 800: the ratios are equal, so the
				// size stays 600 x 800. The sample size is 4000 / 800 = 5, used by the decoder as
				// 4, which gives 750 x 1000 before the final scale.
				options.inJustDecodeBounds = false;
				options.inSampleSize = this.calculateSampleSize(options.outWidth, options.outHeight, this.targetWidth, this.targetHeight);
				InputStream fileStream2 = FileHelper.getInputStreamFromUriString(imageUrl, cordova);
				sampled = BitmapFactoryInstrumentation.decodeStream(fileStream2, null, options);
				if (sampled != null) {
					image = Bitmap.createScaledBitmap(sampled, size[0], size[1], true);
				}
			}
		}
		return image;
	}

	/**
	 * getRotatedBitmap uses createBitmap with the matrix, which recomputes the output bounds, so
	 * 90 and 270 swap width and height whatever the pivot. Filtering is on. The helper's
	 * orientation is then reset to normal.
	 */
	private Bitmap getRotatedBitmap(int rotate, Bitmap bitmap, ExifHelper exif) throws OutOfMemoryError {
		Bitmap rotatedBitmap = null;

		Matrix matrix = new Matrix();
		if (rotate == 180) {
			matrix.setRotate(rotate);
		} else {
			matrix.setRotate(rotate, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
		}

		rotatedBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);

		// Set the orientation state to "normal" so that future processing
		// won't reprocess the picture (if JPEG).
		exif.resetOrientation();
		return rotatedBitmap;
	}

	/**
	 * Figure out the bitmap size taking into account the maximum size to scale
	 * the image and the aspect ratio.
	 */
	private int[] calculateAspectRatio(int width, int height) {
		// calculateAspectRatio works like calculateThumbAspectRatio but uses the field targets, so
		// any missing bound is derived from the image ratio. Example: 4000 x 2000 with targets
		// 1600 x 1200 has ratio 2, above 1.33, so the height becomes 1600 * 2000 / 4000 = 800,
		// giving 1600 x 800.
		int newWidth = this.targetWidth;
		int newHeight = this.targetHeight;

		// If no new width or height were specified return the original bitmap
		if ((newWidth <= 0) && (newHeight <= 0)) {
			newWidth = width;
			newHeight = height;
		}

		// Only the width was specified
		else if ((newWidth > 0) && (newHeight <= 0)) {
			newHeight = (newWidth * height) / width;
		}
		// only the height was specified
		else if ((newWidth <= 0) && (newHeight > 0)) {
			newWidth = (newHeight * width) / height;
		}
		// If the user specified both a positive width and height
		// (potentially different aspect ratio) then the width or height is
		// scaled so that the image fits while maintaining aspect ratio.
		// Alternatively, the specified width and height could have been
		// kept and Bitmap.SCALE_TO_FIT specified when scaling, but this
		// would result in whitespace in the new image.
		else {
			double newRatio = newWidth / (double) newHeight;
			double origRatio = width / (double) height;

			if (origRatio > newRatio) {
				newHeight = (newWidth * height) / width;
			} else if (origRatio < newRatio) {
				newWidth = (newHeight * width) / height;
			}
		}

		int[] retval = new int[2];
		retval[0] = newWidth;
		retval[1] = newHeight;
		return retval;
	}

	/**
	 * Calculate the sample size to set for the bitmap factory object, when
	 * creating the scaled bitmap.
	 */
	private int calculateSampleSize(int curWidth, int curHeight, int width, int height) {
		// calculateSampleSize divides along the side that limits more, and integer division rounds
		// down, so the decode is never smaller than the target along that side. Example: 4000 x
		// 2000 to 1600 x 800 gives 2000 / 800 = 2. An image smaller than the target gives 0, which
		// the decoder treats as 1.
		if ((float) curWidth / curHeight > (float) width / height) {
			return curWidth / width;
		} else {
			return curHeight / height;
		}
	}

	/**
	 * 在照片上添加文字水印
	 */
	private Bitmap addWatermarkToPicture(Activity activity, Bitmap src, String watermark) throws OutOfMemoryError {
		// A null source returns null. Otherwise the source is copied into a new ARGB_8888 bitmap,
		// and each line of the watermark is drawn near the bottom-left corner in bold white with a
		// dark shadow.
		if (src == null) {
			return null;
		}
		int w = src.getWidth();
		int h = src.getHeight();
		// create the new blank bitmap
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// 创建一个新的和SRC长度宽度一样的位图
		Canvas canvas = new Canvas(result);
		// 在 0，0坐标开始画入src
		canvas.drawBitmap(src, 0, 0, null);
		// 添加文字
		if (watermark != null) {
			String[] texts = watermark.split("\n");
			int count = texts.length;
			for (int i = 0; i < count; i++) {
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG); // 抗锯齿
				// The text size grows with the width, e.g. a width of 2000 gives 40 px.
				int textSize = w / 50;
				paint.setTextSize(textSize);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(Color.WHITE);
				paint.setShadowLayer(1f, 0f, 0f, activity.getResources().getColor(android.R.color.background_dark));
				// Lines stack upward from the bottom. With h = 1500, size 40 and two lines, the
				// baselines are 1500 - 45 * 2 = 1410 and 1500 - 45 = 1455; x is 50.
				canvas.drawText(texts[i], 10 + textSize, h - (textSize + 5) * (count - i), paint);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		// 存储新合成的位图
		canvas.restore();// 存储
		return result;
	}

	// 成功，输出base64
	private String base64Image(Bitmap bitmap, int quality) {
		// base64Image returns null when the bitmap is null or cannot be compressed.
		String base64 = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
			byte[] b = baos.toByteArray();
			// NO_WRAP produces one line with no line breaks, ready to put into a JSON string.
			b = Base64.encode(b, Base64.NO_WRAP);
			base64 = new String(b);
		}
		// The bitmap is recycled here, so callers must not use it afterwards.
		if (bitmap != null) {
			bitmap.recycle();
		}
		return base64;
	}

	/**
	 * base64File decodes the whole file at full size and re-encodes it as JPEG at quality 100, so
	 * the base64 text is a new encoding, not the file's own bytes.
	 */
	private String base64File(File imageFile) {
		Bitmap bm = BitmapFactoryInstrumentation.decodeFile(imageFile.getAbsolutePath());
		return base64Image(bm, 100);
	}

	/**
	 * Wraps a single picture so the page always receives an array. The callback is the field, so
	 * this answers the latest execute.
	 */
	private void successCallback(PictureObject po) {
		List<PictureObject> list = new ArrayList<PictureObject>();
		list.add(po);
		successCallback(list, callbackContext);
	}

	/**
	 * The callback is passed in so background workers answer the call they captured; a failure
	 * while building the JSON becomes an error with the exception message.
	 */
	private void successCallback(List<PictureObject> list, CallbackContext callback) {
		try {
			callback.success(successArray(list));
		} catch (Exception e) {
			callback.error(e.getMessage());
		}
	}

	private JSONArray successArray(List<PictureObject> list) throws Exception {
		JSONArray jsonArray = new JSONArray();
		for (PictureObject po : list) {
			jsonArray.put(successObject(po));
		}
		return jsonArray;
	}

	/**
	 * The path and name come from PictureFileHelper, so filePath is relative to the helper's root.
	 */
	private JSONObject successObject(PictureObject po) throws Exception {
		JSONObject json = new JSONObject();
		PictureFileHelper helper = new PictureFileHelper();
		helper.initFile(po.file);
		json.put("filePath", helper.getRelativePath());
		json.put("fileName", helper.getName());
		json.put("fileSize", helper.getFileSize());
		// The type is the fixed text "image/jpg", whatever the file extension.
		json.put("type", "image/jpg");
		json.put("base64", po.base64);
		json.put("thumbBase64", po.thumbBase64);
		return json;
	}

	/**
	 * 图片对象
	 */
	private class PictureObject {
		/**
		 * PictureObject does its conversions in the constructor, so making one may decode the
		 * image and its thumbnail. A flag that was not requested leaves its field as "".
		 */
		public String base64 = "";
		public String thumbBase64 = "";
		public File file = null;

		/**
		 * @param file
		 * @param base64
		 *            是否需要返回base64格式的图片
		 * @param thumbBase64
		 *            是否需要返回base64格式的缩略图
		 */
		public PictureObject(File file, boolean base64, boolean thumbBase64) {
			super();
			this.file = file;
			// This is an inner class because base64File is an instance method; a failure reading
			// the thumbnail leaves thumbBase64 empty.
			if (base64) {
				this.base64 = base64File(file);
			}
			if (thumbBase64) {
				try {
					this.thumbBase64 = base64File(PictureThumbUtil.getThumbsFile(file));
				} catch (Exception e) {
				}
			}

		}
	}

	/**
	 * 打包文件
	 */
	private File zipFiles(List<String> srcFileStrings, File zipFile) throws IOException {
		// 创建Zip包
		FileOutputStream fileOutputStream = null;
		// zipFiles writes one entry per existing regular file, named by its bare file name and
		// copied in 4 KB reads; missing paths and folders are skipped. ZipOutputStream throws on a
		// duplicate entry name, so a request such as "a.jpg,a.jpg" ends in an error callback.
		FileInputStream fileInputStream = null;
		if (zipFile.exists()) {
			zipFile.delete();
		}
		byte[] buffer = new byte[4 * 1024];
		int bytes_read;

		ZipOutputStream zipOutputStream = null;
		try {
			// Any existing zip was deleted just above, so the output starts empty.
			zipFile.createNewFile();
			// 创建输出流
			fileOutputStream = new FileOutputStream(zipFile);
			zipOutputStream = new ZipOutputStream(fileOutputStream);

			for (int j = 0; j < srcFileStrings.size(); j++) {
				// 创建文件
				File file = new File(srcFileStrings.get(j));
				if (file.exists() && file.isFile()) {
					// 创建文件输入流对象
					fileInputStream = new FileInputStream(file);
					// 创建Zip实体对象
					ZipEntry zipEntry = new ZipEntry(file.getName());
					// 添加Zip实体对象
					zipOutputStream.putNextEntry(zipEntry);

					while ((bytes_read = fileInputStream.read(buffer)) > 0) {
						// 压缩指定文件
						zipOutputStream.write(buffer, 0, bytes_read);
					}
					// 关闭Zip实体
					zipOutputStream.closeEntry();
					fileInputStream.close();
				}
			}
			// Closing writes the zip's central directory; the later close in finally then has
			// nothing left to write.
			zipOutputStream.close();

		} catch (Exception e) {
			CpicLog.logErrorWithTag(TAG, Log.getStackTraceString(e));
			// Logged and rethrown so zipPicture sends "Error zip file" with the message.
			throw e;
		} finally {

			// Each stream is closed separately so one close error does not stop the others.
			if (zipOutputStream != null) {
				try {
					zipOutputStream.close();
				} catch (IOException e) {
					CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
				}
			}
			if (fileInputStream != null) {
				try {
					fileInputStream.close();
				} catch (IOException e) {
					CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
				}
			}
			if (fileOutputStream != null) {
				try {
					fileOutputStream.close();
				} catch (IOException e) {
					CpicLog.logErrorIfEnabled(TAG, Log.getStackTraceString(e));
				}
			}
		}
		return zipFile;
	}

	/**
	 * 上传文件使用http协议
	 */
	private void uploadFile(String filePath, String urlString, String mimeType, String data) throws Exception {
		// uploadFile checks the file and URL on the calling thread, then streams a multipart POST
		// on the thread pool. The body holds each params field except "headers", then the file
		// part, then the closing boundary. The reply is an OK result built from FileUploadResult,
		// or an error object with IO_EXCEPTION status.
		LOG.d(TAG, "upload " + filePath + " to " + urlString);
		LOG.d(TAG, "mimeType " + mimeType);
		LOG.d(TAG, "data " + data);
		// This timestamp is the key for the entry in activeRequests.
		final String objectId = String.valueOf(System.currentTimeMillis());

		// Empty form data becomes "{}", so the JSONObject parse below succeeds; invalid JSON
		// throws back to execute.
		if (null == data || data.equals("")) {
			data = "{}";
		}
		final JSONObject params = new JSONObject(data);

		CordovaResourceApi resourceApi = webView.getResourceApi();
		File fileForFileName = new File(filePath);

		if (!fileForFileName.exists() || !fileForFileName.isFile()) {
			failCallback(filePath + " is io error");
			return;
		}
		final String fileName = fileForFileName.getName();

		// remapUri lets Cordova redirect the URIs before their scheme is checked.
		Uri targetUri = resourceApi.remapUri(Uri.parse(urlString));
		// Accept a path or a URI for the source.
		Uri tmpSrc = Uri.parse(filePath);
		// A plain path has no scheme and is turned into a file Uri; a value that already has a
		// scheme is used as given.
		final Uri sourceUri = resourceApi.remapUri((tmpSrc.getScheme() != null) ? tmpSrc : Uri.fromFile(new File(filePath)));

		// Only http and https targets are accepted; any other scheme is answered with
		// INVALID_URL_ERR and http_status 0.
		int uriType = CordovaResourceApi.getUriType(targetUri);
		final boolean useHttps = uriType == CordovaResourceApi.URI_TYPE_HTTPS;
		if (uriType != CordovaResourceApi.URI_TYPE_HTTP && !useHttps) {
			JSONObject error = createFileTransferError(INVALID_URL_ERR, filePath, urlString, null, 0, null);
			CpicLog.logErrorWithTag(TAG, "Unsupported URI: " + targetUri);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
			return;
		}

		// The context gives the worker the current callback and a lock-guarded place for the live
		// connection.
		final RequestContext context = new RequestContext(filePath, urlString, callbackContext);

		synchronized (activeRequests) {
			activeRequests.put(objectId, context);
		}

		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// If the context was marked aborted before the worker started, it returns without
				// sending anything.
				if (context.aborted) {
					// Aborted prior to start
					return;
				}

				int responseCode = -1;
				HttpURLConnection conn = null;
				int totalBytes = 0;
				int fixedLength = -1;

				try {
					showProgressDialog();
					FileUploadResult result = new FileUploadResult();

					// The connection comes from Cordova's resource API, so remapped and https
					// targets are handled there.
					conn = resourceApi.createHttpConnection(targetUri);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "multipart/form-data;" + " boundary=" + BOUNDARY);

					// The WebView's cookies for the target URL are sent, so the upload uses the
					// page's session.
					CookieManager cookieManager = CookieManager.getInstance();
					String cookie = cookieManager.getCookie(urlString);
					if (cookie != null) {
						conn.setRequestProperty("Cookie", cookie);
					}

					StringBuilder paramsBuffer = new StringBuilder();
					try {
						for (@SuppressWarnings("unchecked")
						Iterator<String> iter = params.keys(); iter.hasNext();) {
							Object key = iter.next();

							// Each field becomes "--+++++", CRLF, a Content-Disposition line with
							// its name, a blank line, the value, then CRLF.
							if (!String.valueOf(key).equals("headers")) {
								paramsBuffer.append(LINE_START).append(BOUNDARY).append(LINE_END);
								paramsBuffer.append("Content-Disposition: form-data; name=\"").append(key.toString()).append('\"');
								paramsBuffer.append(LINE_END).append(LINE_END);
								paramsBuffer.append(params.getString(key.toString()));
								paramsBuffer.append(LINE_END);
							}
						}
					} catch (JSONException e) {
						CpicLog.logErrorWithTag(TAG, e.getMessage());
					}

					// The file part is always named "file"; its header ends with a blank line, so
					// the file bytes follow directly.
					String safeFileName = "file";
					paramsBuffer.append(LINE_START).append(BOUNDARY).append(LINE_END);
					paramsBuffer.append("Content-Disposition: form-data; name=\"").append(safeFileName).append("\";");

					paramsBuffer.append(" filename=\"").append(fileName).append('"').append(LINE_END);
					paramsBuffer.append("Content-Type: ").append(mimeType).append(LINE_END).append(LINE_END);

					byte[] bytes = paramsBuffer.toString().getBytes("UTF-8");
					// The leading CRLF ends the file content before the closing boundary.
					byte[] finishBoundaryBytes = (LINE_END + LINE_START + BOUNDARY + LINE_START + LINE_END).getBytes("UTF-8");

					CordovaResourceApi.OpenForReadResult readResult = resourceApi.openForRead(sourceUri);

					// Example: a 300-byte preamble, a 50000-byte file and the 13-byte closing give
					// a fixed length of 50313. An unknown source length (-1) leaves fixedLength at
					// -1.
					int stringLength = bytes.length + finishBoundaryBytes.length;
					if (readResult.length >= 0) {
						fixedLength = (int) readResult.length + stringLength;
					}
					CpicLog.logDebugWithTag(TAG, "Content Length: " + fixedLength);
					// With a known length, the request uses fixed-length streaming; otherwise it
					// is sent in 16384-byte chunks.
					boolean chunkedMode = fixedLength == -1;
					if (chunkedMode) {
						conn.setChunkedStreamingMode(MAX_BUFFER_SIZE);
						conn.setRequestProperty("Transfer-Encoding", "chunked");
					} else {
						conn.setFixedLengthStreamingMode(fixedLength);
					}
					conn.connect();

					OutputStream sendStream = null;
					try {
						sendStream = conn.getOutputStream();

						// The connection is stored in the context under its lock. If the context
						// was aborted meanwhile, the worker returns before writing; the finally
						// blocks still close the streams and remove the request.
						synchronized (context) {
							if (context.aborted) {
								return;
							}
							context.connection = conn;
						}
						sendStream.write(bytes);
						totalBytes += bytes.length;

						// 设置每次写入的大小
						int bytesAvailable = readResult.inputStream.available();
						// Each read is sized by available(), capped at 16384, and the loop ends
						// when a read returns 0 or less.
						int bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
						byte[] buffer = new byte[bufferSize];

						// 从文件读取数据至缓冲区
						int bytesRead = readResult.inputStream.read(buffer, 0, bufferSize);
						int previousProgressBytes = 0;

						// 将资源数据写入输出流中
						while (bytesRead > 0) {
							result.setBytesSent(totalBytes);
							sendStream.write(buffer, 0, bytesRead);
							totalBytes += bytesRead;
							// Progress is logged about every 100 KB; e.g. once totalBytes passes
							// 102400, it is logged and the next log comes after 100 KB more.
							if (totalBytes > (previousProgressBytes + 100 * 1024)) {
								previousProgressBytes = totalBytes;
								CpicLog.logDebugWithTag(TAG, "Uploaded " + totalBytes + " of " + fixedLength + " bytes");
							}
							// 设置每次写入的大小
							bytesAvailable = readResult.inputStream.available();
							bufferSize = Math.min(bytesAvailable, MAX_BUFFER_SIZE);
							// 从文件读取数据至缓冲区
							bytesRead = readResult.inputStream.read(buffer, 0, bufferSize);

							// A progress update is posted after every chunk; the handler turns it
							// into KB and a percentage.
							setProgressMessage(totalBytes, fixedLength);
						}

						// 发送multipart form data necesssary after file data...
						sendStream.write(finishBoundaryBytes);
						totalBytes += finishBoundaryBytes.length;
						sendStream.flush();
					} finally {
						safeClose(readResult.inputStream);
						safeClose(sendStream);
					}
					// The connection is cleared between sending and reading the reply.
					synchronized (context) {
						context.connection = null;
					}
					CpicLog.logDebugWithTag(TAG, "Sent " + totalBytes + " of " + fixedLength);

					// getResponseCode waits for the server's reply. For statuses of 400 and above,
					// the getInputStream call below throws, and the catch blocks build an error
					// that includes the error-stream body.
					responseCode = conn.getResponseCode();
					CpicLog.logDebugWithTag(TAG, "response code: " + responseCode);
					CpicLog.logDebugWithTag(TAG, "response headers: " + conn.getHeaderFields());

					TrackingInputStream inStream = null;
					try {
						// The connection is stored again while the response is read, and the same
						// abort check applies.
						inStream = getInputStream(conn);
						synchronized (context) {
							if (context.aborted) {
								return;
							}
							context.connection = conn;
						}
						// Starts with room for at least 1024 bytes; an unknown content length (-1)
						// also gives 1024.
						ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, conn.getContentLength()));
						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						// 读取服务器的响应
						while ((bytesRead = inStream.read(buffer)) > 0) {
							out.write(buffer, 0, bytesRead);
						}
						String responseString = out.toString("UTF-8");
						CpicLog.logDebugWithTag(TAG, "got response from server");
						CpicLog.logDebugWithTag(TAG, responseString.substring(0, Math.min(256, responseString.length())));
						dismissProgressDialog();
						result.setResponseCode(responseCode);
						result.setResponse(responseString);

						// The result carries the response code and the full response text.
						context.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONObject()));
					} finally {
						synchronized (context) {
							context.connection = null;
						}
						safeClose(inStream);
					}
				} catch (FileNotFoundException e) {
					// FileNotFoundException must be caught before IOException, its superclass, so
					// it keeps the FILE_NOT_FOUND_ERR code.
					JSONObject error = createFileTransferError(FILE_NOT_FOUND_ERR, filePath, urlString, conn, e);
					CpicLog.logErrorWithTag(TAG, error.toString() + e);
					context.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
				} catch (IOException e) {
					JSONObject error = createFileTransferError(CONNECTION_ERR, filePath, urlString, conn, e);
					CpicLog.logErrorWithTag(TAG, error.toString() + e);
					CpicLog.logErrorWithTag(TAG, "Failed after uploading " + totalBytes + " of " + fixedLength + " bytes.");
					context.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
				} catch (JSONException e) {
					CpicLog.logErrorWithTag(TAG, e.getMessage() + e);
					context.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
				} catch (Throwable t) {
					// Any other throwable, including errors, is reported as CONNECTION_ERR with
					// its message.
					JSONObject error = createFileTransferError(CONNECTION_ERR, filePath, urlString, conn, t);
					CpicLog.logErrorWithTag(TAG, error.toString() + t);
					context.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
				} finally {
					// This runs on every exit, including the early returns after an abort, so the
					// progress bar is always hidden and the request entry removed.
					dismissProgressDialog();
					synchronized (activeRequests) {
						activeRequests.remove(objectId);
					}
				}
			}
		});

	}

	/**
	 * Builds the error JSON. body and http_status are added only when not null; a boxed 0 still
	 * gives "http_status": 0. The exception text falls back to toString() when the message is null
	 * or empty.
	 */
	private static JSONObject createFileTransferError(int errorCode, String source, String target, String body, Integer httpStatus, Throwable throwable) {
		JSONObject error = null;
		try {
			error = new JSONObject();
			error.put("code", errorCode);
			error.put("source", source);
			error.put("target", target);
			if (body != null) {
				error.put("body", body);
			}
			if (httpStatus != null) {
				error.put("http_status", httpStatus);
			}
			if (throwable != null) {
				String msg = throwable.getMessage();
				// Messageless exceptions still report their class name through toString().
				if (msg == null || "".equals(msg)) {
					msg = throwable.toString();
				}
				error.put("exception", msg);
			}
		} catch (JSONException e) {
			CpicLog.logErrorWithTag(TAG, e.getMessage() + e);
		}
		return error;
	}

	/**
	 * Reads the HTTP status and any error-stream body from the connection, then delegates. A
	 * failure while reading is only logged, leaving the status at 0 and the body null.
	 */
	private static JSONObject createFileTransferError(int errorCode, String source, String target, URLConnection connection, Throwable throwable) {
		String body = null;
		int httpStatus = 0;
		try {
			if (connection != null && connection instanceof HttpURLConnection) {
				httpStatus = ((HttpURLConnection) connection).getResponseCode();
				InputStream err = ((HttpURLConnection) connection).getErrorStream();
				if (err != null) {
					StringBuilder builder = new StringBuilder();
					BufferedReader reader = new BufferedReader(new InputStreamReader(err, "UTF-8"));
					try {
						String line = reader.readLine();
						// Lines are joined with "\n" and no trailing newline, so a two-line body
						// becomes "a\nb".
						while (line != null) {
							builder.append(line);
							line = reader.readLine();
							if (line != null) {
								builder.append('\n');
							}
						}
						body = builder.toString();
					} finally {
						reader.close();
					}
				}
			}
		} catch (Throwable e) {
			LOG.w(TAG, "Error getting HTTP status code from connection.", e);
		}
		return createFileTransferError(errorCode, source, target, body, httpStatus, throwable);
	}

	/**
	 * Skips null and ignores close errors, so one failed close cannot hide the result or stop the
	 * next close.
	 */
	private static void safeClose(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * This class implements an input stream that tracks the total number of
	 * bytes read on it.
	 */
	private static abstract class TrackingInputStream extends FilterInputStream {
		/**
		 * A FilterInputStream subclass that also reports how many bytes came from the underlying
		 * source; the response reader gets one from getInputStream.
		 */
		public TrackingInputStream(InputStream in) {
			super(in);
		}

		public abstract long getTotalRawBytesRead();
	}

	private static class SimpleTrackingInputStream extends TrackingInputStream {
		private long bytesRead = 0;

		public SimpleTrackingInputStream(InputStream stream) {
			super(stream);
		}

		/**
		 * Adds the count from a read and passes it through; -1 (end of stream) is not added.
		 * Example: a read of 512 bytes raises the total by 512.
		 */
		private int updateBytesRead(int newBytesRead) {
			if (newBytesRead != -1) {
				bytesRead += newBytesRead;
			}
			return newBytesRead;
		}

		@Override
		public int read() throws IOException {
			return updateBytesRead(super.read());
		}

		@Override
		public int read(byte[] buffer, int offset, int count) throws IOException {
			return updateBytesRead(super.read(buffer, offset, count));
		}

		@Override
		public long getTotalRawBytesRead() {
			return bytesRead;
		}
	}

	/**
	 * A GZIPInputStream that exposes its underlying Inflater.
	 */
	private static class ExposedGZIPInputStream extends GZIPInputStream {
		public ExposedGZIPInputStream(InputStream in) throws IOException {
			super(in);
		}

		/**
		 * Exposes the protected Inflater of the gzip stream so its compressed byte count can be
		 * read.
		 */
		public Inflater getInflater() {
			return inf;
		}
	}

	/**
	 * Tracks the total number of raw (compressed) bytes read from a gzip
	 * stream, using the Inflater exposed by ExposedGZIPInputStream.
	 */
	private static class TrackingGZIPInputStream extends TrackingInputStream {
		private ExposedGZIPInputStream gzin;

		public TrackingGZIPInputStream(ExposedGZIPInputStream gzin) throws IOException {
			super(gzin);
			this.gzin = gzin;
		}

		@Override
		public long getTotalRawBytesRead() {
			// Counts the compressed bytes fed to the Inflater, not the decompressed bytes returned
			// by read.
			return gzin.getInflater().getBytesRead();
		}
	}

	public static final class RequestContext {
		/**
		 * Per-upload state shared between the upload worker and any holder of this context through
		 * activeRequests. aborted and connection are read and written under this object's lock.
		 */
		String source;
		String target;
		File targetFile;
		CallbackContext callbackContext;
		boolean aborted;
		HttpURLConnection connection;

		RequestContext(String source, String target, CallbackContext callbackContext) {
			this.source = source;
			this.target = target;
			this.callbackContext = callbackContext;
		}

		/**
		 * The check and the send happen under the same lock, so once aborted is seen as set, no
		 * further result is sent.
		 */
		void sendPluginResult(PluginResult pluginResult) {
			synchronized (this) {
				if (!aborted) {
					callbackContext.sendPluginResult(pluginResult);
				}
			}
		}
	}

	private static TrackingInputStream getInputStream(URLConnection conn) throws IOException {
		// A gzip Content-Encoding gets a decompressing reader, so the response text is read
		// uncompressed; any other encoding is read as is.
		String encoding = conn.getContentEncoding();
		if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
			return new TrackingGZIPInputStream(new ExposedGZIPInputStream(conn.getInputStream()));
		}
		return new SimpleTrackingInputStream(conn.getInputStream());
	}

	/**
	 * 删除文件或文件夹
	 * 
	 * @param path
	 */
	public static void deleteFile(String path) {
		// deleteFile ignores a null or empty path, deletes children before their folder, and
		// swallows every exception, so callers get no failure signal.
		try {
			if (path != null && !path.equals("")) {
				File file = new File(path);
				if (file.exists()) {
					if (file.isFile()) {
						file.delete();
					} else if (file.isDirectory()) {
						// Children go first because File.delete cannot remove a folder that still
						// has entries.
						File[] files = file.listFiles();
						if (files != null && files.length > 0) {
							for (File delfile : files) {
								deleteFile(delfile.getAbsolutePath());
							}
						}
						if (file != null)
							file.delete();
					} else {
						file.delete();
					}
				}
			}
		} catch (Exception e) {
		}
	}

}
