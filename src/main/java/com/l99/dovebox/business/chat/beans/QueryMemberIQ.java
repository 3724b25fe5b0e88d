/*
 * Disco-items query that lists the members of the group room identified by longNo, sent from the
 * user's own room nickname.
 */
package com.l99.dovebox.business.chat.beans;

import com.l99.dovebox.DoveboxApp;

import java.util.UUID;

import org.jivesoftware.smack.packet.IQ;

public class QueryMemberIQ extends IQ {

	public long longNo;

	@Override
	public String getChildElementXML() {
		// Unused because toXML below builds the whole stanza itself.
		return null;
	}

	@Override
	public String toXML() {
		StringBuilder str = new StringBuilder();
		str.append("<iq from="+"'orga%"+this.longNo+"@muc.im.example/"+DoveboxApp.getInstance().getUser_2().long_no+"' ");
		// A fresh random id is generated on every toXML call, so serialising the same object twice
		// gives different ids.
		str.append("id="+"'"+UUID.randomUUID()+"' "); 
		str.append("to="+"'orga%"+this.longNo+"@muc.im.example' ");
		str.append("type='get'>");
		str.append("<query xmlns='http://jabber.org/protocol/disco#items'/>");
		str.append("</iq>");
		return str.toString();
	}

}
