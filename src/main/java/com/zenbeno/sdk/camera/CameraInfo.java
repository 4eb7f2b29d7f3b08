package com.zenbeno.sdk.camera;

/**
 * Mutable per-camera record; the constructor leaves width and height at 0.
 */
public class CameraInfo
{
    public int cameraId;
    public int width;
    public int height;
    public int orientation;
    public boolean mirrored;
    public boolean mirrorRequested;
    public boolean enabled;

    public CameraInfo(int cameraId, int orientation)
    {
        this.cameraId = cameraId;
        this.orientation = orientation;
    }
}
