package com.l99.dovebox.common.data.dao;

import com.l99.dovebox.base.interfaces.IMyChanged;
import com.l99.dovebox.base.interfaces.IReLogining;
import com.l99.dovebox.base.interfaces.IUserChanged;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A whole account, as the login and user APIs return it and as the app keeps its own user.
 * The static part is the registry of listeners told about user changes; being static it is
 * neither serialized nor written by Gson.
 */
public class UserFull extends User {

	private static final long serialVersionUID = 5342218766093071538L;

	public String email;
	public String mobile_phone;
	public String first_name;
	public String last_name;
	/** auth secret of the own user, used by the clients' Basic auth */
	public String password;
	/** 1 blacklisted, 2 not activated, 4 normal */
	public int status;
	public String domain_name;
	public int avatars_id;
	public String mobile_photo;
	public String space_name;
	/** 0 none, 1 following, 2 mutual */
	public int follow;
	/** section letter of the contact list; ',' until ContactAdapter works it out from the name */
	public char name_first_letter = ',';
	/** selected in a pick list (SelectAt) */
	private boolean flag;

	// 监听: account_id -> listeners of that user
	private static final HashMap<Long, List<IUserChanged>> s_userListeners = new HashMap<Long, List<IUserChanged>>();
	private static final List<IMyChanged> s_myListeners = new ArrayList<IMyChanged>();
	private static final List<IReLogining> s_loginListeners = new ArrayList<IReLogining>();

	public UserFull() {
	}

	public UserFull(long account_id, String name, String photo_path,
			long long_no, boolean online, int account_type,
			int relationship, boolean delete, String name_pinyin,
			String email, String mobile_phone, String first_name,
			String last_name, String password, int status,
			String domain_name, int avatars_id, String mobile_photo,
			String space_name, int follow) {
		this.account_id = account_id;
		this.name = name;
		this.photo_path = photo_path;
		this.long_no = long_no;
		this.online = online;
		this.account_type = account_type;
		this.relationship = relationship;
		this.delete = delete;
		this.name_pinyin = name_pinyin;
		this.email = email;
		this.mobile_phone = mobile_phone;
		this.first_name = first_name;
		this.last_name = last_name;
		this.password = password;
		this.status = status;
		this.domain_name = domain_name;
		this.avatars_id = avatars_id;
		this.mobile_photo = mobile_photo;
		this.space_name = space_name;
		this.follow = follow;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	/**
	 * listener is told (userInfoChanged) when the user with this account_id is changed, e.g. on
	 * its UserDomain page.
	 */
	public static void addUserChangeListener(IUserChanged listener, UserFull user) {
		List<IUserChanged> listeners = s_userListeners.get(user.account_id);
		if (listeners == null) {
			listeners = new ArrayList<IUserChanged>();
			s_userListeners.put(user.account_id, listeners);
		}
		if (!listeners.contains(listener))
			listeners.add(listener);
	}

	public static void onUserChangeds(UserFull user) {
		List<IUserChanged> listeners = s_userListeners.get(user.account_id);
		if (listeners == null)
			return;
		// a copy, so a listener may register while it is told
		for (IUserChanged listener : new ArrayList<IUserChanged>(listeners))
			listener.userInfoChanged(user);
	}

	public static void clearUserChangeListener() {
		s_userListeners.clear();
	}

	/** listener is told when the own user's info changes */
	public static void addMyChangeListener(IMyChanged listener) {
		if (!s_myListeners.contains(listener))
			s_myListeners.add(listener);
	}

	public static void removeMyChangeListener(IMyChanged listener) {
		s_myListeners.remove(listener);
	}

	public static void onMyInfoChanged() {
		for (IMyChanged listener : new ArrayList<IMyChanged>(s_myListeners))
			listener.onMyChangeListener();
	}

	/** listener is told when the server rejects the stored login and the user must log in again */
	public static void addLoginChangeListener(IReLogining listener) {
		if (!s_loginListeners.contains(listener))
			s_loginListeners.add(listener);
	}

	public static void removeLoginChangeListener(IReLogining listener) {
		s_loginListeners.remove(listener);
	}

	public static void onReLogin() {
		for (IReLogining listener : new ArrayList<IReLogining>(s_loginListeners))
			listener.onReLogined();
	}
}
