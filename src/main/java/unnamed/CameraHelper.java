/*
 * Enumerates device cameras and tunes an opened android.hardware.Camera for a requested stream
 * configuration. configureCamera reads one Parameters object and passes it through the frame-rate
 * and preview-size steps, each of which writes it back to the camera. It then fills the CameraInfo
 * with torch support, focus-area support and the mirrored flag while setting display orientation
 * and focus mode. Most steps catch and print their own exceptions, so a failing step does not stop
 * the next one; a missing preview size aborts with CameraNotSupportException.
 */
package unnamed;

import android.app.admin.DevicePolicyManager;
import android.content.Context;
import android.hardware.Camera;

import com.zenbeno.sdk.camera.CameraInfo;
import com.zenbeno.sdk.camera.exception.CameraDisabledException;
import com.zenbeno.sdk.camera.exception.CameraNotSupportException;
import com.zenbeno.sdk.camera.exception.NoCameraException;
import com.zenbeno.sdk.configuration.CameraConfiguration;

import java.util.ArrayList;
import java.util.List;

public class CameraHelper {
	
	/**
	 * Cameras of the preferred facing are inserted at index 0 and the others appended, so the
	 * preferred facing comes first. Example with back camera 0 and front camera 1: true gives [0,
	 * 1], false gives [1, 0]. Two back cameras 0 and 2 with true end as [2, 0], later ones first.
	 */
	public static List<CameraInfo> listCameras(boolean isBackCamera){
		List<CameraInfo> cameraInfoList = new ArrayList<CameraInfo>();
		Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
		int numberCameras = Camera.getNumberOfCameras();
		for (int i=0;i<numberCameras;i++) {
			Camera.getCameraInfo(i, cameraInfo);
			if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
				CameraInfo info = new CameraInfo(i, Camera.CameraInfo.CAMERA_FACING_FRONT);
				if (isBackCamera) cameraInfoList.add(info);
				else cameraInfoList.add(0, info);
			}
			else if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				CameraInfo info = new CameraInfo(i, 2);
				if (isBackCamera) cameraInfoList.add(0, info);
				else cameraInfoList.add(info);
			}
		}
		return cameraInfoList;
	}
	
	public static void configureCamera(Camera camera, CameraInfo info, boolean auto, CameraConfiguration config) throws CameraNotSupportException{
		// Any orientation other than PORTRAIT counts as landscape.
		boolean isLandscape = !(config.orientation == CameraConfiguration.Orientation.PORTRAIT);
		// The longer side always becomes the width, so 720 by 1280 and 1280 by 720 request the
		// same preview size.
		int desiredWidth = Math.max(config.width, config.height);
		int desiredHeight = Math.min(config.width, config.height);
		Camera.Parameters parameters = camera.getParameters();
		applyPreviewFps(camera, config.frameRate, parameters);
		// When no preview size matches, this throws before torch, orientation and focus are set.
		applyPreviewSize(camera, info, desiredWidth, desiredHeight, parameters);
		info.torchSupported = supportsTorch(camera);
		applyDisplayOrientation(info, isLandscape, camera);
		applyFocus(camera, info, auto);
	}
	
	public static void applyPreviewFps(Camera camera, int videoFps, Camera.Parameters parameters){
		try {
			parameters.setPreviewFrameRate(videoFps);
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Each step catches its own failure, so the range is still applied when
		// setPreviewFrameRate is rejected.
		int[] fpsRange = findClosestFpsRange(videoFps, parameters.getSupportedPreviewFpsRange());
		try {
			parameters.setPreviewFpsRange(fpsRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX], fpsRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static int[] findClosestFpsRange(int fps, List<int[]> fpsRanges){
		// Supported ranges are scaled by 1000, so 30 fps becomes 30000.
		fps *= 1000;
		int[] closestRange = fpsRanges.get(0);
		int measure = Math.abs(closestRange[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - fps)
		              + Math.abs(closestRange[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - fps);
		// The list must be non-empty, since its first entry is the starting pick and is returned
		// when no range contains the rate. A containing range replaces the pick only if its summed
		// distance from both ends is smaller. Example for 30000: [15000, 30000] scores 15000,
		// [30000, 30000] contains it and scores 0, so it wins.
		for (int[] range : fpsRanges) {
			if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= fps 
				&& range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] >= fps) {
				int curMeasure = Math.abs(range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] - fps)
	              + Math.abs(range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] - fps);
				if (curMeasure < measure) {
					closestRange = range;
					measure = curMeasure;
				}
			}
		}
		return closestRange;
	}
	
	public static void applyPreviewSize(Camera camera, CameraInfo cameraInfo, int desiredWidth, 
			int desiredHeight, Camera.Parameters parameters) throws CameraNotSupportException{
		Camera.Size size = findBestPreviewSize(camera, desiredWidth, desiredHeight);
		if(null == size){
			throw new CameraNotSupportException();
		}
		// The chosen size is stored on the CameraInfo before setParameters, so it stays there even
		// if the camera rejects it.
		cameraInfo.width = size.width;
		cameraInfo.height = size.height;
		try {
			parameters.setPreviewSize(cameraInfo.width, cameraInfo.height);
			camera.setParameters(parameters);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void applyDisplayOrientation(CameraInfo cameraInfo, boolean isLandscape, Camera camera){
		int rotation = getCameraOrientation(cameraInfo.cameraId);
		// Landscape turns the preview 90 degrees less than portrait, e.g. rotation 90 becomes 0.
		camera.setDisplayOrientation(isLandscape ? rotation - 90 : rotation);
	}
	
	/**
	 * hasFocusAreas records whether focus areas exist, and mirrored records whether auto focus was
	 * chosen. Without focus areas, continuous-picture focus is used whatever auto says.
	 */
	private static void applyFocus(Camera camera, CameraInfo cameraInfo, boolean auto){
		cameraInfo.hasFocusAreas = hasFocusAreas(camera);
		// Without focus areas the mirrored flag keeps whatever value it had.
		if (!cameraInfo.hasFocusAreas) {
			setPictureFocus(camera);
		}
		else if (!auto) {
			cameraInfo.mirrored = false;
			setPictureFocus(camera);
		}
		else {
			cameraInfo.mirrored = true;
			setAutoFocus(camera);
		}
	}
	
	public static boolean hasFocusAreas(Camera camera){
		// A null camera counts as having no focus areas.
		return null == camera ? false
				              : (camera.getParameters().getMaxNumFocusAreas() != 0 ? true 
				            		                                               : false);
	}
	
	public static void setPictureFocus(Camera camera){
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Continuous-picture focus is preferred; otherwise the first supported mode is used,
			// and an empty list leaves focus untouched.
			if (focusModes.size() > 0 
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
				camera.setParameters(parameters);
			}
			else if (focusModes.size() > 0) {
				parameters.setFocusMode(focusModes.get(0));
				camera.setParameters(parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void setAutoFocus(Camera camera){
		try {
			Camera.Parameters parameters = camera.getParameters();
			List<String> focusModes = parameters.getSupportedFocusModes();
			// Same choice as setPictureFocus, but preferring FOCUS_MODE_AUTO.
			if (focusModes.size() > 0 
				&& focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
				parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
				camera.setParameters(parameters);
			}
			else if (focusModes.size() > 0) {
				parameters.setFocusMode(focusModes.get(0));
				camera.setParameters(parameters);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Two passes: the first finds the smallest width difference, the second picks among sizes with
	 * that difference the one with the smallest height difference, keeping the earlier size on
	 * ties. Example for 1280 by 720 with 1280x960, 1280x720 and 1920x1080: the width gap is 0,
	 * then 1280x720 beats 1280x960 on height. Returns null when no sizes are reported.
	 */
	public static Camera.Size findBestPreviewSize(Camera camera, int reqPreviewWidth, int reqPreviewHeight){
		Camera.Parameters parameters = camera.getParameters();
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		Camera.Size previewSize = null;
		if (supportedPreviewSizes != null) {
			double minMeasureH = Double.MAX_VALUE;
			double minMeasureHV = Double.MAX_VALUE;
			for (final Camera.Size size : supportedPreviewSizes) {
				minMeasureH = Math.abs(size.width - reqPreviewWidth) < minMeasureH ? Math.abs(size.width - reqPreviewWidth)
                        : minMeasureH;
			}
			for (final Camera.Size size : supportedPreviewSizes) {
				if (Math.abs(size.width - reqPreviewWidth) == minMeasureH 
					&& Math.abs(size.height - reqPreviewHeight) < minMeasureHV) {
					previewSize = size;
					minMeasureHV = Math.abs(size.height - reqPreviewHeight);
				}
			}
		}
		return previewSize;
	}
	
	public static int getCameraOrientation(int cameraId){
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		// Front cameras have the sensor angle reversed, e.g. 270 becomes 90 and 0 stays 0; back
		// cameras keep the angle reduced to 0 through 359, e.g. 90 stays 90.
		return info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT ? (360 - info.orientation % 360 ) % 360
				                                                    : (info.orientation + 360) % 360;
	}
	
	public static void checkCameraAvailable(Context context) throws CameraDisabledException, NoCameraException{
		DevicePolicyManager manager =(DevicePolicyManager) context.getSystemService(Context.DEVICE_POLICY_SERVICE);
		// A null admin asks whether any device admin has disabled the camera; this is checked
		// before cameras are counted.
		if (manager.getCameraDisabled(null)) {
			throw new CameraDisabledException();
		}
		List<CameraInfo> cameras = listCameras(true);
		if (cameras.size() == 0) {
			throw new NoCameraException();
		}
	}
	
	public static boolean supportsTorch(Camera camera){
		Camera.Parameters params = camera.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();
		// A null flash-mode list is reported as no torch.
		if (flashModes != null) {
			for (String flashMode : flashModes) {
				if (Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)) {
					return true;
				}
			}
		}
		return false;
	}

}
