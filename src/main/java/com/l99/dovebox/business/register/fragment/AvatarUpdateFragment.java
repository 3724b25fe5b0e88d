/*
 * Runs the avatar step of registration. It opens a photo source dialog, sends a camera shot or a
 * gallery pick to EditImageActivity, shrinks the edited result and uploads it as api 9. When the
 * upload succeeds, the new avatar path is written into the cached user, saved as JSON in config,
 * and the flow either finishes or moves to step 3. The host activity starts the editor and
 * forwards its results back here. The activity also saves and restores mTakePhotoAbsPath across
 * recreation.
 */
package com.l99.dovebox.business.register.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.BaseFragment;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.EditImageActivity;
import com.l99.dovebox.base.interfaces.OnConfirmListener;
import com.l99.dovebox.business.post.adapter.ThumbAdapter;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.dialog.DialogFactory;
import com.l99.dovebox.common.dialog.ImageSelectDialogListener;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.widget.AdaptiveLayout;
import com.l99.support.ConfigWrapper;
import com.l99.support.MediaFile;
import com.l99.support.SystemSupport;
import com.l99.utils.Utils;
import com.l99.widget.GlideView;

import java.io.File;
import java.util.ArrayList;

public class AvatarUpdateFragment extends BaseFragment<RegisterFatherActivity, DoveboxApp, Response> implements View.OnClickListener, AdapterView.OnItemClickListener,
		AdaptiveLayout.OnAdaptiveItemClickListener {

	/**
	 * Path of the camera output file. It is regenerated each time an upload dialog is built, and
	 * toEditPhotoFromCamera reads it once the camera returns.
	 */
	private String mTakePhotoAbsPath;
	private GlideView mImgGlideView;
	private ThumbAdapter mImgAdapter;
	private ArrayList<String> mImgThumbnails;
	private View view;
	private Dialog dialog;
	/**
	 * When true, skipping or a finished upload closes the activity instead of moving on to the
	 * next registration step.
	 */
	private boolean isTimeShaft = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.layout_avatar, container, false);
		// The activity restores path from saved state, so after a recreation the pending camera
		// path survives and the dialog is not reopened.
		mTakePhotoAbsPath = ((RegisterFatherActivity) getActivity()).path;

		if (mTakePhotoAbsPath != null) {
			Log.e("mTakePhotoAbsPath", mTakePhotoAbsPath);
		}
		((TextView) view.findViewById(R.id.skip)).setOnClickListener(this);
		((ImageView) view.findViewById(R.id.avatar_update)).setOnClickListener(this);

		// Without a restored path the source dialog opens right away. getUploadDialog also assigns
		// a fresh path here.
		if (TextUtils.isEmpty(mTakePhotoAbsPath)) {
			Dialog dialog = getUploadDialog();
			dialog.show();
		}
		return view;
	}

	/**
	 * Called by the host activity only while it is on step 2. The value is stored under "key",
	 * which the activity reads back into its path field.
	 */
	public void saveInstanceState(Bundle savedInsanceState) {
		if(mTakePhotoAbsPath != null) {
			savedInsanceState.putString("key", mTakePhotoAbsPath);
		}

	}

	public void getInstanceState(Bundle savedInsanceState) {
		mTakePhotoAbsPath = savedInsanceState.getString("key");
	}

	/**
	 * Codes 7 and 8 are the camera and gallery returns, and 13 is the editor return. All three
	 * reach this method through the host activity's forwarding by fragment tag.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		switch (requestCode) {
		case 7:
			if (resultCode == Activity.RESULT_OK) {
				toEditPhotoFromCamera();
			}
			break;
		case 8:
			// resultCode is not checked here. A cancelled pick normally brings null data, which
			// toEditPhotoFromMedia ignores.
			toEditPhotoFromMedia(data);
			break;
		// edited image returned: shrink it and upload as the avatar
		case 13:
			if (resultCode == Activity.RESULT_OK) {
				String file = data.getStringExtra("image_path");
				// The edited image is rewritten smaller into the app's image folder. A null or
				// empty result skips the upload.
				file = Utils.createSmallImage(file, DoveboxApp.getInstance().getSaveImagePath());

				if (file != null && file.length() > 0) {
						DoveboxClient.uploadSync(getActivity(), 9, mApiResultHandler, null, "file", file, true, getActivity().getString(R.string.uploadering));
				}
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected ApiResponseHandler<Response> getApiResultHandler() {
		return new ApiResponseHandler<Response>() {

			@Override
			public void onResult(int api, byte status, Response result) {
				switch (api) {
				case 9:
					// Only api 9, the avatar upload, is handled. The user is re-serialised and
					// committed so the cached copy keeps the new avatar after a restart.
					DoveboxApp.getInstance().getUser_2().photo_path = result.data.avatar.avatars_path;
					String user = new Gson().toJson(DoveboxApp.getInstance().getUser_2());
					ConfigWrapper.put("com.l99.dovebox.user", user);
					ConfigWrapper.commit();
					// Runs after the commit so that listeners see the persisted avatar.
					UserFull.onMyInfoChanged();
					if (isTimeShaft) {
						getActivity().finish();
					} else {
						((RegisterFatherActivity) getActivity()).onChangedFragment(3);
					}
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Skipping follows the same exit as a finished upload.
		case R.id.skip:
			if (isTimeShaft) {
				getActivity().finish();
			} else {
				((RegisterFatherActivity) getActivity()).onChangedFragment(3);
			}
			break;
		case R.id.avatar_update:
			// A new dialog, with a new photo path, is built on every tap. Only the newest one is
			// kept in the field that onPause dismisses.
			dialog = getUploadDialog();
			if (!dialog.isShowing())
				dialog.show();

			break;
		}
	}

	/**
	 * Joins the app's image folder with a generated file name, for example "<saveDir>/<generated
	 * name>".
	 */
	private String getSavePhotePath() {
		final StringBuffer photoPath = new StringBuffer();
		photoPath.append(((DoveboxApp) getActivity().getApplication()).getSaveImagePath());
		photoPath.append("/").append(Utils.getTakephotoFileName());
		return photoPath.toString();
	}

	private Dialog getUploadDialog() {
		// Replacing the path here means a later camera return is checked against the file named
		// for this dialog, not an earlier one.
		mTakePhotoAbsPath = getSavePhotePath();
		ImageSelectDialogListener dialogListener = new ImageSelectDialogListener(getActivity(), mTakePhotoAbsPath);
		Dialog dialog = DialogFactory.createDialog(getActivity(), android.R.drawable.ic_menu_add, R.string.title_photo_from_source2, R.array.list_photoes,
				dialogListener);
		return dialog;
	}

	/** 拍照返回结果，去编辑 */
	private void toEditPhotoFromCamera() {
		// A missing file after RESULT_OK is reported with the no-space message rather than opening
		// the editor.
		if (!TextUtils.isEmpty(mTakePhotoAbsPath) && new File(mTakePhotoAbsPath).exists()) {
			if (!TextUtils.isEmpty(mTakePhotoAbsPath) && new File(mTakePhotoAbsPath).exists()) {
				Intent intent = new Intent(getActivity(), EditImageActivity.class);
				intent.putExtra("is_from_camera", true);
				intent.putExtra("image_path", mTakePhotoAbsPath);
				((RegisterFatherActivity) getActivity()).startActivityForResult(intent, 13);
			}
		} else {
			Toast.makeText(getActivity(), getString(R.string.no_space_string), Toast.LENGTH_SHORT).show();
		}
	}

	/** 从媒体库返回结果 */
	private void toEditPhotoFromMedia(Intent data) {
		// Data is null when the pick is cancelled. The URI is resolved to a file path because the
		// editor takes a path extra.
		if (data != null) {
			Uri uri = data.getData();
			String file = SystemSupport.getRealPathFromURI(getActivity(), uri);
			Intent intent = new Intent(getActivity(), EditImageActivity.class);
			intent.putExtra("image_path", file);
			// 从选择界面传过来的数据，判断是否可用
			intent.putExtra("image_select", true);
			((RegisterFatherActivity) getActivity()).startActivityForResult(intent, 13);
		}
	}

	/**
	 * Builds the thumbnail strip once. Later calls return at once because mImgGlideView is then
	 * non-null.
	 */
	private void initImgGlideView() {
		if (mImgGlideView == null) {
			mImgGlideView = (GlideView) view.findViewById(R.id.post_img_glideview);
			mImgAdapter = new ThumbAdapter(getActivity());
			mImgGlideView.setAdapter(mImgAdapter);
			mImgThumbnails = new ArrayList<String>();
			mImgGlideView.setOnItemClickListener((com.l99.widget.AdapterView.OnItemClickListener) getActivity());
		}
	}

	/**
	 * Linear scan that skips null entries and stops at the first match. It needs initImgGlideView
	 * to have run first so that mImgThumbnails is not null.
	 */
	private boolean containString(String obj) {
		boolean isContain = false;
		final int size = mImgThumbnails.size();
		for (int i = 0; i < size; i++) {
			if (mImgThumbnails.get(i) != null && mImgThumbnails.get(i).equals(obj)) {
				isContain = true;
				break;
			}
		}
		return isContain;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	/**
	 * Accepts a file only if it is non-empty, an image type, at least 120 by 60 px and at most 6 *
	 * 1024 * 1024 = 6291456 bytes. Each failed check shows its own prompt dialog and returns
	 * false.
	 */
	protected boolean determine(String file) {
		boolean flag = false;
		if (!TextUtils.isEmpty(file)) {
			if (MediaFile.isImageFileType(file)) {
				if (!TextUtils.isEmpty(file)) {
					BitmapFactory.Options opts = new BitmapFactory.Options();
					// Bounds-only decoding reads the width and height without loading the pixels.
					opts.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file, opts);
					if (opts.outWidth >= 120 && opts.outHeight >= 60) {
						File f = new File(file);
						if (f.length() <= 6 * 1024 * 1024) {
							flag = true;
						} else {
							DialogFactory.createCommDialog(getActivity(), getActivity().getString(R.string.prompt), "DIALOG_BIG_IMAGE", Gravity.NO_GRAVITY,
									new OnConfirmListener() {

										@Override
										public void confirmListener() {

										}
									}, null).show();
						}
					} else {
						DialogFactory.createCommDialog(getActivity(), getActivity().getString(R.string.prompt), "DIALOG_SMALL_IMAGE", Gravity.NO_GRAVITY,
								new OnConfirmListener() {

									@Override
									public void confirmListener() {

									}
								}, null).show();
					}
				}
			} else {
				DialogFactory.createCommDialog(getActivity(), getActivity().getString(R.string.prompt), "DIALOG_NOT_IMAGE", Gravity.NO_GRAVITY,
						new OnConfirmListener() {

							@Override
							public void confirmListener() {

							}
						}, null).show();
			}
		} else {
			DialogFactory.createCommDialog(getActivity(), getActivity().getString(R.string.prompt), "DIALOG_NOT_USE", Gravity.NO_GRAVITY, new OnConfirmListener() {

				@Override
				public void confirmListener() {

				}
			}, null).show();
		}
		return flag;

	}

	@Override
	public void onAdaptiveItemClick(View view, int position) {

	}

	public void isTimeShaft(boolean isTimeShaft) {
		this.isTimeShaft = isTimeShaft;
	}

	@Override
	public void onPause() {
		// Dismissing here stops the dialog's window from outliving the fragment's visible state.
		if(dialog!=null){
			dialog.dismiss();
		}
		super.onPause();
	}
}
