/*
 * Holds the numbers the client compares responses against: HTTP status 200 and the API's result
 * codes. The result codes are grouped by range: 100xx for general errors, 110xx for account and
 * registration, 120xx for data, photos and reblogs, and 130xx for friend and follow limits.
 */
package com.l99.dovebox.common.httpclient;

public final class ResponseCode {
	
	/**
	 * Checked against getStatusCode in UploadDaemon and Uploader before a response body is parsed.
	 */
	public static final int CODE_SUCCESS = 200;//成功
	public static final int SUCCESSFUL = 1000; //验证码发送成功
	
	/*************************************公共部分*****************************************/
	public static final int STATUS_FAIL = 0;//失败
	/**
	 * STATUS_FAIL and STATUS_SUCCESS are plain 0/1 flags, separate from the five-digit error
	 * codes.
	 */
	public static final int STATUS_SUCCESS = 1;//成功
	public static final int SERVICE_ERROR = 10001;//服务器出错
	public static final int DENIAL_OF_SERVICE = 10002;//拒绝服务
	public static final int RANDCODE_ERROR = 10003;//验证码错误
	public static final int NOT_FOUND = 10004;
	public static final int IP_BLOCK = 10005;//目标IP 黑名单
	public static final int ILLEGAL_PARAMEMETER = 10006;//非法参数
	public static final int AUTHORIZATION_FAIL = 10007;//授权失败
	public static final int MINIMU_VERSION = 10008; //最低版本
	
	//重新登录授权
	public static final int LOGIN_FAIL = 11001; //用户名或密码不正确
	public static final int ACCOUNT_NOT_FOUND = 11002; //账号不存在
	public static final int ACCOUNT_NOT_VERIFICATION = 11003; //账号未激活
	public static final int ACCOUNT_IS_BLOCK = 11004; //账号被屏蔽
	//无需登录授权
	public static final int ACCOUNT_IS_PRIVATE = 11005; //账号为私有
	public static final int ACCOUNT_IS_FRIEND = 11006; //非好友关系
	
	
	public static final int NAME_ERROR = 11011; //姓名错误
	public static final int EMAIL_ERROR = 11012; //邮箱错误
	public static final int MOBILE_ERROR = 11013; //手机号错误
	public static final int PASSWORD_ERROR = 11014; //密码错误
	public static final int EMAIL_EXIST = 11015; //邮箱已存在
	public static final int MOBILE_EXIST = 11016; //手机号已存在
	public static final int CONFIRMED = 11017; //已经确认
	public static final int VALIDATE_SHORT_TIME = 11018; //再次间隔时间过短
	
	public static final int DATA_BLOCK = 12001; //不允许操作的数据
	public static final int SENSITIVE_INFO = 12002; //敏感信息
	
	public static final int ADD_FRIEND_NO_AVATAR = 13001; //需要了解您的情把头像添加上
	public static final int FRIEND_MAX = 13002; //好友数量达到上限
	public static final int ADD_FOLLOW_NO_AVATAR = 13003; //对您信任些把头挂上
	public static final int FOLLOW_MAX = 13004; //关注数量达到上限
	public static final int UNFOLLOW_L99 = 13005; //不能关注乐湾官号

	public static final int DIALOG_JIGOU  = 44432;  //激萌官方发言
	
	
	/**
	 * Reblog codes 122xx and photo codes 121xx sit inside the 12xxx data range beside DATA_BLOCK
	 * and SENSITIVE_INFO.
	 */
	public static final int REBLOG_PRIVATE  = 12201; //不能转自已的私有坐标
    public static final int REBLOG_FRIEND  = 12202; //不能转好友的私有坐标
    public static final int REBLOG_REPEAT  = 12203; //不能重复转同一个坐标

    
    public static final int PHOTO_NUM_MAX  = 12102; //图片数量超过上限
    public static final int PHOTO_SIZE_MAX  = 12103; //图片过大
    public static final int PHOTO_SIZE_MIN  = 12104; //图片过小
    
    /**
     * INVALID_PHOTO, 12101, opens the photo group although it is declared last.
     */
    public static final int INVALID_PHOTO  = 12101; //图片格式不支持
}
