/*
 * Calls onFocusStart, then asks the shared CameraHolder to auto-focus. The end comes from the
 * camera's callback, or at once with false when autoFocus returns false.
 */
package unnamed;

import android.hardware.Camera;

import com.zenbeno.sdk.camera.CameraHolder;

/**
 * Tap-to-focus of the camera view: focus() runs one auto-focus on the shared CameraHolder and
 * reports its start and end (success) to the callback; it ends at once, failed, when the camera
 * is not previewing.
 */
public class FocusManager {

    public interface FocusCallback {
        void onFocusStart();

        void onFocusEnd(boolean success);
    }

    private FocusCallback callback;

    public void setFocusCallback(FocusCallback callback) {
        this.callback = callback;
    }

    public void focus() {
        // The callback field is read again inside the camera callback. Replacing or clearing it
        // while focus runs changes who receives onFocusEnd.
        if (callback != null) {
            callback.onFocusStart();
        }
        boolean started = CameraHolder.getInstance().autoFocus(new Camera.AutoFocusCallback() {
            @Override
            public void onAutoFocus(boolean success, Camera camera) {
                if (callback != null) {
                    callback.onFocusEnd(success);
                }
            }
        });
        if (!started && callback != null) {
            callback.onFocusEnd(false);
        }
    }
}
