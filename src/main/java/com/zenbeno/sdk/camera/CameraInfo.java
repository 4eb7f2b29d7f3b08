/*
 * Mutable record of one camera: id and facing are set at construction, the rest assigned
 * afterwards, mirrored for example by CameraHolder.setMirror.
 */
package com.zenbeno.sdk.camera;

public class CameraInfo
{
    public int cameraId;
    public int width;
    public int height;
    public int facing;
    public boolean mirrored;
    public boolean torchSupported;
    public boolean hasFocusAreas;

    public CameraInfo(int cameraId, int facing)
    {
        this.cameraId = cameraId;
        this.facing = facing;
    }
}
