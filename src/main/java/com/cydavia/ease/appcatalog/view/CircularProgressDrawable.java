/*
 * Animates an arc from elapsed time alone: draw derives the sweep, rotation and colour from the
 * time since start and, while running, invalidates itself to schedule the next frame.
 * progressiveStop records the current cycle index, and draw then stops and calls the listener on
 * the first frame of a later cycle. Builder gathers the settings, seeded from resources, and build
 * passes them to the private constructor.
 */
package com.cydavia.ease.appcatalog.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import com.cpic.appstore.R;

/**
 * Indeterminate spinner of CircularProgressBar: a rotating arc whose sweep grows and shrinks
 * between the min and max angles, taking the next colour on each cycle.
 */
public class CircularProgressDrawable extends Drawable implements Animatable {

	public interface StopListener {
		void onStop();
	}

	// one grow-and-shrink cycle at sweep speed 1, and one turn at rotation speed 1
	private static final float CYCLE_MS = 1500f;
	private static final float TURN_MS = 2000f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF arcBounds = new RectF();
	/**
	 * Must hold at least one colour: draw indexes it with cycle % colors.length, which throws
	 * ArithmeticException for an empty array. Builder.setColors stores the caller's array itself.
	 */
	private final int[] colors;
	private final float sweepSpeed;
	private final float rotationSpeed;
	private final float strokeWidth;
	private final int minSweepAngle;
	private final int maxSweepAngle;
	private boolean running;
	private long startTime;
	private StopListener stopListener;
	/**
	 * Index of the cycle in which progressiveStop was called; it is read only while stopListener
	 * is set.
	 */
	private int stopAfterCycle = -1;

	private CircularProgressDrawable(int[] colors, float sweepSpeed, float rotationSpeed, float strokeWidth,
			int minSweepAngle, int maxSweepAngle) {
		this.colors = colors;
		this.sweepSpeed = sweepSpeed;
		this.rotationSpeed = rotationSpeed;
		this.strokeWidth = strokeWidth;
		this.minSweepAngle = minSweepAngle;
		this.maxSweepAngle = maxSweepAngle;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeWidth(strokeWidth);
	}

	@Override
	public void draw(Canvas canvas) {
		// When not running, elapsed is 0, so the arc is frozen at the minimum sweep, angle 0 and
		// the first colour.
		float elapsed = running ? SystemClock.uptimeMillis() - startTime : 0;
		float cycleMs = CYCLE_MS / sweepSpeed;
		int cycle = (int) (elapsed / cycleMs);
		float f = (elapsed % cycleMs) / cycleMs;
		// The sweep rises linearly in the first half of the cycle and falls in the second; with 20
		// and 300, f=0.25 gives 20+280*0.5=160, f=0.5 gives 300 and f=0.75 gives 160 again.
		float sweep = minSweepAngle + (maxSweepAngle - minSweepAngle) * (f < 0.5f ? f * 2 : (1 - f) * 2);
		// One turn takes TURN_MS/rotationSpeed; at speed 1, 500 ms gives 90 degrees.
		float rotation = (elapsed * 360f / TURN_MS * rotationSpeed) % 360f;
		arcBounds.set(getBounds());
		// Insetting by half the stroke width keeps the stroke inside the bounds instead of clipped
		// at the edges.
		arcBounds.inset(strokeWidth / 2, strokeWidth / 2);
		paint.setColor(colors[cycle % colors.length]);
		canvas.drawArc(arcBounds, rotation, sweep, false, paint);
		// The cycle index passes stopAfterCycle only when a new cycle begins, where the sweep is
		// back at its minimum, so the arc stops there.
		if (stopListener != null && cycle > stopAfterCycle) {
			StopListener listener = stopListener;
			// The field is cleared before stop(), whose invalidateSelf can bring another draw, so
			// onStop cannot run twice and the listener may request a new stop.
			stopListener = null;
			stop();
			listener.onStop();
		} else if (running) {
			invalidateSelf();
		}
	}

	/**
	 * Lets the current cycle finish, then stops and tells the listener.
	 */
	public void progressiveStop(StopListener listener) {
		// When not running there is no cycle to finish, so the listener is told at once.
		if (!running) {
			listener.onStop();
			return;
		}
		stopListener = listener;
		// Same cycle arithmetic as draw: at speed 1, a call 2000 ms after start gives cycle 1, so
		// the stop happens at 3000 ms.
		stopAfterCycle = (int) ((SystemClock.uptimeMillis() - startTime) / (CYCLE_MS / sweepSpeed));
		invalidateSelf();
	}

	@Override
	public void start() {
		// A second start while running keeps the original startTime, so the animation does not
		// jump.
		if (!running) {
			running = true;
			startTime = SystemClock.uptimeMillis();
			invalidateSelf();
		}
	}

	@Override
	public void stop() {
		running = false;
		invalidateSelf();
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	public static class Builder {
		private int[] colors;
		private float sweepSpeed = 1f;
		private float rotationSpeed = 1f;
		private float strokeWidth;
		private int minSweepAngle = 20;
		private int maxSweepAngle = 300;

		public Builder(Context context) {
			this(context, false);
		}

		// in the layout editor the resource defaults are not read
		public Builder(Context context, boolean editMode) {
			Resources res = context.getResources();
			strokeWidth = 4 * res.getDisplayMetrics().density;
			colors = new int[] { 0xFF33B5E5 };
			if (!editMode) {
				strokeWidth = res.getDimension(R.dimen.cpb_default_stroke_width);
				colors = new int[] { res.getColor(R.color.cpb_default_color) };
				// Speeds are stored as strings; a value that is not a float throws
				// NumberFormatException here.
				sweepSpeed = Float.parseFloat(res.getString(R.string.cpb_default_sweep_speed));
				rotationSpeed = Float.parseFloat(res.getString(R.string.cpb_default_rotation_speed));
				minSweepAngle = res.getInteger(R.integer.cpb_default_min_sweep_angle);
				maxSweepAngle = res.getInteger(R.integer.cpb_default_max_sweep_angle);
			}
		}

		public Builder setSweepSpeed(float sweepSpeed) {
			this.sweepSpeed = sweepSpeed;
			return this;
		}

		public Builder setRotationSpeed(float rotationSpeed) {
			this.rotationSpeed = rotationSpeed;
			return this;
		}

		public Builder setStrokeWidth(float strokeWidth) {
			this.strokeWidth = strokeWidth;
			return this;
		}

		public Builder setMinSweepAngle(int minSweepAngle) {
			this.minSweepAngle = minSweepAngle;
			return this;
		}

		public Builder setMaxSweepAngle(int maxSweepAngle) {
			this.maxSweepAngle = maxSweepAngle;
			return this;
		}

		public Builder setColors(int[] colors) {
			this.colors = colors;
			return this;
		}

		public Builder setColor(int color) {
			this.colors = new int[] { color };
			return this;
		}

		public CircularProgressDrawable build() {
			return new CircularProgressDrawable(colors, sweepSpeed, rotationSpeed, strokeWidth, minSweepAngle,
					maxSweepAngle);
		}
	}
}
