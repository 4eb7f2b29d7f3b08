/*
 * Groups the listener interfaces for login results, received messages and call dialog events,
 * where each call event names its dialog by an int dialogId. The login and message signatures
 * mirror OnLogin and OnMsgReceived in CallBackInterface, and DefaultCallCallBack supplies empty
 * CallListener implementations.
 */
package com.seldeto.hycsdk;

/**
 * SDK监听类
 */

public class HycSdkListeners {

    public interface LoginListener {
        void onLogin(String statusCode, String info, int statusType);

    }

    public interface MessageListener {
        void onMsgReceived(int Type, String from, String to, String msg);
    }

    public interface CallListener {
        void onIncomingCallRequest(int dialogId, String caller, String group);

        void onIncomingCallCanceled(int dialogId);

        void onIncomingCallTimeOut(int dialogId, boolean bTimeOut);

        void onInvitedConfirmed(int dialogId);

        void onInvitedFailed(int dialogId, String Msg);

        void onInvitedClosed(int dialogId);

        void onInvitedMsg(int dialogId, String Info);

        void onInvitRejected(int dialogId);

        void onInviteAccepted(int dialogId);

        void onInvitedKeepLiveSuccess(int dialogId);

        void onInvitedKeepLiveFailed(int dialogId);
    }
}
