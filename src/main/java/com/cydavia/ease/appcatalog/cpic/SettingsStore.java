/*
 * Wraps two private SharedPreferences files, each opened by one constructor. The one-argument form
 * opens the "video_version" file for boolean flags; the two-argument form opens a file named after
 * the user for gesture settings. Each form sets only its own pair of fields, so callers must pick
 * the constructor matching the methods they will call.
 */
package com.cydavia.ease.appcatalog.cpic;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingsStore {
	private SharedPreferences.Editor videoVersionEditor;
	private SharedPreferences videoVersionPrefs;
	private SharedPreferences.Editor gestureEditor;
	private SharedPreferences gesturePrefs;

	public SettingsStore(Context context) {
		videoVersionPrefs = context.getSharedPreferences("video_version",
				Context.MODE_PRIVATE);
		videoVersionEditor = videoVersionPrefs.edit();
	}

	public SettingsStore(Context context, String user_name) {
		gesturePrefs = context.getSharedPreferences(user_name,
				Context.MODE_PRIVATE);
		gestureEditor = gesturePrefs.edit();
	}

	/**
	 * All four gesture fields go through one editor and one synchronous commit. Any exception is
	 * swallowed, so a failed save gives the caller no signal.
	 */
	public void saveGesture(UserInfo userInfo) {
		try {
			gestureEditor.putString(UserInfo.SETTING_GESTURE_PASSWORD,
					userInfo.getGesturePassword());
			gestureEditor.putString(UserInfo.SETTING_GESTURE_LOCUS,
					userInfo.getGestureLocus());
			gestureEditor.putString(UserInfo.SETTING_NAME,
					userInfo.getUserName());
			gestureEditor.putString(UserInfo.SETTING_GESTURE,
					userInfo.getGesture());
			gestureEditor.commit();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Missing keys fall back to defaults rather than null: the locus and password default to "1",
	 * and the gesture and name to empty.
	 */
	public UserInfo loadGesture() {
		UserInfo userInfo = new UserInfo();
		try {
			userInfo.setGestureLocus(gesturePrefs.getString(
					UserInfo.SETTING_GESTURE_LOCUS, "1"));
			userInfo.setGesturePassword(gesturePrefs.getString(
					UserInfo.SETTING_GESTURE_PASSWORD, "1"));
			userInfo.setGesture(gesturePrefs.getString(
					UserInfo.SETTING_GESTURE, ""));
			userInfo.setUserName(gesturePrefs.getString(
					UserInfo.SETTING_NAME, ""));
		} catch (Exception e) {
		}

		return userInfo;

	}

	public void saveBoolean(String key, Boolean value) {
		videoVersionEditor.putBoolean(key, value);
		// commit writes synchronously, and its boolean result is ignored.
		videoVersionEditor.commit();
	}

	
	public Boolean getBoolean(String key, Boolean defaultValue) {
		return videoVersionPrefs.getBoolean(key, defaultValue);
	}

}
