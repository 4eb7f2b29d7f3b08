/*
 * A command on the cn.jiguang.api.i base: after super.f() it either reads one int from the
 * inherited b through ByteBufferUtils.getInt into result or, when the inherited c is above zero,
 * passes strings[4] and strings[3] followed by c to cn.jpush.android.d.f.i instead. The text for
 * that call and for toString comes from a string table built once at class load.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * @ClassName: AckCommand
 */
public final class AckCommand
        extends cn.jiguang.api.i
{
    private static final String[] strings;
    int result;

    // Decodes the obfuscated command strings.
    static {
        String[] encoded = {"", "", "", "", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 19;
                        break;
                    case 1:
                        mask = 70;
                        break;
                    case 2:
                        mask = 3;
                        break;
                    case 3:
                        mask = 118;
                        break;
                    default:
                        mask = 18;
                        break;
                }
                // Each char is XORed with a mask chosen by its index modulo 5; index 7, for
                // example, gives 7 % 5 = 2 and uses the third mask, 3.
                chars[k] = (char) (mask ^ chars[k]);
            }
            // Interning lets equal decoded strings share one instance.
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    @Override
    public final String toString() {
        return strings[1] + this.result + strings[2] + super.toString();
    }

    @Override
    protected final boolean g() {
        return true;
    }

    public AckCommand(Object owner, ByteBuffer buffer) {
        super(owner, buffer);
    }

    // Logs the error code if one is set, otherwise reads the result from the body.
    @Override
    public final void f() {
        super.f();
        if (this.c > 0)
            cn.jpush.android.d.f.i(strings[4], new StringBuilder(strings[3]).append(this.c).toString());
        else
            this.result = ByteBufferUtils.getInt(this.b, this);
    }
}
