/*
 * Controls call audio: ringing with vibration and the default ringtone, switching the audio mode,
 * and routing call sound among Bluetooth, a wired headset and the speakerphone. enterInCallMode
 * picks the first route, then registers a headset-plug receiver and a Bluetooth state listener
 * whose callbacks re-route as devices come and go. leaveInCallMode undoes both and returns to
 * normal mode. Context, AudioManager and Vibrator are static fields set once by the constructor
 * and also read by the inner receiver. Bluetooth availability and on/off state come from
 * BluetoothHelper's shared instance.
 */
package com.zenbeno.sdk.media;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;

import java.io.IOException;

import unnamed.AppLog;
import unnamed.BluetoothHelper;

public class HycAudioManager implements BluetoothHelper.StateListener {
    /**
     * No delay, then 1000 ms on and 1000 ms off. playRingtone repeats from index 1, so vibration
     * keeps pulsing until vibrator.cancel is called.
     */
    static final long[] vibratePattern = {0, 1000, 1000};
    private static HycAudioManager instance;
    private static AudioManager audioManager;
    private static Context context;
    private static Vibrator vibrator;
    static PowerManager.WakeLock wakeLock;
    private MediaPlayer mediaPlayer;
    private HeadsetPlugReceiver headsetPlugReceiver = null;
    private BluetoothHelper bluetoothHelper;

    /**
     * Only the Context, AudioManager and Vibrator are kept. The other values read here are not
     * stored.
     */
    private HycAudioManager(Context c) {
        context = c;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int mode = audioManager.getRingerMode();
        int vibrateMode = audioManager.getVibrateSetting(AudioManager.VIBRATE_TYPE_RINGER);
        KeyguardManager keyguardManager = ((KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE));
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * Not synchronized. The Context from the first call is kept, and later arguments are ignored.
     */
    public static HycAudioManager getInstance(Context c) {
        if (instance == null) {
            instance = new HycAudioManager(c);
        }
        return instance;
    }

    public void startRinging() {
        playRingtone();
    }

    /**
     * Vibrates only in vibrate or normal ringer mode, but the ringtone is played in every mode.
     * Any earlier player is released before a new one is made. Failures in setDataSource, prepare
     * or start are swallowed, leaving mediaPlayer set to a player that may not be playing.
     */
    public void playRingtone() {
        setAudioModeRinging();
        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE
                || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            if (vibrator != null)
                vibrator.vibrate(vibratePattern, 1);
        }
        Uri ringtoneUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
        if (mediaPlayer != null)
            mediaPlayer.release();
        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(context, ringtoneUri);
            mediaPlayer.prepare();
            audioManager.setMode(AudioManager.MODE_RINGTONE);
            mediaPlayer.start();
        } catch (IllegalArgumentException e) {
        } catch (IllegalStateException e) {
        } catch (IOException e) {
        }
    }

    public void stopAll() {
        stopPlayback();
    }

    /**
     * Each step checks for null, so calling this when nothing is ringing just cancels vibration
     * and returns the mode to normal.
     */
    public void stopPlayback() {
        if (vibrator != null)
            vibrator.cancel();
        if (wakeLock != null) {
            wakeLock.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
        setAudioModeNormal();
    }

    private void setSpeakerphoneEnabled(boolean enabled) {
        audioManager.setSpeakerphoneOn(enabled);
    }

    public void enableSpeaker(boolean speakerOn) {
        Log.d("HycAudioManager", "enableSpeaker speakerOn=" + speakerOn);
        setSpeakerphoneEnabled(speakerOn);
    }

    /**
     * Sets the same MODE_NORMAL as setAudioModeNormal; the two differ only in their log line.
     */
    public void setAudioModeMedia() {
        Log.v("HycAudioManager", "setAudioModeMedia");
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void setAudioModeNormal() {
        Log.v("HycAudioManager", "setAudioModeNormal");
        audioManager.setMode(AudioManager.MODE_NORMAL);
    }

    public void setAudioModeRinging() {
        Log.v("HycAudioManager", "setAudioModeRinging");
        audioManager.setMode(AudioManager.MODE_RINGTONE);
    }

    /**
     * Forces MODE_NORMAL first, then raises the music stream to its maximum. Flags of 0 show no
     * volume UI and play no sound.
     */
    public void setMaxVolume() {
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        AppLog.debug("HycAudioManager", "maxVol Value=" + maxVolume);
        if (audioManager.getMode() != AudioManager.MODE_NORMAL)
            audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, maxVolume, 0);
    }

    /**
     * Unregisters any existing receiver first, so repeated calls leave exactly one registered.
     * Unregister failures are logged and ignored.
     */
    private void registerHeadsetPlugReceiver() {
        Log.v("HycAudioManager", "registerHeadsetPlugReceiver");
        if (headsetPlugReceiver != null) {
            try {
                context.unregisterReceiver(headsetPlugReceiver);
            } catch (Exception e) {
                AppLog.logException(e);
            }
            headsetPlugReceiver = null;
        }
        if (headsetPlugReceiver == null) {
            headsetPlugReceiver = new HeadsetPlugReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_HEADSET_PLUG);
            context.registerReceiver(headsetPlugReceiver, filter);
        } else {
            Log.w("HycAudioManager", "registerHeadsetPlugReceiver duplicated registed");
        }
    }

    /**
     * A null field means nothing is registered, so the call only logs.
     */
    private void unregisterHeadsetPlugReceiver() {
        Log.v("HycAudioManager", "unregisterHeadsetPlugReceiver");
        if (headsetPlugReceiver != null) {
            try {
                context.unregisterReceiver(headsetPlugReceiver);
            } catch (Exception e) {
                AppLog.logException(e);
            }
            headsetPlugReceiver = null;
        } else {
            Log.v("HycAudioManager", "unregisterHeadsetPlugReceiver duplicated unregister");
        }
    }

    /**
     * Sets the mode and maximum volume first. It then routes by priority: Bluetooth if available,
     * otherwise the wired headset with the speaker off, otherwise the speakerphone. The listeners
     * registered afterwards keep that routing up to date.
     */
    public void enterInCallMode() {
        setAudioModeMedia();
        setMaxVolume();
        boolean isWiredOn = audioManager.isWiredHeadsetOn();
        boolean canBlueTooth = BluetoothHelper.getInstance(context).isBluetoothAvailable();
        AppLog.debug("HycAudioManager", "enterInCallMode isWiredOn=" + isWiredOn + "   canBlueTooth=" + canBlueTooth);
        if (canBlueTooth) {
            BluetoothHelper.getInstance(context).setBluetoothOn(true);
        } else if (isWiredOn) {
            Log.d("HycAudioManager", "enterInCallMode no bluetooth but wiredHeaderOn is on ");
            enableSpeaker(false);
        } else {
            enableSpeaker(true);
        }

        registerHeadsetPlugReceiver();
        startListenBlueTooth();
    }

    /**
     * Undoes enterInCallMode: speaker off, receiver and Bluetooth listener removed, Bluetooth off
     * and mode back to normal.
     */
    public void leaveInCallMode() {
        Log.d("HycAudioManager", "leaveInCallMode");
        enableSpeaker(false);
        unregisterHeadsetPlugReceiver();
        stopListenBlueTooth();
        BluetoothHelper.getInstance(context).setBluetoothOn(false);
        setAudioModeNormal();
    }

    /**
     * Registers only while bluetoothHelper is null, so repeat calls do nothing until
     * stopListenBlueTooth clears it.
     */
    public void startListenBlueTooth() {
        AppLog.debug("HycAudioManager", "startListenBlueTooth");
        if (bluetoothHelper == null) {
            bluetoothHelper = BluetoothHelper.getInstance(context);
            bluetoothHelper.setStateListener(this);
            bluetoothHelper.startListen();
        }
    }

    /**
     * Detaches the listener before dropping the reference so the helper stops calling back. It
     * also lets startListenBlueTooth register again.
     */
    public void stopListenBlueTooth() {
        Log.i("HycAudioManager", "stopListenBlueTooth");
        if (bluetoothHelper != null) {
            bluetoothHelper.stopListen();
            bluetoothHelper.setStateListener(null);
            bluetoothHelper = null;
        }
    }

    /**
     * On state 1, if Bluetooth is available but not yet on, the speaker goes off and Bluetooth
     * goes on; otherwise nothing changes. On state 0, Bluetooth is switched off if on, then sound
     * falls back to the wired headset or else the speaker. Any other state is ignored.
     */
    @Override
    public void onBluetoothStateChanged(int connState) {
        AppLog.debug("HycAudioManager", "onBluetoothStateChanged status=" + connState);
        if (connState == 1) {
            if (!BluetoothHelper.getInstance(context).isBluetoothOn() && BluetoothHelper.getInstance(context).isBluetoothAvailable()) {
                AppLog.debug("HycAudioManager", "blue connected,disable speaker and set bluetooth on");
                enableSpeaker(false);
                BluetoothHelper.getInstance(context).setBluetoothOn(true);
            } else {
                AppLog.debug("HycAudioManager", "do nothing for already ok blue");
            }
        } else if (connState == 0) {
            if (BluetoothHelper.getInstance(context).isBluetoothOn()) {
                AppLog.debug("HycAudioManager", "onBluetoothStateChanged setBluetoothOn off");
                BluetoothHelper.getInstance(context).setBluetoothOn(false);
            }
            if (audioManager.isWiredHeadsetOn()) {
                AppLog.debug("HycAudioManager", "blue disconnected,but connected to wire,go to wire");
                enableSpeaker(false);
            } else {
                AppLog.debug("HycAudioManager", "blue disconnected,no wire,go to speaker");
                enableSpeaker(true);
                AppLog.debug("HycAudioManager", "am is speark on=" + audioManager.isSpeakerphoneOn());
            }
        }
    }

    /**
     * Acts only on intents that carry a "state" extra. While Bluetooth is on, it only makes sure
     * the speaker is off. Otherwise a state of 0 turns the speaker on and 1 turns it off, and
     * other values change nothing.
     */
    public class HeadsetPlugReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("state")) {
                AppLog.debug("HycAudioManager", "HeadsetPlugReceiver onReceive state=" + intent.getIntExtra("state", 0));
                if (BluetoothHelper.getInstance(HycAudioManager.context).isBluetoothOn()) {
                    AppLog.debug("HycAudioManager", "bluetooth is on,so just return");
                    if (audioManager.isSpeakerphoneOn()) {
                        AppLog.debug("HycAudioManager", "bluetooth is on,turn off speaker");
                        enableSpeaker(false);
                    }
                } else if (intent.getIntExtra("state", 0) == 0) {
                    AppLog.debug("HycAudioManager", "wired earpiece unpluged,no blue,go to speaker");
                    enableSpeaker(true);
                } else if (intent.getIntExtra("state", 0) == 1) {
                    if (!BluetoothHelper.getInstance(HycAudioManager.context).isBluetoothOn()) {
                        AppLog.debug("HycAudioManager", " earpiece plug out and no blue here,just enable speaker");
                        enableSpeaker(false);
                    } else {
                        AppLog.debug("HycAudioManager", "though plug in wire ,but in bt mode,do nothing");
                    }
                }
            }
        }
    }
}
