/*
 * Lazily created singleton that exposes one native audio call. The static initializer loads the
 * AVRecord library and only logs a failure, so PushAudioData would then throw
 * UnsatisfiedLinkError.
 */
package com.zenbeno.sdk;

import android.util.Log;

import com.seldeto.hycsdk.SdkJni;

public class AVRecordJni {
	
	private static AVRecordJni instance;
	
	public static AVRecordJni getInstance(){
		if (instance == null){
			// Locks on SdkJni.class rather than on this class.
			synchronized (SdkJni.class){
				if (instance == null){
					instance = new AVRecordJni();
				}
			}
		}
		return instance;
	}

	private static void loadNativeLib(String libName) {
		try {
			System.loadLibrary(libName);
		} catch (Throwable e) {
			Log.d("SdkJni", "unabel load lib " + libName + " reason is "
					+ e.getMessage());
		}
	}

	static {
		loadNativeLib("AVRecord");
		Log.e("gufl", " -----  loadLibrary  ----- ");
	}	
	
	public native int PushAudioData(int len, byte[] data, int bitsPerSample);		//推送相应长度的音频数据进行录制

}
