/*
 * Base for turning one dashboard record into a list of DashboardItemData rows. The constructor
 * empties the shared SpannableStringBuilder, stores the record and, when the title is non-empty,
 * adds a title row coloured with dove_title. Subclasses append further rows through addTextObj and
 * addImgObj and return them from getItemListData.
 */
package com.l99.dovebox.base.business.dashboard.adapter;

import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.data.dao.AbsDashboard;

import java.util.ArrayList;
import java.util.List;

public abstract class AbsDashboardContent {
	protected AbsDashboard mData;
	protected SpannableStringBuilder mSsb;
	protected  ArrayList<DashboardItemData> mListData;
	public AbsDashboardContent(AbsDashboard data){
		initSSB();
		mData = data;
		mListData = new ArrayList<DashboardItemData>();
		getTitle(data);
	}
	
	public abstract List<DashboardItemData> getItemListData();
	
	/**
	 * Reuses one builder across rows, emptying it in place instead of allocating a new one.
	 */
	protected void initSSB(){
		if(mSsb==null)
			mSsb = new SpannableStringBuilder();
		if(mSsb.length()>0)
			mSsb.delete(0, mSsb.length());
	}
	protected void addTextObj(){
		DashboardItemData object = new DashboardItemData();
		object.setText(mSsb);
		mListData.add(object);
	}
	protected void addImgObj(){
		DashboardItemData object = new DashboardItemData();
		object.setUrl(mSsb);
		mListData.add(object);
	}
	private void getTitle(AbsDashboard data){
		// The span covers the whole builder, so this must run while the builder is empty, which
		// the constructor ensures by calling initSSB first.
		if (!TextUtils.isEmpty(data.dashboard_title)) {
			mSsb.append(data.dashboard_title);
			mSsb.setSpan(new ForegroundColorSpan(DoveboxApp.getInstance().getResources().getColor(R.color.dove_title)), 0,
					mSsb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			addTextObj();
		}
	}
	
	
}
