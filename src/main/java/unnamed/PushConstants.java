/*
 * Re-exports UrlPaths.bindFailedAction so receivers can filter on it from this class.
 */
package unnamed;

/**
 * Push receiver actions: the bind failure the push service broadcasts after its last retry.
 */
public class PushConstants {

    public static final String ACTION_BIND_FAILED = UrlPaths.bindFailedAction;
}
