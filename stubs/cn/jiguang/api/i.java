// Stand-in for the push SDK's obfuscated command base (cn.jiguang.api.i), with only the members the project's
// AckCommand and PingCommand use: it takes the owner and the received command; f() reads the command, its
// error code into c and what follows into the body b.
package cn.jiguang.api;

import java.nio.ByteBuffer;

public abstract class i {
    protected ByteBuffer b;
    protected int c;

    public i(Object owner, ByteBuffer buffer) {
        b = buffer;
    }

    public void f() {
        c = b.getInt();
        b = b.slice();
    }

    protected abstract boolean g();

    @Override
    public String toString() {
        return "[code " + c + ", body " + b.remaining() + " bytes]";
    }
}
