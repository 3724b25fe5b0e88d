/*
 * Friend-list adapter that builds one ContactItem row per NYXUser and supports alphabetical
 * jumping through SectionIndexer. getPositionForSection fills in each user's name_first_letter
 * lazily from the pinyin initial of the name. Rows call userInfoChanged back when a user's profile
 * changes. It removes that user according to the rule chosen by setTag, then refreshes.
 */
package com.l99.dovebox.base.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SectionIndexer;

import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.util.GetPinyin;
import com.l99.nyx.data.dto.NYXUser;

import java.util.Iterator;
import java.util.regex.Pattern;

public class ContactAdapter extends ArrayAdapter<NYXUser> implements
		SectionIndexer, IUserChanged {

	private Activity mActivity;
	/**
	 * Chooses which removal rule userInfoChanged applies. It must be set through setTag before any
	 * userInfoChanged callback runs, because the tag is read there directly.
	 */
	private String TAG;
	public static final String FRIEND_LIST_TAG = "friend_list";
	public static final String SELECT_TAG = "select_at";

	/**
	 * 初始化数据
	 */
	public ContactAdapter(Activity context) {
		super(context);
		mActivity = context;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
		// Scans the list in order and returns the index of the first user whose initial fits the
		// requested section, or -1 when none does.
		int count = mData.size();
		for (int i = 0; i < count; i++) {
			String sortStr = mData.get(i).name;
			// A stored letter of 44 is treated as not yet computed and is replaced with the
			// uppercased pinyin head of the name.
			if (mData.get(i).name_first_letter == 44) {
				// An empty head is a non-letter, filed under '#'.
				String head = GetPinyin.getPinYinHeadChar(sortStr).toUpperCase();
				mData.get(i).name_first_letter = head.length() > 0 ? head.charAt(0) : '#';
			}
			Pattern pattern = Pattern.compile("^[A-Za-z]+$");
			// Any initial that is not an ASCII letter answers a query for section 35, while other
			// sections need an exact character match. For example, a user filed under '#' is found
			// by section 35 but not by section 'A'.
			if (!pattern.matcher(String.valueOf(mData.get(i).name_first_letter))
					.matches() && section == 35) {
				return i;
			} else if (mData.get(i).name_first_letter == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public int getSectionForPosition(int arg0) {
		return 0;
	}

	@Override
	public View newView(Context context, NYXUser data, ViewGroup parent,
			int position) {
		return new ContactItem(mActivity);
	}

	@Override
	public void bindView(View itemView, int position, NYXUser item) {
		((ContactItem)itemView).setUserChangedCallBack(this);
		((ContactItem)itemView).bindData(mData, position);
	}
	
	public void setTag(String tag) {
		this.TAG = tag;
	}
	
	@Override
	public void userInfoChanged(UserFull data) {
		if (data == null || mData == null
				|| mData.isEmpty()) {
			return;
		}
		for(Iterator<NYXUser> it=mData.iterator();it.hasNext();) {
			NYXUser user = it.next();
			// Only the first user with a matching account_id is examined, and the loop stops there
			// whether or not that user was removed.
			if (user != null && user.account_id == data.account_id) {
				if (TAG.equalsIgnoreCase(FRIEND_LIST_TAG)) {
					// In the friend list, a user is dropped when relationship is no longer 2 or
					// block is nonzero. In the at-selection list, a user is dropped when follow is
					// 0. Removal goes through the iterator, so the list is never changed outside
					// the loop's own iterator.
					if (data.relationship != 2 || ((NYXUser) data).block != 0) {
						it.remove();
					}
				} else if (TAG.equalsIgnoreCase(SELECT_TAG)) {
					if (data.follow == 0) {
						it.remove();
					}
				}
				break;
			}
		}
		notifyDataSetChanged();
	}
}
