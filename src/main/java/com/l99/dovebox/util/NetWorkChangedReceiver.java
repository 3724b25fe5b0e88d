/*
 * On each received broadcast, stores the current network state in DoveboxApp.mNetState and then
 * has PhotoAppend reset its maximum photo width and height.
 */
package com.l99.dovebox.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.support.SystemSupport;

public class NetWorkChangedReceiver extends BroadcastReceiver{

	@Override
	public void onReceive(Context mContext, Intent intent) {
		//设置全局状态
		DoveboxApp.mNetState=SystemSupport.getNetState(mContext);
		PhotoAppend.setMaxWidhtAndHeight();//强制重置最大宽度和高度
		
	}

}
