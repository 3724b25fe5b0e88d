/*
 * Wraps one MediaRecorder for a single voice recording into the chat cache directory. The
 * constructor fixes the file path. start checks external storage, creates the parent folder and
 * begins MIC capture as AAC in an MPEG-4 container. getVoice polls the amplitude while recording,
 * and stop ends the capture and frees the recorder. start must come before stop, and after stop
 * the recorder field is null, so each recording needs a new instance.
 */
package com.l99.dovebox.business.chat.beans;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;

import java.io.File;
import java.io.IOException;

public class AudioRecorder {
	private String path;
	private MediaRecorder recorder = new MediaRecorder();

	public AudioRecorder(String path) {
		this.path = sanitizePath(path);
	}

	/**
	 * A name without a dot gets .m4a appended, so "a1" becomes CHAT_CACHE_PATH + "a1.m4a"; a name
	 * that has a dot keeps it and is only prefixed.
	 */
	private String sanitizePath(String path) {
		if (!path.contains("."))
			path += ".m4a";
		return ChatUtils.CHAT_CACHE_PATH + path;
	}

	public void start() throws IOException {
		Context cnt = DoveboxApp.getInstance();
		String state = Environment.getExternalStorageState();
		if (!state.equals(Environment.MEDIA_MOUNTED)) {
			throw new IOException(cnt.getString(R.string.sd_no_have));
		}
		// Recording is refused when readSDCard() returns less than 1024.
		if ((SystemSupport.readSDCard() < 1024)) {
			throw new IOException(cnt.getString(R.string.room_lack));
		}

		Log.i("l99", "SD card mounted");

		File file = new File(path);
		file = file.getParentFile();
		if (!file.exists() && !file.mkdirs()) {
			throw new IOException("Path to file could not be created");
		}
		try {
			// MediaRecorder requires this order: source, output format, encoder, output file, then
			// prepare and start. Any failure is rethrown as an IOException with the cause
			// attached.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
			Log.i("l99", path);
			recorder.setOutputFile(path);
			recorder.prepare();
			recorder.start();

		} catch (Exception e) {
			e.printStackTrace();
			throw new IOException(e.getMessage(), e);
		}
	}

	public String getPath() {
		return path;
	}

	public void stop() {

		if (recorder != null) {
			// If stop throws, the partial file is deleted after a short pause. The finally block
			// resets and releases the recorder in every case and nulls it, so getVoice returns -1
			// afterwards.
			try {
				recorder.stop();
			} catch (Exception e) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e1) {
				}
				// 停止失败时删除录音文件
				File file = new File(path);
				if (file.exists()) {
					file.delete();
				}
			} finally {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
		}

	}

	/**
	 * Returns the peak amplitude since the previous call, or -1 when the recorder has been
	 * released or the call fails.
	 */
	public int getVoice() {
		int voice = -1;
		if (recorder != null) {
			try {
				voice = recorder.getMaxAmplitude();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return voice;
	}

}
