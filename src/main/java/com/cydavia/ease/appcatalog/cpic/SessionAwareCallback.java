/*
 * Base ResultCallback that closes the screen on any error: it finishes the activity's parent, or
 * the activity itself when it has no parent. The message checked for session expiry comes from the
 * throwable's cause when there is one, falling back to the throwable's own message.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;
import android.content.Context;

import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cpic.appstore.R;

import unnamed.ResultCallback;

public abstract class SessionAwareCallback<Result> implements ResultCallback<Result> {

	private Activity activity;

	public SessionAwareCallback(Activity activity, Context context) {
		this.activity = activity;
	}

	@Override
	public void onError(Throwable throwable) {

		Activity parent = activity.getParent();
		if (parent == null) {
			parent = activity;
		}

		String msg = throwable.getCause() != null ? throwable.getCause().getLocalizedMessage() : throwable
				.getLocalizedMessage();

		if (AppUtils.isSessionExpired(msg)) {
			// do you want to do something here to do when session expired
			String sessionExpired = parent.getResources().getString(R.string.msg_session_expired);
		}
		parent.finish();
	}
}
