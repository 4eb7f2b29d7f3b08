/*
 * Mutable bean tying a user number to a list of AppModel entries; the list is stored and returned
 * as given, and is null until set.
 */
package com.welretor.com.tools.xml.models;

import java.util.List;

/**
 * A user's entry in the shared MAMResouce.xml: user number and the user's apps.
 */
public class UserModel
{
	private String userNo;
	private List<AppModel> appList;

	public String getUserNo()
	{
		return userNo;
	}

	public void setUserNo(String userNo)
	{
		this.userNo = userNo;
	}

	public List<AppModel> getAppList()
	{
		return appList;
	}

	public void setAppList(List<AppModel> appList)
	{
		this.appList = appList;
	}
}
