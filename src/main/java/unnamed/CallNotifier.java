/*
 * A process-wide singleton that holds the application context and forwards ring start and stop to
 * the SDK audio manager. stopRinging calls that manager's stopAll rather than a ringing-specific
 * stop.
 */
package unnamed;

import android.content.Context;

import com.zenbeno.sdk.media.HycAudioManager;

/**
 * Rings for an incoming video call (vibration and ringtone through HycAudioManager) and stops.
 */
public class CallNotifier {

    private static CallNotifier instance;
    private final Context context;

    private CallNotifier(Context context) {
        this.context = context;
    }

    public static synchronized CallNotifier getInstance(Context context) {
        if (instance == null) {
            // Only the first caller's context is kept, and only as its application context, so the
            // singleton does not hold on to an activity.
            instance = new CallNotifier(context.getApplicationContext());
        }
        return instance;
    }

    public void startRinging() {
        HycAudioManager.getInstance(context).startRinging();
    }

    public void stopRinging() {
        HycAudioManager.getInstance(context).stopAll();
    }
}
