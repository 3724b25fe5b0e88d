/*
 * Turns XML chat payloads (a file message, a member list, a group presence) into app beans with
 * Android's pull parser, and splits a URL's query string into a map. Each public parse method
 * hands off to a private reader and rethrows any RuntimeException, such as a bad number or a null
 * access, as XmlPullParserException, so callers catch one checked type. The readers walk every
 * event up to END_DOCUMENT and act only on start tags, filling an object from attributes or
 * element text. After the walk, values that no child element supplied are taken from the root
 * element's from attribute.
 */
package com.l99.dovebox.business.chat.utils;

import android.util.Log;
import android.util.Xml;

import com.l99.dovebox.business.chat.beans.ChatMessage;
import com.l99.dovebox.business.chat.beans.LocationInfo;
import com.l99.dovebox.business.chat.beans.OrgPresence;
import com.l99.nyx.data.dto.Content;
import com.l99.nyx.data.dto.NYXUser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.jivesoftware.smack.packet.Presence;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class XMLUtils {

	/**
	 * Any failure inside the reader, for example Long.parseLong on a jid without digits, reaches
	 * the caller as an XmlPullParserException that wraps the original exception.
	 */
	public static ChatMessage parseFileXmlMessage(String messageXml)
			throws XmlPullParserException, IOException {
		try {
			return readFileXmlMessage(messageXml);
		} catch (RuntimeException e) {
			throw new XmlPullParserException(e.toString(), null, e);
		}
	}

	/**
	 * A message start tag must come before body, userInfo, x, custom or sendTime; until then
	 * message is null, and reaching one of those tags throws, which the wrapper rethrows.
	 */
	private static ChatMessage readFileXmlMessage(String messageXml)
			throws XmlPullParserException, IOException {

		ChatMessage message = null;
		String fromUser = "";
		XmlPullParser xmlPullParser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(messageXml.getBytes());
		xmlPullParser.setInput(is, "utf-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tagName = xmlPullParser.getName();
				Log.d("l99",tagName);
				if ("message".equals(tagName)) {
					message = new ChatMessage();
					// The raw from value is kept for the fallback sender and the muc_message
					// extraction after the loop.
					fromUser = xmlPullParser.getAttributeValue("", "from");
					// Defaults to the parse time; a later sendTime element overwrites it.
					message.setTime(System.currentTimeMillis());
					message.setMsgType(110);
				} else if ("body".equals(tagName)) {
					// nextText consumes up to the closing tag; empty text or the literal "null"
					// leaves msgText unset.
					String text = xmlPullParser.nextText();
					if (text == null || "null".equals(text)) {

					} else {
						message.setMsgText(text);
					}

				} else if ("userInfo".equals(tagName)) {
					String name = xmlPullParser.getAttributeValue(null, "name");
					String photo = xmlPullParser
							.getAttributeValue(null, "photo");
					String jid = xmlPullParser.getAttributeValue(null, "jid");
					String uid = xmlPullParser.getAttributeValue(null, "uid");
					Log.d("l99",name+"---"+photo+"---"+jid+"----"+uid);
					NYXUser fromUserAccount = new NYXUser();
					// The jid must contain '@', and long_no is the part before it, so "12345@host"
					// gives 12345; uid must be a decimal long.
					fromUserAccount.long_no = Long.parseLong(jid.substring(0,
							jid.indexOf("@")));
					fromUserAccount.account_id = Long.parseLong(uid);
					fromUserAccount.name = name;
					fromUserAccount.photo_path = photo;
					message.setFromUser(fromUserAccount);
				} else if ("toUserInfo".equals(tagName)) {
					String name = xmlPullParser.getAttributeValue(null, "name");
					String photo = xmlPullParser
							.getAttributeValue(null, "photo");
					// toUserInfo attributes are read for the log line only; nothing from them is
					// stored.
					String jid = xmlPullParser.getAttributeValue(null, "jid");
					String uid = xmlPullParser.getAttributeValue(null, "uid");
					Log.d("l99",name+"---"+photo+"---"+jid+"----"+uid);
				} else if ("x".equals(tagName)) {
					message.setX(true);
				} else if ("custom".equals(tagName)) {
					String type = xmlPullParser.getAttributeValue(null, "type");
					String name = xmlPullParser.getAttributeValue(null, "name");
					String desc = xmlPullParser.getAttributeValue(null, "desc");
					String duration = xmlPullParser.getAttributeValue(null,
							"duration");
					String avatarPath = xmlPullParser.getAttributeValue(null,
							"avatarPath");
					String uid = xmlPullParser.getAttributeValue(null, "uid");
					String longNO = xmlPullParser.getAttributeValue(null,
							"longNO");
					String url = xmlPullParser.getAttributeValue(null, "linkURL");
					String videoThumbnailImage = xmlPullParser.getAttributeValue(null,"videoThumbnailImage");
					Log.e("l99","lingURL"+url);
					String linkImage = xmlPullParser.getAttributeValue(null,
							"linkImage");
					Log.d("l99",name+"=="+type);
					// The type attribute selects the mode; for image, audio and video the name
					// attribute is stored as the media URL.
					if ("image".equals(type)) {
						message.setMsgMode(104);
						message.setMultiUrl(name);
					} else if ("audio".equals(type)) {
						message.setDuration(Long.parseLong(duration)*1000);
						message.setMsgMode(102);
						message.setMultiUrl(name);
					} else if ("video".equals(type)) { 
						message.setMsgMode(103);
						message.setDuration(Long.parseLong(duration));
						message.setMultiUrl(name);
						message.setVideoThumbnail(videoThumbnailImage);
					} else if ("location".equals(type)) {
						message.setMsgMode(106);
						String weizhi = xmlPullParser
								.getAttributeValue(null, "name");
						// lat and lng must both be present and parse as doubles, or the parse
						// fails.
						String lat = xmlPullParser.getAttributeValue(null,
								"lat");
						String lng = xmlPullParser.getAttributeValue(null,
								"lng");
						LocationInfo locationInfo = new LocationInfo(
								Double.parseDouble(lat),
								Double.parseDouble(lng), weizhi, "", "");
						message.setLocationInfo(locationInfo);
					} else if ("card".equals(type)) {
						message.setMsgMode(105);
						NYXUser any = new NYXUser();
						any.name = name;
						// Both longNO and uid must be numeric for a card.
						any.long_no = Long.parseLong(longNO);
						any.photo_path = avatarPath;
						any.account_id = Long.parseLong(uid);
						Log.d("l99","---"+uid+"---");
						message.setCardAccount(any);
					} else if ("share".equals(type)) {
						message.setMsgMode(107);
						Content content = new Content();
						content.title = name;
						content.url = url;
						content.icon = linkImage;
						content.abstract_text = desc;
						message.setContent(content);
					}
				}else if("sendTime".equals(tagName)){
					// The text goes to stringtoDate, which falls back to the current time when the
					// built string doesn't parse.
					Date stringtoDate = stringtoDate(xmlPullParser.nextText());
					message.setTime(stringtoDate);
				}
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlPullParser.next();
		}

		// A mode of 0 means no recognised custom type was seen, so the message gets the default
		// mode 101.
		if (message.getMsgMode() == 0) {
			message.setMsgMode(101);
		}
		if (message.getFromUser() == null) {
			NYXUser fromUserAccount = new NYXUser();
			// Without a userInfo element, the sender's long_no is the text after the last '/' of
			// from, e.g. "room@conf/678" gives 678.
			fromUserAccount.long_no = Long.valueOf(fromUser.substring(fromUser
					.lastIndexOf("/") + 1));
			message.setFromUser(fromUserAccount);
		}
		// Takes the text between the first '%' and the first '@' of from; "a%b@c" gives "b", and
		// with no '%' the index is -1 + 1 = 0, so the text runs from the start.
		message.getFromUser().muc_message = fromUser.substring(
				fromUser.indexOf("%") + 1, fromUser.indexOf("@"));

		return message;
	}
	
	  //字符串转Date  
    private static Date stringtoDate(String str){
    	Log.i("l99",str);
    	StringBuilder sb = new StringBuilder();
    	String[] split = str.split(" ");
    	sb.append(split[5]).append("-");
    	if("Jan".equals(split[1])){
    		sb.append("01");
    	}else if("Feb".equals(split[1])){
    		sb.append("02");
    	}else if("Mar".equals(split[1])){
    		sb.append("03");
    	}else if("Apr".equals(split[1])){
    		sb.append("04");
    	}else if("May".equals(split[1])){
    		sb.append("05");
    	}else if("Jun".equals(split[1])){
    		sb.append("06");
    	}else if("Jul".equals(split[1])){
    		sb.append("07");
    	}else if("Aug".equals(split[1])){
    		sb.append("08");
    	}else if("Sep".equals(split[1]) || "Sept".equals(split[1])){
    		sb.append("09");
    	}else if("Oct".equals(split[1])){
    		sb.append("10");
    	}else if("Nov".equals(split[1])){
    		sb.append("11");
    	}else if("Dec".equals(split[1])){
    		sb.append("12");
    	}
    	sb.append("-").append(split[2]).append(" ").append(split[3]);
    	Log.i("l99",split[0]+split[1]+split[2]);
    	// Starts as the current time, so an unknown month (which leaves "year--day") or any
    	// ParseException returns now.
    	Date d = new Date();
    	try {
			// The pattern carries no zone, so the string is read in the device's default time
			// zone.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			d	=  sdf.parse(sb.toString());			
		} catch (ParseException e) {
			e.printStackTrace();
		}
    	
    	return d;
    } 
	public static ArrayList<NYXUser> parseMembers(String membersXml) throws XmlPullParserException, IOException {
		try {
			return readMembers(membersXml);
		} catch (RuntimeException e) {
			throw new XmlPullParserException(e.toString(), null, e);
		}
	}

	/**
	 * Each userInfo start tag adds one member; with none, the list comes back empty. The jid here
	 * must be wholly numeric, since it is parsed without removing an '@' part.
	 */
	private static ArrayList<NYXUser> readMembers(String membersXml) throws XmlPullParserException, IOException {
		ArrayList<NYXUser> members = new ArrayList<NYXUser>();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(membersXml.getBytes());
		xmlPullParser.setInput(is, "utf-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tagName = xmlPullParser.getName();
				Log.d("l99",tagName);
				if ("userInfo".equals(tagName)) {
					NYXUser member = new NYXUser();
					member.account_id = Long.valueOf(xmlPullParser.getAttributeValue("", "uid"));
					member.long_no = Long.valueOf(xmlPullParser.getAttributeValue("", "jid"));
					member.name = xmlPullParser.getAttributeValue("", "name");
					member.photo_path = xmlPullParser.getAttributeValue("", "photo");
					members.add(member);
				} 
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlPullParser.next();
		}
		
		return members;
	}

	public static OrgPresence parseOrgPresence(String orgPresence)
			throws XmlPullParserException, IOException {
		try {
			return readOrgPresence(orgPresence);
		} catch (RuntimeException e) {
			throw new XmlPullParserException(e.toString(), null, e);
		}
	}

	/**
	 * A userInfo element yields an available presence holding that user, and a later userInfo
	 * replaces an earlier one. Otherwise the result is unavailable, with long_no taken after the
	 * last '/' of the presence from, so a presence tag with from is then required.
	 */
	private static OrgPresence readOrgPresence(String orgPresence)
			throws XmlPullParserException, IOException {
		OrgPresence op = null;
		String fromUser = null;
		XmlPullParser xmlPullParser = Xml.newPullParser();
		InputStream is = new ByteArrayInputStream(orgPresence.getBytes());
		xmlPullParser.setInput(is, "utf-8");
		int eventType = xmlPullParser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT:
				break;
			case XmlPullParser.START_TAG:
				String tagName = xmlPullParser.getName();
				Log.d("l99",tagName);
				if ("presence".equals(tagName)) {
					fromUser = xmlPullParser.getAttributeValue("", "from");
				} else if ("userInfo".equals(tagName)) {
					NYXUser member = new NYXUser();
					member.account_id = Long.valueOf(xmlPullParser.getAttributeValue("", "uid"));
					String jid = xmlPullParser.getAttributeValue("", "jid");
					member.long_no = Long.valueOf(jid.substring(0, jid.indexOf("@")));
					member.name = xmlPullParser.getAttributeValue("", "name");
					member.photo_path = xmlPullParser.getAttributeValue("", "photo");
					op = new OrgPresence(Presence.Type.available);
					op.user = member;
				} 
				break;
			case XmlPullParser.END_TAG:
				break;
			}
			eventType = xmlPullParser.next();
		}
		if (op == null || op.user == null) {
			op = new OrgPresence(Presence.Type.unavailable);
			NYXUser member = new NYXUser();
			member.long_no = Long.valueOf(fromUser.substring(fromUser
					.lastIndexOf("/") + 1));
			op.user = member;
		}

		return op;
	}
	
	
	 /**
     * 获取url参数转换成map
     * @param url
     * @return
     */
    public static HashMap<String, String> urlRequest (String url) {
    	url = url.replaceAll("&amp;", "&");
	    final HashMap<String, String> mapRequest = new HashMap<String, String> ();
	    String strUrlParam = truncateUrlPage(url);
	    if (strUrlParam==null) {
	        return mapRequest;
	    }
	    String[] arrSplit= strUrlParam.split("[&]");
	    for (String strSplit : arrSplit) {
	    	
	        String[] arrSplitEqual = strSplit.split("[=]");
	       //解析出键值
	       if (arrSplitEqual.length > 1) {
	            //正确解析
	            mapRequest.put(arrSplitEqual[0], arrSplitEqual[1]);
	        }else {           
	            // An empty segment, as between "&&", adds no entry.
	            if (!"".equals(arrSplitEqual[0])) {
	                //只有参数没有值，值记为空串
	                mapRequest.put(arrSplitEqual[0], "");
	            }
	        }
	    }
	    return mapRequest;
	} 
	    /**
	     * 去掉url中的路径，留下请求参数部分
	     * @param strURL url地址
	     * @return url请求参数部分
	     */
    private static String truncateUrlPage(String strURL) {
	    // Returns the text between the first '?' and any second '?', or null when nothing follows
	    // a '?'; "a?" splits into just ["a"] and gives null.
	    String strAllParam=null; 
	    strURL=strURL.trim().toLowerCase();
	    String[] arrSplit = strURL.split("[?]");
	      if(strURL.length() > 1 && arrSplit.length > 1 && arrSplit[1]!=null )
	    	  strAllParam = arrSplit[1]; 
	      return strAllParam;       
	} 
}
