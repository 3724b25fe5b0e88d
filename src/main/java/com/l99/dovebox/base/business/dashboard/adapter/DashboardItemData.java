/*
 * Holds one display item: two span builders for text and url, a reblogType number and an optional
 * Comment. It offers plain getters and setters with no checks, so any field may still be null or 0
 * when it is read.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.text.SpannableStringBuilder;

import com.l99.dovebox.common.data.dao.Comment;

public class DashboardItemData {

	private SpannableStringBuilder text;
	private SpannableStringBuilder url;
	private int reblogType;
    private Comment comment;

	public SpannableStringBuilder getUrl() {
		return url;
	}

	public void setUrl(SpannableStringBuilder url) {
		this.url = url;
	}

	public SpannableStringBuilder getText() {
		return text;
	}

	public void setText(SpannableStringBuilder text) {
		this.text = text;
	}

	public int getReblogType() {
		return reblogType;
	}

	public void setReblogType(int reblogType) {
		this.reblogType = reblogType;
	}

    public Comment getComment() {
        return comment;
    }

    public void setComment(Comment comment) {
        this.comment = comment;
    }

}
