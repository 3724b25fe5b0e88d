/*
 * Builds chat packets as FileMessage objects and sends them over an XMPP connection, and records
 * incoming messages against recent contacts. The instance sendMessage packs the message into a
 * Holder and posts it to a SendHandle on a new HandlerThread. SendHandle gets the connection, then
 * hands off by mode to one of four static sendMessage overloads: text and media, location, card or
 * share. Every overload starts from getFileMsg for addressing, and a successful send sets the
 * shared static mSend flag. distributeMsgs is the receive side: it updates unread count and
 * history and stores the contact through RecentHelper.
 */
package com.l99.dovebox.business.chat.utils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.FileMessage;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.chat.beans.XMPPConnLogic;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;
import com.l99.utils.Log;

import java.util.ArrayList;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message.Type;

public class MessageUtil {

	/**
	 * Set to true after a packet goes out from the static overloads; no code here sets it back to
	 * false.
	 */
	public static boolean mSend = false;

	/**
	 * Each call starts its own thread, so the connection lookup and network send run off the
	 * caller's thread; the thread stops after handling this one message.
	 */
	public void sendMessage(ChatMessage chatMessage, boolean muc, NYXUser friendAccount) {
		Holder holder = new Holder();
		holder.message = chatMessage;
		holder.user = friendAccount;
		holder.isMuc = muc;
		Message message = new Message();
		message.obj = holder;
		HandlerThread IQThread = new HandlerThread("SendThread");
		IQThread.start();
		SendHandle handler = new SendHandle(IQThread.getLooper());
		handler.sendMessage(message);
	}

	/**
	 * 发送消息
	 */
	public static void sendMessage(XMPPConnection connection, boolean muc, NYXUser friendAccount,
			ChatMessage chatMessage, String msgContent, int msgMode, long duration, String localPath) {
		FileMessage message = getFileMsg(muc, friendAccount);
		// Mode 101 sends the text as the body, while 102 to 104 send a marker body and put the
		// file name in name; any other mode leaves the body unset.
		switch (msgMode) {
			case 101:
				message.setBody(msgContent);
				break;
			case 102:
				message.setBody("[lxattach_audio]");
				// Milliseconds become whole seconds by integer division, e.g. 3500 ms gives "3".
				message.duration = "" + duration / 1000;
				message.type = "audio";
				message.name = msgContent;
				break;
			case 104:
				message.setBody("[lxattach_image]");
				message.type = "image";
				message.name = msgContent;
				message.width = chatMessage.getWidth();
				message.height = chatMessage.getHeight();
				break;
			case 103:
				message.setBody("[lxattach_video]");
				// A video is never reported as zero seconds: 400 ms gives 0, which becomes "1".
				if ((duration / 1000) == 0) {
					message.duration = "1";
				} else {
					message.duration = "" + duration / 1000;
				}
				message.type = "video";
				message.name = msgContent;
				message.width = chatMessage.getWidth();
				message.height = chatMessage.getHeight();
				message.videoThumbnailImage = localPath;
				break;
			default:
				break;
		}
		// When the connection is missing or dropped, the packet is discarded without an error and
		// mSend stays unchanged.
		if (connection != null && connection.isConnected()) {
			connection.sendPacket(message);
			Log.i("Message", message.toXML());
			mSend = true;
		}
	}

	/**
	 * 发送地址消息
	 */
	public static void sendMessage(XMPPConnection connection, boolean muc, NYXUser friendAccount,
			LocationInfo locationInfo, int locationMode) {
		// Unlike the text and media overload, this one does not check the connection, so the
		// caller must pass a live non-null connection, as SendHandle does.
		FileMessage message = getFileMsg(muc, friendAccount);
		message.type = "location";
		message.setBody("[lxattach_location]");
		// Coordinates are sent as decimal strings, and both name and desc carry the LocationInfo's
		// toString text.
		message.lat = "" + locationInfo.getLatitude();
		message.lng = "" + locationInfo.getLongitude();
		message.name = locationInfo.toString();
		message.desc = locationInfo.toString();

		connection.sendPacket(message);
		mSend = true;
	}

	/**
	 * 发送名片信息
	 */
	public static void sendMessage(XMPPConnection connection, boolean muc, NYXUser friendAccount, NYXUser selectedAccount,
			int type) {
		// The card describes selectedAccount, while friendAccount only decides who receives it.
		FileMessage message = getFileMsg(muc, friendAccount);
		message.type = "card";
		message.setBody("[lxattach_card]");
		message.name = selectedAccount.name;
		message.avatarPath = selectedAccount.photo_path;
		message.longNO = "" + selectedAccount.long_no;
		message.account_id = "" + selectedAccount.account_id;

		connection.sendPacket(message);
		mSend = true;
	}

	/**
	 * 发送分享消息到即时聊天
	 */
	public static void sendMessage(XMPPConnection connection, boolean muc, NYXUser friendAccount, Content share_content,
			int type) {
		// The shared link's URL, title, icon and summary go into the packet fields the receiver
		// reads for a share.
		FileMessage message = getFileMsg(muc, friendAccount);
		message.type = "share";
		message.setBody("[lxattach_share]");
		message.linkURL = share_content.url;
		message.name = share_content.title;
		message.linkImage = share_content.icon;
		message.desc = share_content.abstract_text;

		connection.sendPacket(message);
		Log.i("Share", message.toXML());
		mSend = true;
	}

	/**
	 * In a group chat the packet is addressed to the room address made from "orga%" and the
	 * group's long_no, with the current user's long_no as the sender's resource. A one-to-one chat
	 * goes from the current user's full address to the friend's bare address. DoveboxApp and
	 * getUser_2() must both be non-null.
	 */
	private static FileMessage getFileMsg(boolean muc, NYXUser friendAccount) {
		FileMessage message = new FileMessage();
		message.isMuc = muc;
		message.jid = friendAccount.long_no + "@im.chat.example/com.l99.DoveBox:::1.0:::android:::DEVICE_ID_PLACEHOLDER";
		message.uid = friendAccount.account_id + "";
		message.photo = friendAccount.photo_path;
		message.toUserName = friendAccount.name;
		message.user = DoveboxApp.getInstance().getUser_2();
		message.setFrom(muc ? "orga%" + friendAccount.long_no + "@muc.im.chat.example/"
				+ DoveboxApp.getInstance().getUser_2().long_no : DoveboxApp.getInstance().getUser_2().long_no
				+ "@im.chat.example/com.l99.DoveBox:::1.0:::android:::DEVICE_ID_PLACEHOLDER");
		message.setTo(muc ? "orga%" + friendAccount.long_no + "@muc.im.chat.example"
				: friendAccount.long_no + "@im.chat.example");
		message.setType(muc ? Type.groupchat : Type.chat);
		return message;
	}

	/**
	 * A stored recent record for the sender is used in place of the message's own user object, so
	 * unread count and history build up on the saved entry.
	 */
	public static void distributeMsgs(ChatMessage msg) {
		NYXUser user = msg.getFromUser();
		NYXUser recent = RecentHelper.findRecent(user.account_id, false);
		if (recent != null) {
			user = recent;
		}
		// The count is incremented first, and the history list is created on first use so add
		// never meets null.
		user.un_read_count++;
		if (user.chatMessages == null) {
			user.chatMessages = new ArrayList<ChatMessage>();
		}
		user.chatMessages.add(msg);
		user.last_contact_time = msg.getTime();
		Log.i("IM", "im context " + msg.getMsgText());
		Log.i("IM", "im account type = " + user.account_type);
		Log.i("IM", "im orga = " + user.orga);
		// Always stored as a person, never as a group.
		RecentHelper.saveRecent(user, RecentHelper.person);
	}

	/**
	 * Carries the three sendMessage arguments across to the sending thread in msg.obj.
	 */
	static class Holder {
		private ChatMessage message;
		private NYXUser user;
		private boolean isMuc;
	}

	static class SendHandle extends Handler {

		public SendHandle(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// quit() lets this message finish but stops the looper after it, so the thread created
			// for this send ends.
			getLooper().quit();
			Holder holder = (Holder) msg.obj;
			ChatMessage message = holder.message;
			NYXUser user = holder.user;
			boolean isMuc = holder.isMuc;
			Log.i("sendMessage", "send success");
			// The local path is swapped for the multi URL so the media cases send that URL as the
			// file name; it is put back once the send has been attempted.
			String localPath = message.getLocalPath();
			message.setLocalPath(message.getMultiUrl());
			XMPPConnection connection = null;
			// If the connection cannot be obtained, the message is marked failed and connection
			// stays null, which sends it to the else branch.
			try {
				connection = XMPPConnLogic.getInstance().getConnection(null);
			} catch (XMPPException e) {
				message.setStatus(false);
			} catch (Exception e) {
				message.setStatus(false);
			}
			if (connection != null && connection.isConnected()) {
				// Modes 101 to 104 go to the text and media overload, 105 sends a card, 106 a
				// location and 107 a share. Any other mode sends nothing but still reaches the
				// success marking below.
				switch (message.getMsgMode()) {
					case 101:
						MessageUtil.sendMessage(connection, isMuc, user, message, message.getMsgText(), message
								.getMsgMode(), message.getDuration(), "");
						break;
					case 102:
						MessageUtil.sendMessage(connection, isMuc, user, message, message.getLocalPath(), message
								.getMsgMode(), message.getDuration(), message.getVideoThumbnail());
						break;
					case 103:
						MessageUtil.sendMessage(connection, isMuc, user, message, message.getLocalPath(), message
								.getMsgMode(), message.getDuration(), message.getVideoThumbnail());
						break;
					case 104:
						MessageUtil.sendMessage(connection, isMuc, user, message, message.getLocalPath(), message
								.getMsgMode(), message.getDuration(), message.getVideoThumbnail());
						break;
					case 105:
						MessageUtil.sendMessage(connection, isMuc, user, message.getCardAccount(), message.getMsgMode());
						break;
					case 106:
						MessageUtil.sendMessage(connection, isMuc, user, message.getLocationInfo(), message.getMsgMode());
						break;
					case 107:
						MessageUtil.sendMessage(connection, isMuc, user, message.getContent(), message.getMsgMode());
						break;
				}
				// The message is marked sent once the connection was connected here, whatever the
				// chosen overload did.
				user.last_contact_time = System.currentTimeMillis();
				message.setSending(true);
				message.setStatus(true);
				message.setLocalPath(localPath);
			} else {
				message.setStatus(false);
				message.setLocalPath(localPath);
			}
		}
	}
}
