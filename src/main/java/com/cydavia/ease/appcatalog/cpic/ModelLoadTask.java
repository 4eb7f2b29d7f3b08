/*
 * Asynchronous task that fetches an app's detail info in the background through AppFacade, using
 * its stored context and the first two parameters. The base task delivers the result to the
 * ResultCallback. Callers must pass at least two strings.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import unnamed.AppFacade;
import unnamed.AsyncApiTask;
import unnamed.ResultCallback;

import com.cydavia.sdk.appcatalog.model.AppDetailInfo;

public class ModelLoadTask extends
		AsyncApiTask<String, AppDetailInfo> {
	Context context;
	
	public ModelLoadTask(Context context, Activity activity, ResultCallback<AppDetailInfo> resultCallback, Map<String, Object> statusView) {
		super(context, activity, resultCallback, statusView);
		this.context = context;
	}


	@Override
	protected AppDetailInfo runInBackground(String... params) {
		return AppFacade.getInstance().getAppDetailInfo(context,
                params[0], params[1]);
	}

}
