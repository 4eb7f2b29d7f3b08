/*
 * Static queue holder: each processNextDownload call starts the first pending download through
 * AppLaunchHelper. While running is true, InstallReceiver calls it again after each package
 * broadcast. The instance is tied to the activity it was requested with and is dropped once its
 * list empties.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;

import com.cydavia.ease.appcatalog.utils.AppUtils;
import com.cydavia.sdk.appcatalog.model.DownloadItem;

import java.util.List;

public class DownloadQueue {
    public static Boolean running = false;
    public static DownloadQueue instance;
    private List<DownloadItem> pendingItems;

    private Activity ownerActivity;
    private Activity activity;

    /**
     * Requesting the queue with a different activity replaces the shared instance with a fresh
     * one, discarding whatever was pending on the old one.
     */
    public static DownloadQueue getInstance(Activity parentActivity){
        if (instance == null) {
            instance = new DownloadQueue(parentActivity);
            instance.ownerActivity = parentActivity;
        } else {
            if (instance.ownerActivity != parentActivity) {
                instance = new DownloadQueue(parentActivity);
                instance.ownerActivity = parentActivity;
            }
        }
        return instance;
    }
    public static DownloadQueue currentInstance() {
        return instance;
    }

    private DownloadQueue(){}
    private DownloadQueue(Activity activity) {
        this.activity = activity;
    }


    public void processNextDownload(){


        // Items are taken from the front, so downloads start in list order. After the last item
        // starts, instance becomes null and running false, so the next broadcast takes
        // InstallReceiver's normal path.
        if (pendingItems != null && pendingItems.size()>0){
            running = true;

            DownloadItem item = pendingItems.get(0);
            AppLaunchHelper.startDownload(activity, activity, item.getDownloadUri(),
        		item.getName(), item.getBundleId(), item.getPsk(), false, item.isUpdate(),
        		AppUtils.configMap, item.getName());

            pendingItems.remove(0);
            if (pendingItems.size() < 1) {
                instance = null;
                running = false;
            }

        } else {
            instance = null;
            running = false;
            return;
        }

    }
}
