/*
 * Extends GridView to swallow ACTION_MOVE touch events by returning true without dispatching them,
 * so dragging never scrolls the grid while taps and other events are handled normally.
 */
package com.cydavia.ease.appcatalog.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class AppGridview extends GridView {

  public AppGridview(Context context) {
    super(context);
  }

  public AppGridview(Context context, AttributeSet paramAttributeSet) {
    super(context, paramAttributeSet);
  }

  public AppGridview(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent event) {
    return event.getAction() == MotionEvent.ACTION_MOVE || super.dispatchTouchEvent(event);
  }
}
