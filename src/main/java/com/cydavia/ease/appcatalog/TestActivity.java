/*
 * Manual test harness with three buttons. Each open button starts a worker thread. The thread
 * binds to a child app's remote service and blocks on the shared lock until the matching
 * connection callback stores the proxy and notifies. It then calls turnToChildApps and finally
 * sends a message whose handler unbinds. The speech button builds a static MXFTTS the first time:
 * early taps initialise it, the init listener speaks the text, and every completion queues the
 * same text again.
 */
package com.cydavia.ease.appcatalog;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import belletec.plugins.m.cordova.xunfei.MXFTTS;

import com.iflytek.cloud.SpeechError;

import com.cpic.appstore.R;

/**
 * Developer test screen (long-press the test entry in settings): opens the cxcxzx and cxcxsy child
 * apps through their services, and loops a speech test. Its click listeners are OpenZxClick,
 * OpenSyClick and SpeechClick.
 */
public class TestActivity extends Activity {

	/**
	 * Static, so the engine and its listeners outlive this activity and are shared by later
	 * instances; the listeners keep the activity that first built it.
	 */
	static MXFTTS tts;

	/**
	 * The activity itself; the worker threads cast it back to Activity to post toasts on the UI
	 * thread.
	 */
	Context context;
	/**
	 * Monitor shared by both connections and both worker threads; each onServiceConnected calls
	 * notifyAll on it.
	 */
	Object lock = new Object();
	/**
	 * Created while the activity is constructed on the main thread, so its messages, and the
	 * unbindService calls they lead to, run there.
	 */
	Handler handler = new UnbindHandler();
	/**
	 * Written by ZxConnection on the main thread and read by the worker thread after it wakes;
	 * message 55 resets it to null.
	 */
	com.turntochild.cxcxzx.IturnToChildAppService zxService;
	com.turntochild.cxcxsy.IturnToChildAppService syService;
	ServiceConnection zxConnection = new ZxConnection();
	ServiceConnection syConnection = new SyConnection();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test_activity);
		context = this;
		findViewById(R.id.test_zx).setOnClickListener(new OpenZxClick(this));
		findViewById(R.id.test_sy).setOnClickListener(new OpenSyClick(this));
		findViewById(R.id.test_tts).setOnClickListener(new SpeechClick(this));
	}

	// message 55 unbinds cxcxzx, 66 unbinds cxcxsy
	class UnbindHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// The null check lets a message for a service that is not bound, or already unbound,
			// pass without a second unbind.
			if (msg.what == 55 && zxService != null) {
				unbindService(zxConnection);
				zxService = null;
			} else if (msg.what == 66 && syService != null) {
				unbindService(syConnection);
				syService = null;
			}
		}
	}

	class ZxConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			// asInterface turns the raw binder into the AIDL interface that the worker thread
			// calls.
			zxService = com.turntochild.cxcxzx.IturnToChildAppService.Stub.asInterface(service);
			// The field is written before the notify, so a woken waiter sees it set when it
			// re-enters the monitor.
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			// Runs when the remote process goes away; with the field null, the later message 55
			// skips its unbind.
			zxService = null;
		}
	}

	/**
	 * Same as ZxConnection, but for the cxcxsy service; message 66 undoes the binding.
	 */
	class SyConnection implements ServiceConnection {
		public void onServiceConnected(ComponentName name, IBinder service) {
			syService = com.turntochild.cxcxsy.IturnToChildAppService.Stub.asInterface(service);
			synchronized (lock) {
				lock.notifyAll();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			syService = null;
		}
	}

	/**
	 * Button listener that only starts a worker; it holds the activity so the thread can reach the
	 * connection, the lock and the handler.
	 */
	static class OpenZxClick
	    implements View.OnClickListener
	{

	    final TestActivity activity;

	    OpenZxClick(TestActivity testactivity)
	    {
	        activity = testactivity;
	    }

	    @Override
	    public void onClick(View view)
	    {
	        // Each click starts its own thread, so the UI thread never waits on the bind.
	        new OpenZxThread(this).start();
	    }
	}

	/**
	 * Runs off the UI thread because binding and waiting on lock would otherwise freeze the screen.
	 */
	static class OpenZxThread extends Thread
	{

	    final OpenZxClick click;

	    OpenZxThread(OpenZxClick listener)
	    {
	        click = listener;
	    }

	    @Override
	    public void run()
	    {
	        // The action and the package together name the child app's service, and setPackage
	        // makes the intent explicit, which bindService requires on current Android releases.
	        Intent intent = new Intent("com.turntochild.cxcxzx.turnToChildAppService");
	        intent.setPackage("com.cpic.cxcxzx");
	        // BIND_AUTO_CREATE creates the service if it is not running. The wait
	        // below ends only when lock is notified; a refused bind skips it.
	        boolean bound = click.activity.bindService(intent, click.activity.zxConnection, Context.BIND_AUTO_CREATE);
	        // wait until the service connection hands over the remote service; the check is made
	        // under the lock, so a connection made before the wait is not missed
	        synchronized (click.activity.lock)
	        {
	            if (bound && click.activity.zxService == null)
	            {
	                try
	                {
	                    // wait releases the monitor, which lets the connection callback on the
	                    // main thread enter its synchronized block and notify.
	                    click.activity.lock.wait();
	                }
	                catch (InterruptedException e) { }
	            }
	        }
	        try
	        {
	            // A call across processes; a RemoteException or any other failure ends in the
	            // catch.
	            click.activity.zxService.turnToChildApps("");
	        }
	        catch (Exception e)
	        {
	            ((Activity) click.activity.context).runOnUiThread(new ZxFailureToast(this));
	            return;
	        }
	        finally
	        {
	            // Message 55 is sent on both success and failure, because finally still runs after the
	            // return in the catch.
	            click.activity.handler.sendEmptyMessage(55);
	        }
	    }
	}

	/**
	 * Shows the failure toast on the UI thread after the remote call throws.
	 */
	static class ZxFailureToast
	    implements Runnable
	{

	    final OpenZxThread thread;

	    ZxFailureToast(OpenZxThread thread)
	    {
	        this.thread = thread;
	    }

	    @Override
	    public void run()
	    {
	        // The toast text is a fixed literal, and the activity serves as its context.
	        Toast.makeText(thread.click.activity, "\u542f\u52a8\u5f02\u5e38", Toast.LENGTH_SHORT).show();
	    }
	}

	/**
	 * Same as OpenZxClick, for the cxcxsy button.
	 */
	static class OpenSyClick
	    implements View.OnClickListener
	{

	    final TestActivity activity;

	    OpenSyClick(TestActivity testactivity)
	    {
	        activity = testactivity;
	    }

	    @Override
	    public void onClick(View view)
	    {
	        // Each click starts its own thread, so the UI thread never waits on the bind.
	        new OpenSyThread(this).start();
	    }
	}

	/**
	 * Runs off the UI thread because binding and waiting on lock would otherwise freeze the screen.
	 */
	static class OpenSyThread extends Thread
	{

	    final OpenSyClick click;

	    OpenSyThread(OpenSyClick listener)
	    {
	        click = listener;
	    }

	    @Override
	    public void run()
	    {
	        // Same intent scheme as OpenZxThread, aimed at the cxcxsy package and its service.
	        Intent intent = new Intent("com.turntochild.cxcxsy.turnToChildAppService");
	        intent.setPackage("com.cpic.cxcxsy");
	        // BIND_AUTO_CREATE creates the service if it is not running. The wait
	        // below ends only when lock is notified; a refused bind skips it.
	        boolean bound = click.activity.bindService(intent, click.activity.syConnection, Context.BIND_AUTO_CREATE);
	        // wait until the service connection hands over the remote service; the check is made
	        // under the lock, so a connection made before the wait is not missed
	        synchronized (click.activity.lock)
	        {
	            if (bound && click.activity.syService == null)
	            {
	                try
	                {
	                    // Releases the monitor while waiting, so SyConnection can notify from the
	                    // main thread.
	                    click.activity.lock.wait();
	                }
	                catch (InterruptedException e) { }
	            }
	        }
	        try
	        {
	            // A failure of this remote call ends in the catch and shows the failure toast.
	            click.activity.syService.turnToChildApps("");
	        }
	        catch (Exception e)
	        {
	            ((Activity) click.activity.context).runOnUiThread(new SyFailureToast(this));
	            return;
	        }
	        finally
	        {
	            // Message 66 is sent on both success and failure, because finally still runs after the
	            // return in the catch.
	            click.activity.handler.sendEmptyMessage(66);
	        }
	    }
	}

	/**
	 * Shows the failure toast on the UI thread after the remote call throws.
	 */
	static class SyFailureToast
	    implements Runnable
	{

	    final OpenSyThread thread;

	    SyFailureToast(OpenSyThread thread)
	    {
	        this.thread = thread;
	    }

	    @Override
	    public void run()
	    {
	        Toast.makeText(thread.click.activity, "\u542f\u52a8\u5f02\u5e38", Toast.LENGTH_SHORT).show();
	    }
	}

	/**
	 * One button drives the whole speech test: the first taps start the engine, and later taps
	 * queue the text.
	 */
	static class SpeechClick
	    implements View.OnClickListener
	{

	    final TestActivity activity;

	    SpeechClick(TestActivity testactivity)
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
	            // Stores the application context in MXFTTS before construction, because the
	            // constructor prefers it over the context passed in.
	            MXFTTS.speechUtilityInit(activity.context);
	            TestActivity.tts = new MXFTTS(activity.context);
	            TestActivity.tts.setInitListener(new SpeechInitListener(this));
	            TestActivity.tts.setSpeakListener(new SpeechLoopListener(this));
	        }
	        // Until the engine reports ready, a click calls init instead of playing.
	        if (!TestActivity.tts.isReady)
	            TestActivity.tts.init("\u8fd9\u4e2a\u8bed\u97f3\uff0c\u554a\u54c8\u54c8\u54c8");
	        else
	            TestActivity.tts.playUnStop("\u8fd9\u4e2a\u8bed\u97f3\uff0c\u554a\u54c8\u54c8\u54c8");
	    }
	}

	/**
	 * Receives the result of init; its second parameter carries back the text that was handed to
	 * init.
	 */
	static class SpeechInitListener
	    implements MXFTTS.MXFTTSInitListener
	{

	    final SpeechClick click;

	    SpeechInitListener(SpeechClick listener)
	    {
	        click = listener;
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
	                // Speaks the same text that was given to init, because MXFTTS hands it back
	                // unchanged.
	                TestActivity.tts.playUnStop(mode);
	            }
	        }
	        else
	        {
	            Toast.makeText(click.activity.context, "\u521d\u59cb\u5316\u5931\u8d25,\u9519\u8bef\u7801 : " + initCode, Toast.LENGTH_SHORT).show();
	        }
	    }
	}

	/**
	 * Keeps speech going: each completion queues the text again, so playback repeats for as long
	 * as utterances finish.
	 */
	static class SpeechLoopListener
	    implements MXFTTS.MXFTTSSpeakListener
	{

	    final SpeechClick click;

	    SpeechLoopListener(SpeechClick listener)
	    {
	        click = listener;
	    }

	    @Override
	    public void onBegin()
	    {
	    }

	    /**
	     * Called on the main thread for engine errors, since MXFTTS reposts them, and directly
	     * from playUnStop when speaking was refused.
	     */
	    @Override
	    public void onError(int errorCode)
	    {
	        // Shows the engine's error code so the failure can be traced.
	        Toast.makeText(click.activity.context, "\u64ad\u653e\u5931\u8d25,\u9519\u8bef\u7801 : " + errorCode, Toast.LENGTH_SHORT).show();
	    }

	    /**
	     * Arrives on the main thread through MXFTTS's handler, so playUnStop is called from there.
	     */
	    @Override
	    public void onCompleted(SpeechError error)
	    {
	        // Every completed utterance starts the same text again, so playback keeps looping. The
	        // error argument is ignored.
	        TestActivity.tts.playUnStop("\u8fd9\u4e2a\u8bed\u97f3\uff0c\u554a\u54c8\u54c8\u54c8");
	    }
	}
}
