package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cydavia.sdk.appcatalog.model.StatusCode;

import java.util.Map;

/**
 * 应用详细信息
 * 
 * 
 */
public class AppDetailTask extends AsyncApiTask<String, StatusCode> {
	public AppDetailTask(Context ctx, Activity activity,
			ResultCallback callback, Map taskUserParams) {
		super(ctx, activity, callback, taskUserParams);
	}

	@Override
	protected StatusCode runInBackground(String... params) {
		// Needs at least three params; fewer throws ArrayIndexOutOfBoundsException.
		String deviceSn = params[0];
		String packageName = params[1];
		String sessionToken = params[2];

		// getSoftDetail returns null on any failure.
		return AppFacade.getInstance().getSoftDetail(deviceSn, packageName,
				sessionToken);
	}
}
