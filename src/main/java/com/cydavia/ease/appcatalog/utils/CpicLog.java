package com.cydavia.ease.appcatalog.utils;

import android.util.Log;

/**
 * Wraps android.util.Log, prefixing each message with "cpic-->" and using the tag "info" when none
 * is passed. Two static flags, both true at start, gate output process-wide: logErrorIfEnabled and
 * logDebugIfEnabled check errorEnabled, while every other method, the error ones included, checks
 * infoEnabled.
 */
public class CpicLog {

	private static boolean infoEnabled = true;
	
	private static boolean errorEnabled = true;
	
	/**
	 * Turning this off also silences logError and logErrorWithTag, which check this flag.
	 */
	public static void setInfoEnabled(boolean isInfoEnabled){
		infoEnabled = isInfoEnabled;
	}
	public static void setErrorEnabled(boolean isErrorEnabled){
		errorEnabled = isErrorEnabled;
	}
	
	public static void logInfo(String info){
		if(infoEnabled){
			Log.i("info", "cpic-->"+info);
		}
	}
	
	public static void logInfoWithTag(String tag,String info){
		if(infoEnabled){
			Log.i(tag, "cpic-->"+info);
		}
	}
	
	public static void logError(String error){
		if(infoEnabled){
			Log.e("info", "cpic-->"+error);
		}
	}
	
	
	public static void logErrorWithTag(String tag,String error){
		if(infoEnabled){
			Log.e(tag, "cpic-->"+error);
		}
	}
	
	public static void logErrorIfEnabled(String tag,String error){
		if(errorEnabled){
			Log.e(tag, "cpic-->"+error);
		}
	}
	
	
	public static void logDebug(String error){
		if(infoEnabled){
			Log.d("info", "cpic-->"+error);
		}
	}
	
	
	public static void logDebugWithTag(String tag,String error){
		if(infoEnabled){
			Log.d(tag, "cpic-->"+error);
		}
	}
	
	public static void logDebugIfEnabled(String tag,String error){
		if(errorEnabled){
			Log.d(tag, "cpic-->"+error);
		}
	}
	
	
	
	public static void logWarn(String warn){
		if(infoEnabled){
			Log.w("info", "cpic-->"+warn);
		}
	}
	
	public static void logVerbose(String info){
		
		if(infoEnabled){
			Log.v("info", "cpic-->"+info);
		}
		
	}
	
}
