/*
 * Runs a sticky background service that keeps the server session alive. On its first start it
 * schedules a tick every tickFrequency seconds that sends the keep-alive with the stored login
 * token unless remember-me has expired. Each start intent overwrites the static credential and
 * session fields only for the extras it carries, so values from earlier starts persist. The
 * registered ScreenReceiver restarts the service on screen changes; a screen-on start checks
 * whether an Ease activity is on top, runs autoLogin on a new thread, and then fires the SCREEN_ON
 * activity intent if Ease was on top.
 */
package com.cydavia.ease.appcatalog.shared.utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.TelephonyManager;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.core.utils.SdkUtils;

import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import unnamed.AppCatalogApi;
import unnamed.AppFacade;

public class ServerPing extends Service {
  /**
   * Seconds, used as both the initial delay and the period, so the default 300 sends the first
   * keep-alive five minutes after start. A new value only affects schedules created afterwards.
   */
  private static long tickFrequency = 300;
  /**
   * Set after the tick is scheduled and cleared in onDestroy; it keeps repeated start commands
   * from scheduling a second tick.
   */
  private static Boolean running = false;
  private ScheduledThreadPoolExecutor tickExecutor;
  /**
   * Guards creating and shutting down tickExecutor.
   */
  private final Object lock = new Object();

  /**
   * Static so values from earlier start intents stay available to later ticks and to the login
   * thread.
   */
  private static String sessionToken;
  private static String packName;
  private static String version;
  private static String email;
  private static String password;
  private static String passwordType;
private static String loginToken;


    private BroadcastReceiver screenReceiver;
    private IntentFilter screenFilter;

    /**
     * Written on the main thread just before the login thread starts, and read inside that thread
     * after autoLogin.
     */
    private static Boolean easeInForeground = false;

  private AppCatalogApi serverClient;

  @Override
  public IBinder onBind(Intent intent) {
    SdkUtils.logDebug("ServerPing", "onBind()");
    return null;
  }

  @Override
  public void onCreate() {
    SdkUtils.logDebug("ServerPing", "onCreate()");
    // The tick uses this client for its keep-alive call.
    if(serverClient == null) {
      serverClient = AppFacade.getInstance().getApi();
    }

      screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      screenFilter.addAction(Intent.ACTION_SCREEN_OFF);

      screenReceiver = new ScreenReceiver();
      // Screen on and off broadcasts reach only receivers registered at runtime, so this receiver
      // cannot be declared in the manifest.
      registerReceiver(screenReceiver, screenFilter);
  }

  @Override
  public int onStartCommand(final Intent intent, int flags, final int startId) {
    SdkUtils.logDebug("ServerPing", "Received start id " + startId + ": " + intent);

    SdkUtils.logDebug("ServerPing", "Starting retainerTickProcess");

    // A sticky service restarted by the system can get a null intent; then nothing is updated and
    // no tick is scheduled.
    if(intent != null) {

        if (intent.getStringExtra("email") != null) {
            email = intent.getStringExtra("email");
        }

        if (intent.getStringExtra("password") != null) {
            password = intent.getStringExtra("password");
        }

        if (intent.getStringExtra("password_type") != null) {
            passwordType = intent.getStringExtra("password_type");
        }


        if(intent.getStringExtra("loginToken") != null) {
            loginToken = intent.getStringExtra("loginToken");
        }

        if ( intent.getStringExtra("packname") != null) {
            packName = intent.getStringExtra("packname");
        }

        if ( intent.getStringExtra("version") != null) {
            version = intent.getStringExtra("version");
        }

        if ( intent.getStringExtra("sessionToken") != null) {
            sessionToken = intent.getStringExtra("sessionToken");
        }

        // The default of true means a start without this extra, such as the first launch, never
        // runs the login branch; only a screen-on broadcast relayed by ScreenReceiver sends false.
        Boolean screenOff = intent.getBooleanExtra("screenOff", true);

        // Without the extra the current value is kept.
        tickFrequency = intent.getLongExtra("retainerTickFreq", tickFrequency);

        if(!running) {
            SdkUtils.logDebug("ServerPing", "onStartCommand: ServerPing not already running. Starting...");
            startRetainerTick();
            running = true;

        } else {
            SdkUtils.logDebug("ServerPing", "onStartCommand: ServerPing already running. Not Starting...");

        }

        if (!screenOff) {
              SdkUtils.logDebug("ServerPing", "ScreenOn event... initiating a fresh login.");
            //check if we need to send a the ScreenOn intent
              //we should not send this intent if Ease is not on front
              //Do this to avoid showing Ease while some other app is in foreground
              ActivityManager am = (ActivityManager)getSystemService(ACTIVITY_SERVICE);
              // Only the frontmost task is requested, and its top activity's class name is
              // compared with the two Ease activity names.
              List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);;
              SdkUtils.logDebug("current task :", "CURRENT Activity ::"
                      + taskInfo.get(0).topActivity.getClassName());

              ComponentName componentInfo = taskInfo.get(0).topActivity;
              if(componentInfo.getClassName().equals("com.cydavia.ease.appcatalog3.Ease") ||
                      componentInfo.getClassName().equals("com.cydavia.ease.appcatalog.Ease")){
                  SdkUtils.logDebug("ServerPing", "Ease is in foreground, firing SCREEN_ON intent");
                  easeInForeground = true;
              } else{
                  SdkUtils.logDebug("ServerPing", "Ease is not in foregorund. Witholding SCREEN_ON intent");
                  easeInForeground = false;
              }


            // The login runs on its own thread so onStartCommand returns at once; any exception is
            // caught and only logged, and in that case no SCREEN_ON intent is sent.
            new Thread(new Runnable() {
              @Override
              public void run() {
                AppFacade appFacade = AppFacade.getInstance();

                try {
                    appFacade.autoLogin(getApplicationContext(), email, password, passwordType, getTelephonyDeviceId(), packName, version, sessionToken);

                        if (easeInForeground) {
                            Intent in = new Intent("com.cydavia.ease.appcatalog3.action.SCREEN_ON");

                            in.putExtra("current", "current");
                            // Starting an activity from a service context needs NEW_TASK;
                            // SINGLE_TOP reuses the Ease instance already at the top instead of
                            // stacking another.
                            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

                            startActivity(in);
                        }

                } catch (Exception ex) {
                  CpicLog.logError("ServerPing--ServerPing: Failed doLogin()");
                }



              }
            }).start();
        }
    }

    // We want this service to continue running until it is explicitly
    // stopped, so return sticky.
    return START_STICKY;
  }

  @Override
  public void onDestroy() {
    SdkUtils.logDebug("ServerPing", "onDestroy().. stopping retainerTickProcess");
      if(screenReceiver != null) {
          unregisterReceiver(screenReceiver);
      }
    // Clearing the flag lets a later start schedule a fresh tick.
    if(running) {
      stopRetainerTick();
      running = false;
    }
  }

  private void startRetainerTick() {
    synchronized (lock) {
      if(tickExecutor == null) {
        // One thread, so ticks run one after another and never overlap.
        tickExecutor = new ScheduledThreadPoolExecutor(1);
      }

      tickExecutor.scheduleAtFixedRate(new Runnable() {
        @Override
        public void run() {
          SdkUtils.logDebug("ServerPing", "RETAINER TICK");
          final AppFacade appFacade = AppFacade.getInstance();

            // No keep-alive is sent on a tick where remember-me has expired.
            if (appFacade.isRememberMeExpired()) {
            SdkUtils.logDebug("ServerPing", "ServerPing: remember me expired");
                  if(!tickExecutor.isShutdown()) {
                      if(tickExecutor.isTerminating()) {
                          if(!tickExecutor.isTerminated()) {
                              tickExecutor.shutdown();
                          }
                      }
                  }
          } else {

                // logout() sends the keep-alive (updatetoken). A tick that fails, e.g. with the
                // network down, must not end the later ticks, as a thrown exception would.
                try {
                    serverClient.logout(loginToken);
                } catch (Exception e) {
                }
          }
        }
      }, tickFrequency, tickFrequency, TimeUnit.SECONDS);
    }
  }

  private void stopRetainerTick() {
    synchronized (lock) {
      if(tickExecutor != null) {
        // shutdownNow interrupts a tick in progress and drops the pending ones; nulling the field
        // makes the next start build a new executor.
        tickExecutor.shutdownNow();

        tickExecutor = null;
      }
    }
  }

    /**
     * Gives the device identifier that autoLogin receives; the call needs the phone-state
     * permission.
     */
    private String getTelephonyDeviceId(){
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getDeviceId();
    }
}
