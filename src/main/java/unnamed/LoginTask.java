/*
 * doInBackground calls AppFacade's doLogin with the eight parameters and the current date's time,
 * and reduces every outcome to a String. Success gives null. A false return from doLogin gives a
 * fixed failure text. A known EASError code gives its mapped text, and anything else gives the
 * exception's message. onPostExecute passes that String, with the saved user and password, to the
 * listener.
 */
package unnamed;

import android.content.Context;
import android.os.AsyncTask;

import com.cydavia.sdk.core.EASError;

import java.util.HashMap;
import java.util.Map;

/**
 * Logs in on a worker thread. Parameters: user, password, password type, remember-me ("true" or
 * "false"), device id, package name, version name, client signature. The listener gets
 * onResult(user, password, null) on success, else the error text, on the UI thread.
 */
public class LoginTask extends AsyncTask<String, Void, String> {

	/**
	 * Static and mutable through getErrorCodes, so entries added there change the text for every
	 * later login.
	 */
	private static final Map<Integer, String> errorCodes = new HashMap<Integer, String>();

	static {
		// -2: the password has expired and must be changed.
		errorCodes.put(-2, "ERR:密码已过期，请修改密码");
	}

	private Context context;
	private LoginResultListener listener;
	private String userName;
	private String passWord;

	public LoginTask(Context context, LoginResultListener listener) {
		this.context = context;
		this.listener = listener;
	}

	/** Server error codes that have their own text, keyed by code. */
	public static Map<Integer, String> getErrorCodes() {
		return errorCodes;
	}

	@Override
	protected String doInBackground(String... p) {
		// Saved for onPostExecute. Fewer than two parameters throws here, outside the try. A
		// shortfall beyond that throws inside the try and comes back as its message.
		userName = p[0];
		passWord = p[1];
		try {
			boolean ok = AppFacade.getInstance().doLogin(context, p[0], p[1], p[2],
					Boolean.parseBoolean(p[3]),
					LocalDataStore.getCurrentDate().getTime(), p[4], p[5], p[6], p[7]);
			return ok ? null : "ERR:登录失败";
		} catch (EASError e) {
			String text = errorCodes.get(e.getCode());
			return text != null ? text : message(e);
		} catch (Throwable t) {
			return message(t);
		}
	}

	private static String message(Throwable t) {
		// Falls back to toString when the message is null, so a failure never reaches the listener
		// as null.
		return t.getMessage() != null ? t.getMessage() : t.toString();
	}

	@Override
	protected void onPostExecute(String error) {
		listener.onResult(userName, passWord, error);
	}
}
