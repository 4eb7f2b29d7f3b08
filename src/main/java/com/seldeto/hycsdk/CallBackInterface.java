/*
 * Declares the callbacks an implementer supplies to receive SDK events, messages, login status,
 * SIP dialog notices, video and audio frames described by SdkJni.VideoInfo and SdkJni.AudioInfo,
 * recording events and LdsCallBack notices.
 */
package com.seldeto.hycsdk;

public interface CallBackInterface {

    /**
     * Returns an int to the caller; DefaultCallBack answers 0 here and in every other
     * int-returning callback.
     */
    int onEventCallback(int nEventID, String pEventData, String pUserData);

    void OnMsgReceived(int nMsgType, String pFrom, String pTo, String pMsgData); //消息接收接口

    void OnLogin(String statusCode, String info, int statusType); //登陆状态回调接口

    void onDlgCallBack(int dialogId, String caller, String group, String exInfo, boolean isCancel); //接收到SIP消息的回调接口

    int onDlgStatus(int dialogId, String msgType, String msg); //会话状态回调接口

    int OnVideoFrame(int nDevChn, byte[] pBuffer, int nSize, SdkJni.VideoInfo stVideoInfo);//视频数据回调接口

    int OnAudioFrame(int nDevChn, byte[] pBuffer, int nSize, SdkJni.AudioInfo stAudioInfo); //音频数据回调接口

    void onRecordCallback(int nEvent, String pCallId, String pRecPath); //录制回调接口

    void LdsCallBack(int nType, String ip, String pMsgData);
}
