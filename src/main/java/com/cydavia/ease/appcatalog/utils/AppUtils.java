/*
 * Holds app-wide static state and helpers. It stores a lock gesture as a dash-separated string of
 * coordinate digit pairs and rebuilds it into a shared cell list. It keeps a nested configuration
 * map of view and string resource ids. Its routines exit to the home screen, check installed
 * packages, decode Base64 GBK user records and switch WebView debugging. Several helpers read the
 * bundled app.conf asset, and appConfig is loaded from it when the class is first initialized, so
 * AppCatalog.appContext must already be set by then.
 */
package com.cydavia.ease.appcatalog.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.webkit.WebView;

import com.cydavia.ease.appcatalog.AppCatalog;
import com.cydavia.ease.appcatalog.CkLocationService;
import com.cydavia.ease.appcatalog.cpic.UserInfo;
import com.cydavia.ease.appcatalog.shared.utils.ApkInstallHelper;
import com.cydavia.sdk.appcatalog.model.P13UserInfo;
import com.cpic.appstore.R;
import com.welretor.tools.Base64;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AppFacade;
import unnamed.LocalDataStore;

/**
 * <p/>
 * 工具类
 */
public class AppUtils extends ApkInstallHelper {
    /**
     * Must be set before loadPatternCells runs, because that method reads its gesture string with
     * no null check.
     */
    public static UserInfo patternStore;
    /**
     * Shared by both pattern methods: joinPatternCodes serializes it, and loadPatternCells appends
     * to it without clearing it first.
     */
    public static List<LockPatternView.Cell> patternCells = new ArrayList<LockPatternView.Cell>();

    public static String stealthFlag = "0";
    public static String defaultValue = "0";
    public static String onValue = "1";

    /**
     * Read once during static initialization, so it reflects app.conf as it was at first use of
     * this class.
     */
    public static Map<String, String> appConfig = LocalDataStore.loadAssetProperties(AppCatalog.appContext, "app.conf");

    //Custom apk install udi form Shared Utils
    public static HashMap<String, Object> viewIdMap = new HashMap<String, Object>();

    static {
        viewIdMap.put("empty_message_id", R.id.empty_message);
        viewIdMap.put("progress_id", R.id.progressOverlay);
    }

    /**
     * Declared before the static blocks that fill it, because static initializers run in textual
     * order and an earlier block would find this field still null.
     */
    public static HashMap<String, Object> configMap = new HashMap<String, Object>();

    static {
        // Stores a reference to viewIdMap rather than a copy, so later changes to viewIdMap show
        // through configMap.
        configMap.put("field_map", viewIdMap);
    }

    public static HashMap<String, Integer> downloadStringIds = new HashMap<String, Integer>();

    static {
        downloadStringIds.put("title", R.string.install_dialog_title);
        downloadStringIds.put("message", R.string.install_dialog_text);
        downloadStringIds.put("progress_message", R.string.downloading_i_of_n);
        downloadStringIds.put("couldnt_message", R.string.couldnt_download);

        // Nested the same way as field_map, under the download_rsrc key.
        configMap.put("download_rsrc", downloadStringIds);
    }

    static {
        configMap.put("title_id", R.string.install_app);
        configMap.put("3rd_party_msg_id", R.string.enableUnknownSources);
        configMap.put("no_id", R.string.no);
        configMap.put("yes_id", R.string.yes);
        configMap.put("confirm_msg_id", R.string.confirm_app_install);
        configMap.put("confirm_msg_id_er", R.string.confirm_app_install_err);
        configMap.put("confirm_app_update", R.string.confirm_app_update);
    }

    /**
     * Writes each cell as its column digit, then its row digit, then a dash. Cells at column 1 row
     * 0 and column 2 row 1 give "10-21-", and an empty list gives "". A round trip only works
     * while both coordinates are single digits.
     */
    public static String joinPatternCodes() {
        String codeStr = "";

        for (LockPatternView.Cell cell : patternCells) {
            codeStr += "" + cell.getColumn() + cell.getRow() + "-";
        }

        return codeStr;
    }

    /**
     * Reverses joinPatternCodes. "10-21-" splits into "10" and "21", because split drops the
     * trailing empty piece. Each pair's first digit, the column, is passed to Cell.of as the
     * second argument. Every piece must hold at least two characters, or the indexing below
     * throws.
     */
    public static List<LockPatternView.Cell> loadPatternCells() {
        String codeStr = patternStore.getGesture();
        String[] codeArray = codeStr.split("-");

        for (int i = 0; i < codeArray.length; i++) {
            char[] charArray = codeArray[i].toCharArray();
            int x = Integer.parseInt(String.valueOf(charArray[0]));
            int y = Integer.parseInt(String.valueOf(charArray[1]));

            patternCells.add(LockPatternView.Cell.of(y, x));
        }

        return patternCells;
    }

    /**
     * 退出app
     *
     * @param activity
     */
    public static final void exitApp(Activity activity) {
        //广播杀掉所有activity
        Intent intent = new Intent();
        Map<String, String> config = LocalDataStore.loadAssetProperties(activity, "app.conf");
        // The action name comes from the exit_broatcast key of app.conf, so receivers must
        // register that same action string.
        intent.setAction(config.get("exit_broatcast"));
        activity.sendBroadcast(intent);

        //结束定位服务
        Intent intentService = new Intent();
        intentService.setClass(activity, CkLocationService.class);
        // Stops the location service so it does not keep running after the app's activities close.
        activity.stopService(intentService);

        //广播接受不到，重新返回桌面
        returnToHome(activity, null);
    }

    /**
     * 返回手机主页
     *
     * @param activity
     */
    public static final void returnToHome(Activity activity, String message) {
        CpicLog.logDebug("Utils==message=" + message);

        // Logs out and clears the cache before leaving, so nothing of the session remains for the
        // next launch.
        AppFacade.getInstance().logout(activity.getApplicationContext());
        ((AppCatalog) activity.getApplication()).getCpicCache().clear((Class) null);// 清除本地缓存数据。

        // Starting the home-category main intent in a new task brings the launcher forward; the
        // finish below then closes only this activity.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addCategory(Intent.CATEGORY_HOME);
        activity.startActivity(intent);

        activity.finish();
    }

    /**
     * 判断应用是否安装
     *
     * @param context
     * @param packageName
     * @return
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        // Null or empty names return false without asking the package manager.
        if (packageName == null || "".equals(packageName)) {
            return false;
        }

        try {
            // A NameNotFoundException means not installed. GET_UNINSTALLED_PACKAGES also matches
            // apps that were removed with their data kept, so those count as installed.
            context.getPackageManager()
                    .getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 对base64进行解码
     *
     * @param str
     * @return
     */
    public static String decodeBase64Gbk(String str) {
        // Stays null only when the GBK charset is unsupported, because that exception is
        // swallowed.
        String ret = null;
        try {

            byte[] b = Base64.decode(str);
            ret = new String(b, "GBK");
        } catch (UnsupportedEncodingException e) {

        }

        return ret;
    }

    /**
     * 用于分割解密后的参数
     * @param str
     * @return
     */
    public static String[] splitDecodedFields(String str) {
        // Decodes the input twice: once for the null test, once to split on the literal pipe
        // character.
        return decodeBase64Gbk(str) == null ? null : decodeBase64Gbk(str).split("\\|");
    }

    /**
     * 需要登陆认证的应用获取用户信息
     *
     * @param str
     * @return
     */
    public static P13UserInfo parseAppInfo(String str) {
        // Expects at least 20 pipe-separated fields in the fixed order below. Fewer fields throw
        // inside the try, and the method then returns null. That includes trailing empty fields,
        // which split drops: "a|b||" yields two fields.
        P13UserInfo appUserInfo = null;

        try {
            String[] userArray = splitDecodedFields(str);
            if (userArray != null) {
                P13UserInfo parsedInfo = new P13UserInfo();
                parsedInfo.setLoginName(userArray[0]);
                parsedInfo.setUserName(userArray[1]);
                parsedInfo.setIcCard(userArray[2]);
                parsedInfo.setCompanyType(userArray[3]);
                parsedInfo.setBranchComCode(userArray[4]);
                parsedInfo.setBranchComName(userArray[5]);
                parsedInfo.setSecondComCode(userArray[6]);
                parsedInfo.setSecondComName(userArray[7]);
                parsedInfo.setThirdComCode(userArray[8]);
                parsedInfo.setThirdComName(userArray[9]);
                parsedInfo.setDeptCode(userArray[10]);
                parsedInfo.setDeptName(userArray[11]);
                parsedInfo.setMobile(userArray[12]);
                parsedInfo.setEmail(userArray[13]);
                parsedInfo.setCreateDate(userArray[14]);
                parsedInfo.setOaUser(userArray[15]);
                parsedInfo.setP07User(userArray[16]);
                parsedInfo.setP10User(userArray[17]);
                parsedInfo.setLoginId(userArray[18]);
                parsedInfo.setOrgCode(userArray[19]);
                CpicLog.logDebugWithTag("hfhf", "----p13info------:  " + parsedInfo.toString());
                appUserInfo = parsedInfo;
            }
        } catch (Exception e) {
        }

        return appUserInfo;
    }

    /**
     * 添加判断是否弹出debug消息
     *
     * @return
     */
    public static boolean isDebugMode(Context mContext) {
        // Only the exact lowercase string "true" counts as debug mode; any other value, such as
        // "TRUE", gives false.
        String isDebug = LocalDataStore.loadAssetProperties(mContext, "app.conf").get("isdebug");

        return isDebug.equals("true") ? true : false;
    }
    
	/**
     * 根据API设置WebView的开启Debug引擎
     * @param mContext
     * @param debug
     */
    public static void enableWebDebugging(Context mContext, boolean debug){
    	try {
            // setWebContentsDebuggingEnabled exists from KitKat (API 19) on, so older devices skip
            // the call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                if (debug) {
                    WebView.setWebContentsDebuggingEnabled(true);
                } else {
                    // With debug false, debugging is still turned on for every package except the
                    // one named here; only that package leaves the setting untouched.
                    if (!mContext.getPackageName().equals("com.cpic.appstore")) {
                        WebView.setWebContentsDebuggingEnabled(true);
                    }
                }
            }
        } catch (Exception e) {  
        	// Errors are logged and not rethrown, so callers never see a failure from this method.
        	Log.e("Utils", Log.getStackTraceString(e));
        }
    }
}
