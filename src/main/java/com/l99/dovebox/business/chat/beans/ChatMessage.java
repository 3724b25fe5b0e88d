/*
 * Serializable chat message model used by the chat screens and adapters. It holds the mode, type,
 * text, network and local media paths, card user, location, duration, time and sending flags.
 * Attachment messages carry one of the bracketed marker constants as their text, and list views
 * compare against these markers to show a label instead. Each instance gets a random UUID at
 * construction, and dateDIYFormat turns a date into either the today label or a yyyy-MM-dd string.
 * equals and hashCode look only at location, text, type and multiUrl, so messages that differ in
 * UUID, time or local path can still compare equal.
 */
package com.l99.dovebox.business.chat.beans;

import com.l99.android.lifangwang.R;
import com.l99.dovebox.DoveboxApp;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;

import java.io.Serializable;
import java.util.Date;
import java.util.UUID;

public class ChatMessage implements Serializable {
	/**
	 * 消息类型，文字图片音频等；
	 */
	public static final String CHAT_MEESAGE_TEXT_IMAGE = "[lxattach_image]"; // 消息类型图片
	public static final String CHAT_MEESAGE_TEXT_AUDIO = "[lxattach_audio]"; // 消息类型语音
	public static final String CHAT_MEESAGE_TEXT_LOCATION = "[lxattach_location]"; // 消息类型位置
	public static final String CHAT_MEESAGE_TEXT_CARD = "[lxattach_card]"; // 消息类型名片
	public static final String CHAT_MEESAGE_TEXT_VIDEO = "[lxattach_video]"; // 消息类型视频
	public static final String CHAT_MESSAGE_TEXT_SHARE = "[lxattach_share]"; // 消息类型分享

	public static final int CHAT_MESSAGE = 100;
	public static final int CHAT_MESSAGE_TYPE_FROM = 110;
	public static final int CHAT_MESSAGE_TYPE_TO = 111;

	public static final String CHAT_MESSAGE_MODE_KEY = "chat_message_mode";
	/**
	 * Values for msgMode; 101 to 107 do not overlap the msgType values 100, 110 and 111.
	 */
	public static final int CHAT_MESSAGE_MODE_TEXT = 101;
	public static final int CHAT_MESSAGE_MODE_IMG = 104;
	public static final int CHAT_MESSAGE_MODE_AUDIO = 102;
	public static final int CHAT_MESSAGE_MODE_VIDEO = 103;
	public static final int CHAT_MESSAGE_MODE_LOCATION = 106;
	public static final int CHAT_MESSAGE_MODE_CARD = 105;
	public static final int CHAT_MESSAGE_MODE_SHARE = 107;
    /**
     * CHAT_MESSAGE_FILE_PATH，文件消息的路径
     */
    public static final String CHAT_MESSAGE_FILE_PATH = "";
    public static final String CHAT_MESSAGE_MODE_IMG_LOCAL_PATH_KEY = "chat_message_img_path";
	/**
	 * CHAT_MESSAGE_TIME_KEY 文件消息的时间信息
	 */
	public static final String CHAT_MESSAGE_TIME_KEY = "chat_message_time";

	/**
	 * 名片消息
	 */
	public static final String CHAT_MESSAGE_CARD_KEY = "chat_message_card";

	/**
	 * 位置信息
	 */

	public static final String CHAT_MESSAGE_LOCATION_KEY = "chat_message_location";
	public static final String CHAT_MESSAGE_LOCATION_LAT_KEY = "chat_message_location_lat";
	public static final String CHAT_MESSAGE_LOCATION_LNG_KEY = "chat_message_location_lng";

	/**
	 * msgId
	 */
	private int msgId = -1;

	/**
	 * msgMode
	 */
	private int msgMode;// 消息模式（图片，音视频，文字，位置）

	/**
	 * msgText
	 */
	private String msgText;// 用户输入的信息

	/**
	 * multiUrl
	 */
	private String multiUrl;// 多媒体信息的网络地址

	/**
	 * This field is public and is also exposed through a getter and setter; both constructors set
	 * it to a random UUID.
	 */
	public String uuid;

	/**
	 * localPath
	 */
	private String localPath;// 本地地址（录音，照片等）

	/**
	 * msgType
	 */
	private int msgType;// 消息类型

	/**
	 * cardAccount
	 */
	private NYXUser cardAccount = new NYXUser();

    private String videoThumbnailLocalPath;

    private int width;

    private int height;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public boolean isSending() {
		return isSending;
	}

	public void setSending(boolean isSending) {
		this.isSending = isSending;
	}

	public boolean isX() {
		return isX;
	}

	public void setX(boolean isX) {
		this.isX = isX;
	}

    public String getVideoThumbnailLocalPath() {
        return videoThumbnailLocalPath;
    }

    public void setVideoThumbnailLocalPath(String videoThumbnailLocalPath) {
        this.videoThumbnailLocalPath = videoThumbnailLocalPath;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getVideoThumbnail() {
		return videoThumbnail;
	}

	public void setVideoThumbnail(String videoThumbnail) {
		this.videoThumbnail = videoThumbnail;
	}

	private String videoThumbnail;

	/**
	 * locationInfo
	 */
	private LocationInfo locationInfo = new LocationInfo();

	/**
	 * long duration;语音消息存储时间
	 */
	private long duration;

	/**
	 * Epoch milliseconds; this stays 0 until a setTime overload runs.
	 */
	private long time = 0;

	public static long dateToMills(Date date) {
		long mills = date.getTime();
		return mills;
	}

	/**
	 * 发送消息是否成功
	 */
	private boolean status = true;

	private NYXUser fromUser;

	private com.l99.nyx.data.dto.Content content = new com.l99.nyx.data.dto.Content();

	private long relativeTime;

	// 0单聊1群聊
	public int chatType = 1;
	// 增加非好友关系状态
	public boolean notFriend = false;

	public boolean isblack = false;

	public boolean isX = false;

	// 修改发送状态
	public boolean isSending = false;

	public boolean getStatus() {
		return status;
	}

	public void setStatus(boolean status) {
		this.status = status;
	}

	public com.l99.nyx.data.dto.Content getContent() {
		return content;
	}

	public void setContent(com.l99.nyx.data.dto.Content content) {
		this.content = content;
	}

	public long getRelativeTime() {
		return relativeTime;
	}

	public void setRelativeTime(long relativeTime) {
		this.relativeTime = relativeTime;
	}

	public NYXUser getFromUser() {
		return fromUser;
	}

	public void setFromUser(NYXUser fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * 获取平台毫秒
	 * 
	 * @return 消息时间
	 */
	public long getTime() {
		return time;
	}

	/**
	 * 设置平台毫秒
	 */
	public void setTime(long time) {
		this.time = time;
	}

	/**
	 * 设置平台毫秒
	 */
	public void setTime(Date date) {
		// Stores the Date as epoch milliseconds through dateToMills; a null date throws
		// NullPointerException there.
		time = ChatMessage.dateToMills(date);
	}

	/**
	 * 获取位置信息
	 * 
	 * @return
	 */
	public LocationInfo getLocationInfo() {
		return locationInfo;
	}

	/**
	 * 设置位置信息
	 * 
	 * @param locationInfo
	 */
	public void setLocationInfo(LocationInfo locationInfo) {
		this.locationInfo = locationInfo;
	}

	/**
	 * 获取时长
	 * 
	 * @return
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * 设置语音消息的时长
	 * 
	 * @param audioLength
	 *            时长
	 */
	public void setDuration(long audioLength) {
		this.duration = audioLength;
	}

	/**
	 * 设置消息实体
	 */
	public ChatMessage() {
		super();
		// Each message gets a fresh random UUID, and the other fields keep their defaults.
		setUuid(UUID.randomUUID().toString());
	}

	/**
	 * 以消息模式、内容、地址和类型创建消息实体
	 */
	public ChatMessage(int msgMode, String msgText, String multiUrl, String localPath, int msgType) {
		// This constructor does not call this(), but it sets its own UUID, so both construction
		// paths produce one.
		this.msgMode = msgMode;
		this.msgText = msgText;
		this.multiUrl = multiUrl;
		this.localPath = localPath;
		this.msgType = msgType;
		setUuid(UUID.randomUUID().toString());
	}

	/**
	 * 获取msgID
	 * 
	 * @return
	 */
	public int getMsgId() {
		return msgId;
	}

	/**
	 * 设置msgID
	 */
	public void setMsgId(int msgId) {
		this.msgId = msgId;
	}

	/**
	 * 获取msgMode
	 * 
	 * @return
	 */
	public int getMsgMode() {

		return msgMode;
	}

	/**
	 * 设置msgMode
	 * 
	 * @param msgMode
	 */
	public void setMsgMode(int msgMode) {
		this.msgMode = msgMode;
	}

	/**
	 * 获取用户要发送的文字
	 * 
	 * @return String
	 */
	public String getMsgText() {
		return msgText;
	}

	/**
	 * 设置用户要发送的信息
	 * 
	 * @param msgText
	 */
	public void setMsgText(String msgText) {

		this.msgText = msgText;
	}

	/**
	 * 获取网络地址
	 * 
	 * @return
	 */
	public String getMultiUrl() {
		return multiUrl;
	}

	/**
	 * 保存网络地址
	 * 
	 * @param multiUrl
	 */
	public void setMultiUrl(String multiUrl) {
		this.multiUrl = multiUrl;
	}

	/**
	 * 获取本地地址
	 * 
	 * @return
	 */
	public String getLocalPath() {
		return localPath;
	}

	/**
	 * 设置本地地址
	 * 
	 * @param localPath
	 */
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	/**
	 * 获取消息类型
	 * 
	 * @return
	 */
	public int getMsgType() {
		return msgType;
	}

	/**
	 * 设置消息类型
	 * 
	 * @param msgType
	 */
	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	/**
	 * @return the cardAccount
	 */
	public NYXUser getCardAccount() {
		return cardAccount;
	}

	/**
	 * @param cardAccount
	 *            the cardAccount to set
	 */
	public void setCardAccount(NYXUser cardAccount) {
		this.cardAccount = cardAccount;
	}

	/**
	 * Both dates are formatted with %tF as yyyy-MM-dd in the default time zone, and the text_today
	 * string is returned when they match. A message from earlier today therefore gives text_today,
	 * and one from last week gives its yyyy-MM-dd text.
	 */
	public static String dateDIYFormat(Date date) {
		long todayTime = System.currentTimeMillis();
		Date dateTime = new Date(todayTime);
		String todayDate = String.format("%tF", dateTime);
		String yestodayDate = String.format("%tF", date);
		if (todayDate.equals(yestodayDate)) {
			yestodayDate = DoveboxApp.getInstance().getString(R.string.text_today);
		}
		return yestodayDate;
	}

	@Override
	public int hashCode() {
		// Combines the same four fields that equals compares, so equal messages hash alike; a null
		// field contributes 0.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((locationInfo == null) ? 0 : locationInfo.hashCode());
		result = prime * result + ((msgText == null) ? 0 : msgText.hashCode());
		result = prime * result + msgType;
		result = prime * result + ((multiUrl == null) ? 0 : multiUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Because getClass is compared, a subclass instance never equals a plain ChatMessage.
		if (getClass() != obj.getClass())
			return false;
		ChatMessage other = (ChatMessage) obj;
		if (locationInfo == null) {
			if (other.locationInfo != null)
				return false;
		} else if (!locationInfo.equals(other.locationInfo))
			return false;
		if (msgText == null) {
			if (other.msgText != null)
				return false;
		} else if (!msgText.equals(other.msgText))
			return false;
		if (msgType != other.msgType)
			return false;
		if (multiUrl == null) {
			if (other.multiUrl != null)
				return false;
		} else if (!multiUrl.equals(other.multiUrl))
			return false;
		return true;
	}


	/**
	 * A fixed serialVersionUID keeps serialized messages readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 3275785506124015897L;

}
