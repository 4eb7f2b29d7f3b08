/*
 * Turns a failed asynchronous result into a return to the home screen with a readable message,
 * while subclasses still supply the rest of ResultCallback.
 */
package com.cydavia.ease.appcatalog;

import android.app.Activity;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cpic.appstore.R;

import unnamed.ResultCallback;

public abstract class ActivityErrorHandler<Result> implements ResultCallback<Result>
{

    private Activity hostActivity;

    public ActivityErrorHandler(Activity hostActivity)
    {
        this.hostActivity = hostActivity;
    }

    @Override
    public void onError(Throwable e)
    {
        // An activity embedded in a parent uses the parent, so the message and navigation come
        // from the outer screen; a top-level activity has no parent and is used itself.
        Activity activity = hostActivity.getParent();

        if (activity == null) {
            activity = hostActivity;
        }

        CpicLog.logWarn("errorMessage--errorMessage==========" + e.getCause());
        CpicLog.logWarn("errorMessage--errorMessage==========" + e.getLocalizedMessage());
        CpicLog.logWarn("errorMessage--errorMessage==========" + e.getLocalizedMessage());

        String errorMessage = "";
        // The cause's message is preferred over the wrapper's, and when it lacks text the fallback
        // below applies.
        if (e.getCause() != null) {
            errorMessage = e.getCause().getLocalizedMessage();
        }
        else {
            errorMessage = e.getLocalizedMessage();
        }

        // When neither message has text, the session-expired string is assumed.
        if (AppUtils.isEmpty(errorMessage)) {
            errorMessage = activity.getResources().getString(R.string.msg_session_expired);
        }

        AppUtils.returnToHome(activity, errorMessage);
    }

}
