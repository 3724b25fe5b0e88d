/*
 * Two request helpers over NYXClient. addFriend sends api 43, with the logged-in user as target_id
 * and the friend as request_id, and on status 1 marks the passed friend object as followed.
 * getFriendList asks api 102 for up to 999 users and saves them through RecentHelper.saveOrgs.
 */
package com.l99.dovebox.business.friends;

import android.app.Activity;
import android.util.Log;

import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.nyx.httpclient.NYXClient;

import java.util.ArrayList;
import java.util.List;

public class FriendUtils {
	/** 关注 */
	public static void addFriend(Activity activity, final NYXUser friendAccount) {
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(5);

		// When no user is logged in, target_id is still sent, with a null value.
		if(DoveboxApp.getInstance().getUser_2() != null){
			params.add(new ApiParam<Object>("target_id", DoveboxApp.getInstance().getUser_2().account_id));
		}else{
			params.add(new ApiParam<Object>("target_id",null));
		}
		params.add(new ApiParam<Object>("request_id", friendAccount.account_id));
		
		NYXClient.requestSync(activity, 43,
				new ApiResponseHandler<NYXResponse>() {

					@Override
					public void onResult(int api, byte status,
							NYXResponse response) {
						switch (api) {
						case 43:
							switch (status) {
							case 1:
								// The caller's friendAccount object is changed in place on
								// success; other statuses leave it untouched.
								friendAccount.relationship = 1;
								friendAccount.follow =  1;
								break;
							}
							break;
						}
					}
				}, params);
	}

	/** 获取关注列表 */
	public static void getFriendList(Activity activity, Long accountId) {
		// A null or zero id sends no request.
		if(accountId == null || accountId == 0){
			return;
		}
		Log.i("ORG","get accountId "+accountId);
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<Object>("target_id", accountId));
		params.add(new ApiParam<Object>("count", 999));
		NYXClient.requestSync(activity, 102,
				new ApiResponseHandler<NYXResponse>() {

					@Override
					public void onResult(int api, byte status,
							NYXResponse response) {
						// Users are saved only when both the response and its data are non-null.
						if(response !=null && response.data != null ){
							RecentHelper.saveOrgs(response.data.users);
						}
					}
				}, params);
	}


}
