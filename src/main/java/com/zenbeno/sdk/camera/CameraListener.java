/*
 * Callbacks CameraPreview posts on the main thread: camera ready, or an integer error code.
 */
package com.zenbeno.sdk.camera;

public interface CameraListener
{
    void onCameraReady();

    void onCameraError(int error);
}
