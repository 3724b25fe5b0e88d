/*
 * List adapter for contacts found through a linked weibo account. Each relationUser either has a
 * matching user in this app, shown with a friends, following or not-following label, or has none
 * and is shown with an invite button. onClick picks its action from the button's current text: a
 * follow request (103), a log line only, or an invite post (806) that hides the button. Tapping
 * the second name opens that user's page and registers the adapter, so userInfoChanged can swap in
 * the updated user. notifyDataChanged replaces the list and sets the account type, which decides
 * how avatars load and what the invite mentions.
 */
package com.l99.dovebox.business.userinfo.adapter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.l99.android.lifangwang.R;
import com.l99.base.EasyBaseAdapter;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.business.userinfo.activity.SearchContactActivity2;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.data.dto.Response2;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.dovebox.common.httpclient.DoveboxClient2;
import com.l99.interfaces.IUnnetListener;
import com.l99.map.LatLng;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter2 extends EasyBaseAdapter<relationUser> implements View.OnClickListener,
		IUnnetListener,IUserChanged {
	/**
	 * Stays -1 until notifyDataChanged sets it; only 1 and 3 load an avatar for rows without a
	 * linked user.
	 */
	private int weibotype = -1;
	public SearchContactAdapter2(Activity context, List<relationUser> dataset) {
		super(context, dataset);
	}

	public void notifyDataChanged(List<relationUser> dataset, int weibotype) {
		this.weibotype = weibotype;
		// The given list itself becomes the data set.
		this.mDataSet = dataset;
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		relationUser user = mDataSet.get(position);
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.item_editor, null);
			holder = new ViewHolder();
			holder.avatar = (WebLimitImageView) convertView.findViewById(R.id.wimg_editor_avatar);
			holder.name = (TextView) convertView.findViewById(R.id.wimg_editor_name);
			holder.name2 = (TextView) convertView.findViewById(R.id.wimg_editor_name2);
			holder.name2.setTag(user);
			holder.button = (TextView) convertView.findViewById(R.id.text_yaoqing);
			if(!user.isInvited) {
				holder.button.setVisibility(View.VISIBLE);
			} else{
				holder.button.setVisibility(View.GONE);
			}
			holder.button.setTag(user);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// Tags are reset on every bind since a recycled row now stands for a different user.
			holder.button.setTag(user);
			holder.name2.setTag(user);
			if(!user.isInvited) {
				holder.button.setVisibility(View.VISIBLE);
			} else{
				holder.button.setVisibility(View.GONE);
			}
		}

		if (user.user != null) {
			holder.avatar.setImageResource(R.drawable.default_avatar);
			holder.avatar.loadWebImage(DoveboxAvatar.avatar50(user.user.photo_path));
			holder.name.setText(user.user.name);
			holder.name2.setText(mContext.getString(R.string.third_weibo_name_string2, user.name));
			// Relationship 2 removes the listener so the friends label does nothing, 0 makes this
			// adapter the listener, and 1 only changes the label. The null backgrounds clear the
			// invite border a recycled row may carry.
			if (user.user.relationship == 2) {
				holder.button.setBackgroundDrawable(null);
				holder.button.setText(R.string.label_friends);
				holder.button.setOnClickListener(null);
			} else if (user.user.relationship == 0) {
				holder.button.setBackgroundDrawable(null);
				holder.button.setText(R.string.label_not_following);
				holder.button.setTag(user);
				holder.button.setOnClickListener(this);
			} else if (user.user.relationship == 1) {
				holder.button.setBackgroundDrawable(null);
				holder.button.setText(R.string.label_following);
			}
			holder.name2.setOnClickListener(this);
		} else {
			// For rows without a linked user, type 3 asks for a sized avatar by appending "/50",
			// while type 1 uses the address as given.
			if (weibotype == 1) {
				holder.avatar.loadWebImage(user.headImg);
			} else if (weibotype == 3) {
				if(user.headImg!=null &&!user.headImg.equals("")){
					holder.avatar.loadWebImage(user.headImg+"/50");
				}else{
					holder.avatar.setImageResource(R.drawable.default_avatar);
				}
			}
			holder.name.setText(user.name);
			holder.name2.setText("");
			holder.button.setBackgroundResource(R.drawable.follow_border);
			holder.button.setText(mContext.getString(R.string.btn_yaoqing));
			holder.button.setOnClickListener(this);
		}

		return convertView;
	}

	private class ViewHolder {
		WebLimitImageView avatar;
		TextView name;
		TextView name2;
		TextView button;
	}
	/**
	 * Set by onYaoqing for each invite and read when that request is built.
	 */
	String mtype = "";
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_yaoqing:
			// The label written in getView or after a follow serves as the state here. Not
			// following sends a follow, Following only logs, and any other text, the invite label
			// included, sends an invite.
			if (((TextView) v).getText().toString().equals(mContext.getString(R.string.label_not_following))) {//加关注
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
				params.add(new ApiParam<Long>("target_ids", ((relationUser) v.getTag()).user.account_id));
				DoveboxClient.requestSync((SearchContactActivity2) mContext, this, 103,
						new ApiResponseHandler<Response>() {

							@Override
							public void onResult(int api, byte status, Response responseObject) {
								switch (api) {
								case 103:
									// The model and the label are both updated below, so a later
									// bind and a later tap see the user as followed.
									Toast.makeText(mContext, R.string.attention_successful, Toast.LENGTH_SHORT).show();
									((relationUser) v.getTag()).user.relationship = 1;
									((TextView) v).setText(mContext.getString(R.string.label_following));
									break;

								default:
									break;
								}
							}
						}, params, true);

			} else if (((TextView) v).getText().toString().equals(mContext.getString(R.string.label_following))) {
				Log.d("sample","text_yaoqing2");
			} else {//邀请
				// Sina rows mention the contact's name; all other types pass sourceToken instead.
				if(weibotype==1){//sina
					onYaoqing(v,((relationUser) v.getTag()).name,weibotype);
				}else{//q
					onYaoqing(v,((relationUser) v.getTag()).sourceToken,weibotype);
				}
				Log.d("sample","text_yaoqing3");
			}
			break;
		case R.id.wimg_editor_name2:
			 // Registered before the page opens so that changes made there reach userInfoChanged.
			 UserFull.addUserChangeListener(this, ((relationUser) v.getTag()).user);
				Bundle bundle2 = new Bundle();
				bundle2.putSerializable("user", ((relationUser) v.getTag()).user);
				Start.start((Activity) mContext, UserDomain.class, bundle2,
						com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;		
		}
	}
	
	/**
	 * Type 1 maps to LXSINAWEIBO, and 2 and 3 map to QWEIBO_DOVEBOX; any other type keeps the
	 * value left by the last call. The post text is the localized prefix, "@", the given name and
	 * a fixed suffix. lat and lng are added only when a stored location parses to non-null.
	 */
	private void onYaoqing(final View v,String name,int type){
		switch (type) {
		case 1: mtype="LXSINAWEIBO";break;
		case 2: mtype="QWEIBO_DOVEBOX";break;
		case 3: mtype="QWEIBO_DOVEBOX";break;
		default:break;
		}
		List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(7);
		params.add(new ApiParam<String>("content",mContext.getString(R.string.text_postweibo)+"@"+name+"马上下载您的移动门户和百宝箱-示例应用"));
		String latlng = ConfigWrapper.get("l99.com.key_latlng", null);
		LatLng _latlng = new Gson().fromJson(latlng, LatLng.class);
		if (_latlng !=null) { // 获取经纬度
			params.add(new ApiParam<>("lat", _latlng.getLat()));
			params.add(new ApiParam<>("lng", _latlng.getLng()));
		}
		params.add(new ApiParam<String>("weibo_type",mtype));
		 DoveboxClient2.requestSync((SearchContactActivity2) mContext,
		 806, new com.l99.client.ApiResponseHandler<Response2>() {
		
		 @Override
		 public void onResult(int api, byte status, Response2 responseObject) {
		 switch (api) {
		 case 806:
		 Toast.makeText(mContext, R.string.request_successful, Toast.LENGTH_SHORT).show();
		 ((relationUser) v.getTag()).isInvited = true;
		 // The contact was just marked invited, which keeps the button hidden when the row is
		 // bound again.
		 v.setVisibility(View.GONE);
		 break;
		 default:
		 break;
		 }
		 }
		 }, params);
	}
	
	@Override
	public void onReloadUser() {

	}

	@Override
	public void userInfoChanged(UserFull user) {
		
		// Scans for the first row whose linked user has the same account_id, copies follow into
		// relationship so the label in getView tracks the new state, and replaces that row's user.
		// For example, a change for account 42 found at row 3 updates only row 3. The list is
		// refreshed even when no row matches.
		if(mDataSet==null || mDataSet.isEmpty()){ 
			return ;
		}
		int count = mDataSet.size();
		for (int i = 0; i < count; i++) {
			NYXUser rUser = mDataSet.get(i).user;
			if(rUser!=null){
				if(user.account_id == rUser.account_id){
					user.relationship = user.follow;
					mDataSet.get(i).user = (NYXUser) user;
					break;
				}
			}
		}
		notifyDataSetChanged();
	}
	
}
