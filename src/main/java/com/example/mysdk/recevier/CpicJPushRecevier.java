/*
 * Abstract broadcast receiver that turns JPush intents into five abstract callbacks and logs each
 * event through PushLog. Registration, bind-failure and notification broadcasts are unpacked from
 * the extras and passed straight on. Custom messages are JSON: msgContent is either taken as is
 * or, when encryptFlag is 1, AES-decrypted with a fixed key in ECB mode. A receiptFlag of 1 starts
 * ReceiptService with the receiptId. Actions that match no branch are ignored.
 */
package com.example.mysdk.recevier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.example.mysdk.aes.AesDecryptor;
import com.example.mysdk.service.ReceiptService;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushLog;
import unnamed.PushConstants;

public abstract class CpicJPushRecevier extends BroadcastReceiver {
    public abstract void onRegistered(Context context, String regId);


    public abstract void onBindFailed(Context context, String result);

    public abstract void onMessage(Context context, String jsonObject);

    public abstract void onNotificationReceived(Context context, int notificationId, String tital, String content);

    public abstract void onNotificationOpened(Context context, int notificationId, String tital, String content);

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();

        if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
            String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
            String timePrefix = PushLog.timestamp(System.currentTimeMillis()) + " / ";

            PushLog.log(timePrefix + "极光推送绑定成功:regid=" + regId);

            onRegistered(context, regId);
        } else if (PushConstants.ACTION_BIND_FAILED.equals(intent.getAction())) {
            onBindFailed(context, "绑定失败");
        } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            // Starts as the raw JSON text; if parsing fails or encryptFlag is missing, onMessage
            // receives that raw text unchanged.
            String content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
            try {
                JSONObject contentJObject = new JSONObject(content);
                // getInt throws when the field is absent or not numeric, and the catch blocks
                // below absorb that before any receipt is sent.
                String encryptFlag = String.valueOf(contentJObject.getInt("encryptFlag"));
                if (!TextUtils.isEmpty(encryptFlag) && contentJObject.getInt("encryptFlag") == 1) {
                    String msgContentEncry = contentJObject.getString("msgContent");
                    if (!TextUtils.isEmpty(msgContentEncry)) {
                        // decrypt returns null on any failure, so a bad ciphertext reaches
                        // onMessage as null; an empty msgContent leaves content as the raw JSON.
                        content = AesDecryptor.decrypt(msgContentEncry, "YOUR_AES_KEY", 0);//ECB
                    }
                } else {
                    content = contentJObject.getString("msgContent");
                }
                // Read after content is set, so a missing receiptFlag still delivers the message
                // but sends no receipt.
                String receiptFlag = String.valueOf(contentJObject.getInt("receiptFlag"));
                if (!TextUtils.isEmpty(receiptFlag) && contentJObject.getInt("receiptFlag") == 1) {
                    String receiptId = contentJObject.getString("receiptId");
                    sendReceipt(receiptId, context);
                }
            } catch (JSONException e) {
            } catch (Exception e) {
            }
            // Always runs in this branch, with content holding the raw text, the decrypted text,
            // null, or msgContent.
            onMessage(context, content);
            String timePrefix = PushLog.timestamp(System.currentTimeMillis()) + " / ";
            PushLog.log(timePrefix + "极光自定义透传消息内容:" + content);
        } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
            int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String msgcontent = bundle.getString(JPushInterface.EXTRA_ALERT);
            String timePrefix = PushLog.timestamp(System.currentTimeMillis()) + " / ";
            PushLog.log(timePrefix + "极光通知内容:" + "notifactionId=" + notifactionId + "  tital=" + title + "  content=" + msgcontent);
            onNotificationReceived(context, notifactionId, title, msgcontent);

        } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            String timePrefix = PushLog.timestamp(System.currentTimeMillis()) + " / ";
            PushLog.log(timePrefix + "用户点开了通知栏");
            int extra_id = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
            String extra_title = bundle.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
            String extra_alert = bundle.getString(JPushInterface.EXTRA_ALERT);
            onNotificationOpened(context, extra_id, extra_title, extra_alert);
        }
    }

    /**
     * ReceiptService handles the id on its own worker thread, not the receiver's.
     */
    private void sendReceipt(String receiptId, Context context) {
        Intent receiptIntent = new Intent(context, ReceiptService.class);
        receiptIntent.putExtra("receiptId", receiptId);
        context.startService(receiptIntent);
    }

}
