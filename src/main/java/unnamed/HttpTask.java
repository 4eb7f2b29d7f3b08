/*
 * Executes only the first request passed. Subclasses receive it in onPostExecute as an Object to
 * cast back.
 */
package unnamed;

import android.os.AsyncTask;

/**
 * Runs an HttpRequest in the background and hands the same request, answered, to onPostExecute.
 */
public abstract class HttpTask extends AsyncTask<HttpRequest, Void, Object> {

	@Override
	protected Object doInBackground(HttpRequest... requests) {
		requests[0].execute();
		return requests[0];
	}
}
