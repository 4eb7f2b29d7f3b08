/*
 * HardwareEncoder implements every step. pushFrame's ptsUs is in microseconds, the same unit
 * getTimestamp returns, so a caller can stamp each frame with getTimestamp.
 */
package unnamed;

import java.io.IOException;

/**
 * A video encoder fed with raw camera frames: prepare, resume/pause, push frames with their
 * presentation time, stop and release.
 */
public abstract class VideoEncoder {

    public abstract void prepare() throws IOException;

    public abstract void resume();

    public abstract void pause();

    public abstract boolean isRunning();

    public abstract void pushFrame(byte[] data, int len, long ptsUs);

    /** Microseconds since the encoder first started. */
    public abstract long getTimestamp();

    public abstract void stop();

    public abstract void release();
}
