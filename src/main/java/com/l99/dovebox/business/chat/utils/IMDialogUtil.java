/*
 * Builds the chat screen's AlertDialogs: an action list for one message, a link-share
 * confirmation, a video source picker and two confirm dialogs whose buttons run listeners the
 * caller supplies. Most click handlers cast the context to ChattingActivity, so these dialogs must
 * be opened from that activity. In createDefaultDialog the shown item list and the click handler's
 * index mapping are chosen separately, both by message mode 101 (text), so the two have to be kept
 * in step.
 */
package com.l99.dovebox.business.chat.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.activity.VideoCapture;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.nyx.data.dto.Content;
import com.l99.support.Start;

import java.util.List;

public class IMDialogUtil {
    /**
	 * 默认最基础显示功能的Dialog
	 * @param ctx 上下文环境
	 */
	public static void createDefaultDialog(final Context ctx,boolean isMuc,
			final int pos,final List<ChatMessage>mChatMessages,
			final ChatMessage operationMessage){
		// A null context shows nothing.
		if (ctx!=null){
			String[] mItems ;
			//文本
			if(operationMessage.getMsgMode()==101){
				// Text messages (mode 101) get an extra copy item.
				mItems=new String[]{ctx.getString(R.string.text_delete),
						ctx.getString(R.string.text_copy),
						ctx.getString(R.string.text_forward_0)};
			}else{
				// Non-text messages have no copy item: index 0 deletes and 1 forwards.
				mItems=new String[]{ctx.getString(R.string.text_delete),
						ctx.getString(R.string.text_forward_0)};
			}
			
			// Group chats offer no forward item: text gives delete and copy, other modes delete
			// only. The handler still maps by mode, so indexes 0 and 1 match these lists as well.
			final String[] ss=operationMessage.getMsgMode()==101
					?new String[]{ctx.getString(R.string.text_delete),ctx.getString(R.string.text_copy)}
					:new String[]{ctx.getString(R.string.text_delete)};
			AlertDialog mDialog=new AlertDialog.Builder(ctx)
			.setTitle(R.string.text_operation)
			.setItems(
					isMuc?ss:mItems, 
					new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//如果是文本类型
					if(operationMessage.getMsgMode()==101){
						// Text layout is 0 delete, 1 copy, 2 forward; e.g. tapping the second item
						// on a text message in a group chat copies it.
						switch (which) {
							case 0:
								ChatUtils.deleteMsg(ctx, mChatMessages, operationMessage);
								break;
							case 1:
								// Uses the older text clipboard API, which holds plain text only.
								ClipboardManager mManager=
									(ClipboardManager) ctx.getSystemService(Context.CLIPBOARD_SERVICE);
								mManager.setText(operationMessage.getMsgText());
								Toast.makeText(ctx, R.string.text_copy_to_clipboard, 
										Toast.LENGTH_SHORT).show();
								break;
							case 2:
								// Forwarding also finishes the chat activity.
								ChatUtils.forwardMsg(ctx, operationMessage);
								break;
		
							default:
								break;
						}
					}else{
						switch (which) {
						case 0:
							ChatUtils.deleteMsg(ctx, mChatMessages, operationMessage);
							break;
						case 1:
							ChatUtils.forwardMsg(ctx, operationMessage);
							break;
	
						default:
							break;
						}
					}
					 
				}
			}).create();
			
			mDialog.show();
		}
	}
	
	/**
	 * 连接分享Dialog
	 * @param ctx 上下文环境
	 */
	public static void createShareDialog(final Context ctx, final Content share){
		// The positive button sets shareSend on the activity before calling shareContent; cancel
		// only closes the dialog.
		new AlertDialog.Builder(ctx)
						   .setTitle(R.string.text_send_link)
						   .setPositiveButton(R.string.edit_image_ok, 
								   new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								((ChattingActivity)ctx).shareSend = true;
								((ChattingActivity)ctx).shareContent(share);
							}
						}).setNegativeButton(R.string.edit_image_cancel,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										
									}
								}).show();
					   
	}
	
	/**
	 * 视频发送入口的Dialog
	 * @param ctx 上下文环境
	 */
	public static void createVideoDialog(final Context ctx){
		// Item order fixes the indexes handled below: 0 records a new video, 1 picks one from
		// storage.
		final String[] mVideos=new String[]{
				ctx.getString(R.string.title_video_camera),
				ctx.getString(R.string.title_video_library)
		};
		AlertDialog.Builder mBuilder=new AlertDialog.Builder(ctx);
		mBuilder.setIcon(android.R.drawable.ic_menu_add);
		mBuilder.setTitle(R.string.title_video_from_source);
		mBuilder.setItems(mVideos, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					Bundle bundle=null;
					// Started for a result with REQUEST_CODE_TAKE_VIDEO so the activity can tell
					// the returned video apart; no bundle is passed.
					Start.start((ChattingActivity)ctx,VideoCapture.class,bundle,
							IMRequestCode.REQUEST_CODE_TAKE_VIDEO, 
							com.l99.R.anim.slide_in_from_right,
							com.l99.R.anim.slide_out_to_left);
					break;
				case 1:
					//从本地选取视频文件
					try {
						// Any app handling video content may answer through the chooser, and its
						// result returns under REQUEST_CODE_PICK_VIDEO; a failure to start, such
						// as no app handling the intent, is shown as a toast.
						Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT);
						innerIntent.setType("video/*");
						Intent wrapperIntent = Intent.createChooser(innerIntent, null);
						((ChattingActivity)ctx).startActivityForResult(wrapperIntent, IMRequestCode.REQUEST_CODE_PICK_VIDEO);
					} catch (Exception e) {
						Toast.makeText((ChattingActivity)ctx, R.string.play_erroe, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					break;
				}
			}
		}); 
		AlertDialog mDialog=mBuilder.create();
		mDialog.show();
	}
	
	/**
	 * 文字消息发送失败重试的对话框
	 * @param ctx 上下文环境
	 * @param okListener 确认回调函数
	 * @param cancelListener 取消回调函数
	 */
	public static void reSendDialog(Context ctx,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener){
		// Both buttons close the dialog; the listeners only add behaviour on top of that.
		AlertDialog dialog=new AlertDialog.Builder(ctx)
		.setTitle(R.string.text_operation)
		.setMessage(R.string.error_send)
		.setPositiveButton(R.string.btn_alert_ok,okListener)
		.setNegativeButton(R.string.btn_ActionSheet_cancel,cancelListener).create();
		dialog.show();
	}
	
	/**
	 * 转发消息需要被确认
	 * @param ctx 上下文环境
	 * @param okListener 确认回调函数
	 * @param cancelListener 取消回调函数
	 */
	public static void forwardDialog(Context ctx,
			DialogInterface.OnClickListener okListener,
			DialogInterface.OnClickListener cancelListener){
		// Same layout as reSendDialog, with the forward confirmation text as its message.
		AlertDialog dialog=new AlertDialog.Builder(ctx)
		.setTitle(R.string.text_operation)
		.setMessage(R.string.text_forward)
		.setPositiveButton(R.string.btn_alert_ok, okListener)
		.setNegativeButton(R.string.btn_ActionSheet_cancel, cancelListener).create();
		dialog.show();
	}
}
