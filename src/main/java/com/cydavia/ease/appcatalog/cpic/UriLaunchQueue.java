/*
 * Static queue of pending app launches. Each entry is a map with the keys addDownloaduri, name,
 * bundleId, psk and isURILaunchable, and InstallReceiver advances it one entry per processNextUri
 * call while running is true. An entry is launched through AppLaunchHelper and removed only when
 * its isURILaunchable is false. Emptying the list clears instance and running.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;

import com.cydavia.ease.appcatalog.utils.AppUtils;

import java.util.List;
import java.util.Map;

public class UriLaunchQueue {
    public static Boolean running = false;
    public static UriLaunchQueue instance;
    private List<Map<String, Object>> pendingUris;
    private Activity activity;

    public static UriLaunchQueue currentInstance() {
        return instance;
    }

    public void processNextUri(){

        if (pendingUris != null && pendingUris.size()>0){
            running = true;
            String addDownloaduri = (String)pendingUris.get(0).get("addDownloaduri");
            String pkg = (String)pendingUris.get(0).get("name");
            String appId = (String)pendingUris.get(0).get("bundleId");
            // The casts require psk to be stored as an Integer and isURILaunchable as a Boolean; a
            // missing key or any other type throws here.
            int psk = (Integer)pendingUris.get(0).get("psk");
            boolean isURILaunchable = (Boolean)pendingUris.get(0).get("isURILaunchable");
            if (!isURILaunchable) {
                AppLaunchHelper.launchApp(activity, activity, addDownloaduri, pkg, appId, psk, isURILaunchable, false, AppUtils.configMap, pkg);
                pendingUris.remove(0);
            }
            if (pendingUris.size() < 1) {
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
