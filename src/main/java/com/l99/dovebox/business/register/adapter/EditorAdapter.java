/*
 * Shows a grid of user avatars. Each row is one User from the list handed to the constructor, and
 * its photo_path is turned into a 50-size avatar address that is loaded into a recycled image
 * view.
 */
package com.l99.dovebox.business.register.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.widget.WebLimitImageView;

import java.util.List;

public class EditorAdapter extends EasyBaseAdapter<User> {

    public EditorAdapter(Context context, List<User> dataset) {
        super(context, dataset);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each cell shows only the avatar. No name or other field of the User is bound.
        User u = mDataSet.get(position);
        ViewHolder holder = null;

        // A new row view is inflated only when the list has none to recycle. A recycled view
        // already carries its holder in its tag, so findViewById runs once per view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_editor_register, null);
            holder.avatar = (WebLimitImageView) convertView.findViewById(R.id.register_editor_avatar);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.avatar.loadWebImage(DoveboxAvatar.avatar50(u.photo_path));
        return convertView;
    }

    class ViewHolder {
        WebLimitImageView avatar;
    }
}
