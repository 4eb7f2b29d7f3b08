/*
 * Receives push messages through the base receiver and, unless the "baiduMessagePlay" preference
 * is "0", vibrates for one second and reads each message aloud with text-to-speech. Messages go
 * into a shared static queue whose head is the message being spoken. The completion and error
 * callbacks remove the head and start the next entry, so a new message starts speech itself only
 * when the queue was empty. The speech engine is created once and kept in a static field for later
 * receiver instances; until it reports ready, the message is handed to init and spoken from the
 * init callback. The other callbacks only log.
 */
package com.cydavia.ease.appcatalog.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Vibrator;
import android.widget.Toast;

import belletec.plugins.m.cordova.xunfei.MXFTTS;

import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.example.mysdk.recevier.CpicJPushRecevier;
import com.iflytek.cloud.SpeechError;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class JPushReceiver extends CpicJPushRecevier {

    public static final String logTag = JPushReceiver.class.getSimpleName();

    // 语音
    private static MXFTTS speechTts = null;
    //语音列表
    private static List<String> speechQueue = Collections.synchronizedList(new ArrayList<String>());

    private static char[] CHINESE_DIGITS = {'零', '一', '二', '三', '四', '五', '六', '七', '八', '九'};
    public static Handler handler = null;
    public static int counter = 0;
    public static String lastMessage = null;
    public static String lastExtra = null;
    /**
     * Looked up lazily, either in onReceive or in onMessage if it is still null when a message
     * arrives.
     */
    private Vibrator vibrator;
    private Map<String, String> extras = null;

    @Override
    public void onReceive(Context context, Intent intent) {
        CpicLog.logErrorWithTag(logTag, "onReceive");
        super.onReceive(context, intent);
        // Runs after the base receiver has handled the intent, which is why onMessage repeats this
        // lookup when the field is still null.
        if (vibrator == null) {
            vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        }
    }

    @Override
    public void onRegistered(Context context, String registrationId) {
        CpicLog.logErrorWithTag(logTag, "onCpicBind");
    }

    @Override
    public void onBindFailed(Context context, String error) {
        CpicLog.logErrorWithTag(logTag, "onCpicFailure");
    }

    @Override
    public void onMessage(final Context context, String message) {
        CpicLog.logErrorWithTag(logTag, "onCpicMessagemessage: " + message);
        // 如果消息播报的设置不为"0"，则开始播报
        if (isMessagePlayEnabled(context)) {
            if (vibrator != null) {
                vibrator.vibrate(1000);
            } else {
                vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
                vibrator.vibrate(1000);
            }
            if (message != null) {
                // A non-empty queue means a message is already being spoken or the engine is still
                // starting, so this message only waits its turn for the completion callback.
                if(speechQueue.size()>0) {
                    speechQueue.add(message);
                } else {
                    speechQueue.add(message);
                    // Built only for the first message; its listeners keep the context of that
                    // first call for their toasts.
                    if (speechTts == null) {
                        MXFTTS.speechUtilityInit(context);
                        speechTts = new MXFTTS(context);
                        speechTts.setInitListener(new MXFTTS.MXFTTSInitListener() {
                            @Override
                            public void onInit(int code, String message) {
                                // Code 0 means the engine is ready; the message passed to init
                                // comes back here and is spoken. On failure the queue is emptied
                                // so the next message takes the empty-queue path and tries again.
                                if (code == 0) {
                                    if (message != null && !message.equals("")) {
                                        speechTts.playUnStop(message);
                                    }
                                } else {
                                    Toast.makeText(context, "初始化失败,错误码 : " + code, Toast.LENGTH_SHORT).show();
                                    speechQueue.clear();
                                }
                            }
                        });
                        speechTts.setSpeakListener(new MXFTTS.MXFTTSSpeakListener() {
                            @Override
                            public void onBegin() {
                            }

                            @Override
                            public void onError(int errorCode) {
                                Toast.makeText(context, "播放失败,错误码 : " + errorCode, Toast.LENGTH_SHORT).show();
                                // The failed head is dropped and the next entry is started, so one
                                // bad message does not hold up the ones behind it.
                                speechQueue.remove(0);
                                if(speechQueue.size()>0) {
                                    speechTts.playUnStop(speechQueue.get(0));
                                }
                            }

                            @Override
                            public void onCompleted(SpeechError error) {
                                // The SpeechError argument is not inspected; the head is removed
                                // and the next entry played either way.
                                speechQueue.remove(0);
                                if(speechQueue.size()>0) {
                                    speechTts.playUnStop(speechQueue.get(0));
                                }
                            }
                        });
                    }
                    if (!speechTts.isReady) {
                        //一定要初始化完成后再进入合成
                        speechTts.init(message);
                    } else {
                        speechTts.playUnStop(message);
                    }
                }
            }
        }
    }

    @Override
    public void onNotificationReceived(Context context, int notificationId, String notificationTitle, String notificationContent) {
        CpicLog.logErrorWithTag(logTag, "onCpicNotiication");
    }

    @Override
    public void onNotificationOpened(Context context, int notificationId, String notificationTitle, String notificationContent) {
        CpicLog.logErrorWithTag(logTag, "onCpicClickNotiication");
    }

    /**
     * The default "1" means playback is on until a value of exactly "0" is stored: no entry gives
     * "1" and true, while "0" gives false.
     */
    public boolean isMessagePlayEnabled(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("baiduMessagePlay", Context.MODE_PRIVATE);
        String messagePlay = preferences.getString("baiduMessagePlay", "1");
        return !messagePlay.equals("0");
    }

}
