// Stand-in for Baidu Frontia's push receiver base (com.baidu.frontia.api.FrontiaPushMessageReceiver): Frontia's
// push is Baidu push, so it is the stand-in com.baidu.android.pushservice.PushMessageReceiver with its callbacks.
package com.baidu.frontia.api;

import com.baidu.android.pushservice.PushMessageReceiver;

public abstract class FrontiaPushMessageReceiver extends PushMessageReceiver {
}
