package com.seldeto.hycsdk;

/**
 * SDK监听类
 */

public class HycSdkListeners {

    public interface LoginListener {
        void onLogin(String account, String proxy, int type);

    }

    public interface MessageListener {
        void onMsgReceived(int Type, String from, String to, String msg);
    }

    /**
     * Call events reported to the application; DefaultCallCallBack supplies empty versions of all
     * of them.
     */
    public interface CallListener {
        void onIncomingCallRequest(int Type, String Action, String callID);

        void onIncomingCallCanceled(int Type);

        void onIncomingCallTimeOut(int Type, boolean bTimeOut);

        void onInvitedConfirmed(int Type);

        void onInvitedFailed(int Type, String Msg);

        void onInvitedClosed(int Type);

        void onInvitedMsg(int Type, String Info);

        void onInvitRejected(int Type);

        void onInviteAccepted(int Type);

        void onInvitedKeepLiveSuccess(int Type);

        void onInvitedKeepLiveFailed(int Type);
    }
}
