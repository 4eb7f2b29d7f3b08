package com.cydavia.ease.appcatalog;

import android.widget.Toast;

import belletec.plugins.m.cordova.xunfei.MXFTTS;

import com.iflytek.cloud.SpeechError;

class TestActivity$3$2
    implements MXFTTS.MXFTTSSpeakListener
{

    final TestActivity$3 this$1;

    TestActivity$3$2(TestActivity$3 listener)
    {
        this$1 = listener;
    }

    @Override
    public void onBegin()
    {
    }

    @Override
    public void onError(int errorCode)
    {
        // Shows the engine's error code so the failure can be traced.
        Toast.makeText(this$1.activity.context, "\u64ad\u653e\u5931\u8d25,\u9519\u8bef\u7801 : " + errorCode, 0).show();
    }

    @Override
    public void onCompleted(SpeechError error)
    {
        // Every completed utterance starts the same text again, so playback keeps looping. The
        // error argument is ignored.
        TestActivity.tts.playUnStop("\u8fd9\u4e2a\u8bed\u97f3\uff0c\u554a\u54c8\u54c8\u54c8");
    }
}
