/*
 * Handles a two-item image-source dialog. Item 0 starts the camera, which writes to the given
 * file, with request code 7; item 1 opens the gallery with code 8. The intent is launched from
 * whichever Activity or Fragment was supplied, so the result arrives in that component's
 * onActivityResult under the same code.
 */
package com.l99.dovebox.common.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.l99.support.SystemSupport;

import java.io.File;

public class ImageSelectDialogListener implements DialogInterface.OnClickListener {
	private Activity mAct;
	private Fragment mFrag;
	private File mPhotoPath;

	/**
	 * @param act
	 *            进入照片的Activity 引用
	 * @param path
	 *            拍照储存路径
	 */
	public ImageSelectDialogListener(Activity act, String path) {
		super();
		this.mAct = act;
		this.mPhotoPath = new File(path);
	}

	/**
	 * @param fragment
	 *            进入照片的fragment引用
	 * @param path
	 *            拍照储存路径
	 */
	public ImageSelectDialogListener(Fragment fragment, String path) {
		mFrag = fragment;
		this.mPhotoPath = new File(path);
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Intent intent = null;

		int requestCode = -1;
		switch (which) {
		case 0:// 相机
			requestCode = 7;
			intent = SystemSupport.getStartCameraIntent(mPhotoPath);
			break;
		case 1:// 相册
			requestCode = 8;
			intent = SystemSupport.getStartGalleryIntent();
			break;
		default:
			// Any other item index throws an error instead of silently starting nothing.
			throw new IllegalAccessError("RequestCode is invalid!");
		}

		// Each constructor sets only one of mAct and mFrag, so at most one branch runs.
		if (mAct != null) {
			mAct.startActivityForResult(intent, requestCode);
		} else if (mFrag != null) {
			mFrag.startActivityForResult(intent, requestCode);
		}
	}

}
