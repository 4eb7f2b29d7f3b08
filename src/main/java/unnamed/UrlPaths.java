/*
 * Compile-time constants, so every use is inlined into its caller. PushConstants reuses the action
 * string under its own name.
 */
package unnamed;

/**
 * Paths of the push server calls (relative to ApiClient's base URL) and the bind-failed action.
 */
public class UrlPaths {

    public static final String initPath = "push/init";

    public static final String bindPath = "push/bind";

    public static final String unbindPath = "push/unbind";

    public static final String receiptPath = "push/receipt";

    public static final String bindFailedAction = "com.example.mysdk.action.BIND_FAILED";
}
