/*
 * Keeps one process-wide Android camera and moves it through INIT, OPENED and PREVIEW. openCamera
 * picks the first listed camera, opens it and configures it. startPreview binds the surface set by
 * setSurfaceHolder and queues a preview buffer, and stopPreview and closeCamera step back down.
 * Frames arrive through a buffered preview callback that hands each one to the registered
 * FrameCallback and then re-queues the buffer. Focus, zoom and mirror calls act only while
 * previewing, and the mirror flag and configuration kept here are passed to the helper each time a
 * camera is opened.
 */
package com.zenbeno.sdk.camera;

import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.zenbeno.sdk.camera.exception.CameraHardwareException;
import com.zenbeno.sdk.camera.exception.CameraNotSupportException;
import com.zenbeno.sdk.configuration.CameraConfiguration;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import unnamed.CameraHelper;

public class CameraHolder
{
    /**
     * Receives each preview frame; the array is handed back to the camera right after onFrame
     * returns, so it must not be used or kept past the call.
     */
    public interface FrameCallback
    {
        void onFrame(byte[] data, Camera camera);
    }

    /**
     * INIT means no camera, OPENED means opened and configured, PREVIEW means the preview is
     * running; most operations check this before touching the camera.
     */
    public enum State
    {
        INIT, OPENED, PREVIEW
    }

    private static CameraHolder instance = null;

    private Camera camera;
    private SurfaceHolder surfaceHolder;
    private FrameCallback frameCallback;

    /**
     * Info of the opened camera, compared by reference in openCamera to skip reopening; null after
     * closeCamera.
     */
    private CameraInfo currentInfo;
    /**
     * Passed to the helper on each open, so a setMirror change also shapes the next configuration.
     */
    private boolean mirror = false;
    private boolean preferBack = true;
    /**
     * Listed once and cached, refilled only when missing or empty; only the first entry is ever
     * opened.
     */
    private List<CameraInfo> cameras;
    private CameraConfiguration configuration = CameraConfiguration.createDefault();

    private State state = State.INIT;

    private CameraHolder()
    {

    }

    /**
     * Lazily creates the single holder; the method lock already serialises callers, so the inner
     * check runs under two locks.
     */
    public static synchronized CameraHolder getInstance()
    {
        if (instance == null)
        {
            synchronized (CameraHolder.class)
            {
                if (instance == null)
                {
                    instance = new CameraHolder();
                }
            }
        }

        return instance;
    }

    public CameraInfo getCurrentInfo()
    {
        return currentInfo;
    }

    public boolean isLandscape()
    {
        // Any orientation other than PORTRAIT counts as landscape.
        return configuration.orientation != CameraConfiguration.Orientation.PORTRAIT;
    }

    public synchronized Camera openCamera() throws CameraHardwareException, CameraNotSupportException
    {
        if (cameras == null || cameras.size() == 0)
        {
            cameras = CameraHelper.listCameras(preferBack);
        }


        CameraInfo info = cameras.get(0);
        // The same camera is already open, so it is returned as is and its current state is kept.
        if (camera != null && currentInfo == info)
        {
            // already opened
        }
        else
        {
            // A different camera is open; it is released first, since only one is held.
            if (camera != null)
            {
                closeCamera();
            }

            // Camera.open reports busy or failing hardware as a RuntimeException, which is wrapped
            // here as CameraHardwareException.
            try
            {
                camera = Camera.open(info.cameraId);
            }
            catch (RuntimeException e)
            {
                throw new CameraHardwareException(e);
            }

            if (camera == null)
            {
                throw new CameraNotSupportException();
            }

            // If configuration fails, the freshly opened camera is released so a later call can
            // open it again, and the state stays unchanged.
            try
            {
                CameraHelper.configureCamera(camera, info, mirror, configuration);
            }
            catch (Exception e)
            {
                e.printStackTrace();
                camera.release();
                camera = null;
                throw new CameraNotSupportException();
            }

            currentInfo = info;
            state = State.OPENED;
        }

        return camera;
    }

    /**
     * Stores the surface for the next startPreview. If preview is already running it rebinds the
     * camera to the new surface, and it closes the camera when that fails.
     */
    public void setSurfaceHolder(SurfaceHolder surfaceHolder)
    {
        this.surfaceHolder = surfaceHolder;

        if (state == State.PREVIEW && camera != null && this.surfaceHolder != null)
        {
            try
            {
                camera.setPreviewDisplay(this.surfaceHolder);
            }
            catch (IOException e)
            {
                closeCamera();
            }
        }
    }

    /**
     * Only moves OPENED to PREVIEW, and only once a surface holder is set; otherwise it does
     * nothing. On any failure the camera is closed and the error swallowed, so callers must check
     * getState to learn whether preview started.
     */
    public synchronized void startPreview()
    {
        if (state == State.OPENED && camera != null && surfaceHolder != null)
        {
            try
            {
                // The surface is bound and the buffer queued before preview starts, so the first
                // frames have somewhere to go.
                camera.setPreviewDisplay(surfaceHolder);
                setPreviewBuffer();
                camera.startPreview();

                state = State.PREVIEW;
            }
            catch (Exception e)
            {
                closeCamera();
                e.printStackTrace();
            }
        }
    }

    public void setFrameCallback(FrameCallback frameCallback)
    {
        this.frameCallback = frameCallback;
    }

    /**
     * Sizes one buffer from the current width and height and the preview format's bits per pixel:
     * 1280x720 NV21 at 12 bits gives 1280*720*12/8 = 1,382,400 bytes. It queues that buffer and
     * installs a callback that returns each buffer to the camera after use.
     */
    private void setPreviewBuffer()
    {
        int frameSize = currentInfo.width * currentInfo.height
                * ImageFormat.getBitsPerPixel(camera.getParameters()
                .getPreviewFormat()) / 8;
        camera.addCallbackBuffer(new byte[frameSize]);
        camera.setPreviewCallbackWithBuffer(new Camera.PreviewCallback()
        {

            @Override
            public void onPreviewFrame(byte[] data, Camera camera)
            {
                Camera.Parameters parameters = camera.getParameters();
                Camera.Size previewSize = parameters.getPreviewSize();
                // A null frame gets a fresh buffer sized from the live preview size plus a 5%
                // margin (frameSize/20), for example 1,382,400 + 69,120 bytes.
                if (data == null)
                {
                    int frameSize = previewSize.width * previewSize.height
                            * ImageFormat.getBitsPerPixel(parameters
                            .getPreviewFormat()) / 8;
                    camera.addCallbackBuffer(new byte[frameSize + frameSize / 20]);
                }
                else if (frameCallback != null)
                {
                    frameCallback.onFrame(data, camera);
                }

                // Re-queues the buffer; without this the single-buffer queue empties and frame
                // delivery stops.
                camera.addCallbackBuffer(data);
            }

        });
    }

    public State getState()
    {
        return state;
    }

    /**
     * Clears the preview callback and switches any active flash off before stopping. It then drops
     * back to OPENED, so preview can restart without reopening.
     */
    public synchronized void stopPreview()
    {
        if (state == State.PREVIEW && camera != null)
        {
            camera.setPreviewCallback(null);
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null && parameters.getFlashMode() != null
                    && !parameters.getFlashMode().equals("off"))
            {
                parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            }
            camera.setParameters(parameters);
            camera.stopPreview();

            state = State.OPENED;
        }
    }

    public synchronized void closeCamera()
    {
        // Stops first so the state reaches OPENED and the release branch below runs; from INIT
        // nothing happens.
        if (state == State.PREVIEW)
        {
            stopPreview();
        }

        if (state == State.OPENED && camera != null)
        {
            camera.release();
            camera = null;
            currentInfo = null;
            state = State.INIT;
        }
    }

    // focus area, a rectangle with left, top, right, bottom can be -1000 ~ 1000
    public void setFocusArea(int x, int y)
    {
        if (state != State.PREVIEW || camera == null)
        {
            return;
        }

        // Coordinates outside the camera's -1000..1000 space are ignored rather than clamped.
        if (x < -1000 || x > 1000 || y < -1000 || y > 1000)
        {
            return;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (parameters != null && parameters.getMaxNumFocusAreas() > 0)
        {
            List<Camera.Area> cameraAreas = new ArrayList<Camera.Area>();
            // The area is 80 units wide and tall, starting at (x, y) or moved in so it ends at
            // 1000, with the maximum weight of 1000.
            int left = Math.min(x, 1000 - 80), top = Math.min(y, 1000 - 80);
            // With x=990 and y=-1000 this yields Rect(920, -1000, 1000, -920).
            cameraAreas.add(new Camera.Area(new Rect(left, top, left + 80, top + 80), 1000));
            parameters.setFocusAreas(cameraAreas);
            // If setParameters rejects the area, the exception is ignored and focus stays as it
            // was.
            try
            {
                camera.setParameters(parameters);
            }
            catch (Exception e)
            {

            }
        }
    }

    /**
     * Releases any auto-exposure and white-balance lock, cancels a pending focus run and starts a
     * new one. Returns false without focusing when not previewing.
     */
    public boolean autoFocus(Camera.AutoFocusCallback autoFocusCallback)
    {
        if (state != State.PREVIEW || camera == null)
        {
            return false;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (parameters.isAutoExposureLockSupported())
        {
            parameters.setAutoExposureLock(false);
        }
        if (parameters.isAutoWhiteBalanceLockSupported())
        {
            parameters.setAutoWhiteBalanceLock(false);
        }
        camera.setParameters(parameters);

        camera.cancelAutoFocus();
        camera.autoFocus(autoFocusCallback);

        return true;
    }

    /**
     * Ignored unless previewing; otherwise records the flag for later opens and on the current
     * info, and switches the focus mode through the helper.
     */
    public void setMirror(boolean mirror)
    {
        if (state != State.PREVIEW || camera == null || currentInfo == null)
        {
            return;
        }

        this.mirror = mirror;
        currentInfo.mirrored = mirror;
        if (mirror)
        {
            CameraHelper.setAutoFocus(camera);
        }
        else
        {
            CameraHelper.setPictureFocus(camera);
        }
    }

	/**
	 * Steps zoom by one level, clamped to 0..max, and returns the new level as a fraction of the
	 * maximum: level 10 of 30, enlarged, gives 11/30 ≈ 0.37. Returns -1 when not previewing.
	 */
	public float adjustZoom(boolean enlarge)
	{
        if (state != State.PREVIEW || camera == null || currentInfo == null)
        {
            return -1;
        }

        Camera.Parameters parameters = camera.getParameters();
        if (enlarge)
        {
            parameters.setZoom(Math.min(parameters.getZoom() + 1,
                    parameters.getMaxZoom()));
        }
        else
        {
            parameters.setZoom(Math.max(parameters.getZoom() - 1, 0));
        }

        camera.setParameters(parameters);
	    
	    return (float) parameters.getZoom() / parameters.getMaxZoom();
	}
}
