/*
 * Shows a phone-contact search as one list with two kinds of rows: contacts without an account get
 * an invite button, and matched accounts show an avatar, a name and a follow state. Positions
 * below the size of the unregistered list index that list, and the remaining positions index the
 * registered list after that size is subtracted. This adapter handles the clicks itself. A row tap
 * registers it for user changes and opens the profile, a "not following" tap sends a follow
 * request, and an invite tap opens an SMS to the contact. When a changed user comes back, the
 * matching entry is replaced and the list redrawn.
 */
package com.l99.dovebox.business.userinfo.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.client.ApiParam;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.base.interfaces.IUserChanged;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.dovebox.common.data.dto.Response;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.DoveboxClient;
import com.l99.interfaces.IUnnetListener;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;
import com.l99.widget.WebLimitImageView;

import java.util.ArrayList;
import java.util.List;

public class SearchContactPhoneAdapter extends BaseAdapter implements View.OnClickListener,IUnnetListener,IUserChanged{
	/**
	 * The constructor replaces these empty lists with its arguments, so callers must pass non-null
	 * lists because getCount reads both sizes.
	 */
	private List<relationUser> mInUsers = new java.util.ArrayList<relationUser>();
	private List<relationUser> mUnUsers = new java.util.ArrayList<relationUser>();
	protected final LayoutInflater mInflater;
	private Activity activity;
	/**
	 * The values must stay 0 and 1: getViewTypeCount returns 2, and Android expects every view
	 * type to fall in the range 0 to count minus 1.
	 */
	private static final int PHONETYPE_IN = 0;
	private static final int PHONETYPE_UN = 1;
	
	public SearchContactPhoneAdapter(Activity context,List<relationUser> inuser,List<relationUser> unuser){
		this.mInUsers = inuser;
		this.mUnUsers = unuser;
		mInflater = LayoutInflater.from(context);
		activity=context;
	}
	
	/**
	 * Both lists are swapped by reference before the redraw, and every position is then mapped
	 * again from the new sizes.
	 */
	public void notifyDataChanged(List<relationUser> inusers,List<relationUser> unusers){
		mInUsers = inusers;
		mUnUsers = unusers;
		this.notifyDataSetChanged();
	}
	/**
	 * Holds the views of a registered-user row from item_editor.
	 */
	private class ViewHolder{
		WebLimitImageView avatar;
		TextView name;
		TextView button;
		RelativeLayout rela_item;
	}
	/**
	 * Holds the views of an unregistered-contact row from item_phone.
	 */
	private class ViewHolder2{
		TextView phone_name;
		TextView phone_number;
		TextView phone_button;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		ViewHolder2 holder2 = null;
		// A new view is inflated for its row type and its holder is stored as the tag. The list
		// only hands back a recycled view of the same type, so the cast in the else branch matches
		// the holder that was stored.
		if( convertView==null ){
			switch (getItemViewType(position)) {
			case PHONETYPE_IN:
				convertView = mInflater.inflate(R.layout.item_editor, null);
				holder = new ViewHolder();
				holder.avatar = (WebLimitImageView)convertView.findViewById(R.id.wimg_editor_avatar);
				holder.rela_item = (RelativeLayout)convertView.findViewById(R.id.item_editor1);
				holder.name = (TextView)convertView.findViewById(R.id.wimg_editor_name);
				holder.button = (TextView)convertView.findViewById(R.id.text_yaoqing);
				convertView.setTag( holder );
				break;
			case PHONETYPE_UN:
				convertView = mInflater.inflate(R.layout.item_phone, null);
				holder2 = new ViewHolder2();
				holder2.phone_name = (TextView)convertView.findViewById(R.id.item_phone_name);
				holder2.phone_number = (TextView)convertView.findViewById(R.id.item_phone_number);
				holder2.phone_button = (TextView)convertView.findViewById(R.id.phone_yaoqing);
				convertView.setTag( holder2 );
				break;
			}
		}else{
			switch (getItemViewType(position)) {
				case PHONETYPE_IN:
					holder = (ViewHolder)convertView.getTag();
					break;
				case PHONETYPE_UN:
					holder2 = (ViewHolder2)convertView.getTag();
					break;
			}
		}
		switch (getItemViewType(position)) {
		case PHONETYPE_IN:
			// Example: with 3 unregistered and 5 registered entries, position 4 maps to mInUsers
			// index 1.
			int num = position-mUnUsers.size();
			
			
			relationUser user = mInUsers.get(num);
			// When the entry has no user, none of the row's fields or tags are set here.
			if(user.user!=null){
				
				// The default avatar is set before the web load starts, so a recycled row does not
				// keep the previous user's picture while the new one loads.
				holder.avatar.setImageResource(R.drawable.default_avatar);
				holder.avatar.loadWebImage(DoveboxAvatar.avatar50(user.user.photo_path));
				holder.name.setText(user.user.name);
				
				// The relationUser is stored on both the row and the button so that onClick can
				// read it back from the clicked view.
				holder.rela_item.setTag(user);
				holder.rela_item.setOnClickListener(this);
				
				// Relationship 2 shows friends and 0 shows not following with a click handler. Any
				// other value shows following. onClick later compares the button text to decide
				// what to do.
				if(user.user.relationship == 2){
					holder.button.setBackgroundDrawable(null);
					holder.button.setText(R.string.label_friends);
				} else if(user.user.relationship == 0){
					holder.button.setBackgroundDrawable(null);
					holder.button.setText(R.string.label_not_following);
					holder.button.setOnClickListener(this);
				} else {
					holder.button.setBackgroundDrawable(null);
					holder.button.setText(R.string.label_following);
				}
				holder.button.setTag(user);
			}
			
			break;
		case PHONETYPE_UN:
			// The position is used directly because unregistered contacts occupy the first
			// indexes.
			relationUser unuser = mUnUsers.get(position);
			holder2.phone_name.setText(unuser.name);
			// The sourceToken is shown as the phone number and is also used as the SMS recipient
			// in onClick.
			holder2.phone_number.setText(unuser.sourceToken);
			holder2.phone_button.setBackgroundResource(R.drawable.follow_border);
			holder2.phone_button.setText(activity.getString(R.string.btn_yaoqing));
			holder2.phone_button.setOnClickListener(this);
			holder2.phone_button.setTag(unuser);
			
			break;
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.item_editor1:
			// This registration lets userInfoChanged receive the user as it was updated on the
			// profile screen.
			UserFull.addUserChangeListener(this, ((relationUser)v.getTag()).user);
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", (((relationUser)v.getTag()).user));
			Start.start(activity, UserDomain.class, bundle,com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
			break;
		case R.id.phone_yaoqing:
		case R.id.text_yaoqing:
			// The button's current text picks the action. The not-following label sends a follow
			// request, and the following label only logs. Any other text, such as the invite label
			// on contact rows, opens an SMS.
			if( ((TextView)v).getText().toString().equals( activity.getString(R.string.label_not_following)) ){
				List<ApiParam<?>> params = new ArrayList<ApiParam<?>>(2);
				// The follow target is the clicked user's account id, sent as target_ids.
				params.add(new ApiParam<Long>("target_ids",Long.valueOf(((relationUser)v.getTag()).user.account_id)));
				// Request id 103 is passed here and checked again in onResult.
				DoveboxClient.requestSync(activity, SearchContactPhoneAdapter.this, 103,
						new ApiResponseHandler<Response>() {
							@Override
							public void onResult(int api, byte status,Response response) {
								switch (api) {
								case 103:
									// After success, the cached relationship is set to 1 and the
									// label changes, so a second tap takes the following branch
									// and sends nothing.
									Toast.makeText(activity, R.string.attention_successful, Toast.LENGTH_SHORT).show();
									((relationUser)v.getTag()).user.relationship = 1;
									((TextView) v).setText(activity.getString(R.string.label_following));
							        break;
								default:
									break;
								}
					}
				}, params,true);
			}else if( ((TextView)v).getText().toString().equals( activity.getString(R.string.label_following)) ){
				Log.d("l99", "text_yaoqing2");
			} else {
				// Unregistered contact: open an SMS invitation to the phone number
				Intent intent = SystemSupport.getStartMessageWithNumberIntent(activity.getString(R.string.feige), ((relationUser)v.getTag()).sourceToken);
				activity.startActivity(intent);
				Log.d("l99", "text_yaoqing3");
			}
			break;
			
		}
	}

	@Override
	public int getCount() {
		return mInUsers.size()+mUnUsers.size();
	}

	@Override
	public Object getItem(int position) {
		// This uses the same split as getItemViewType, with unregistered entries first and
		// registered entries offset by their count.
		if (position < mUnUsers.size())
			return mUnUsers.get(position);
		return mInUsers.get(position-mUnUsers.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	// Unregistered contacts are listed first, followed by registered users
	@Override
	public int getItemViewType(int position) {
	     return position < mUnUsers.size()?PHONETYPE_UN:PHONETYPE_IN;
	 }
	
	@Override
	public int getViewTypeCount() {
	     return 2;
	}

	@Override
	public void onReloadUser() {
	}

	@Override
	public void userInfoChanged(UserFull user) {
		// A match is found by account_id, and only the first match is replaced. The follow value
		// is copied into relationship so that getView's relationship check shows the new state.
		// The list is redrawn even if no entry matched.
		if(mInUsers != null && !mInUsers.isEmpty()){
            int count = mInUsers.size();
            for(int i = 0;i < count;i++){
                NYXUser rUser = mInUsers.get(i).user;
                if(rUser != null && user.account_id == rUser.account_id){
                    ((UserFull)user).relationship = ((UserFull)user).follow;
                    mInUsers.get(i).user = (NYXUser) user;
                    break;
                }
            }
            this.notifyDataSetChanged();
        }
	}

}
