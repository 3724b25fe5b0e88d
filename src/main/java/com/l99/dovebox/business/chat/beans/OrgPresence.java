/*
 * Presence packet that joins a group room and requests history. toXML replaces Smack's
 * serialisation entirely: it builds the sender from the logged-in user's number and a fixed
 * resource, and the room address from longNo. It then adds a history limit by count, by time, or
 * both.
 */
package com.l99.dovebox.business.chat.beans;

import com.l99.dovebox.DoveboxApp;
import com.l99.nyx.data.dto.NYXUser;

import java.io.Serializable;

import org.jivesoftware.smack.packet.Presence;

public class OrgPresence extends Presence implements Serializable  {

	private static final long serialVersionUID = 1L;
	public long longNo;
	public int maxHistory;
	public String since;
	public Type type;
	public NYXUser user;
	public OrgPresence(Type type) {
		super(type);
	}

	@Override
	public String toXML() {
		StringBuilder builder = new StringBuilder();
		builder.append("<presence from="+"'"+DoveboxApp.getInstance().getUser_2().long_no+"@im.example/com.l99.DoveBox:::1.0:::android:::EE187FD6-419E-4C20-ADC0-03AF0FB71B10' ");
		builder.append("to="+"'orga%"+this.longNo+"@muc.im.example/"+DoveboxApp.getInstance().getUser_2().long_no+"'>");
		builder.append("<x xmlns='http://jabber.org/protocol/muc'>");
		// 历史消息数记录
		if (maxHistory != 0) {
			builder.append("<history maxstanzas='" + this.maxHistory + "'/>");
		}
		// A null or blank since is left out, and when both limits are set, two history elements
		// are written.
		if (this.since != null && !this.since.trim().equals("")) {
			builder.append("<history since='" + this.since + "'/>");
		}
		builder.append("</x>");
		builder.append("</presence>");
		return builder.toString();
	}
	
}
