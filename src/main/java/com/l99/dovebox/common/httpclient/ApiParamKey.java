/*
 * Defines the names of HTTP request parameters as string constants, so requests can share one set
 * of spellings instead of repeating literals. Each value is the exact parameter name that would be
 * sent, and for most entries it is the constant's own name in lower case; a few differ, such as
 * MEDIA_TYPE_ID. The class has no state and no methods, so it is only ever read. One entry,
 * time_types, holds a comma-separated list of values rather than a single name.
 */
package com.l99.dovebox.common.httpclient;

/**
 * Nothing here needs an instance; every member is a static final constant read as
 * ApiParamKey.NAME.
 */
public class ApiParamKey {
	// 请求参数
	public static final String MACHINE_CODE = "machine_code";
	public static final String VERSION = "version";
	public static final String CLIENT = "client";
	public static final String CONN_ID = "conn_id";
	public static final String DAEMON = "daemon";
	public static final String IPADDRESS = "ipaddress";
	public static final String SETTING = "setting";
	public static final String FILTER = "filter";
	public static final String KEY = "key";
	public static final String CAT_ID = "cat_id";
	public static final String DATA_TYPE = "data_type";
	public static final String GENDER = "gender";
	public static final String D_T = "d_t";
	public static final String REQUEST_ID = "request_id";
	/**
	 * NOWPAGE and NOW_PAGE carry different names, "nowpage" and "now_page", so they are not
	 * interchangeable.
	 */
	public static final String NOWPAGE = "nowpage";
	public static final String NOW_PAGE = "now_page";
	public static final String TYPE = "type";
	public static final String COUNT = "count";
	public static final String AUTH_KEY = "auth_key";
	public static final String AUTH_TYPE = "auth_type";
	public static final String ACCOUNT_TYPE = "account_type";
	public static final String ACCOUNT_ID = "account_id";
	public static final String INVITE_CODE = "invite_code";
	public static final String INVITE_ACCOUNT = "invite_account";
	public static final String USERNAME = "username";
	public static final String VILIDATE = "vilidate";
	public static final String PASSWORD = "password";
	public static final String RAND_CODE="rand_code";
	public static final String NAME = "name";
	public static final String UTC_TIME = "utc_time";
	public static final String OLD_PASSWORD = "old_password";
	public static final String NEW_PASSWORD = "new_password";
	public static final String LAST_LOGIN = "last_login";
	public static final String AVATAR_ID = "avatar_id";
	public static final String PHOTO_TITLE = "photo_title";
	public static final String PHOTO_DESC = "photo_desc";
	public static final String TEXT_ID = "text_id";
	public static final String TEXT_TITLE = "text_title";
	public static final String TEXT_CONTENT = "text_content";
	public static final String CONTENT = "content";
	public static final String COMMENT_CONTENT = "comment_content";
	public static final String COMMENT_FLAG = "comment_flag";
	public static final String COMMENT_IMAGE = "comment_image";
	public static final String REBLOG_IMAGE = "reblog_image";
	public static final String REBLOG_CONTENT = "reblog_content";
	public static final String PHOTO_ID = "photo_id";
	public static final String VIDEO_ID = "video_id";
	public static final String DRAFT_ID = "draft_id";
	public static final String MAX_ID = "max_id";
	public static final String SINCE_ID = "since_id";
	public static final String COMMENT_ID = "comment_id";
	public static final String CATEGORY_ID = "category_id";
	public static final String FORMAT = "format";
	public static final String MEDIA_TYPE = "media_type";
	public static final String PHOTO_WATER = "photo_water";
	public static final String SOURCE_URL = "source_url";
	public static final String TARGET_ID = "target_id";
	public static final String TARGET_IDS = "target_ids";
	public static final String AGREE = "agree";
	public static final String PHONES = "phones";
	public static final String PUSH_FLAG = "push_flag";
	public static final String SMART_FLAG = "smart_flag";
	public static final String START_ID = "start_id";
	public static final String END_ID = "end_id";
	public static final String FRIEND_FLAG = "friend_flag";
	public static final String BLOCK = "block";
	/**
	 * Coordinates can go either as one combined latlng parameter or as separate lat and lng
	 * parameters; each is a distinct name.
	 */
	public static final String LATLNG = "latlng";
	public static final String LAT = "lat";
	public static final String LNG = "lng";
	public static final String DASHBOARD_TYPE = "dashboard_type";
	public static final String ANONY_FLAG = "anony_flag";
	public static final String PHOTO_IDS = "photo_ids";
	public static final String PHOTO_PATH = "photo_path";
	public static final String MEDIA_FLAG = "media_flag";
	public static final String ZT_FLAG = "zt_flag";
	public static final String ENCRYPT_FLAG = "encrypt_flag";
	public static final String DASHBOARD_TAGS = "dashboard_tags";
	public static final String DASHBOARD_DATA = "dashboard_data";
	public static final String PERMISSION_TYPE = "permission_type";
	public static final String LIMIT = "limit";
	public static final String WEIBO_TYPE = "weibo_type";

	public static final String CURRENT_ID = "current_id";
	public static final String TYPE_IDS = "type_ids";
	
	public static final String LOCAL_ID = "local_id";

	/**
	 * FILE, FILE1 and FILE2 give three separate field names, "file", "file1" and "file2".
	 */
	public static final String FILE = "file";
	public static final String FILE1 = "file1";
	public static final String FILE2 = "file2";
	public static final String DASHBOARD_ID = "dashboard_id";
	public static final String ARRAY_ID = "array_id";
	public static final String YEAR = "year";
	public static final String MONTH = "month";

    /**
     * The value sent is "type_id", not a name built from MEDIA_TYPE_ID, and it differs from both
     * TYPE ("type") and TYPE_IDS ("type_ids").
     */
    public static final String MEDIA_TYPE_ID="type_id";
    
	/**
	 * Unlike the other members, this is not a parameter name and is named in lower case; splitting
	 * it on commas gives the four strings 10, 20, 21 and 30.
	 */
	public static final String time_types="10,20,21,30";

}
