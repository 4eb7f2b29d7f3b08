/*
 * Keeps session and login data in Android SharedPreferences: a Gson-serialized SessionInfo under
 * one key of the default preferences, and the login fields, user name, encrypted password, last
 * login time and remember flag in the private "login_info" file. saveLogin writes the time as UTC
 * text, and getSavedLogin compares it against getCurrentDate, returning the decrypted password
 * only inside the sessionValiditySeconds window. loadAssetProperties separately parses key=value
 * lines from a bundled asset into a map.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.cydavia.ease.appcatalog.shared.utils.ApkInstallHelper;
import com.cydavia.ease.appcatalog.shared.utils.LogPaths;
import com.cydavia.ease.appcatalog.utils.CpicLog;
import com.cydavia.sdk.core.model.SessionInfo;
import com.google.gson.Gson;
import com.welretor.tools.WelretorTools;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 本地数据缓存辅助类
 */
public class LocalDataStore {

    /** mime 类型 */
    private static List<String> mimeTypes = new ArrayList<String>();
    static {
        mimeTypes.add("audio/midi");
    }

    /** 支持邮箱 */
    private static String supportEmail = "";

    /** 已登录用户名 */
    private static String currentUser = "";

    /** 登录数据有效期（秒），默认12小时 */
    static long sessionValiditySeconds = 43200;

    /**
     * 读取 base session info
     */
    public static SessionInfo getSessionInfo(Context ctx) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SessionInfo sessionInfo;
        Gson gson = new Gson();
        String json="";
        try {
            // Any exception while reading or parsing, such as malformed JSON, ends in a null
            // result instead of reaching the caller.
            json = settings.getString("sessioninfo", null);
            sessionInfo = gson.fromJson(json, SessionInfo.class);
        } catch (Exception e) {
            sessionInfo = null;
        }
        return sessionInfo;
    }

    public static void saveSessionInfo(Context ctx, SessionInfo info) {
        SharedPreferences settings = PreferenceManager
                .getDefaultSharedPreferences(ctx);
        SharedPreferences.Editor editor = settings.edit();
        Gson gson = new Gson();
        String json = gson.toJson(info);
        editor.putString("sessioninfo", json);
        // commit writes synchronously on the calling thread, and its boolean result is ignored.
        editor.commit();
    }

    /**
     * 保存登录 session 数据.
     */
    public static void saveLoginInfo(Context context, String sessionToken, String sessionRandom, String loginName, String devicesn, String p13info, boolean is_p13_user, String corpcode) {
        // These keys live in "login_info", not in the default preferences that hold the session
        // info, so each store must be read and cleared on its own.
        SharedPreferences settings = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("sessionToken", sessionToken);
        editor.putString("sessionRandom", sessionRandom);
        editor.putString("loginName", loginName);
        editor.putString("devicesn", devicesn);
        editor.putString("p13info", p13info);
        editor.putBoolean("is_p13_user", is_p13_user);
        editor.putString("corpcode", corpcode); //企业标识码
        editor.commit();
    }

    public static void putLoginValue(Context context, String key, String value) {
        SharedPreferences settings = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static void markLoggedIn(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        settings.edit().putString("islogin", "true").commit();
    }

    public static void clearLoginValue(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key is set to an empty string instead of being removed, so getLoginValue returns ""
        // in both cases.
        editor.putString(key, "");
        editor.commit();
    }

    public static String getLoginValue(Context context, String key) {
        SharedPreferences settings = context.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        return settings.getString(key, "");
    }

    // 检查key对应的value,true或者false
    public static boolean getLoginFlag(Context ctx, String key) {
        SharedPreferences settings = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        // Only reads values stored with putBoolean, such as is_p13_user; a missing key gives
        // false.
        return settings.getBoolean(key, false);
    }

    // 获取用户名
    public static String getUserName(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        return settings.getString("user", "");
    }

    // 保存用户名 + 密码
    public static void saveLogin(Context ctx, String username, String password, boolean remember) {
        // 记录当前用户
        currentUser = username;
        // 保存用户名和密码
        SharedPreferences settings = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("user", username);
        // An empty password, or a failed encryption, leaves any earlier encrypted password in
        // place, while the user name, time and flag are still written.
        if (!ApkInstallHelper.isEmpty(password)) {
            try {
                String pass = WelretorTools.encrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
                editor.putString(LogPaths.passwordKey, pass);
            } catch (Exception e) {
                CpicLog.logError("LocalData--Encryption failed with " + e.getMessage() + " (" + e.toString() + ")");
            }
        }
        // The time is stored as UTC text, which getSavedLogin reads back with a parser in the
        // default zone.
        editor.putString("last_login", formatDate(new Date()));
        editor.putBoolean("remember", remember);
        editor.commit();
    }

    public static Map<String, String> getSavedLogin(Context ctx) {
        SharedPreferences settings = ctx.getSharedPreferences("login_info", Context.MODE_PRIVATE);
        String email = settings.getString("user", null);
        String password = settings.getString(LogPaths.passwordKey, null);
        String dateTime = settings.getString("last_login", null);
        boolean remember = settings.getBoolean("remember", false);
        CpicLog.logDebug("Login--email=" + email + ", password=***, dateTime=" + dateTime + ", remember=" + remember);

        Map<String, String> creds = new HashMap<String, String>(4);
        long lastLogin = 0;
        // When no time is stored, or the stored one fails to parse, last_login stays "0" and no
        // password is returned.
        if (!ApkInstallHelper.isEmpty(dateTime)) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date lastLoginDate = fmt.parse(dateTime);
                CpicLog.logDebug("Login--last login=" + lastLoginDate.toString());
                CpicLog.logDebug("Login--now=" + getCurrentDate().toString());
                lastLogin = lastLoginDate.getTime();
                // currentUser is updated whenever the time parses, even when the login has
                // expired.
                currentUser = email;
                // check if the login credentials are still valid
                final long elapsed = (getCurrentDate().getTime() - lastLogin) / 1000L;
                CpicLog.logDebug("Login--elapsed time " + elapsed);
                // When elapsed reaches the limit, lastLogin is reset to 0, so the result looks the
                // same as when no time was stored.
                if (elapsed < LocalDataStore.sessionValiditySeconds) {
                    CpicLog.logDebug("Login--login data are still valid");
                    try {
                        CpicLog.logDebug("LocalData--Password to decrypt=***");
                        // A missing stored password puts null under "password"; a decryption
                        // failure leaves that key out of the map.
                        if (password != null) password = WelretorTools.decrypt(password, "ENCRYPTION_KEY_PLACEHOLDER");
                        else password = null;
                        creds.put("password", password);
                    } catch (Exception e) {
                        CpicLog.logError("LocalData--Decryption failed with " + e.getMessage() + " (" + e.toString() + ")");
                    }
                } else {
                    // The login credentials expired, so no password returned
                    lastLogin = 0;
                }
            } catch (ParseException e) {
            }
        }
        // email is null when no user was saved; the map always holds email, last_login and
        // remember, and holds password only on the path above.
        creds.put("email", email);
        creds.put("last_login", lastLogin + "");
        creds.put("remember", Boolean.toString(remember));

        return creds;
    }

    public static void clearAll(Context ctx) {
    }

    public static final void setSupportEmail(String email) {
        // Input that ApkInstallHelper.isEmpty rejects leaves the previous support email in place.
        if (!ApkInstallHelper.isEmpty(email)) {
            CpicLog.logDebug("LocalData--Support email=" + email);
            supportEmail = email;
        }
    }

    /**
     * 将日期按 UTC 格式化为 yyyy-MM-dd HH:mm:ss.
     */
    public static String formatDate(Date date) {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Fixing the zone to UTC makes the stored text the same whatever the device zone is.
        fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
        return fmt.format(date);
    }

    // 当前 UTC 时间按本地时区解析得到的日期
    public static Date getCurrentDate() {
        String date;
        Date currentDate;
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = formatDate(new Date());
        try {
            // Parsing in the default zone shifts the instant by the device's UTC offset, the same
            // shift getSavedLogin applies to last_login; if parsing fails, the plain current time
            // is used.
            currentDate = fmt.parse(date);
        } catch (ParseException px) {
            currentDate = new Date();
        }
        return currentDate;
    }

    public static Map<String, String> loadAssetProperties(Context context, String asset) {
        Map<String, String> props = new HashMap<String, String>();
        BufferedReader r = null;
        try {
            r = new BufferedReader(new InputStreamReader(context.getAssets().open(asset)));
            String line;
            while ((line = r.readLine()) != null) {
                // The comment check runs on the raw line, so a "#" line with leading spaces is
                // parsed as data.
                if (!line.startsWith("#")) {
                    // split drops trailing empty parts, so "key=" and a line with no "=" give one
                    // element and are skipped, while "a=b=" gives two and stores "b".
                    String[] array = line.split("=");
                    if (array.length == 2) {
                        props.put(array[0].trim().toLowerCase(), array[1].trim());
                    }
                    else if (array.length > 2) {
                        // With more than two parts the value is everything after the first "=", so
                        // "url=x=1" maps "url" to "x=1".
                        int j = line.indexOf('=');
                        String value = line.substring(j + 1).trim();
                        props.put(array[0].trim().toLowerCase(), value);
                    }
                }
            }
        }
        catch (IOException e) {
            // After a read error the keys parsed so far are still returned.
            CpicLog.logInfo("LocalData==Error=" + e.getMessage());
        }
        finally {
            if (r != null) {
                try {
                    // Closing the reader in finally closes the asset stream as well, whether or
                    // not reading succeeded.
                    r.close();
                }
                catch (IOException e) {
                    CpicLog.logDebugWithTag("LocalData", Log.getStackTraceString(e));
                }
            }
        }

        return props;
    }

}
