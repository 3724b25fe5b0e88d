// Stand-in for the ignition library's IgnitedAsyncTask (not served by any registry): an AsyncTask that
// runs the subclass's run() in the background and reports the outcome to hooks on the main thread.
package com.github.ignition.core.tasks;

import android.content.Context;
import android.os.AsyncTask;

/**
 * Hook order: onTaskStarted(context) before run(); afterwards either onTaskCompleted(context, result),
 * then onTaskSuccess(result), or, when run() threw, onTaskFailed(context, error) only. The context
 * variants hand on to the plain ones.
 */
public abstract class IgnitedAsyncTask<ContextT extends Context, ParameterT, ProgressT, ReturnT>
						extends AsyncTask<ParameterT, ProgressT, ReturnT> {

	private ContextT	mContext;
	private Exception	mError;

	public void connect(ContextT context) {
		mContext = context;
	}

	public void disconnect() {
		mContext = null;
	}

	public ContextT getContext() {
		return mContext;
	}

	public abstract ReturnT run(ParameterT... params) throws Exception;

	@Override
	protected final ReturnT doInBackground(ParameterT... params) {
		try {
			return run(params);
		} catch (Exception e) {
			mError = e;
			return null;
		}
	}

	@Override
	protected void onPreExecute() {
		onTaskStarted(mContext);
	}

	@Override
	protected void onPostExecute(ReturnT result) {
		if (mError != null) {
			onTaskFailed(mContext, mError);
		} else {
			onTaskCompleted(mContext, result);
			onTaskSuccess(result);
		}
	}

	public boolean onTaskStarted(ContextT context) {
		return false;
	}

	public boolean onTaskCompleted(ContextT context, ReturnT result) {
		return onTaskCompleted(result);
	}

	public boolean onTaskCompleted(ReturnT result) {
		return false;
	}

	public boolean onTaskSuccess(ReturnT result) {
		return false;
	}

	public boolean onTaskFailed(ContextT context, Exception error) {
		return onTaskFailed(error);
	}

	public boolean onTaskFailed(Exception error) {
		return false;
	}
}
