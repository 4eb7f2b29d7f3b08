package com.cydavia.ease.appcatalog;

import android.view.View;

class TestActivity$1
    implements View.OnClickListener
{

    final TestActivity activity;

    TestActivity$1(TestActivity testactivity)
    {
        activity = testactivity;
    }

    @Override
    public void onClick(View view)
    {
        // Each click starts its own thread, so the UI thread never waits on the bind.
        new TestActivity$1$1(this).start();
    }
}
