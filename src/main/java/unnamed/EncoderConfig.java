/*
 * Mutable statics shared across the process. 640 by 480 gives 307200 pixels per frame.
 */
package unnamed;

/**
 * Frame size the video encoder is made for: the camera's default landscape preview size, since
 * frames are not scaled before encoding.
 */
public class EncoderConfig {

    public static int width = 640;
    public static int height = 480;
}
