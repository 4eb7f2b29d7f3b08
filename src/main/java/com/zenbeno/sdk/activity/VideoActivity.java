/*
 * Runs one call screen. onCreate registers the SDK call listener and the logout receiver and
 * starts the audio streamer. Every way the call ends (the button, a remote close or failure, the
 * logout broadcast, or onDestroy) funnels into hangUp. The ended flag makes hangUp act only once,
 * and its argument decides whether this side sends StopCall.
 */
package com.zenbeno.sdk.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldeto.hycsdk.DefaultCallCallBack;
import com.seldeto.hycsdk.HycSdkListeners;
import com.seldeto.hycsdk.SdkJni;
import com.zenbeno.sdk.R;
import com.zenbeno.sdk.media.AudioStreamer;
import com.zenbeno.sdk.media.HycAudioManager;

/**
 * In-call screen SdkService opens for a confirmed video call: the camera preview (CameraView, its
 * frames go to the SDK) and two-way audio (AudioStreamer). Hang-up (or back) stops the call; it
 * also closes when the other side ends or fails the call or the account is logged out elsewhere.
 */
public class VideoActivity extends Activity {

    /**
     * Intent keys the launcher must use for the dialog id and the caller name.
     */
    public static final String EXTRA_DIALOG_ID = "dialogId";
    public static final String EXTRA_CALLER = "caller";

    private int dialogId;
    /**
     * Set by the first hangUp; later calls return at once.
     */
    private boolean ended;

    private final HycSdkListeners.CallListener callListener = new DefaultCallCallBack() {
        @Override
        public void onInvitedClosed(int id) {
            endedRemotely(id);
        }

        @Override
        public void onInvitedFailed(int id, String msg) {
            endedRemotely(id);
        }
    };

    private final BroadcastReceiver kickedOut = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A logout broadcast ends the call from this side, so StopCall is sent.
            hangUp(true);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.hyc_video);
        dialogId = getIntent().getIntExtra(EXTRA_DIALOG_ID, -1);
        ((TextView) findViewById(R.id.video_caller)).setText(getIntent().getStringExtra(EXTRA_CALLER));
        findViewById(R.id.video_hangup).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hangUp(true);
            }
        });
        SdkJni.getinstance().listen(callListener);
        // Paired with unregisterReceiver in onDestroy; a registration left unpaired would leak
        // this receiver.
        registerReceiver(kickedOut, new IntentFilter("com.zenbeno.login"));
        // (1, 1, 8000, 320): the first getInstance fixes the streamer, and SdkJni.OnAudioFrame uses these
        AudioStreamer.getInstance(1, 1, 8000, 320).start();
    }

    private void endedRemotely(int id) {
        // Events for other dialogs are ignored; the close is posted to the UI thread.
        if (id == dialogId) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // false because the other side already ended the call, so no StopCall is sent
                    // back.
                    hangUp(false);
                }
            });
        }
    }

    /** Ends the call once: stops it at the SDK when this side ends it, stops audio, closes. */
    private void hangUp(boolean stopCall) {
        if (ended) {
            return;
        }
        ended = true;
        if (stopCall) {
            SdkJni.getinstance().StopCall(dialogId);
        }
        // Same arguments as in onCreate, so the same streamer is stopped.
        AudioStreamer.getInstance(1, 1, 8000, 320).stopAudio();
        HycAudioManager.getInstance(this).leaveInCallMode();
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers back and system closes: if nothing has ended the call yet, it is stopped here;
        // after an earlier end, the ended flag makes this a no-op.
        hangUp(true);
        SdkJni.getinstance().unListen(callListener);
        unregisterReceiver(kickedOut);
    }
}
