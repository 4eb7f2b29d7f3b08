package belletec.frame.task;

import android.os.AsyncTask;

/**
 * A background task of the frame, run through UIHelper.execute and cancelled with its TaskManager.
 */
public abstract class GenericTask<T> extends AsyncTask<T, Void, Object> {
}
