package com.cydavia.ease.appcatalog;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class AppListProbe {
	@Test
	public void probe() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			IntentFilter f = w.getIntentFilter();
			StringBuilder b = new StringBuilder(w.getBroadcastReceiver().getClass().getName());
			for (int i = 0; i < f.countActions(); i++) b.append(" a=").append(f.getAction(i));
			for (int i = 0; i < f.countDataSchemes(); i++) b.append(" s=").append(f.getDataScheme(i));
			for (int i = 0; i < f.countDataTypes(); i++) b.append(" t=").append(f.getDataType(i));
			Intent in = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.x"));
			b.append(" match=").append(f.match(app.getContentResolver(), in, false, "x"));
			System.out.println("RCV " + b);
		}
		System.out.println("dataDir " + app.getApplicationInfo().dataDir + " cache " + app.getCacheDir());
	}
}
