/*
 * Shows one image file full-screen with touch and button zoom, and can copy that file into the
 * app's save directory. onCreate decodes the file named by the "chat_message_img_path" extra and
 * turns landscape images by 90 degrees. It then links one ImageZoomState to the touch listener,
 * the zoom buttons and the view, and each button press changes the shared zoom and notifies its
 * observers. Tapping the image shows or hides the controls and the save button. The lifecycle
 * methods report this activity's active state to DoveboxApp and recycle the bitmap at the end.
 */
package com.l99.dovebox.business.chat.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ZoomControls;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseActivity;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.widget.ImageZoomState;
import com.l99.dovebox.business.chat.widget.ImageZoomView;
import com.l99.dovebox.business.chat.widget.SimpleImageZoomListener;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.utils.BitmapUtils;
import com.l99.utils.Utils;

import java.io.File;
import java.io.IOException;

public class ZoomPicActivity extends BaseActivity<DoveboxApp, Response>
		implements View.OnClickListener {
	private ImageZoomView img;
	private Bitmap bmp;
	/**
	 * Zoom state shared by the touch listener and both zoom buttons; each of them writes to it and
	 * the view reads it.
	 */
	private ImageZoomState zoomState;
	private SimpleImageZoomListener zoomListener;
	private ZoomControls zoomCtrl;
	/**
	 * Source file path; saving copies this file, not bmp, so the saved copy keeps its original
	 * orientation.
	 */
	private String path;

	@Override
	protected void onResume() {
		super.onResume();
		// Registers this activity as active with the app; onStop sets the same entry to false.
		DoveboxApp.getInstance().addActivityState(ZoomPicActivity.this,
				true);

	}

	@Override
	public void onCreate(android.os.Bundle savedinstancestate) {
		super.onCreate(savedinstancestate);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.layout_picture);

		zoomState = new ImageZoomState();
		zoomListener = new SimpleImageZoomListener();
		zoomListener.setZoomState(zoomState);

		path = this.getIntent().getStringExtra("chat_message_img_path");
		// decodeFile yields null when the file is missing or cannot be decoded, which leads to the
		// toast branch below.
		bmp = BitmapFactory.decodeFile(path);

		img = (ImageZoomView) findViewById(R.id.imgview);
		if (bmp != null) {
			// Show landscape images rotated to fit the portrait screen
			if (bmp.getWidth() > bmp.getHeight()) {
				bmp = BitmapUtils.rotate(bmp, 90);
			}
			img.setImage(bmp);
			img.setImageZoomState(zoomState);
			img.setOnTouchListener(zoomListener);
			img.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					setFullScreen();

				}
			});
			// zoomCtrl is assigned only when decoding succeeded; setFullScreen checks for null for
			// this reason.
			zoomCtrl = (ZoomControls) findViewById(R.id.zoomcontrol);
			zoomCtrl.setOnZoomInClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Fixed step of 0.25, so a zoom of 1.0 becomes 1.25 here and returns to 1.0
					// after one zoom-out press.
					float zoom = zoomState.getmZoom() + 0.25f;
					zoomState.setmZoom(zoom);
					zoomState.notifyObservers();
				}
			});
			zoomCtrl.setOnZoomOutClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					float zoom = zoomState.getmZoom() - 0.25f;
					zoomState.setmZoom(zoom);
					zoomState.notifyObservers();
				}
			});
			((TextView) findViewById(R.id.operate_save)).setOnClickListener(ZoomPicActivity.this);

		} else {
			Toast.makeText(ZoomPicActivity.this,
					R.string.text_pic_deled_or_damaged, Toast.LENGTH_SHORT)
					.show();
		}

	};

	@Override
	public void finish() {
		super.finish();
		// Slides back out, reversing the entry animation; onBackPressed applies the same pair.
		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * Toggles the zoom controls and the save button.
	 */
	private void setFullScreen() {
		if (zoomCtrl != null) {
			// Only VISIBLE and GONE are toggled; any other visibility leaves the controls as they
			// are.
			if (zoomCtrl.getVisibility() == View.VISIBLE) {
				zoomCtrl.setVisibility(View.GONE);
				zoomCtrl.hide();
				((View)findViewById(R.id.operate_save)).startAnimation(AnimationUtils.loadAnimation(
						ZoomPicActivity.this, android.R.anim.fade_out));
				((View)findViewById(R.id.operate_save)).setVisibility(View.GONE);
			} else if (zoomCtrl.getVisibility() == View.GONE) {
				zoomCtrl.setVisibility(View.VISIBLE);
				zoomCtrl.show();
				((View)findViewById(R.id.operate_save)).startAnimation(AnimationUtils.loadAnimation(
						ZoomPicActivity.this, android.R.anim.fade_in));
				((View)findViewById(R.id.operate_save)).setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		// The screen makes no API calls, so it supplies no response handler.
		return null;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.operate_save:
			StringBuilder path=new StringBuilder();
			// The destination is the save directory followed directly by the current time in
			// milliseconds, with no separator or file extension added.
			path.append(DoveboxApp.getInstance().getSaveImagePath());
			path.append(System.currentTimeMillis());
			try {
				// this.path is the source file; the local path, which hides the field, is the
				// destination.
				Utils.onCopyPic(this.path, path.toString());
				// Asks the media scanner to scan the saved copy so it appears in gallery apps.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(new File(path.toString()))));

				Toast.makeText(ZoomPicActivity.this,
						getString(R.string.message_saved_image, DoveboxApp.getInstance().getSaveImagePath()),
						Toast.LENGTH_LONG).show();
			} catch (IOException e) {
				// If the copy fails, the user gets the failure toast and no media scan is
				// requested.
				e.printStackTrace();
				Toast.makeText(ZoomPicActivity.this,
						getString(R.string.message_saved_failed),
						Toast.LENGTH_SHORT).show();

			}
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		overridePendingTransition(com.l99.R.anim.slide_in_from_left,
				com.l99.R.anim.slide_out_to_right);
	}

	@Override
	protected void onStop() {
		// Clears the active flag before the superclass stops the activity.
		DoveboxApp.getInstance().addActivityState(ZoomPicActivity.this,
				false);
		DoveboxApp.getInstance().isActivityAlive();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Frees the bitmap's pixel memory once the activity is destroyed; bmp is null
		// afterwards.
		if (bmp != null) {
			bmp.recycle();
			bmp = null;
		}
		super.onDestroy();
	}

	
}
