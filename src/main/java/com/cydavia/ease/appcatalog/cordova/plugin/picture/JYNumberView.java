/*
 * Draws two non-negative integers like a slanted fraction: the first number on an upper row, the
 * second on a lower row shifted right past the first, joined by a rising double stroke. setNumber
 * stores both numbers, resizes the layout params to fit their digits, then redraws. onDraw draws
 * nothing while either number is negative. The initial value -1 leaves the view blank until
 * setNumber is called. Every position and size is derived from unit, which is treated as the width
 * of one digit.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

@SuppressLint("WrongCall")
public class JYNumberView extends View {

	/**
	 * Half of 12sp in pixels, set once in init; all geometry and the text size (twice unit) scale
	 * from it.
	 */
	private int unit = 0;
	private Paint paint;
	/**
	 * -1 marks "not set"; onDraw checks both numbers and skips drawing.
	 */
	private int num1 = -1;
	private int num2 = -1;

	public JYNumberView(Context context) {
		super(context);
		init();
	}

	public JYNumberView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public JYNumberView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// unit is half of 12sp in pixels. At a scale of 2.0 that is 24px, so unit is 12 and the
		// text size is 24.
		unit = (int) (getRawSize(TypedValue.COMPLEX_UNIT_SP, 12f) / 2f);
		paint = new Paint();
		paint.setTextSize(unit * 2);
		paint.setColor(Color.WHITE);
	}

	private float getRawSize(int unit, float size) {
		return TypedValue.applyDimension(unit, size, getResources()
				.getDisplayMetrics());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		ViewGroup.LayoutParams lparams = getLayoutParams();
		// Without a positive fixed size, the view measures two digit cells wide and four units
		// (two text rows) high; with unit 12 that is 26 by 49 pixels before padding.
		if (lparams == null || lparams.width <= 0 || lparams.height <= 0) {
			setMeasuredDimension(getPaddingTop() + unit * 2 + getPaddingBottom()+2,
					getPaddingTop() + unit * 4 + getPaddingBottom()+1);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * refreshSize runs first so the new width is requested through setLayoutParams before the
	 * redraw.
	 */
	public void setNumber(int num1, int num2) {
		this.num1 = num1;
		this.num2 = num2;
		refreshSize();
		invalidate();
	}

	public int getNum1() {
		return num1;
	}

	public int getNum2() {
		return num2;
	}

	public void setColor(int color) {
		this.paint.setColor(color);
		invalidate();
	}

	private void refreshSize() {
		String num1Text = String.valueOf(num1);
		String num2Text = String.valueOf(num2);
		// One unit per digit of both numbers; for 12 and 345 with unit 12, that is 5 * 12 = 60,
		// and 62 after the extra two pixels below.
		int w = getPaddingTop() + unit * (num1Text.length() + num2Text.length())
				+ getPaddingBottom();
		int h = getPaddingTop() + unit * 4 + getPaddingBottom();
		// Same extra pixels as the fallback in onMeasure, so both sizing paths agree.
		w += 2;
		h += 1;
		ViewGroup.LayoutParams lparams = getLayoutParams();
		// Creates params when the view has none yet; setLayoutParams then asks for a new layout.
		if (lparams == null) {
			lparams = new ViewGroup.LayoutParams(w, h);
		} else {
			lparams.width = w;
			lparams.height = h;
		}
		setLayoutParams(lparams);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (num1 < 0 || num2 < 0) {
			return;
		}
		drawLine(canvas);
		drawText(canvas, 1);
		drawText(canvas, 2);
	}

	private void drawLine(Canvas canvas) {
		// The stroke starts a third of a unit into the last digit of num1 and rises over four
		// thirds of a unit; with unit 12 and num1 = 12 it runs from (16, 32) to (32, 16).
		int x1 = (String.valueOf(num1).length() - 1) * unit + unit / 3;
		int y1 = unit * 4 * 2 / 3;
		int x2 = x1 + unit * 4 / 3;
		int y2 = unit * 4 / 3;
		canvas.drawLine(x1, y1, x2, y2, paint);
		// A second stroke one pixel lower makes the line two pixels thick.
		canvas.drawLine(x1, y1 + 1, x2, y2 + 1, paint);
	}

	/**
	 * type 1 draws num1 at the left with baseline 2 units; type 2 draws num2 after num1's width
	 * with baseline 4 units; any other type draws "0" at x 0.
	 */
	private void drawText(Canvas canvas, int type) {
		int x = 0;
		int y = 0;
		String num1Text = String.valueOf(num1);
		String num2Text = String.valueOf(num2);
		String text = "0";
		if (type == 1) {
			text = num1Text;
			x = 0;
			y = unit * 2;
		} else if (type == 2) {
			text = num2Text;
			x = unit * num1Text.length();
			y = unit * 4;
		}
		// Baselines are lifted 3 pixels; with unit 12 the rows sit at 21 and 45.
		y -= 3;
		canvas.drawText(text, x, y, paint);
	}

}
