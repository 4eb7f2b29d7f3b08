package com.zenbeno.sdk.camera.exception;

/**
 * Thrown when failed to access the camera hardware.
 */
public class CameraHardwareException extends Exception {
    /**
     * Keeps the underlying failure as the cause, so callers can inspect it.
     */
    public CameraHardwareException(Throwable e) {
        super(e);
    }
}
