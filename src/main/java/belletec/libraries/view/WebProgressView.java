/*
 * Draws a circular progress ring over an optional bitmap placed in the middle of the view.
 * onMeasure sizes the bitmap box and the ring from the measured width. setProgress turns a
 * percentage into a sweep angle and requests a redraw. onDraw then paints the arc clockwise,
 * starting from the top.
 */
package belletec.libraries.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WebProgressView extends View {

	/**
	 * drawArc measures angles from three o'clock, so -90 puts the start at twelve o'clock.
	 */
	private static final float START_INC = -90;
	private Paint paint;
	private PaintFlagsDrawFilter paintFlagsDrawFilter;
	private int angle = 0;
	private int color = Color.RED;
	private RectF rectf;
	private RectF oval;
	private float start;
	private Bitmap bitmap;

	public WebProgressView(Context context) {
		super(context);
		init();
	}

	public WebProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0,
				Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		start = START_INC;
		angle = 0;
	}
	
	private void initSide(int w) {
		// Both axes use the width, so the layout assumes a square view; for width 100, the bitmap
		// box runs from 20 to 80.
		int half = w / 5;
		rectf = new RectF(half, half, w - half, w - half);
		int strokeW = w / 20;
		paint.setStrokeWidth(strokeW);
		// The ring is inset by one stroke width; for width 100, the stroke is 5 and the oval runs
		// from 5 to 95.
		oval = new RectF(strokeW, strokeW, w - strokeW, w - strokeW);
	}

	public void setColor(int color) {
		this.color = color;
		if (paint != null) {
			paint.setColor(color);
		}
	}
	
	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		initSide(this.getMeasuredWidth());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(paintFlagsDrawFilter);
		if (bitmap != null) {
			canvas.drawBitmap(bitmap, null, rectf, null);
		}
		if(angle > 0) {
			canvas.drawArc(oval, start, angle, false, paint);
		}
	}
	
	public void setProgress(int progress) {
		// Integer maths: 25 gives 90 degrees, 99 gives 356, values over 100 are capped at 360, and
		// zero or below draws no arc.
		angle = 360 * progress / 100;
		if(angle >= 360) {
			angle = 360;
		}
		invalidate();
	}
	
	public void reset() {
		angle = 0;
		invalidate();
	}

}
