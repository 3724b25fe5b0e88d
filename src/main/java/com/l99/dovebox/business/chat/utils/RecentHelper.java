/*
 * Static front end to the DoveOpenHelper database for recent contacts and organizations.
 * saveRecent also writes the contact into the friend list table. updateLatest merges an outgoing
 * or read message into the stored recent entry and resets its unread count.
 */
package com.l99.dovebox.business.chat.utils;

import android.util.Log;

import com.l99.dovebox.DoveboxApp;
import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.common.db.DoveOpenHelper;
import com.l99.nyx.data.dto.NYXUser;

import java.util.ArrayList;
import java.util.List;

public class RecentHelper {
	/**
	 * Fetched once when the class first loads, so DoveboxApp must already exist at that point.
	 */
	public static DoveOpenHelper helper = DoveOpenHelper.getInstance(DoveboxApp.getInstance());

	public static final int person = 1;
	public static final int group = 2;

	/**
	 * 保存最近联系人
	 * 
	 * @param users
	 * @param accountType
	 */
	public static void saveRecents(ArrayList<NYXUser> users, int accountType) {
		helper.insertRecents(users, accountType);
	}

	/**
	 * 保存最近联系人
	 * 
	 * @param accounts
	 * @param accountType
	 */
	public static void saveRecent(NYXUser accounts, int accountType) {
		Log.i("db", "save recent " + accounts.account_type);
		// Each saved recent is also inserted into the "dovebox_friendlist" table.
		helper.insertRecent(accounts, accountType);
		/*
		 * 同时加入到好友列表
		 */
		helper.insertUser(accounts, "dovebox_friendlist");
	}

	/**
	 * 查询最近联系人
	 * 
	 * @param accountId
	 * @param isOrga
	 */
	public static NYXUser findRecent(long accountId, boolean isOrga) {
		return helper.rawRecentUser(accountId, isOrga);
	}

	/**
	 * 获取最近联系人
	 */
	public static ArrayList<NYXUser> getRecents() {
		// The cast needs the helper to return an ArrayList; any other List type throws
		// ClassCastException.
		ArrayList<NYXUser> users = (ArrayList<NYXUser>) helper.rawRecentsUser();
		return users;
	}

	/**
	 * 保存机构
	 * 
	 * @param users
	 */
	public static void saveOrgs(List<NYXUser> users) {
		helper.insertOrgs(users);
	}

	/**
	 * 查找机构信息
	 * 
	 * @param id
	 */
	public static NYXUser findOrg(long id) {
		return helper.rawOrg(id);
	}

	/**
	 * 更新
	 * 
	 * @param user
	 */
	public static void updateOrg(NYXUser user) {
		// A null user is ignored.
		if (user != null) {
			helper.updateOrg(user);
		}
	}

	public static void updateLatest(ChatMessage message, NYXUser friendAccount) {
		/*
		 * 从数据库中取到最近联系人，然后更新
		 */
		NYXUser fromUser = message.getFromUser();
		// The lookup uses the sender's id and orga flag; a stored record is preferred over the
		// message's user object.
		NYXUser latestContact = findRecent(fromUser.account_id, fromUser.orga);
		if (latestContact == null) {
			// With no stored record, the sender takes over friendAccount's list when it is the
			// same account; otherwise the message is appended, which needs a non-null
			// chatMessages.
			if (fromUser.account_id == friendAccount.account_id) {
				fromUser.chatMessages = friendAccount.chatMessages;
			} else {
				fromUser.chatMessages.add(message);
			}
			latestContact = fromUser;
		} else {
			latestContact.chatMessages.add(message);
		}
		// Unread is reset to 0, and the entry is saved under its own account_type.
		latestContact.un_read_count = 0;
		RecentHelper.saveRecent(latestContact, latestContact.account_type);
	}
}
