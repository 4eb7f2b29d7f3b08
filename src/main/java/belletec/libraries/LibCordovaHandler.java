/*
 * Relays web-page events to one registered LibCordovaInterface: each call forwards when an
 * interface is set and otherwise returns a fallback (null views, false for splash, true for back
 * history). A shared isError flag gates finish notices: onPageStarted clears it, and onPageTimeout
 * and onPageError set it, so a page that failed or timed out does not also report finishing. A
 * single timer posts a timeout runnable to the Activity's UI thread after getTimeoutDelay.
 */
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

	/**
	 * Only one interface is held; a later setLibCordovaInterface replaces the earlier one, and
	 * passing null returns every call to its fallback.
	 */
	private static LibCordovaInterface pageInterface = null;
	/**
	 * Stays true from an error or timeout until the next onPageStarted.
	 */
	private static boolean isError = false;

	public static void setLibCordovaInterface(LibCordovaInterface value) {
		pageInterface = value;
	}

	public static View createTitleView(ViewGroup mainLayout) {
		if (pageInterface != null) {
			return pageInterface.createTitleView(mainLayout);
		} else {
			return null;
		}
	}

	public static boolean isSplash() {
		if (pageInterface != null) {
			return pageInterface.isSplash();
		} else {
			return false;
		}
	}

	public static void setSplash(ImageView value) {
		if (pageInterface != null) {
			pageInterface.setSplash(value);
		}
	}

	public static View createProgressView(ViewGroup mainLayout) {
		if (pageInterface != null) {
			return pageInterface.createProgressView(mainLayout);
		} else {
			return null;
		}
	}

	public static View createReloadView(ViewGroup mainLayout) {
		if (pageInterface != null) {
			return pageInterface.createReloadView(mainLayout);
		} else {
			return null;
		}
	}

	public static void setWebSettings(WebSettings settings) {
		if (pageInterface != null) {
			pageInterface.setWebSettings(settings);
		}
	}

	public static void onPageCreate() {
		if (pageInterface != null) {
			pageInterface.onPageCreate();
		}
	}

	public static void onPageStarted(WebView view, String url) {
		isError = false;

		if (pageInterface != null) {
			pageInterface.onPageStarted(view, url);
		}
	}

	public static void onPageProgress(WebView view, int progress) {
		if (pageInterface != null) {
			pageInterface.onPageProgress(view, progress);
		}
	}

	/**
	 * 页面加载完成；出错或超时后不再通知
	 */
	public static void onPageFinished(WebView view, String url) {
		if (pageInterface != null && !isError) {
			pageInterface.onPageFinished(view, url);
		}
	}

	public static void onPageTimeout(WebView view, String description) {
		isError = true;

		if (pageInterface != null) {
			pageInterface.onPageTimeout(view, description);
		}
	}

	public static void onPageError(WebView view, int errorCode, String description, String failingUrl) {
		isError = true;

		if (pageInterface != null) {
			pageInterface.onPageError(view, errorCode, description, failingUrl);
		}
	}

	public static boolean isBackHistory() {
		if (pageInterface != null) {
			return pageInterface.isBackHistory();
		} else {
			// With no interface registered, going back through page history is allowed.
			return true;
		}
	}

	/**
	 * 超时时间，默认为30秒
	 */
	public static long getTimeoutDelay() {
		return 30 * 1000L;
	}

	static Timer timeoutTimer;
	private static TimerTask timeoutTask;

	/**
	 * 开始计时器
	 */
	public static void startTimeoutTimer(final Activity activity, final Runnable runnable) {
		// The previous Timer reference is overwritten here, and only the earlier task is cancelled
		// below, so repeated starts leave just the newest task pending.
		timeoutTimer = new Timer();

		if (timeoutTask != null) {
			timeoutTask.cancel();
		}

		timeoutTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own background thread, so the runnable is posted
				// to the Activity's UI thread where view changes are allowed.
				activity.runOnUiThread(runnable);
			}
		};

		// Fires once after 30000 ms; no repeat period is given.
		timeoutTimer.schedule(timeoutTask, getTimeoutDelay());
	}

	/**
	 * 取消计时器
	 */
	public static void cancelTimeoutTimer() {
		// Cancelling the Timer discards its scheduled task, so the runnable will not run unless it
		// already fired.
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}

		// timeoutTask is left set; the next startTimeoutTimer cancels it, which has no effect on a
		// task that already finished or was cancelled.
		timeoutTimer = null;
	}

}
