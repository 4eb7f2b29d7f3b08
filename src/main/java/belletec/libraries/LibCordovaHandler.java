package belletec.libraries;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Cordova引擎中的拉引操作
 *
 */
public class LibCordovaHandler {

	private static LibCordovaInterface inter = null;
	private static boolean isError = false;

	public static void setLibCordovaInterface(LibCordovaInterface value) {
		inter = value;
	}

	public static View createTitleView(ViewGroup mainLayout) {
		if (inter != null) {
			return inter.createTitleView(mainLayout);
		} else {
			return null;
		}
	}

	public static boolean isSplash() {
		if (inter != null) {
			return inter.isSplash();
		} else {
			return false;
		}
	}

	public static void setSplash(ImageView value) {
		if (inter != null) {
			inter.setSplash(value);
		}
	}

	public static View createProgressView(ViewGroup mainLayout) {
		if (inter != null) {
			return inter.createProgressView(mainLayout);
		} else {
			return null;
		}
	}

	public static View createReloadView(ViewGroup mainLayout) {
		if (inter != null) {
			return inter.createReloadView(mainLayout);
		} else {
			return null;
		}
	}

	public static void setWebSettings(WebSettings settings) {
		if (inter != null) {
			inter.setWebSettings(settings);
		}
	}

	public static void onPageCreate() {
		if (inter != null) {
			inter.onPageCreate();
		}
	}

	public static void onPageStarted(WebView view, String url) {
		isError = false;

		if (inter != null) {
			inter.onPageStarted(view, url);
		}
	}

	public static void onPageProgress(WebView view, int progress) {
		if (inter != null) {
			inter.onPageProgress(view, progress);
		}
	}

	/**
	 * 页面加载完成；出错或超时后不再通知
	 */
	public static void onPageFinished(WebView view, String url) {
		if (inter != null && !isError) {
			inter.onPageFinished(view, url);
		}
	}

	public static void onPageTimeout(WebView view, String description) {
		isError = true;

		if (inter != null) {
			inter.onPageTimeout(view, description);
		}
	}

	public static void onPageError(WebView view, int errorCode, String description, String failingUrl) {
		isError = true;

		if (inter != null) {
			inter.onPageError(view, errorCode, description, failingUrl);
		}
	}

	public static boolean isBackHistory() {
		if (inter != null) {
			return inter.isBackHistory();
		} else {
			return true;
		}
	}

	/**
	 * 超时时间，默认为30秒
	 */
	public static long getTimeoutDelay() {
		return 30 * 1000L;
	}

	static Timer timeroutTimer;
	private static TimerTask timeroutTask;

	/**
	 * 开始计时器
	 */
	public static void startTimeoutTimer(final Activity activity, final Runnable runnable) {
		timeroutTimer = new Timer();

		if (timeroutTask != null) {
			timeroutTask.cancel();
		}

		timeroutTask = new TimerTask() {
			@Override
			public void run() {
				activity.runOnUiThread(runnable);
			}
		};

		timeroutTimer.schedule(timeroutTask, getTimeoutDelay());
	}

	/**
	 * 取消计时器
	 */
	public static void cancelTimeoutTimer() {
		if (timeroutTimer != null) {
			timeroutTimer.cancel();
		}

		timeroutTimer = null;
	}

}
