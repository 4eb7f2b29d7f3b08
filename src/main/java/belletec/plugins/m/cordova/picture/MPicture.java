/*
 * Cordova plugin that answers JavaScript calls to capture or choose photos and re-encode them as
 * scaled, rotated and optionally watermarked JPEGs with thumbnails and Base64 strings, to zip
 * picture folders, to upload a file as a multipart POST, and to delete or copy files. execute
 * parses each action's JSON arguments into instance fields, then either answers at once, launches
 * an activity, or hands work to the Cordova thread pool. Activity results return through
 * onActivityResult, which reads those same fields and answers through the CallbackContext stored
 * by the latest execute call. Worker threads change the progress dialogs only by posting message
 * codes to the handler.
 */
package belletec.plugins.m.cordova.picture;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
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
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.webkit.CookieManager;
import android.widget.Button;

import belletec.plugins.Plugins;
import belletec.plugins.RES;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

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
import java.nio.channels.FileChannel;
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
 * HandlerLeak is suppressed for the anonymous Handler field below, which keeps a reference to the
 * plugin instance.
 */
@SuppressLint("HandlerLeak")
public class MPicture extends CordovaPlugin {
	// LOG TAG
	private static final String TAG = MPicture.class.getSimpleName();
	
	// Constants
	private static final String TEMP_PIC = "Pic.jpg";// 临时图片文件名
	
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult, so
	 * they must stay distinct.
	 */
	private static final int CAMERA = 0;
	private static final int ALBUM = 1;
	private static final int EDIT_ACT = 2;
	
	/**
	 * Multipart body pieces; the boundary here must match the one named in the Content-Type header
	 * that uploadFile sends.
	 */
	private static final String LINE_START = "--";
	private static final String LINE_END = "\r\n";
	private static final String BOUNDARY = "+++++";
	
	/**
	 * Upper bound for both the upload read buffer and the chunk size used in chunked streaming
	 * mode.
	 */
	private static final int MAX_BUFFER_SIZE = 16 * 1024;
	
	/**
	 * Error codes placed under "code" in the JSON built by createFileTransferError.
	 */
	public static int FILE_NOT_FOUND_ERR = 1;
	public static int INVALID_URL_ERR = 2;
	public static int CONNECTION_ERR = 3;
	public static int ABORTED_ERR = 4;
	public static int NOT_MODIFIED_ERR = 5;
	
	/**
	 * Uploads in progress, keyed by the millisecond timestamp taken in uploadFile; access is
	 * synchronized on the map itself because the worker thread removes entries.
	 */
	private static HashMap<String, RequestContext> activeRequests = new HashMap<String, RequestContext>();
	
	/**
	 * Replaced on every execute call; failCallback and the activity-result path answer through
	 * whichever context was stored last.
	 */
	private CallbackContext callbackContext = null;
	/**
	 * File Uri of the temporary camera output in the cache directory, read back in
	 * processResultFromCamera.
	 */
	private Uri imageUri = null;
	private PictureFileHelper mFileHelper = null;
	
	/**
	 * Requested output size, -1 meaning unspecified; getScaledBitmap and the out-of-memory retry
	 * loops overwrite these, so they can change during one request.
	 */
	private int targetWidth = -1;
	private int targetHeight = -1;
	private int quality = 80;
	private boolean correctOrientation = true;
	private ProgressDialog dialogLoading = null;
	private ProgressDialog dialogProgress = null;
	/**
	 * Bound to the looper of the thread that constructs the plugin, so worker threads post dialog
	 * changes here instead of touching views directly.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 1 shows the spinner unless noDialog was requested; code -1 hides it.
			if (msg.what == 1) {
				if(dialogLoading != null && !noDialog)
					dialogLoading.show();
			} else if (msg.what == -1) {
				if(dialogLoading != null)
					dialogLoading.dismiss();
			} else if (msg.what == 11) {
				// Code 11 resets and shows the horizontal bar, 12 updates it, 13 hides it.
				if (dialogProgress != null) {
					dialogProgress.setMessage("正在加载...");
					dialogProgress.setProgress(0);
					dialogProgress.show();
				}
			} else if (msg.what == 12) {
				if (dialogProgress != null && dialogProgress.isShowing()) {
					// arg1 and arg2 arrive in kilobytes from setProgressMessage; 512 sent of 2048
					// gives 25 percent, and a total of 0 (unknown length) leaves the bar at 0.
					int sent = msg.arg1;
					int total = msg.arg2;

					dialogProgress.setMessage(sent + " KB / " + total + " KB");

					int percent = total > 0 ? sent * 100 / total : 0;
					dialogProgress.setProgress(percent);
				}
			} else if (msg.what == 13) {
				if (dialogProgress != null) {
					dialogProgress.dismiss();
				}
			}
		}
	};
	
	// Picture options
	private int args_base64 = 0;
	/**
	 * Options of the current picture request, kept in fields because the activity-result path
	 * reads them later; the int options act as 0/1 flags.
	 */
	private int args_thumbnail = 0;
	private String args_filedir = "";
	private String args_filename = "";
	/**
	 * Passed to the album activity as the "maxdcim" extra; execute raises it to at least 1.
	 */
	private int args_maxdcim = 1;
	private String args_watermarkText = "";
	private int args_saveToPhotoAlbum = 0;
	private String args_zipname = "";
	private List<String> args_zippaths = null;
	private Dialog selectPicDialog;
	private Button btn_take_photo, btn_pick_photo, btn_cancel;
	/**
	 * Set only by scanPictureDir and cleared by every execute call; when true the loading spinner
	 * is not shown.
	 */
	private boolean noDialog;
	
	@Override
	public void initialize(CordovaInterface cordova, CordovaWebView webView) {
		// Builds the two progress dialogs and the source chooser once per plugin instance; both
		// progress dialogs are non-cancelable, so only the handler's dismiss codes close them.
		super.initialize(cordova, webView);
		mFileHelper = new PictureFileHelper();
		dialogLoading = new ProgressDialog(cordova.getActivity());
		dialogLoading.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		dialogLoading.setIndeterminate(false);
		dialogLoading.setCanceledOnTouchOutside(false);
		dialogLoading.setCancelable(false);
		dialogLoading.setMessage("正在处理");
		
		dialogProgress = new ProgressDialog(cordova.getActivity());
		dialogProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		dialogProgress.setCancelable(false);
		dialogProgress.setMessage("正在加载...");
		dialogProgress.setMax(100);
		initSelectPicDialog();
	}
	
	private void initSelectPicDialog() {
		// Layout and ids are looked up by name through RES; the three button ids must exist in
		// that layout or the listener calls below fail.
		View v = View.inflate(cordova.getActivity(), RES.layout("m_picture_select"), null);
		btn_take_photo = (Button) v.findViewById(RES.id("btn_take_photo"));
		btn_pick_photo = (Button) v.findViewById(RES.id("btn_pick_photo"));
		btn_cancel = (Button) v.findViewById(RES.id("btn_cancel"));
		selectPicDialog = new Dialog(cordova.getActivity(), android.R.style.Theme_Holo_DialogWhenLarge_NoActionBar);
		selectPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		selectPicDialog.setContentView(v);
		DisplayMetrics dm = new DisplayMetrics();
		cordova.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		// The chooser spans the full width and a third of the screen height, and the BOTTOM
		// gravity set below places it at the bottom edge.
		selectPicDialog.getWindow().setLayout(width, height/3);
		selectPicDialog.getWindow().setBackgroundDrawableResource(RES.color("m_picture_select_bg"));
		selectPicDialog.setCanceledOnTouchOutside(true);
		// Fires on back press or outside touch and reports "cancel" to JavaScript.
		selectPicDialog.setOnCancelListener(new OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				failCallback("cancel");
			}
		});
		Window dialogWindow = selectPicDialog.getWindow();
        dialogWindow.setAttributes(dialogWindow.getAttributes());
        dialogWindow.setGravity(Gravity.BOTTOM);
        
		// dismiss does not trigger the OnCancelListener, so the cancel error is reported
		// explicitly here.
		btn_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPicDialog.dismiss();
				failCallback("cancel");
			}
		});

		// Launch errors are reported so the JavaScript call still gets an answer.
		btn_take_photo.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				selectPicDialog.dismiss();
				try {
					takePicture();
				} catch (Exception e) {
					failCallback("start up error");
				}
			}
		});

		btn_pick_photo.setOnClickListener(new OnClickListener() {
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
	
	@Override
	public boolean execute(String action, JSONArray args, final CallbackContext callbackContext) throws JSONException {
		boolean success = true;
		this.callbackContext = callbackContext;
		// Per-call reset so helper paths and the spinner flag never carry over from a previous
		// action.
		mFileHelper.clear();
		noDialog = false;
		if(action.equals("takePicture") || action.equals("takeCameraPicture") || action.equals("takeAlbumPicture")) {
			args_base64 = 0;
			args_thumbnail = 0;
			args_filedir = "";
			args_filename = "";
			args_maxdcim = 1;
			args_watermarkText = "";
			args_saveToPhotoAlbum = 0;
			// Argument positions: 0 base64 flag, 1 directory, 2 file name (current millis plus
			// .jpg when absent), 3 album limit, 4 width, 5 height, 6 quality, 7 watermark text, 8
			// save-to-album flag, 9 thumbnail flag.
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
			// Clamps the album limit to at least 1 and quality into 10..100, so quality 5 becomes
			// 10 and 150 becomes 100.
			if (args_maxdcim < 1)
				args_maxdcim = 1;
			if (quality < 10)
				quality = 10;
			if (quality > 100)
				quality = 100;
			
			// The helper receives a directory ending in the separator and a name ending in .jpg;
			// "photo" becomes "photo.jpg" and "x.png" becomes "x.png.jpg".
			if (args_filedir.length() > 0 && !args_filedir.endsWith(File.separator))
				args_filedir += File.separator;
			if(args_filename.length() > 0 && !args_filename.endsWith(".jpg"))
				args_filename += ".jpg";
			
			// Must run before capture starts: processResultFromCamera writes to the helper's file
			// and processResultFromAlbum to its directory.
			mFileHelper.initPath(args_filedir, args_filename);
			
			try {
				if(action.equals("takePicture")) {
					// takePicture lets the user choose the source through the bottom dialog; the
					// other two actions skip it.
					selectPicDialog.show();
				} else if(action.equals("takeCameraPicture")) {
					takePicture();
				} else if(action.equals("takeAlbumPicture")) {
					pickPicture();
				}
			} catch (Exception e) {
				failCallback("start up error");
			}
		} else if(action.equals("zipDir")) {
			args_zipname = "";
			args_zippaths = null;
			args_zippaths = new ArrayList<String>();
			
			// Argument 0 is a directory resolved by the helper, argument 1 the zip name
			// (millis.zip by default, .zip appended when missing); only .jpg and .png files
			// directly inside the directory are collected.
			String dir = getArgument(args, 0, "");
			if (!dir.equals("")) {
				if (!dir.endsWith(File.separator))
					dir += File.separator;
				dir = mFileHelper.getCompletePath(dir);
				args_zipname = getArgument(args, 1, System.currentTimeMillis() + ".zip");
				if (args_zipname.length() > 0 && !args_zipname.endsWith(".zip"))
					args_zipname = args_zipname + ".zip";
				
				File srcDir = new File(dir);
				String fileNames[] = srcDir.list();
				// list returns null when the path is not a readable directory, which the loop
				// treats as empty and which ends in the "zip file is empty" error.
				for (int i = 0; fileNames != null && i < fileNames.length; i++) {
					if (fileNames[i].length() > 0 && (fileNames[i].endsWith(".jpg") || fileNames[i].endsWith(".png")))
						args_zippaths.add(dir + fileNames[i]);
				}
				if (args_zippaths.size() > 0)
					zipPicture();
				else
					failCallback("zip file is empty");
			} else
				failCallback("zipdir is empty");
		} else if(action.equals("zipPictures")) {
			args_zipname = "";
			args_zippaths = null;
			args_zippaths = new ArrayList<String>();
			
			String dir = getArgument(args, 0, "");
			if (dir.length() > 0 && !dir.endsWith(File.separator))
				dir = dir + File.separator;
			dir = mFileHelper.getCompletePath(dir);
			
			args_zipname = getArgument(args, 1, System.currentTimeMillis() + ".zip");
			if (args_zipname.length() > 0 && !args_zipname.endsWith(".zip"))
				args_zipname = args_zipname + ".zip";
			
			// Argument 2 is a comma-separated list of names in the directory; "a.jpg,b.txt,,c.png"
			// keeps a.jpg and c.png.
			String filenames = getArgument(args, 2, "");
			if (!filenames.equals("")) {
				String fileNames[] = filenames.split(",");
				for (int i = 0; i < fileNames.length; i++) {
					if (fileNames[i].length() > 0 && (fileNames[i].endsWith(".jpg") || fileNames[i].endsWith(".png")))
						args_zippaths.add(dir + fileNames[i]);
				}
				if (args_zippaths.size() > 0)
					zipPicture();
				else
					failCallback("zip file is empty");
			} else
				failCallback("filenames is empty");
		} else if(action.equals("uploadFile")) {
			// Arguments: 0 local source path, 1 target URL, 2 MIME type, 3 optional JSON object
			// whose keys become form fields; the first three are required.
			String source = getArgument(args, 0, "");
			String target = getArgument(args, 1, "");
			String mimeType = getArgument(args, 2, "");
			String data = getArgument(args, 3, "");
			
			if ("".equals(source))
				failCallback("source is empty");
			else if ("".equals(target))
				failCallback("target is empty");
			else if ("".equals(mimeType))
				failCallback("mimeType is empty");
			else {
				try {
					uploadFile(mFileHelper.getCompletePath(source), target, mimeType, data);
				} catch (Exception e) {
					failCallback("Error upload zip : " + e.getMessage());
				}
			}
		} else if(action.equals("deleteFile")) {
			String dir = getArgument(args, 0, "");
			String file = getArgument(args, 1, "");

			// Either part may be empty but not both; the thumbnail derived from the same path is
			// removed too, and success reports the unresolved joined path whether or not anything
			// existed.
			if ("".equals(dir) && "".equals(file))
				failCallback("file is empty");
			else {
				if (dir.length() > 0 && !dir.endsWith(File.separator))
					dir = dir + File.separator;
				dir = dir + file;
				String path = mFileHelper.getCompletePath(dir);
				
				deleteFile(path);
				
				try {
					deleteFile(PictureThumbUtil.getThumbsPath(path));
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				callbackContext.success(dir);
			}
		} else if(action.equals("scanPicture")) {
			args_base64 = 0;
			args_thumbnail = 0;
			
			// Arguments: 0 base64 flag, 1 directory, 2 file name, 3 thumbnail flag; thumbnail and
			// Base64 work run on the calling thread.
			args_base64 = getArgument(args, 0, 0);
			String filedir = getArgument(args, 1, "");
			String filename = getArgument(args, 2, "");
			args_thumbnail = getArgument(args, 3, 0);

			if (filedir.length() > 0 && !filedir.endsWith(File.separator))
				filedir += File.separator;

			if ("".equals(filename))
				failCallback("file is empty");
			else {
				filedir += filename;
				filedir = mFileHelper.getCompletePath(filedir);

				File file = new File(filedir);
				// Only existing regular files whose names end in .jpg or .png are accepted.
				if (!file.exists() || !file.isFile() || (!file.getName().endsWith(".jpg") && !file.getName().endsWith(".png")))
					failCallback("file not exists!");
				else {
					if (args_thumbnail == 1) {
						try {
							saveThumbnail(file);
						} catch (Exception e) {
						} // 生成预览图失败不影响图片发送
					}
					successCallback(new PictureObject(file, args_base64 == 1, args_thumbnail == 1));
				}
			}
		} else if(action.equals("scanPictureDir")) {
			args_base64 = 0;
			args_thumbnail = 0;
			
			// Arguments: 0 base64 flag, 1 directory, 2 thumbnail flag, 3 "1" to hide the spinner;
			// a missing or empty directory is answered at once with an empty array.
			args_base64 = getArgument(args, 0, 0);
			String filedir = getArgument(args, 1, "");
			args_thumbnail = getArgument(args, 2, 0);
			noDialog = getArgument(args, 3, "").equals("1");

			if ("".equals(filedir))
				failCallback("filedir is empty");
			else {
				if (!filedir.endsWith(File.separator))
					filedir += File.separator;

				filedir = mFileHelper.getCompletePath(filedir);

				final File dir = new File(filedir);
				if (!dir.exists() || !dir.isDirectory())
					this.callbackContext.success(new JSONArray());
				else {
					if (dir.list().length <= 0)
						this.callbackContext.success(new JSONArray());
					else {
						// Flags are copied into finals because a later execute call may reset the
						// fields while this scan runs; the callback used is the parameter, not the
						// field.
						final int base64 = args_base64, thumbnail = args_thumbnail;
						showLoadingDialog();
						cordova.getThreadPool().execute(new Runnable() {
							@Override
							public void run() {
								List<PictureObject> list = new ArrayList<PictureObject>();
								File[] listFile = dir.listFiles();
								for (int i = 0; i < listFile.length; i++) {
									File f = listFile[i];
									if (f.getName().endsWith(".jpg") || f.getName().endsWith(".png")) {
										if (thumbnail == 1) {
											try {
												saveThumbnail(f);
											} catch (Exception e) {
											} // 生成预览图失败不影响图片发送
										}
										list.add(new PictureObject(f, base64 == 1, thumbnail == 1));
									}
								}
								successCallback(list, callbackContext);
								dismissLoadingDialog();
							}
						});
					}
				}
			}
		} else if(action.equals("openPicture")) {
			// Arguments: 0 directory, 1 file name; the file must exist and be .jpg or .png before
			// the viewer opens.
			String filedir = getArgument(args, 0, "");
			String filename = getArgument(args, 1, "");
			getArgument(args, 2, 0);

			if (filedir.length() > 0 && !filedir.endsWith(File.separator))
				filedir += File.separator;

			if ("".equals(filename))
				failCallback("file is empty");
			else {
				filedir += filename;
				filedir = mFileHelper.getCompletePath(filedir);

				File file = new File(filedir);
				if (!file.exists() || !file.isFile() || (!file.getName().endsWith(".jpg") && !file.getName().endsWith(".png")))
					failCallback("file not exists!");
				else
					openPicture(filedir, false);
			}
		} else if(action.equals("editPicture")) {
			String filedir = getArgument(args, 0, "");
			String filename = getArgument(args, 1, "");
			args_base64 = 0;
			args_thumbnail = 0;
			// These flags are read later by the EDIT_ACT branch of onActivityResult; the file
			// itself is checked only after the editor returns.
			args_base64 = getArgument(args, 2, 0);
			args_thumbnail = getArgument(args, 3, 0);
			
			if (filedir.length() > 0 && !filedir.endsWith(File.separator))
				filedir += File.separator;

			if ("".equals(filename))
				failCallback("file is empty");
			else {
				filedir += filename;
				editPicture(mFileHelper.getCompletePath(filedir));
			}
		} else {
			if ("copyFile".equals(action)) {
				String fromPath = getArgument(args, 0, "");
				String toPath = getArgument(args, 1, "");
				if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
					failCallback("fromdir or todir is empty");
					return success;
				}

				// Both paths are resolved by the helper; a directory source is copied recursively
				// by copyFile.
				if (copyFile(mFileHelper.getCompletePath(fromPath), mFileHelper.getCompletePath(toPath)))
					callbackContext.success();
				else
					failCallback("copy file error");
			}
			success = false;
		}
		return success;
	}
	
	/**
	 * Returns the default when the position is past the end or holds an empty string, JSON null,
	 * or the text "null".
	 */
	private static String getArgument(JSONArray args, int position, String defaultString) {
		String arg = defaultString;
		if (args.length() > position) {
			arg = args.optString(position);
			if (arg == null || "".equals(arg) || "null".equals(arg))
				arg = defaultString;
		}
		return arg;
	}

	private static int getArgument(JSONArray args, int position, int defaultInt) {
		int arg = defaultInt;
		if (args.length() > position) {
			try {
				// optInt already falls back to the default for non-numeric values and converts
				// numeric strings such as "3".
				arg = args.optInt(position, defaultInt);
			} catch (Exception e) {
				arg = defaultInt;
			}
		}
		return arg;
	}
	
	private void showLoadingDialog() {
		// These wrappers only post messages, so any thread may call them; the handler applies them
		// in order on its own looper.
		this.handler.sendEmptyMessage(1);
	}
	
	private void dismissLoadingDialog() {
		this.handler.sendEmptyMessage(-1);
	}
	
	private void showProgressDialog() {
		this.handler.sendEmptyMessage(11);
	}
	
	private void setProgressMessage(long sent, long total) {
		Message msg = this.handler.obtainMessage(12);
		// Bytes are cut to whole kilobytes, so 1536 sent gives 1, and an unknown total of -1
		// becomes 0.
		msg.arg1 = (int) (sent / 1024);
		msg.arg2 = (int) (total / 1024);
		this.handler.sendMessage(msg);
	}
	
	private void dismissProgressDialog() {
		this.handler.sendEmptyMessage(13);
	}

	/**
	 * 挑选照片,调用图库
	 */
	private void pickPicture() {
		// The album activity returns chosen paths in the "list" extra, with "maxdcim" as its
		// limit.
		Intent intent = new Intent(cordova.getActivity(), MPictureAlbumActivity.class);
		intent.putExtra("maxdcim", args_maxdcim);
		if (this.cordova != null)
			this.cordova.startActivityForResult(this, intent, ALBUM);
	}
	
	private void takePicture() {
		Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
		File photo = new File(Plugins.getCachePath(), TEMP_PIC);
		// Deleting any earlier temp file makes sure the image read back after RESULT_OK comes from
		// this capture; the camera writes to the EXTRA_OUTPUT Uri.
		if (photo.exists())
			photo.delete();
		imageUri = Uri.fromFile(photo);
		
		intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		intent.putExtra("autofocus", true);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
	    
		if (this.cordova != null)
			this.cordova.startActivityForResult(this, intent, CAMERA);
	}
	
	private void zipPicture() {
		// Fields are copied into finals so a later execute call that replaces them does not affect
		// this task.
		final String zipname = args_zipname;
		final List<String> zippaths = args_zippaths;
		final CallbackContext callbackContext = this.callbackContext;
		showLoadingDialog();
		cordova.getThreadPool().execute(new Runnable() {
			@Override
			public void run() {
				try {
					// The zip is written into the helper's root, and the answer is the resulting
					// file's relative path.
					File zipFile = new File(mFileHelper.getRoot(), zipname);
					if (zipFile.exists())
						zipFile.delete();
					File outfile = zipFiles(zippaths, zipFile);
					
					PictureFileHelper fileHelper = new PictureFileHelper();
					fileHelper.initFile(outfile);
					callbackContext.success(fileHelper.getRelativePath());
				} catch (Exception e) {
					callbackContext.error("Error zip file : " + e.getMessage());
				}
				dismissLoadingDialog();
			}
		});
	}
	
	private void openPicture(String path, boolean openInSystem) {
		if (openInSystem) {
			Intent intent = new Intent();
			intent.setAction(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(path));
			intent.setDataAndType(uri, "image/*");
			cordova.getActivity().startActivity(intent);
		} else {
			Intent intent = new Intent(cordova.getActivity(), MPictureActivity.class);
			intent.putExtra("path", path);
			if (this.cordova != null)
				this.cordova.getActivity().startActivity(intent);
		}
		// Success is sent as soon as the viewer is launched, not when it closes.
		callbackContext.success();
	}
	
	private void editPicture(String path) {
		Intent intent = new Intent(cordova.getActivity(), MPictureEditActivity.class);
		intent.putExtra("path", path);
		// The result arrives as EDIT_ACT in onActivityResult with the edited file's path in the
		// "path" extra.
		if (this.cordova != null)
			this.cordova.startActivityForResult(this, intent, EDIT_ACT);
	}
	
	private void failCallback(String errorMessage) {
		callbackContext.error(errorMessage);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Camera and album results are re-encoded on the thread pool with the spinner shown; the
		// spinner is dismissed whether processing succeeds or throws.
		if (requestCode == CAMERA) {
			if (resultCode == Activity.RESULT_OK) {
				showLoadingDialog();
				cordova.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						try {
							processResultFromCamera(intent);
						} catch (Exception e) {
							failCallback("Error capturing image : " + e.getMessage());
						}
						dismissLoadingDialog();
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED)
				failCallback("Camera cancelled.");
			else
				failCallback("Did not complete!");
		} else if (requestCode == ALBUM) {
			if (resultCode == Activity.RESULT_OK) {
				showLoadingDialog();
				cordova.getThreadPool().execute(new Runnable() {
					@Override
					public void run() {
						try {
							processResultFromAlbum(intent);
						} catch (Exception e) {
							failCallback("Error album image : " + e.getMessage());
						}
						dismissLoadingDialog();
					}
				});
			} else if (resultCode == Activity.RESULT_CANCELED)
				failCallback("Album cancelled.");
			else
				failCallback("Did not complete!");
		} else if (requestCode == EDIT_ACT) {
			if (Activity.RESULT_OK == resultCode) {
				// The editor must return the file path in "path"; the edited file is reported as
				// is, without re-encoding.
				String path = intent.getStringExtra("path");
				File file = new File(path);
				if (!file.exists() || !file.isFile())
					failCallback("file not exists!");
				else {
					if (args_thumbnail == 1) {
						try {
							saveThumbnail(file);
						} catch (Exception e) {
						} // 生成预览图失败不影响图片发送
					}
					successCallback(new PictureObject(file, args_base64 == 1, args_thumbnail == 1));
				}
			} else {
				if (Activity.RESULT_CANCELED == resultCode)
					failCallback("Edit cancelled.");
				else
					failCallback("Did not complete!");
			}
		}
	}
	
	private void processResultFromAlbum(Intent intent) throws Exception {
		// Each chosen path is decoded, rotated by its EXIF orientation, watermarked, and written
		// as JPEG under the same file name into the helper's directory.
		List<String> list = intent.getStringArrayListExtra("list");
		List<PictureObject> listFile = new ArrayList<PictureObject>();
		for (String path : list) {
			int[] screenSize = getScreenSize(cordova.getActivity());
			// Retries the same image after an OutOfMemoryError with smaller targets; the break
			// after saving moves on to the next path.
			while (true) {
				Bitmap bitmap = null;
				try {
					ExifHelper exif = new ExifHelper();
					int rotate = 0;
					try {
						exif.createInFile(FileHelper.stripFileProtocol(path));
						exif.readExifData();
						rotate = exif.getOrientation();
					} catch (IOException e) {
					}
					bitmap = getScaledBitmap(FileHelper.stripFileProtocol(path));
					// An undecodable image ends the whole request with an error, and images
					// already saved in this loop are not reported.
					if (bitmap == null) {
						failCallback("Unable to create bitmap!");
						return;
					}
					if (rotate != 0 && correctOrientation)
						bitmap = getRotatedBitmap(rotate, bitmap, exif);
					if (args_watermarkText != null && !args_watermarkText.equals(""))
						bitmap = addWatermarkToPicture(cordova.getActivity(), bitmap, args_watermarkText);
				} catch (OutOfMemoryError e) {
					if (bitmap != null) {
						bitmap.recycle();
					}
					System.gc();
					System.runFinalization();
					// Shrink step: an unset target starts from twice the screen size, then each
					// retry keeps 80 percent; on a 1920x1080 screen the first retry asks for
					// height 3072 and width 1728, the next for 2457 and 1382, and the smaller
					// targets stay for later images.
					if (targetHeight <= 0)
						targetHeight = screenSize[0] * 2;
					if (targetHeight > 0)
						targetHeight = (int) (targetHeight * 0.8);
					if (targetWidth <= 0)
						targetWidth = screenSize[1] * 2;
					if (targetWidth > 0)
						targetWidth = (int) (targetWidth * 0.8);
					continue;
				}
				String filedir = mFileHelper.getCompleteDir();
				File file = new File(filedir, new File(path).getName());
				saveBitmap(file, bitmap, quality);
				if (args_thumbnail == 1) {
					saveThumbnail(file);
				}
				if (bitmap != null)
					bitmap.recycle();
				listFile.add(new PictureObject(file, args_base64 == 1, args_thumbnail == 1));
				break;
			}
		}
		// All processed images go back in one array.
		successCallback(listFile, callbackContext);
	}
	
	private void processResultFromCamera(Intent intent) throws Exception {
		// Orientation is read once from the temp capture before the retry loop, since retries do
		// not change it.
		int rotate = 0;
		ExifHelper exif = new ExifHelper();
		try {
			exif.createInFile(FileHelper.stripFileProtocol(imageUri.toString()));
			exif.readExifData();
			rotate = exif.getOrientation();
		} catch (IOException e) {
		}
		// The final JPEG goes to the file the helper resolved in execute, not to the temp capture.
		Uri path = Uri.fromFile(mFileHelper.getFile());
		int[] screenSize = getScreenSize(cordova.getActivity());
		while (true) {
			Bitmap bitmap = null;
			try {
				bitmap = getScaledBitmap(FileHelper.stripFileProtocol(imageUri.toString()));
				if (bitmap == null) {
					failCallback("Unable to create bitmap!");
					return;
				}
				if (rotate != 0 && correctOrientation)
					bitmap = getRotatedBitmap(rotate, bitmap, exif);
				if (args_watermarkText != null && !args_watermarkText.equals(""))
					bitmap = addWatermarkToPicture(cordova.getActivity(), bitmap, args_watermarkText);
			} catch (OutOfMemoryError e) {
				if (bitmap != null) {
					bitmap.recycle();
				}
				System.gc();
				System.runFinalization();
				if (targetHeight <= 0)
					targetHeight = screenSize[0] * 2;
				if (targetHeight > 0)
					targetHeight = (int) (targetHeight * 0.8);
				if (targetWidth <= 0)
					targetWidth = screenSize[1] * 2;
				if (targetWidth > 0)
					targetWidth = (int) (targetWidth * 0.8);
				continue;
			}
			File file = new File(FileHelper.stripFileProtocol(path.toString()));
			if (file.exists())
				file.delete();
			saveBitmap(file, bitmap, quality);
			if (args_thumbnail == 1) {
				saveThumbnail(file);
			}
			// The album copy comes from the same processed bitmap before it is recycled; a failure
			// there does not stop the result.
			if (args_saveToPhotoAlbum == 1) {
				try {
					saveAlbum(bitmap, quality);
				} catch (Exception e) {
				} // 保存到相册失败也不会打断流程
			}
			if (bitmap != null)
				bitmap.recycle();
			successCallback(new PictureObject(file, args_base64 == 1, args_thumbnail == 1));
			break;
		}
	}
	
	private void saveBitmap(File f, Bitmap bitmap, int quality) throws Exception {
		// Any existing file is replaced, and the output is always JPEG whatever the extension.
		if (f.exists())
			f.delete();
		OutputStream outputStream = new FileOutputStream(f);
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
		outputStream.close();
	}
	
	private void saveThumbnail(File file) throws Exception {
		// The thumbnail is a quality-70 JPEG at the path PictureThumbUtil derives from the image
		// file.
		saveBitmap(PictureThumbUtil.getThumbsFile(file), getThumbBitmap(file.getPath()), 70);
	}
	
	private void saveAlbum(Bitmap bitmap, int quality) throws Exception {
		// Writes under DCIM/MPicture on external storage with a millisecond name, then registers
		// the file with MediaStore and broadcasts a media scan so gallery apps list it.
		File albumDir = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + File.separator + "MPicture");
        albumDir.mkdir();
        String filename = System.currentTimeMillis() + ".jpg";
        File file = new File(albumDir, filename);
        FileOutputStream fOut = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
        fOut.flush();
        fOut.close();
        MediaStore.Images.Media.insertImage(cordova.getActivity().getContentResolver(), file.getAbsolutePath(), filename, null);
        cordova.getActivity().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
	}
	
	/**
	 * 获取屏幕尺寸数组
	 * 
	 * @param context
	 *            上下文
	 * @return int[] [0]-height,[1]-width
	 */
	private int[] getScreenSize(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		return new int[] { height, width };
	}
	
	private Bitmap getThumbBitmap(String filePath) throws Exception {
		// Two decodes: the first reads only bounds, the second decodes with a sample size toward
		// 300x300, then scales to the exact thumbnail size; returns null when bounds are zero or
		// decoding fails.
		Bitmap bitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(filePath, cordova), null, options);
		if (options.outWidth != 0 && options.outHeight != 0) {
			int wh[] = calculateThumbAspectRatio(options.outWidth, options.outHeight);
			options.inJustDecodeBounds = false;
			options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, 300, 300);
			Bitmap unscaledBitmap = BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(filePath, cordova), null, options);
			if (unscaledBitmap != null)
				bitmap = Bitmap.createScaledBitmap(unscaledBitmap, wh[0], wh[1], true);
		}
		return bitmap;
	}
	
	private int[] calculateThumbAspectRatio(int origWidth, int origHeight) {
		// Fits into a 300x300 box keeping the aspect ratio: 3000x4000 gives 225x300, 4000x3000
		// gives 300x225, and a square stays 300x300.
		int newWidth = 300;
		int newHeight = 300;
		double targetRatio = (double) newWidth / (double) newHeight;
		double origRatio = (double) origWidth / (double) origHeight;
		if (origRatio > targetRatio) {
			newHeight = (newWidth * origHeight) / origWidth;
		} else if (origRatio < targetRatio) {
			newWidth = (newHeight * origWidth) / origHeight;
		}
		return new int[] { newWidth, newHeight };
	}
	
	private Bitmap getScaledBitmap(String imageUrl) throws Exception, OutOfMemoryError {
		Bitmap bitmap = null;
		// With no target size the image is decoded at full resolution.
		if (targetWidth <= 0 && targetHeight <= 0)
			bitmap = BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(imageUrl, cordova));
		else {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(imageUrl, cordova), null, options);
			if (options.outWidth != 0 && options.outHeight != 0) {
				int tempWidth = targetWidth;
				int tempHeight = targetHeight;
				// Targets are swapped to match the image's orientation and written back to the
				// fields; targets 600x800 with a 4000x3000 image become width 800, height 600.
				if (options.outWidth > options.outHeight) {
					targetWidth = Math.max(tempWidth, tempHeight);
					targetHeight = Math.min(tempWidth, tempHeight);
				} else {
					targetWidth = Math.min(tempWidth, tempHeight);
					targetHeight = Math.max(tempWidth, tempHeight);
				}
				int wh[] = calculateAspectRatio(options.outWidth, options.outHeight);
				options.inJustDecodeBounds = false;
				// The sample size only cuts memory during decoding; createScaledBitmap below sets
				// the exact size from calculateAspectRatio.
				options.inSampleSize = calculateSampleSize(options.outWidth, options.outHeight, targetWidth, targetHeight);
				Bitmap unscaledBitmap = BitmapFactoryInstrumentation.decodeStream(FileHelper.getInputStreamFromUriString(imageUrl, cordova), null, options);
				if (unscaledBitmap != null)
					bitmap = Bitmap.createScaledBitmap(unscaledBitmap, wh[0], wh[1], true);
			}
		}
		return bitmap;
	}
	
	private Bitmap getRotatedBitmap(int rotate, Bitmap bitmap, ExifHelper exif) throws OutOfMemoryError {
		Matrix matrix = new Matrix();
		if (rotate == 180) {
			matrix.setRotate(rotate);
		} else {
			matrix.setRotate(rotate, (float) bitmap.getWidth() / 2, (float) bitmap.getHeight() / 2);
		}
		// createBitmap applies the rotation into a new bitmap; 90 or 270 degrees swap width and
		// height.
		bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
		exif.resetOrientation();
		return bitmap;
	}
	
	/**
	 * Figure out what ratio we can load our image into memory at while still being bigger than our desired width and height
	 */
	private int calculateSampleSize(int srcWidth, int srcHeight, int dstWidth, int dstHeight) {
		// Divides along the side that limits the fit: 4000x3000 to 800x600 has equal aspects, so
		// 3000/600 gives 5; 4000x2000 to 800x600 is wider, so 4000/800 gives 5; integer division
		// gives 0 when the target is larger.
		final float srcAspect = (float)srcWidth / (float)srcHeight;
		final float dstAspect = (float)dstWidth / (float)dstHeight;

		return srcAspect > dstAspect ? srcWidth / dstWidth : srcHeight / dstHeight;
	}
	
	private int[] calculateAspectRatio(int origWidth, int origHeight) {
		// With targets 800x800 and a 4000x3000 source, origRatio 1.33 exceeds 1, so the height
		// becomes 800*3000/4000 = 600 and the result is 800x600.
		int newWidth = targetWidth;
		int newHeight = targetHeight;
		// If no new width or height were specified, keep the original size
		if (newWidth > 0 || newHeight > 0) {
			if (newWidth > 0 && newHeight <= 0) {
				// If no new height was specified, calculate the height to match the new width aspect ratio
				newHeight = (newWidth * origHeight) / origWidth;
			} else if (newWidth <= 0 && newHeight > 0) {
				// If no new width was specified, calculate the width to match the new height aspect ratio
				newWidth = (newHeight * origWidth) / origHeight;
			} else {
				double newRatio = (double) newWidth / (double) newHeight;
				double origRatio = (double) origWidth / (double) origHeight;
				if (origRatio > newRatio) {
					newHeight = (newWidth * origHeight) / origWidth;
				} else if (origRatio < newRatio) {
					newWidth = (newHeight * origWidth) / origHeight;
				} else {
					newHeight = targetHeight;
					newWidth = targetWidth;
				}
			}
		} else {
			newWidth = origWidth;
			newHeight = origHeight;
		}
		return new int[] { newWidth, newHeight };
	}
	
	private Bitmap addWatermarkToPicture(Activity ctx, Bitmap source, String watermarkText) throws OutOfMemoryError {
		if (source == null)
			return null;
		int w = source.getWidth();
		int h = source.getHeight();
		// Copies the source into a new ARGB_8888 bitmap, then draws each newline-separated line in
		// bold white with a dark shadow, text size width/50.
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		canvas.drawBitmap(source, 0, 0, null);
		if (watermarkText != null) {
			String[] lineText = watermarkText.split("\n");
			int lineCount = lineText.length;
			for (int i = 0; i < lineCount; i++) {
				// Text
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
				int textSize = w / 50;
				paint.setTextSize(textSize);
				paint.setTypeface(Typeface.DEFAULT_BOLD);
				paint.setColor(Color.WHITE);
				paint.setShadowLayer(1, 0, 0, ctx.getResources().getColor(android.R.color.background_dark));
				// Lines stack upward from the bottom left: a 2000x1500 image with two lines gets
				// text size 40, x 50, and baselines at 1410 and 1455.
				canvas.drawText(lineText[i], textSize + 10, h - (textSize + 5) * (lineCount - i), paint);
			}
		}
		canvas.save(Canvas.ALL_SAVE_FLAG);
		canvas.restore();
		return result;
	}
	
	private String base64Image(Bitmap bmp, int quality) {
		String res = null;
		// Encodes as JPEG, then as Base64 without line breaks; the bitmap is recycled in every
		// case, and the result is null when the bitmap is null or compression fails.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (bmp != null && bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos)) {
			byte[] buffer = Base64.encode(baos.toByteArray(), Base64.NO_WRAP);
			res = new String(buffer);
		}
		if (bmp != null)
			bmp.recycle();
		return res;
	}
	
	private String base64File(File file) {
		// Decodes the whole file at full resolution and re-encodes it at quality 100, so a PNG
		// comes back as JPEG data.
		return base64Image(BitmapFactoryInstrumentation.decodeFile(file.getAbsolutePath()), 100);
	}
	
	/**
	 * One result file with its optional Base64 strings; the encoding runs in the constructor, on
	 * whichever thread creates the object.
	 */
	private class PictureObject {
		public String base64 = "";
		public String thumbBase64 = "";
		public File file = null;

		public PictureObject(File f, boolean isGenBase64, boolean isGenThumbBase64) {
			file = f;
			if (isGenBase64)
				base64 = base64File(f);
			if (isGenThumbBase64) {
				try {
					// Reads the file written by saveThumbnail; exceptions are swallowed so the
					// main result still goes out.
					thumbBase64 = base64File(PictureThumbUtil.getThumbsFile(f));
				} catch (Exception e) {
				} // 生成预览图失败不影响图片发送
			}
		}
	}
	
	private void successCallback(PictureObject one) {
		// Wraps a single result so every success answer is a JSON array.
		List<PictureObject> list = new ArrayList<PictureObject>();
		list.add(one);
		successCallback(list, callbackContext);
	}

	private void successCallback(List<PictureObject> list, CallbackContext callbackContext) {
		// JSON build errors become an error callback instead of propagating into the worker
		// thread.
		try {
			callbackContext.success(successArray(list));
		} catch (Exception e) {
			callbackContext.error(e.getMessage());
		}
	}

	private JSONArray successArray(List<PictureObject> list) throws Exception {
		JSONArray array = new JSONArray();
		for (PictureObject one : list) {
			array.put(successObject(one));
		}
		return array;
	}

	private JSONObject successObject(PictureObject one) throws Exception {
		JSONObject object = new JSONObject();
		PictureFileHelper pictureFileHelper = new PictureFileHelper();
		pictureFileHelper.initFile(one.file);
		object.put("filePath", pictureFileHelper.getRelativePath());
		object.put("fileName", pictureFileHelper.getName());
		object.put("fileSize", pictureFileHelper.getFileSize());
		// The type is always image/jpg, even for .png files reported as found; the path is the
		// relative one computed by PictureFileHelper.
		object.put("type", "image/jpg");
		object.put("base64", one.base64);
		object.put("thumbBase64", one.thumbBase64);
		return object;
	}
	
	/**
	 * 把指定列表的文件添加到zip压缩文件里面
	 * 
	 * @param fileList
	 *            文件列表
	 * @param zipFile
	 *            压缩后的zip文件路径
	 */
	private File zipFiles(List<String> fileList, File zipFile) throws IOException {
		// Entries use the bare file name, so every file lands at the top level of the zip, and two
		// files with the same name make putNextEntry throw a ZipException; missing paths and
		// directories are skipped.
		if (zipFile.exists())
			zipFile.delete();
		byte buffer[] = new byte[4096];
		ZipOutputStream zipOut = null;
		try {
			zipFile.createNewFile();
			zipOut = new ZipOutputStream(new FileOutputStream(zipFile));
			for (int i = 0; i < fileList.size(); i++) {
				File file = new File(fileList.get(i));
				if (!file.exists() || !file.isFile())
					continue;
				FileInputStream in = new FileInputStream(file);
				zipOut.putNextEntry(new ZipEntry(file.getName()));
				int len;
				while ((len = in.read(buffer)) > 0) {
					zipOut.write(buffer, 0, len);
				}
				zipOut.closeEntry();
				in.close();
			}
			zipOut.close();
		} catch (Exception e) {
			throw e;
		} finally {
			if (zipOut != null) {
				try {
					zipOut.close();
				} catch (IOException e) {
				}
			}
		}
		return zipFile;
	}
	
	private void uploadFile(String source, String target, String mimeType, String data) throws Exception {
		LOG.d(TAG, "upload " + source + " to " + target);
		LOG.d(TAG, "mimeType " + mimeType);
		LOG.d(TAG, "data " + data);
		// Identifies this upload in activeRequests; the worker removes it in its finally block.
		final String objectId = String.valueOf(System.currentTimeMillis());
		final CallbackContext callbackContext = this.callbackContext;
		// An empty data string becomes an empty object, so no extra form fields are sent.
		JSONObject params = JSONObjectInstrumentation.init(data == null || data.equals("") ? "{}" : data);
		final CordovaResourceApi resourceApi = this.webView.getResourceApi();
		File fileZip = new File(source);
		if (!fileZip.exists() || !fileZip.isFile()) {
			String sourceText = String.valueOf(source);
			failCallback(sourceText + " is io error");
			return;
		}
		String fileName = fileZip.getName();
		final Uri targetUri = resourceApi.remapUri(Uri.parse(target));
		// Accept a path or a URI for the source.
		Uri tmpSrc = Uri.parse(source);
		// The source may be a plain path or a URI; a plain path is turned into a file URI before
		// remapping.
		final Uri sourceUri = resourceApi.remapUri(
				tmpSrc.getScheme() != null ? tmpSrc : Uri.fromFile(new File(source)));

		int uriType = CordovaResourceApi.getUriType(targetUri);
		final boolean useHttps = uriType == CordovaResourceApi.URI_TYPE_HTTPS;
		// Only http and https targets are accepted; any other scheme gets INVALID_URL_ERR without
		// starting the worker.
		if (uriType != CordovaResourceApi.URI_TYPE_HTTP && !useHttps) {
			JSONObject error = createFileTransferError(INVALID_URL_ERR, source, target, null, 0, null);
			LOG.e(TAG, "Unsupported URI: " + targetUri);
			callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
			return;
		}

		final RequestContext context = new RequestContext(source, target, callbackContext);
		synchronized (activeRequests) {
			activeRequests.put(objectId, context);
		}

		cordova.getThreadPool().execute(new Runnable() {
			public void run() {
				// The aborted flag is checked here, after the output stream opens, and before
				// reading the response, so the worker can stop at any of those three points.
				if (context.aborted) {
					return;
				}
				HttpURLConnection conn = null;
				int totalBytes = 0;
				int fixedLength = -1;

				try {
					showProgressDialog();

					// create a custom HttpURLConnection that can be used to write out the multipart data
					final FileUploadResult result = new FileUploadResult();
					conn = resourceApi.createHttpConnection(targetUri);
					conn.setDoInput(true);
					conn.setDoOutput(true);
					conn.setUseCaches(false);
					conn.setRequestMethod("POST");
					String contentType = "multipart/form-data; boundary=" + BOUNDARY;
					conn.setRequestProperty("Content-Type", contentType);
					String v = CookieManager.getInstance().getCookie(target);
					if (v != null) {
						conn.setRequestProperty("Cookie", v);
					}
					StringBuilder dataStr = new StringBuilder();
					try {
						// Each form field becomes a part with its own boundary line and
						// Content-Disposition header, and the "headers" key is skipped; a JSON
						// error ends the field list, but the upload continues.
						Iterator<?> keyIt = params.keys();
						while (keyIt.hasNext()) {
							Object key = keyIt.next();
							if (String.valueOf(key).equals("headers")) {
								continue; // Headers is a special key
							}
							dataStr.append("--").append(BOUNDARY).append(LINE_END);
							dataStr.append("Content-Disposition: form-data; name=\"").append(key.toString()).append('"');
							dataStr.append(LINE_END).append(LINE_END);
							dataStr.append(params.getString(key.toString()));
							dataStr.append(LINE_END);
						}
					} catch (JSONException e) {
						Log.e(TAG, e.getMessage(), e);
					}
					// The file part header comes last, so the file bytes follow it directly and
					// endData closes the body.
					dataStr.append("--").append(BOUNDARY).append(LINE_END);
					dataStr.append("Content-Disposition: form-data; name=\"").append("file").append("\";");
					dataStr.append(" filename=\"").append(fileName).append('"').append(LINE_END);
					dataStr.append("Content-Type: ").append(mimeType).append(LINE_END);
					dataStr.append(LINE_END);
					// Convert the strings to bytes using the UTF-8 encoding
					byte[] beforeDataBytes = dataStr.toString().getBytes("UTF-8");
					byte[] endData = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
					CordovaResourceApi.OpenForReadResult readResult = resourceApi.openForRead(sourceUri);
					// Content-Length is exact when the source length is known: a 1000-byte file
					// with a 150-byte prefix and the 13-byte closing line gives 1163; otherwise
					// fixedLength stays -1 and the body is sent chunked.
					int stringLength = beforeDataBytes.length + endData.length;
					
					if (readResult.length >= 0) {
						fixedLength = (int) readResult.length + stringLength;
					}
					Log.d(TAG, "Content Length: " + fixedLength);

					boolean chunkedMode = fixedLength == -1;

					if (chunkedMode) {
						conn.setChunkedStreamingMode(MAX_BUFFER_SIZE);
						conn.setRequestProperty("Transfer-Encoding", "chunked");
					} else {
						conn.setFixedLengthStreamingMode(fixedLength);
					}
					conn.connect();
					
					OutputStream sendOut = null;
					try {
						sendOut = conn.getOutputStream();
						// The connection is published to the request context under its lock and
						// cleared again once writing ends, with the aborted flag rechecked under
						// the same lock.
						synchronized(context) {
							if (context.aborted) {
								return;
							}
							context.connection = conn;
						}

						sendOut.write(beforeDataBytes);
						totalBytes += beforeDataBytes.length;
						
						// create a buffer of maximum size
						int fSize = Math.min(readResult.inputStream.available(), MAX_BUFFER_SIZE);
						byte[] buffer = new byte[fSize];

						// read file and write it into form...
						int bytesRead = readResult.inputStream.read(buffer, 0, fSize);
						long prevBytesRead = 0;

						while (bytesRead > 0) {
							result.setBytesSent(totalBytes);
							sendOut.write(buffer, 0, bytesRead);
							totalBytes += bytesRead;
							// Logs about every 100 KB, while the progress dialog is updated after
							// every chunk.
							if (totalBytes > prevBytesRead + 102400) {
								prevBytesRead = totalBytes;
								Log.d(TAG, "Uploaded " + totalBytes + " of " + fixedLength + " bytes");
							}
							fSize = Math.min(readResult.inputStream.available(), MAX_BUFFER_SIZE);
							bytesRead = readResult.inputStream.read(buffer, 0, fSize);
							setProgressMessage(totalBytes, fixedLength);
						}

						// write data
						sendOut.write(endData);
						totalBytes += endData.length;
						sendOut.flush();
					} finally {
						safeClose(readResult.inputStream);
						safeClose(sendOut);
					}
					synchronized(context) {
						context.connection = null;
					}
					Log.d(TAG, "Sent " + totalBytes + " of " + fixedLength);

					// read the response
					int statusCode = conn.getResponseCode();
					Log.d(TAG, "response code: " + statusCode);
					Log.d(TAG, "response headers: " + conn.getHeaderFields());
					TrackingInputStream inStream = null;
					String responseString;
					try {
						inStream = getInputStream(conn);
						synchronized(context) {
							if (context.aborted) {
								return;
							}
							context.connection = conn;
						}
						// Initial capacity follows Content-Length with a floor of 1024, so an
						// unknown length of -1 gives 1024.
						ByteArrayOutputStream out = new ByteArrayOutputStream(Math.max(1024, conn.getContentLength()));
						byte[] buffer = new byte[1024];
						int bytesRead = 0;
						// read the response body
						while ((bytesRead = inStream.read(buffer)) > 0) {
							out.write(buffer, 0, bytesRead);
						}
						// FIXME need to find out the charset to know how to decode output stream
						responseString = out.toString("UTF-8");
					} finally {
						synchronized(context) {
							context.connection = null;
						}
						safeClose(inStream);
					}
					Log.d(TAG, "got response from server");
					Log.d(TAG, responseString.substring(0, Math.min(256, responseString.length())));
					dismissProgressDialog();
					result.setResponseCode(statusCode);
					result.setResponse(responseString);
					
					// The success result carries the status code and the body decoded as UTF-8.
					context.sendPluginResult(new PluginResult(PluginResult.Status.OK, result.toJSONObject()));
				} catch (FileNotFoundException e) {
					// Each failure builds an error object that includes the HTTP status and server
					// error body when the connection can still supply them.
					JSONObject error = createFileTransferError(FILE_NOT_FOUND_ERR, source, target, conn, e);
					Log.e(TAG, JSONObjectInstrumentation.toString(error), e);
					context.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
				} catch (IOException e) {
					JSONObject error = createFileTransferError(CONNECTION_ERR, source, target, conn, e);
					Log.e(TAG, JSONObjectInstrumentation.toString(error), e);
					Log.e(TAG, "Failed after uploading " + totalBytes + " of " + fixedLength + " bytes.");
					context.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
				} catch (JSONException e) {
					Log.e(TAG, e.getMessage(), e);
					context.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
				} catch (Throwable t) {
					// Shouldn't happen, but will
					JSONObject error = createFileTransferError(CONNECTION_ERR, source, target, conn, t);
					Log.e(TAG, JSONObjectInstrumentation.toString(error), t);
					context.sendPluginResult(new PluginResult(PluginResult.Status.IO_EXCEPTION, error));
				} finally {
					// Runs on every exit, including the early aborted returns, so the progress bar
					// closes and the request leaves activeRequests.
					dismissProgressDialog();
					synchronized (activeRequests) {
						activeRequests.remove(objectId);
					}
				}
			}
		});
	}

	/**
	 * Create an error object based on the passed in errorCode
	 *
	 * @param errorCode the error
	 * @return JSONObject containing the error
	 */
	private static JSONObject createFileTransferError(int errorCode, String source, String target, String body, Integer httpStatus, Throwable throwable) {
		// Optional fields are left out when null; if a put fails, the partly filled object is
		// still returned.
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
				if (msg == null || "".equals(msg)) {
					msg = throwable.toString();
				}
				error.put("exception", msg);
			}
		} catch (JSONException e) {
			LOG.e(TAG, e.getMessage(), e);
		}
		return error;
	}

	private static JSONObject createFileTransferError(int errorCode, String source, String target, URLConnection connection, Throwable throwable) {
		String body = null;
		int httpStatus = 0;
		StringBuilder bodyBuilder = new StringBuilder();
		// Status and error body are read from the connection when one exists, with lines joined by
		// \n and no trailing newline; failures are logged and keep whatever was gathered so far.
		if (connection != null && connection instanceof HttpURLConnection) {
			try {
				httpStatus = ((HttpURLConnection)connection).getResponseCode();

				// The HTTP spec requires that if the status code indicates an error, then useful
				// data should be returned to the client in the message body. To this end,
				// servers may return a descriptive HTML page along with a non2xx error code.
				
				InputStream errorStream = ((HttpURLConnection)connection).getErrorStream();
				if (errorStream != null) {
					BufferedReader reader = new BufferedReader(new InputStreamReader(errorStream, "UTF-8"));
					try {
						String line = reader.readLine();
						while(line != null) {
							bodyBuilder.append(line);
							line = reader.readLine();
							if (line != null)
								bodyBuilder.append('\n');
						}
						body = bodyBuilder.toString();
					} finally {
						reader.close();
					}
				}
			} catch (Throwable e) {
				LOG.w(TAG, "Error getting HTTP status code from connection.", e);
			}
		}
		return createFileTransferError(errorCode, source, target, body, httpStatus, throwable);
	}
	
	/**
	 * Closes the stream, ignoring errors.
	 */
	private static void safeClose(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (IOException e) { }
	}

	/**
	 * Per-upload state held by the worker and by activeRequests; aborted and connection are read
	 * and written under the object's lock, and sendPluginResult drops results once aborted is set.
	 */
	public static final class RequestContext {
		String source;
		String target;
		File targetFile;
		CallbackContext callbackContext;
		HttpURLConnection connection;
		boolean aborted;
		RequestContext(String source, String target, CallbackContext callbackContext) {
			this.source = source;
			this.target = target;
			this.callbackContext = callbackContext;
		}
		void sendPluginResult(PluginResult pluginResult) {
			synchronized (this) {
				if (!aborted) {
					callbackContext.sendPluginResult(pluginResult);
				}
			}
		}
	}
	
	private static TrackingInputStream getInputStream(URLConnection conn) throws IOException {
		// gzip bodies are inflated as they are read, and both wrappers count the raw bytes
		// consumed.
		String encoding = conn.getContentEncoding();
		if (encoding != null && encoding.equalsIgnoreCase("gzip")) {
			return new TrackingGZIPInputStream(new ExposedGZIPInputStream(conn.getInputStream()));
		}
		return new SimpleTrackingInputStream(conn.getInputStream());
	}
	
	private static abstract class TrackingInputStream extends FilterInputStream {
		public TrackingInputStream(InputStream in) {
			super(in);
		}
		public abstract long getTotalRawBytesRead();
	}

	private static class SimpleTrackingInputStream extends TrackingInputStream {
		private long bytesRead = 0;
		public SimpleTrackingInputStream(InputStream in) {
			super(in);
		}
		private int updateBytesRead(int newBytesRead) {
			// The -1 end marker is not added to the count.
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
		public int read(byte[] buffer, int byteOffset, int byteCount) throws IOException {
			return updateBytesRead(super.read(buffer, byteOffset, byteCount));
		}
		@Override
		public long getTotalRawBytesRead() {
			return bytesRead;
		}
	}

	/**
	 * Subclassed only to reach GZIPInputStream's protected Inflater.
	 */
	private static class ExposedGZIPInputStream extends GZIPInputStream {
		public ExposedGZIPInputStream(InputStream in) throws IOException {
			super(in);
		}
		public Inflater getInflater() {
			return inf;
		}
	}

	private static class TrackingGZIPInputStream extends TrackingInputStream {
		private ExposedGZIPInputStream gzin;
		public TrackingGZIPInputStream(ExposedGZIPInputStream gzin) throws IOException {
			super(gzin);
			this.gzin = gzin;
		}
		@Override
		public long getTotalRawBytesRead() {
			// For gzip, raw bytes are the compressed bytes the inflater has consumed, not the
			// inflated count.
			return gzin.getInflater().getBytesRead();
		}
	}
	
	public static void deleteFile(String filePath) {
		try {
			// Deletes recursively, children before their directory because File.delete fails on a
			// non-empty directory; null, empty, or missing paths are ignored, and every error is
			// swallowed.
			if(null == filePath || filePath.equals(""))
				return;
			File f = new File(filePath);
			if(!f.exists())
				return;
			if(f.isFile()) {
				f.delete();
			} else if(f.isDirectory()) {
				File[] fs = f.listFiles();
				if(null != fs && fs.length > 0) {
					for(File cf : fs) {
						deleteFile(cf.getAbsolutePath());
					}
				}
				if(null != f)
					f.delete();
			} else
				f.delete();
		} catch (Exception e) {
		}
	}
	
	public static boolean copyFile(String source, String target) {
		boolean copied = true;
		try {
			// Copies a file or a whole directory tree, creating target directories with mkdirs;
			// one failing child makes the result false, but the rest are still copied; empty
			// arguments or a missing source give false.
			if(null == source || source.equals("") || null == target || target.equals(""))
				return false;
			File sf = new File(source);
			File tf = new File(target);
			if(!sf.exists())
				return false;
			if(sf.isFile()) {
				copied = fileChannelCopy(sf, tf);
			} else if(sf.isDirectory()) {
				tf.mkdirs();
				File[] fs = sf.listFiles();
				if(null != fs && fs.length > 0) {
					for(File cf : fs) {
						copied &= copyFile(cf.getPath(), target + File.separator + cf.getName());
					}
				}
			}
		} catch (Exception e) {
			copied = false;
		}
		return copied;
	}
	
	public static boolean fileChannelCopy(File sf, File tf) {
		FileInputStream fi = null;
		FileOutputStream fo = null;
		FileChannel in = null;
		FileChannel out = null;
		
		try {
			// Copies in a single transferTo call; FileOutputStream truncates an existing target,
			// and any exception returns false after the streams are closed.
			fi = new FileInputStream(sf);
			fo = new FileOutputStream(tf);
			in = fi.getChannel();// 得到对应的文件通道
			out = fo.getChannel();// 得到对应的文件通道
			in.transferTo(0, in.size(), out);// 连接两个通道，并且从in通道读取，然后写入out通道
		} catch (Exception e) {
			return false;
		} finally {
			try {
				if (fi != null)
					fi.close();
				if (in != null)
					in.close();
				if (fo != null)
					fo.close();
				if (out != null)
					out.close();
			} catch (IOException e) {
			}
		}
		return true;
	}
}
