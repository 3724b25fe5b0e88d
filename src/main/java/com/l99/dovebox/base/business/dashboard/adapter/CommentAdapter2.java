/*
 * Adapter over Comment items in which each row is an item_comment_replies layout whose root is a
 * CommentItem. newView inflates the row and calls initView once. bindView passes each non-null
 * comment, together with this adapter, to CommentItem.bindData. A null item leaves the row's
 * previous contents in place.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.common.data.dao.Comment;

public class CommentAdapter2 extends ArrayAdapter<Comment> {
	public CommentAdapter2(Context context) {
		super(context);
	}

	@Override
	public View newView(Context context, Comment data, ViewGroup parent, int type) {
		CommentItem v = (CommentItem) LayoutInflater.from(context).inflate(R.layout.item_comment_replies,null);
		v.initView();
		return v;
	}

	@Override
	public void bindView(View view, int position, Comment data) {
		if (data != null) {
			((CommentItem) view).bindData(data, this);
		}
	}
}
