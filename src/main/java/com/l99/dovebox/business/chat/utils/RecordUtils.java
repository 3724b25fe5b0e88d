/*
 * Drives a hold-to-talk voice recording. statr starts an AudioRecorder and a polling loop that
 * posts a what=5 level-and-time message to the caller's Handler about every 300 ms. recordOver
 * stops the recorder and, for recordings over three seconds, posts a ChatMessage with what=1000.
 * The loop and recordOver share only the three flag fields, which statr resets. So statr must run
 * before recordOver. A loop left running posts what=100 once about 60 seconds have passed.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.AudioRecorder;
import com.l99.dovebox.business.chat.beans.ChatMessage;

import java.io.IOException;

public class RecordUtils {

	private Activity mActivity;
	/**
	 * Static, so all instances share one recorder; each statr call replaces it, and recordOver
	 * stops whichever was started last.
	 */
	private static AudioRecorder audioRecorder;
	private long startTime;
	private long endTime;
	private String multiFilePath;
	private long audioLength;
	/**
	 * keyDown is set only by recordOver and makes the next tick exit without rescheduling; keyUp
	 * and timeout are set together, by recordOver or by the tick that sees about 60 seconds
	 * elapsed.
	 */
	private boolean keyDown = false;
	private boolean keyUp = false;
	private boolean timeout = false;
	private boolean mStarted = false;

	/**
	 * Subtracted from both the per-tick arg2 and the final audioLength; the 300 ms tick delay
	 * below is a separate literal, so changing one leaves the other as it is.
	 */
	private final int SPACE = 300;

	private volatile Thread thread;

	private Handler handler;
	/**
	 * Built without a Looper, so it binds to the constructing thread; ticks run there, while the
	 * messages go to the Handler passed in.
	 */
	private final Handler mHandler = new Handler();

	public RecordUtils(Activity activity, Handler handler) {
		mActivity = activity;
		this.handler = handler;
	}

	/**
	 * Always shows change_telk, then shows the numbered views in order up to the band telksize
	 * falls in and hides the rest. For example, 25 shows one and two and hides three to eight, and
	 * 85 shows one to seven. Values of 90 and above show all eight. Every id must exist in the
	 * given Activity's layout.
	 */
	public void changnetalk(int telksize, Activity context) {
		if (telksize >= 0 && telksize < 10) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_two).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_four)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_five)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_six).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.GONE);
		} else if (telksize >= 10 && telksize < 20) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_four)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_five)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_six).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.GONE);
		} else if (telksize >= 20 && telksize < 30) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_four)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_five)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_six).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.GONE);
		} else if (telksize >= 30 && telksize < 40) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_four)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_five)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_six).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.GONE);
		} else if (telksize >= 40 && telksize < 50) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_four).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_five)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_six).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.GONE);
		} else if (telksize >= 50 && telksize < 60) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_four).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_five).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_six).setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.GONE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.GONE);
		} else if (telksize >= 70 && telksize < 80) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_four).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_five).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_six)
					.setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_seven)
					.setVisibility(View.GONE);
			context.findViewById(R.id.change_telk_eight)
					.setVisibility(View.GONE);
		} else if (telksize >= 80 && telksize < 90) {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_four).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_five).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_six)
					.setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.GONE);
		} else {
			context.findViewById(R.id.change_telk).setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_one).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_two).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_three).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_four).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_five).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_six)
					.setVisibility(View.VISIBLE);
			context.findViewById(R.id.change_telk_seven).setVisibility(
					View.VISIBLE);
			context.findViewById(R.id.change_telk_eight).setVisibility(
					View.VISIBLE);
		}
	}

	/**
	 * The flags are reset first because an earlier recordOver or timeout leaves them true, and the
	 * first tick would then end the loop. startTime is taken before start(), so start-up delay
	 * counts toward the length. If start throws, mStarted stays false, but polling still begins.
	 */
	public void statr() {
		keyUp = false;
		timeout = false;
		keyDown = false;

		audioRecorder = new AudioRecorder("" + System.currentTimeMillis());
		mActivity.findViewById(R.id.recorder_ring).setVisibility(View.VISIBLE);

		startTime = System.currentTimeMillis();
		try {
			audioRecorder.start();
			mStarted = true;
		} catch (IOException e) {
			mStarted = false;
			Toast.makeText(mActivity, R.string.text_nosdcard_record_short, Toast.LENGTH_SHORT).show();
		}
		updateMicStatus();
	}

	/**
	 * Each call posts exactly one what=5 message and schedules one tick. arg2 starts negative:
	 * right after start it is -300, and after 3,300 ms it is 3000.
	 */
	private void updateMicStatus() {

		int time = (int) (System.currentTimeMillis() - startTime) - SPACE;

		Message message = new Message();
		message.what = 5;
		message.arg1 = audioRecorder.getVoice();
		message.arg2 = time;
		handler.sendMessage(message);

		mHandler.postDelayed(mUpdateMicStatusTimer, 300);
	}

	private Runnable mUpdateMicStatusTimer = new Runnable() {

		@Override
		public void run() {
			int time = (int) (System.currentTimeMillis() - startTime);

			// The two-second window is wider than the 300 ms tick spacing, so a tick near the
			// one-minute mark lands in it and marks the recording as timed out.
			if (time > 59000 && time < 61000) {
				keyUp = true;
				timeout = true;
			}

			// Once recordOver has set keyDown, the tick posts nothing and does not reschedule.
			// Since recordOver also sets keyDown, what=100 is posted only after the time window
			// above.
			if (!keyDown) {
				if (keyUp && timeout) {
					Log.i("RECORD", "******************");
					Log.i("RECORD", "*****录音时间到****");
					Log.i("RECORD", "******************");
					handler.sendEmptyMessage(100);
				} else {
					updateMicStatus();
				}
			}
		}
	};

	/**
	 * Stops the current recorder. With flag false it also sets no views and returns false. Setting
	 * the flags first makes any pending tick exit quietly. It returns true only when a ChatMessage
	 * was posted.
	 */
	public boolean recordOver(boolean flag) {
		Log.i("RECORD", "******************");
		Log.i("RECORD", "*****结束录音****");
		Log.i("RECORD", "******************");
		keyDown = true;
		keyUp = true;
		timeout = true;
		boolean isRecord = false;
		try {
			audioRecorder.stop();
			// Nothing was recorded when start failed, so nothing is sent.
			if (flag && mStarted) {
				mActivity.findViewById(R.id.recorder_ring).setVisibility(
						View.GONE);
				mActivity.findViewById(R.id.iv_talk).setVisibility(View.VISIBLE);
				mActivity.findViewById(R.id.cancel_send_s)
						.setVisibility(View.GONE);
				endTime = System.currentTimeMillis();

				// Wall-clock time since statr minus SPACE, checked as strictly above 3000.
				// Releasing at 3,400 ms gives 3100 and is sent; 3,300 ms gives exactly 3000 and is
				// rejected.
				audioLength = endTime - startTime - SPACE;

				if (audioLength > 3000) {

					multiFilePath = audioRecorder.getPath();

					// Carries the duration in milliseconds, a fixed text marker, mode 102 and the
					// recorder's local path.
					ChatMessage chat = new ChatMessage();
					chat.setDuration(audioLength);
					chat.setMsgText("[lxattach_audio]");
					chat.setMsgMode(102);
					chat.setLocalPath(multiFilePath);
					Message message = new Message();
					message.what = 1000;
					message.obj = chat;

					handler.sendMessage(message);

					isRecord = true;
				} else {
					// iv_talk was already made visible above, so only the ring and cancel views
					// are hidden, and isRecord stays false.
					Toast.makeText(
							mActivity,
							mActivity.getResources().getString(
									R.string.text_error_record_short),
							Toast.LENGTH_SHORT).show();
					mActivity.findViewById(R.id.recorder_ring).setVisibility(
							View.GONE);
					mActivity.findViewById(R.id.cancel_send_s).setVisibility(
							View.GONE);
				}
			}
		} catch (Exception e) {
			// Any exception from stop or from building the message ends here: a toast through the
			// application context, the ring and cancel views hidden, and false returned.
			Toast.makeText(
					DoveboxApp.getInstance(),
					mActivity.getResources().getString(
							R.string.text_nosdcard_record_short),
					Toast.LENGTH_SHORT).show();
			mActivity.findViewById(R.id.recorder_ring).setVisibility(View.GONE);
			mActivity.findViewById(R.id.cancel_send_s).setVisibility(View.GONE);
		}

		return isRecord;

	}

}
