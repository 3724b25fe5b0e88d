/*
 * Shows selectable media types as square image tiles, each with a name label and a check icon. A
 * type's selected flag lives on the PinMediaType object itself. setIconSelect flips that flag, and
 * getView reads it back, so the caller must refresh the adapter after toggling for the icon to
 * change.
 */
package com.l99.dovebox.business.register.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.widget.WebLimitImageView;

import java.util.List;

public class SelectTypeAdapter extends EasyBaseAdapter<PinMediaType> {

    public SelectTypeAdapter(Context context, List<PinMediaType> dataset) {
        super(context, dataset);
    }

    /**
     * Flips the stored flag instead of setting it, so calling it twice on the same position
     * restores the original state. pos must be a valid index into the dataset.
     */
    public void setIconSelect(int pos) {
        mDataSet.get(pos).setSelected(!mDataSet.get(pos).isSelected());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PinMediaType pinMediaType = mDataSet.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_selecttype, null);
            holder = new ViewHolder();
            holder.pic = (WebLimitImageView) convertView.findViewById(R.id.typepic);
            // The tile side is computed once, when the view is created. For example, a
            // 1080-pixel-wide screen gives (1080 - 18) / 4 = 265 px under integer division, and
            // each side then gets a 3 px margin.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((DoveboxApp.screenWidth - 18) / 4, (DoveboxApp.screenWidth - 18) / 4);
            params.setMargins(3, 3, 3, 3);
            holder.pic.setLayoutParams(params);
            holder.name = (TextView) convertView.findViewById(R.id.typename);
            holder.type_icon = (ImageView) convertView.findViewById(R.id.icon_type);
            holder.pic.setBackgroundResource(R.drawable.default_media);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The image address is built from the type's numeric id, so every type needs a matching
        // image stored under that id.
        holder.pic.loadWebImage("http://static.images.example/skin/default/images/register/media/100x100/".concat(
                String.valueOf(pinMediaType.media_type_id)).concat(".jpg"));
        holder.name.setText(pinMediaType.media_type_name);
        // INVISIBLE rather than GONE keeps the icon's space, so the tile layout doesn't shift when
        // selection changes.
        if (mDataSet.get(position).isSelected()) {
            holder.type_icon.setVisibility(View.VISIBLE);
        } else {
            holder.type_icon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    public class ViewHolder {
        WebLimitImageView pic;
        TextView name;
        public ImageView type_icon;

    }
}
