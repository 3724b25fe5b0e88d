/*
 * Lists one row per local photo folder, showing the folder name, its image count in parentheses
 * and a thumbnail of the row's photo path. bindView fills in placeholder content at once, then
 * asks the shared BitmapWorkerTask to load the file through a callback. The callback shrinks the
 * bitmap in formatBitmap and shows it in setImage. The image view's tag holds the path it was last
 * bound to, so a late result for a reused row is dropped.
 */
package com.l99.dovebox.business.post.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.LocalPhoto;
import com.l99.support.MediaFile;
import com.l99.utils.BitmapWorkerTask;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

/**
 * 相册文件夹集合
 *
 */
public class LocalPhotoAdapter extends ArrayAdapter<LocalPhoto> {

    public LocalPhotoAdapter(Context ctx) {
        super(ctx);
    }

    @Override
    public View newView(Context context, LocalPhoto data, ViewGroup ViewGroup,
                        int layoutId) {
        // Inflated without a parent, so the root layout parameters in the layout file are not
        // applied from the list.
        return LayoutInflater.from(mContext).inflate(
                R.layout.item_local_photo, null);
    }

    @Override
    public void bindView(View view, int pos, final LocalPhoto data) {
        final WebLimitImageView imgView = (WebLimitImageView) view
                .findViewById(R.id.local_photo_first_img);
        // The tag must be set before the load starts, because setImage compares it with the loaded
        // path.
        imgView.setTag(data.path);
        // A reused row shows this placeholder instead of the previous folder's picture until the
        // new bitmap arrives.
        imgView.setImageResource(R.drawable.cube_small);
        TextView name = (TextView) view
                .findViewById(R.id.local_photo_dir_name);
        name.setText(data.dir);
        TextView num = (TextView) view
                .findViewById(R.id.local_photo_dir_num);
        StringBuffer numText = new StringBuffer();
        // For a dirImageNum of 12 the label reads "(12)".
        numText.append("(").append(data.dirImageNum).append(")");
        num.setText(numText.toString());
        // 缓存机制
        BitmapWorkerTask.getInstance().loadLocalFileCallback(imgView,
                data.path, new BitmapWorkerTask.Callback() {
                    @Override
                    public void setImage(View view, Bitmap bitmap,
                                         String filePath) {
                        if (bitmap == null) {
                            return;
                        }
                        // Ignores results for a path this view is no longer bound to, for example
                        // after the row was scrolled away and rebound.
                        if (imgView.getTag().equals(filePath)) {
                            ImageView img = (ImageView) view;
                            try {
                                img.setImageBitmap(bitmap);
                            } catch (OutOfMemoryError er) {
                                er.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public boolean isContinue() {
                        return true;
                    }

                    @Override
                    public Bitmap formatBitmap(Bitmap bitmap) {
                        Bitmap smillImg = null;

                        // GIF files go through createSmallBitmap, while other files are decoded
                        // with size argument 120 and rotated by the stored orientation.
                        if (MediaFile.isGifFileType(data.path)) {
                            smillImg = Utils.createSmallBitmap(data.path);
                        } else {
                            float rotate = Float.valueOf(data.orientation).floatValue();
                            smillImg = Utils.createBitmap(data.path, 120, rotate);
                        }
                        return smillImg;
                    }
                }, true);

    }
}
