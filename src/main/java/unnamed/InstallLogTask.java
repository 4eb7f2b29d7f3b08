/*
 * Background task that records an app install: it takes six string parameters and passes them to
 * AppFacade.installAppLog, whose result, or null on failure, is returned.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cydavia.sdk.appcatalog.model.AppNoteInfo;

import java.util.Map;

//应用安装
public class InstallLogTask extends AsyncApiTask<String, AppNoteInfo> {

    private String deviceSn;
    private String packageName;
    private String sessionToken;
    private String userId;
    private String versionName;
    private String currentTime;


    public InstallLogTask(Context ctx,
		    Activity activity,
		    ResultCallback<AppNoteInfo> callback,
		    Map<String, Object> taskUserParams) {
        super(ctx, activity, callback, taskUserParams);
    }

    @Override
    protected AppNoteInfo runInBackground(String... params) {
	// The order is the same as for logAppClick, and fewer than six parameters throws
	// ArrayIndexOutOfBoundsException.
	deviceSn = params[0];
	packageName = params[1];
	sessionToken = params[2];
	userId = params[3];
	versionName = params[4];
	currentTime = params[5];

	return AppFacade.getInstance().installAppLog(deviceSn, packageName, sessionToken, userId, versionName, currentTime);
    }

}
