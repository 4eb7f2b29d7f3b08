package belletec.libraries;

/**
 * 调试信息编译开关，改为false后，关闭调试信息的编译。
 *
 */
public final class BuildConfig {
    public static final boolean DEBUG = true;
}
