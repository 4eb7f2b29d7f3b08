package belletec.frame.helper;

import android.util.DisplayMetrics;

import belletec.frame.init.C;

/**
 * The device's display parameters: density (scale) and text scale (fontScale), read once from C.context.
 */
public class MobileParams {
	private static MobileParams instance;

	public float scale;
	public float fontScale;

	public static synchronized MobileParams instance() {
		if (instance == null) {
			DisplayMetrics dm = C.context.getResources().getDisplayMetrics();
			instance = new MobileParams();
			instance.scale = dm.density;
			instance.fontScale = dm.scaledDensity;
		}
		return instance;
	}
}
