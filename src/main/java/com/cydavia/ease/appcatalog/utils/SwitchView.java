/*
 * Draws a pill-shaped on/off switch whose state lives in switchOn. A tap goes through
 * performClick, which flips the state, redraws and calls the listener. setSwitchStatus only sets
 * the state and redraws, so syncing the view from stored data never echoes back into the listener.
 */
package com.cydavia.ease.appcatalog.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch: a click flips it and tells the listener; setSwitchStatus sets it silently.
 */
public class SwitchView extends View {

	public interface OnSwitchChangeListener {
		void onSwitchChanged(boolean status);
	}

	private boolean switchOn = false;
	private OnSwitchChangeListener listener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SwitchView(Context context) {
		this(context, null);
	}

	public SwitchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without clickable set, taps would never reach performClick.
		setClickable(true);
	}

	public void setSwitchStatus(boolean status) {
		switchOn = status;
		invalidate();
	}

	public void setOnSwitchChangeListener(OnSwitchChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean performClick() {
		// The flip comes before the listener call, so the listener receives the new state.
		switchOn = !switchOn;
		invalidate();
		if (listener != null) {
			listener.onSwitchChanged(switchOn);
		}
		return super.performClick();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		paint.setColor(switchOn ? Color.rgb(0x4c, 0xd9, 0x64) : Color.LTGRAY);
		// A corner radius of h/2 rounds the ends fully; the knob centre sits h/2 from the right
		// edge when on and from the left edge when off, with radius h/2-2, so for w=100, h=40 it
		// is at x=80 or x=20 with radius 18.
		canvas.drawRoundRect(0, 0, w, h, h / 2f, h / 2f, paint);
		paint.setColor(Color.WHITE);
		canvas.drawCircle(switchOn ? w - h / 2f : h / 2f, h / 2f, h / 2f - 2, paint);
	}
}
