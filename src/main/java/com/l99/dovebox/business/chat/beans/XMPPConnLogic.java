/*
 * Process-wide singleton that owns the XMPP connection and turns incoming packets into app state
 * and broadcasts. getConnection lazily rebuilds and logs in the connection, then attaches three
 * listeners split by message type. Chat, group-chat and error packets are parsed, stored through
 * RecentHelper, and announced with sticky broadcasts that keep the last intent for receivers
 * registered later. IMConnectionService.onLine and CURRENT_CHATTER_LONG_NO decide between in-app
 * updates, vibration and notifications.
 */
package com.l99.dovebox.business.chat.beans;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.WelcomActivity;
import com.l99.dovebox.business.chat.service.IMConnectionService;
import com.l99.dovebox.business.chat.utils.ChatUtils;
import com.l99.dovebox.business.chat.utils.IMConnUtils;
import com.l99.dovebox.business.chat.utils.MessageUtil;
import com.l99.dovebox.business.chat.utils.NotificationUtil;
import com.l99.dovebox.business.chat.utils.RecentHelper;
import com.l99.dovebox.business.chat.utils.XMLUtils;
import com.l99.nyx.data.dto.NYXUser;

import java.io.IOException;
import java.util.ArrayList;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.MessageTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.xmlpull.v1.XmlPullParserException;

public class XMPPConnLogic {

	private static XMPPConnLogic instance = new XMPPConnLogic();
	/**
	 * True after a getConnection call that rebuilt the connection, and false when an existing live
	 * connection was reused.
	 */
	public static boolean isNull = false;//连接是否为空
	private XMPPConnection connection = null;

	private Vibrator vibrator = null;

	private MessageTypeFilter filter = new MessageTypeFilter(
			Message.Type.chat);
	
	private MessageTypeFilter mucFilter = new MessageTypeFilter(
			Message.Type.groupchat);
	
	private MessageTypeFilter errorFilter = new MessageTypeFilter(
			Message.Type.error);

	private Vibrator getVibratorInstance() {
		if (vibrator == null)
			vibrator = (Vibrator) DoveboxApp.getInstance().getSystemService(
					Context.VIBRATOR_SERVICE);

		return vibrator;
	}

	private XMPPConnLogic() {

	}

	public static XMPPConnLogic getInstance() {
		return instance;
	}

	/**
	 * Forwards the server's error code to the UI as a sticky broadcast; it does nothing else.
	 */
	PacketListener errorListener = new PacketListener(){

		@Override
		public void processPacket(Packet packet) {
			Log.i("IMService---toXml", packet.toXML());
			int error_code = packet.getError().getCode();
			Intent not_friend = new Intent("dovebox_action_not_friend");
			not_friend.putExtra("error_code", error_code);
			DoveboxApp.getInstance().sendStickyBroadcast(not_friend);
		}
		
	};
	
	/**
	 * Time of the previous message from a non-current chatter, used to throttle vibration.
	 */
	long lastTime = 0;
	PacketListener chatListener = new PacketListener() {
		@Override
		public void processPacket(Packet packet) {
			Log.i("IM", packet.toXML());
			
			ChatMessage msg = new ChatMessage();
			try {
				msg = XMLUtils.parseFileXmlMessage(packet.toXML());
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			msg.setSending(true);
			// Every inbound one-to-one message is marked as type 110 and flagged as sending before
			// it is routed.
			msg.setMsgType(110);
			MessageUtil.mSend = true;
			if(IMConnectionService.onLine){
				// When the message comes from the open conversation, it is appended to that
				// contact's stored recent entry, or to the sender object if no entry exists. It is
				// broadcast without counting or vibration.
				if( msg.getFromUser().long_no == DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO ){
					NYXUser account =  msg.getFromUser();
					NYXUser newAccount = RecentHelper.findRecent(account.account_id, false);
					if(newAccount == null){
						newAccount =  msg.getFromUser();
					}
					if(newAccount.chatMessages == null){
						newAccount.chatMessages = new ArrayList<ChatMessage>();
					}
					newAccount.chatMessages.add(msg);
					RecentHelper.saveRecent(newAccount, 1);
					Intent newMessage = new Intent("dovebox_action_receive_new_message");
					newMessage.putExtra("new_message", msg);
					DoveboxApp.getInstance().sendStickyBroadcast(newMessage);
				}else{
					Log.i("l99", "receiver==="+msg.getMsgText());
					MessageUtil.distributeMsgs(msg);
					Intent newMessage = new Intent("dovebox_action_receive_new_message");
					newMessage.putExtra("new_message", msg);
					DoveboxApp.getInstance().sendStickyBroadcast(newMessage);
					ChatUtils.add();
					if(msg.getFromUser().long_no != DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO ){
						//接受到来自其他账号消息，进行震动
						long currentTime = System.currentTimeMillis();
						// Vibrates only after a full second of silence, because lastTime is
						// updated on every message. For messages at 0, 800 and 1700 ms, only the
						// first vibrates, since the gaps of 800 and 900 ms are both under 1000.
						if(currentTime- lastTime > 1000 ){
							getVibratorInstance().vibrate(500);
						}
						lastTime = currentTime;
					}
				}
			}else{
				//当应用程序运行在后台的时候，处理消息通知
				MessageUtil.distributeMsgs(msg);
				Intent messageIntent = new Intent(DoveboxApp.getInstance(), WelcomActivity.class);
				messageIntent.putExtra("account_id", msg.getFromUser().account_id);
				messageIntent.putExtra("account_user", msg.getFromUser());
				NotificationUtil.showNotification(msg.getMsgMode(), msg.getMsgText(), msg.getFromUser().name,messageIntent );
				ChatUtils.add();
				
			}
			
		}
	};

	/**
	 * 接受一对多用户消息
	 */
	PacketListener mucListener = new PacketListener() {
		
		@Override
		public void processPacket(Packet packet) {
			Log.i("IM", packet.toXML());
			
			ChatMessage chatMessage = new ChatMessage();
			try {
				chatMessage = XMLUtils.parseFileXmlMessage(packet.toXML());
				chatMessage.setSending(true);
				// chatType 2 marks a group message. The server's echo of the user's own message,
				// when not flagged by isX, is retyped as 111.
				chatMessage.chatType = 2;
				if(chatMessage.getFromUser() != null && chatMessage.getFromUser().long_no == DoveboxApp.getInstance().getUser_2().long_no && !(chatMessage.isX()) ){
					chatMessage.setMsgType(111);
				}
			} catch (XmlPullParserException e) {
				e.printStackTrace();
				return;
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
			Log.i("IM", "x = "+chatMessage.isX());
			if(chatMessage.getFromUser() == null){
				return;
			}
			
			// muc_message carries the room number as text. A non-numeric value throws
			// NumberFormatException out of this listener.
			NYXUser toOrg = RecentHelper.findOrg(Long.parseLong(chatMessage.getFromUser().muc_message));
			if(toOrg != null && chatMessage.getFromUser() != null){
				NYXUser newOrg = RecentHelper.findRecent(toOrg.account_id, true);
				if(newOrg == null){
					newOrg = toOrg;
				}
				if(toOrg.long_no != DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO){
					// The unread count goes up unless that room is the open conversation.
					newOrg.un_read_count ++;
				}
				if(newOrg.chatMessages == null){
					newOrg.chatMessages = new ArrayList<ChatMessage>();
				}
				// Duplicate detection relies on ChatMessage equality, and only a new message is
				// stored, timestamped, saved and broadcast.
				if(!newOrg.chatMessages.contains(chatMessage)){
					newOrg.chatMessages.add(chatMessage);
					newOrg.last_contact_time = chatMessage.getTime();
					Log.d("l99", "receiver==="+chatMessage.getMsgText());
					RecentHelper.saveRecent(newOrg, 2);
					Intent newMessage = new Intent("dovebox_action_receive_new_muc_message");
					newMessage.putExtra("new_message", chatMessage);
					DoveboxApp.getInstance().sendStickyBroadcast(newMessage);
					// Zero means no conversation is open, so the global counter is bumped only
					// then.
					if(DoveboxApp.getInstance().CURRENT_CHATTER_LONG_NO == 0){
						ChatUtils.add();
					}
				}
			}
		}
	};

	/**
	 * release the connection
	 */
	public static void disconnect() {
		if (instance.connection != null) {

			// Announces unavailable presence while closing, and nulling the field forces the next
			// getConnection to build a fresh connection.
			instance.connection.disconnect(new Presence(Presence.Type.unavailable));
			instance.connection = null;
		}
	}

	/**
	 * Synchronized so that concurrent callers cannot build two connections. A dead connection is
	 * torn down before a new one is made. Login must succeed before the listeners are attached; a
	 * failed login disconnects, clears the field and rethrows, so a later call retries. If
	 * IMConnUtils.getConn returns null, the method returns null with isNull still set to true.
	 * dialogHandler is not used.
	 */
	public synchronized XMPPConnection getConnection(Handler dialogHandler)
			throws XMPPException {

		if (connection == null
				|| !connection.isConnected()) {
				if (connection != null) {
					connection.disconnect();
					connection = null;
				}
				connection = IMConnUtils.getConn();
				if(connection != null){
					try {
						connection.login(DoveboxApp.getInstance().getUser_2().long_no+"", DoveboxApp.getInstance().getUser_2().password,"com.l99.DoveBox:::1.0:::android:::EE187FD6-419E-4C20-ADC0-03AF0FB71B10");
					} catch (XMPPException e) {
						connection.disconnect();
						connection = null;
						throw e;
					}
					connection.addPacketListener(chatListener, filter);
					connection.addPacketListener(mucListener, mucFilter);
					connection.addPacketListener(errorListener, errorFilter);
					
				}
				isNull = true;
			
		} else {
			isNull = false;
		}
		return connection;
	}

}
