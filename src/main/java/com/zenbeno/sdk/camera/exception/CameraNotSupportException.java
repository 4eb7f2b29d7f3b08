package com.zenbeno.sdk.camera.exception;

/**
 * {@link CameraNotSupportException} will be thrown if camera is not supported.
 */
public class CameraNotSupportException extends Exception {
}
