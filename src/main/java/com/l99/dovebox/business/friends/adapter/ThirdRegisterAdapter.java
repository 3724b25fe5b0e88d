/*
 * Lists contacts found through another service. Each row has an avatar, the user's own name, the
 * name on that service with an icon for its source, and a button to send a friend request.
 * Pressing the button hands the contact to the hosting ThirdRegisterUserActivity, marks it invited
 * and changes the label. On later binds an invited contact shows the applying text with no
 * listener, so the request can't be sent again from the list.
 */
package com.l99.dovebox.business.friends.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.base.adapter.ArrayAdapter;
import com.l99.dovebox.business.friends.activity.ThirdRegisterUserActivity;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.widget.WebLimitImageView;

public class ThirdRegisterAdapter extends ArrayAdapter<relationUser> implements View.OnClickListener{
	/**
	 * Must be a ThirdRegisterUserActivity, as onClick casts it to one.
	 */
	private Activity activity;
	public ThirdRegisterAdapter(Activity context) { 
		super(context);
		this.activity = context;
	} 

	/**
	 * Sends the request through the activity, then sets isInvited so that rebinding this contact
	 * keeps the applying label and drops the listener. The view here is the add button, whose tag
	 * bindView set to the contact.
	 */
	@Override
	public void onClick(View view) {
		((ThirdRegisterUserActivity)activity).addFriendMethod((relationUser) view.getTag());
		((relationUser) view.getTag()).isInvited = true;
		((TextView) view).setText(activity.getString(R.string.text_orga_applying));
	}

	@Override
	public View newView(Context context, relationUser data, ViewGroup parent,int type) { 
		return LayoutInflater.from(context).inflate(R.layout.item_third_register, null);
	} 

	@Override
	public void bindView(View view, int position, relationUser account) { 
		// Views are looked up on every bind because no holder is kept.
		WebLimitImageView third_avatar = (WebLimitImageView) view.findViewById(R.id.third_adapter_avatar);
		TextView third_lifang_name = (TextView)view.findViewById(R.id.third_adapter_lifang_name);
		TextView third_weibo_name = (TextView) view.findViewById(R.id.third_adapter_weibo_name);
		TextView third_add = (TextView)view.findViewById(R.id.third_add_friend);
		third_avatar.setImageResource(R.drawable.default_avatar);
		third_avatar.loadWebImage(DoveboxAvatar.avatar50(account.user.photo_path));
		// A null or empty service name shows only the user's own name and clears the icon, so a
		// recycled row loses the previous source.
		if(!(account.name == null ||account.name.length() == 0)){
			// The source strings 'sina', 'qq' and 'phone' each pick their icon; the text is built
			// the same way for all three.
			if(account.source.equals("sina")){
				third_lifang_name.setText(activity.getString(R.string.third_lifang_name_string,account.user.name));
				third_weibo_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.sina_little, 0, 0, 0);
				third_weibo_name.setText(activity.getString(R.string.third_weibo_name_string,account.name));
			} else if(account.source.equals("qq")){
				third_lifang_name.setText(activity.getString(R.string.third_lifang_name_string,account.user.name));
				third_weibo_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tencent_little, 0, 0, 0);
				third_weibo_name.setText(activity.getString(R.string.third_weibo_name_string,account.name));
			} else if(account.source.equals("phone")){
				third_lifang_name.setText(activity.getString(R.string.third_lifang_name_string,account.user.name));
				third_weibo_name.setCompoundDrawablesWithIntrinsicBounds(R.drawable.phone_little, 0, 0, 0);
				third_weibo_name.setText(activity.getString(R.string.third_weibo_name_string,account.name));
			}
		}else{
		third_lifang_name.setText(account.user.name);
		third_weibo_name.setText("");
		third_weibo_name.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}
		// Relationship value 2 hides the button with INVISIBLE, keeping its space; any other value
		// shows it.
		if(account.user.relationship != 2){
		third_add.setVisibility(View.VISIBLE);
		if(account.isInvited){
				third_add.setText(activity.getString(R.string.text_orga_applying));
				// Clearing the listener stops a recycled invited row from sending another request.
				third_add.setOnClickListener(null);
			}else{
				third_add.setText(activity.getString(R.string.label_not_friend));
				third_add.setTag(account);
				third_add.setOnClickListener(this);
			}
		}else{
			third_add.setVisibility(View.INVISIBLE);
		}
	}

	 
}
