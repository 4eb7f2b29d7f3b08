/*
 * Background task that reports an app click. It copies six string parameters into fields and
 * forwards them to AppFacade.logAppClick. That call's AppLabel, or null on any failure, becomes
 * the task result.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.appcatalog.model.AppLabel;

import java.util.Map;

public class ClickAppTask extends AsyncApiTask<String, AppLabel> {

    private String deviceSn;
    private String packageName;
    private String sessionToken;
    private String userId;
    private String versionName;
    private String currentTime;


    public ClickAppTask(Context ctx,
		    Activity activity,
		    ResultCallback<AppLabel> callback,
		    Map<String, Object> taskUserParams) {
        super(ctx, activity, callback, taskUserParams);
    }

    @Override
    protected AppLabel runInBackground(String... params) {
	// The parameter order is deviceSn, packageName, sessionToken, userId, versionName,
	// currentTime. Passing fewer than six throws ArrayIndexOutOfBoundsException.
	deviceSn = params[0];
	packageName = params[1];
	sessionToken = params[2];
	userId = params[3];
	versionName = params[4];
	currentTime = params[5];

	CpicLog.logVerbose("qxf--点击应用" + deviceSn);
	CpicLog.logVerbose("qxf--点击应用" + packageName);
	// Logs a fixed mask in place of the session token.
	CpicLog.logVerbose("qxf--点击应用" + "***");
	CpicLog.logVerbose("qxf--点击应用" + userId);
	CpicLog.logVerbose("qxf--点击应用" + versionName);
	CpicLog.logVerbose("qxf--点击应用" + currentTime);

	return AppFacade.getInstance().logAppClick(deviceSn, packageName, sessionToken, userId, versionName, currentTime);
    }

}
