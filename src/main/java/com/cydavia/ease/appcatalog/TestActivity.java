package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import belletec.plugins.m.cordova.xunfei.MXFTTS;

import com.cpic.appstore.R;

/**
 * Developer test screen (long-press the test entry in settings): opens the cxcxzx and cxcxsy child
 * apps through their services, and loops a speech test. Its listeners are TestActivity$1..$3.
 */
public class TestActivity extends Activity {

	static MXFTTS tts;

	Context context;
	Object lock = new Object();
	Handler handler = new UnbindHandler();
	com.turntochild.cxcxzx.IturnToChildAppService zxService;
	com.turntochild.cxcxsy.IturnToChildAppService syService;
	ServiceConnection zxConnection = new ZxConnection();
	ServiceConnection syConnection = new SyConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		context = this;
		findViewById(R.id.test_zx).setOnClickListener(new TestActivity$1(this));
		findViewById(R.id.test_sy).setOnClickListener(new TestActivity$2(this));
		findViewById(R.id.test_tts).setOnClickListener(new TestActivity$3(this));
	}

	// message 55 unbinds cxcxzx, 66 unbinds cxcxsy
	class UnbindHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 55 && zxService != null) {
				unbindService(zxConnection);
				zxService = null;
			} else if (msg.what == 66 && syService != null) {
				unbindService(syConnection);
				syService = null;
			}
		}
	}

	class ZxConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			zxService = com.turntochild.cxcxzx.IturnToChildAppService.Stub.asInterface(service);
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			zxService = null;
		}
	}

	class SyConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			syService = com.turntochild.cxcxsy.IturnToChildAppService.Stub.asInterface(service);
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			syService = null;
		}
	}
}
