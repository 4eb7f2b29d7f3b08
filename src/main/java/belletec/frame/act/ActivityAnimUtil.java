package belletec.frame.act;

import android.app.Activity;

import belletec.frame.R;

/**
 * Screen change animations: type 0 shows the new screen without animation, any other type fades it in.
 */
public class ActivityAnimUtil {

	public static void setAnimEnter(Activity act, int type) {
		if (type == 0) {
			act.overridePendingTransition(0, 0);
		} else {
			act.overridePendingTransition(R.anim.belletec_alpha, 0);
		}
	}
}
