/*
 * Full-screen camera that keeps shooting until done is pressed. surfaceCreated opens the camera
 * and starts the preview. A shutter tap calls takePicture, and onPictureTaken writes the JPEG
 * through savePicture, records the path and restarts the preview. Options are read from the
 * intent, and the protected hooks let a subclass change the layout, the shot limit, the counter
 * and the result.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import belletec.plugins.m.cordova.picture.PictureFileHelper;

import com.cpic.appstore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * CXPicture's own camera: takes pictures one after another (at most args_maxCxPhoto when above 0),
 * saves each upright, scaled, watermarked and at the asked quality under args_filedir as it is
 * taken, and hands their absolute paths back as "list".
 */
public class CXCameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PictureCallback {

	/**
	 * Zero or a negative value means no target; savePicture shows how the two targets combine.
	 */
	protected int targetWidth = -1;
	protected int targetHeight = -1;
	protected int quality = 80;
	protected String filedir = "";
	protected String watermarkText = "";
	/**
	 * A value of 1 also inserts each picture into the media store; other values do not.
	 */
	protected int saveToPhotoAlbum = 0;
	/**
	 * Zero or less means no limit.
	 */
	protected int maxPhoto = 0;
	protected String prefix = "";
	protected ArrayList<String> list = new ArrayList<String>();

	private Camera camera = null;
	/**
	 * Sensor orientation of camera 0 in degrees; it turns both the preview and each saved picture.
	 */
	private int rotation = 0;
	/**
	 * Set when takePicture is called and cleared in onPictureTaken, so a second tap cannot start a
	 * shot while one is still being taken.
	 */
	private boolean busy = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(layoutId());
		readOptions();
		((SurfaceView) findViewById(R.id.camera_preview)).getHolder().addCallback(this);
		findViewById(R.id.camera_shutter).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// camera is null before the surface is created and after it is destroyed, so taps
				// at those times do nothing.
				if (camera != null && !busy && canShoot()) {
					busy = true;
					camera.takePicture(null, null, CXCameraActivity.this);
				}
			}
		});
		findViewById(R.id.camera_done).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				done();
			}
		});
		showCount();
	}

	protected int layoutId() {
		return R.layout.cx_camera;
	}

	protected void readOptions() {
		Intent intent = getIntent();
		targetWidth = intent.getIntExtra("targetWidth", -1);
		targetHeight = intent.getIntExtra("targetHeight", -1);
		quality = intent.getIntExtra("quality", 80);
		// String extras may be null: onPictureTaken turns a null filedir or prefix into an empty
		// string, and a null watermark means no watermark.
		filedir = intent.getStringExtra("args_filedir");
		watermarkText = intent.getStringExtra("args_watermarkText");
		saveToPhotoAlbum = intent.getIntExtra("args_saveToPhotoAlbum", 0);
		maxPhoto = intent.getIntExtra("args_maxCxPhoto", 0);
		prefix = intent.getStringExtra("args_cxfilename_prefix");
	}

	protected boolean canShoot() {
		// e.g. with maxPhoto 3 and three pictures saved, the fourth shot is refused with a toast.
		if (maxPhoto > 0 && list.size() >= maxPhoto) {
			Toast.makeText(this, "最多拍摄" + maxPhoto + "张", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Shows e.g. 2/5 when the limit is 5, or just 2 when there is no limit.
	 */
	protected void showCount() {
		((TextView) findViewById(R.id.camera_count)).setText(list.size() + (maxPhoto > 0 ? "/" + maxPhoto : ""));
	}

	protected void onPictureSaved(File file) {
		list.add(file.getAbsolutePath());
		showCount();
	}

	protected void done() {
		// When nothing was taken no result is set, so the caller gets RESULT_CANCELED.
		if (list.size() > 0) {
			setResult(RESULT_OK, new Intent().putStringArrayListExtra("list", list));
		}
		finish();
	}

	@Override
	public void onPictureTaken(byte[] data, Camera c) {
		try {
			PictureFileHelper helper = new PictureFileHelper();
			// The file name is the prefix followed by System.currentTimeMillis() and .jpg.
			helper.initPath(filedir == null ? "" : filedir, (prefix == null ? "" : prefix) + System.currentTimeMillis() + ".jpg");
			savePicture(data, helper.getFile());
			onPictureSaved(helper.getFile());
		} catch (Exception e) {
			Toast.makeText(this, "照片保存失败", Toast.LENGTH_SHORT).show();
		}
		// Runs in every case, because takePicture stops the preview and the next shot needs busy
		// cleared and the preview running.
		busy = false;
		c.startPreview();
	}

	/**
	 * Turns the shot upright, scales it so the longer target side fits the longer picture side (and
	 * the shorter the shorter), adds the watermark and writes it as JPEG.
	 */
	private void savePicture(byte[] data, File file) throws IOException {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		int width = options.outWidth;
		int height = options.outHeight;
		float scale = 1f;
		int longTarget = Math.max(targetWidth, targetHeight);
		int shortTarget = Math.min(targetWidth, targetHeight);
		// e.g. a 4000x3000 shot with targets 1200x900 gives min(1200/4000, 900/3000) = 0.3. With
		// one positive target only the long sides are matched, and targets larger than the shot
		// give a scale above 1.
		if (longTarget > 0) {
			scale = longTarget / (float) Math.max(width, height);
			if (shortTarget > 0) {
				scale = Math.min(scale, shortTarget / (float) Math.min(width, height));
			}
		}
		options.inJustDecodeBounds = false;
		// Scale 0.3 gives (int) 3.33 = 3, which the decoder rounds down to a power of two, 2, so
		// 4000x3000 decodes at 2000x1500; a scale of 1 or more decodes at full size.
		options.inSampleSize = scale < 1f ? (int) (1 / scale) : 1;
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		Matrix matrix = new Matrix();
		// Corrects from the decoded size to the exact target: 4000 * 0.3 / 2000 = 0.6, so
		// 2000x1500 becomes 1200x900.
		matrix.postScale(width * scale / picture.getWidth(), height * scale / picture.getHeight());
		matrix.postRotate(rotation);
		picture = Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), picture.getHeight(), matrix, true);
		if (!TextUtils.isEmpty(watermarkText)) {
			picture = addWatermark(picture, watermarkText);
		}
		FileOutputStream out = new FileOutputStream(file);
		picture.compress(Bitmap.CompressFormat.JPEG, quality, out);
		out.close();
		if (saveToPhotoAlbum == 1) {
			// The album receives the bitmap held in memory, not the file just written.
			MediaStore.Images.Media.insertImage(getContentResolver(), picture, file.getName(), null);
		}
		picture.recycle();
	}

	/**
	 * The watermark lines ("\n" splits them) in white bold at the bottom left, as CXPicture draws them.
	 */
	private Bitmap addWatermark(Bitmap src, String watermark) {
		// Canvas needs a mutable bitmap, so the text is drawn on a copy and the source is recycled
		// below.
		Bitmap result = src.copy(Bitmap.Config.ARGB_8888, true);
		Canvas canvas = new Canvas(result);
		String[] texts = watermark.split("\n");
		// Text size follows the width: a picture 1000 px wide gets 20 px text.
		int textSize = result.getWidth() / 50;
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DEV_KERN_TEXT_FLAG);
		paint.setTextSize(textSize);
		paint.setTypeface(Typeface.DEFAULT_BOLD);
		paint.setColor(Color.WHITE);
		paint.setShadowLayer(1f, 0f, 0f, getResources().getColor(android.R.color.background_dark));
		for (int i = 0; i < texts.length; i++) {
			// Lines stack upward from the bottom edge: with size 20 and three lines, the baselines
			// sit 75, 50 and 25 px above it, each starting 30 px from the left.
			canvas.drawText(texts[i], 10 + textSize, result.getHeight() - (textSize + 5) * (texts.length - i), paint);
		}
		src.recycle();
		return result;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		try {
			// Opened once the preview surface exists and released in surfaceDestroyed, so the
			// camera is held only while the screen's surface is alive.
			camera = Camera.open();
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(0, info);
			rotation = info.orientation;
			camera.setDisplayOrientation(rotation);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			// Any failure, such as the camera being held elsewhere, shows a toast and closes the
			// screen.
			Toast.makeText(this, "相机不可用", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here lets other apps open the camera, and the null field stops further shutter
		// taps.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}
}
