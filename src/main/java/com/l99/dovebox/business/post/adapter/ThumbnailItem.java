/*
 * A thumbnail cell with an optional delete icon, which loads its image either from a local path or
 * from a photo URL built by PhotoAppend. initResource inflates the layout into this view and looks
 * up its child views. It must run before setImgDelete or rebind, because both use those views.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.widget.WebLimitImageView;

public class ThumbnailItem extends RelativeLayout{

	private ImageView mImageview;
	private WebLimitImageView mThumbanail;

	public ThumbnailItem(Context context) {
		this(context, null);
	}

	public ThumbnailItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void initResource() {
		LayoutInflater.from(getContext()).inflate(R.layout.item_thumbnail, this);
		
		mThumbanail = (WebLimitImageView) findViewById(R.id.thumbnail);
		mImageview = (ImageView) findViewById(R.id.edit_img_delete);

	}

	/**
	 * Takes a View visibility constant; any value other than VISIBLE goes through the hiding
	 * branch.
	 */
	public void setImgDelete(int visibilable) {
		if(visibilable==View.VISIBLE){
			mImageview.setBackgroundResource(R.drawable.edit_delete_img);
		}else{
			if(mImageview.getDrawable() != null){
				((BitmapDrawable)mImageview.getDrawable()).getBitmap().recycle();
				mImageview.setBackgroundDrawable(null);
			}
		}
		mImageview.setVisibility(visibilable);
	}
	
	/**
	 * 网络图片要先清空，防止之前的图片存留一段时间后才被消除的情况
	 * @param imgPath
	 * @param photoLocal
	 */
	public void rebind(String imgPath, boolean photoLocal) {

		// An empty path starts no load and leaves the current image in place.
		if (!TextUtils.isEmpty(imgPath)) {
			if(photoLocal){
				// Small-image mode is switched on before the local load is started.
				mThumbanail.setLoadSmallImg(true);
				mThumbanail.loadLocalImage(imgPath);
			}else{
				mThumbanail.setImageBitmap(null);
				mThumbanail.loadWebImage(PhotoAppend.getTimeLinePhotosUrl(imgPath));
			}
			
		}

	}
}
