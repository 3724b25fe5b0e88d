/*
 * Inflates a card holding a title, a description and one PhotosItemDashboard, and fills the two
 * text views from a Photo. The image is left to callers, who reach it through the public item
 * field. loadContent hides each text view whose value is null or empty.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.business.dashboard.dao.Photo;

public class PhotosItemsDashboard extends LinearLayout {

    private TextView photoes_title;
    private TextView photoes_content;
    public PhotosItemDashboard item;

    public PhotosItemsDashboard(Context context) {
        this(context, null);
    }

    public PhotosItemsDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        View view=LayoutInflater.from(getContext()).inflate(R.layout.multi_photos_item, this);
        photoes_title=(TextView) view.findViewById(R.id.photos_title);
        photoes_content=(TextView) view.findViewById(R.id.photos_content);
        // Public so callers can load and size the photo directly; the cast requires the layout's
        // photoes_photoes view to be a PhotosItemDashboard.
        item=(PhotosItemDashboard) view.findViewById(R.id.photoes_photoes);
    }

    public void  loadContent(Photo photo){
    	if(!TextUtils.isEmpty(photo.photo_name)){
    		photoes_title.setText(photo.photo_name);
    	}else{
    		// Nothing here makes a hidden view visible again, so a reused card keeps an
    		// empty-title view hidden even when a later photo has a title.
    		photoes_title.setVisibility(View.GONE);
    	}
    	if(!TextUtils.isEmpty(photo.photo_desc)){
    		photoes_content.setText(photo.photo_desc);
    	}else{
    		photoes_content.setVisibility(View.GONE);
    	}
    }

}
