/*
 * Turns a finished HTTP task into one of three codes for an ApiResponseHandler. Code 1 means a 200
 * reply parsed into an ErrorResponse whose isSuccess holds. Code 0 means a 200 reply that is
 * unparsable or reports failure. Code -1 covers a missing response, a non-200 status, an
 * IOException while reading the body, or a failed task. Success always goes to the handler;
 * failures go to ErrorHandler's toasts when the process flag is true, and to the handler
 * otherwise.
 */
package com.l99.dovebox.common.httpclient;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.l99.R;
import com.l99.client.ApiResponseHandler;
import com.l99.client.ErrorResponse;
import com.l99.client.HttpTask;
import com.l99.dovebox.DoveboxApp;
import com.l99.utils.Log;

import java.io.IOException;

import org.apache.http.HttpStatus;

public abstract class DoveboxHttpTaskError<T extends ErrorResponse> extends
		HttpTask<ErrorResponse> {

	/**
	 * Chooses between showing failures here (true, the default) and passing them on to the
	 * handler.
	 */
	private boolean mIsProcessError = true;

	public DoveboxHttpTaskError(Activity activity, int apiName,
			ApiResponseHandler<T> handler, boolean process_flag) {
		// The cast through the raw type lets a handler for any subtype T be stored where the base
		// task expects ApiResponseHandler<ErrorResponse>; the compiler only warns.
		super(activity, apiName,
				(ApiResponseHandler<ErrorResponse>) (ApiResponseHandler) handler);
		this.mIsProcessError = process_flag;
	}

	public DoveboxHttpTaskError(Activity activity, int apiName,
			ApiResponseHandler<T> handler, boolean process_flag,
			String message) {
		super(activity, apiName,
				(ApiResponseHandler<ErrorResponse>) (ApiResponseHandler) handler, message);
		mIsProcessError = process_flag;
	}

	public DoveboxHttpTaskError(Activity activity, int apiName,
			ApiResponseHandler<T> handler, boolean process_flag,
			String message, boolean iscancel) {
		super(activity, apiName,
				(ApiResponseHandler<ErrorResponse>) (ApiResponseHandler) handler, message,
				iscancel);
		mIsProcessError = process_flag;
	}

	/**
	 * Defaults to handling errors locally.
	 */
	public DoveboxHttpTaskError(Activity activity, int apiName,
			ApiResponseHandler<T> handler) {
		this(activity, apiName, handler, true);
	}

	@Override
	public boolean onTaskSuccess(IgnitedHttpResponse response) {
		// A null response, or no handler, counts as a network failure with code -1.
		if (null == response || null == mHandler) {
			if (mIsProcessError) {
				ErrorHandler(mApi, (byte) -1, null);
			} else {
				mHandler.onResult(mApi, (byte) -1, null);
			}

			return true;
		}

		try {
			if (HttpStatus.SC_OK == response.getStatusCode()) {
				String jsonData = response.getResponseBodyAsString();
				Log.d("http", jsonData);
				ErrorResponse errItem = parseResponse(jsonData);

				// A null errItem, from an unparsable body, is treated as a general error with code
				// 0.
				if (null != errItem && errItem.isSuccess()) {
					mHandler.onResult(mApi, (byte) 1, errItem);

				} else {
					if (mIsProcessError) {
						ErrorHandler(mApi, (byte) 0, errItem);
					} else {
						mHandler.onResult(mApi, (byte) 0, errItem);
					}
				}

			} else {
				if (mIsProcessError) {
					ErrorHandler(mApi, (byte) -1, null);
				} else {
					mHandler.onResult(mApi, (byte) -1, null);
				}
			}

		} catch (IOException e) {
			if (mIsProcessError) {
				ErrorHandler(mApi, (byte) -1, null);
			} else {
				mHandler.onResult(mApi, (byte) -1, null);
			}
		}

		return true;
	}

	@Override
	public boolean onTaskFailed(Exception exception) {
		if (mIsProcessError) {
			ErrorHandler(mApi, (byte) -1, null);
		} else {
			mHandler.onResult(mApi, (byte) -1, null);
		}

		return true;
	}

	/**
	 * Codes other than -1 and 0 show nothing; for 0, the server's msg is shown when non-empty,
	 * else a generic string resource.
	 */
	protected void ErrorHandler(int api, byte errorCode,
			ErrorResponse response) {
		switch (errorCode) {
		case -1: // 网络连接错误
			Toast.makeText(
					DoveboxApp.getInstance().getApplicationContext(),
					DoveboxApp.getInstance().getApplicationContext()
							.getString(R.string.http_error_message),
					Toast.LENGTH_SHORT).show();
			break;
		case 0: // 一般错误
			String msg = null;
			if (null == response || TextUtils.isEmpty(response.msg)) {
				msg = DoveboxApp
						.getInstance()
						.getApplicationContext()
						.getString(
								com.l99.android.lifangwang.R.string.exception_string);
			} else {
				msg = response.msg;
			}
			Toast.makeText(
					DoveboxApp.getInstance().getApplicationContext(), msg,
					Toast.LENGTH_SHORT).show();
			break;
		}
	}
}
