package com.zenbeno.sdk.camera.exception;

/**
 * {@link CameraDisabledException} will be thrown if camera service is disabled.
 */
public class CameraDisabledException extends Exception {
}
