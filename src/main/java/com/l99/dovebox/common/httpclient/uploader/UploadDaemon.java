/*
 * Uploads a list of files in parallel, one API request per file, and gathers the parsed server
 * responses. upload builds a bounded thread pool wrapped in a completion service, submits one
 * SingleUploader per file, then takes results as they finish. One failed upload makes the whole
 * call return null, and a failing task also shuts the shared pool down. With no files, an empty
 * list is returned.
 */
package com.l99.dovebox.common.httpclient.uploader;

import com.github.ignition.support.http.IgnitedHttpResponse;
import com.google.gson.Gson;
import com.l99.client.ApiParam;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.ResponseCode;
import com.l99.utils.GuidCreator;
import com.l99.utils.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class UploadDaemon {
	
	private int api;
	private List<ApiParam<?>> params;
	private List<String> files;
	private ThreadPoolExecutor pool;

	public UploadDaemon(int api, List<ApiParam<?>> params, List<String> files) {
		this.api = api;
		this.params = params;
		this.files = files;
	}

	public List<Response> upload() {
		int count = this.files.size();
		// The pool grows to count/5 + 1 threads with a one-slot queue; when both are full,
		// CallerRunsPolicy makes the submitting thread run the upload itself. Example: 12 files
		// allow 3 threads.
		this.pool = new ThreadPoolExecutor(1, count / 5 + 1, 0L, TimeUnit.SECONDS,
				new ArrayBlockingQueue<Runnable>(1));
		CompletionService<Response> completionService = new ExecutorCompletionService<Response>(this.pool);
		this.pool.setRejectedExecutionHandler(new ThreadPoolExecutor.CallerRunsPolicy());

		for (int i = 0; i < count; ++i)
			completionService.submit(new SingleUploader(this.params, this.files.get(i)));

		List<Response> responses = new ArrayList<Response>(count);
		try {
			for (int i = 0; i < count; ++i) {
				// Results arrive in completion order, not file order; any null result returns null
				// at once.
				Response resp = completionService.take().get();
				if (resp != null) responses.add(resp);
				else {
					responses = null;
					return responses;
				}
			}
			if (!this.pool.isShutdown()) this.pool.shutdown();
		} catch (Exception e) {
			Log.w("UploadDaemon", e);
			responses = null;
		}

		return responses;
	}

	class SingleUploader implements Callable<Response> {
		private List<ApiParam<?>> mParams;
		private String file;

		public SingleUploader(List<ApiParam<?>> params, String file) {
			// Each uploader copies the shared params and appends its own conn_id from a new
			// GuidCreator, so the caller's list is not modified.
			this.mParams = new ArrayList<ApiParam<?>>(params.size() + 1);
			for (ApiParam<?> param : params)
				mParams.add(param);
			
			GuidCreator guidCreator = new GuidCreator();
			mParams.add(new ApiParam<String>("conn_id", guidCreator.toString()));

			this.file = file;
		}

		@Override
		public Response call() throws Exception {
			IgnitedHttpResponse<?> mIgnitedHttpResponse = DoveboxClient.getInstance(DoveboxApp.getInstance()).upload(UploadDaemon.this.api, mParams, "file", this.file);
			if ((mIgnitedHttpResponse != null) && (ResponseCode.CODE_SUCCESS == mIgnitedHttpResponse.getStatusCode())) {
				String responseText = mIgnitedHttpResponse.getResponseBodyAsString();
				Log.d("UploadDaemon", responseText);
				Gson gson = new Gson();
				Response rsp = (Response) gson.fromJson(responseText, Response.class);
				if (rsp.isSuccess())
					return rsp;
			}

			// A null response, a non-200 status or an unsuccessful body reaches here: the pool is
			// shut down and awaited for up to one second before null is returned.
			UploadDaemon.this.pool.shutdown();
			UploadDaemon.this.pool.awaitTermination(1L, TimeUnit.SECONDS);

			return null;
		}
	}
}
