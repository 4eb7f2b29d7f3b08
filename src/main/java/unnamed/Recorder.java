/*
 * Implementers provide stop and release; the interface fixes no other calls.
 */
package unnamed;

/**
 * A recording of the encoded video, stopped and released with the camera preview.
 */
public interface Recorder {

    void stop();

    void release();
}
