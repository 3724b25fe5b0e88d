package com.l99.dovebox.base.interfaces;

/**
 * Boolean callbacks for friend, follower and following changes, plus one callback carrying a
 * friend count.
 */
public interface INumberListener {
	void onFriendChanged(boolean newFriend);
	void onFollowerChanged(boolean newFollower);
	void onFollowingChanged(boolean newFollowing);
	void onFriendNum(int number);
}
