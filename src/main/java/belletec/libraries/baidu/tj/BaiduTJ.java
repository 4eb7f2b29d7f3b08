package belletec.libraries.baidu.tj;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Baidu statistics: events and page resumes/pauses, handed to Baidu Mobstat's StatService.
 */
public class BaiduTJ {

	public static void onEvent(Context context, String eventId, String label) {
		StatService.onEvent(context, eventId, label);
	}

	public static void onResume(Context context) {
		StatService.onResume(context);
	}

	public static void onPause(Context context) {
		StatService.onPause(context);
	}
}
