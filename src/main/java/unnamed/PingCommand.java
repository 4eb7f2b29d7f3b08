/*
 * A command on the cn.jiguang.api.i base that adds nothing to super.f() and reads no body; it
 * overrides g() to return true and puts an entry from a string table, built once at class load, in
 * front of the inherited toString.
 */
package unnamed;

import java.nio.ByteBuffer;

/**
 * @ClassName: PingCommand
 */
public final class PingCommand
        extends cn.jiguang.api.i
{
    /**
     * Filled by the static block; index 1 supplies the toString prefix.
     */
    private static final String[] strings;

    // Decodes the obfuscated command strings.
    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int k = 0; k < chars.length; k++) {
                int mask;
                switch (k % 5) {
                    case 0:
                        mask = 49;
                        break;
                    case 1:
                        mask = 75;
                        break;
                    case 2:
                        mask = 25;
                        break;
                    case 3:
                        mask = 121;
                        break;
                    default:
                        mask = 113;
                        break;
                }
                // Each char is XORed with a mask picked by its index modulo 5, so indexes 0 and 5
                // both use the mask 49.
                chars[k] = (char) (mask ^ chars[k]);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }

    @Override
    public final String toString() {
        return strings[1] + super.toString();
    }

    @Override
    protected final boolean g() {
        return true;
    }

    public PingCommand(Object owner, ByteBuffer buffer) {
        super(owner, buffer);
    }

    @Override
    public final void f() {
        super.f();
    }
}
