/*
 * Runs a one-to-one or group chat screen. It loads the conversation held on the partner's NYXUser,
 * pages it twenty messages at a time into a list, and lets the user send text, voice, images,
 * video, contact cards, locations and shared content. Incoming messages arrive as broadcasts, are
 * checked against the current partner, and go to a main-thread Handler that calls updateView, the
 * one place that appends to friendAccount.chatMessages, repaginates and scrolls. Media returning
 * from other screens comes through onActivityResult or onAttachImage and is queued on the same
 * Handler with code 1000. A background thread sends a group presence, and onPause and onDestroy
 * save the recent-chat record and unregister the receiver.
 */
package com.l99.dovebox.business.chat.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.l99.android.lifangwang.R;
import com.l99.base.BaseApplication;
import com.l99.client.ApiResponseHandler;
import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.base.activity.AttachImageActivity;
import com.l99.dovebox.business.chat.adapter.ChatAdapter;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.chat.beans.OrgPresence;
import com.l99.dovebox.business.chat.beans.UploadFile;
import com.l99.dovebox.business.chat.beans.VideoUtil;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.dovebox.business.chat.map.absmap.IMMapActivity;
import com.l99.dovebox.business.chat.service.AudioPlayService;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.business.chat.utils.IMDialogUtil;
import com.l99.dovebox.business.chat.utils.MessageUtil;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.business.chat.utils.RecordUtils;
import com.l99.dovebox.business.friends.activity.FriendListActivity;
import com.l99.dovebox.common.contant.DialogFactory;
import com.l99.dovebox.common.db.SysDBUtils;
import com.l99.dovebox.util.AnimationUtil;
import com.l99.nyx.data.NYXResponse;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.support.MediaFile;
import com.l99.support.Start;
import com.l99.support.SystemSupport;
import com.l99.utils.Log;
import com.l99.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;

/**
 * 聊天主界面
 * 
 */
@SuppressLint("UseSparseArrays")
public class ChattingActivity extends AttachImageActivity implements View.OnClickListener, View.OnFocusChangeListener, View.OnKeyListener {

	/**
	 * Input mode: 101 shows the text box and 102 shows the hold-to-talk button; the button_mode
	 * click toggles between them.
	 */
	private int mInputMode = 101;
	private LinearLayout mAddLayout;
	public TextView mChatable;
	/**
	 * 是否群聊
	 */
	public boolean isMuc;
	public ChatAdapter mAdapter;
	/**
	 * 聊天对象的信息(包括好友和群组)
	 */
	private NYXUser friendAccount;
	private XMPPConnection mConnection;
	private Bundle bundle;
	/**
	 * Built in initListener with handler, so it shares the main-thread queue whose codes 5 and 100
	 * are handled below.
	 */
	private RecordUtils mRecord;
	private ImageView mTalk;
	private TextView mText;
	private TextView mTextTv;
	/**
	 * Set by handler code 100 once the recording has been finished for the user; while true, move
	 * and release events on the talk button leave the recorder alone.
	 */
	private boolean timeout;
	private AlertDialog mAlertDialog;
	private long mAccountId;
	private String multiFilePath;
	private ChatMessage chatMsg;
	private ListView lvChattingList;// 消息列表
	private TextView btnLoadMore;// 加载更多历史纪录按钮
	private boolean isFeedBack;
	/**
	 * Pages built by divideMsgs: key 0 holds the newest twenty messages and higher keys hold older
	 * ones.
	 */
	private HashMap<Integer, ArrayList<ChatMessage>> hmMsgs;
	private int divideNum;// 将所有的消息按照20条为一页进行分页显示
	private int mIndex;// 当前加载更多的页码
	/**
	 * Y position of the finger when the talk button was pressed; later positions are compared with
	 * it against MAX_Y to decide on cancelling.
	 */
	private float mDownLocationY;
	private MessageUtil messageUtil;// 消息发送，重发，转发的控制
	private ArrayList<NYXUser> members = null;
	private NYXUser selectedAccount;
	/**
	 * Guards registerReceiver and unregisterReceiver so each runs at most once per instance.
	 */
	private boolean mReceiverRegistered = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chatting);
		// Extras are read first because updateRecent and initData depend on isMuc, mAccountId and
		// friendAccount.
		isMuc = getIntent().getBooleanExtra("muc", false);
		isFeedBack = getIntent().getBooleanExtra("feedback", false);
		mChatable = (TextView) findViewById(R.id.tv_chatable);
		mText = (TextView) findViewById(R.id.cancel_send);
		mTextTv = (TextView) findViewById(R.id.cancel_send_s);
		startService(new Intent(this, AudioPlayService.class));
		mAccountId = getIntent().getLongExtra("account_id", 0);
		mAddLayout = (LinearLayout) findViewById(R.id.layout_chat_add_items);
		friendAccount = (NYXUser) getIntent().getSerializableExtra("nyx_account");
		updateRecent();
		// 聊天
		mChatable.setVisibility(View.GONE);
		((TextView) findViewById(R.id.back_chatting)).setOnClickListener(this);
		if (isMuc) {
			mChatable.setText(getString(R.string.text_qun));
		}
		// 群组
		if (isMuc) {
			mChatable.setText(getString(R.string.text_qun));
			findViewById(R.id.button_info).setVisibility(View.VISIBLE);
			findViewById(R.id.button_info).setOnClickListener(this);
		}
		// initView must come before initData, which hides the load-more header that initView
		// creates, and initListener creates mRecord around handler.
		initView();
		initData();
		initListener();
		messageUtil = new MessageUtil();
		// Connection setup runs on its own thread so that getting the XMPP connection does not
		// block onCreate.
		new Thread(runnable).start();
	}

	/**
	 * Gets the shared XMPP connection. Exceptions are swallowed and leave mConnection null, in
	 * which case nothing is sent and mInit stays false. For a group it sends an available presence
	 * carrying the group's long_no and maxHistory 9, but only when the stored org record is
	 * missing or not marked read. mInit is set only after that send.
	 */
	public void initConn() {
		if (!mInit) {
			try {
				mConnection = XMPPConnLogic.getInstance().getConnection(null);
			} catch (XMPPException e) {

			} catch (Exception e) {

			}
			if (mConnection != null) {
				if (isMuc) {
					OrgPresence presence = new OrgPresence(Presence.Type.available);
					presence.longNo = friendAccount.long_no;
					presence.maxHistory = 9;
					NYXUser org = RecentHelper.findOrg(friendAccount.long_no);
					if (org == null || !org.isRead) {
						mConnection.sendPacket(presence);
						mInit = true;
						RecentHelper.updateOrg(org);
					}
				}
			}
		}
	}

	/**
	 * Becomes true once the group presence has been sent; initConn checks it first.
	 */
	private boolean mInit = false;
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			initConn();
		}
	};

	/**
	 * Syncs the partner with its stored recent-chat record. It marks the partner as the current
	 * chatter, zeroes its unread count, takes the stored messages when none were passed in, and
	 * re-saves the record as type 2 for a group or 1 for a single chat. Nothing is saved when no
	 * stored record exists.
	 */
	private void updateRecent() {
		NYXUser dbUser = RecentHelper.findRecent(mAccountId, isMuc);
		if (friendAccount != null) {
			DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO = friendAccount.long_no;
			// reset message count
			friendAccount.un_read_count = 0;
			if (dbUser != null) {
				ChatUtils.lower(dbUser.un_read_count);
				if (friendAccount.chatMessages == null || friendAccount.chatMessages.isEmpty()) {
					friendAccount.chatMessages = dbUser.chatMessages;
				}
				Log.i("IM", "account type = " + friendAccount.account_type);
				int type = isMuc ? 2 : 1;
				RecentHelper.saveRecent(friendAccount, type);
			}
		}
	}

	/* 接收系统广播信息 */
	public BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			processReceive(intent);
		}
	};

	private void processReceive(Intent intent) {
		String action = intent.getAction();
		// && binds tighter than ||, so a single chat reacts only to the plain new-message action
		// and a group chat only to the group one.
		if ("dovebox_action_receive_new_message".equals(action) && !isMuc || isMuc && "dovebox_action_receive_new_muc_message".equals(action)) {
			chatMsg = (ChatMessage) intent.getSerializableExtra("new_message");
			// Messages whose sender's muc_message differs from the partner's long_no are ignored.
			if (chatMsg.getFromUser().muc_message.equals(String.valueOf(friendAccount.long_no))) {
				// Received messages are marked 110 unless already 111, the type this screen gives
				// to messages it composes.
				if (chatMsg.getMsgType() != 111) {
					chatMsg.setMsgType(110);
				}
				// A sender with no name takes the NYXUser in members that has the same long_no;
				// members is created empty here if still null.
				if (chatMsg.getFromUser().name == null || chatMsg.getFromUser().name.equals("")) {
					if (members == null) {
						members = new ArrayList<NYXUser>();
					}
					for (NYXUser user : members) {
						if (chatMsg.getFromUser().long_no == user.long_no) {
							chatMsg.setFromUser(user);
						}
					}
				}
				if (!isMuc) {
					MediaPlayer mediaPlayer = MediaPlayer.create(ChattingActivity.this, R.raw.msg_in);
					mediaPlayer.start();
				}
				// msgs gets the message too, but the shown page is rebuilt from
				// friendAccount.chatMessages when handler code 2 calls updateView.
				msgs.add(chatMsg);
				Message msg = Message.obtain();
				msg.obj = chatMsg;
				msg.what = 2;
				handler.sendMessage(msg);
			}
		} else if ("dovebox_action_not_friend".equals(action)) {
			// A missing error_code counts as 511. Code 511 flags the last shown message with
			// isblack and 512 flags it with notFriend; either way the adapter is refreshed.
			switch (intent.getIntExtra("error_code", 511)) {
			case 511:
				if (mAdapter.getCount() != 0)
					((ChatMessage) mAdapter.getChatMessages().get(mAdapter.getCount() - 1)).isblack = true;
				break;
			case 512:
				if (mAdapter.getCount() != 0)
					((ChatMessage) mAdapter.getChatMessages().get(mAdapter.getCount() - 1)).notFriend = true;
				break;
			}
			mAdapter.notifyDataChanged();
		}
		// Every received intent, matched or not, is removed as a sticky broadcast so it is not
		// delivered again.
		removeStickyBroadcast(intent);
	}

	/**
	 * Adds a header holding the load-more button above the list. In feedback mode the cursor moves
	 * to the end of any text already in the input box.
	 */
	private void initView() {
		lvChattingList = (ListView) findViewById(R.id.chatting_list);
		lvChattingList.setLayoutAnimation(AnimationUtil.getAnimationController());
		LinearLayout layoutLoadMore = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.layout_lvheader, null);
		btnLoadMore = (TextView) layoutLoadMore.findViewById(R.id.btn_load_more);
		btnLoadMore.setOnClickListener(this);
		lvChattingList.addHeaderView(layoutLoadMore);
		if (isFeedBack) {
			EditText etInput = (EditText) findViewById(R.id.edit_text_message_in);
			etInput.setSelection(etInput.getText().length());
		}
	}

	/**
	 * Scratch list: divideMsgs overwrites it with each page it builds, load-more rebuilds it as
	 * the visible history, and processReceive appends to it.
	 */
	private ArrayList<ChatMessage> msgs = new ArrayList<ChatMessage>();

	private void initData() {
		List<ChatMessage> chatMessages = null;
		if (friendAccount != null) {
			chatMessages = friendAccount.chatMessages;
		}
		if (chatMessages == null) {
			chatMessages = new ArrayList<ChatMessage>();
		}
		hmMsgs = divideMsgs(chatMessages);
		// divideMsgs sets divideNum only for more than twenty messages, so with twenty or fewer it
		// stays 0 and the load-more header is hidden.
		if (divideNum <= 1) {
			btnLoadMore.setVisibility(View.GONE);
		}
		mAdapter = new ChatAdapter(ChattingActivity.this, this, hmMsgs.get(0), friendAccount, lvChattingList);
		lvChattingList.setAdapter(mAdapter);
		((TextView) findViewById(R.id.talk_to_name)).setText(isMuc ? friendAccount.name + getResources().getString(R.string.text_orga) : friendAccount.name);
	}

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
	}

	@Override
	protected void onStart() {
		// Registered once, on the first start; onDestroy unregisters it.
		if (!mReceiverRegistered) {
			IntentFilter filter = new IntentFilter();
			filter.addAction("dovebox_action_receive_new_message");
			filter.addAction("dovebox_action_receive_new_muc_message");
			filter.addAction("dovebox_action_not_friend");
			// Groups also listen for the members action; the same receiver handles every action.
			if (isMuc) {
				filter.addAction("dovebox_action_orga_members");
				registerReceiver(receiver, filter);
			} else {
				registerReceiver(receiver, filter);
			}
			mReceiverRegistered = true;
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Records this activity as not visible with the app; onResume records it as visible.
		DoveboxApp.getInstance().addActivityState(this, false);
		DoveboxApp.getInstance().isActivityAlive();
	}

	@Override
	protected void onResume() {
		DoveboxApp.getInstance().addActivityState(this, true);
		if (mAlertDialog != null && mAlertDialog.isShowing()) {
			mAlertDialog.dismiss();
		}
		if (findViewById(R.id.layout_chat_add_items).getVisibility() == View.VISIBLE) {
			findViewById(R.id.layout_chat_add_items).setVisibility(View.GONE);
			findViewById(R.id.button_add_other).setBackgroundResource(R.drawable.btn_style_other_add_bg);
		}
		Content share_content = (Content) getIntent().getSerializableExtra("share_content");
		ChatMessage chatMessage = (ChatMessage) getIntent().getSerializableExtra("forward");
		// A share dialog is offered whenever the extra is present and shareSend is false.
		if (share_content != null && !shareSend) {
			IMDialogUtil.createShareDialog(this, share_content);
		}
		if (chatMessage != null && !forwardSend) {
			// A forwarded message is re-marked as composed (111) and goes through the forward
			// confirmation (mode 1). forwardSend is then set so later resumes do not offer it
			// again.
			chatMessage.setMsgType(111);
			reSendMessage(chatMessage, 1);
			getIntent().getExtras().putSerializable("forward", null);
			forwardSend = true;
		}
		super.onResume();
		if (DoveboxApp.getInstance().getUser_2() != null) {
			DoveboxApp.getInstance().getFloatService(8);
		}
	}

	/**
	 * Called from onDestroy to drop the pages, members, connection and adapter.
	 */
	private void clear() {
		hmMsgs = null;
		members = null;
		mConnection = null;
		mAdapter = null;
	}

	/** 控制输入口 */
	private void initListener() {
		lvChattingList.setFocusable(true);
		lvChattingList.setFocusableInTouchMode(true);
		// Touching the list closes the add menu and the keyboard; returning false lets the list
		// still scroll.
		lvChattingList.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideAddMenu();
				ChatUtils.hideInputKeyboard(ChattingActivity.this);
				return false;
			}
		});
		findViewById(R.id.edit_text_message_in).setOnKeyListener(this);
		findViewById(R.id.edit_text_message_in).setOnClickListener(this);
		mTalk = (ImageView) findViewById(R.id.iv_talk);
		((EditText) findViewById(R.id.edit_text_message_in)).setOnFocusChangeListener(this);
		findViewById(R.id.button_mode).setOnClickListener(this);
		findViewById(R.id.button_send).setOnClickListener(this);
		findViewById(R.id.button_add_other).setOnClickListener(this);
		findViewById(R.id.button_add_img).setOnClickListener(this);
		findViewById(R.id.button_add_video).setOnClickListener(this);
		findViewById(R.id.button_add_contact_card).setOnClickListener(this);
		findViewById(R.id.button_add_location).setOnClickListener(this);
		findViewById(R.id.button_hold_to_talk).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTalkBtnTouch(v, event);
			}
		});
		mRecord = new RecordUtils(ChattingActivity.this, handler);
	}

	/**
	 * Drives hold-to-talk. Pressing starts recording. Dragging more than MAX_Y vertically from the
	 * press point shows the cancel hint. Releasing cancels with recordOver(false) or finishes with
	 * recordOver(true) by the same distance test. Example: a press at y=500 and a release at y=380
	 * give 120 > 100, so the recording is cancelled with a toast; a release at y=450 gives 50 and
	 * the recording is kept. When timeout is true, release and move leave the recorder alone.
	 * Every event is consumed.
	 */
	private boolean onTalkBtnTouch(View v, MotionEvent event) {
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			v.setBackgroundResource(R.drawable.cha_dialog_box);
			((TextView) v).setText(R.string.text_loose_to_send);
			timeout = false;
			mDownLocationY = event.getY();
			mTalk.setBackgroundResource(R.drawable.pls_talks);
			mTalk.setVisibility(View.VISIBLE);
			mRecord.statr();
			break;
		}
		case MotionEvent.ACTION_UP: {
			v.setBackgroundResource(R.drawable.bg_btn_hold_to_talk_normal);
			((TextView) v).setText(R.string.text_hold_to_talk);
			if (!timeout) {
				if (Math.abs(mDownLocationY - event.getY()) > MAX_Y) {
					mRecord.recordOver(false);
					Toast.makeText(this, R.string.text_canceled, Toast.LENGTH_SHORT).show();
				} else {
					mRecord.recordOver(true);
				}
				findViewById(R.id.recorder_ring).setVisibility(View.GONE);
				mTextTv.setVisibility(View.GONE);
				mTalk.setVisibility(View.GONE);
			}
			break;
		}
		case MotionEvent.ACTION_MOVE: {
			if (timeout) {
				break;
			}
			if (Math.abs(mDownLocationY - event.getY()) > MAX_Y) {
				mTextTv.setText(R.string.text_move_cancelsend);
				mTextTv.setVisibility(View.VISIBLE);
				mTalk.setBackgroundResource(R.drawable.move_up);
				mTalk.setVisibility(View.VISIBLE);
				findViewById(R.id.change_telk).setVisibility(View.GONE);
				findViewById(R.id.change_telk_one).setVisibility(View.GONE);
				findViewById(R.id.change_telk_two).setVisibility(View.GONE);
				findViewById(R.id.change_telk_three).setVisibility(View.GONE);
				findViewById(R.id.change_telk_four).setVisibility(View.GONE);
				findViewById(R.id.change_telk_five).setVisibility(View.GONE);
				findViewById(R.id.change_telk_six).setVisibility(View.GONE);
				findViewById(R.id.change_telk_seven).setVisibility(View.GONE);
				findViewById(R.id.change_telk_eight).setVisibility(View.GONE);
			} else {
				mTextTv.setText(R.string.cancel_send);
				mTextTv.setVisibility(View.VISIBLE);
				mTalk.setBackgroundResource(R.drawable.pls_talks);
				mTalk.setVisibility(View.VISIBLE);
			}
			break;
		}
		}
		return true;
	}

	/**
	 * Slides the add menu out to the right and resets the add button's background; does nothing
	 * when the menu is already hidden.
	 */
	private void hideAddMenu() {
		if (mAddLayout.getVisibility() == View.VISIBLE) {
			mAddLayout.startAnimation(AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right));
			mAddLayout.setVisibility(View.GONE);
			findViewById(R.id.button_add_other).setBackgroundResource(R.drawable.btn_style_other_add_bg);
		}
	}

	/**
	 * Reports RESULT_OK to the caller and plays the slide-back transition.
	 */
	@Override
	public void finish() {
		setResult(RESULT_OK);
		super.finish();
		overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
	}

	/**
	 * Vertical drag distance, in touch-event pixels, beyond which a voice recording is cancelled.
	 */
	private static final float MAX_Y = 100f;
	public boolean shareSend = false;
	public boolean forwardSend = false;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_info:
			bundle = new Bundle();
			bundle.putLong("long_no", friendAccount.long_no);
			Start.start(this, MembersActivity.class, bundle, 5, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		case R.id.back_chatting:
			ChatUtils.hideInputKeyboard(ChattingActivity.this);
			finish();
			break;
		case R.id.button_add_other: {
			ChatUtils.showOrHideAddMenu(this, mAddLayout);
			ChatUtils.hideInputKeyboard(this);
			v.requestFocus();
			break;
		}
		case R.id.button_mode: {
			if (mInputMode == 101) {
				v.setBackgroundResource(R.drawable.chat_mode_msg_button_bg);
				findViewById(R.id.layout_text_input).setVisibility(View.GONE);
				findViewById(R.id.button_hold_to_talk).setVisibility(View.VISIBLE);
				mInputMode = 102;
			} else {
				v.setBackgroundResource(R.drawable.chat_mode_voice_button_bg);
				findViewById(R.id.layout_text_input).setVisibility(View.VISIBLE);
				findViewById(R.id.button_hold_to_talk).setVisibility(View.GONE);
				mInputMode = 101;
			}
			hideAddMenu();
			v.requestFocus();
			ChatUtils.hideInputKeyboard(this);
			break;
		}
		case R.id.edit_text_message_in:
			hideAddMenu();
			break;
		case R.id.button_send:
			sendTextMsg();
			break;
		case R.id.button_add_img:
			// onCreateDialog passes dialog id 0x800 to the superclass.
			showDialog(0x800);
			break;
		case R.id.button_add_video:
			IMDialogUtil.createVideoDialog(this);
			break;
		// Request code 4: the chosen contact card comes back through onActivityResult.
		case R.id.button_add_contact_card:
			bundle = new Bundle();
			bundle.putInt("card_pick", 4);
			Start.start(this, FriendListActivity.class, bundle, 4, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
			break;
		case R.id.button_add_location:
			// Both branches open the same map screen with request code 5; the chosen location
			// comes back through onActivityResult.
			switch (BaseApplication.getMapType()) {
			case MAP_ABC:
				Start.start(this, IMMapActivity.class, bundle, 5, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			default:
				Start.start(this, IMMapActivity.class, bundle, 5, com.l99.R.anim.slide_in_from_right, com.l99.R.anim.slide_out_to_left);
				break;
			}
			break;
		case R.id.btn_load_more:
			// Reveals one more page of older messages. Pages mIndex down to 0 are joined oldest
			// first, so the list stays in time order. Example: with 45 messages divideNum is 3.
			// The first press shows pages 1 and 0 (messages 5 to 44). The second press adds page 2
			// (messages 0 to 4) and then hides the header.
			mIndex++;
			if (mIndex < divideNum) {
				hmMsgs = divideMsgs(friendAccount.chatMessages);
				msgs = new ArrayList<ChatMessage>();
				for (int i = mIndex; i >= 0; i--) {
					msgs.addAll(hmMsgs.get(i));
				}
				// Transcript mode 1 replaces the always-scroll mode set by updateViewHandler, so
				// the refresh does not jump to the bottom. The posted selection is getCount() -
				// mIndex * 19; for example 40 rows with mIndex 1 select row 21.
				lvChattingList.setTranscriptMode(1);
				mAdapter.setChatMessages(msgs);
				mAdapter.notifyDataChanged();
				lvChattingList.post(new Runnable() {
					public void run() {
						lvChattingList.setSelection(mAdapter.getCount() - mIndex * 19);
					}
				});
				if (mIndex == divideNum - 1) {
					btnLoadMore.setVisibility(View.GONE);
				}
			} else {
				btnLoadMore.setVisibility(View.GONE);
			}
			break;
		}
	}

	/**
	 * Accepts only non-blank text after trimming. The box is cleared and a message with mode 101,
	 * type 111 and the current time goes through updateView. Blank input shakes the box, shows a
	 * toast and vibrates for 500 ms.
	 */
	private void sendTextMsg() {
		String msgContent = ((EditText) findViewById(R.id.edit_text_message_in)).getText().toString().trim();
		ChatMessage message = new ChatMessage();
		if (msgContent != null && !msgContent.trim().equals("")) {
			((EditText) findViewById(R.id.edit_text_message_in)).setText("");
			message.setMsgText(msgContent);
			message.setMsgMode(101);
			message.setMsgType(111);
			message.setTime(System.currentTimeMillis());
			updateView(message);
		} else {
			Animation shake = AnimationUtils.loadAnimation(ChattingActivity.this, R.anim.shake);
			findViewById(R.id.edit_text_message_in).startAnimation(shake);
			Toast.makeText(ChattingActivity.this, R.string.alert_content_empty, Toast.LENGTH_SHORT).show();
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			vibrator.vibrate(500);
		}
	}

	/**
	 * Removes the message from the partner's history only; the adapter is not refreshed here.
	 */
	public void deleteMessage(ChatMessage message) {
		friendAccount.chatMessages.remove(message);
	}

	/**
	 * Clears the status flag on the second-to-last message; with fewer than two messages nothing
	 * changes.
	 */
	public void updateMessage() {
		if (friendAccount.chatMessages != null) {
			if (friendAccount.chatMessages.size() > 1)
				friendAccount.chatMessages.get(friendAccount.chatMessages.size() - 2).setStatus(false);
		}
	}

	/**
	 * Asks for confirmation and sends again on OK. Mode 0 (resend) first removes the message from
	 * the history, so updateView re-adds it at the end. Mode 1 (forward) sends with the local path
	 * set to the message's multi URL and restores the original path afterwards. Any other mode
	 * shows no dialog, so nothing is sent.
	 */
	public void reSendMessage(final ChatMessage message, final int mode) {
		DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (mode == 0) {
					friendAccount.chatMessages.remove(message);
				}
				String filePath = message.getLocalPath();
				if (mode == 1) {
					message.setLocalPath(message.getMultiUrl());
				}
				messageUtil.sendMessage(message, isMuc, friendAccount);
				message.setLocalPath(filePath);
				updateView(message);
			}
		};
		DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
		switch (mode) {
		case 0:
			IMDialogUtil.reSendDialog(this, okListener, cancelListener);
			break;
		case 1:
			IMDialogUtil.forwardDialog(this, okListener, cancelListener);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open add menu; only a second press leaves the screen.
		if (findViewById(R.id.layout_chat_add_items).getVisibility() == View.VISIBLE) {
			findViewById(R.id.layout_chat_add_items).setVisibility(View.GONE);
			findViewById(R.id.button_add_other).setBackgroundResource(R.drawable.btn_style_other_add_bg);
		} else {
			super.onBackPressed();
			overridePendingTransition(com.l99.R.anim.slide_in_from_left, com.l99.R.anim.slide_out_to_right);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Results other than RESULT_OK are ignored. Request codes 1 to 3 (gallery image, recorded
		// video, picked video) queue the message on handler with code 1000. Codes 4 (contact card)
		// and 5 (location) send through messageUtil and update the view at once. Any other code
		// goes to the superclass.
		if (resultCode == RESULT_OK) {
			ChatMessage message = new ChatMessage();
			message.setTime(System.currentTimeMillis());
			switch (requestCode) {
			case 1: {
				Uri selectedImage = data.getData();
				message.setMsgText("[lxattach_image]");
				message.setMsgType(111);
				multiFilePath = SystemSupport.getRealPathFromURI(this, selectedImage);
				// If determine rejects the path, a toast is shown and mode 104 is not set, but the
				// message is queued either way.
				if (determine(multiFilePath)) {
					message.setMsgMode(104);
				} else {
					Toast.makeText(this, R.string.alert_error_image, Toast.LENGTH_SHORT).show();
				}
				message.setLocalPath(multiFilePath);
				Message send = new Message();
				send.what = 1000;
				send.obj = message;
				handler.sendMessage(send);
				break;
			}
			case 2:
				message.setMsgText("[lxattach_video]");
				if (data != null) {
					try {
						multiFilePath = data.getStringExtra("video_path");
						boolean isPortrait = data.getBooleanExtra("video_rotate", false);
						message.setMsgMode(103);
						message.setMsgType(111);
						String thumbNailPath = VideoUtil.getThumbnailImage(multiFilePath, isPortrait);
						message.setVideoThumbnailLocalPath(thumbNailPath);
						// Portrait recordings are sized 240x320 and others 320x240.
						if (isPortrait) {
							message.setWidth(240);
							message.setHeight(320);
						} else {
							message.setWidth(320);
							message.setHeight(240);
						}
						message.setDuration(data.getLongExtra("duration", 0));
						message.setLocalPath(multiFilePath);
						Message sendVideo = new Message();
						sendVideo.what = 1000;
						sendVideo.obj = message;
						handler.sendMessage(sendVideo);
					} catch (Exception e) {
						showDialog(12121);
					}
				}
				break;
			case 3:
				try {
					Uri uri = data.getData();
					if (uri != null) {
						message.setMsgText("[lxattach_video]");
						multiFilePath = SystemSupport.getRealPathFromURI(this, uri);
						// Only .mp4 videos with a thumbnail and a duration of at most 46 000 ms
						// are queued; a 50 000 ms clip, for example, shows the size warning and
						// the break leaves the switch. A file that is not a video or not .mp4
						// reaches dialog 12121, while a missing thumbnail ends without a dialog.
						if (MediaFile.isVideoFileType(MediaFile.getFileType(multiFilePath).fileType)) {
							if (multiFilePath.endsWith(".mp4") || multiFilePath.endsWith(".MP4")) {
								String thumbNailPath = VideoUtil.getThumbnailImage(multiFilePath, false);
								if (thumbNailPath != null) {
									long duration = SysDBUtils.queryVideoDuration(multiFilePath);
									if (duration > (46 * 1000L)) {
										Toast.makeText(ChattingActivity.this, R.string.text_warnning_video_size_over_range, Toast.LENGTH_SHORT).show();
										break;
									}
									message.setDuration(duration);
									message.setVideoThumbnailLocalPath(thumbNailPath);
									message.setMsgMode(103);
									message.setMsgType(111);
									message.setLocalPath(multiFilePath);
									Message sendVideo = new Message();
									sendVideo.what = 1000;
									sendVideo.obj = message;
									handler.sendMessage(sendVideo);
								}
								break;
							}
						}
						showDialog(12121);
					}
				} catch (Exception e) {
					showDialog(12121);
				}
				break;
			case 4:
				// 选择名片
				selectedAccount = (NYXUser) data.getSerializableExtra("card");
				message.setMsgMode(105);
				message.setCardAccount(selectedAccount);
				message.setMsgText("[lxattach_card]");
				message.setMsgType(111);
				messageUtil.sendMessage(message, isMuc, friendAccount);
				updateView(message);
				break;
			case 5: {
				// 发送位置消息
				LocationInfo info = (LocationInfo) data.getSerializableExtra("chat_message_location");
				message.setLocationInfo(info);
				message.setMsgText("[lxattach_location]");
				message.setMsgMode(106);
				message.setMsgType(111);
				messageUtil.sendMessage(message, isMuc, friendAccount);
				updateView(message);
				findViewById(R.id.layout_chat_add_items).setVisibility(View.GONE);
				findViewById(R.id.button_add_other).setBackgroundResource(R.drawable.btn_style_other_add_bg);
				break;
			}
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/**
	 * Appends a message to the history. It tags group messages with chatType 2 and stamps composed
	 * single-chat messages (type 111, chatType 1) with the current time. It then repaginates,
	 * shows the newest page, resets mIndex to 0 and shows the load-more header when there is more
	 * than one page. The refresh and the scroll to the last row go through updateViewHandler.
	 */
	private void updateView(ChatMessage latestMsg) {
		if (isMuc) {
			latestMsg.chatType = 2;
		}
		friendAccount.chatMessages.add(latestMsg);
		if (latestMsg.getMsgType() == 111 && latestMsg.chatType == 1) {
			latestMsg.setTime(System.currentTimeMillis());
		}
		if (latestMsg.getMsgType() == 110
				&& (latestMsg.getMsgMode() == 102 || latestMsg.getMsgMode() == 104 || latestMsg.getMsgMode() == 103)) {
			int pos = friendAccount.chatMessages.indexOf(latestMsg);
			if (pos > 0) {
				friendAccount.chatMessages.get(pos).setLocalPath(latestMsg.getLocalPath());
			}
		}
		hmMsgs = divideMsgs(friendAccount.chatMessages);
		mAdapter.setChatMessages(hmMsgs.get(0));
		// Recomputed here because divideMsgs leaves divideNum unchanged for twenty or fewer
		// messages; for example 21 messages give ceil(1.05) = 2 pages.
		divideNum = (int) Math.ceil(friendAccount.chatMessages.size() / 20.0);
		mIndex = 0;
		if (divideNum > 1) {
			btnLoadMore.setVisibility(View.VISIBLE);
		}
		updateViewHandler.sendEmptyMessage(0);
	}

	/**
	 * Transcript mode 2 makes the list always scroll to the bottom when data changes. After the
	 * refresh the last row is selected and the input box is made focusable.
	 */
	private Handler updateViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				lvChattingList.setTranscriptMode(2);
				mAdapter.notifyDataChanged();
				lvChattingList.setSelection(mAdapter.getCount() - 1);
				findViewById(R.id.edit_text_message_in).setFocusable(true);
				break;
			}
		}
	};

	@Override
	protected ApiResponseHandler<NYXResponse> getApiResultHandler() {
		return new ApiResponseHandler<NYXResponse>() {
			@Override
			public void onResult(int calltag, byte code, NYXResponse response) {
			}
		};
	}

	@Override
	protected void onDestroy() {
		// Unregisters only if onStart registered the receiver. It also clears the current-chatter
		// marker set in updateRecent and stops the audio service started in onCreate, before
		// dropping references.
		if (receiver != null && mReceiverRegistered) {
			unregisterReceiver(receiver);
			mReceiverRegistered = false;
		}
		DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO = 0;
		stopService(new Intent(this, AudioPlayService.class));
		clear();
		super.onDestroy();
	}

	/**
	 * Main-thread queue shared with mRecord and the media paths. Code 2 adds a received message, 5
	 * updates the recording level and time, 100 finishes the recording and sets timeout, and 1000
	 * adds a prepared media message.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				ChatMessage chat = (ChatMessage) msg.obj;
				updateView(chat);
				break;
			case 5: {
				try {
					int talkvalue = msg.arg1;
					// arg1 is scaled from the 0 to 32768 range to a percentage, so 16384 becomes
					// 50; arg2 is shown as a formatted time.
					int telkvalue = talkvalue * 100 / 32768;
					mRecord.changnetalk(telkvalue, ChattingActivity.this);
					mText.setText(Utils.getVideoTimeFormatString(msg.arg2));
				} catch (Exception e) {
					Log.i("RECORD", "******************");
					Log.i("RECORD", "*****刷新失败了****");
					Log.i("RECORD", "******************");
				}
				break;
			}
			case 100:
				// Together with timeout = true this keeps the following ACTION_UP from finishing
				// the recording a second time.
				findViewById(R.id.button_hold_to_talk).cancelLongPress();
				mRecord.recordOver(true);
				timeout = true;
				break;
			case 1000:
				findViewById(R.id.iv_talk).setVisibility(View.GONE);
				findViewById(R.id.cancel_send_s).setVisibility(View.GONE);
				ChatMessage message = (ChatMessage) msg.obj;
				// UploadFile is built from the local path with "0" for both dimensions. Width and
				// height are copied, parsed as integers, only when width is non-empty and not the
				// text "null".
				UploadFile newFile = new UploadFile(message.getLocalPath(), "0", "0");
				UploadFile file = newFile;
				if (file.width != null && !"null".equals(file.width) && !"".equals(file.width)) {
					message.setWidth(Integer.parseInt(file.width));
					message.setHeight(Integer.parseInt(file.height));
				}
				// Media messages reach updateView here marked 111 as composed, after the recording
				// indicators are hidden.
				message.setMsgType(111);
				updateView(message);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Losing focus on the input box hides the keyboard.
		if (!hasFocus) {
			ChatUtils.hideInputKeyboard(this);
		}
	}

	@Override
	protected void onPause() {
		// MessageUtil.mSend is a static flag. When it is set, the partner's unread count is zeroed
		// and the recent record is saved as type 1, or type 2 for a group. The flag is then
		// cleared, so later pauses save again only after it is set again.
		super.onPause();
		if (!isMuc) {
			if (MessageUtil.mSend) {
				friendAccount.un_read_count = 0;
				RecentHelper.saveRecent(friendAccount, 1);
				MessageUtil.mSend = false;
			}
		} else {
			if (MessageUtil.mSend) {
				friendAccount.un_read_count = 0;
				RecentHelper.saveRecent(friendAccount, 2);
				MessageUtil.mSend = false;
			}
		}
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		// Only dialog 12121, the not-a-video alert, is built here; other ids go to the superclass.
		switch (id) {
		case 12121:
			dialog = DialogFactory.createDialog(this, android.R.drawable.ic_dialog_alert, R.string.prompt, R.string.alert_not_video);
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	@Override
	protected void onAttachImage(File file, Bitmap thumbnail) {
		ChatMessage message = new ChatMessage();
		message.setTime(System.currentTimeMillis());
		multiFilePath = file.getAbsolutePath();
		message.setMsgMode(104);
		message.setMsgText("[lxattach_image]");
		message.setLocalPath(multiFilePath);
		Message send = new Message();
		send.what = 1000;
		send.obj = message;
		handler.sendMessage(send);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Enter sends on key release; returning false lets the input box handle the key as well.
		switch (keyCode) {
		case KeyEvent.KEYCODE_ENTER:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				sendTextMsg();
				return false;
			}
			break;
		}
		return false;
	}

	/**
	 * Sends shared content as a message with mode 107 through messageUtil and adds it to the view.
	 */
	public void shareContent(Content share_content) {
		// 分享Content
		ChatMessage shareMessage = new ChatMessage();
		shareMessage.setContent(share_content);
		shareMessage.setMsgText("[lxattach_share]");
		shareMessage.setMsgMode(107);
		shareMessage.setMsgType(111);
		messageUtil.sendMessage(shareMessage, isMuc, friendAccount);
		updateView(shareMessage);
	}

	@SuppressWarnings("unchecked")
	private HashMap<Integer, ArrayList<ChatMessage>> divideMsgs(List<ChatMessage> chatMessages) {
		if (hmMsgs == null) {
			hmMsgs = new HashMap<Integer, ArrayList<ChatMessage>>();
		}
		if (chatMessages.size() > 20) {
			divideNum = (int) Math.ceil(chatMessages.size() / 20.0);
			for (int i = 0; i < divideNum; i++) {
				msgs = new ArrayList<ChatMessage>();
				for (int j = 19; j >= 0; j--) {
					if (chatMessages.size() - (i * 20 + j) - 1 >= 0) {
						msgs.add(chatMessages.get(chatMessages.size() - (i * 20 + j) - 1));
					}
				}
				hmMsgs.put(i, msgs);
			}
		} else {
			hmMsgs.put(0, (ArrayList<ChatMessage>) chatMessages);
		}
		return hmMsgs;
	}

}
