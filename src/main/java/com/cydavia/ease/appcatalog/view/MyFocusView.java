/*
 * Draws a touch-focus marker, a circle with four short inward ticks at the touched point, and
 * reports the release point to a FocusListener. Touch down and move place the marker, while
 * release briefly enlarges it and disables touch. The caller must then call showSuccess or
 * showError, whose background thread hides the marker and re-enables touch after two seconds.
 * Background threads change radius and paint and then call postInvalidate, which may be called off
 * the UI thread.
 */
package com.cydavia.ease.appcatalog.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.cydavia.ease.appcatalog.utils.CpicLog;

public class MyFocusView extends View {

	private Paint paint;
	private Point focusPoint = new Point();
	private Context context;

	private final String tag = MyFocusView.class.getSimpleName();
	/**
	 * Circle radius in pixels, 100 at rest and normally 150 for half a second after release.
	 */
	private int radius = 100;
	private boolean touchEnabled = true;
	private boolean showFocus = false;

	public FocusListener focusListener;

	public static interface FocusListener {
		/**
		 * 触发聚焦的点
		 * 
		 * @param point
		 */
		public void foucsPoint(Point point);
	}

	public MyFocusView(Context context) {
		super(context);
		this.context = context;
		initPaint();
	}

	public MyFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initPaint();
	}

	public MyFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaint();
	}

	private void initPaint() {
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(2);
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Each tick runs 20 pixels inward from the circle. With radius 100 at (300, 400), the
		// bottom tick spans y 500 to 480.
		if (showFocus) {
			canvas.drawCircle(focusPoint.x, focusPoint.y, radius, paint);// 绘制一个圆
			// (x,y)半径
			canvas.drawLine(focusPoint.x, focusPoint.y + radius, focusPoint.x,
					focusPoint.y + radius - 20, paint);// 绘制正十字交叉线
			canvas.drawLine(focusPoint.x, focusPoint.y - radius, focusPoint.x,
					focusPoint.y - radius + 20, paint);// 绘制正十字交叉线
			canvas.drawLine(focusPoint.x + radius, focusPoint.y, focusPoint.x
					+ radius - 20, focusPoint.y, paint);// 绘制正十字交叉线
			canvas.drawLine(focusPoint.x - radius, focusPoint.y, focusPoint.x
					- radius + 20, focusPoint.y, paint);// 绘制正十字交叉线
		}
	}

	@Override
	public boolean onTouchEvent(final MotionEvent event) {
		// showFocus is never cleared in this class, so after a result the marker is hidden by
		// alpha 0 rather than by this flag.
		showFocus = true;
		if (touchEnabled) {
			int x;
			int y;
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// Color and alpha are reset here because showSuccess, showError and their delayed
				// threads leave them changed.
				paint.setColor(Color.WHITE);
				paint.setAlpha(255);
				focusPoint.set((int) event.getX(), (int) event.getY());
				postInvalidate();
				break;
			case MotionEvent.ACTION_UP:
				x = (int) event.getX();
				y = (int) event.getY();
				focusPoint.set(x, y);
				// Touch stays disabled from this point until showSuccess or showError re-enables
				// it.
				animateFocus();
				if (focusListener != null) {
					focusListener.foucsPoint(focusPoint);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				paint.setColor(Color.WHITE);
				paint.setAlpha(255);
				focusPoint.set((int) event.getX(), (int) event.getY());
				postInvalidate();
				break;
			}
		}
		// Every event is consumed, including while touch is disabled.
		return true;
	}

	/**
	 * 开始动画 
	 */
	private void animateFocus() {
		touchEnabled = false;
		// The radius grows by 50 from its current value, and the thread later sets it to 100
		// instead of subtracting.
		radius += 50;
		postInvalidate();
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					Thread.sleep(500);
					radius = 100;
					postInvalidate();
				} catch (InterruptedException e) {
					CpicLog.logErrorWithTag(tag, Log.getStackTraceString(e));
				}
			}
		}).start();
	}

	/**
	 * 点击后的触发事件，返回处理的点 
	 */
	public void setFocusListener(FocusListener focusListener) {
		this.focusListener = focusListener;
	}

	/**
	 *  展示点击成功
	 */
	public void showSuccess() {
		paint.setColor(Color.rgb(12, 215, 220));
		postInvalidate();
		/** 恢复开始状态 **/
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					// Alpha 0 hides the marker, and touch is re-enabled only after this two-second
					// wait.
					paint.setAlpha(0);
					postInvalidate();
					touchEnabled = true;
				} catch (InterruptedException e) {
					CpicLog.logErrorWithTag(tag, Log.getStackTraceString(e));
				}
			}
		}).start();
	}

	/**
	 * 点击失败 
	 */
	public void showError() {
		// Follows the same delayed hide and re-enable as showSuccess, with red as the only
		// difference.
		paint.setColor(Color.rgb(251, 41, 4));
		postInvalidate();
		/** 恢复开始状态 **/
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(2000);
					paint.setAlpha(0);
					postInvalidate();
					touchEnabled = true;
				} catch (InterruptedException e) {
					CpicLog.logErrorIfEnabled(tag, Log.getStackTraceString(e));
				}
			}
		}).start();
	}
}
