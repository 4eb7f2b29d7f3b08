/*
 * Runs device registration with a push backend. initPush asks the server which channel to use;
 * startPush then starts either JPushInterface or the Baidu PushManager. bind sends the
 * registration id, alias and tags for a user, and unbind and sendReceipt report back to the
 * server. Requests go through ApiClient on the ExecutorProvider pool, and callbacks post Handler
 * messages so that startPush and bind retries run on the Handler's thread. State is shared across
 * calls: initPush sets pushChannel for bind and startPush, bind stores appCode and userName for
 * unbind, and bindAttempts counts failed binds. Each step reports its progress text to the
 * StatusListener and PushLog.
 */
package com.example.mysdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.baidu.android.pushservice.PushManager;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.DeviceIdSet;
import unnamed.PushLog;
import unnamed.UrlPaths;

public class PushService {

    // JPush为1 ，BaiDu为2
    private static int pushChannel = 1;

    /**
     * Replaced by the Context passed to the latest getInstance call; all metadata reads, SDK calls
     * and broadcasts use it, and a null Context makes readMetaData return null.
     */
    private static Context appContext;

    private static PushService instance;

    /**
     * Receives every status string from notifyStatus; while it is null, statuses are only logged.
     */
    public StatusListener listener;

    /**
     * Set by bind from the MyPushKey meta-data and cleared after a successful unbind; unbind does
     * nothing while it is empty.
     */
    private String appCode = "";

    private String userName = "";

    /**
     * Kept so that a retry from the Handler (message 100) can call bind again with the same ids
     * and user.
     */
    private DeviceIdSet bindInfo;

    /**
     * Failure counter for bind, starting at 1. Each failure adds one, and once it passes 3 it goes
     * back to 1 and the reset broadcast is sent. From 1, the first failure makes 2 and retries,
     * the second makes 3 and retries, and the third makes 4 and gives up.
     */
    public static int bindAttempts = 1;

    /**
     * The singleton is created only once, but appContext is overwritten on every call.
     */
    public static synchronized PushService getInstance(Context context) {
        if (instance == null) {
            instance = new PushService();
        }

        appContext = context;

        return instance;
    }

    /**
     * Created with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs the PushService, which is the thread that first calls getInstance. Message 1
     * runs startPush and message 100 repeats bind with the stored bindInfo and userName.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {

                case 1:
                    startPush();
                    break;
                case 100:
                    bind(bindInfo, userName);
                    break;

            }
        }

        ;
    };

    /**
     * 初始化push服务
     */
    public void initPush() {
        // Reports the status at once, then sends the request on the pool; the callbacks run on
        // that same pool thread.
        notifyStatus("正在初始化。。");

        ExecutorProvider.getExecutor().submit(new Runnable() {

            @Override
            public void run() {
                JSONObject params = new JSONObject();

                try {
                    // If MyPushKey is missing, readMetaData returns null, and JSONObject.put with
                    // a null value removes the key, so the body sent is an empty object.
                    params.put("appCode", readMetaData(appContext, "MyPushKey"));
                } catch (JSONException e) {
                }

                ApiClient
                        .getInstance(appContext)
                        .postData(
                                JSONObjectInstrumentation
                                        .toString(params), UrlPaths.initPath,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(
                                            String response) {
                                        if (null != response) {
                                            try {
                                                JSONObject object = JSONObjectInstrumentation
                                                        .init(response);
                                                // getString also converts a numeric result, so both
                                                // 1 and "1" count as success; a missing result,
                                                // channel or msg key throws JSONException, which
                                                // ends the callback without reporting any status.
                                                if (object.getString("result")
                                                        .equals("1")) {
                                                    notifyStatus("初始化成功:"
                                                            + response);

                                                    // JPush为1 ，BaiDu为2
                                                    pushChannel = object
                                                            .getInt("channel");

                                                    // startPush is posted to the handler rather than
                                                    // called here, so the SDKs are started on the
                                                    // Handler's thread and not on the pool thread.
                                                    Message msg = new Message();
                                                    msg.what = 1;
                                                    handler.sendMessage(msg);
                                                } else {
                                                    notifyStatus("初始化失败:"
                                                            + object.getString("msg"));
                                                }
                                            } catch (JSONException e) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        notifyStatus("连接服务器失败。。");
                                    }
                                });
            }
        });

    }

    /**
     * 绑定设备到推送服务接口
     *
     */
    public void bind(final DeviceIdSet deviceIds, final String account) {

        // These fields are set on the calling thread before the task is submitted, so the task, a
        // Handler retry and a later unbind all see the same appCode, user and ids.
        appCode = readMetaData(appContext, "MyPushKey");
        userName = account;
        bindInfo = deviceIds;

        ExecutorProvider.getExecutor().submit(new Runnable() {

            @Override
            public void run() {

                JSONObject bindParams = new JSONObject();

                try {
                    bindParams.put("appCode", appCode);

                    // registId comes from the channel: JPushInterface.getRegistrationID when
                    // pushChannel is 1, the static baiduRegId when it is 2, and an empty string
                    // otherwise.
                    if (pushChannel == 1) {
                        bindParams.put("registId", JPushInterface
                                .getRegistrationID(appContext));
                    } else if (pushChannel == 2) {
                        bindParams.put("registId", baiduRegId);
                    } else {
                        bindParams.put("registId", "");
                    }

                    // When the id is empty, no request is sent; the bind is retried after 2 s
                    // through message 100 until bindAttempts passes 3.
                    if (TextUtils.isEmpty(bindParams.getString("registId"))) {

                        bindAttempts++;
                        if (bindAttempts > 3) {
                            bindAttempts = 1;
                            sendResetBroadcast();
                            notifyStatus("绑定失败:registerID不能为null");
                        } else {
                            Message msg = new Message();
                            msg.what = 100;
                            handler.sendMessageDelayed(msg, 2000);
                            notifyStatus("bind..tryAgain");
                        }

                        // Returning here skips the network call; a retry enters bind again on the
                        // Handler's thread and submits a fresh task.
                        return;
                    }

                    // Concatenating with an empty string turns a null alias into the text null, so
                    // the alias key is always sent.
                    bindParams.put("alias", deviceIds.getAlias() + "");

                    // Tags are copied one by one into a JSONArray, and null or empty tags still
                    // send an empty tagArray, so the key is always present.
                    if (deviceIds.getTags() != null
                            && deviceIds.getTags().size() > 0) {
                        JSONArray tagArray = new JSONArray();

                        for (Object item : deviceIds.getTags()) {
                            tagArray.put(item);
                        }

                        bindParams.put("tagArray", tagArray);
                    } else {
                        bindParams.put("tagArray", new JSONArray());
                    }

                } catch (JSONException e) {
                }

                // userName is appended as the last path segment as it stands, so an empty account
                // gives a path ending in a slash.
                ApiClient
                        .getInstance(appContext)
                        .postData(
                                JSONObjectInstrumentation
                                        .toString(bindParams),
                                UrlPaths.bindPath
                                        + "/"
                                        + userName,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(
                                            String response) {
                                        if (null != response) {
                                            try {
                                                JSONObject resultObj = JSONObjectInstrumentation
                                                        .init(response);
                                                // On success only a status naming the SDK is
                                                // reported; a pushChannel other than 1 or 2 reports
                                                // nothing.
                                                if (resultObj.getString(
                                                        "result")
                                                        .equals("1")) {
                                                    // JPush
                                                    if (pushChannel == 1) {
                                                        notifyStatus("极光推送绑定成功");
                                                    } else if (pushChannel == 2) {
                                                        notifyStatus("百度推送绑定成功");
                                                    }
                                                } else {

                                                    // A rejection from the server uses the same counter
                                                    // as an empty id: a 2 s delay per retry, then the
                                                    // reset broadcast after the third failure.
                                                    bindAttempts++;
                                                    if (bindAttempts > 3) {
                                                        bindAttempts = 1;
                                                        sendResetBroadcast();
                                                        notifyStatus("绑定失败:"
                                                                + resultObj
                                                                .getString("msg"));
                                                    } else {
                                                        Message msg = new Message();
                                                        msg.what = 100;
                                                        handler.sendMessageDelayed(
                                                                msg,
                                                                2000);

                                                        notifyStatus("bind..tryAgain");
                                                    }
                                                }
                                            } catch (JSONException e) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        // A transport failure shares the same counter but retries
                                        // after only 1 s.
                                        bindAttempts++;
                                        if (bindAttempts > 3) {
                                            bindAttempts = 1;
                                            sendResetBroadcast();
                                            notifyStatus("连接服务器失败。。或者用户名为空!");
                                        } else {
                                            Message message = new Message();
                                            message.what = 100;
                                            handler.sendMessageDelayed(message,
                                                    1000);

                                            notifyStatus("bind..tryAgain");
                                        }

                                    }
                                });
            }
        });

    }

    /**
     * 解绑push服务
     */
    public void unbind() {

        // appCode is empty before any bind, null when MyPushKey is missing, and empty again after
        // a successful unbind; in those cases nothing is stopped or sent.
        if (TextUtils.isEmpty(appCode)) {
            notifyStatus("appCode不能为空，请确定您已绑定成功");
        } else {
            PushLog.log(PushLog.timestamp(System.currentTimeMillis()) + " / 解绑请求中。。。");
            // Both push SDKs are stopped locally before the server call, so they stay stopped
            // whatever the server answers.
            stopPush();

            ExecutorProvider.getExecutor().submit(new Runnable() {

                @Override
                public void run() {
                    JSONObject unbindParams = new JSONObject();

                    try {
                        unbindParams.put("appCode", appCode);
                    } catch (JSONException e) {
                    }

                    // Uses the userName stored by the last bind, so the unbind path names the same
                    // user.
                    ApiClient
                            .getInstance(appContext)
                            .postData(
                                    JSONObjectInstrumentation
                                            .toString(unbindParams),
                                    UrlPaths.unbindPath
                                            + "/"
                                            + userName,
                                    new ResultCallback() {

                                        @Override
                                        public void onSuccess(
                                                String response) {
                                            if (null != response) {
                                                try {
                                                    JSONObject resultObj = JSONObjectInstrumentation
                                                            .init(response);

                                                    if (resultObj
                                                            .getString(
                                                                    "result")
                                                            .equals("1")) {
                                                        notifyStatus("解绑成功");
                                                        // Clearing appCode makes a second unbind stop at the
                                                        // emptiness check instead of sending again.
                                                        appCode = "";
                                                    } else {
                                                        notifyStatus("解绑失败:"
                                                                + resultObj
                                                                .getString("msg"));
                                                    }
                                                } catch (JSONException e) {
                                                }
                                            }
                                        }

                                        @Override
                                        public void onFailure(String msg) {
                                            notifyStatus("连接服务器失败。。");
                                        }
                                    });
                }
            });

        }

    }

    /**
     * 回执
     *
     * @param receiptId
     */
    public void sendReceipt(final String receiptId) {
        notifyStatus("回执请求中..");

        ExecutorProvider.getExecutor().submit(new Runnable() {

            @Override
            public void run() {
                // Posts an empty body; the receipt id is sent only as the last path segment.
                ApiClient
                        .getInstance(appContext)
                        .postData(
                                "",
                                UrlPaths.receiptPath
                                        + "/" + receiptId,
                                new ResultCallback() {

                                    @Override
                                    public void onSuccess(
                                            String response) {
                                        if (null != response) {
                                            try {
                                                JSONObject resultObj = JSONObjectInstrumentation
                                                        .init(response);

                                                if (resultObj
                                                        .getString(
                                                                "result")
                                                        .equals("1")) {
                                                    // Status text includes the receiptId, so the
                                                    // listener can tell concurrent receipts apart.
                                                    notifyStatus("回执成功,receiptId:"
                                                            + receiptId);
                                                } else {
                                                    notifyStatus("回执失败"
                                                            + resultObj
                                                            .getString("msg"));
                                                }
                                            } catch (JSONException e) {
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        notifyStatus("连接服务器失败。。");
                                    }
                                });
            }
        });

    }

    /**
     * 读取application的metadata的值
     *
     * @param context
     * @param key
     * @return
     */
    private String readMetaData(Context context, String key) {
        // Same lookup as ApiClient.readMetaData: returns null for null inputs, a package that
        // cannot be found, missing meta-data or a missing key.
        if (context == null || key == null) {
            return null;
        }

        String value = null;
        ApplicationInfo info;
        try {
            info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);

            if (info != null) {
                Bundle metaData = info.metaData;
                if (metaData != null) {
                    value = metaData.getString(key);
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(" error ", "error " + e.getMessage());
        }

        return value;
    }

    /**
     * Set it before calling initPush or bind, because their first status is reported right away.
     */
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    /**
     * Stops both SDKs whatever pushChannel is, so the one that was started is stopped either way.
     */
    public void stopPush() {
        // JPush
        JPushInterface.stopPush(appContext);

        // BaiDu
        PushManager.stopWork(appContext);
    }

    /**
     * Stopping both first leaves only the SDK chosen by pushChannel running; any other channel
     * value leaves both stopped.
     */
    private void startPush() {

        // 先停止
        stopPush();

        // start
        if (pushChannel == 1) {
            JPushInterface.init(appContext);
            JPushInterface.resumePush(appContext);
        } else if (pushChannel == 2) {
            // The api_key meta-data value goes to PushManager.startWork; a missing key passes
            // null.
            PushManager.startWork(appContext, 0,
                    readMetaData(appContext, "api_key"));

            PushManager.resumeWork(appContext);
        }
    }


    /**
     * Public and static, and nothing in this class assigns it beyond the empty starting value;
     * bind sends it as registId when pushChannel is 2.
     */
    public static String baiduRegId = "";
    /**
     * Logs with a timestamp, then calls the listener on the calling thread, which may be the
     * caller's thread, a pool thread or the Handler's thread.
     */
    private void notifyStatus(String status) {
        PushLog.log(PushLog.timestamp(System.currentTimeMillis()) + " / " +status);
        if(listener != null){
            listener.onStatus(status);
        }
    }
    /**
     * Sent when bind gives up after three failures; it uses appContext, so getInstance must have
     * been given a non-null Context.
     */
    protected void sendResetBroadcast() {
        Intent i = new Intent();
        i.setAction(UrlPaths.bindFailedAction);
        appContext.sendBroadcast(i);
    }
}
