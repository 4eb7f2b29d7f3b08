/*
 * Bank-card scan screen that adds a timeout to the library's scanner. onCreate starts a chain of
 * delayed messages, one per second, and each tick raises a counter. The handler re-arms itself
 * until the counter passes 20, then shows a timeout toast and finishes the activity. onDestroy
 * removes any pending tick so no message is handled after the screen is gone.
 */
package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.sensetime.bankcard.BankCardActivity;

public class OcrBankActivity extends BankCardActivity{

    private static final int MSG_TICK = 100;
    /**
     * Starts at 1 and the tick at n seconds sets it to n+1, so the 20th tick makes it 21 and the
     * screen closes after about 20 seconds.
     */
    private int timeCount = 1;
    
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            
            switch(msg.what){
                case MSG_TICK:
                    timeCount++;
                    
                    if(timeCount > 20){
                        Toast.makeText(OcrBankActivity.this, "扫描超时,请确认银行卡摆放正确后再重试！", Toast.LENGTH_SHORT).show();
                        
                        OcrBankActivity.this.finish();
                    }else
                        sendMsg();
                    break;
            }
        };
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        this.sendMsg();
    }
    
    private void sendMsg(){
        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        // Removing the pending tick stops the chain when the screen closes early, for example
        // after a successful scan.
        handler.removeMessages(MSG_TICK);
    }
}
