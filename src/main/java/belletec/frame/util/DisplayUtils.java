package belletec.frame.util;

import belletec.frame.helper.MobileParams;

/**
 * 涉及手机屏幕密度时，像素与dp的转换计算
 */
public class DisplayUtils {
	
	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2dip(float pxValue) {
		// Reads the density scale from MobileParams at each call.
		return DisplayUtils.px2dip(pxValue, MobileParams.instance().scale);
	}

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dipValue
	 * @return
	 */
	public static int dip2px(float dipValue) {
		return DisplayUtils.dip2px(dipValue, MobileParams.instance().scale);
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变
	 * 
	 * @param pxValue
	 * @return
	 */
	public static int px2sp(float pxValue) {
		return DisplayUtils.px2sp(pxValue, MobileParams.instance().fontScale);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 * @return
	 */
	public static int sp2px(float spValue) {
		return DisplayUtils.sp2px(spValue, MobileParams.instance().fontScale);
	}

	/**
	 * 将px值转换为dip或dp值，保证尺寸大小不变
	 * 
	 * @param pxValue
	 * @param scale
	 * @return
	 */
	public static int px2dip(float pxValue, float scale) {
		// Adding 0.5 before the int cast rounds non-negative values to the nearest integer. For
		// example, 3 px at scale 2.0 gives 1.5 + 0.5 = 2.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 将dip或dp值转换为px值，保证尺寸大小不变
	 * 
	 * @param dipValue 
	 * @param scale
	 * @return
	 */
	public static int dip2px(float dipValue, float scale) {
		// 10 dp at scale 1.5 gives 15.5, which is cast to 15. 1 dp at 1.5 gives 2.0, which is 2.
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * 将px值转换为sp值，保证文字大小不变
	 * 
	 * @param pxValue
	 * @param fontScale
	 * @return
	 */
	public static int px2sp(float pxValue, float fontScale) {
		// Rounds the same way as px2dip, but uses fontScale instead of the density scale.
		return (int) (pxValue / fontScale + 0.5f);
	}

	/**
	 * 将sp值转换为px值，保证文字大小不变
	 * 
	 * @param spValue
	 * @param fontScale
	 * @return
	 */
	public static int sp2px(float spValue, float fontScale) {
		return (int) (spValue * fontScale + 0.5f);
	}
}
