/*
 * Builds a vertical column for a post's entries: a 20-pixel spacer first, then, for each entry, a
 * link-detecting TextView for its text and a PhotosItemDashboard for its image URL. All image
 * items share one URL list built from every entry, so an entry's index i is also its position in
 * the viewer list. A null or empty list adds nothing, not even the spacer.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.l99.dovebox.common.contant.DashboardImageText;

import java.util.ArrayList;

public class VideoItemDashboard extends LinearLayout {

    public VideoItemDashboard(Context context) {
        this(context, null);
    }

    public VideoItemDashboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.VERTICAL);
    }

    public void initView(ArrayList<DashboardImageText> objList) {
        if (null != objList && 0 != objList.size()) {
            // A plain View used as a full-width 20-pixel gap before the content; the raw int is
            // taken as pixels by LayoutParams.
            View view = new View(getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 20));
            addView(view);

            // Built from every entry, including those with empty URLs, so its indexes stay aligned
            // with objList and setPosition(i) points at the right URL.
            ArrayList<String> photosStrings = new ArrayList<String>();
            for (DashboardImageText object : objList) {
                photosStrings.add(object.getUrl());
            }

            int size = objList.size();
            for (int i = 0; i < size; i++) {
                if (!TextUtils.isEmpty(objList.get(i).getText())) {
                    TextView text = new TextView(getContext());
                    text.setAutoLinkMask(Linkify.WEB_URLS);
                    text.setText(objList.get(i).getText());
                    addView(text);
                }
                if (!TextUtils.isEmpty(objList.get(i).getUrl())) {
                    PhotosItemDashboard item = new PhotosItemDashboard(getContext());
                    item.loadPhoto(0, 0, objList.get(i).getUrl());
                    // Every image gets the square MAX_WIDTH size regardless of its real
                    // proportions; setLayoutParams(Dashboard) is never called, so mDashboard stays
                    // null and no play button appears.
                    item.setLayoutParams();
                    item.setPhotosUrl(photosStrings);
                    item.setPosition(i);
                    addView(item);
                }
            }

        }
    }


}
