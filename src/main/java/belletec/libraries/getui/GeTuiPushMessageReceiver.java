/*
 * Receives broadcasts from the Getui SDK and dispatches them by the int "action" extra. For a
 * message (10001), the payload is first shown as a notification and then passed to the subclass's
 * onMessage. For a bind (10002), the client id is stored in Plugins.systemSP before onBind runs,
 * so the subclass can read it there.
 */
package belletec.libraries.getui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import belletec.libraries.D;
import belletec.plugins.Plugins;

public abstract class GeTuiPushMessageReceiver extends BroadcastReceiver {
	private static final String TAG = "GeTui";

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		
		this.getGeTuiMessage(context, bundle);
	}
	
	private void getGeTuiMessage(Context context, Bundle bundle)
	{
		// getInt returns 0 when "action" is missing, so such broadcasts fall to default and are
		// ignored.
		switch (bundle.getInt("action")) {
			case 10001:
				saveMessage(context, bundle);
				onMessage(context, bundle);
				
				break;
			case 10002:
				saveClientId(context, bundle);
				onBind(context, bundle);
				
				break;
			default:
				break;
		}
	}
	
	private void saveClientId(Context context, Bundle bundle) {
		String clientId = bundle.getString("clientid");
		D.d(TAG, "clientId = " + clientId);
		if(clientId != null) {
			// commit() writes synchronously, so "clientId" is saved before onBind runs. A null
			// client id leaves the stored value unchanged.
			Plugins.systemSP.edit().putString("clientId", clientId).commit();
		}
	}
	
	public void saveMessage(Context context, Bundle bundle) {
		byte[] payload = bundle.getByteArray("payload");
		
		if (payload != null) {
			// Decoded with the platform default charset. The extra is null, so type stays "" and
			// tapping opens the default activity.
			String message = new String(payload);
			GeTuiNotificatiion.notif(context, new GeTuiMessage(message, null));
		}
	}
	
	protected abstract void onBind(Context context, Bundle bundle);
	
	//接收透传消息后调用
	protected abstract void onMessage(Context context, Bundle bundle);
	
}
