package belletec.plugins.m.cordova.picture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import belletec.plugins.RES;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Marks up the picture at extra "path" with a finger (red strokes). Save writes it back to the same
 * file and returns its "path"; cancel leaves the file as it was.
 */
public class MPictureEditActivity extends Activity {

	private String path;
	private Bitmap bitmap;
	private Canvas canvas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(RES.layout("m_picture_edit"));
		path = getIntent().getStringExtra("path");
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inMutable = true;
		bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			Toast.makeText(this, "图片无法打开", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		canvas = new Canvas(bitmap);
		((ViewGroup) findViewById(RES.id("edit_canvas"))).addView(new DrawView(this));

		findViewById(RES.id("edit_cancel")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(RES.id("edit_save")).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		try {
			FileOutputStream out = new FileOutputStream(path);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			setResult(RESULT_OK, new Intent().putExtra("path", path));
			finish();
		} catch (IOException e) {
			Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shows the picture fitted to the view and draws the finger's moves onto the picture itself.
	 */
	private class DrawView extends View {
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		private final Matrix matrix = new Matrix();
		private final Matrix inverse = new Matrix();
		private float[] last;

		DrawView(Context context) {
			super(context);
			paint.setColor(Color.RED);
			paint.setStrokeWidth(Math.max(4f, bitmap.getWidth() / 100f));
			paint.setStrokeCap(Paint.Cap.ROUND);
		}

		@Override
		protected void onSizeChanged(int w, int h, int oldw, int oldh) {
			matrix.setRectToRect(new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight()), new RectF(0, 0, w, h),
					Matrix.ScaleToFit.CENTER);
			matrix.invert(inverse);
		}

		@Override
		protected void onDraw(Canvas c) {
			c.drawBitmap(bitmap, matrix, null);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			float[] point = { event.getX(), event.getY() };
			inverse.mapPoints(point);
			if (event.getAction() == MotionEvent.ACTION_MOVE && last != null) {
				canvas.drawLine(last[0], last[1], point[0], point[1], paint);
				invalidate();
			}
			last = point;
			return true;
		}
	}
}
