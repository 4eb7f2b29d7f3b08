/*
 * Implements every HycSdkListeners.CallListener method as an empty body, so a subclass of this
 * abstract class overrides only the call events it handles and the others are ignored.
 */
package com.seldeto.hycsdk;

public abstract class DefaultCallCallBack implements HycSdkListeners.CallListener {
    @Override
    public void onIncomingCallRequest(int dialogId, String caller, String group) {

    }

    @Override
    public void onIncomingCallCanceled(int dialogId) {

    }

    @Override
    public void onIncomingCallTimeOut(int dialogId, boolean bInit) {

    }

    @Override
    public void onInvitedConfirmed(int dialogId) {

    }

    @Override
    public void onInvitedFailed(int dialogId, String pDsc) {

    }

    @Override
    public void onInvitedClosed(int dialogId) {

    }

    @Override
    public void onInvitedMsg(int dialogId, String pMsg) {

    }

    @Override
    public void onInvitRejected(int dialogId) {

    }

    @Override
    public void onInviteAccepted(int dialogId) {

    }

    @Override
    public void onInvitedKeepLiveSuccess(int dialogId) {

    }

    @Override
    public void onInvitedKeepLiveFailed(int dialogId) {

    }
}
