/*
 * Lists followed users with avatar, name and an arrow, and marks the first few rows as new. The
 * constructor fills a list with positions 0 to n−1, getView shows a badge for any position still
 * in it, and resetNewFollowingId drops one when the caller asks. An edit mode, toggled by
 * setShowIcon, swaps the arrow for a status icon and shows a delete button on rows whose delete
 * flag is set. Both controls report to a single listener, through the row position and the user
 * object in their tags.
 */
package com.l99.dovebox.business.friends.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.common.data.dao.User;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

public class FollowAdapter extends EasyBaseAdapter<NYXUser> 
{
    private boolean mStateIcon = false;

    private View.OnClickListener mListener;
    
    /**
     * Row positions, not user ids, still marked new; if the list changes order the badges stay on
     * the same positions.
     */
    private ArrayList<Integer> mNewFollowingId = new ArrayList<Integer>();

	public FollowAdapter(Context context,
			List<NYXUser> dataset, View.OnClickListener onclickListener,int newfollowingnum) {
		super(context, dataset);
		mListener = onclickListener;
		initNewFollowingId(newfollowingnum);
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
                // Iterating as User compiles because the NYXUser elements are assignable to it;
                // clearing the flags means the next edit mode starts with no delete buttons shown.
                for (User user : mDataSet) {
                    user.delete = false;
                }
            }
            mStateIcon = stateIcon;
            notifyDataSetChanged();
        }
    }
    
    /**
     * For newfollowingnum 3 the list becomes [0, 1, 2]; zero or a negative count leaves it empty.
     */
    private void initNewFollowingId(int newfollowingnum){
    	for(int i = 0; i < newfollowingnum;i++){
    		mNewFollowingId.add(i);
    	}
    }
    
    public void resetNewFollowingId(int position){
    	// Removes only the first matching entry; remove(i) takes an int index here, so the element
    	// at i goes. A position not in the list is ignored.
    	for(int i = 0;i < mNewFollowingId.size();i++){
    		if(mNewFollowingId.get(i) == position){
    			mNewFollowingId.remove(i);
    			break;
    		}
    	}
    }
    
    /**
     * Replaces the list and redraws; the new-row positions are kept as they are.
     */
    public void notifyDataSetChanged(List<NYXUser> datas){
    	mDataSet = datas;
    	super.notifyDataSetChanged();
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		User user = mDataSet.get(position);
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = mInflater.inflate(R.layout.item_follow,
					null);
			holder = new ViewHolder();
			holder.avatar = (WebLimitImageView) convertView
					.findViewById(R.id.avatar);
			holder.followname = (TextView) convertView.findViewById(R.id.followname);
			holder.icon_delete = (TextView) convertView.findViewById(R.id.delete_icon);
			holder.icon_new = (ImageView)convertView.findViewById(R.id.icon_new);
			holder.icon_delete.setOnClickListener(mListener);
			holder.icon_statue = (ImageView) convertView.findViewById(R.id.icon_statue);
			holder.icon_statue.setOnClickListener(mListener);
			holder.arraw = (ImageView) convertView.findViewById(R.id.arrow);
			convertView.setTag(holder);

		} else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Visibility is set in both branches on every bind because a recycled row may carry the
		// other mode's state.
		if (mStateIcon) {
            holder.icon_statue.setVisibility(View.VISIBLE);
            holder.arraw.setVisibility(View.GONE);
            if (user.delete) { // 你点开的
                holder.icon_statue.setImageResource(R.drawable.follow_cancel_end);
                holder.icon_delete.setVisibility(View.VISIBLE);
            } else {// 未点开的
                holder.icon_statue.setImageResource(R.drawable.follow_cancel_start);
                holder.icon_delete.setVisibility(View.GONE);
            }
        } else {
            holder.icon_statue.setVisibility(View.GONE);
            holder.arraw.setVisibility(View.VISIBLE);
            holder.icon_delete.setVisibility(View.GONE);
        }
        holder.icon_statue.setTag(position);
        holder.icon_delete.setTag(user);
		// Resets the image to the default before requesting this user's avatar, so a recycled row
		// starts from it.
		holder.avatar.setImageResource(R.drawable.default_avatar);
		holder.avatar.loadWebImage(DoveboxAvatar.avatar50(user.photo_path));
		holder.followname.setText(user.name);
		// Hidden first, then shown only if the position is in the new list, so recycled rows don't
		// keep a stale badge.
		holder.icon_new.setVisibility(View.GONE);
		for(int i = 0;i < mNewFollowingId.size();i++){
			if(mNewFollowingId.get(i) == position){
				holder.icon_new.setVisibility(View.VISIBLE);
			}
		}
		return convertView;
	}

	
	private class ViewHolder {

		WebLimitImageView avatar;
		TextView followname;
		ImageView arraw;
		TextView icon_delete;// 删除按钮
	    ImageView icon_statue;// 编辑状态
	    ImageView icon_new;
	}

}
