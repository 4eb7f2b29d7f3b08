/*
 * A single mutable static switch, false by default. Being non-final, it can be changed at run
 * time.
 */
package unnamed;

/**
 * Build switches of the video SDK. encoderEnabled: preview frames go to the hardware encoder
 * instead of being pushed raw (I420) to the SDK; off, since nothing consumes encoded output.
 */
public class FeatureFlags {

    public static boolean encoderEnabled = false;
}
