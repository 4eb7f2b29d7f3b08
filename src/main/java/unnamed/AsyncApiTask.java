/*
 * Runs a blocking call on AsyncTask's worker thread and routes its outcome to the UI thread.
 * doInBackground wraps runInBackground and parks any Throwable in error. onPostExecute then calls
 * either onError or onSuccess. All view toggling in the three UI-thread hooks goes through
 * setVisible, which looks up view ids in the shared taskUserParams map.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;

import java.util.Collection;
import java.util.Map;

/**
 * Background API call whose result or error goes to a ResultCallback on the UI thread. Subclasses
 * override runInBackground. While it runs the activity's progress view (id under "progress_id")
 * shows; an empty list result shows the empty-message view (id under "empty_message_id").
 */
public class AsyncApiTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	protected Context context;
	protected Activity activity;
	private ResultCallback<Result> callback;
	private Map<String, Object> taskUserParams;
	/**
	 * Set only when runInBackground throws. The result is then null, and onError is called instead
	 * of onSuccess.
	 */
	private Throwable error;

	public AsyncApiTask(Context context, Activity activity, ResultCallback<Result> callback,
			Map<String, Object> taskUserParams) {
		this.context = context;
		this.activity = activity;
		this.callback = callback;
		this.taskUserParams = taskUserParams;
	}

	protected Result runInBackground(Params... params) {
		return null;
	}

	@Override
	protected Result doInBackground(Params... params) {
		try {
			return runInBackground(params);
		} catch (Throwable t) {
			error = t;
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		setVisible("progress_id", View.VISIBLE);
		setVisible("empty_message_id", View.GONE);
	}

	@Override
	protected void onPostExecute(Result result) {
		setVisible("progress_id", View.GONE);
		// An empty Collection shows the empty message even when callback is null. A result that is
		// not a collection, including null, never shows it.
		if (result instanceof Collection && ((Collection<?>) result).isEmpty()) {
			setVisible("empty_message_id", View.VISIBLE);
		}
		if (callback == null) {
			return;
		}
		if (error != null) {
			callback.onError(error);
		} else {
			callback.onSuccess(result);
		}
	}

	@Override
	protected void onCancelled() {
		setVisible("progress_id", View.GONE);
	}

	private void setVisible(String key, int visibility) {
		// Does nothing unless the map holds an Integer under key. For example, a view id stored as
		// a String or a Long has no effect.
		if (activity == null || taskUserParams == null || !(taskUserParams.get(key) instanceof Integer)) {
			return;
		}
		View view = activity.findViewById((Integer) taskUserParams.get(key));
		if (view != null) {
			view.setVisibility(visibility);
		}
	}
}
