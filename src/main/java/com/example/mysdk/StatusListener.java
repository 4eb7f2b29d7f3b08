/*
 * Receives each progress message that PushService reports, as readable text.
 */
package com.example.mysdk;

/**
 * 绑定状态信息监听
 */
public interface StatusListener {
    public void onStatus(String status);
}
