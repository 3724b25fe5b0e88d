/*
 * Builds the child views for one Dashboard, one hook for each type. Text with inline images
 * becomes a TextItemDashboard, and other text becomes a single source_image picture. A single
 * photo loads from big_path; several photos each become a PhotosItemsDashboard followed by a
 * spacer. A video adds its logo and a VideoItemDashboard description. Each photo URL goes through
 * PhotoAppend.appendDashboardUrl except the video logo, which is used as given.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.l99.dovebox.base.business.dashboard.dao.Photo;
import com.l99.dovebox.common.contant.DashboardImageText;
import com.l99.dovebox.common.contant.DashboardPattern;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.httpclient.PhotoAppend;

import java.util.ArrayList;

public class MPDashboardLayout extends MultiPhotosLayout {

    public MPDashboardLayout(Context context) {
        this(context,null);
    };

    public MPDashboardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void addText(Dashboard mDashboard) {
        ArrayList<DashboardImageText> objList = null;
    	// Inline text is parsed only when rebolg_flag is false and text_images exist; in every
    	// other case the layout shows source_image as one picture.
    	if (!mDashboard.rebolg_flag && mDashboard.text_images != null) {
            // Without hrefs the raw text_content is converted with flag false. With hrefs the
            // links are first replaced by replaceLink and the result is converted with flag true.
            if (mDashboard.hrefs == null || mDashboard.hrefs.size() == 0) {
                String contentString = mDashboard.text_content;
                objList = DashboardPattern.convertToObject(false, contentString, mDashboard.text_images);
            } else {
                String contentString = DashboardPattern.replaceLink(mDashboard.text_content, mDashboard.hrefs);
                objList = DashboardPattern.convertToObject(true, contentString, mDashboard.text_images);
            }
            TextItemDashboard textItem = new TextItemDashboard(getContext());
            // The hrefs and the unmodified text_content are passed to the text item only when
            // links exist.
            if (mDashboard.hrefs == null || mDashboard.hrefs.size() == 0) {
                textItem.initView(objList, mDashboard.text_images, null, null);
            } else {
                textItem.initView(objList, mDashboard.text_images, mDashboard.hrefs, mDashboard.text_content);
            }
            addView(textItem);
    	}else{
    	    addImg(mDashboard, PhotoAppend.appendDashboardUrl(mDashboard.source_image));
    	}
    }
    
    /**
     * addPhoto gets its URL only through this protected method, so overriding it changes the path
     * single photos load from.
     */
    protected String getPhotoUrl(Dashboard dashboard){
        return PhotoAppend.appendDashboardUrl(dashboard.big_path);
    }

    @Override
    protected void addPhoto(Dashboard dashboard) {
        String photoUrl = getPhotoUrl(dashboard);
        // An empty URL adds no view at all.
        if (!TextUtils.isEmpty(photoUrl)) {
            addImg(dashboard, photoUrl);
        }
    }

    @Override
    protected void addVedio(Dashboard dashboard) {
        // The logo and the description are each skipped when empty.
        if (!TextUtils.isEmpty(dashboard.video_logo)) {
            addImg(dashboard, dashboard.video_logo);
        }
        if (!TextUtils.isEmpty(dashboard.video_desc)) {
            ArrayList<DashboardImageText> objList = DashboardPattern.fromHtmlToObject(dashboard.video_desc);
            VideoItemDashboard vi = new VideoItemDashboard(getContext());
            vi.initView(objList);
            addView(vi);
        }
    }

    /**
     * Wraps the URL in a one-element list and sizes the item from the dashboard's own width and
     * height. A null or empty URL adds nothing.
     */
    private void addImg(Dashboard dashboard, String photoUrl) {
        if (photoUrl != null && !TextUtils.isEmpty(photoUrl)) {
            PhotosItemDashboard itemDashboard = new PhotosItemDashboard(getContext());
            ArrayList<String> photosUrl = new ArrayList<String>(1);
            photosUrl.add(photoUrl);
            itemDashboard.setPhotosUrl(photosUrl);
            itemDashboard.setLayoutParams(dashboard);
            // Type 30 is a video: show its logo at a fixed size
            if (dashboard.dashboard_type == 30) {
                itemDashboard.loadPhoto(dashboard.width, dashboard.height, photoUrl, true);
            } else {
                itemDashboard.loadPhoto(dashboard.width, dashboard.height, photoUrl);
            }
            addView(itemDashboard);
        }
    }

    @Override
    protected void addPhotos(Dashboard mDashboard) {
      // This repeats the check in addDashboard, so direct calls with no photos also return without
      // adding views.
      if (mDashboard == null || mDashboard.photos == null || mDashboard.photos.isEmpty()) {
            return;
        }
      // Every URL is built first because each item receives the whole list along with its own
      // position.
      ArrayList<String> photoUrls = new ArrayList<String>(mDashboard.photos.size());
        for (Photo photo : mDashboard.photos) {
        	photoUrls.add(PhotoAppend.appendDashboardUrl(photo.big_path));
        }
        // j advances even for skipped photos, so it stays equal to the photo's index in both
        // lists. Example: if the second of three URLs is empty, items are added for positions 0
        // and 2, and each holds the three-entry list.
        int j = 0;
        for (Photo photo : mDashboard.photos) {
        	if(TextUtils.isEmpty(photoUrls.get(j))){
        		j++;
        		continue;
        	}
            PhotosItemsDashboard itemDashboard = new PhotosItemsDashboard(getContext());
            itemDashboard.item.setPosition(j);
            itemDashboard.item.setPhotosUrl(photoUrls);
            itemDashboard.item.setLayoutParams(photo);
            itemDashboard.item.loadPhoto(photo.width, photo.height, photoUrls.get(j));
            itemDashboard.loadContent(mDashboard.photos.get(j));
            addView(itemDashboard);
            // A 10-pixel-high spacer follows every added photo, including the last one.
            View view = new View(getContext());
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    10);
            view.setLayoutParams(layoutParams);
            addView(view);
            j++;
        }
    }
}
