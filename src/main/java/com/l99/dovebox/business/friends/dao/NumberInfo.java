/*
 * Holds following, follower and friend counts and relays count changes to listeners registered in
 * one static set shared by every instance. The static methods lock on the class, so registering,
 * removing and notifying cannot overlap.
 */
package com.l99.dovebox.business.friends.dao;

import com.l99.dovebox.base.interfaces.INumberListener;

import java.util.HashSet;

public class NumberInfo {
	
	public int following_num;
	public int follower_num;
	public int friends_num;
	/**
	 * A HashSet, so registering the same listener twice still gives it only one callback per
	 * event.
	 */
	private static HashSet<INumberListener> iNumberChangeds = new HashSet<INumberListener>();

	public NumberInfo(int following_num, int follower_num, int friends_num){
		super();
		this.following_num = following_num;
		this.follower_num = follower_num;
		this.friends_num = friends_num;
	}
	
	public static final int Follower_type = 0;
	public static final int Following_type = 1;
	public static final int Friend_type = 2;
	
	/**
	 * Maps the type constant to one listener callback; for example type 2 with add true calls
	 * onFriendChanged(true) on each listener, and an unknown type does nothing.
	 */
	public static synchronized void onNumberChanged(int type, boolean add){
		if (iNumberChangeds != null && !iNumberChangeds.isEmpty()) {
			for (INumberListener l : iNumberChangeds) {
				switch (type) {
				case Follower_type:
					l.onFollowerChanged(add);
					break;
				case Following_type:
					l.onFollowingChanged(add);
					break;
				case Friend_type:
					l.onFriendChanged(add);
					break;
				default:
					break;
				}
			}
		}
	}
	
	/**
	 * Passes a whole friend count rather than a single add or remove step.
	 */
	public static synchronized void onFriendTotal(int friend_num){
		if (iNumberChangeds != null && !iNumberChangeds.isEmpty()) {
			for (INumberListener l : iNumberChangeds) {
				l.onFriendNum(friend_num);
			}
		}
	}
	
	public static synchronized void addNumberChangeListener(INumberListener l){
		iNumberChangeds.add(l);
	}

	public static synchronized void removeNumberChangeListener(INumberListener l){
		iNumberChangeds.remove(l);
	}
	
}
