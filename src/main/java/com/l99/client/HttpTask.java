/*
 * Background task that sends one API request through a subclass's run, then turns the HTTP
 * response into a single callback to the handler. The subclass supplies both the request and
 * parseResponse. This class picks the status: success or failure from the parsed body on HTTP 200,
 * and exception otherwise.
 */
package com.l99.client;

import android.app.Activity;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.l99.base.DialogTask;
import com.l99.utils.Log;

import java.io.IOException;
import java.util.List;

import org.apache.http.HttpStatus;

public abstract class HttpTask<T extends ErrorResponse> extends DialogTask<Activity, List<ApiParam<?>>, Void, IgnitedHttpResponse> {

	protected int                mApi;
	protected ApiResponseHandler<T> mHandler;

	public HttpTask(Activity activity, int api, ApiResponseHandler<T> handler) {
		// Passes false for both DialogTask flags and sets no message.
		super(activity, false, false);
		mApi = api;
		mHandler = handler;
	}

	public HttpTask(Activity activity, int api, ApiResponseHandler<T> handler, String msg) {
		super(activity, true, true);
		setMessage(msg);
		mApi = api;
		mHandler = handler;
	}
	
	public HttpTask(Activity activity, int api, ApiResponseHandler<T> handler, String msg,boolean isback) {
		super(activity, true, isback);
		setMessage(msg);
		mApi = api;
		mHandler = handler;
	}

	@Override
	public abstract IgnitedHttpResponse run(List<ApiParam<?>>... params) throws Exception;

	@Override
	public boolean onTaskSuccess(IgnitedHttpResponse result) {
		// Called before any result is examined or the handler is notified.
		disconnect();

		if (result != null && mHandler != null) {
			try {
				if (HttpStatus.SC_OK == result.getStatusCode()) {
					String response = result.getResponseBodyAsString();
					Log.d("l99", response);
					// A null parse result, or one whose isSuccess is false, is reported as
					// STATUS_FAILURE with resp passed as is, possibly null.
					T resp = parseResponse(response);
					if (resp != null && resp.isSuccess()) {
						mHandler.onResult(mApi, ApiResponseHandler.STATUS_SUCCESS, resp);
					} else {
						/* 请求状态码-0 */
						mHandler.onResult(mApi, ApiResponseHandler.STATUS_FAILURE, resp);
					}
				} else {
					/* 服务器状态码-1 */
					mHandler.onResult(mApi, ApiResponseHandler.STATUS_EXCEPTION, null);
				}
			} catch (IOException e) {
				/* 返回状态异常-1 */
				mHandler.onResult(mApi, ApiResponseHandler.STATUS_EXCEPTION, null);
			}
		} else {
			/* 服务器返回结果null异常-1 */
			mHandler.onResult(mApi, ApiResponseHandler.STATUS_EXCEPTION, null);
		}
		return true;
	}

	/**
	 * Any exception from the task is reported as STATUS_EXCEPTION with no response.
	 */
	@Override
	public boolean onTaskFailed(Exception error) {
		/* http任务异常-1 */
		mHandler.onResult(mApi, ApiResponseHandler.STATUS_EXCEPTION, null);
		return true;
	}

	protected abstract T parseResponse(String response);
}
