// Stand-in for the push SDK's obfuscated logger (cn.jpush.android.d.f): i(tag, message) logs at info level.
package cn.jpush.android.d;

import android.util.Log;

public class f {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }
}
