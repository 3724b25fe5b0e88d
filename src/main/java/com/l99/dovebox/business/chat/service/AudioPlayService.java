package com.l99.dovebox.business.chat.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.l99.dovebox.business.chat.utils.IMConsts;
import com.l99.utils.Log;

/**
 * 播放语音消息。ChattingActivity 启动/停止本服务，ChatAdapter 发 ACTION_PLAY 广播（extra audio_path：本地文件）。
 * 正在播放同一文件时再收到广播就停止，否则换成新文件播放。
 */
public class AudioPlayService extends Service {

	public static final String ACTION_PLAY = "com.l99.im.ACTION_PLAY";

	private MediaPlayer mPlayer;
	private String mPath;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String path = intent.getStringExtra(IMConsts.KEY_AUDIO_PATH);
			boolean same = path != null && path.equals(mPath) && mPlayer != null && mPlayer.isPlaying();
			stop();
			if (path != null && !same)
				play(path);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		registerReceiver(mReceiver, new IntentFilter(ACTION_PLAY));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void play(String path) {
		mPlayer = new MediaPlayer();
		mPath = path;
		try {
			mPlayer.setDataSource(path);
			mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					stop();
				}
			});
			mPlayer.prepare();
			mPlayer.start();
		} catch (Exception e) {
			Log.e("IM", "play audio failed: " + path);
			stop();
		}
	}

	private void stop() {
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		mPath = null;
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(mReceiver);
		stop();
		super.onDestroy();
	}
}
