/*
 * Gives each CallBackInterface method an empty body: the void callbacks do nothing and the int
 * ones return 0. Because the class is abstract it must be subclassed, and a subclass overrides
 * only the callbacks it needs while inheriting no-op behaviour for the rest.
 */
package com.seldeto.hycsdk;

public abstract class DefaultCallBack implements CallBackInterface {
    @Override
    public int onEventCallback(int nEventID, String pEventData, String pUserData) {
        return 0;
    }

    @Override
    public void OnMsgReceived(int nMsgType, String pFrom, String pTo, String pMsgData) {

    }

    @Override
    public void OnLogin(String statusCode, String info, int statusType) {

    }

    @Override
    public void onDlgCallBack(int dialogId, String caller, String group, String exInfo, boolean isCancel) {

    }

    @Override
    public int onDlgStatus(int dialogId, String msgType, String msg) {
        return 0;
    }

    @Override
    public int OnVideoFrame(int nDevChn, byte[] pBuffer, int nSize, SdkJni.VideoInfo stVideoInfo) {
        return 0;
    }

    @Override
    public int OnAudioFrame(int nDevChn, byte[] pBuffer, int nSize, SdkJni.AudioInfo stAudioInfo) {
        return 0;
    }

    @Override
    public void onRecordCallback(int nEvent, String pCallId, String pRecPath) {

    }

    @Override
    public void LdsCallBack(int type, String ip, String pMsgData) {

    }


}
