/*
 * Binds users to rows that show an avatar, a name and a relationship button, worded for people or
 * for organizations depending on isOrg. getView stores the row's user in mUser, and
 * showRelationship then reads that field, so it must run right after mUser is set. The button
 * carries its position as a tag and gets the caller's listener only when its state allows a click.
 * mFlag makes every button show following with no click handler.
 */
package com.l99.dovebox.business.userinfo.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.widget.WebLimitImageView;

import java.util.List;

public class SearchResultAdapter extends EasyBaseAdapter<NYXUser> {

    private View.OnClickListener mListener;
    /**
     * When true, every row shows following and cannot be clicked, whatever its relationship value.
     */
    private boolean mFlag = false;
    /**
     * Holds the user of the row being bound, shared between getView and showRelationship.
     */
    private NYXUser mUser = null;
    private boolean isOrg;

    public SearchResultAdapter(Context context, List<NYXUser> dataset, View.OnClickListener lisener,boolean isOrg) {
        super(context, dataset);
        this.mDataSet = dataset;
        this.mListener = lisener;
        this.isOrg = isOrg;
    }

    public SearchResultAdapter(Context context, List<NYXUser> dataset, boolean flag, View.OnClickListener lisener,boolean isOrg) {
        super(context, dataset);
        this.mListener = lisener;
        this.mDataSet = dataset;
        this.mFlag = flag;
        this.isOrg = isOrg;
    }

    /**
     * The dataset is replaced by reference before the base class redraws the list.
     */
    public void notifyDataSetChanged(List<NYXUser> dataset) {
        this.mDataSet = dataset;
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        mUser = mDataSet.get(position);
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_search, null);
            holder = new ViewHolder();
            holder.avatar = (WebLimitImageView) convertView.findViewById(R.id.avatar_search);
            holder.followname = (TextView) convertView.findViewById(R.id.followname_search);
            holder.follow = (TextView) convertView.findViewById(R.id.follow_search);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.avatar.setImageResource(R.drawable.default_avatar);
        holder.avatar.loadWebImage(DoveboxAvatar.avatar50(mUser.photo_path));
        // Organization names get the text_orga string appended.
        holder.followname.setText(isOrg?mUser.name + mContext.getResources().getString(R.string.text_orga):mUser.name);
        showRelationship(holder.follow);
        // The position tag lets the shared click listener find the user in the dataset.
        holder.follow.setTag(position);
        return convertView;
    }

    private class ViewHolder {
        WebLimitImageView avatar;
        TextView followname;
        TextView follow;
    }

    /**
     * Relationship 0 shows not following (or apply for organizations) and is clickable. 2 shows
     * friending (or already in) on white with no click handler. 1 shows following with no click
     * for people, and apply for organizations with a click. Any other value leaves the button as
     * it was.
     */
    public void showRelationship(TextView follow) {
        if (mUser.relationship == 0) {
            follow.setText(isOrg?R.string.text_orga_apply_in:R.string.label_not_following);
            follow.setTextColor(Color.BLACK);
            follow.setBackgroundResource(R.drawable.post_send);
            follow.setOnClickListener(mListener);
        } else if (mUser.relationship == 2) {
            follow.setText(isOrg?R.string.text_orga_already_in:R.string.label_friending);
            if(!isOrg) follow.setBackgroundResource(R.drawable.post_send);
            follow.setTextColor(Color.BLACK);
            follow.setBackgroundColor(Color.WHITE);
            follow.setOnClickListener(null);
        } else if (mUser.relationship == 1) {
            follow.setText(isOrg?R.string.text_orga_apply_in:R.string.label_following);
            follow.setTextColor(Color.BLACK);
            follow.setOnClickListener(isOrg?mListener:null);
        }

        // This check runs last, so it overrides whatever the relationship branches set.
        if (mFlag) {
            follow.setText(R.string.label_following);
            follow.setTextColor(Color.BLACK);
            follow.setBackgroundColor(Color.WHITE);
            follow.setOnClickListener(null);
        }
    }

}
