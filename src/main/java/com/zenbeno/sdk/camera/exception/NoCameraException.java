package com.zenbeno.sdk.camera.exception;

/**
 * {@link NoCameraException} will be thrown if there is no camera on the device.
 */
public class NoCameraException extends Exception {
}
