/*
 * Hosts the camera preview surface and turns touches into focus and zoom requests on the
 * CameraHolder singleton. initViews inflates the layout and attaches CameraPreview as the
 * SurfaceView's holder callback. It also wires a FocusManager whose callbacks show, rotate and
 * hide the FocusPreView ring. A confirmed single tap moves the ring, turns mirroring on and starts
 * focusing. The focusing flag stays true from onFocusStart to onFocusEnd and blocks pinch zoom in
 * the meantime.
 */
package com.zenbeno.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.zenbeno.sdk.R;
import com.zenbeno.sdk.camera.CameraHolder;
import com.zenbeno.sdk.camera.CameraListener;
import com.zenbeno.sdk.camera.CameraPreview;

import unnamed.FocusManager;

public class CameraView extends FrameLayout {

    private SurfaceView surfaceView;
    private FocusPreView focusView;
    private FocusManager focusController;
    private boolean focusing;
    private ZoomListener zoomListener;
    private boolean zOrderMediaOverlay;
    private boolean gestureEnabled = true;
    private float aspectRatio = 9.0F/16.0F;
    private CameraPreview cameraSurfaceCallback;
    private GestureDetector gestureDetector;
    private ScaleGestureDetector scaleDetector;

     /**
      * Shows a short toast for any camera error code; onCameraReady does nothing.
      */
     private CameraListener cameraOpenListener = new CameraListener() {
         @Override
         public void onCameraError(int errorCode) {
             Toast.makeText(getContext(), "摄像头打开失败", Toast.LENGTH_SHORT).show();
         }

         @Override
         public void onCameraReady() {

         }
     };

    public CameraView(Context context) {
        this(context, null);
    }
    public CameraView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_camera_view, this, true);
        this.surfaceView = ((SurfaceView) findViewById(R.id.surface_view));
        this.focusView = ((FocusPreView) findViewById(R.id.focus_view));
        // Added as the SurfaceHolder callback, so CameraPreview receives this surface's lifecycle
        // events, and any camera error it reports reaches cameraOpenListener.
        this.cameraSurfaceCallback = new CameraPreview(getContext(), cameraOpenListener);
        this.surfaceView.getHolder().addCallback(cameraSurfaceCallback);
        this.focusController = new FocusManager();
        this.focusController.setFocusCallback(new FocusListener());
        this.gestureDetector = new GestureDetector(context, new TapListener());
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
    }

    /**
     * The flag is also stored in a field. Android applies setZOrderMediaOverlay only when it is
     * called before the SurfaceView's window is attached.
     */
    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        this.zOrderMediaOverlay = isMediaOverlay;
        if (this.surfaceView != null) {
            this.surfaceView.setZOrderMediaOverlay(isMediaOverlay);
        }
    }
    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.gestureEnabled) {
            // Because || short-circuits, the scale detector sees an event only when the gesture
            // detector returns false for it. When gestureEnabled is false, only pinch handling
            // remains.
            return (this.gestureDetector.onTouchEvent(motionEvent)) || (this.scaleDetector.onTouchEvent(motionEvent));
        }
        return this.scaleDetector.onTouchEvent(motionEvent);
    }

    /**
     * Receives the value CameraHolder.adjustZoom returns after each pinch step that changes scale.
     */
    public interface ZoomListener {
         void onZoom(float zoom);
     }

    private class FocusListener implements FocusManager.FocusCallback {

        @Override
        public void onFocusStart() {
            // Set before the ring starts rotating; ScaleListener reads it so that pinches are
            // ignored while focusing.
            focusing = true;
            focusView.setVisibility(View.VISIBLE);
            focusView.startRotateAnimation(1500L);
            requestLayout();
        }

        @Override
        public void onFocusEnd(boolean success) {
            focusing = false;
            // Resets the mirror that TapListener turned on before focusing. The ring image is
            // switched to success or fail and hidden in the same step.
            CameraHolder.getInstance().setMirror(false);
            focusView.setFocusImage(success);
            focusView.setVisibility(View.INVISIBLE);
            requestLayout();
        }
    }

    public class TapListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (CameraView.this.focusController != null) {
                // Moving the ring also sends the new focus area to CameraHolder through
                // FocusPreView.updateFocusArea, before focus() is requested.
                CameraView.this.focusView.focusAt(event.getX(), event.getY());
                CameraHolder.getInstance().setMirror(true);
                CameraView.this.focusController.focus();
            }
            return super.onSingleTapConfirmed(event);
        }
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // While focusing, the pinch is still consumed by returning true, but zoom does not
            // change.
            if(!focusing){
                float zoom=0;
                // Zoom moves one step by direction only: a factor of 1.05 zooms in, 0.95 zooms
                // out, and exactly 1 returns false without notifying zoomListener.
                if (detector.getScaleFactor()>1L){
                    zoom= CameraHolder.getInstance().adjustZoom(true);
                }else if (detector.getScaleFactor()<1L){
                    zoom=CameraHolder.getInstance().adjustZoom(false);
                }else{
                    return false;
                }
                if (zoomListener!=null){
                    zoomListener.onZoom(zoom);
                }
            }
            return true;
        }
    }
}
