package com.seldeto.hycsdk;

/**
 * Empty implementation of every CallListener method, so a listener subclasses this and overrides
 * only the call events it handles.
 */
public abstract class DefaultCallCallBack implements HycSdkListeners.CallListener {
    @Override
    public void onIncomingCallRequest(int nType, String pCallId, String pUserId) {

    }

    @Override
    public void onIncomingCallCanceled(int nType) {

    }

    @Override
    public void onIncomingCallTimeOut(int nType, boolean bInit) {

    }

    @Override
    public void onInvitedConfirmed(int nType) {

    }

    @Override
    public void onInvitedFailed(int nType, String pDsc) {

    }

    @Override
    public void onInvitedClosed(int nType) {

    }

    @Override
    public void onInvitedMsg(int nType, String pMsg) {

    }

    @Override
    public void onInvitRejected(int nType) {

    }

    @Override
    public void onInviteAccepted(int nType) {

    }

    @Override
    public void onInvitedKeepLiveSuccess(int nType) {

    }

    @Override
    public void onInvitedKeepLiveFailed(int nType) {

    }
}
