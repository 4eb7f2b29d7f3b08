/*
 * Cordova plugin for the "scanocr" action, which launches either an ID-card front scan
 * (OcrCardActivity) or a bank-card scan (OcrBankActivity) and reports the outcome to JavaScript.
 * Request codes 100 and 200 route the activity result back to the right branch. Result code 1 with
 * a parcelable scan result becomes a success object with code "200", message "OK" and the card
 * fields in "content"; every other result code becomes an error message, and most of those are
 * also shown as a toast. Only the latest callback context is kept, so a result always goes to the
 * most recent call.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.Toast;

import com.blueware.agent.android.instrumentation.JSONObjectInstrumentation;
import com.cpic.appstore.R;
import com.sensetime.bankcard.BankCard;
import com.sensetime.idcard.IDCard;
import com.sensetime.idcard.IDCardRecognizer;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.CordovaInterface;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.CordovaWebView;
import org.json.JSONException;
import org.json.JSONObject;

public class LocalOcr extends CordovaPlugin {

    /**
     * Passed unchanged as the scan-rectangle offset to both scan screens.
     */
    private int scanRectOffset = 0;
    /**
     * The two request codes must differ, because onActivityResult uses them to tell ID-card
     * results from bank-card results.
     */
    private int ID_REQUEST_CODE = 100;
    private int BANK_REQUEST_CODE = 200;
    private CallbackContext callbackContext = null;

    @Override
    public void initialize(CordovaInterface cordova, CordovaWebView webView) {
        super.initialize(cordova, webView);

    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        boolean result = false;
        this.callbackContext = callbackContext;
        if (action.equals("scanocr")) {
            result = true;

            String type = "1";
            // A missing or unreadable first argument falls back to "1", which selects the ID-card
            // scan.
            try {
                type = args.getString(0);
            } catch (Exception e) {
                type = "1";
            }
            // Any value other than "1", such as "2" or "", selects the bank-card scan.
            if (type != null && type.equals("1")) {
                ScanIdCard();
            }else{
                ScanBankCard();
            }
        }
        return result;
    }
    
    /**
     * 用户调用身份证识别功能
     */
    private void ScanIdCard() {
        // The extras use the scanner library's keys to set the background drawable, front-side
        // mode, face capture, tip text, portrait orientation, a rectified image and the rectangle
        // offset.
        Intent intent = new Intent(cordova.getActivity(), OcrCardActivity.class);

        intent.putExtra(
                "com.sensetime.card.backDrawable",
                R.mipmap.scan_back
        );

        // FRONT mode recognizes only the side matching the front-side tip text shown to the user.
        intent.putExtra(
                "com.sensetime.idcard.recognizeMode",
                IDCardRecognizer.Mode.FRONT
        );

        intent.putExtra("com.sensetime.idcard.face", true);
        intent.putExtra("com.sensetime.card.scanTips", "请将身份证正面放入扫描框内");
        intent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        intent.putExtra("com.sensetime.card.rectifiedImage", true);

        intent.putExtra("com.sensetime.card.scanRectOffset", scanRectOffset);

        cordova.startActivityForResult(this, intent, ID_REQUEST_CODE);
    }
    
    /**
     * 用户调用银行卡识别功能
     */
    private void ScanBankCard() {
        Intent intent = new Intent(this.cordova.getActivity(), OcrBankActivity.class);

        intent.putExtra(
                "com.sensetime.card.backDrawable",
                R.mipmap.scan_back
        );
        intent.putExtra("com.sensetime.card.rectifiedImage", true);
        intent.putExtra("com.sensetime.card.orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        intent.putExtra("com.sensetime.card.scanRectOffset", scanRectOffset);
        intent.putExtra("com.sensetime.card.scanTips", "请将银行卡正面放入扫描框内");

        cordova.startActivityForResult(this, intent, BANK_REQUEST_CODE);
    }

    private void successBankCallback(BankCard card){
        try{
            JSONObject json = new JSONObject();
            json.put("code", "200");
            json.put("message", "OK");
            
            JSONObject content = new JSONObject();
            
            content.put("card_number", card.getNumber());
            content.put("type", card.getCardType());
            // The "validate" key carries the bank identification number.
            content.put("validate", card.getBankIdentificationNumber());
            
            // The card fields are stored as a JSON string rather than a nested object, so
            // JavaScript gets for example
            // {"code":"200","message":"OK","content":"{\"card_number\":...}"} and must parse
            // content a second time.
            json.put("content", content.toString());
            callbackContext.success(json);
        }catch(Exception ex){
            // Any JSON failure is turned into an error callback that carries the exception
            // message.
            failCallback(ex.getMessage());
        }
    }
    
    private void successIDCallback(IDCard card){
        try{
            JSONObject json = new JSONObject();
            json.put("code", "200");
            json.put("message", "OK");
            
            JSONObject content = new JSONObject();
            
            content.put("address", card.getStrAddress());
            content.put("birthday", card.getStrDate());
            content.put("id_number", card.getStrID());
            content.put("name", card.getStrName());
            content.put("sex", card.getStrSex());
            
            json.put("content", content.toString());
            callbackContext.success(json);
        }catch(Exception e){
            failCallback(e.getMessage());
        }
    }
    
    private void failCallback(String result){
        callbackContext.error(result);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request codes other than 100 and 200 are ignored, and no callback is sent for them.
        if (requestCode == BANK_REQUEST_CODE) {
            switch (resultCode) {
                // Cancellation reports an error without a toast, unlike the other failure codes.
                case Activity.RESULT_CANCELED: {
                    failCallback("扫描被取消");
                    break;
                }
                // Result code 1 means the scan finished, and the card is expected under the
                // scanResult extra.
                case 1: {
                    BankCard bankCard = data.getParcelableExtra("com.sensetime.card.scanResult");
                    if (bankCard == null) {
                        failCallback("银行卡识别结果出现异常");
                        Toast.makeText(cordova.getActivity(), "银行卡识别结果出现异常", Toast.LENGTH_SHORT).show();
                    } else {
                        successBankCallback(bankCard);
                    }
                    break;
                }
                // Codes 2, 3 and 4 correspond, by their messages, to an unavailable or refused
                // camera, a failed SDK initialization, and a failed API account check.
                case 2: {
                    failCallback("摄像头不可用，或用户拒绝授权使用");
                    Toast.makeText(cordova.getActivity(), "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 3: {
                    failCallback("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
                    Toast.makeText(cordova.getActivity(), "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 4: {
                    failCallback("API账户验证错误：请检查网络以及您的API ID和API Secret信息");
                    Toast.makeText(cordova.getActivity(), "API账户验证错误：请检查网络以及您的API ID和API Secret信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                // This also catches Activity.RESULT_OK (-1), since only 0 through 4 have their own
                // cases.
                default: {
                    failCallback("未知结果");
                    Toast.makeText(cordova.getActivity(), "未知结果", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        } else if (requestCode == ID_REQUEST_CODE) {
            switch (resultCode) {
                case Activity.RESULT_CANCELED: {
                    failCallback("扫描被取消");
                    break;
                }
                case 1: {
                    IDCard idCard = null;
                    // An exception while reading the extra is treated the same as a missing
                    // result.
                    try{
                        idCard = data.getParcelableExtra("com.sensetime.card.scanResult");
                    }catch(Exception e){
                        
                    }
                    if (idCard == null) {
                        failCallback("身份证识别结果出现异常");
                        Toast.makeText(cordova.getActivity(), "身份证识别结果出现异常", Toast.LENGTH_SHORT).show();
                    } else {
                        successIDCallback(idCard);
                    }
                    break;
                }
                case 2: {
                    failCallback("摄像头不可用，或用户拒绝授权使用");
                    Toast.makeText(cordova.getActivity(), "摄像头不可用，或用户拒绝授权使用", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 3: {
                    failCallback("算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误");
                    Toast.makeText(cordova.getActivity(), "算法SDK初始化失败：可能是模型路径错误，SDK权限过期，包名绑定错误", Toast.LENGTH_SHORT).show();
                    break;
                }
                case 4: {
                    failCallback("API账户验证错误：请检查网络以及您的API ID和API Secret信息");
                    Toast.makeText(cordova.getActivity(), "API账户验证错误：请检查网络以及您的API ID和API Secret信息", Toast.LENGTH_SHORT).show();
                    break;
                }
                default: {
                    failCallback("未知结果");
                    Toast.makeText(cordova.getActivity(), "未知结果", Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        }

    }
}
