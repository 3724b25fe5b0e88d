/*
 * Smack Message subclass that carries a chat file or rich item as custom XML extensions.
 * getExtensionsXML adds a toUserInfo element for one-to-one chats. When type is set, it also adds
 * a custom element whose extra attributes depend on type: location coordinates, audio or video
 * duration, card details, video thumbnail and size, image size, or a share link. toXML then
 * injects the uuid as an attribute of the outer message tag. Callers fill in the public fields
 * before the packet is serialized.
 */
package com.l99.dovebox.business.chat.beans;

import com.l99.dovebox.common.data.dao.User;

import java.util.UUID;

import org.jivesoftware.smack.packet.Message;

public class FileMessage extends Message {

	public static final String FILE_MESSAGE_TYPE_IMAGE = "image";
	public static final String FILE_MESSAGE_TYPE_AUDIO = "audio";
	public static final String FILE_MESSAGE_TYPE_VIDEO = "video";
	public static final String FILE_MESSAGE_TYPE_LOCATION = "location";
	public static final String FILE_MESSAGE_TYPE_CARD = "card";
	public static final String FILE_MESSAGE_TYPE_SHARE = "share";

	public UUID uuid;
	public String name = "";
	public User user;
	
	public String toUserName = "";
	public String photo = "";
	public String jid = "";
	public String uid = "";
	/**
	 * 文件类型
	 */
	public String type = "";
	public String account_id;
	public String longNO;
    public String videoThumbnailImage;

	/**
	 * 本地地址（录音，照片等）
	 */
	public String localPath = "";
	public String duration;

	public String lat = "";
	public String lng = "";

	public String desc = "";

	public String linkImage;
	public String linkURL;

	public boolean isMuc = false;

	public String avatarPath;

    public int width;
    public int height;

	// 转义属性值中的XML特殊字符
	private static String escape(String value) {
		if (value == null) {
			return null;
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	protected synchronized String getExtensionsXML() {
		final StringBuffer sb = new StringBuffer();
		// Group messages (isMuc) skip the toUserInfo element.
		if (!isMuc) {
			sb.append("<toUserInfo name =\"" + escape(this.toUserName) + "\" photo =\"" + escape(this.photo)
					+ "\" jid =\"" + escape(this.jid) + "\" uid=\"" + escape(this.uid) + "\"/>");
		}

		// An empty type means a plain message, so no custom element is written.
		if (!"".equals(type)) {

			sb.append("<custom xmlns=\"http://nyx.l99.com/protocols/message#file\" name=\"" + escape(name)
					+ "\" type=\"" + escape(this.type) + "\"");
			if (FILE_MESSAGE_TYPE_LOCATION.equals(type)) {
				sb.append(" lat=\"" + escape(this.lat) + "\"");
				sb.append(" lng=\"" + escape(this.lng) + "\"");
				sb.append(" desc=\"" + escape(this.desc) + "\"");
			}
			// duration is a String written as given, so "12" produces duration="12".
			if (FILE_MESSAGE_TYPE_AUDIO.equals(type) || FILE_MESSAGE_TYPE_VIDEO.equals(type)) {

				sb.append(" duration=\"" + escape(duration) + "\"");
			}

			if (FILE_MESSAGE_TYPE_CARD.equals(type)) {
				sb.append(" avatarPath=\"" + escape(this.avatarPath) + "\"");
				sb.append(" longNO=\"" + escape(this.longNO) + "\"");
				sb.append(" uid=\"" + escape(this.account_id) + "\"");
			}
            if (FILE_MESSAGE_TYPE_VIDEO.equals(type)) {
                sb.append(" videoThumbnailImage =\"" + escape(videoThumbnailImage) + "\"");
                // width and height are ints and need no escaping.
                sb.append(" width=\"" + width  + "\"");
                sb.append(" height=\"" + height  + "\"");
            }

            if (FILE_MESSAGE_TYPE_IMAGE.equals(type) || "duration".equals(type)) {
                sb.append(" width=\"" + width  + "\"");
                sb.append(" height=\"" + height  + "\"");
            }

			if (FILE_MESSAGE_TYPE_SHARE.equals(type)) {
				sb.append(" linkURL=\"" + escape(this.linkURL) + "\"");
				sb.append(" desc=\"" + escape(this.desc) + "\"");
				sb.append(" linkImage=\"" + escape(this.linkImage) + "\"");
			}
			sb.append("/>");
		}

		return sb.toString();
	}

	@Override
	public String toXML() {
		// The first '>' is taken as the end of the opening message tag and the uuid is inserted
		// before it, so <message id="x"> becomes <message id="x" uuid="...">.
		String strXml = super.toXML();
		// 在首个标签内追加uuid属性
		String strTag = strXml.substring(0, strXml.indexOf(">"));
		String strBody = strXml.substring(strXml.indexOf(">"));
		if (uuid != null) {
			strTag += " uuid=" + "\"" + uuid + "\"";
		}
		strXml = strTag + strBody;
		return strXml;
	}

}
