// Stands in for Apache Cordova's CordovaInterface (the maker's customised 3.x engine): what a plugin
// asks of its host activity.
package org.apache.cordova;

import android.app.Activity;
import android.content.Intent;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {

	Activity getActivity();

	ExecutorService getThreadPool();

	void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

	void setActivityResultCallback(CordovaPlugin plugin);
}
