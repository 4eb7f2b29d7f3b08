package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.content.Intent;

/**
 * Runs off the UI thread because binding and waiting on lock would otherwise freeze the screen.
 */
class TestActivity$1$1 extends Thread
{

    final TestActivity$1 this$1;

    TestActivity$1$1(TestActivity$1 listener)
    {
        this$1 = listener;
    }

    @Override
    public void run()
    {
        Intent intent = new Intent("com.turntochild.cxcxzx.turnToChildAppService");
        intent.setPackage("com.cpic.cxcxzx");
        // Flag 1 is BIND_AUTO_CREATE, which creates the service if it is not running. The wait
        // below ends only when lock is notified; a refused bind skips it.
        boolean bound = this$1.activity.bindService(intent, this$1.activity.zxConnection, 1);
        // wait until the service connection hands over the remote service; the check is made
        // under the lock, so a connection made before the wait is not missed
        synchronized (this$1.activity.lock)
        {
            if (bound && this$1.activity.zxService == null)
            {
                try
                {
                    this$1.activity.lock.wait();
                }
                catch (InterruptedException e) { }
            }
        }
        try
        {
            this$1.activity.zxService.turnToChildApps("");
        }
        catch (Exception e)
        {
            ((Activity) this$1.activity.context).runOnUiThread(new TestActivity$1$1$1(this));
            return;
        }
        finally
        {
            // Message 55 is sent on both success and failure, because finally still runs after the
            // return in the catch.
            this$1.activity.handler.sendEmptyMessage(55);
        }
    }
}
