/*
 * Changes a user's password through AppFacade on AsyncApiTask's worker thread, reading the user,
 * old password and new password by position. The StatusCode, or a thrown error, reaches the
 * callback through the base class's onPostExecute.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cydavia.sdk.appcatalog.model.StatusCode;

import java.util.Map;

/**
 * 修改密码
 * 
 * 
 */
public class ChangePasswordTask extends AsyncApiTask<String, StatusCode> {
	public ChangePasswordTask(Context ctx, Activity activity,
			ResultCallback callback, Map taskUserParams) {
		// The raw ResultCallback and Map are passed unchecked to the generic base constructor.
		super(ctx, activity, callback, taskUserParams);
	}

	@Override
	protected StatusCode runInBackground(String... params) {
		// Needs at least three params; fewer throws ArrayIndexOutOfBoundsException.
		String user = params[0];
		String oldPassword = params[1];
		String newPassword = params[2];

		// changePassword returns null on any failure.
		return AppFacade.getInstance().changePassword(user, oldPassword,
				newPassword);
	}
}
