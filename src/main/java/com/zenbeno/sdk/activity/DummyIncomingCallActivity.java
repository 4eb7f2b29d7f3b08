/*
 * Reads dialogId, caller and subject from the launching intent and shows them. Each button stops
 * the ringing, answers the SDK for that dialog, then closes the screen. A call listener registered
 * in onCreate and removed in onDestroy closes the screen when the matching dialog is cancelled.
 */
package com.zenbeno.sdk.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldeto.hycsdk.DefaultCallCallBack;
import com.seldeto.hycsdk.HycSdkListeners;
import com.seldeto.hycsdk.SdkJni;
import com.zenbeno.sdk.R;
import com.zenbeno.sdk.media.HycAudioManager;

import unnamed.CallNotifier;

/**
 * Incoming call screen SdkService opens: the caller and the call's group ("subject"); Accept
 * answers (SdkService opens VideoActivity once the caller confirms), Reject refuses; it closes
 * when the caller gives up.
 */
public class DummyIncomingCallActivity extends Activity {

    /**
     * -1 when the intent lacks the extra.
     */
    private int dialogId;

    // global (-1) listener: a listener of this dialog alone would take its events from SdkService
    private final HycSdkListeners.CallListener callListener = new DefaultCallCallBack() {
        @Override
        public void onIncomingCallCanceled(int id) {
            // The listener is global, so cancellations of other dialogs arrive too and are ignored
            // here.
            if (id == dialogId) {
                // finish is posted to the UI thread because the callback may arrive on another
                // thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Shows the screen over the lock screen and wakes the display, so a locked device can
        // answer.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        setContentView(R.layout.hyc_incoming_call);
        dialogId = getIntent().getIntExtra("dialogId", -1);
        ((TextView) findViewById(R.id.incoming_caller)).setText(getIntent().getStringExtra("caller"));
        ((TextView) findViewById(R.id.incoming_subject)).setText(getIntent().getStringExtra("subject"));
        findViewById(R.id.incoming_accept).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ringing stops before the SDK is answered, on either button.
                CallNotifier.getInstance(DummyIncomingCallActivity.this).stopRinging();
                SdkJni.getinstance().AcceptInvite(dialogId, true, true);
                finish();
            }
        });
        findViewById(R.id.incoming_reject).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CallNotifier.getInstance(DummyIncomingCallActivity.this).stopRinging();
                SdkJni.getinstance().RejectInvite(dialogId);
                // Only a rejection leaves in-call audio mode; after accepting, the call continues
                // on the video screen.
                HycAudioManager.getInstance(DummyIncomingCallActivity.this).leaveInCallMode();
                finish();
            }
        });
        // Registered last and removed in onDestroy; without the matching unListen, the listener,
        // which refers to this activity, would stay registered.
        SdkJni.getinstance().listen(callListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        SdkJni.getinstance().unListen(callListener);
    }
}
