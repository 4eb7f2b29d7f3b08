/*
 * Runs a camera screen that files each picture under a chosen category of the options object.
 * readOptions copies the output settings into the base class fields and builds one button per
 * category. select points current, prefix and maxPhoto at a category, and canShoot refuses shots
 * until one is chosen or once its limit is reached. Each saved picture may get a thumbnail, raises
 * its category's count and is added to backs; OCR runs on a worker thread and later writes into
 * that same entry. done turns backs into the result in the order taken.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import belletec.frame.http.BelletecHttp;
import belletec.plugins.m.cordova.picture.PictureFileHelper;
import belletec.plugins.m.cordova.picture.PictureThumbUtil;

import com.cpic.appstore.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * JYPicture's camera: pictures are taken by category (JYPicture.jyPictureObj's list, starting at
 * defaultIndex), each category up to its maxPhoto and named with its filenamePrefix. A category with
 * an OCR code sends its picture to its ocrUrl and lets the user check the recognised fields
 * (JYOcrDialog). Hands back one JSON text per picture (JYPictureBackObj) as "Time".
 */
public class JYCameraActivity extends CXCameraActivity {

	/**
	 * Read once from the static JYPicture.jyPictureObj in readOptions; the category objects in its
	 * list keep their own local counts.
	 */
	private JYPictureObj options;
	/**
	 * Category that new pictures go to; it stays null until select runs, and while it is null
	 * canShoot refuses every shot.
	 */
	private JYPictureDetailObj current = null;
	/**
	 * One entry per saved picture across all categories, in the order saved.
	 */
	private List<JYPictureBackObj> backs = new ArrayList<JYPictureBackObj>();

	@Override
	protected int layoutId() {
		return R.layout.jy_camera;
	}

	@Override
	protected void readOptions() {
		options = JYPicture.jyPictureObj;
		// A missing filedir becomes empty, and a non-empty one gets a trailing separator, so pics
		// becomes pics/ while an empty one stays empty.
		filedir = options.getFiledir() == null ? "" : options.getFiledir();
		if (filedir.length() > 0 && !filedir.endsWith(File.separator)) {
			filedir += File.separator;
		}
		targetWidth = options.getTargetWidth();
		targetHeight = options.getTargetHeight();
		// Qualities below 10 fall back to 80 and higher ones are capped at 100: 5 gives 80, 60
		// stays 60 and 150 gives 100.
		quality = options.getQuality() < 10 ? 80 : Math.min(options.getQuality(), 100);
		watermarkText = options.getWatermarkText();
		saveToPhotoAlbum = options.getSaveToPhotoAlbum();
		LinearLayout categories = (LinearLayout) findViewById(R.id.camera_categories);
		for (int i = 0; i < options.getList().size(); i++) {
			// Copied to a final local so each listener selects its own category rather than
			// reading the loop counter.
			final int index = i;
			Button button = new Button(this);
			button.setText(options.getDetailObj(i).getName());
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					select(index);
				}
			});
			categories.addView(button);
		}
		// A default index past the end of the list leaves no category selected, so the user must
		// tap one before shooting.
		if (options.getDefaultIndex() < options.getList().size()) {
			select(options.getDefaultIndex());
		}
	}

	private void select(int index) {
		current = options.getDetailObj(index);
		prefix = current.getFilenamePrefix();
		maxPhoto = current.getMaxPhoto();
		showCount();
	}

	@Override
	protected boolean canShoot() {
		if (current == null) {
			return false;
		}
		// A maxPhoto of zero or less means no limit; with maxPhoto 3, a shot in that category is
		// refused once localNum reaches 3.
		if (current.getMaxPhoto() > 0 && current.getLocalNum() >= current.getMaxPhoto()) {
			Toast.makeText(this, current.getName() + "最多拍摄" + current.getMaxPhoto() + "张", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	protected void showCount() {
		if (current != null) {
			((JYNumberView) findViewById(R.id.camera_number)).setNumber(current.getLocalNum(), current.getMaxPhoto());
		}
	}

	@Override
	protected void onPictureSaved(File file) {
		if (options.isThumbnail()) {
			// The thumbnail is written before the return entry is built, and the entry is given
			// the same thumbnail flag.
			saveThumbnail(file);
		}
		current.addLocalNum();
		showCount();
		PictureFileHelper helper = new PictureFileHelper();
		helper.initFile(file);
		JYPictureBackObj back = new JYPictureBackObj(helper, options.isBase64(), options.isThumbnail());
		// The entry joins backs before OCR starts, so the picture is returned even when
		// recognition fails or nothing is confirmed.
		backs.add(back);
		if (current.getOcrCode() > 0 && !TextUtils.isEmpty(current.getOcrUrl())) {
			// The category is passed in so the request and the dialog stay tied to it even if the
			// user switches category meanwhile.
			ocr(file, back, current);
		}
	}

	/**
	 * A 300-pixel thumbnail where PictureThumbUtil keeps it.
	 */
	private void saveThumbnail(File file) {
		// Any failure, such as a file that does not decode, is swallowed; the picture still counts
		// and is returned without a thumbnail.
		try {
			Bitmap picture = BitmapFactory.decodeFile(file.getPath());
			// The longer side is scaled to 300 pixels: a 4000x3000 picture gives a scale of 0.075
			// and a 300x225 thumbnail.
			float scale = 300f / Math.max(picture.getWidth(), picture.getHeight());
			Bitmap thumb = Bitmap.createScaledBitmap(picture, Math.round(picture.getWidth() * scale), Math.round(picture.getHeight() * scale), true);
			FileOutputStream out = new FileOutputStream(PictureThumbUtil.getThumbsFile(file));
			thumb.compress(Bitmap.CompressFormat.JPEG, 70, out);
			out.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Sends the picture to the category's OCR service ("upfile"), shows the recognised fields for
	 * checking, and keeps what the user confirms with the picture ("{}" when nothing was confirmed).
	 */
	private void ocr(final File file, final JYPictureBackObj back, final JYPictureDetailObj detail) {
		final int code = detail.getOcrCode();
		// Marks the entry with the OCR code at once, before the request, so it carries the code
		// even if no result is ever confirmed.
		back.setOcr(code, null);
		new Thread(new Runnable() {
			public void run() {
				// The blocking upload runs off the main thread; the response is handed back to the
				// UI thread, where the dialog is built.
				final String content = BelletecHttp.create().url(detail.getOcrUrl()).add("upfile", file).multipart().response().content();
				runOnUiThread(new Runnable() {
					public void run() {
						JYOcrDialog dialog = new JYOcrDialog(JYCameraActivity.this);
						List<JYOcrItem> items = dialog.toListItems(code, content, detail);
						// No dialog is shown when the response can't be turned into items or the
						// screen is closing; the entry then keeps its empty OCR value.
						if (items == null || isFinishing()) {
							Toast.makeText(JYCameraActivity.this, "识别失败", Toast.LENGTH_SHORT).show();
							return;
						}
						dialog.create(dialog.getCodeName(code), items, new JYOcrDialog.OnOcrOK() {
							public void onOK(String ocrJsonString) {
								back.setOcr(code, ocrJsonString);
							}
						}, null);
						dialog.show();
					}
				});
			}
		}).start();
	}

	@Override
	protected void done() {
		ArrayList<String> times = new ArrayList<String>();
		for (JYPictureBackObj back : backs) {
			// Each entry becomes one JSON string, so the list has one item per picture across all
			// categories.
			times.add(back.toJSON().toString());
		}
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("Time", times));
		finish();
	}
}
