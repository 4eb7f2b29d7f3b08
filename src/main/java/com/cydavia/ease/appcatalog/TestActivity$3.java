package com.cydavia.ease.appcatalog;

import android.view.View;

import belletec.plugins.m.cordova.xunfei.MXFTTS;

class TestActivity$3
    implements View.OnClickListener
{

    final TestActivity activity;

    TestActivity$3(TestActivity testactivity)
    {
        activity = testactivity;
    }

    @Override
    public void onClick(View v)
    {
        // The engine is static and built only on the first click, and its listeners are attached
        // only then. Later clicks reuse it.
        if (TestActivity.tts == null)
        {
            MXFTTS.speechUtilityInit(activity.context);
            TestActivity.tts = new MXFTTS(activity.context);
            TestActivity.tts.setInitListener(new TestActivity$3$1(this));
            TestActivity.tts.setSpeakListener(new TestActivity$3$2(this));
        }
        // Until the engine reports ready, a click calls init instead of playing.
        if (!TestActivity.tts.isReady)
            TestActivity.tts.init("\u8fd9\u4e2a\u8bed\u97f3\uff0c\u554a\u54c8\u54c8\u54c8");
        else
            TestActivity.tts.playUnStop("\u8fd9\u4e2a\u8bed\u97f3\uff0c\u554a\u54c8\u54c8\u54c8");
    }
}
