/*
 * A serializable Weibo account entry holding a nickname, a bound flag and a key, all set by the
 * constructor but public and mutable afterwards.
 */
package com.l99.nyx.data.dto;

import java.io.Serializable;

public class Weibo implements Serializable {

	private static final long serialVersionUID = 4476205354699455966L;

	public Weibo(String name, boolean connected, String key) {
		super();
		this.name = name;
		this.connected = connected;
		this.key = key;
	}
	// 微博昵称
	public String name;

	// 是否绑定
	public boolean connected;

	// 微博key
	public String key;

}
