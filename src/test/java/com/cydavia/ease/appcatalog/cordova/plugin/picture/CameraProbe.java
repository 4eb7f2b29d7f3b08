package com.cydavia.ease.appcatalog.cordova.plugin.picture;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cpic.appstore.R;
import com.google.gson.Gson;
import com.cydavia.ease.appcatalog.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CameraProbe {
	@Test
	public void probe() throws Exception {
		JYPicture.jyPictureObj = new Gson().fromJson("{\"filedir\":\"jyp\",\"thumbnail\":1,\"list\":[{\"name\":\"身份证\",\"filenamePrefix\":\"id_\",\"maxPhoto\":1},{\"name\":\"车\",\"maxPhoto\":0}]}", JYPictureObj.class);
		android.hardware.Camera.CameraInfo info = new android.hardware.Camera.CameraInfo();
		info.orientation = 90;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, info);
		JYCameraActivity cam = (JYCameraActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), JYCameraActivity.class));
		shadowOf(Looper.getMainLooper()).idle();
		cam.surfaceCreated(((android.view.SurfaceView) cam.findViewById(R.id.camera_preview)).getHolder());
		System.out.println("PROBE finishing " + cam.isFinishing() + " toast " + ShadowToast.getTextOfLatestToast());
		cam.findViewById(R.id.camera_shutter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("PROBE after shot toast " + ShadowToast.getTextOfLatestToast());
		cam.findViewById(R.id.camera_shutter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("PROBE after 2nd shot toast " + ShadowToast.getTextOfLatestToast());
		cam.findViewById(R.id.camera_done).performClick();
		System.out.println("PROBE result " + shadowOf(cam).getResultCode() + " " + (shadowOf(cam).getResultIntent() == null ? null : shadowOf(cam).getResultIntent().getStringArrayListExtra("Time")));
		CXCameraActivity cx = (CXCameraActivity) Screens.start(new Intent(RuntimeEnvironment.getApplication(), CXCameraActivity.class).putExtra("targetWidth", 100).putExtra("targetHeight", 80).putExtra("args_filedir", "cxp/").putExtra("args_watermarkText", "W"));
		shadowOf(Looper.getMainLooper()).idle();
		cx.surfaceCreated(((android.view.SurfaceView) cx.findViewById(R.id.camera_preview)).getHolder());
		cx.findViewById(R.id.camera_shutter).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		cx.surfaceCreated(((android.view.SurfaceView) cx.findViewById(R.id.camera_preview)).getHolder());
		cx.findViewById(R.id.camera_done).performClick();
		System.out.println("PROBE cx result " + shadowOf(cx).getResultCode() + " " + (shadowOf(cx).getResultIntent() == null ? null : shadowOf(cx).getResultIntent().getStringArrayListExtra("list")) + " toast " + ShadowToast.getTextOfLatestToast());
	}
}
