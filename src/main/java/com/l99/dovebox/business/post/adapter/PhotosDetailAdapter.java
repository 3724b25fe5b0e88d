/*
 * Fills a grid with one square cell per photo in a folder and marks cells whose LocalPhoto is
 * selected. The constructor computes the cell size once from the screen width. That size is reused
 * for the layout parameters and as the decode size. bindView shows a default background and a
 * placeholder icon, then requests the file from BitmapWorkerTask. When the callback delivers a
 * bitmap for the path still held in the view's tag, the bitmap becomes the background and the
 * placeholder icon is hidden.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.support.MediaFile;
import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

/**
 * 相册文件夹内的图片集合
 *
 */
public class PhotosDetailAdapter extends ArrayAdapter<LocalPhoto> {
    /**
     * Side length in pixels of each square cell, and the target size for decoded thumbnails.
     */
    private int mImageWidth = 0;

    public PhotosDetailAdapter(Context ctx) {
        super(ctx);
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        // Screen width minus 20 dp, divided by three; with widthPixels 1080 and density 3 this
        // gives (1080 - 60) / 3 = 340.
        mImageWidth = (int)((dm.widthPixels - 20 * dm.density) / 3);
    }

    @Override
    public View newView(Context context, LocalPhoto data, ViewGroup ViewGroup,
                        int layoutId) {
        /**
         * TODO:优化GridView显示图片
         */
        android.view.View view = LayoutInflater.from(mContext).inflate(
                R.layout.item_photos_detail, null);
        // Width and height are both set to the same value so every cell is square.
        view.findViewById(R.id.photo_detail_img).getLayoutParams().width = mImageWidth; 
        view.findViewById(R.id.photo_detail_img).getLayoutParams().height = mImageWidth; 

        return view;
    }

    @Override
    public void bindView(final View view, int pos, final LocalPhoto data) {
        final WebLimitImageView imgView = (WebLimitImageView) view
                .findViewById(R.id.photo_detail_img);
        imgView.setTag(data.path);
        imgView.setBackgroundResource(R.drawable.default_image_thumbnail);
        // The icon is shown on every bind and hidden only when this row's bitmap arrives, so a
        // reused cell shows it again while loading.
        view.findViewById(R.id.photo_detail_dove_icon).setVisibility(View.VISIBLE);

        // Both branches are needed because views are reused, and a previous item's select icon
        // must be cleared.
        if (data.isSelected) {
            view.findViewById(R.id.photo_detail_select_icon).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.photo_detail_select_icon).setVisibility(View.GONE);
        }
        BitmapWorkerTask.getInstance().loadLocalFileCallback(imgView,
                data.path, new BitmapWorkerTask.Callback() {
                    @Override
                    public void setImage(View v, Bitmap bitmap,
                                         String filePath) {
                        if (bitmap == null) {
                            return;
                        }
                        if (imgView.getTag().equals(filePath)) {
                            try {
                                // Drawn as the background, the same layer that holds the default
                                // thumbnail set in bindView.
                                imgView.setBackgroundDrawable(new BitmapDrawable(v
                                        .getResources(), bitmap));
                            } catch (OutOfMemoryError er) {
                                er.printStackTrace();
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                            view.findViewById(R.id.photo_detail_dove_icon).setVisibility(View.GONE);
                        }

                    }

                    @Override
                    public boolean isContinue() {
                        return true;
                    }

                    @Override
                    public Bitmap formatBitmap(Bitmap bitmap) {
                        Bitmap smillImg = null;
                        if (MediaFile.isGifFileType(data.path)) {
                            smillImg = Utils.createSmallBitmap(data.path);
                        } else {
                            float rotate = Float.valueOf(data.orientation)
                                    .floatValue();
                            // Decodes at the cell size so the thumbnail matches the grid.
                            smillImg = Utils.createBitmap(data.path, mImageWidth,
                                    rotate);
                        }
                        return smillImg;
                    }
                }, true);

    }
}
