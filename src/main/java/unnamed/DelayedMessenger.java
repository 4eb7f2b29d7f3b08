/*
 * Delivers a Message to a caller's callback after a delay through one shared static Handler.
 * postDelayed packs the message and callback into an Object array on a carrier message, and the
 * handler unpacks it on delivery. initHandler must run first, on a thread with a Looper, since the
 * handler binds to that thread's Looper and that thread runs every callback.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

public class DelayedMessenger {

    private static Handler handler;

    public static void initHandler(){
        if (handler == null) {
            handler = new Handler(new Handler.Callback(){
                @Override
                public boolean handleMessage(Message msg)
                {
                    dispatchMessage(msg);
                    return false;
                }
            });
        }
    }

    private static void dispatchMessage(Message message){
        Object[] array = (Object[]) message.obj;

        Message msg = (Message) array[0];
        Handler.Callback callback = (Handler.Callback) array[1];
        // A null callback drops the message.
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }

    private static Message wrapMessage(Message originalMessage, Handler.Callback callback){
        Message wrappedMessage = new Message();
        Object obj[] = new Object[2];
        obj[0] = originalMessage;
        obj[1] = callback;
        wrappedMessage.obj = obj;
        return wrappedMessage;
    }

    public static boolean postDelayed(Message message, long delayMillis, Handler.Callback callback) {
        return handler.sendMessageDelayed(wrapMessage(message, callback), delayMillis);
    }
}
