package com.cydavia.ease.appcatalog;

import android.view.View;

class TestActivity$2
    implements View.OnClickListener
{

    final TestActivity activity;

    TestActivity$2(TestActivity testactivity)
    {
        activity = testactivity;
    }

    @Override
    public void onClick(View view)
    {
        // Each click starts its own thread, so the UI thread never waits on the bind.
        new TestActivity$2$1(this).start();
    }
}
