/*
 * Runs photo publishing as a started IntentService that clients also bind to for results. Each
 * intent carries a local dashboard id, save parameters and, optionally, file paths with upload
 * parameters. Without files it sends one save request (API 307). With files it uploads each
 * through UploadDaemon (API 301), then saves with the returned photo ids (API 302). The outcome
 * reaches the listener on PublishResultBinder with the local id and, on success, the server's
 * dashboard id.
 */
package com.l99.dovebox.common.httpclient.uploader;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.ResponseCode;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;

public class Uploader extends BaseService {
	
	public static final String KEY_FILES = "com.l99.dovebox.business.uploader.files";
	public static final String KEY_DASHBOARD_ID = "dashboard_id";
	public static final String KEY_PARAMS_PHOTO_UPLOAD = "com.l99.dovebox.business.uploader.params.photo.upload";
	public static final String KEY_PARAMS_PHOTO_SAVE = "com.l99.dovebox.business.uploader.params.photo.save";

	/**
	 * Set in onHandleIntent for each intent and read back by the binder's result callbacks.
	 */
	private volatile long local_id;
	private volatile long true_id;
	
	private PublishResultBinder instance = new PublishResultBinder();
	
	public Uploader() {
		super("Uploader Service");
		// With redelivery on, the system restarts the service with the same intent if its process
		// dies before onHandleIntent returns.
		setIntentRedelivery(true);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if(intent != null) {
			this.local_id = intent.getLongExtra(KEY_DASHBOARD_ID, 0L);
			Response rsp = null;
			
			// With an unknown network state no request is made and rsp stays null, so the listener
			// is told of failure.
			if(DoveboxApp.mNetState != SystemSupport.DoveBoxNetState.UNKOWN) {
				List<ApiParam<?>> params_save = (List<ApiParam<?>>) intent
						.getSerializableExtra(KEY_PARAMS_PHOTO_SAVE);
				ArrayList<String> files = intent.getStringArrayListExtra(KEY_FILES);
				
				if(files == null) {
					try {
						IgnitedHttpResponse<?> mIgnitedHttpResponse = DoveboxClient.getInstance((DoveboxApp)getApplication()).request(307, 
								params_save,false,null);
						if ((mIgnitedHttpResponse != null) && (ResponseCode.CODE_SUCCESS == mIgnitedHttpResponse.getStatusCode())) {
							String responseText = mIgnitedHttpResponse.getResponseBodyAsString();
							Log.d("Uploader", responseText);
							Gson gson = new Gson();
							rsp = gson.fromJson(responseText, Response.class);
						}
					} catch(ConnectException e) {
						Log.w("Uploader", e);
					} catch(UnsupportedEncodingException e) {
						Log.w("Uploader", e);
					} catch(IOException e) {
						Log.w("Uploader", e);
					}
				}else {
					List<ApiParam<?>> params_upload = (List<ApiParam<?>>)intent
							.getSerializableExtra(KEY_PARAMS_PHOTO_UPLOAD);
					UploadDaemon daemon = new UploadDaemon(301, params_upload, files);
					List<Response> responses = daemon.upload();
					// UploadDaemon returns null if any upload failed, so a non-empty list has one
					// response per file, which sendPhotoSave relies on when it indexes by file
					// count.
					if ((responses != null) && (!responses.isEmpty())) {
						rsp = sendPhotoSave(files, params_save, responses);
					}
				}
			}
			
			if (rsp != null && rsp.isSuccess()) {
				Log.d("Uploader", "sucess: "+rsp.msg);
				this.true_id = rsp.data.dashboard.dashboard_id;
				instance.resultSuccess();
			} else {
				if (rsp != null) Log.d("Uploader", "failed: "+rsp.msg);
				instance.resultFailed();
			}
		}
	}

	private Response sendPhotoSave(ArrayList<String> files,
			List<ApiParam<?>> params, List<Response> responses) {
		Response rsp = null;
		
		int count = files.size();
		// Photo ids are joined with commas in the order of responses, e.g. ids 11, 12 and 13 give
		// 11,12,13, then added to params as photo_ids.
		StringBuilder photo_ids = new StringBuilder(String.valueOf(responses.get(0).data.dashboard.photo_id));

		if(count > 1) {
			for (int i = 1; i < count; ++i)
				photo_ids.append(",").append(String.valueOf(responses.get(i).data.dashboard.photo_id));
		}	
		
		params.add(new ApiParam<String>("photo_ids", photo_ids.toString()));
		try {
			IgnitedHttpResponse<?> mIgnitedHttpResponse = DoveboxClient
					.getInstance((DoveboxApp) getApplication()).request(
							302, params, false, null);
			if ((mIgnitedHttpResponse != null)
					&& (ResponseCode.CODE_SUCCESS == mIgnitedHttpResponse
							.getStatusCode())) {
				String responseText = mIgnitedHttpResponse
						.getResponseBodyAsString();
				Log.d("Uploader", responseText);
				Gson gson = new Gson();
				rsp = gson.fromJson(responseText, Response.class);
			}
		} catch (ConnectException e) {
			Log.w("Uploader", e);
		} catch (UnsupportedEncodingException e) {
			Log.w("Uploader", e);
		} catch (IOException e) {
			Log.w("Uploader", e);
		}
				
		return rsp;
	}


	public class PublishResultBinder extends Binder {

		/**
		 * Only one listener is held; with none set, results are dropped.
		 */
		private IPublishResultListener mListener;

		public void setResultListener(IPublishResultListener listener) {
			this.mListener = listener;
		}

		public void resultFailed() {
			if (this.mListener != null) {
				this.mListener.onPublishResultFailed(Uploader.this.local_id);
			}
		}

		public void resultSuccess() {
			if (this.mListener != null) {
				this.mListener.onPublishResultSuccess(Uploader.this.local_id, Uploader.this.true_id);
			}
		}

		public Uploader getService() {
			return Uploader.this;
		}
	}
	
	public interface IPublishResultListener {
		void onPublishResultSuccess(long local_id, long true_id);
		void onPublishResultFailed(long local_id);
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding returns the single binder instance so a client can register its listener and
		// reach the service.
		return this.instance;
	}
}
