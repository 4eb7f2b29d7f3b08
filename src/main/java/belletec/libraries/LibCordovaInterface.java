package belletec.libraries;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

/**
 * Implemented by a Cordova page's activity: through LibCordovaHandler the Cordova engine asks it for
 * its views and reports the page's loading to it.
 */
public interface LibCordovaInterface {

	View createTitleView(ViewGroup parent);

	boolean isSplash();

	void setSplash(ImageView view);

	View createProgressView(ViewGroup parent);

	View createReloadView(ViewGroup parent);

	void setWebSettings(WebSettings settings);

	void onPageCreate();

	void onPageStarted(WebView view, String url);

	void onPageProgress(WebView view, int newProgress);

	void onPageFinished(WebView view, String url);

	void onPageTimeout(WebView view, String url);

	void onPageError(WebView view, int errorCode, String description, String failingUrl);

	boolean isBackHistory();
}
