/*
 * Keeps a sticky foreground service running that relays SDK call and login events into the app's
 * UI. onCreate registers a call listener and a login listener with the SdkJni singleton. onDestroy
 * removes them and tells the SDK to stop and clear. Each UI action taken from an SDK callback
 * (starting an activity, a toast, the kick-off broadcast) is posted through mainHandler, while
 * ringing and audio-mode changes run directly inside the callback. Incoming calls open
 * DummyIncomingCallActivity, and a confirmed invite in a matching video group opens VideoActivity.
 */
package com.zenbeno.sdk.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.zenbeno.sdk.activity.DummyIncomingCallActivity;
import com.zenbeno.sdk.activity.VideoActivity;
import com.zenbeno.sdk.media.HycAudioManager;
import com.seldeto.hycsdk.DefaultCallCallBack;
import com.seldeto.hycsdk.HycSdkListeners;
import com.seldeto.hycsdk.SdkJni;

import unnamed.AppLog;
import unnamed.CallNotifier;

public class SdkService extends Service {

    private static final String tag = SdkService.class.getSimpleName();

    /**
     * Enters the foreground under the same id 1001 with a bare Notification, then at once leaves
     * the foreground, removing that notification, and stops itself. It holds no state and is
     * started only from SdkService.onStartCommand on API 18 and later.
     */
    public static class InnerServeice extends Service{

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            startForeground(1001,new Notification());
            //stop service
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }
    }

    /**
     * Built when the service is constructed, which Android does on the main thread, so posted
     * runnables run on the main looper where toasts and activity starts belong.
     */
    private Handler mainHandler=new Handler();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        AppLog.debug(tag,"on sdkservice onStartCommand");
        // Below API 18 the bare notification is posted directly. From API 18 the helper service is
        // started first, and then this service enters the foreground under the same id 1001.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            startForeground(1001, new Notification());// build the service is foreground-running.
        }else{
            //start gone service
            startService(new Intent(this, InnerServeice.class));
            startForeground(1001, new Notification());
        }
        // START_STICKY asks the system to recreate the service after it is killed; a recreated
        // instance runs onCreate again and so registers fresh listeners.
        return START_STICKY;
    }

    @Override
    @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLog.debug(tag,"on sdkservice onLowMemory");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Registering in onCreate rather than onStartCommand keeps repeated startService calls
        // from adding duplicate listeners, because onCreate runs once per service instance.
        registerCallListener();
        registerLoginListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AppLog.debug(tag,"on sdkservice onDestroy");
        // Teardown order: detach the call listener, stop and clear the SDK, drop the foreground
        // notification, then detach the login listener. Only unregisterLoginListener also nulls
        // its field; callListener keeps its reference.
        SdkJni.getinstance().unListen(callListener);
        SdkJni.getinstance().stopAll();
        SdkJni.getinstance().clear();
        stopForeground(true);
        unregisterLoginListener();
    }

    /**
     * calllistener
     */
    private HycSdkListeners.CallListener callListener=null;

    /**
     * Kept so that unregisterLoginListener can remove the same instance that was added; it is null
     * before registration and after removal.
     */
    private HycSdkListeners.LoginListener loginListener=null;

    /**
     * The caller name and dialog id travel as extras. NEW_TASK is needed because the context
     * passed in is not an Activity. SINGLE_TOP reuses a VideoActivity already at the top of its
     * task instead of stacking another one.
     */
    private void openVideoActivity(Context context, int dialogId, String displayName) {
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra(VideoActivity.EXTRA_DIALOG_ID, dialogId);
        intent.putExtra(VideoActivity.EXTRA_CALLER, displayName);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /**
     * Started in a new task, which Android requires when starting an activity from a non-Activity
     * context such as the application context used here.
     */
    private void showIncomingCall(Context context, String caller, String group, int dialogId) {
        Intent intent = new Intent(context, DummyIncomingCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // These plain-string keys must match what DummyIncomingCallActivity reads. "subject"
        // carries group.
        intent.putExtra("caller", caller);
        intent.putExtra("subject", group);
        intent.putExtra("dialogId", dialogId);
        context.startActivity(intent);
    }

    /**
     * 监听sdk来响应
     */
    private void registerCallListener() {
        callListener = new DefaultCallCallBack() {
            @Override
            public void onIncomingCallRequest(final int dialogId, final String caller, final String group) {
                // Ringing and in-call audio mode begin on the callback's thread before the
                // incoming-call screen is posted to the main thread; onIncomingCallCanceled undoes
                // both.
                CallNotifier.getInstance(SdkService.this).startRinging();
                HycAudioManager.getInstance(SdkService.this).enterInCallMode();
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        showIncomingCall(getApplicationContext(), caller, group, dialogId);
                    }
                });
            }

            @Override
            public void onIncomingCallCanceled(final int dialogId) {
                // Reverses only the ringing and the audio mode; dialogId is not used and nothing
                // is posted to the UI.
                CallNotifier.getInstance(SdkService.this).stopRinging();
                HycAudioManager.getInstance(SdkService.this).leaveInCallMode();
            }

            @Override
            public void onInvitedConfirmed(final int dialogId) {
                 // The group is read on the callback's thread and captured by the runnable, while
                 // the caller name is read later, on the main thread.
                 final String group = SdkJni.getinstance().getGroup(dialogId);

                // only live-video and video-chat groups open the video screen
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // contains matches LiveVideo anywhere in the name, but VideoChat must
                        // match exactly. For example, "LiveVideo-1" opens the screen and
                        // "VideoChat-1" does not; a null group opens nothing.
                        if (group!=null && (group.contains("LiveVideo") || group.equals("VideoChat"))) {
                            openVideoActivity(getApplication(), dialogId,
                                    SdkJni.getinstance().getCaller(dialogId));
                        }
                    }
                });
            }
        };
        // onDestroy passes this same field to unListen, so the field must keep pointing at the
        // registered instance.
        SdkJni.getinstance().listen(this.callListener);
    }

    private void registerLoginListener() {
        loginListener = new HycSdkListeners.LoginListener() {
            @Override
            public void onLogin(String sCode, String sInfo, int loginStatusType) {
                Log.d(tag,String.format("login status is statusType[%d],sCode[%s],sInfo[%s]", loginStatusType, sCode,sInfo));
                int statusCode=0;
                try {
                     // A null or non-numeric sCode makes valueOf throw, which ends handling here
                     // with no toast. This holds even for type 3, so a kick-off with such a code
                     // sends no broadcast.
                     statusCode=Integer.valueOf(sCode);
                } catch (Exception e) {
                    return;
                }
                // Type 1: any code but 200 means the session dropped. Type 2: 100 means keepalive
                // failed and a reconnect starts, and any other non-200 code means the reconnect
                // failed. Type 3 means kicked off; receivers of "com.zenbeno.login" get
                // beLoginOut=true. Other types only log.
                if (loginStatusType==1){
                    // For example, type 1 with code 200 shows nothing, and code 401 shows the long
                    // toast.
                    if (statusCode!=200){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "您已经掉线", Toast.LENGTH_LONG).show();
                            }
                        });
                    }
                }else  if (loginStatusType==2){
                    // 100 is tested before the general non-200 branch so that it gets its own
                    // toast; code 200 falls through both checks and shows nothing.
                    if (statusCode==100){
                       mainHandler.post(new Runnable() {
                           @Override
                           public void run() {
                               Toast.makeText(getApplicationContext(), "保活失败，开始重连", Toast.LENGTH_SHORT).show();
                           }
                       });

                    }else if (statusCode!=200){
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getApplicationContext(), "尝试重连失败", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }else if (loginStatusType==3){
                    // Type 3 ignores statusCode; the toast and the broadcast run together in one
                    // main-thread runnable.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getApplicationContext(), "您已经被踢下线", Toast.LENGTH_SHORT).show();
                            Intent loggedOutBroadcast=new Intent("com.zenbeno.login");
                            loggedOutBroadcast.putExtra("beLoginOut", true);
                            sendBroadcast(loggedOutBroadcast);
                        }
                    });
                }
            }
        };
        SdkJni.getinstance().addLoginListener(loginListener);
    }

    private void unregisterLoginListener() {
        // The null check turns a second call, or a call made before registration, into a no-op.
        if (loginListener!=null) {
            SdkJni.getinstance().removeLoginListener(loginListener);
            loginListener=null;
        }
    }
}
