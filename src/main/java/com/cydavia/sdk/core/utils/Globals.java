package com.cydavia.sdk.core.utils;

/**
 * Shared mutable statics with no synchronization. They read null, false or 0.0 until assigned.
 */
public class Globals
{
	public static String keyOne;
	public static String keyTwo;
	public static String keyThree;
	public static String keyFour;
	public static boolean enabledFlag;
	public static double scaleFactor;
}
