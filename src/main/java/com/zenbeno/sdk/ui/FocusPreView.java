/*
 * Draws the focus ring as an ImageView, moves it under a tap and converts that position into
 * camera focus coordinates for CameraHolder. focusAt centers the view on the tap point, then calls
 * updateFocusArea. That method reads the parent's size and the current camera resolution and
 * orientation. The image switches between a success ring and a fail ring, starting as the success
 * ring once inflated.
 */
package com.zenbeno.sdk.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.zenbeno.sdk.R;
import com.zenbeno.sdk.camera.CameraHolder;
import com.zenbeno.sdk.camera.CameraInfo;

public class FocusPreView extends ImageView {
    public FocusPreView(Context context) {
        this(context, null);
    }
    public FocusPreView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FocusPreView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        setFocusImage(true);
    }

    public void setFocusImage(boolean success) {
        if (success) {
            setImageResource(R.mipmap.camera_focus_ring_success);
            return;
        }
        setImageResource(R.mipmap.camera_focus_ring_fail);
    }


    public void focusAt(float x, float y) {
        // Centering uses the current width and height; before layout both are 0, so the view's
        // top-left corner lands on the tap point instead.
        setX(x - getWidth() / 2.0F);
        setY(y - getHeight() / 2.0F);
        updateFocusArea();
    }


    // Maps the ring's center onto the camera's -1000..1000 focus coordinate space
    private void updateFocusArea() {
        float pointX;
        float pointY;
        // Without a parent or without current camera info, no focus area is sent.
        ViewGroup cameraViewGroup = (ViewGroup) getParent();
        if (cameraViewGroup != null) {
            CameraInfo cameraInfo = CameraHolder.getInstance().getCurrentInfo();
            if (cameraInfo != null) {
                int cameraWidth;
                int cameraHeight;
                // In portrait, the camera's width and height are swapped so that they line up with
                // the view's axes.
                if (CameraHolder.getInstance().isLandscape()) {
                    cameraWidth = cameraInfo.width;
                    cameraHeight = cameraInfo.height;
                } else {
                    cameraWidth = cameraInfo.height;
                    cameraHeight = cameraInfo.width;
                }
                float scaleX = (float) cameraViewGroup.getWidth() / cameraWidth;
                float scaleY = (float) cameraViewGroup.getHeight() / cameraHeight;
                float focusX;
                float focusY;
                // The preview is treated as scaled to fill the parent: the larger scale wins, and
                // the axis that overflows is trimmed equally on both sides, which heightOffset or
                // widthOffset adds back.
                if (scaleX > scaleY) {
                    int viewWidth = cameraViewGroup.getWidth();
                    int scaledHeight = (int) (cameraHeight * scaleX);
                    int heightOffset = (scaledHeight - cameraViewGroup.getHeight()) / 2;
                    if (CameraHolder.getInstance().isLandscape()) {
                        pointX = getX() + getWidth() / 2.0F;
                        pointY = heightOffset + (getY() + getHeight() / 2.0F);
                        focusX = 1000.0F / viewWidth * pointX;
                        focusY = 1000.0F / scaledHeight * pointY;
                    } else {
                        // In portrait the axes rotate: focus x follows the view's y, and focus y
                        // counts from the parent's right edge toward the left.
                        pointX = heightOffset + (getY() + getHeight() / 2.0F);
                        pointY = cameraViewGroup.getWidth() - (getX() + getWidth() / 2.0F);
                        focusX = 1000.0F / scaledHeight * pointX;
                        focusY = 1000.0F / viewWidth * pointY;
                    }
                } else {
                    int scaledWidth = (int) (cameraWidth * scaleY);
                    int viewHeight = cameraViewGroup.getHeight();
                    int widthOffset = (int) (((float) scaledWidth - cameraViewGroup.getWidth()) / 2.0F);
                    if (CameraHolder.getInstance().isLandscape()) {
                        pointX = widthOffset + (getX() + getWidth() / 2.0F);
                        pointY = getY() + getHeight() / 2.0F;
                        focusX = 1000.0F / scaledWidth * pointX;
                        focusY = 1000.0F / viewHeight * pointY;
                    } else {
                        pointX = getY() + getHeight() / 2.0F;
                        pointY = cameraViewGroup.getWidth() - (getX() + getWidth() / 2.0F) + widthOffset;
                        focusX = 1000.0F / viewHeight * pointX;
                        focusY = 1000.0F / scaledWidth * pointY;
                    }
                }
                // focusX and focusY lie in 0..1000 here and are shifted to -1000..1000. Example: a
                // 1080x1920 portrait parent with a 1920x1080 camera gives both scales equal to 1,
                // so the else branch runs with offset 0. A ring centered at (540, 960) gives
                // focusX = 1000/1920*960 = 500 and focusY = 1000/1080*540 = 500, so
                // setFocusArea(0, 0) is called.
                pointX = (focusX - 500.0F) * 2.0F;
                pointY = (focusY - 500.0F) * 2.0F;
                CameraHolder.getInstance().setFocusArea((int) pointX, (int) pointY);
            }
        }
    }



    public void startRotateAnimation(long duration) {
        // rotationBy adds to the current rotation, so each call turns the ring a further 45
        // degrees from wherever it stopped; CameraView passes 1500 ms.
        animate().rotationBy(45.0F).setDuration(duration).setInterpolator(new DecelerateInterpolator()).start();
    }
}
