package com.cydavia.sdk.core.utils;

/**
 * Shared mutable statics with no synchronization. They read null, false or 0.0 until assigned.
 */
public class Globals
{
	public static String sxtbSubarea;
	public static String installedPackage;
	public static String installTime;
	public static String installedVersion;
	public static boolean installPending;
	public static double appsPerPage;
}
