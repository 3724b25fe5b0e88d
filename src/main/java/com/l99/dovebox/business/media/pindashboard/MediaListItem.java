/*
 * Builds one fixed-height list row for a PinDashboard, showing its title, text, editor and note
 * counts, and a picture that fades into an ImageSwitcher. bindData fills the text, puts the
 * default avatar in place and asks BitmapWorkerTask to load the picture. The load callback shows a
 * bitmap only if it still matches the row's current address. Row height, the count suffixes and
 * one StringBuilder are static, so all rows share them.
 */
package com.l99.dovebox.business.media.pindashboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.business.media.activity.fragment.Media;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.Utils;

public class MediaListItem extends RelativeLayout implements ViewSwitcher.ViewFactory {
	
	/**
	 * 100dp in pixels, computed by the first row and reused by all rows.
	 */
	private static int ITEM_HEIGHT = 0;
	
	private ImageSwitcher avatar;
	private TextView title;
	private TextView content;
	private TextView editors;
	private TextView notes;
	
	/**
	 * Shared by every row; initSb empties it before each count is built.
	 */
	private static StringBuilder mSb;
	private static String EDITORS_TEXT;
	private static String NOTES_TEXT;
	
	/**
	 * The address this row last asked for, compared against each arriving bitmap.
	 */
	private String mUrl;

	public MediaListItem(Context context) {
		this(context, null);
	}

	public MediaListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		initResources();
	}

	private void initResources() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_media_list_item, this);
		if (ITEM_HEIGHT == 0)
			ITEM_HEIGHT = Utils.dip2px(getContext(), 100);
		// AbsListView parameters so the row has a fixed height inside a list.
		setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, ITEM_HEIGHT));
		this.setBackgroundResource(R.drawable.media_list_item_bg);
		avatar = (ImageSwitcher) findViewById(R.id.media_list_item_avatar);
		avatar.setFactory(this);
		avatar.setInAnimation(getContext(), android.R.anim.fade_in);
		avatar.setOutAnimation(getContext(), android.R.anim.fade_out);
		title = (TextView) findViewById(R.id.media_list_item_title);
		title.getPaint().setFakeBoldText(true);
		content = (TextView) findViewById(R.id.media_list_item_content);
		editors = (TextView) findViewById(R.id.media_list_item_editors_num);
		notes = (TextView) findViewById(R.id.media_list_item_notes_num);
		// Reassigned by every new row, so the suffixes come from the latest row's context.
		EDITORS_TEXT = getContext().getString(R.string.media_list_item_editor);
		NOTES_TEXT = getContext().getString(R.string.media_list_item_notes);
	}

	public void bindData(PinDashboard data) {
		if(data != null){
			mUrl = PhotoAppend.getMediaPinterestPhotoUrl(data, Media.DisplayType.LIST);
			title.setText(data.title);
			initSb();
			editors.setText(mSb.append(data.editor_num).append(EDITORS_TEXT));
			initSb();
			notes.setText(mSb.append(data.notes_num).append(NOTES_TEXT));
			content.setText(data.text);
			
			// Shown first so a reused row does not keep the previous item's picture while loading.
			avatar.setImageResource(R.drawable.default_avatar);
			BitmapWorkerTask.getInstance().loadWithImageSwitcher(avatar, mUrl, new BitmapWorkerTask.Callback() {
				@Override
				public void setImage(View v, Bitmap bitmap, String url) {
					if(bitmap != null){
						// A row reused for another item may receive the old item's bitmap; that
						// bitmap is recycled instead of shown.
						if(!TextUtils.isEmpty(mUrl) && mUrl.equals(url)){
							((ImageSwitcher)v).setImageDrawable(new BitmapDrawable(getResources() ,bitmap));
						}else{
							bitmap.recycle();
						}
					}
				}
				
				@Override
				public boolean isContinue() {
					return true;
				}
				
				@Override
				public Bitmap formatBitmap(Bitmap bitmap) {
					return bitmap;
				}
			},true);
		}
	}

	private void initSb(){
		if(mSb == null){
			mSb = new StringBuilder();
		}
		mSb.delete(0, mSb.length());
	}
	
	/**
	 * ImageSwitcher calls this for each child it needs; each ImageView fills the switcher's frame.
	 */
	@Override
	public View makeView() {
		ImageView i = new ImageView(getContext());
		FrameLayout.LayoutParams lp=new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
		i.setLayoutParams(lp);
        return i;
	}
}
