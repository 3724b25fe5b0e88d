package com.l99.dovebox.base.interfaces;

import com.l99.dovebox.common.data.dao.UserFull;

/**
 * Callback that hands the implementer a UserFull when user info changes.
 */
public interface IUserChanged {
	public void userInfoChanged(UserFull mUser);
}
