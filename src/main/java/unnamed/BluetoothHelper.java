/*
 * Wraps AudioManager's SCO calls and the headset connection broadcast behind one process-wide
 * instance. getInstance keeps the application context, so the receiver registered in startListen
 * is tied to no activity. startListen and stopListen must be paired on that instance. State
 * changes go to whichever StateListener was set last, mapped to 1 or 0.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Call audio over a Bluetooth headset: whether one is connected, SCO audio on/off, and headset
 * connection changes reported to a listener (1 connected, 0 disconnected).
 */
public class BluetoothHelper {

    public interface StateListener {
        void onBluetoothStateChanged(int connState);
    }

    private static BluetoothHelper instance;
    private final Context context;
    private final AudioManager audioManager;
    private StateListener stateListener;
    private BroadcastReceiver receiver;

    private BluetoothHelper(Context context) {
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public static synchronized BluetoothHelper getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is used. Later calls return the same object whatever
            // context they pass.
            instance = new BluetoothHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** A headset is connected and SCO audio can be used. */
    public boolean isBluetoothAvailable() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The checks short-circuit, so a device without an adapter returns false before the
        // headset profile is queried. All four checks must hold.
        return adapter != null && adapter.isEnabled()
                && adapter.getProfileConnectionState(BluetoothProfile.HEADSET) == BluetoothProfile.STATE_CONNECTED
                && audioManager.isBluetoothScoAvailableOffCall();
    }

    public boolean isBluetoothOn() {
        return audioManager.isBluetoothScoOn();
    }

    public void setBluetoothOn(boolean on) {
        if (on) {
            // SCO is started before audio is routed to it. The off branch undoes the two steps in
            // reverse order.
            audioManager.startBluetoothSco();
            audioManager.setBluetoothScoOn(true);
        } else {
            audioManager.setBluetoothScoOn(false);
            audioManager.stopBluetoothSco();
        }
    }

    public void setStateListener(StateListener listener) {
        this.stateListener = listener;
    }

    public void startListen() {
        // Prevents a second registration, which would deliver each change twice.
        if (receiver != null) {
            return;
        }
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                // The listener field is read on every broadcast, so a listener set after
                // startListen still hears later changes.
                if (stateListener == null) {
                    return;
                }
                // Intermediate states such as connecting or disconnecting are dropped. So is a
                // missing extra, which reads as -1.
                if (state == BluetoothProfile.STATE_CONNECTED) {
                    stateListener.onBluetoothStateChanged(1);
                } else if (state == BluetoothProfile.STATE_DISCONNECTED) {
                    stateListener.onBluetoothStateChanged(0);
                }
            }
        };
        context.registerReceiver(receiver, new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED));
    }

    public void stopListen() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            // Clearing the field lets startListen register again and makes a repeated stopListen
            // do nothing.
            receiver = null;
        }
    }
}
