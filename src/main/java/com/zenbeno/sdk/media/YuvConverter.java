package com.zenbeno.sdk.media;

public class YuvConverter {
    // swaps the two chroma planes of a planar frame
    public static void i420ToYv12(byte[] data, byte[] output, int frameWidth, int frameHeight) {
        // Y takes w*h bytes and each chroma plane w*h/4. For 640x480 that is 307200 plus two
        // planes of 76800, so both arrays need at least 460800 bytes.
        System.arraycopy(data, 0, output, 0, frameWidth * frameHeight);
        System.arraycopy(data, frameWidth * frameHeight + frameWidth * frameHeight / 4, output, frameWidth * frameHeight,
                frameWidth * frameHeight / 4);
        System.arraycopy(data, frameWidth * frameHeight, output, frameWidth * frameHeight + frameWidth * frameHeight / 4,
                frameWidth * frameHeight / 4);
    }

    // interleaves the planar chroma, third plane first
    public static void i420ToNv21(byte[] data, byte[] output, int frameWidth, int frameHeight) {
        System.arraycopy(data, 0, output, 0, frameWidth * frameHeight);
        // Output chroma alternates a byte of the third plane with a byte of the second. For
        // 640x480 this gives 76800 pairs starting at offset 307200.
        for (int i = 0; i < frameWidth * frameHeight / 4; i++) {
            output[(i * 2) + frameWidth * frameHeight] = data[i + frameWidth * frameHeight / 4 + frameWidth * frameHeight];
            output[(i * 2 + 1) + frameWidth * frameHeight] = data[i + frameWidth * frameHeight];
        }
    }

    // swaps each interleaved chroma pair
    public static void nv21ToNv12(byte[] data, byte[] output, int frameWidth, int frameHeight) {
        System.arraycopy(data, 0, output, 0, frameWidth * frameHeight);
        // Runs to data.length, so the chroma area must have an even length and output must be at
        // least as long as data.
        for (int i = frameWidth * frameHeight; i < data.length; i += 2) {
            output[i] = data[i + 1];
            output[i + 1] = data[i];
        }
    }

    // splits the interleaved chroma into two planes, second byte of each pair first
    public static void nv21ToI420(byte[] data, byte[] output, int frameWidth, int frameHeight) {
        System.arraycopy(data, 0, output, 0, frameWidth * frameHeight);

        // Even bytes of each pair go to the third plane and odd bytes to the second, which
        // reverses i420ToNv21.
        for (int i = 0; i < frameWidth * frameHeight / 4; i++) {
            output[frameWidth * frameHeight + i] = data[(frameWidth * frameHeight) + (i * 2) + 1];
            output[frameWidth * frameHeight + i + frameWidth * frameHeight / 4] = data[(frameWidth * frameHeight) + (i * 2)];
        }
    }

    // swaps the two chroma planes of a YV12 frame, giving I420
    public static void yv12ToI420(byte[] data, byte[] output, int frameWidth, int frameHeight) {
        i420ToYv12(data, output, frameWidth, frameHeight);
    }

    // interleaves the planar chroma of a YV12 frame, third plane first, giving NV12
    public static void yv12ToNv12(byte[] data, byte[] output, int frameWidth, int frameHeight) {
        i420ToNv21(data, output, frameWidth, frameHeight);
    }
}
