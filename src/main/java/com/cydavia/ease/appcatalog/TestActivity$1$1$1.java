package com.cydavia.ease.appcatalog;

import android.widget.Toast;

/**
 * Shows the failure toast on the UI thread after the remote call throws. The duration 0 is the
 * short one.
 */
class TestActivity$1$1$1
    implements Runnable
{

    final TestActivity$1$1 this$2;

    TestActivity$1$1$1(TestActivity$1$1 thread)
    {
        this$2 = thread;
    }

    @Override
    public void run()
    {
        Toast.makeText(this$2.this$1.activity, "\u542f\u52a8\u5f02\u5e38", 0).show();
    }
}
