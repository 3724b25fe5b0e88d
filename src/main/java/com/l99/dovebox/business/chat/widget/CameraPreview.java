package com.l99.dovebox.business.chat.widget;

import android.content.Context;
import android.hardware.Camera;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * Camera preview surface. The camera opens when the surface is created and shows in portrait;
 * releaseCamera frees it (the owner calls it in onPause), and the next surface opens it again.
 */
@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	private Camera mCamera;
	private int mCameraId = 0;

	public CameraPreview(Context context) {
		super(context);
		getHolder().addCallback(this);
		// needed before API 11 for camera previews
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/** the open camera, opened first if needed; null when it can't be opened */
	public Camera getCameraInstance() {
		if (mCamera == null) {
			try {
				mCamera = Build.VERSION.SDK_INT >= 9 ? Camera.open(mCameraId) : Camera.open();
			} catch (RuntimeException e) {
				// in use by another app, or no camera
				return null;
			}
		}
		return mCamera;
	}

	public int getCurrentCameraId() {
		return mCameraId;
	}

	/** switches to the next camera, e.g. from the back one (0) to the front one (1) */
	public void changeCameraMode() {
		if (Camera.getNumberOfCameras() < 2) return;
		releaseCamera();
		mCameraId = (mCameraId + 1) % Camera.getNumberOfCameras();
		startPreview();
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.stopPreview();
			mCamera.release();
			mCamera = null;
		}
	}

	private void startPreview() {
		Camera camera = getCameraInstance();
		if (camera == null || getHolder().getSurface() == null || !getHolder().getSurface().isValid()) return;
		try {
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		startPreview();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (mCamera == null) return;
		mCamera.stopPreview();
		startPreview();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (mCamera != null) mCamera.stopPreview();
	}
}
