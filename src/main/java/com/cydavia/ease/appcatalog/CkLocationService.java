/*
 * Samples the device location over a time window given in the start intent. Each start command
 * cancels the earlier schedule and client, builds a continuous high-accuracy client and posts two
 * runnables on the handler: one starts location at ck_start, the other stops the service at
 * ck_end. onDestroy removes any pending posts and the client.
 */
package com.cydavia.ease.appcatalog;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import belletec.libraries.log.LogFile;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * Keeps taking location fixes every ck_rel ms from ck_start to ck_end (epoch ms), started by the
 * MAmap plugin (keepingReceivePosition); each fix goes to the log. AppUtils.exitApp stops it.
 */
public class CkLocationService extends Service implements AMapLocationListener {

	private AMapLocationClient locationClient;
	/**
	 * Built on the thread that creates the service, which is the main thread, so both runnables
	 * run there.
	 */
	private Handler handler = new Handler();

	private Runnable startRunnable = new Runnable() {
		public void run() {
			locationClient.startLocation();
		}
	};

	private Runnable stopRunnable = new Runnable() {
		public void run() {
			stopSelf();
		}
	};

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		long start = intent.getLongExtra("ck_start", 0);
		long end = intent.getLongExtra("ck_end", 0);
		long interval = intent.getLongExtra("ck_rel", 0);
		long now = System.currentTimeMillis();
		// A new command replaces the earlier window completely, so its pending start and stop
		// posts are removed first.
		handler.removeCallbacksAndMessages(null);
		if (locationClient != null) {
			locationClient.onDestroy();
		}
		// A window that has already ended, or a non-positive interval, stops the service at once.
		// Missing extras read as 0, so an intent without ck_end stops here.
		if (end <= now || interval <= 0) {
			stopSelf();
			return START_NOT_STICKY;
		}
		locationClient = new AMapLocationClient(getApplicationContext());
		locationClient.setLocationListener(this);
		AMapLocationClientOption option = new AMapLocationClientOption();
		option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		option.setNeedAddress(true);
		option.setOnceLocation(false);
		option.setInterval(interval);
		locationClient.setLocationOption(option);
		// A start time already past gives a negative delay, which is clamped to 0 so location
		// begins at once; e.g. start = now - 5000 posts with delay 0.
		handler.postDelayed(startRunnable, Math.max(0, start - now));
		handler.postDelayed(stopRunnable, end - now);
		// The service is not recreated after its process is killed, so the window is then lost.
		return START_NOT_STICKY;
	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Logs the error code with every fix, so failed fixes are recorded as well.
		LogFile.log("CkLocationService", "定位", location.getErrorCode() + "," + location.getLatitude() + ","
				+ location.getLongitude() + "," + location.getAddress() + ",时间戳:" + System.currentTimeMillis());
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacksAndMessages(null);
		if (locationClient != null) {
			locationClient.onDestroy();
			locationClient = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
