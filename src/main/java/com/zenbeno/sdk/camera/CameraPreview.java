/*
 * Drives the camera from a surface's lifecycle. Each surface change opens and starts the shared
 * CameraHolder on that surface and registers a frame callback, and surface destruction stops the
 * preview, closes the camera and ends recording. Each preview frame is converted from NV21 or YV12
 * and sent one of two ways, as FeatureFlags.encoderEnabled selects: into the hardware encoder's
 * color format and pushed to the encoder, or into I420 and pushed to SdkJni. Readiness and
 * numbered errors reach the CameraListener through posts to the main thread.
 */
package com.zenbeno.sdk.camera;

import android.content.Context;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaCodecInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.SurfaceHolder;

import com.zenbeno.sdk.camera.exception.CameraDisabledException;
import com.zenbeno.sdk.camera.exception.CameraHardwareException;
import com.zenbeno.sdk.camera.exception.CameraNotSupportException;
import com.zenbeno.sdk.camera.exception.NoCameraException;
import com.seldeto.hycsdk.SdkJni;

import java.io.IOException;
import java.util.Arrays;

import unnamed.CameraHelper;
import unnamed.EncoderConfig;
import unnamed.FeatureFlags;
import unnamed.HardwareEncoder;
import unnamed.Muxer;
import unnamed.Recorder;
import unnamed.VideoEncoder;

public class CameraPreview implements SurfaceHolder.Callback
{

    private Context context;
    /**
     * Listener calls are posted here so they run on the main thread, whatever thread raised them.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private CameraListener listener = null;
    /**
     * Set only after the start sequence completes; it guards stopPreview so that method acts only
     * on a preview this object began.
     */
    private boolean previewStarted = false;
    private boolean muxerStarted = false;
    /**
     * Guards startRecording so the encoder is set up once per recording; cleared by stopRecording.
     */
    private boolean recording = false;
    private AudioManager audioManager;

    public CameraPreview(Context context, CameraListener listener)
    {
        this.context = context;
        this.listener = listener;
        audioManager= ((AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE));
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    /**
     * Surface changes can arrive repeatedly; startPreview then rebinds an already running preview
     * instead of reopening.
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        startPreview(holder);
    }

    /**
     * Preview is stopped and the camera closed before recording is torn down.
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        stopPreview();
        stopRecording();
    }


    /**
     * Availability failures map to codes 3 (disabled) and 2 (none) and abort before the camera is
     * touched.
     */
    private void startPreview(SurfaceHolder surfaceHolder)
    {
        try
        {
            CameraHelper.checkCameraAvailable(context);
        }
        catch (CameraDisabledException e)
        {
            notifyError(3);
            e.printStackTrace();
            return;
        }
        catch (NoCameraException e)
        {
            notifyError(2);
            e.printStackTrace();
            return;
        }

        CameraHolder.State state = CameraHolder.getInstance().getState();
        // State is read before the holder is updated, so a running preview is just moved to the
        // new surface by setSurfaceHolder and the block below is skipped.
        CameraHolder.getInstance().setSurfaceHolder(surfaceHolder);
        if (state != CameraHolder.State.PREVIEW)
        {
            // Order is open, start, hook frames, then start recording; frames delivered before
            // setFrameCallback are dropped by the holder because no callback is registered yet.
            try
            {
                CameraHolder.getInstance().openCamera();
                CameraHolder.getInstance().startPreview();
                CameraHolder.getInstance().setFrameCallback(previewCallback);
                startRecording();
                if (listener != null)
                {
                    mainHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            listener.onCameraReady();
                        }
                    });
                }

                previewStarted = true;
            }
            catch (CameraHardwareException e)
            {
                // Open failures map to 4 for hardware errors and 1 for unsupported or
                // unconfigurable cameras.
                e.printStackTrace();
                notifyError(4);
            }
            catch (CameraNotSupportException e)
            {
                e.printStackTrace();
                notifyError(1);
            }
        }
    }

    /**
     * Acts only if this object started the preview. It closes the camera after stopping, so the
     * next surface change reopens it.
     */
    private void stopPreview()
    {
        if (previewStarted)
        {
            CameraHolder.getInstance().stopPreview();
            CameraHolder.getInstance().closeCamera();
            previewStarted = false;
        }
    }

    // error codes: 1 not supported, 2 no camera, 3 camera disabled, 4 hardware failure
    private void notifyError(final int error)
    {
        if (listener != null)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    if (listener != null)
                    {
                        listener.onCameraError(error);
                    }
                }
            });
        }
    }

    /**
     * Converts NV21 or YV12 into a new I420 array of the same length; 640x480 gives 460,800 bytes.
     * Any other format, or null or empty input, yields null.
     */
    private byte[] convertYuv(int inputColorFormat, byte[] data, int width, int height){
        byte[] yuv = null;
        if (null == data || data.length == 0) {
            return yuv;
        }

        yuv = new byte[data.length];
        Arrays.fill(yuv, (byte) 0);
        // Logs the input format on every frame.
        Log.e("devuser","yuv 格式是："+inputColorFormat);

        if (ImageFormat.NV21 == inputColorFormat) {
            com.zenbeno.sdk.media.YuvConverter.nv21ToI420(data, yuv, width, height);
        } else if (ImageFormat.YV12 == inputColorFormat) {
            com.zenbeno.sdk.media.YuvConverter.yv12ToI420(data, yuv, width, height);
        } else {
            yuv = null;
        }
        return yuv;
    }

    /**
     * Picks the converter from the pair of camera format and encoder color format: NV21 or YV12
     * in, semi-planar (NV12) or planar (I420) out. Any other pairing returns null, so the frame is
     * skipped.
     */
    private byte[] convertFrame(int inputColorFormat, byte[] data, int width, int height, int outputColorFormat){
        byte[] yuv = null;
        if (null == data || data.length == 0) {
            return yuv;
        }

        yuv = new byte[data.length];
        Arrays.fill(yuv, (byte) 0);

        if (ImageFormat.NV21 == inputColorFormat && MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == outputColorFormat) {
            com.zenbeno.sdk.media.YuvConverter.nv21ToNv12(data, yuv, width, height);
        } else if (ImageFormat.NV21 == inputColorFormat && MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == outputColorFormat) {
            com.zenbeno.sdk.media.YuvConverter.nv21ToI420(data, yuv, width, height);
        } else if (ImageFormat.YV12 == inputColorFormat && MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Planar == outputColorFormat) {
            com.zenbeno.sdk.media.YuvConverter.yv12ToI420(data, yuv, width, height);
        } else if (ImageFormat.YV12 == inputColorFormat && MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420SemiPlanar == outputColorFormat) {
            com.zenbeno.sdk.media.YuvConverter.yv12ToNv12(data, yuv, width, height);
        } else {
            yuv = null;
        }
        return yuv;
    }

    /**
     * Runs for every preview frame before the holder re-queues the buffer, so conversion copies
     * the data into a new array instead of keeping the camera's buffer.
     */
    private CameraHolder.FrameCallback previewCallback = new CameraHolder.FrameCallback()
    {
        @Override
        public void onFrame(byte[] data, Camera camera)
        {
            // Samples the audio mode and voice-call volume for logging only; the values are not
            // otherwise used.
            int mode = audioManager.getMode();
            int current = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
            Log.e("test", String.format("mode [%d],current [%d]", mode, current));

            Camera.Size size = camera.getParameters().getPreviewSize();
            // The encoder path needs a prepared, running encoder, so frames before startEncoder or
            // after a failed prepare are dropped.
            if (FeatureFlags.encoderEnabled)
            {
                if (encoder != null && encoder.isRunning()){
                    // The encoder is cast to HardwareEncoder, the only kind createEncoder builds,
                    // to read its input color format.
                    byte[] converted = convertFrame(camera.getParameters().getPreviewFormat(), data, size.width, size.height, ((HardwareEncoder)encoder).getColorFormat());
                    if (null != converted && converted.length > 0){
                        encoder.pushFrame(converted, converted.length, encoder.getTimestamp());
                    }
                }
            }else {
                // Without the encoder, frames go to the native SDK as I420; unsupported formats
                // yield null and are skipped.
                byte[] i420 = convertYuv(camera.getParameters().getPreviewFormat(), data, size.width, size.height);
                if (null != i420){
                    SdkJni.getinstance().PushVideoData(0, i420, i420.length);
                }
            }

        }
    };

    private void setupEncoder()
    {
        createEncoder();
    }

    /**
     * With the encoder flag off only the flag is set; otherwise the encoder is created at most
     * once and resumed.
     */
    private void startRecording()
    {
        if (!recording)
        {
            recording = true;
            if (FeatureFlags.encoderEnabled)
            {
                setupEncoder();
                startEncoder();
            }
        }
    }

    /**
     * Without a started muxer, the encoder is stopped and released and the recorder released, so
     * the next start builds them anew. Otherwise the encoder is only paused and the recorder
     * stopped.
     */
    private void stopRecording()
    {
        recording = false;
        if (FeatureFlags.encoderEnabled)
        {
            if (!muxerStarted)
            {
                releaseMuxer();
                releaseEncoder();
                output = null;
            }
            else
            {
                stopEncoder();
                releaseRecorder();
            }
        }
        else
        {
            if (!muxerStarted)
            {
            }
        }
    }

    /**
     * Null until createEncoder succeeds, and again after releaseEncoder.
     */
    private VideoEncoder encoder;
    private Muxer output;
    private Recorder recorder;

    /**
     * Builds the encoder at the EncoderConfig size only when none exists; a failed prepare leaves
     * it null so startEncoder and the frame callback skip it.
     */
    private void createEncoder()
    {
        if (encoder == null)
        {
            encoder = new HardwareEncoder(EncoderConfig.width, EncoderConfig.height);

            try
            {
                encoder.prepare();
            }
            catch (IOException e)
            {
                encoder = null;
            }
        }
    }

    /**
     * Resumes the existing encoder rather than recreating it, so a paused encoder keeps its setup.
     */
    private void startEncoder()
    {
        if (encoder != null)
        {
            encoder.resume();
        }
    }

    private void stopEncoder()
    {
        if (encoder != null)
        {
            encoder.pause();
        }
    }

    private void releaseRecorder()
    {
        if (recorder != null)
        {
            recorder.stop();
        }
    }

    /**
     * Stops before releasing and clears the field, so createEncoder will build a fresh one.
     */
    private void releaseEncoder()
    {
        if (encoder != null)
        {
            encoder.stop();
            encoder.release();
            encoder = null;
        }
    }

    /**
     * Releases and drops the recorder; the muxer field itself is cleared by stopRecording.
     */
    private void releaseMuxer()
    {
        if (recorder != null)
        {
            recorder.release();
            recorder = null;
        }
    }


}
