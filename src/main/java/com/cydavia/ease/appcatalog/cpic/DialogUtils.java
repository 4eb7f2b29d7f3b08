/*
 * Static helpers that build, show and return a ProgressDialog, so dismissing it is up to the
 * caller; a null title leaves the dialog untitled. The cancellable variant can add a cancel button
 * that cancels the dialog, calls AppUtils.exitApp and finishes the given activity, rather than
 * only closing the dialog.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.cydavia.ease.appcatalog.utils.AppUtils;

public final class DialogUtils {

    public static ProgressDialog showProgressDialog(
        Context context,
        String title,
        String message,
        boolean indeterminate) {

        ProgressDialog dlg = new ProgressDialog(context);

        if (title != null) {
            dlg.setTitle(title);
        }
        dlg.setMessage(message);
        dlg.setIndeterminate(indeterminate);
        dlg.show();
        return dlg;
    }


    public static ProgressDialog showCancellableProgressDialog(
        final Activity activity,
        String title,
        String message,
        boolean indeterminate, final boolean isShowCancelBtn) {

        ProgressDialog dlg = new ProgressDialog(activity);

        if (title != null) {
            dlg.setTitle(title);
        }
        dlg.setMessage(message);
        if (isShowCancelBtn) {
            // Without isShowCancelBtn no button is added at all, and the dialog keeps the default
            // ProgressDialog behaviour.
            dlg.setButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                    AppUtils.exitApp(activity);
                    activity.finish();
                }
            });
        }
        dlg.setIndeterminate(indeterminate);
        dlg.show();

        return dlg;
    }

}
