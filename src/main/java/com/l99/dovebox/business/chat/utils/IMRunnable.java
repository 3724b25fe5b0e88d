/*
 * Sends one outgoing chat message's payload on the thread that runs it, then reports back to the
 * caller's Handler. run() branches on the message mode: voice goes through TransferClient, text is
 * reported done at once, and video or image is uploaded through NYXClient under request id 100.
 * The upload result comes back through apiHandler, which posts what code 65537 (done) or 65538
 * (error). Every posted Message carries the running thread's id in arg1, so the receiver can tell
 * which send it belongs to.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.httpclient.NYXClient;

import java.util.ArrayList;
import java.util.List;

public class IMRunnable implements Runnable {

	private ChatMessage chatMessage;
	private Handler mHandler;
	private Activity activity;

	/**
	 * Thread id kept for apiHandler, which reads it when the upload result arrives; set only on
	 * the video and image paths.
	 */
	private long id;

	public IMRunnable(ChatMessage chatMessage, Handler mHandler, Activity activity) {
		this.chatMessage = chatMessage;
		this.mHandler = mHandler;
		this.activity = activity;
	}

	@Override
	public void run() {
		if (chatMessage.getMsgMode() == 102) {// 语音
			TransferClient client = new TransferClient(chatMessage.getLocalPath());
			client.service(Thread.currentThread().getId(), mHandler, chatMessage);
		} else if (chatMessage.getMsgMode() == 101) {// 文字
			Message msg = new Message();
			// The thread id is narrowed to int, e.g. thread 12 gives arg1 = 12; text has nothing
			// to upload, so it is reported done immediately.
			msg.arg1 = (int) Thread.currentThread().getId();
			msg.what = 65537;
			mHandler.sendMessage(msg);
		} else if (chatMessage.getMsgMode() == 103) {// 视频
			// Assigned before the upload starts, so the callback reports the id of the thread that
			// began this upload.
			id = Thread.currentThread().getId();
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);
			// A video is uploaded as "file1", and its local thumbnail is added as "file2" only
			// when a thumbnail path exists.
			if (TextUtils.isEmpty(chatMessage.getVideoThumbnailLocalPath())) {
				NYXClient.uploadSync(activity, 100, apiHandler, params, "file1", chatMessage
						.getLocalPath());
			} else {
				NYXClient.uploadSync(activity, 100, apiHandler, params, "file1", chatMessage
						.getLocalPath(), "file2", chatMessage.getVideoThumbnailLocalPath());
			}

		} else if (chatMessage.getMsgMode() == 104) {// 图片
			id = Thread.currentThread().getId();
			List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(4);
			NYXClient.uploadSync(activity, 100, apiHandler, params, "file1", chatMessage
					.getLocalPath());
		}
	}

	/**
	 * Only request id 100 is handled; any other id posts nothing.
	 */
	ApiResponseHandler<NYXResponse> apiHandler = new ApiResponseHandler<NYXResponse>() {

		@Override
		public void onResult(int id, byte what, NYXResponse r) {
			switch (id) {
				case 100:
					Message msg = new Message();
					switch (what) {
						// Results 0 and 1 both post 65537, and only result 1 attaches the uploaded
						// files from the response; every other result posts 65538.
						case 0:
							msg.arg1 = (int) IMRunnable.this.id;
							msg.what = 65537;
							mHandler.sendMessage(msg);
							break;
						case 1:
							msg.obj = r.data.files;
							msg.arg1 = (int) IMRunnable.this.id;
							msg.what = 65537;
							mHandler.sendMessage(msg);
							break;
						default:// error
							msg.arg1 = (int) IMRunnable.this.id;
							msg.what = 65538;
							mHandler.sendMessage(msg);
							break;
					}
					break;
			}
		}
	};
}
