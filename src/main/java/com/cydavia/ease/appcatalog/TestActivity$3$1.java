package com.cydavia.ease.appcatalog;

import android.widget.Toast;

import belletec.plugins.m.cordova.xunfei.MXFTTS;

class TestActivity$3$1
    implements MXFTTS.MXFTTSInitListener
{

    final TestActivity$3 this$1;

    TestActivity$3$1(TestActivity$3 listener)
    {
        this$1 = listener;
    }

    @Override
    public void onInit(int initCode, String mode)
    {
        // Code 0 means the engine started. A null or empty mode starts nothing, and any other code
        // is shown in a toast.
        if (initCode == 0)
        {
            if (mode != null && !mode.equals(""))
            {
                TestActivity.tts.playUnStop(mode);
            }
        }
        else
        {
            Toast.makeText(this$1.activity.context, "\u521d\u59cb\u5316\u5931\u8d25,\u9519\u8bef\u7801 : " + initCode, 0).show();
        }
    }
}
