package com.l99.dovebox.common.data.dto;

import com.l99.dovebox.base.business.dashboard.dao.CheckLocal;
import com.l99.dovebox.business.friends.dao.Oauth;
import com.l99.dovebox.common.data.dao.Avatar;
import com.l99.dovebox.common.data.dao.Comment;
import com.l99.dovebox.common.data.dao.Dashboard;
import com.l99.dovebox.common.data.dao.FilterTime;
import com.l99.dovebox.common.data.dao.Notify;
import com.l99.dovebox.common.data.dao.PinDashboard;
import com.l99.dovebox.common.data.dao.PinMediaType;
import com.l99.dovebox.common.data.dao.UserFull;
import com.l99.dovebox.common.data.dao.Village;
import com.l99.dovebox.common.data.dao.relationUser;
import com.l99.nyx.data.dto.NYXUser;

import java.io.Serializable;
import java.util.List;

/**
 * The "data" object of a Dovebox reply. Gson fills it by reflection, so every field is named as
 * its JSON key; an API sets only the fields it returns, the others stay null or 0.
 */
public class ResponseData implements Serializable {

	private static final long serialVersionUID = -7048813264420551926L;

	// 用户
	public UserFull user;
	public List<NYXUser> users;
	public int now_page;
	public int number;
	public int friends_num;
	public int following_num;
	public int follower_num;
	public CheckLocal check_local;
	public Avatar avatar;
	public List<Oauth> oauths;
	public List<relationUser> relationUsers;

	// 内容
	public List<Dashboard> dashboards;
	public Dashboard dashboard;
	public Village village;
	public Comment comment;
	public List<Comment> comments;
	public List<FilterTime> times;
	public List<PinDashboard> pindashboards;
	public List<PinMediaType> pinmediatypes;
	public String android_homepage_image;

	// 通知
	public List<Notify> notifys;
	public int notify_number;
	public int friend_request_number;
	public int timeline_post_number;
	public int follower_number;
}
