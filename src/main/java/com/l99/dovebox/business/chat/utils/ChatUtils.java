/*
 * Helpers for the chatting screen. add and both lower methods keep an unread-chat count in
 * ConfigWrapper under a single key, commit each change and push the new value to Notifies.
 * deleteMsg and forwardMsg act on one ChatMessage and cast the context to ChattingActivity, so
 * they must be called from that activity. The remaining methods hide the soft keyboard and toggle
 * the extra-features panel.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.l99.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.data.dao.Notifies;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.support.ConfigWrapper;
import com.l99.support.Start;

import java.util.List;

/**
 * chat相关的工具方法
 */
public class ChatUtils {
	
	/**
	 * Built once when the class loads, from the external storage directory at that moment.
	 */
	public static final String CHAT_CACHE_PATH= Environment.getExternalStorageDirectory()+"/Dovebox/chatcache/";

	public static final int MUC_HISTORY_NUM=9;
	public static final int IMAGE_WIDTH=100;

	public static void add(){
		DoveboxApp.getInstance();
		// Stored count plus one; it is saved and committed before Notifies receives it.
		int num = ConfigWrapper.get(
				"com.l99.Lifeix.chatnum", 0) + 1;
		ConfigWrapper.put("com.l99.Lifeix.chatnum",
				num);
		ConfigWrapper.commit();
		
		Notifies.getInstance().NotifyIM(true, num);
	}
	
	public static void lower(){
		DoveboxApp.getInstance();
		int num = ConfigWrapper.get(
				"com.l99.Lifeix.chatnum", 0) - 1;
		// Clamps at zero: a stored 0 gives -1, which is stored as 0.
		if(num  <= 0){
			num=0;
		}
		ConfigWrapper.put("com.l99.Lifeix.chatnum",
				num);
		ConfigWrapper.commit();
	
		Notifies.getInstance().NotifyIM(true, num);
	}
	
	/**
	 * Subtracts a batch at once and clamps the same way, e.g. a stored 5 minus 8 becomes 0 rather
	 * than -3.
	 */
	public static void lower(int number){
		DoveboxApp.getInstance();
		int num = ConfigWrapper.get(
				"com.l99.Lifeix.chatnum", 0) - number;
		if(num  <= 0){
			num=0;
		}
		ConfigWrapper.put("com.l99.Lifeix.chatnum",
				num);
		ConfigWrapper.commit();
	
		Notifies.getInstance().NotifyIM(true, num);
	}
	
	/**
	 * 删除chatmessage
	 * @param mChatMessages
	 * @param operationMessage
	 */
	public static void deleteMsg(final Context ctx,List<ChatMessage> mChatMessages,ChatMessage operationMessage){
		// Removes the message from the caller's list first, then hands that same list to the
		// adapter, deletes the database row by message id and lets the activity drop it before the
		// adapter redraws.
		mChatMessages.remove(operationMessage);
		
		//删除数据库中的此条信息
		((ChattingActivity)ctx).mAdapter.setChatMessages(mChatMessages);
		DoveOpenHelper doveOpenHelper=DoveOpenHelper.getInstance(ctx);
		doveOpenHelper.deletChatMessageById(operationMessage.getMsgId());
		
		((ChattingActivity)ctx).deleteMessage(operationMessage);
		
		((ChattingActivity)ctx).mAdapter.notifyDataSetChanged();
	}
	
	public static void forwardMsg(final Context context,ChatMessage operationMessage){
		Bundle bundle = new Bundle();
		// card_pick 11 and the serialized message under KEY_FORWARD_MSG are passed to
		// FriendListActivity; the chat screen is then finished.
		bundle.putInt("card_pick",11);
		bundle.putSerializable(IMConsts.KEY_FORWARD_MSG, operationMessage);
		Start.start(((Activity) context),
				FriendListActivity.class, bundle, R.anim.slide_in_from_right,
				R.anim.slide_out_to_left);
		((ChattingActivity) context).finish();
	}
	
	/**
	 * Needs the message input view in the activity's layout to get its window token.
	 */
	public static void hideInputKeyboard(Activity activity){
		 InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);  
		 imm.hideSoftInputFromWindow(activity.findViewById(com.l99.android.lifangwang.R.id.edit_text_message_in).getWindowToken(), 0);  
	}
	
	/**
	 * 显示隐藏多余功能菜单动画
	 * @param activity
	 * @param mAddLayout
	 */
	public static void showOrHideAddMenu(Activity activity,LinearLayout mAddLayout){
			// Shows with a slide-in and bounce lasting 800 ms; hiding starts the slide-out but
			// sets GONE at once, and also resets the add button background.
			if(mAddLayout.getVisibility() == View.GONE){
				Animation animation = AnimationUtils.loadAnimation(activity, android.R.anim.slide_in_left);
				animation.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.bounce_interpolator));
				animation.setDuration(800);
				mAddLayout.setVisibility(View.VISIBLE);
				mAddLayout.startAnimation(animation);
			}else {
				mAddLayout.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.slide_out_right));
				mAddLayout.setVisibility(View.GONE);
				activity.findViewById(com.l99.android.lifangwang.R.id.button_add_other).setBackgroundResource(com.l99.android.lifangwang.R.drawable.btn_style_other_add_bg);
			}
	}		
}
