/*
 * Tracks screen on and off broadcasts and, after every broadcast, starts the ServerPing service
 * with the latest screenOff flag.
 */
package com.cydavia.ease.appcatalog.shared.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.cydavia.sdk.core.utils.SdkUtils;

public class ScreenReceiver extends BroadcastReceiver {

    private boolean screenOff;
    @Override
    public void onReceive(Context context, Intent intent)
    {

        String action = intent.getAction();

        if (Intent.ACTION_SCREEN_OFF.equals(action))
        {
            SdkUtils.logDebug("ScreenReceiver", "received screen off event");
            screenOff = true;
        }

        else if (Intent.ACTION_SCREEN_ON.equals(action))
        {
            SdkUtils.logDebug("ScreenReceiver", "received screen on event");
            screenOff = false;
        }

        // The service is started for any action; for anything other than screen on or off,
        // screenOff keeps this instance's previous value, which is false on a new instance.
        Intent i = new Intent(context, ServerPing.class);
        i.putExtra("screenOff", screenOff);
        context.startService(i);

    }

}
