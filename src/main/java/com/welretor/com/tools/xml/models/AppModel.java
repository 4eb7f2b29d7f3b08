/*
 * Bean for one app record and its resource list. Identity rests on appPackageName alone, so equals
 * and hashCode agree and a set or map holds one model per package.
 */
package com.welretor.com.tools.xml.models;

import java.util.List;

/**
 * One app in the shared MAMResouce.xml; two models are equal when their package names are.
 */
public class AppModel
{
	private String appName;
	private String appPackageName;
	private String versionName;
	private String installStatus;
	private String downloadUrl;
	/**
	 * Null when never set; the getter returns the stored list itself.
	 */
	private List<ResourceModel> resourceList;

	public String getAppName()
	{
		return appName;
	}

	public void setAppName(String appName)
	{
		this.appName = appName;
	}

	public String getAppPackageName()
	{
		return appPackageName;
	}

	public void setAppPackageName(String appPackageName)
	{
		this.appPackageName = appPackageName;
	}

	public String getVersionName()
	{
		return versionName;
	}

	public void setVersionName(String versionName)
	{
		this.versionName = versionName;
	}

	public String getInstallStatus()
	{
		return installStatus;
	}

	public void setInstallStatus(String installStatus)
	{
		this.installStatus = installStatus;
	}

	public String getDownloadUrl()
	{
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl)
	{
		this.downloadUrl = downloadUrl;
	}

	public List<ResourceModel> getResourceList()
	{
		return resourceList;
	}

	public void setResourceList(List<ResourceModel> resourceList)
	{
		this.resourceList = resourceList;
	}

	@Override
	public boolean equals(Object o)
	{
		// String.valueOf turns a null package name into the text "null", so two models with null
		// package names are equal; models whose appName differs but whose package matches also
		// compare equal.
		return o instanceof AppModel && String.valueOf(appPackageName).equals(String.valueOf(((AppModel) o).appPackageName));
	}

	@Override
	public int hashCode()
	{
		// Matches equals; changing appPackageName on a model already held in a HashSet, or used as
		// a HashMap key, leaves it under the old hash.
		return String.valueOf(appPackageName).hashCode();
	}
}
