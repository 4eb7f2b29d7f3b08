/*
 * Mutable bean of three strings: a resource name, its version and its address. All are null until
 * set, and nothing here checks their format.
 */
package com.welretor.com.tools.xml.models;

/**
 * One resource file of an app in the shared MAMResouce.xml.
 */
public class ResourceModel
{
	private String resName;
	private String resVersion;
	private String resUrl;

	public String getResName()
	{
		return resName;
	}

	public void setResName(String resName)
	{
		this.resName = resName;
	}

	public String getResVersion()
	{
		return resVersion;
	}

	public void setResVersion(String resVersion)
	{
		this.resVersion = resVersion;
	}

	public String getResUrl()
	{
		return resUrl;
	}

	public void setResUrl(String resUrl)
	{
		this.resUrl = resUrl;
	}
}
