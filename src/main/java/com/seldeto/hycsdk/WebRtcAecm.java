package com.seldeto.hycsdk;

import android.util.Log;

/**
 * Acoustic echo cancellation backed by native libraries.
 */
public class WebRtcAecm {
	private static WebRtcAecm instance;
	public static boolean isLoaded = false;
	static {
		try {
			System.loadLibrary("common_audio");
			System.loadLibrary("WebRtcAecm");
			// Set only if both libraries load. When false, every native method throws
			// UnsatisfiedLinkError, so check this flag first.
			isLoaded = true;
		} catch (Throwable e) {
			isLoaded = false;
			Log.d("WebRtcAecm", "unabel load lib speexdsp reason is " + e.getMessage());
		}
	}

	public static WebRtcAecm getinstance(){
		if(instance==null){
			synchronized (WebRtcAecm.class) {
				if(instance==null){
					instance=new WebRtcAecm();
				}
			}
		}
		return instance;
	}

	/**
	 * 初始化回音消除器。
	 * 
	 * @param sampleRate
	 *            采样率。
	 * @param framePerSecond
	 *            每秒包含多少帧。
	 * @return 结果，0为成功，小于0会各种错误。
	 */
	public native int InitAudioAEC(int sampleRate, int framePerSecond);

	/**
	 * 调用消除算法，对声音进行处理。
	 * 
	 * @param nearEndPcm
	 *            采集到的声音（近端）pcm数据。
	 * @param farEndPcm
	 *            播放的声音（远端）pcm数据。
	 * @param outPcm
	 *            返回的声音（近端）pcm数据。
	 * @return 结果，0为成功，小于0会各种错误。
	 */
	public native int AudioAECProc(byte[] nearEndPcm, byte[] farEndPcm, byte[] outPcm);

	/**
	 * 释放内存并重置成员变量数据（包括所有已经阅读的缓冲区）。
	 */
	public native int ExitSpeexDsp();
}
