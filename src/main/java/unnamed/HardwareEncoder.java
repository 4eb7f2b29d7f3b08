/*
 * Implements VideoEncoder on a MediaCodec AVC encoder. prepare picks the input color format from
 * the codec's capabilities and configures the codec. The first resume starts the codec and the
 * clock behind getTimestamp. pushFrame queues one frame and drains any ready output. stop and
 * release end it. Calls must run as prepare, resume, pushFrame, stop, release, because resume and
 * pushFrame use codec without a null check.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * H.264 encoder on MediaCodec ("video/avc") for YUV420 frames of one size; takes semi-planar
 * (NV12) input when the codec offers it, else planar (I420). Encoded output is drained and
 * dropped, as nothing consumes it.
 */
public class HardwareEncoder extends VideoEncoder {

    private static final String MIME = "video/avc";
    private final int width;
    private final int height;
    /**
     * Callers read this through getColorFormat to lay out their frames. It reads NV12 until
     * prepare has picked a format.
     */
    private int colorFormat = MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
    private MediaCodec codec;
    private boolean started;
    private boolean running;
    private long startNs;

    public HardwareEncoder(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getColorFormat() {
        return colorFormat;
    }

    @Override
    public void prepare() throws IOException {
        codec = MediaCodec.createEncoderByType(MIME);
        boolean semiPlanar = false;
        // Every offered format is scanned, so semi-planar is chosen wherever it appears in the
        // list.
        for (int f : codec.getCodecInfo().getCapabilitiesForType(MIME).colorFormats) {
            semiPlanar |= f == MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar;
        }
        colorFormat = semiPlanar ? MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar
                : MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar;
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, colorFormat);
        // Three bits per pixel per second. At 640 by 480 that is 921600 bits per second.
        format.setInteger(MediaFormat.KEY_BIT_RATE, width * height * 3);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 20);
        // Requests one key frame per second at the declared 20 frames per second.
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
    }

    @Override
    public void resume() {
        // The codec starts only once. A resume after pause just sets running again and keeps
        // startNs, so timestamps keep counting through the pause.
        if (!started) {
            codec.start();
            started = true;
            startNs = System.nanoTime();
        }
        running = true;
    }

    @Override
    public void pause() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void pushFrame(byte[] data, int len, long ptsUs) {
        // Waits up to 10000 microseconds for an input buffer. If none frees up, this frame is
        // dropped.
        int in = codec.dequeueInputBuffer(10000);
        if (in >= 0) {
            ByteBuffer buffer = codec.getInputBuffer(in);
            // clear resets position and limit so put writes from offset 0. len must fit the
            // buffer's capacity, or put throws.
            buffer.clear();
            buffer.put(data, 0, len);
            codec.queueInputBuffer(in, 0, len, ptsUs, 0);
        }
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // A timeout of 0 only polls. Negative codes such as try-again or format-changed end the
        // loop. Each ready output buffer is handed back unread.
        for (int out; (out = codec.dequeueOutputBuffer(info, 0)) >= 0;) {
            codec.releaseOutputBuffer(out, false);
        }
    }

    @Override
    public long getTimestamp() {
        // Converts nanoseconds to microseconds. Before the first resume, startNs is 0, so the
        // value is measured from nanoTime's arbitrary origin.
        return (System.nanoTime() - startNs) / 1000;
    }

    @Override
    public void stop() {
        running = false;
        if (started) {
            codec.stop();
            started = false;
        }
    }

    @Override
    public void release() {
        if (codec != null) {
            codec.release();
            // Nulling codec makes a second release do nothing.
            codec = null;
        }
    }
}
