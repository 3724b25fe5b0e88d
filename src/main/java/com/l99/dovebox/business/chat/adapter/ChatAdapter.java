/*
 * Binds a list of ChatMessage objects to rows of a chat ListView. Each row gets one of two
 * layouts, chosen by the message's msg type, and one body view, chosen by its msg mode. getView
 * reuses or inflates a row through initConverView, which sets the shared holder field, and then a
 * per-mode setter fills that holder. For outgoing messages that are not yet sending, the setter
 * also starts an IMRunnable thread and records the thread id against the message uuid in map.
 * Results come back on three Handlers: handler copies downloaded paths into the list, while
 * mHandler and fileHandler look the message up again by thread id and uuid, then send it through
 * MessageUtil or mark it failed. All three refresh through notifyDataChanged, which also
 * recomputes the grouped timestamps.
 */
package com.l99.dovebox.business.chat.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.PhotoesViewer;
import com.l99.dovebox.base.business.dashboard.activity.DashboardContent;
import com.l99.dovebox.base.business.userdomain.activity.UserDomain;
import com.l99.dovebox.business.chat.activity.ChattingActivity;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.MultiMediaLoadTask;
import com.l99.dovebox.business.chat.beans.UploadFile;
import com.l99.dovebox.business.chat.map.absmap.IMMapActivity;
import com.l99.dovebox.business.chat.utils.DensityUtil;
import com.l99.dovebox.business.chat.utils.IMDialogUtil;
import com.l99.dovebox.business.chat.utils.IMRunnable;
import com.l99.dovebox.business.chat.utils.MessageUtil;
import com.l99.dovebox.business.chat.utils.XMLUtils;
import com.l99.dovebox.common.httpclient.DoveboxAvatar;
import com.l99.dovebox.common.httpclient.PhotoAppend;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.Start;
import com.l99.utils.Log;
import com.l99.utils.Utils;
import com.l99.widget.WebLimitImageView;

import java.sql.Date;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * single 点对点聊天内容适配器
 */
@SuppressLint({ "NewApi", "HandlerLeak" })
public class ChatAdapter extends BaseAdapter implements OnClickListener,
		OnLongClickListener {

	protected static final String TAG = "ChatAdapter";
	// The constructor overwrites this value, and several methods cast it to ChattingActivity or
	// Activity, so the adapter must be built with a ChattingActivity as context.
	private Context mContext = DoveboxApp.getInstance(); 
	private List<ChatMessage> mChatMessages;// 消息对象数组
	private NYXUser mUser;// 聊天的好友
	// Points at the holder of the row built most recently; initConverView sets it and the
	// set*MsgView methods read it, so those methods only work inside a getView call.
	ViewHolder holder;
	// Indicator layout of the audio row tapped last; the next tap resets its image so the previous
	// row's animation ends.
	private LinearLayout mPlay;
	// Msg type of the row in mPlay, used to pick the incoming or outgoing drawable when that row
	// is reset; it stays 0 until the first audio tap.
	private int mPlayType;
	// Maps a worker thread's id to the uuid of the message it handles; an entry is added when the
	// thread starts and removed when mHandler or fileHandler gets its result.
	private Map<Long,String> map = new HashMap<Long, String>();
	// Message that a long-press options dialog was last opened for.
	private ChatMessage operationMessage;
	// Last message handed to a download on tap, or last message returned to handler.
	private ChatMessage chatMsg;
	private ListView mListView;
	// Uuids of messages whose upload or send has been started; this class only adds to it.
	private List<String> uuidList;
	private Activity activity;
	private MessageUtil messageUtil;

	// Keeps the caller's list by reference, so items the caller adds later appear after
	// notifyDataChanged.
	public ChatAdapter(Activity activity, Context context, List<ChatMessage> chatMessages, NYXUser friendAccount, ListView lv) {
		mContext = context;
		setChatMessages(chatMessages);
		mUser = friendAccount;
		mListView = lv;
		this.activity = activity;
		messageUtil = new MessageUtil();
		uuidList = new ArrayList<String>();
		// Grouping runs only for a non-empty list, because setRelativeTime reads index 0 without a
		// check.
		if(chatMessages!=null && chatMessages.size()>0){
			setRelativeTime(chatMessages);
			((ChattingActivity)context).mChatable.setVisibility(View.GONE);
		}
	}
	// Looks a message up by uuid for the handlers.
	private ChatMessage getMessage(String uuid){
		ChatMessage temp = null;
		// The scan starts from the end, where the newest messages are. A message no longer in
		// the list gives null.
		for(int i=mChatMessages.size()-1;i>=0;i--){
			temp = mChatMessages.get(i);
			if(temp.getUuid().equals(uuid)){
				return temp;
			}
		}
		return null;
	}
	
	// Assigns relativeTime in 10-minute windows that are measured from the start of the window,
	// not from the previous message. Example: times 0, 4, 9 and 12 minutes give 0, 0, 0 and 12,
	// because 12 − 0 ≥ 10. The list is assumed to be in time order and non-empty.
	private void setRelativeTime(List<ChatMessage> chatMessages) {
		chatMessages.get(0).setRelativeTime(chatMessages.get(0).getTime());
		for(int i=1;i<chatMessages.size();i++){
			// 10*60*1000 is 600000 ms.
			if(chatMessages.get(i).getTime() - chatMessages.get(i-1).getRelativeTime() < 10*60*1000){
				chatMessages.get(i).setRelativeTime(chatMessages.get(i-1).getRelativeTime());
			}else{
				chatMessages.get(i).setRelativeTime(chatMessages.get(i).getTime());
			}
		}
		
	}

	public Context getContext() {
		return mContext;
	}

	public void setContext(Context context) {
		this.mContext = context;
	}

	public List<ChatMessage> getChatMessages() {
		return mChatMessages;
	}

	// 初始化消息数组
	public void setChatMessages(List<ChatMessage> chatMessages) {
		// A null list becomes an empty one, so getCount and getItem never meet null.
		if (chatMessages!=null) {
			mChatMessages = chatMessages;
		} else {
			mChatMessages = new ArrayList<ChatMessage>();
		}
	}

	@Override
	public int getCount() {
		return mChatMessages.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return mChatMessages.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the row position, so ids are not stable across inserts.
		return position;
	}

	// 为每个条目item分配布局
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holder = null;
		ChatMessage message = getItem(position);
		convertView = initConverView(convertView, message);

		final int pos = position;
		// Both flags are set in both directions because rows are recycled; a view left VISIBLE
		// would show on another message.
		if(message.notFriend){
			convertView.findViewById(R.id.noti_not_friend).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.noti_not_friend).setVisibility(View.GONE);
		}
		if(message.isblack){
			convertView.findViewById(R.id.tv_isblack).setVisibility(View.VISIBLE);
		}else{
			convertView.findViewById(R.id.tv_isblack).setVisibility(View.GONE);
		}
		// Each mode setter hides the other body views, since a recycled row may have shown another
		// kind. Modes outside 101–107 leave the body as the recycled row had it.
		switch (message.getMsgMode()) {
		case 101:
			setTextMsgView(message, pos);
			break;
		case 102:
			setAudioMsgView(message, pos);
			break;
		case 103:
			setVideoMsgView(message, pos);
			break;
		case 104:
			setImageMsgView(message, pos);
			break;
		case 105:
			setCardMsgView(message, pos);
			break;
		case 106:
			setLocationMsgView(message, pos);
			break;
		case 107:
			setShareMsgView(message, pos);
			break;
		default:
			break;
		}

		
		// Only rows inflated for type 111 have a button. A false status shows it as a resend
		// control, with the message in its tag for onClick's send_status branch.
		if(holder.button!=null){
			if(message.getStatus() == false){
				holder.button.setTag(message);
				holder.button.setOnClickListener(this);
				holder.button.setVisibility(View.VISIBLE);
			}else{
				holder.button.setVisibility(View.GONE);
			}
		}
		
		// 时间显示问题
		Date date = new Date( message.getRelativeTime() );
		// Day part from dateDIYFormat, then %tR, which formats the same millisecond value as a
		// 24-hour HH:MM.
		String time = ChatMessage.dateDIYFormat(date) + "  "+ String.format("%tR", message.getRelativeTime());
		if (mChatMessages != null && !mChatMessages.isEmpty()) {
			// Clamping to 0 lets row 0 compare with itself, but the position > 0 test keeps the
			// first row's label visible.
			int prePos = position - 1 >= 0 ? position - 1 : 0;
			ChatMessage pre = getItem(prePos);
			// && binds tighter than ||, so a relativeTime of 0 hides the label at any position.
			// Otherwise the label is hidden when the previous row shares the same window; for
			// example, rows at 10:00 and 10:05 both hold 10:00, so only the first shows it.
			if (position > 0 && pre != null
					&& pre.getRelativeTime() == message.getRelativeTime()
					|| (message != null && message.getRelativeTime() == 0)) {
				holder.time.setVisibility(View.INVISIBLE);
			} else {
				holder.time.setText(time);
				holder.time.setVisibility(View.VISIBLE);
			}
		} else {
			holder.time.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	// Shows the location's toString. A tap opens IMMapActivity with location_mode 1 and the
	// location info of the message stored in the view's tag.
	private void setLocationMsgView(final ChatMessage message, int pos) {
		holder.location.setVisibility(View.VISIBLE);
		holder.audio_length.setVisibility(View.GONE);
		holder.share.setVisibility(View.GONE);
		holder.card.setVisibility(View.GONE);
		holder.mutltiIndicate.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);
		holder.location.setTag(message);
		((TextView)holder.location.findViewById(R.id.locationInfo)).setText(message.getLocationInfo().toString());
		holder.location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ChatMessage msg = (ChatMessage)v.getTag();
				Bundle _Bundle = new Bundle();
				_Bundle.putInt("location_mode", 1);
				_Bundle.putSerializable("chat_message_location", msg.getLocationInfo());
				Start.start(activity, IMMapActivity.class,
						_Bundle, com.l99.R.anim.slide_in_from_right,
						com.l99.R.anim.slide_out_to_left);
			}
		});
		
	}

	// 设置图片界面
	private void setImageMsgView(final ChatMessage message, final int pos) {
		holder.location.setVisibility(View.GONE);
		holder.share.setVisibility(View.GONE);
		holder.audio_length.setVisibility(View.GONE);
		holder.card.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);// 隐藏掉文本消息
		holder.mutltiIndicate.setVisibility(View.VISIBLE);// 显示图片界面
		// The same ImageView serves audio and video with fixed sizes and padding, so each image
		// bind resets its size, padding and background.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
                android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setPadding(0, 0, 0, 0);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setLayoutParams(params);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setBackgroundDrawable(null);
		holder.mutltiIndicate.setTag(message);
		holder.mutltiIndicate.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		// Without a local file, the image is downloaded through MultiMediaLoadTask, which reports
		// to handler. A placeholder is shown meanwhile, and a tap starts another download.
		if (TextUtils.isEmpty(message.getLocalPath())) {
			MultiMediaLoadTask multiMediaLoadTask = new MultiMediaLoadTask(
					handler, message.getMsgMode(), message);
			multiMediaLoadTask.execute(message.getMultiUrl());
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.downloading);
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setScaleType(ScaleType.FIT_CENTER);
			holder.mutltiIndicate.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MultiMediaLoadTask multiMediaLoadTask = new MultiMediaLoadTask(
									handler, message.getMsgMode(), message);
							multiMediaLoadTask.execute(message.getMultiUrl());
						}
					});
		} else {
			try{
				Bitmap bitmap = Utils.createChatBitmap(message.getLocalPath());
				((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setImageBitmap(bitmap);//设置图片View数据
				((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setScaleType(ScaleType.FIT_CENTER);
			}catch(OutOfMemoryError e){
				e.printStackTrace();
			}
			
			// Starts an upload only for an outgoing (111) message with no remote URL that is not
			// already sending. Setting sending to true first stops later getView calls from
			// starting a second upload, and the thread id is mapped so fileHandler can find the
			// message.
			if(TextUtils.isEmpty(message.getMultiUrl()) && !message.isSending() && message.getMsgType() == 111){
				uuidList.add(message.getUuid());
				message.setSending(true);
				if(holder!=null && holder.progress!=null){
					holder.progress.setIndeterminate(false);
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setProgress(0);
				}
				IMRunnable runnable = new IMRunnable(message, fileHandler, activity);
				Thread thread = new Thread(runnable);
				thread.start();
				map.put(thread.getId(), message.getUuid());
			}else{
				if(holder!=null && holder.progress!=null){
					holder.progress.setVisibility(View.GONE);
				}
				//设置图片点击事件
				View.OnClickListener onClickListener = new View.OnClickListener() {
					public void onClick(View view) {
						ChatMessage msg = (ChatMessage)view.getTag();
						ArrayList<String> pathList = new ArrayList<String>();
						// Tapping opens PhotoesViewer on the remote name appended to a fixed URL
						// prefix; getContext() must be an Activity.
						pathList.add("http://photo.example/bigger/"+msg.getMultiUrl());
						PhotoesViewer.start((Activity) getContext(),0,1,pathList,true);
					}
				};
				holder.mutltiIndicate.setOnClickListener(onClickListener);
			}
		}
	}

	// 设置视频界面
	private void setVideoMsgView(final ChatMessage message, final int pos) {
		holder.location.setVisibility(View.GONE);
		holder.share.setVisibility(View.GONE);
		holder.audio_length.setVisibility(View.GONE);
		holder.card.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);
		holder.mutltiIndicate.setVisibility(View.VISIBLE);
		holder.mutltiIndicate.setTag(message);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setPadding(30, 30, 30, 30);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(120,120);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setLayoutParams(params);
		holder.mutltiIndicate.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setScaleType(ScaleType.FIT_CENTER);
		// Same download route as images, but the task also receives the video thumbnail.
		if (message.getLocalPath() == null || "".equals(message.getLocalPath())) {
			MultiMediaLoadTask multiMediaLoadTask = new MultiMediaLoadTask(
					handler, message.getMsgMode(), message.getVideoThumbnail(), message);
			multiMediaLoadTask.execute(message.getMultiUrl());
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setPadding(0, 0, 0, 0);
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.downloading);
			holder.mutltiIndicate
					.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							MultiMediaLoadTask multiMediaLoadTask = new MultiMediaLoadTask(
									handler, message.getMsgMode(), message.getVideoThumbnail(),
									message);
							multiMediaLoadTask.execute(message.getMultiUrl());
						}
					});
		}else{
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.video_play_60);
			// The play icon is the foreground and the thumbnail the background; a null decode
			// falls back to item_default.
			Bitmap bitmap = Utils.createChatBitmap(message.getVideoThumbnailLocalPath());
			if(bitmap!=null)
				((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setBackgroundDrawable(new BitmapDrawable(mContext.getResources(), bitmap));
			else 
				((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setBackgroundResource(R.drawable.item_default);
			
			
			// Unlike images, a video upload also needs status true, so a failed video waits for
			// the resend button.
			if(TextUtils.isEmpty(message.getMultiUrl()) && !message.isSending()  && message.getMsgType() == 111 
															&& message.getStatus()){
				uuidList.add(message.getUuid());
				message.setSending(true);
				if(holder!=null && holder.progress!=null){
					holder.progress.setIndeterminate(false);
					holder.progress.setVisibility(View.VISIBLE);
					holder.progress.setProgress(0);
				}
				IMRunnable runnable = new IMRunnable(message, fileHandler, activity);
				Thread thread = new Thread(runnable);
				thread.start();
				map.put(thread.getId(), message.getUuid());
			}else{
				if(holder!=null && holder.progress!=null){
					holder.progress.setVisibility(View.GONE);
				}
				if(holder.mutltiIndicate!=null)
				holder.mutltiIndicate.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						try {
							// Plays the local file with any activity that handles video/mp4; a
							// failure to start, such as no matching activity, is caught and
							// printed.
							Intent intent = new Intent(Intent.ACTION_VIEW);
							String type = "video/mp4";// 调用系统播放器播放指定类型的视频流
							Uri uri = Uri.parse("file://"+message.getLocalPath());
							intent.setDataAndType(uri, type);
							mContext.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			}
		}
	}

	// 设置音频界面
	private void setAudioMsgView(final ChatMessage message, final int pos) {
		// While the local path is empty, every bind of this row starts another download.
		if (TextUtils.isEmpty(message.getLocalPath())) {
			MultiMediaLoadTask multiMediaLoadTask = new MultiMediaLoadTask(handler, message.getMsgMode(), message);
			multiMediaLoadTask.execute(message.getMultiUrl());
		}
		holder.location.setVisibility(View.GONE);
		holder.card.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);// 隐藏掉文本消息
		holder.share.setVisibility(View.GONE);
		holder.mutltiIndicate.setVisibility(View.VISIBLE);// 显示音频界面
		holder.mutltiIndicate.setTag(message);
		// Width in dp comes from the duration. The 30 dp icon is pushed to one end by padding:
		// right padding leaves it at the left for 110 rows, and left padding leaves it at the
		// right otherwise.
		int width = getVideoWidth(message);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setPadding(0, 0, Utils.dip2px(mContext, width) - Utils.dip2px(mContext, 30), 0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Utils.dip2px(mContext, width),Utils.dip2px(mContext, 30));
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setLayoutParams(params);
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setBackgroundDrawable(null);
		holder.audio_length.setVisibility(View.VISIBLE);
		if(message.getMsgType() == 110){
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setPadding(0, 0, Utils.dip2px(mContext, width) - Utils.dip2px(mContext, 30), 0);
		}else{
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setPadding(Utils.dip2px(mContext, width) - Utils.dip2px(mContext, 30), 0, 0, 0);
		}
		((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setVisibility(View.VISIBLE);
		initAudioViews(message);
		if(TextUtils.isEmpty(message.getMultiUrl()) && !message.isSending()  && message.getMsgType() == 111
				  && message.getStatus()){
			uuidList.add(message.getUuid());
			message.setSending(true);
			if(holder!=null && holder.progress!=null){
				holder.progress.setIndeterminate(false);
				holder.progress.setVisibility(View.VISIBLE);
				holder.progress.setProgress(0);
			}
			// Audio and text sends report to mHandler, while image and video uploads report to
			// fileHandler; the two read msg.obj differently.
			IMRunnable imRunnable = new IMRunnable(message, mHandler, activity);
			Thread thread = new Thread(imRunnable);
			thread.start();
			map.put(thread.getId(), message.getUuid());
		}else{
			if(holder!=null && holder.progress!=null){
				holder.progress.setVisibility(View.GONE);
			}
			setFileClick(message);
		}
	}

	// Width is 50 + duration/150 dp below 45 s, capped at 200. Examples: 3000 ms gives 70; 22500
	// ms reaches 200; 30000 ms gives 250, which is capped to 200; 45000 ms or more gives 200
	// directly.
	private int getVideoWidth(ChatMessage message) {
		int width = 200;
		if(message.getDuration() < 45*1000){
			width = (int) (50+message.getDuration()/150);
		}
		if(width>200)width=200;
		return width;
	}
	// Without a local file, a tap downloads the audio. With one, a tap resets the previously
	// playing row, broadcasts com.l99.im.ACTION_PLAY with the path, and toggles this row's
	// animation.
	private void setFileClick(final ChatMessage message) {
		holder.mutltiIndicate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				if(TextUtils.isEmpty(message.getLocalPath())){
					MultiMediaLoadTask multiMediaLoadTask = new MultiMediaLoadTask(handler, message.getMsgMode(), message);
					chatMsg = message;
					multiMediaLoadTask.execute(message.getMultiUrl());
				}else{
					final String path = message.getLocalPath();
					try {
						if(mPlayType==0)
							mPlayType = message.getMsgType();
						// Setting the resource again gives the old row a fresh, stopped animation,
						// which ends its playing look.
						if(mPlay != null ){
							if(mPlayType == 110){
								((ImageView)mPlay.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.chatfrom_voice_playing);
								((ImageView)mPlay.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.chat_audio_from_animation);
							}else{
								((ImageView)mPlay.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.chatto_voice_playing);
								((ImageView)mPlay.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.chat_audio_to_animation);
							}
						}
						Intent intent = new Intent("com.l99.im.ACTION_PLAY");
						intent.putExtra("audio_path", path);
						mContext.sendBroadcast(intent);
						mPlay = (LinearLayout) view;
						mPlayType = message.getMsgType();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					}
					// Assumes the drawable is the AnimationDrawable that initAudioViews set.
					final AnimationDrawable animationDrawable = (AnimationDrawable) ((ImageView) view
							.findViewById(R.id.mutlti_indicate_img)).getDrawable();
					if (animationDrawable.isRunning()) {
						animationDrawable.stop();// 正在播放时点击停止播放
					} else {
						animationDrawable.start(); // start
						new Thread() {
							public void run() {
								try {
									// The animation stops after the duration rounded down to a
									// multiple of 1200 ms, plus 100. For example, 5000 ms gives
									// 4900, and anything under 1200 ms gives 100.
									sleep((message.getDuration() / 1200)*1200 + 100);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								animationDrawable.stop();
							}
						}.start();
					}
				}
			}
		});
	}

	// 设置共享界面
	private void setShareMsgView(final ChatMessage message, int pos) {
		holder.location.setVisibility(View.GONE);
		holder.mutltiIndicate.setVisibility(View.GONE);
		holder.audio_length.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);// 隐藏掉文本消息
		holder.card.setVisibility(View.GONE);// 卡片消息不显示
		holder.share.setVisibility(View.VISIBLE);
		holder.share.setTag(message);
		String title = message.getContent().title;
		// The literal text "null" is treated like an empty string. INVISIBLE keeps the line's
		// space in the layout.
		if (!"null".equals(title) && !"".equals(title)) {
			((TextView) holder.share.findViewById(R.id.share_content_title))
					.setVisibility(View.VISIBLE);
			((TextView) holder.share.findViewById(R.id.share_content_title))
					.setText(message.getContent().title);
		} else {
			((TextView) holder.share.findViewById(R.id.share_content_title))
					.setVisibility(View.INVISIBLE);
		}
		String abstra = message.getContent().abstract_text;
		if (!"null".equals(abstra) && !"".equals(abstra)) {
			((TextView) holder.share.findViewById(R.id.share_content_desc))
					.setVisibility(View.VISIBLE);
			((TextView) holder.share.findViewById(R.id.share_content_desc))
					.setText(message.getContent().abstract_text);
		} else {
			((TextView) holder.share.findViewById(R.id.share_content_desc))
					.setVisibility(View.INVISIBLE);
		}
		((WebLimitImageView) holder.share.findViewById(R.id.share_content_icon))
					.setImageResource(R.drawable.item_default);
		// The icon is reset to item_default first because rows are recycled. Outer links are used
		// as they are; other values go through PhotoAppend.getTimeLinePhotosUrl.
		if(!TextUtils.isEmpty(message.getContent().icon)){
			String imageUrl = null;
			if (PhotoAppend.isOuterLink(message.getContent().icon)) {
				imageUrl = message.getContent().icon;
			} else {
				imageUrl = PhotoAppend.getTimeLinePhotosUrl(message.getContent().icon);
			}
			((WebLimitImageView) holder.share
					.findViewById(R.id.share_content_icon))
					.loadWebImage(imageUrl);
		}
		// 点击事件
		holder.share.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The type and data come from the share URL's query. Type 30, or a link without
				// both, opens the URL outside the app, and any other type opens DashboardContent.
				// A non-numeric value throws.
				HashMap<String, String> map = XMLUtils.urlRequest(message.getContent().url);
				Bundle bundle = new Bundle();
				bundle.putSerializable("share_content", message.getContent());
				if (TextUtils.isEmpty(map.get("dashboardtype")) || TextUtils.isEmpty(map.get("dashboarddata"))
						|| Integer.parseInt(map.get("dashboardtype")) == 30) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(message.getContent().url));
					mContext.startActivity(intent);
				} else {
					Bundle data = new Bundle();
					// account_id is added only for a non-zero data_id.
					if(message.getContent().data_id != 0){
						data.putLong("account_id", message.getContent().data_id);
					}
					data.putLong("dashboard_data", Long.parseLong(map.get("dashboarddata")));
					data.putInt("dashboard_type", Integer.parseInt(map.get("dashboardtype")));
					Start.start((Activity) mContext, DashboardContent.class, data, com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
				}
			}
		});

	}

	// 设置卡片消息界面
	private void setCardMsgView(final ChatMessage message, int pos) {
		holder.location.setVisibility(View.GONE);
		holder.share.setVisibility(View.GONE);
		holder.mutltiIndicate.setVisibility(View.GONE);
		holder.audio_length.setVisibility(View.GONE);
		holder.text.setVisibility(View.GONE);// 隐藏掉文本消息
		holder.card.setVisibility(View.VISIBLE);// 显示卡片
		// Shows the card account's name, long_no and a 50-size avatar; a tap opens UserDomain for
		// that account.
		holder.card.setTag(message);
		((TextView) holder.card.findViewById(R.id.latest_contactname))
				.setText(message.getCardAccount().name);
		((TextView) holder.card.findViewById(R.id.contact_long_no))
				.setText(message.getCardAccount().long_no + "");
		// 加载头像
		((WebLimitImageView) holder.card
				.findViewById(R.id.latest_contactphoto)).loadWebImage(DoveboxAvatar
						.avatar50(message.getCardAccount().photo_path));
		holder.text.setText(message.getMsgText());
		// 点击事件
		holder.card.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				Bundle data = new Bundle();
				data.putSerializable("user", message.getCardAccount());
				Start.start((Activity) mContext, UserDomain.class, data, com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
			}
		});
	}

	// 设置短信息界面
	private void setTextMsgView(final ChatMessage message, final int pos) {
		holder.text.setTag(message);
		holder.location.setVisibility(View.GONE);
		holder.share.setVisibility(View.GONE);
		holder.audio_length.setVisibility(View.GONE);
		holder.card.setVisibility(View.GONE);
		holder.mutltiIndicate.setVisibility(View.GONE);
		holder.text.setVisibility(View.VISIBLE);// 文本消息要显示
		holder.text.setText(message.getMsgText());
		// A long press opens the options dialog for this row's position and consumes the event.
		holder.text.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				textMsgOpts(pos,view);
				return true;
			}
		});
		// Text needs no upload, so only the sending flag and status gate the send, and no progress
		// bar is shown.
		if(!message.isSending() && message.getMsgType() == 111
				  && message.getStatus()){
			uuidList.add(message.getUuid());
			message.setSending(true);
			IMRunnable runnable = new IMRunnable(message, mHandler, activity);
			Thread thread = new Thread(runnable);
			thread.start();
			map.put(thread.getId(), message.getUuid());
		}
	}

	// Takes the message by position and passes the list and the isMuc flag of the ChattingActivity
	// to IMDialogUtil.
	private void textMsgOpts(final int pos, View view) {
		operationMessage = getItem(pos);
		IMDialogUtil.createDefaultDialog(mContext, ((ChattingActivity)mContext).isMuc, pos, mChatMessages, operationMessage);
		Log.i("l99", holder.text.getText().toString());
	}

	// 下载完成后把本地路径同步到对应的消息并刷新列表
	private Handler handler = new Handler() {

		// Only what 1 is handled. The first list message with the same multiUrl receives the local
		// and thumbnail paths, and only when the returned message's mode is 103; other modes just
		// refresh.
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				chatMsg = (ChatMessage) msg.obj;
				for (ChatMessage chatMessage : mChatMessages) {
					if (chatMsg.getMultiUrl().equals(chatMessage.getMultiUrl())
							&& chatMsg.getMsgMode() == 103) {
						chatMessage.setVideoThumbnailLocalPath(chatMsg.getVideoThumbnailLocalPath());
						chatMessage.setLocalPath(chatMsg.getLocalPath());
						break;
					}
				}
				// TRANSCRIPT_MODE_NORMAL scrolls to the bottom on a data change only when the list
				// is already at the bottom.
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
				notifyDataChanged();
				break;
			default:
				break;
			}
		}
	};

	private Handler mHandler = new Handler() {
		
		public void handleMessage(android.os.Message msg) {
			// arg1 holds the thread id; it is widened to long to match the keys of map.
			long id = msg.arg1;
			String key = map.get(id);
			// The entry is removed before dispatch, so each thread's result is handled once. A
			// message that has left the list is ignored.
			map.remove(Long.valueOf(id));
			ChatMessage message = getMessage(key);
			if (message == null) {
				return;
			}
			switch (msg.what) {
			// 65538 sets status false, which shows the resend button; 65537 sends the message as
			// it is; 65536 carries the uploaded URL in obj.
			case 65538:
				message.setStatus(false);
				notifyDataChanged();
				break;
			case 65537:
				messageUtil.sendMessage(message, ((ChattingActivity)mContext).isMuc, mUser);
				notifyDataChanged();
				break;
			case 65536:
				String multiUrl = msg.obj.toString();
				Log.i("file","progress finish");
				// The local path is swapped to the remote URL only for the send, then restored so
				// the row keeps using the local file.
				String local = message.getLocalPath();
				message.setLocalPath(multiUrl);
				message.setMultiUrl(multiUrl);
				messageUtil.sendMessage(message, ((ChattingActivity)mContext).isMuc, mUser);
				message.setLocalPath(local);
				notifyDataChanged();
				break;
			default:
				break;
			}
		}
	};
	
	private Handler fileHandler = new Handler(){
		// obj is a list of UploadFile: the first entry is the main file, and an optional second
		// entry supplies the video thumbnail.
		public void handleMessage(android.os.Message msg) {
			long threadId = msg.arg1;
			String uuid = map.get(threadId);
			map.remove(threadId);
			ChatMessage message = getMessage(uuid);
			if (message == null) {
				return;
			}
			switch (msg.what) {
			case 65538:
				message.setStatus(false);
				notifyDataChanged();
				break;
			case 65537:
				List<UploadFile> mFiles = (List<UploadFile>)msg.obj;
				// An empty list shows a toast and returns with no status change or refresh, so the
				// message stays marked as sending.
				if(mFiles.isEmpty()){
					Toast.makeText(activity, R.string.alert_error_image, Toast.LENGTH_SHORT).show();
					return;
				}
				UploadFile mFile = mFiles.get(0);
				String localFile = message.getLocalPath();
				message.setLocalPath(mFile.file_path);
				// Size is parsed only when width is present and not "null"; height is parsed on
				// the same test.
				if(mFile.width!=null && !"null".equals(mFile.width) && !"".equals(mFile.width)){
					message.setWidth(Integer.parseInt(mFile.width));
					message.setHeight(Integer.parseInt(mFile.height));
				}
				if(mFiles.size()>1){
					UploadFile temp = mFiles.get(1);
					if(temp != null && !temp.file_path.equals(""))
						message.setVideoThumbnail(temp.file_path);
				}
				message.setMultiUrl(mFile.file_path);
				messageUtil.sendMessage(message, ((ChattingActivity)mContext).isMuc, mUser);
				// Restores the local path after sending, as mHandler does.
				message.setLocalPath(localFile);
				notifyDataChanged();
				break;
				
			default:
				break;
			}
		}
	};

	
	
	// A recycled view is reused only when its holder flag equals the message's msg type; the
	// assignment inside the condition also sets holder. Any type other than 110 inflates with flag
	// 111, so a type that is neither never matches and inflates every time.
	private View initConverView(View convertView,
			ChatMessage message) {
		if (convertView != null
				&& (holder = (ViewHolder) convertView.getTag()).flag == message
						.getMsgType()) {
			holder = (ViewHolder) convertView.getTag();
			// Reused 110 rows reload the avatar because the sender can differ per row. Outgoing
			// rows always show the current user and skip this.
			if (message.getMsgType() == 110) {
				if(message.getFromUser()!=null){
					holder.avatar.loadWebImage(DoveboxAvatar
							.avatar50(message.getFromUser().photo_path));
					holder.avatar.setTag(message.getFromUser());
				} else {
					holder.avatar.loadWebImage(DoveboxAvatar
							.avatar50(mUser.photo_path));
				}
			}
		} else {
			holder = new ViewHolder();
			if (message.getMsgType() == 110) {
				holder.flag = 110;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_from, null);
				holder.avatar = (WebLimitImageView) convertView.findViewById(R.id.iv_avatar);
				// The tag carries the sender, and onClick falls back to mUser when the tag is
				// null.
				holder.avatar.setOnClickListener(this);//点击对方头像进入个人详情界面
				if(message.getFromUser()!=null) {
					holder.avatar.loadWebImage(DoveboxAvatar
							.avatar50(message.getFromUser().photo_path));
					holder.avatar.setTag(message.getFromUser());
				} else {
					holder.avatar.loadWebImage(DoveboxAvatar
							.avatar50(mUser.photo_path));
				}
			} else {
				holder.flag = 111;
				convertView = LayoutInflater.from(mContext).inflate(R.layout.chatting_item_to, null);
				holder.avatar = (WebLimitImageView) convertView.findViewById(R.id.iv_avatar);
				holder.avatar.loadWebImage(DoveboxAvatar.avatar50(DoveboxApp.getInstance().getUser_2().photo_path));
				holder.progress = (ProgressBar)convertView.findViewById(R.id.circleProgressBar);
				RelativeLayout re = (RelativeLayout) convertView.findViewById(R.id.chat_content);
				View view = re.getChildAt(1);
				Button button = new Button(mContext);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtil.dip2px(mContext, 20), DensityUtil.dip2px(mContext, 20));
				// Margins are in pixels: the width of chat_content's child 1 minus 60.
				params.leftMargin = view.getLayoutParams().width-60;
				button.setLayoutParams(params);
				button.setBackgroundResource(R.drawable.msg_send_state_bg);
				button.setVisibility(View.GONE);
				// This id routes the button's clicks to the resend branch of onClick.
				button.setId(R.id.send_status);
				re.addView(button);
				// The button is read back by position, so chat_content must hold exactly eight
				// children before the one just added.
				holder.button = (Button)re.getChildAt(8);
			}
			holder.text = (TextView) convertView.findViewById(R.id.chatting_content_itv);
			holder.time = (TextView) convertView.findViewById(R.id.chat_time);
			holder.text.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
			holder.text.setTextSize(15);
			holder.mutltiIndicate = (LinearLayout) convertView.findViewById(R.id.mutlti_indicate);
			// Long presses on body views go to onLongClick, which reads the message from the tag
			// each setter stores.
			holder.mutltiIndicate.setOnLongClickListener(this);
			holder.location = (RelativeLayout) convertView.findViewById(R.id.location);
			holder.location.setOnLongClickListener(this);
			holder.card = (RelativeLayout) convertView.findViewById(R.id.card);
			holder.card.setOnLongClickListener(this);
			holder.share = (RelativeLayout) convertView.findViewById(R.id.share_content);
			holder.share.setOnLongClickListener(this);
			holder.audio_length = (TextView)convertView.findViewById(R.id.audio_length);
			convertView.setTag(holder);
		}
		return convertView;
	}
	
	// Picks the incoming or outgoing animation and labels the length in whole seconds; for
	// example, 7400 ms shows 7".
	private void initAudioViews(ChatMessage message) {

		if (message.getMsgType() == 110) {
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.chat_audio_from_animation);
		} else {
			((ImageView)holder.mutltiIndicate.findViewById(R.id.mutlti_indicate_img)).setImageResource(R.drawable.chat_audio_to_animation);
		}
		holder.audio_length.setText(message.getDuration()/1000+"\"");
	}
	// flag records the msg type the row was inflated for, and button and progress exist only for
	// 111 rows.
	public static class ViewHolder {
		WebLimitImageView avatar;// 聊天头像
		TextView text;// 文本消息
		TextView time;// 发送时间
		int flag;// 标识,用于条目类型的判定
		LinearLayout mutltiIndicate;
		RelativeLayout location;
		RelativeLayout card;
		RelativeLayout share;
		TextView audio_length;
		Button button;
		ProgressBar progress;
		Button state;
	}

	// Recomputes the time windows before notifying, so new messages are grouped; it also logs the
	// last message's text and hides mChatable.
	public void notifyDataChanged(){
		if(mChatMessages!=null){
			if (mChatMessages.size() > 0) {
				Log.e("ChatAdapter",mChatMessages.get(mChatMessages.size() - 1).getMsgText());
				setRelativeTime(mChatMessages);
				((ChattingActivity)mContext).mChatable.setVisibility(View.GONE);
			}
			super.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_avatar:
			NYXUser user = (NYXUser) v.getTag();
			Bundle data = new Bundle();
			if(user!=null)
				data.putSerializable("user", user);
			else
				data.putSerializable("user", mUser);
			Start.start((Activity) mContext, UserDomain.class, data, com.l99.R.anim.slide_in_from_right,com.l99.R.anim.slide_out_to_left);
			break;

		case R.id.send_status:
			((ChattingActivity)mContext).reSendMessage((ChatMessage) v.getTag(),0);
			setChatMessages(mChatMessages);
			notifyDataChanged();
			break;
		default:
			break;
		}

	}

	@Override
	public boolean onLongClick(View view) {
		if(!((ChattingActivity)mContext).isMuc){
			operationMessage = (ChatMessage)view.getTag();
			IMDialogUtil.createDefaultDialog(mContext, ((ChattingActivity)mContext).isMuc, 0, mChatMessages, operationMessage);
		}
		return false;
	}

}
