/*
 * Async task that can show a ProgressDialog for as long as it runs. The constructor connects the
 * task to the activity and builds the dialog. onTaskStarted shows the dialog, and completion or
 * failure dismisses it. When the dialog is cancelable, cancelling it cancels the task, and
 * onCancelled then dismisses the dialog. setMessage and setTitle do nothing when no dialog was
 * created.
 */
package com.l99.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.WindowManager;

import com.github.ignition.core.tasks.IgnitedAsyncTask;

public abstract class DialogTask<ContextT extends Activity, Params, Progress, Result>
						extends IgnitedAsyncTask<ContextT, Params, Progress, Result>
						implements DialogInterface.OnCancelListener {

	/* 进度条 */
	private ProgressDialog	mProgressDialog;

	/**
	 * 构造器
	 * 
	 * @param context
	 */
	public DialogTask(ContextT context) {
		// By default the dialog is shown and can be cancelled by the user.
		this(context, true, true);
	}

	/**
	 * 构造器
	 * 
	 * @param context
	 * @param showdialog
	 * @param cancelable
	 */
	public DialogTask(ContextT context, boolean showdialog, boolean cancelable) {
		// Must come first, because the ProgressDialog below is built from getContext(), which
		// returns the connected activity.
		connect(context);

		if (showdialog) {
			mProgressDialog = new ProgressDialog(getContext());
			mProgressDialog.setCancelable(cancelable);

			// The listener is attached only when cancelable, so a dialog that cannot be cancelled
			// never stops the task.
			if (cancelable)	mProgressDialog.setOnCancelListener(this);
		}
	}

	public void setMessage(CharSequence message) {
		if (mProgressDialog != null) mProgressDialog.setMessage(message);
	}

	public void setTitle(CharSequence title) {
		if (mProgressDialog != null) mProgressDialog.setTitle(title);
	}

	@Override
	public boolean onTaskStarted(ContextT context) {
		if (mProgressDialog != null) {
			mProgressDialog.show();
		}

		return (super.onTaskStarted(context));
	}

	@Override
	public boolean onTaskCompleted(ContextT context, Result result) {
		if (mProgressDialog != null) {
			mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
			mProgressDialog.dismiss();
		}

		return (super.onTaskCompleted(context, result));
	}

	@Override
	public boolean onTaskFailed(ContextT context, Exception error) {
		if (mProgressDialog != null) {
			mProgressDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION);
			mProgressDialog.dismiss();
		}
		
		return (super.onTaskFailed(context, error));
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();

		// Checks isShowing because cancelling can happen before the dialog was shown or after it
		// was dismissed.
		if (mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// Passing true lets the running background thread be interrupted, and the task's
		// onCancelled then dismisses the dialog.
		this.cancel(true);
	}
}
