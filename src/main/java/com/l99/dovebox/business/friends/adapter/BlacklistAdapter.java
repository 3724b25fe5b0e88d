/*
 * Shows blacklisted users as rows with avatar and name, and toggles an edit mode in which each row
 * shows a status icon and, for rows whose user has the delete flag set, a delete button. Clicks on
 * both controls go to the one listener passed in, which tells rows apart by their tags. The status
 * icon carries the row position and the delete button carries the user object. Leaving edit mode
 * clears every delete flag before redrawing.
 */
package com.l99.dovebox.business.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.widget.WebLimitImageView;

import java.util.List;

/**
 * 黑名单列表
 */
public class BlacklistAdapter extends EasyBaseAdapter<NYXUser> {

    /**
     * Edit mode; false hides both row controls.
     */
    private boolean mStateIcon = false;

    private View.OnClickListener mListener;

    public BlacklistAdapter(Context context, List<NYXUser> listData, View.OnClickListener listener) {
        super(context, listData);

        mListener = listener;
    }

    public boolean isShowIcon() {
        return mStateIcon;
    }

    /**
     * Does nothing when the mode is unchanged, so repeated calls cause no redraw.
     */
    public void setShowIcon(boolean stateIcon) {
        if (stateIcon != mStateIcon) {
            //退出编辑
            if (!stateIcon) {
                // Clearing the flags on exit means re-entering edit mode starts with every delete
                // button hidden.
                for (NYXUser user : mDataSet) {
                    user.delete = false;
                }
            }
            mStateIcon = stateIcon;
            notifyDataSetChanged();
        }
    }

    public void setListNyxuser(List<NYXUser> listData) {
        // Swaps the list without redrawing; the caller must call notifyDataSetChanged for the rows
        // to change.
        mDataSet = listData;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final NYXUser account = mDataSet.get(position);
        ViewHolder holder;
        // Listeners are attached once per inflated row; recycled rows keep them and only get new
        // tags below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_blacklist, null);
            holder = new ViewHolder();
            holder.userPhoto = (WebLimitImageView) convertView.findViewById(R.id.wimg_blacklist_avatar);
            holder.username = (TextView) convertView.findViewById(R.id.tv_blacklist_name);
            holder.icon_delete = (TextView) convertView.findViewById(R.id.tv_blacklist_delete);
            holder.icon_delete.setOnClickListener(mListener);
            holder.icon_statue = (ImageView) convertView.findViewById(R.id.img_blacklist_statue);
            holder.icon_statue.setOnClickListener(mListener);
            convertView.setTag(holder);
        } else {

            holder = (ViewHolder) convertView.getTag();
        }
        // Visibility is set in both branches on every bind because a recycled row may still show
        // the previous row's controls.
        if (mStateIcon) {
            holder.icon_statue.setVisibility(View.VISIBLE);
            if (account.delete) { // 你点开的
                holder.icon_statue.setImageResource(R.drawable.follow_cancel_end);
                holder.icon_delete.setVisibility(View.VISIBLE);
            } else {// 未点开的
                holder.icon_statue.setImageResource(R.drawable.follow_cancel_start);
                holder.icon_delete.setVisibility(View.GONE);
            }
        } else {
            holder.icon_statue.setVisibility(View.GONE);
            holder.icon_delete.setVisibility(View.GONE);
        }
        // Tags are reset on every bind so a recycled row reports its current position and user to
        // the listener.
        holder.icon_statue.setTag(position);
        holder.icon_delete.setTag(account);
        holder.userPhoto.loadWebImage(DoveboxAvatar.avatar50(account.photo_path));
        holder.username.setText(account.name);

        return convertView;

    }

    private class ViewHolder {
        private WebLimitImageView userPhoto;
        private TextView username;
        private TextView icon_delete;
        private ImageView icon_statue;
    }

}
