/*
 * String key names used with intents and similar key-value stores. The code reads back only the
 * value string, so a sender and a receiver must use the same constant.
 */
package com.l99.dovebox.common.contant;

public final class Params {
	/**
	 * intent put any
	 */
	public static final String KEY_USER = "user";
	public static final String KEY_FOLLOW = "follow";
	/**
	 * Has the same value, "request", as KEY_REQUEST; if both are put into the same extras, the
	 * later one replaces the earlier.
	 */
	public static final String KEY_WELCOM_CODE = "request";
	public static final String KEY_REGISTERFATHER = "key_registerfather";
	public static final String KEY_LOGIN_DASHBOARD = "key_login_dashboard";
	public static final String KEY_LOGIN_TIP = "key_login_tip";

	public static final String KEY_CHECKLOCAL="check_local";
	
	public static final String KEY_POSITION = "position";
	public static final String KEY_DASHBOARD = "dashboard";
	public static final String KEY_IMAGE_URL = "image_url";
	public static final String KEY_DASHBOARD_DATA = "dashboard_data";
	
	// 账户小屋
	public static final String KEY_REQUEST = "request";

	public static final String KEY_LOOK_AT_INFO = "key_look_at_info";

	// 照片预览
	public static final String KEY_PHOTOES = "photoes";

	// 用户详情
	public static final String KEY_ACCOUNT_ID = "account_id";
	public static final String KEY_ACCOUNT_TAB = "account_tab";
	public static final String KEY_USER_DOMAIN_TABBAR = "user_domain_tabbar";
	public static final String KEY_DASHBOARD_ID = "dashboard_id";
	public static final String KEY_FOLLOWING_NUM = "following_num";
	public static final String KEY_FOLLOWER_NUM = "follower_num";

	/**
	 * 私信聊天Activity传递查询号
	 */
	public static final String KEY_ACCOUNT_LONGNO = "long_no";
	/**
	 * The value, "village_location", differs from the field name, so code that looks up the
	 * literal string must use this value.
	 */
	public static final String KEY_LOCATION = "village_location";
	
	/**
	 * 切换发布按钮TAG
	 */
	public static final String PUBLISH_SWITCH = "publish_switch";
	
	/**
	 * 卡片选择图片/照片的封面图
	 */
	public static final String CARD_PICK_KEY = "card_pick";

	public static final String KEY_CAN_RETURN = "can_return";

	//是否显示
	public static final String KEY_SHOW_INDICATOR = "key_show_indicator";
	
	public static final String OTHER_MSGS_COUNT_KEY = "other_msgs_key";
	
	// 存储选中的首页村
	public static final String KEY_SELECT = "key_select";
	
	public static final String KEY_VILLAGE = "key_village";
	public static final String KEY_NYX_ACCOUNT = "nyx_account";
	
	/**
	 * 点击导航的表示操作类型
	 */
	public static final String KEY_OPERATE = "operate";
	public static final String KEY_NUMBER = "key_number";
	
	/**
	 * 查看原图时的文本信息NyxTextVo
	 */
	public static final String COMMENTS = "comments";
	public static final String MYINFO = "myinfo";

	public static final String KEY_VIEW_SOURCE = "view_source";
	/**
	 * The value is "photoe_local", spelled as shown, and a literal lookup has to match it exactly.
	 */
	public static final String KEY_LOCAL_PHOTO = "photoe_local";

	public static final String KEY_TARGET_ID = "target_id";
}
