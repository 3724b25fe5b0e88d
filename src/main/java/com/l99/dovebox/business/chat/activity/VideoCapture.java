/*
 * Records a short MP4 clip from the camera preview, plays it back, and lets the user save it to
 * the media store, return it as the activity result, or discard it. Tapping the record button runs
 * recorderVideo, then deleteVideoFile(false), which may ask before discarding an unsaved clip,
 * then exitOrRecorder, then startRecorderVideo, which calls prepareMediaRecorder; a second tap
 * stops the recording. A Handler ticks every 500 ms to update the time label and forces a stop at
 * the length limit. onPause stores the active mode in mInitState and releases the recorder and
 * camera, and onResume hands that mode to resetView to restore the UI. The isSaved flag, shared by
 * the save, send and delete paths, decides whether a discard prompt is shown.
 */
package com.l99.dovebox.business.chat.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.business.chat.widget.CameraPreview;
import com.l99.dovebox.business.chat.widget.DoveVideoView;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.utils.Utils;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class VideoCapture extends Activity implements View.OnClickListener {
	
	/**
	 * Values for mInitState, set by onPause or by a failed start and read by resetView to choose
	 * which UI to restore.
	 */
	private static final int IS_RECORDING = 1;
	private static final int IS_PLAY_VIDEO = 2;
	/**
	 * Recording limit in milliseconds (45 s), used both by the ticking handler and by
	 * setMaxDuration.
	 */
	private static int MAX_VIDEO_LENGTH = 45000;
	
	private CameraPreview mCameraPreview;
	private View mLeftView, mRightView, mPlayView;
	private DoveVideoView mVideoView;
	private Animation mLeftInAnim,mRightInAnim,mPlayInAnim;
	private Animation mLeftOutAnim,mRightOutAnim,mPlayOutAnim;
	private Camera mCamera;
	private MediaRecorder mMediaRecorder;
	protected SurfaceHolder mSurfaceHolder;
	private String mVideoPath;
	/**
	 * -1 means nothing to restore, and resetView sets it back to -1 after each use.
	 */
	private int mInitState = -1;
	/**
	 * True only between a successful MediaRecorder.start() and the stop or release;
	 * releaseMediaRecorder also clears it.
	 */
	private boolean isRecording = false;
	/**
	 * Set once the clip has been handed to the media scanner; while true, discarding skips the
	 * confirmation dialog.
	 */
	private boolean isSaved = false;
	/**
	 * Wall-clock milliseconds when recording began; 0 means no recording is running, which
	 * recorderVideo checks before stopping.
	 */
	private long mRecorderStartTime = 0;
	
	private int mVideoDuration = 0;
	/**
	 * Build.VERSION.SDK holds the API level as a string; level 9 or higher gates the camera switch
	 * button and setOrientationHint.
	 */
	private int SYSTEM_VERSION = Integer
			.parseInt(android.os.Build.VERSION.SDK);
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			// The message re-posts itself before doing any work, so once started the loop ticks
			// twice a second until removeMessages(0) cancels the pending message.
			mHandler.sendEmptyMessageDelayed(0,500);
			if(isRecording){
				// Example: started 12 300 ms ago, which is below 45 000, so the label shows the
				// elapsed time against the limit; once 45 000 is reached the clip is stopped as if
				// by a manual tap and the preview frame is hidden.
				if ((System.currentTimeMillis() - mRecorderStartTime) < MAX_VIDEO_LENGTH) {
					((TextView) findViewById(R.id.layout_video_capture_content_bottom_time_tv)).setText(Utils.getVideoTimeFormatString((int)(System.currentTimeMillis() - mRecorderStartTime), MAX_VIDEO_LENGTH));
				} else {
					slidingClose();
					showControlBtn();
					isRecording = false;
					Toast.makeText(VideoCapture.this, getString(R.string.already_maxtime), Toast.LENGTH_SHORT).show();
					// Called after the re-post at the top, so this removal ends the tick loop.
					mHandler.removeMessages(0);
					stopRecorderVideo();
					findViewById(R.id.layout_video_capture_content_camera_surfaceview).setVisibility(View.GONE);
				}
			}else{
				// When not recording, the ticks mirror the playback position instead.
				if(mVideoView.isPlaying()){
					((TextView) findViewById(R.id.layout_video_capture_content_bottom_time_tv)).setText(Utils.getVideoTimeFormatString(mVideoView.getCurrentPosition(), mVideoView.getDuration()));
				}
			}
		};
	};

	@Override
	protected void onDestroy() {
		// Drops a pending tick so it cannot touch views after destruction.
		mHandler.removeMessages(0);
		super.onDestroy();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		// Reports to the app that this activity has left the foreground; onResume reports true.
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_video_capture2);
		initView();
		initAnimation();
	}

	private void initView() {
		if (SYSTEM_VERSION >= 9) {
			// change camera mode
			findViewById(R.id.layout_video_capture_change_mode).setOnClickListener(this);
			findViewById(R.id.layout_video_capture_change_mode).setVisibility(
					View.VISIBLE);
		}
		// The preview view is placed inside the frame layout, and its holder later becomes the
		// recorder's preview surface.
		mCameraPreview = new CameraPreview(this);
		((FrameLayout) findViewById(R.id.layout_video_capture_content_camera_surfaceview))
				.addView(mCameraPreview);
		findViewById(R.id.layout_video_capture_close).setOnClickListener(this);
		findViewById(R.id.layout_video_capture_content_center_play_iv)
				.setOnClickListener(this);
		findViewById(R.id.layout_video_capture_content_bottom_play_iv)
				.setOnClickListener(this);
		findViewById(R.id.layout_video_capture_bottom_save_tv)
				.setOnClickListener(this);
		findViewById(R.id.layout_video_capture_bottom_recorder_ll)
				.setOnClickListener(this);
		findViewById(R.id.layout_video_capture_bottom_send_tv)
				.setOnClickListener(this);
		mLeftView = findViewById(R.id.layout_video_capture_content_indicate_left);
		mRightView = findViewById(R.id.layout_video_capture_content_indicate_right);
		mPlayView = findViewById(R.id.layout_video_capture_content_center_play_iv);
		mVideoView = (DoveVideoView) findViewById(R.id.layout_video_capture_content_video_view);
		// When playback ends, stop the ticks, bring back the indicators and the play overlay, hide
		// the bottom button, and reset the label to 0 of the clip length.
		mVideoView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mHandler.removeMessages(0);
						slidingClose();
						findViewById(R.id.layout_video_capture_content_bottom_play_iv).setVisibility(
								View.GONE);
						((TextView) findViewById(R.id.layout_video_capture_content_bottom_time_tv)).setText(Utils.getVideoTimeFormatString(0,mVideoView.getDuration()));
					}
				});
		((TextView) findViewById(R.id.layout_video_capture_content_bottom_time_tv)).setText(Utils.getVideoTimeFormatString(0,MAX_VIDEO_LENGTH));
	}

	private void initAnimation() {
		mLeftInAnim = AnimationUtils.loadAnimation(this,com.l99.R.anim.slide_in_from_left);
		mRightInAnim = AnimationUtils.loadAnimation(this,com.l99.R.anim.slide_in_from_right);
		mPlayInAnim = AnimationUtils.loadAnimation(this, R.anim.delete_fadein);
		mLeftOutAnim = AnimationUtils.loadAnimation(this, com.l99.R.anim.slide_out_to_left);
		mRightOutAnim = AnimationUtils.loadAnimation(this, com.l99.R.anim.slide_out_to_right);
		mPlayOutAnim = AnimationUtils.loadAnimation(this,R.anim.delete_fadeout);
		// All six animations are forced to 600 ms, whatever duration the resources declare.
		mLeftInAnim.setDuration(600);
		mRightInAnim.setDuration(600);
		mPlayInAnim.setDuration(600);
		mLeftOutAnim.setDuration(600);
		mRightOutAnim.setDuration(600);
		mPlayOutAnim.setDuration(600);
	}

	/**
	 * Configures MediaRecorder in the order it requires: camera, sources, format, encoders, size
	 * and rate, output file, preview surface, then prepare. Returns true only if prepare succeeds.
	 * Returns false when there is no camera, no output file can be made, or prepare throws; the
	 * last two cases also release the recorder.
	 */
	@SuppressLint("NewApi")
	private boolean prepareMediaRecorder() {
		mCamera = mCameraPreview.getCameraInstance();
		if (mMediaRecorder == null) {
			mMediaRecorder = new MediaRecorder();
		}
		if (mSurfaceHolder == null) {
			mSurfaceHolder = mCameraPreview.getHolder();
		}
		if(mCamera!=null){
			// The playback view is hidden so the camera preview shows in its place.
			if(mVideoView.isShown()){
				if(mVideoView.isPlaying()){
					mVideoView.stopPlayback();
				}
				mVideoView.setVisibility(View.GONE);
			}
			mCameraPreview.setVisibility(View.VISIBLE);
			// The preview is stopped and the camera unlocked so MediaRecorder can use it;
			// releaseMediaRecorder locks it again.
			mCamera.stopPreview();
			mCamera.unlock();
			mMediaRecorder.setCamera(mCamera);
			mMediaRecorder
					.setVideoSource(android.media.MediaRecorder.VideoSource.CAMERA);
			mMediaRecorder
					.setAudioSource(android.media.MediaRecorder.AudioSource.MIC);
			mMediaRecorder
					.setOutputFormat(android.media.MediaRecorder.OutputFormat.MPEG_4);
			mMediaRecorder
					.setVideoEncoder(android.media.MediaRecorder.VideoEncoder.H264);
			mMediaRecorder
					.setAudioEncoder(android.media.MediaRecorder.AudioEncoder.AAC);
			mMediaRecorder.setVideoFrameRate(30);
			mMediaRecorder.setVideoSize(320, 240);
			// Rotates the output for portrait holding: 90 for the back camera and 270 for the
			// front; any other id gets no hint.
			if (SYSTEM_VERSION >= 9) {
				if (mCameraPreview.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_BACK) {
					mMediaRecorder.setOrientationHint(90);
				}
				if (mCameraPreview.getCurrentCameraId() == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					mMediaRecorder.setOrientationHint(270);
				}
			}
			mMediaRecorder.setMaxDuration(MAX_VIDEO_LENGTH);
			try {
				// Each recording gets a new file from the app's video directory; on IOException
				// the message is shown and false is returned.
				mVideoPath = Utils.getOutputMediaFile(this,
								2,
								DoveboxApp.getInstance()
										.getSaveVideoPath()).getAbsolutePath();
			} catch (IOException e) {
				Toast.makeText(this, e.getMessage(),
						Toast.LENGTH_SHORT).show();
				releaseMediaRecorder();
				return false;
			}
			mMediaRecorder.setOutputFile(mVideoPath);
			mMediaRecorder.setPreviewDisplay(mSurfaceHolder.getSurface());
			try {
				mMediaRecorder.prepare();
				return true;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				releaseMediaRecorder();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				releaseMediaRecorder();
				return false;
			}
		}
		return false;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.layout_video_capture_close:
			// finish
			onBackPressed();
			break;
		case R.id.layout_video_capture_change_mode:
			// change mode
			mCameraPreview.changeCameraMode();
			break;
		case R.id.layout_video_capture_content_center_play_iv:
			// play video
			playVideo();
			break;
		case R.id.layout_video_capture_content_bottom_play_iv:
			// play or pause
			playVideo();
			break;
		case R.id.layout_video_capture_bottom_save_tv:
			// save video
			saveVideo();
			break;
		case R.id.layout_video_capture_bottom_recorder_ll:
			// start or stop recording
			recorderVideo();
			break;
		case R.id.layout_video_capture_bottom_send_tv:
			// send
			sendVideo();
			break;
		default:
			break;
		}
	}

	/**
	 * Toggles playback: while playing, it pauses and shows the play icon; otherwise it starts and
	 * shows the pause icon. The first start, detected by the center overlay being visible, also
	 * slides the indicators away, shows the bottom button and starts the tick loop.
	 */
	private void playVideo() {
		if (!mVideoView.isShown()) {
			mVideoView.setVisibility(View.VISIBLE);
		}
		if (mVideoView.isPlaying()) {
			findViewById(
					R.id.layout_video_capture_content_bottom_play_iv)
					.setBackgroundResource(
							R.drawable.layout_video_capture_content_bottom_play_selector);
			mVideoView.pause();
		} else {
			if (findViewById(
					R.id.layout_video_capture_content_center_play_iv)
					.isShown()) {
				slidingOpen();
				findViewById(R.id.layout_video_capture_content_bottom_play_iv).setVisibility(View.VISIBLE);
				mHandler.sendEmptyMessage(0);
			}
			findViewById(
					R.id.layout_video_capture_content_bottom_play_iv)
					.setBackgroundResource(
							R.drawable.layout_video_capture_content_bottom_pause_selector);
			mVideoView.start();
		}
	}

	/**
	 * While recording, a stop tap is ignored until at least 1000 ms have passed; a tap at 600 ms
	 * does nothing. When idle, it goes through deleteVideoFile(false), which may confirm
	 * discarding the unsaved clip before a new recording starts.
	 */
	private void recorderVideo() {
		if (isRecording) {
			if (mRecorderStartTime != 0
					&& (System.currentTimeMillis() - mRecorderStartTime) >= 1000) {
				mHandler.removeMessages(0);
				isRecording = false;
				slidingClose();
				showControlBtn();
				stopRecorderVideo();
			}
		} else {
			deleteVideoFile(false);
		}
	}
	
	/**
	 * Stops and releases the recorder, then switches from the preview to playback of the file just
	 * written. The duration is measured by wall clock: a stop 8 200 ms after the start gives 8
	 * 200. The start time then returns to 0.
	 */
	private void stopRecorderVideo() {
		mMediaRecorder.stop();
		releaseMediaRecorder();
		mCameraPreview.setVisibility(View.GONE);
		mCamera.stopPreview();
		mVideoView.setVisibility(View.VISIBLE);
		mVideoView.setVideoPath(mVideoPath);
		mVideoDuration = (int)(System.currentTimeMillis() - mRecorderStartTime);
		mRecorderStartTime = 0;
		((TextView) findViewById(R.id.layout_video_capture_content_bottom_time_tv)).setText(Utils.getVideoTimeFormatString(0,mVideoDuration));
		Toast.makeText(this, getString(R.string.already_compress),Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The UI switches to its recording look before start(). If start throws, mInitState is set to
	 * IS_RECORDING so that resetView returns the UI to idle and clears mVideoPath.
	 */
	private void startRecorderVideo() {
		if (prepareMediaRecorder()) {
			mHandler.removeMessages(0);
			slidingOpen();
			hideControlBtn();
			findViewById(R.id.layout_video_capture_bottom_recorder_icon_iv).setBackgroundResource(R.drawable.layout_video_capture_bottom_recorder_work_icon);
			((TextView)findViewById(R.id.layout_video_capture_bottom_recorder_tv)).setText(getString(R.string.video_recorder_stop));
			try {
				mMediaRecorder.start();
				isRecording = true;
				// The start time is taken only after start() succeeds, so the 1-second stop check
				// and the timer measure the actual recording.
				mRecorderStartTime = System.currentTimeMillis();
				mHandler.sendEmptyMessage(0);
			} catch (Exception e) {
				e.printStackTrace();
				releaseMediaRecorder();
				mInitState = IS_RECORDING;
				resetView();
				Toast.makeText(this, getString(R.string.can_not_prepare_camera),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, getString(R.string.can_not_prepare_camera),
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Does nothing without a clip path. Otherwise the clip is scanned and returned with its path,
	 * a rotate flag of false, and its duration in milliseconds from the video view.
	 */
	private void sendVideo() {
		if (mVideoPath != null && mVideoPath.length() != 0) {
			onSaveVideo();
			Intent data = new Intent();
			data.putExtra("video_path", mVideoPath);
			data.putExtra("video_rotate",false);
			data.putExtra("duration", mVideoView.getDuration());
			this.setResult(RESULT_OK, data);
			finish();
		}
	}

	/**
	 * A second save only shows the already-saved toast; without a clip path, a failure toast is
	 * shown instead.
	 */
	private void saveVideo() {
		if (isSaved) {
			Toast.makeText(this, getString(R.string.already_saved),
					Toast.LENGTH_SHORT).show();
		} else {
			if (mVideoPath != null && mVideoPath.length() > 0) {
				onSaveVideo();
				Toast.makeText(
						this,
						getString(R.string.already_saved_at)
								+ mVideoPath,
						Toast.LENGTH_SHORT).show();
			} else {
				isSaved = false;
				Toast.makeText(this, getString(R.string.can_not_save_file),
						Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void onSaveVideo(){
		// Asks the media scanner to scan the recorded clip. Setting
		// isSaved afterwards suppresses the delete prompt.
		MediaScannerConnection.scanFile(this, new String[] { mVideoPath }, null, null);
		isSaved = true;
	}

	/**
	 * With an unsaved clip, a confirmation dialog is shown and only its confirm branch deletes the
	 * file and continues; the cancel listener is null. With no clip, or a clip already saved,
	 * isSaved is cleared so the next recording starts unsaved.
	 */
	private void deleteVideoFile(final boolean exit) {
		if (mVideoPath != null && mVideoPath.length() > 0 && !isSaved) {
			DialogFactory.createCommDialog(
					this,
					getString(R.string.verification_choce),
					getString(R.string.delete_video_file),
					android.R.drawable.ic_dialog_alert,
					new OnConfirmListener() {
						@Override
						public void confirmListener() {
							File video_file = new File(mVideoPath);
							if (video_file.exists()) {
								video_file.delete();
							}
							exitOrRecorder(exit);
						}
					}, null).show();
		} else {
			isSaved = false;
			exitOrRecorder(exit);
		}
	}
	
	/**
	 * true finishes the activity; false starts a new recording.
	 */
	private void exitOrRecorder(boolean exit){
		if (exit) {
			finish();
		} else {
			startRecorderVideo();
		}
	}

	/**
	 * Shown again after a recording stops, so the clip can be saved, sent or the camera switched.
	 */
	private void showControlBtn() {
		if (SYSTEM_VERSION >= 9) {
			// change camera mode
			findViewById(R.id.layout_video_capture_change_mode).setVisibility(View.VISIBLE);
		}
		// save video
		findViewById(R.id.layout_video_capture_bottom_save_tv).setVisibility(View.VISIBLE);
		findViewById(R.id.layout_video_capture_bottom_save_tv).setEnabled(true);
		// send
		findViewById(R.id.layout_video_capture_bottom_send_tv).setVisibility(View.VISIBLE);
	}
	
	/**
	 * Hides every control that must not be used during recording and makes sure the preview frame
	 * is visible.
	 */
	private void hideControlBtn(){
		// show camera preview
		findViewById(R.id.layout_video_capture_content_camera_surfaceview).setVisibility(View.VISIBLE);
		// hide change mode
		findViewById(R.id.layout_video_capture_change_mode).setVisibility(
				View.GONE);
		// hide save video
		findViewById(R.id.layout_video_capture_bottom_save_tv).setVisibility(View.GONE);
		// hide send
		findViewById(R.id.layout_video_capture_bottom_send_tv).setVisibility(View.GONE);
		findViewById(R.id.layout_video_capture_content_bottom_play_iv).setVisibility(View.GONE);
	}
	
	private void slidingOpen(){
		mLeftView.startAnimation(mLeftOutAnim);
		mRightView.startAnimation(mRightOutAnim);
		mLeftView.setVisibility(View.GONE);
		mRightView.setVisibility(View.GONE);
		if (mPlayView.isShown()) {
			mPlayView.startAnimation(mPlayOutAnim);
			mPlayView.setVisibility(View.GONE);
		}
	}

	/**
	 * Restores the idle recorder icon and label, then slides the indicators and the play overlay
	 * back in.
	 */
	private void slidingClose() {
		findViewById(
				R.id.layout_video_capture_bottom_recorder_icon_iv)
				.setBackgroundResource(
						R.drawable.layout_video_capture_bottom_recorder_unwork_icon);
		((TextView) findViewById(R.id.layout_video_capture_bottom_recorder_tv))
				.setText(getString(R.string.video_recorder));
		mLeftView
				.setBackgroundResource(R.drawable.layout_video_capture_content_indicate_left_bg);
		mRightView
				.setBackgroundResource(R.drawable.layout_video_capture_content_indicate_right_bg);
		mLeftView.setVisibility(View.VISIBLE);
		mRightView.setVisibility(View.VISIBLE);
		mPlayView.setVisibility(View.VISIBLE);
		mLeftView.startAnimation(mLeftInAnim);
		mRightView.startAnimation(mRightInAnim);
		mPlayView.startAnimation(mPlayInAnim);
	}
	
	/**
	 * IS_RECORDING, an interrupted or failed recording, returns the idle recorder UI and forgets
	 * the clip. IS_PLAY_VIDEO reloads the clip and shows the play overlay with its length. Every
	 * case ends with mInitState at -1 and the indicators visible.
	 */
	private void resetView(){
		switch(mInitState){
			case IS_RECORDING:
				mLeftView.setBackgroundResource(R.drawable.video_init_left_bg);
				mRightView.setBackgroundResource(R.drawable.video_init_right_bg);
				findViewById(
						R.id.layout_video_capture_bottom_recorder_icon_iv)
						.setBackgroundResource(
								R.drawable.layout_video_capture_bottom_recorder_unwork_icon);
				((TextView) findViewById(R.id.layout_video_capture_bottom_recorder_tv))
						.setText(getString(R.string.video_recorder));
				((TextView) findViewById(R.id.layout_video_capture_content_bottom_time_tv)).setText(Utils.getVideoTimeFormatString(0,MAX_VIDEO_LENGTH));
				if (SYSTEM_VERSION >= 9) {
					findViewById(R.id.layout_video_capture_change_mode).setVisibility(View.VISIBLE);
				}
				// With the path cleared, send, save and delete all act as if no clip exists.
				mVideoPath = null;
				break;
			case IS_PLAY_VIDEO:
				// reset video in videoview
				mVideoView.setVideoPath(mVideoPath);
				((TextView) findViewById(R.id.layout_video_capture_content_bottom_time_tv)).setText(Utils.getVideoTimeFormatString(0,mVideoDuration));
				mLeftView.setBackgroundResource(R.drawable.layout_video_capture_content_indicate_left_bg);
				mRightView.setBackgroundResource(R.drawable.layout_video_capture_content_indicate_right_bg);
				mPlayView.setVisibility(View.VISIBLE);
				findViewById(R.id.layout_video_capture_content_bottom_play_iv).setVisibility(View.GONE);
				break;
			default:
				break;
		}
		mInitState = -1;
		mLeftView.setVisibility(View.VISIBLE);
		mRightView.setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// On the first resume, mInitState is still -1, so only the indicators are made visible.
		resetView();
		DoveboxApp.getInstance().addActivityState(this, true);
		if(DoveboxApp.getInstance().getUser_2()!=null){
			DoveboxApp.getInstance().getFloatService(8);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if(isRecording){
			mInitState = IS_RECORDING;
		}
		// This check runs after the recording check, so if both hold, IS_PLAY_VIDEO wins.
		if(mVideoView!=null&&mVideoView.isPlaying()){
			mInitState = IS_PLAY_VIDEO;
		}
		// The recorder is released first, which locks the camera again before the preview releases
		// it.
		releaseMediaRecorder();
		mCameraPreview.releaseCamera();
	}

	@Override
	public void onBackPressed() {
		// Back is refused while recording; otherwise it may confirm discarding an unsaved clip
		// before finishing.
		if(isRecording){
			Toast.makeText(this, getString(R.string.forbid_finish),
					Toast.LENGTH_SHORT).show();
		}else{
			deleteVideoFile(true);
		}
	}
	
	@Override
	public void finish() {
		super.finish();
		// Applies the slide transition on every finish, including send and back.
		overridePendingTransition(com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
	}

	/**
	 * Also clears isRecording. The camera is locked again only when a recorder existed, and a
	 * repeat call finds the recorder null and only clears the flag.
	 */
	private void releaseMediaRecorder() {
		isRecording = false;
		if (mMediaRecorder != null) {
			mMediaRecorder.reset();
			mMediaRecorder.release();
			mMediaRecorder = null;
			if (mCamera != null)
				mCamera.lock();
		}
	}

}
