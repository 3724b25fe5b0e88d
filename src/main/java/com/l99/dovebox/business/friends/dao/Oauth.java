/*
 * An immutable record of one account linked through an outside provider, made Serializable so it
 * can be stored or passed in serialized form.
 */
package com.l99.dovebox.business.friends.dao;

import java.io.Serializable;

public class Oauth implements Serializable{

	/**
	 * A fixed serialVersionUID keeps data already serialized readable after recompiling, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -7058404987508864334L;
	
	public final long consumer_id;
	public final long account_id;
	public final String usercode;
	public final String username;
	public final String userhead;
	public final String userlink;
	public final int usergender;
	public final String provider;
	public final boolean expire;
	
	/**
	 * Each final field is assigned exactly once here, with no checks, so null strings are stored
	 * as given.
	 */
	public Oauth(long consumer_id, long account_id, String usercode, String username, String userhead, String userlink, int usergender, String provider, boolean expire){
		super();
		this.consumer_id = consumer_id;
		this.account_id = account_id;
		this.usercode = usercode;
		this.username = username;
		this.userhead = userhead;
		this.userlink = userlink;
		this.usergender = usergender;
		this.provider = provider;
		this.expire = expire;
	}

}
