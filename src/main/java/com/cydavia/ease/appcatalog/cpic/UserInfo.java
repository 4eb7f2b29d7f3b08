/*
 * Plain holder for a user's name, password and gesture data, plus the preference key names
 * SettingsStore uses to persist the gesture fields. Only userPassword lacks a setter, and toString
 * prints every field, including both password values.
 */
package com.cydavia.ease.appcatalog.cpic;

public class UserInfo {

	/**
	 * These are the stored preference keys; renaming one means values saved under the old key are
	 * no longer read.
	 */
	public static final String SETTING_GESTURE_PASSWORD = "gesturePassword";
	public static final String SETTING_GESTURE_LOCUS = "gestureLocus";
	public static final String SETTING_GESTURE = "gesture";
	public static final String SETTING_NAME = "name";

	/**
	 * These fields are public, so code can read and write them directly as well as through the
	 * accessors; only gesture is reachable solely through its accessors.
	 */
	public String gestureLocus;
	public String userName;
	public String userPassword;
	private String gesture;
	public String gesturePassword;
	
	/**
	 * 获取user名称
	 * 
	 * @return String
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * 设置user名称
	 * 
	 * @param username
	 */
	public void setUserName(String username) {
		this.userName = username;
	}

	/**
	 * 获取user登录密码
	 * 
	 * @return String
	 */
	public String getUserPassword() {
		return userPassword;
	}
	

	/**
	 * 获取user手势密码
	 * @return
	 */
	public String getGesture() {
		return gesture;
	}

	/**
	 * 设置user手势密码
	 * @param password
	 */
	public void setGesture(String password) {
		this.gesture = password;
	}

	/**
	 * 获取user混淆的手势密码
	 * @return
	 */
	public String getGesturePassword() {
		return gesturePassword;
	}

	/**
	 * 设置user混肴的手势密码
	 * @param password
	 */
	public void setGesturePassword(String password) {
		this.gesturePassword = password;
	}
	
	/**
	 * 手势解锁关键点序号字符串
	 * @return
	 */
	public String getGestureLocus() {
		return gestureLocus;
	}

	/**
	 * 设置手势解锁关键点序号字符串
	 * @param locus
	 */
	public void setGestureLocus(String locus) {
		this.gestureLocus = locus;
	}

	@Override
	public String toString() {
		return "User [mUserName=" + userName + ", mUserPassword=" + userPassword + "," +
				" mUserGesture="+gesture+", mGesturePassword="+gesturePassword+
				", mGestureLocus="+gestureLocus+"]";
	}
}
