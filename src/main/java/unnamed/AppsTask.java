/*
 * Background task that loads an app list through the shared AppFacade; the first parameter is a
 * category id, or -1 for all apps, and results may come from the facade's cache.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.cydavia.sdk.appcatalog.model.AppDescriptor;

import java.util.List;
import java.util.Map;

/**
 * 应用程序列表
 * 
 */
public class AppsTask extends
		AsyncApiTask<Integer, List<AppDescriptor>> {

	public AppsTask(Context ctx, Activity activity,
			ResultCallback<List<AppDescriptor>> callback,
			Map<String, Object> taskUserParams) {
		super(ctx, activity, callback, taskUserParams);
	}


	@Override
	protected List<AppDescriptor> runInBackground(Integer... arr) {
		AppFacade facade = AppFacade.getInstance();
		int categoryId = arr[0];
		// Any value other than -1, even 0 or a negative number, is used as a category id.
		if (categoryId != -1) {
			return facade.getAppsForCategory(categoryId);
		} else {
			return facade.getAllApps();
		}
	}
	
}
