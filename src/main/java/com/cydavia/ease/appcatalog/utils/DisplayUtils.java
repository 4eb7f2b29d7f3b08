/*
 * Computes a signed offset from the screen width and a view's bottom edge, adding a fixed amount
 * on device models whose name starts with "MX". The view's on-screen position is only logged.
 */
package com.cydavia.ease.appcatalog.utils;

import android.app.Activity;
import android.os.Build;
import android.view.Display;
import android.view.View;

public class DisplayUtils {

	public static int computeViewOffset(Activity activity, View view) {
		Display display = activity.getWindowManager().getDefaultDisplay();
		@SuppressWarnings("deprecation")
		int screen_W = display.getWidth();
		@SuppressWarnings("deprecation")
		int screen_H = display.getHeight();
		int[] xyOnscreen = new int[2];

		view.getLocationOnScreen(xyOnscreen);

		int x = xyOnscreen[0];
		int y = xyOnscreen[1];
		int buttomY = y + view.getBottom();
		CpicLog.logDebugWithTag("hfhf", "x:" + x + "y:" + y + "buttom: "
				+ buttomY);

		int W = screen_W / 3;
		int H = view.getBottom() / 3;
		// Integer arithmetic truncates. A 1080-wide screen and a view bottom of 900 give W 360, H
		// 300 and distance (300-360)*3/2 = -90.
		int distance = (H-W)*3/2;
		// MX models need an extra offset
		if (Build.MODEL.substring(0, 2).equals("MX")) {
			distance += 40;
		}
		CpicLog.logDebugWithTag("hfhf", "W: "+W+"   H: "+ H);
		CpicLog.logDebugWithTag("hfhf", "model: "+Build.MODEL.substring(0, 2));
		return distance;

	}

}
