/*
 * Draws a horizontal progress bar that fills from the left edge over a background colour.
 * onMeasure records the view's size and sets the stroke width to the full height. progress stores
 * a percentage and requests a redraw, and reset sets it back to zero.
 */
package belletec.libraries.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class WebSeekView extends View {

	private Paint paint;
	private PaintFlagsDrawFilter paintFlagsDrawFilter;
	private int width;
	private int height;
	private int progress = 0;
	private int color = Color.GREEN;
	private int bgColor = Color.TRANSPARENT;
	
	public WebSeekView(Context context) {
		super(context);
		init();
	}

	public WebSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebSeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(color);
	}
	
	/**
	 * Neither colour setter calls invalidate, so a new colour shows only at the next redraw.
	 */
	public void setColor(int color) {
		this.color = color;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		width = getMeasuredWidth();
		height = getMeasuredHeight();
		// A stroke as thick as the view's height lets one line fill the bar from top to bottom.
		paint.setStrokeWidth(height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(paintFlagsDrawFilter);
		canvas.drawColor(bgColor);
		// The colour is applied at draw time because setColor only stores the value and never
		// updates the paint.
		paint.setColor(color);
		// The bar length is proportional to progress: width 400 and progress 25 end at x = 100.
		// Progress is not clamped.
		// The line runs through the middle of the view, so its stroke covers the whole height.
		canvas.drawLine(0, height / 2f, width * progress / 100, height / 2f, paint);
	}
	
	/**
	 * Any int is stored as given; onDraw scales it against the width on each draw.
	 */
	public void progress(int progress) {
		this.progress = progress;
		invalidate();
	}
	
	public void reset() {
		progress = 0;
		invalidate();
	}
}
