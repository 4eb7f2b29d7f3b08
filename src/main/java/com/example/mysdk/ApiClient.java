/*
 * Sends JSON bodies by HTTP POST to a base URL chosen once from the app's env meta-data, and
 * reports the outcome through a ResultCallback. getInstance must run first: it builds the
 * singleton and sets the shared static baseUrl, which postRequest puts in front of every relative
 * path. postData blocks on the network call, and PushService calls it from pool threads. A failed
 * or non-200 request reaches the caller as onFailure with a small JSON error object.
 */
package com.example.mysdk;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.blueware.agent.android.instrumentation.HttpInstrumentation;
import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.PushLog;

/**
 * 与服务器交互
 */
public class ApiClient {

    private static ApiClient instance = null;

    /**
     * Empty until the first getInstance call; later calls never compute it again, even when they
     * pass a different Context.
     */
    private static String baseUrl = "";

    private static String releaseUrl = "http://push.pushsvc.example/";

    private static String sitUrl = "http://pushsit.pushsvc.example/";

    private static String devUrl = "http://pushdev.pushsvc.example/";

    /**
     * Synchronized so two threads cannot both create the instance and resolve the URL at the same
     * time.
     */
    public static synchronized ApiClient getInstance(Context context) {
        if (instance == null) {
            instance = new ApiClient();
            baseUrl = resolveBaseUrl(context);
        }
        return instance;
    }

    /**
     * 根据env 生成url
     *
     * @param context
     */
    private static String resolveBaseUrl(Context context) {
        // Missing or unknown env values fall back to the sit URL. Mapping: ft gives the dev URL,
        // uat and sit give the sit URL, release gives the release URL, and any other value
        // starting with http is used as the base URL itself.
        String url = sitUrl;
        String env = readMetaData(context, "env");
        if (!TextUtils.isEmpty(env)) {
            if (env.equals("ft")) {
                url = devUrl;
            } else if (env.equals("uat")) {
                url = sitUrl;
            } else if (env.equals("sit")) {
                url = sitUrl;
            } else if (env.equals("release")) {
                url = releaseUrl;
            } else if (env.startsWith("http")) {
                url = env;
            } else {
                url = sitUrl;
            }
        }
        return url;
    }

    /**
     * Runs on the calling thread and returns only after the request ends; with a null callback the
     * outcome is dropped. Every null from postRequest (an exception or a status other than 200)
     * turns into onFailure carrying Code 400 and a connection-failure message, not the real HTTP
     * status.
     */
    public void postData(String data, String url, ResultCallback callback) {

        String jsonString = postRequest(data, url);
        JSONObject errMsg = null;
        if (callback != null) {
            if (jsonString != null) {
                callback.onSuccess(jsonString);
            } else {
                errMsg = new JSONObject();
                try {
                    errMsg.put("Code", "400");
                    errMsg.put("Message", "连接服务器失败");
                    callback.onFailure(JSONObjectInstrumentation
                            .toString(errMsg));
                } catch (JSONException e) {

                }
            }
        }

    }

    /**
     * 提交post请求
     *
     * @param data
     */
    private String postRequest(String data, String url) {
        String result = null;
        try {
            // Plain concatenation, so no slash is added between baseUrl and the relative path.
            URL requestUrl = new URL(baseUrl + url);
            PushLog.log(PushLog.timestamp(System.currentTimeMillis())
                    + " / " + requestUrl.toString() + "-----data--->" + data);

            HttpURLConnection conn = (HttpURLConnection) HttpInstrumentation.openConnection(requestUrl.openConnection());
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(true);

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("Content-Length",
                    String.valueOf(data.getBytes().length));
            conn.setRequestMethod("POST");
            // Connect timeout is 3 s and read timeout 5 s; going past either throws, and the
            // method then returns null.
            conn.setConnectTimeout(3000);
            conn.setReadTimeout(5000);
            conn.connect();
            OutputStream out = conn.getOutputStream();
            out.write(data.getBytes("utf-8"));

            // Only status 200 reads a body; any other status leaves result null, which postData
            // reports as a failure.
            if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream in = conn.getInputStream();
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                byte[] buffer = new byte[1024];
                int len = 0;
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }

                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                result = baos.toString();
                baos.close();
                in.close();

            }
        } catch (Exception e) {
            // Every exception, whether a malformed URL, a timeout or an I/O error, is logged here
            // and ends with a null result.
            Log.e("contacts--->", "链接异常");
        }
        return result;

    }

    /**
     * 读取application的metadata的值
     *
     * @param context
     * @param key
     * @return
     */
    private static String readMetaData(Context context, String key) {
        // Returns null for a null context or key, a package name that cannot be found, an
        // application with no meta-data, or a key with no string value.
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

}
