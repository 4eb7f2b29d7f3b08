/*
 * Decides what tapping a catalogue app does and runs the confirm-then-download path.
 * launchOrInstall opens a launchable URI or the installed package; otherwise promptInstall builds
 * a message and confirm shows it, and its positive button leads to download. download first checks
 * the unknown-sources setting, then starts an ApkDownloadTask with the file URI, file name,
 * package and psk. All dialog texts are resource ids looked up in configMap, so it must hold
 * title_id, yes_id, no_id, the confirm messages and download_rsrc as Integer values.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.cydavia.ease.appcatalog.shared.utils.ApkInstallHelper;
import com.cydavia.ease.appcatalog.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Opens, installs or updates a catalogue app: asks the user with the configMap texts, then
 * downloads the package with ApkDownloadTask, which hands it to the system installer.
 */
public class AppLaunchHelper extends ApkInstallHelper {

	// launchUpdate: skip opening the installed version (an update is wanted)
	public static void launchOrInstall(Context context, Activity activity, String uri, String appName,
			String bundleId, int psk, boolean isURILaunchable, boolean launchUpdate,
			HashMap<String, Object> configMap, String label) {
		// A launchable URI wins over everything else, even when the package is not installed.
		if (isURILaunchable) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
		} else if (!launchUpdate && AppUtils.isPackageInstalled(context, bundleId)) {
			context.startActivity(context.getPackageManager().getLaunchIntentForPackage(bundleId));
		} else {
			promptInstall(context, activity, uri, appName, bundleId, psk, isURILaunchable, launchUpdate,
					configMap, label);
		}
	}

	public static void launchApp(Context context, Activity activity, String uri, String appName,
			String bundleId, int psk, boolean isURILaunchable, boolean launchUpdate,
			HashMap<String, Object> configMap, String label) {
		// Behaves exactly like launchOrInstall.
		launchOrInstall(context, activity, uri, appName, bundleId, psk, isURILaunchable, launchUpdate,
				configMap, label);
	}

	public static void promptInstall(Context context, Activity activity, String uri, String appName,
			String bundleId, int psk, boolean isURILaunchable, boolean launchUpdate,
			HashMap<String, Object> configMap, String label) {
		boolean installed = AppUtils.isPackageInstalled(context, bundleId);
		// Installed packages get the update wording and others the install wording, both formatted
		// with label.
		String message = context.getString((Integer) configMap.get(installed ? "confirm_app_update"
				: "confirm_msg_id"), label);
		confirm(context, activity, uri, bundleId, psk, configMap, message, installed);
	}

	public static void updateApp(Context context, Activity activity, String uri, String appName,
			String bundleId, int psk, HashMap<String, Object> configMap, String updateContext) {
		promptUpdate(context, activity, uri, appName, bundleId, psk, configMap, updateContext);
	}

	public static void promptUpdate(Context context, Activity activity, String uri, String appName,
			String bundleId, int psk, HashMap<String, Object> configMap, String updateContext) {
		String message = context.getString((Integer) configMap.get("confirm_app_update"), appName);
		// Update notes, when given, go on a new line under the update question.
		if (!isEmpty(updateContext)) {
			message += "\n" + updateContext;
		}
		confirm(context, activity, uri, bundleId, psk, configMap, message, true);
	}

	// the caller has already asked the user
	public static void startUpdate(Context context, Activity activity, String uri, String appName,
			String bundleId, int psk, boolean isURILaunchable, boolean launchUpdate,
			HashMap<String, Object> configMap, String label) {
		// Starts the download straight away, always as an update, with no confirmation dialog.
		download(context, activity, uri, bundleId, psk, configMap, true);
	}

	public static void startDownload(Context context, Activity activity, String uri, String appName,
			String bundleId, int psk, boolean isURILaunchable, boolean isUpdate,
			HashMap<String, Object> configMap, String label) {
		// Like startUpdate, except that isUpdate picks the update task or the plain download task.
		download(context, activity, uri, bundleId, psk, configMap, isUpdate);
	}

	private static void confirm(final Context context, final Activity activity, final String uri,
			final String bundleId, final int psk, final HashMap<String, Object> configMap,
			String message, final boolean update) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle((Integer) configMap.get("title_id"));
		// Without a URI there is nothing to fetch: only an error message with an OK button is
		// shown, and no download starts.
		if (isEmpty(uri)) {
			builder.setMessage((Integer) configMap.get("confirm_msg_id_er"))
					.setPositiveButton((Integer) configMap.get("yes_id"), null).show();
			return;
		}
		builder.setMessage(message)
				.setPositiveButton((Integer) configMap.get("yes_id"), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Runs only on the positive button; the negative button just closes the
						// dialog.
						download(context, activity, uri, bundleId, psk, configMap, update);
					}
				})
				.setNegativeButton((Integer) configMap.get("no_id"), null).show();
	}

	@SuppressWarnings("unchecked")
	private static void download(final Context context, Activity activity, String uri, String bundleId,
			int psk, HashMap<String, Object> configMap, boolean update) {
		// packages from outside the store need "unknown sources" switched on
		if (Settings.Secure.getInt(context.getContentResolver(),
				Settings.Secure.INSTALL_NON_MARKET_APPS, 1) == 0) {
			// When the setting reads 0, the user is offered security settings and this call ends,
			// so the download must be started again afterwards; a missing setting reads as 1 and
			// counts as allowed.
			new AlertDialog.Builder(activity).setTitle((Integer) configMap.get("title_id"))
					.setMessage((Integer) configMap.get("3rd_party_msg_id"))
					.setPositiveButton((Integer) configMap.get("yes_id"), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							context.startActivity(new Intent(Settings.ACTION_SECURITY_SETTINGS));
						}
					})
					.setNegativeButton((Integer) configMap.get("no_id"), null).show();
			return;
		}
		// download_rsrc holds the string ids used by the download task's dialog and messages.
		Map<String, Integer> stringIds = (Map<String, Integer>) configMap.get("download_rsrc");
		// Only the update form passes bundleId, which marks it as the app being updated.
		ApkDownloadTask task = update ? new ApkDownloadTask(context, activity, stringIds, bundleId)
				: new ApkDownloadTask(context, activity, stringIds);
		String fileName = Uri.parse(uri).getLastPathSegment();
		// A URI with no path segment yields no name, so the package name is used instead: bundleId
		// x.y gives x.y.apk.
		if (isEmpty(fileName)) {
			fileName = bundleId + ".apk";
		}
		// psk is sent as text because the task takes only string parameters.
		task.execute(uri, fileName, bundleId, String.valueOf(psk));
	}
}
